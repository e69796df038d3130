package com.velvolor.game.callback;

import com.velvolor.game.App;
import com.velvolor.game.GU;

/**
 * Callback cho sự kiện bấm vào nút đổi ngôn ngữ
 * 
 *
 */
public class ChangeLocaleCallback implements Callback {
	private String languageCode;
	
	public ChangeLocaleCallback(String lang) {
		languageCode = lang;
	}
	
    public void call() throws Exception {
        if( ((App)GU.getApp()).changeLocale(languageCode, true) ) {
            //đóng các cửa sổ và tải lại nơi hiện tại theo ngôn ngữ mới
        	GU.closeAllWindow();
            GU.currentPlace.reload();
        }
    }
}
