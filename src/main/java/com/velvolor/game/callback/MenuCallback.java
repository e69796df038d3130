package com.velvolor.game.callback;

import com.velvolor.game.GU;

/**
 * Callback cho sự kiện khi người dùng bấm vào nút xem menu game
 * 
 *
 */
public class MenuCallback implements Callback {
    public void call() throws Exception {
        GU.currentPlace.showMenu();
    }
}
