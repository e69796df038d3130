/*
 * Starts screen sharing by delegating to shareScreen() on GU.getApp().
 */
package com.velvolor.game.callback;

import com.velvolor.game.GU;

public class ShareScreenCallback implements Callback{

    @Override
    public void call() throws Exception {
        GU.getApp().shareScreen();
    }
    
}
