package com.velvolor.game.callback;

import com.velvolor.game.GU;

/**
 * Hiện thông báo tính năng đang được phát triển
 * 
 *
 */
public class AlertComingSoonCallback implements Callback {
    public void call() throws Exception {
        GU.alert(GU.getString("COMING_SOON"), 0);
    }
}
