/*
 * Anonymous users are sent to the login dialog instead. Everyone else gets a dynamic dialog built
 * from the app's market configuration and the stored arguments.
 */
package com.velvolor.game.callback;

import com.velvolor.game.App;
import com.velvolor.game.GU;

public class ShowMarketCallback implements Callback {
    private final String[] args;

    public ShowMarketCallback(String[] args) {
        this.args = args;
    }

    @Override
    public void call() throws Exception {
        if (((App) GU.getApp()).isLoggedInAnonymous()) {
            new ShowLoginCallback().call();
        } else {
            new ShowDynamicDialogCallback(GU.getApp().marketConfig, args).call();
        }
    }
}
