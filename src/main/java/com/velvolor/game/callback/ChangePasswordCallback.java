package com.velvolor.game.callback;

import com.velvolor.game.GU;
import com.velvolor.game.place.ChangePasswordDialog;

/**
 * Callback cho sự kiện khi người dùng bấm vào nút đổi mật khẩu
 * 
 *
 */
public class ChangePasswordCallback implements Callback {
    public void call() throws Exception {
        GU.showDialog(new ChangePasswordDialog());
    }
}
