package com.velvolor.game.callback;

import com.velvolor.game.GU;
import com.velvolor.game.place.SlotGameSelectionDialog;

/**
 * Hiện bảng chọn các slot game OnePiece khi bấm vào biểu tượng đang ở game slot onepiece
 * 
 *
 */
public class OnePieceSlotSelectionCallback implements Callback {
	private String gameCode;

	public OnePieceSlotSelectionCallback(String code) {
		gameCode = code;
	}

	public void call() throws Exception {
		GU.showDialog(new SlotGameSelectionDialog(gameCode));
	}
}
