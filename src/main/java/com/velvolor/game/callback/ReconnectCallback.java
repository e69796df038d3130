/*
 * Asks the running App to reconnect, casting GU.getApp() to App to reach reconnect().
 */
package com.velvolor.game.callback;

import com.velvolor.game.App;
import com.velvolor.game.GU;

public class ReconnectCallback implements Callback {

    @Override
    public void call() throws Exception {
        ((App)GU.getApp()).reconnect();
    }
    
}
