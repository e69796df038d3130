/*
 * Poker bet dialog reused for Chuong; show removes the close button each time the dialog opens.
 */
package com.velvolor.game.core.playingcard.chuong;

import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.core.playingcard.poker.PokerBetDialog;

public class ChuongBetDialog extends PokerBetDialog {

	public ChuongBetDialog(long minBet, long maxBet, long myMoney,
			int seconds, ArgCallback<Long> placeBetCallback) {
		super(minBet, maxBet, myMoney, seconds, placeBetCallback);
	}

	@Override
	public void show() {
		super.show();

		closeButton.remove();
	}
}
