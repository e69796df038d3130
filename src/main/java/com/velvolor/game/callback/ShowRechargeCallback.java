/*
 * Sends anonymously logged-in users to the login flow. Others get a dynamic dialog built from the
 * RECHARGE child of the market config, passed the stored args.
 */
package com.velvolor.game.callback;

import com.velvolor.dic.DicNode;
import com.velvolor.game.App;
import com.velvolor.game.GU;

public class ShowRechargeCallback implements Callback {
    private final String[] args;

    public ShowRechargeCallback(String[] args) {
        this.args = args;
    }

    @Override
    public void call() throws Exception {
        // Casts the app to App, so this callback relies on that concrete app type.
        if (((App) GU.getApp()).isLoggedInAnonymous()) {
            new ShowLoginCallback().call();
        } else {
            DicNode configNode = GU.getApp().marketConfig.getChild("Children." + "RECHARGE");
            new ShowDynamicDialogCallback(configNode, args).call();
        }
    }
}
