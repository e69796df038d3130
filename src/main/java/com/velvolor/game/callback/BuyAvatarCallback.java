package com.velvolor.game.callback;

import com.velvolor.game.GU;
import com.velvolor.game.place.BuyAvatarDialog;

/** callback khi nhấn vào nút mua hình đại diện cho người chơi */
public class BuyAvatarCallback implements Callback {
	public void call() throws Exception {
		GU.showDialog(new BuyAvatarDialog());
	}
}
