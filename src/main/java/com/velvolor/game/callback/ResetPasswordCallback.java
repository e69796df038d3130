/*
 * Opens a ResetPasswordDialog for the nickname given at construction, titled with the localized
 * "LOST_PASSWORD" string. The nickname is passed through unchanged.
 */
package com.velvolor.game.callback;

import com.velvolor.game.GU;
import com.velvolor.game.place.ResetPasswordDialog;

public class ResetPasswordCallback implements Callback {

    private String nickName;
    public ResetPasswordCallback(String nickName) {
        this.nickName=nickName;
    }

    @Override
    public void call() throws Exception {
        GU.showDialog(new ResetPasswordDialog(nickName, GU.getString("LOST_PASSWORD"),true));
    }
    
}
