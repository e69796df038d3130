/*
 * Opens the high-low bet dialog for the given type. When App.allowAnonymousPlay is false and the
 * player is logged in anonymously, the login callback runs instead.
 */
package com.velvolor.game.callback;

import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.place.HighLowBetDialog;
import com.velvolor.game.ui.NakedDialog;

public class ShowHighLowBetCallback implements Callback {

    private Byte type;

    public ShowHighLowBetCallback(Byte type) {
        this.type = type;
    }

    @Override
    public void call() throws Exception {
        if (!App.allowAnonymousPlay && ((App) GU.getApp()).isLoggedInAnonymous()) {
            new ShowLoginCallback().call();
            return;
        }
        // NakedDialog.show gets the dialog class and a factory, so the HighLowBetDialog is only
        // built when show calls create. Because type is a boxed Byte, it may be null when passed
        // on.
        NakedDialog.show(HighLowBetDialog.class, new NakedDialog.NakedDialogFactory<HighLowBetDialog>() {
            @Override
            public HighLowBetDialog create() {
                return new HighLowBetDialog(type);
            }
        }, null);
    }

}
