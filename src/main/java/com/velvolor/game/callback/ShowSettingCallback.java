/*
 * Forwards a settings request to whichever place is current.
 */
package com.velvolor.game.callback;

import com.velvolor.game.GU;

public class ShowSettingCallback implements Callback {
    @Override
    public void call() throws Exception {
        GU.currentPlace.showSetting();
    }
}
