package com.velvolor.game.callback;

import com.velvolor.game.GU;
import com.velvolor.game.place.AvengerSelectionDialog;

/**
 * Callback hiện dialog chọn game slot khi bấm vào biểu tượng game AVENGER ZONE
 * 
 *
 */
public class AvengerSlotSelectionCallback implements Callback {
	private String gameCode;
	
    public AvengerSlotSelectionCallback(String code) {
    	gameCode = code;
    }

    public void call() throws Exception {
    	GU.showDialog(new AvengerSelectionDialog(gameCode));
    }
}
