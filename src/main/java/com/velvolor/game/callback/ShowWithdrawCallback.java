package com.velvolor.game.callback;

import com.velvolor.dic.DicNode;
import com.velvolor.game.App;
import com.velvolor.game.GU;

/**
 * This callback use to show withdraw dialog
 */
public class ShowWithdrawCallback implements Callback {

    /**
     * The args are passed unchanged to the dynamic dialog.
     */
    private final String[] args;

    public ShowWithdrawCallback(String[] args) {
        this.args = args;
    }

    @Override
    public void call() throws Exception {
        // check if account had authenticated or not
        if (((App) GU.getApp()).isLoggedInAnonymous()) {
            new ShowLoginCallback().call();
        } else {
            // find withdraw node
            DicNode withdrawNode = GU.getApp().marketConfig.getChild("Children.WITHDRAW");

            // show dialog
            new ShowDynamicDialogCallback(withdrawNode, args).call();
        }
    }
}
