/*
 * Runs a subclass's slot-game display, or the login flow for anonymous players when anonymous play
 * is disallowed.
 */
package com.velvolor.game.callback;

import com.velvolor.game.App;
import com.velvolor.game.GU;

public abstract class ShowSlotGameCallback implements Callback {

    @Override
    public void call() throws Exception {
        App app = (App)GU.getApp();
        // The global flag overrides the login check.
        if (App.allowAnonymousPlay || !app.isLoggedInAnonymous())
            showSlotGame();
        else {
            new ShowLoginCallback().call();
        }
    }

    protected abstract void showSlotGame() throws Exception;

}
