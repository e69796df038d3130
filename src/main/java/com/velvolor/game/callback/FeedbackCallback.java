package com.velvolor.game.callback;

import com.velvolor.game.GU;
import com.velvolor.game.place.FeedbackDialog;

/**
 * Callback mở hộp thoại góp ý.
 * 
 *
 */
public class FeedbackCallback implements Callback {
    public void call() throws Exception {
        GU.showDialog(new FeedbackDialog());
    }
}
