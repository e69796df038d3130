package com.velvolor.game.callback;

import com.velvolor.game.GU;

/**
 * Callback cho sự kiện khi người dùng bấm vào nút thoát khỏi nơi hiện tại
 * 
 *
 */
public class ExitCallback implements Callback {
    public void call() throws Exception {
        GU.currentPlace.close(null, false);
    }
}
