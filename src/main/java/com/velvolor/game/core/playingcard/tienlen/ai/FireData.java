package com.velvolor.game.core.playingcard.tienlen.ai;

import java.util.List;

public class FireData {
	public static final int COLOR_BLACK = 1;
	public static final int COLOR_RED = 2;
	public static final int COLOR_MIXED = 3;
	
	
	/**
	* Cards that are effectively fired.
	*/
	public List<TienLenCard> cards;
	
	/**
	* Fire type, defined in [Util.FIRE_EMPTY..Util.FIRE_MINOR_SEQUENCE_PAIR] of class Util.
	*/
	public int type;
	
	public FireData(List<TienLenCard> cards, int type) {
		this.cards = cards;
		this.type = type;
	}
	
	/**
	* @return [COLOR_BLACK, COLOR_RED, COLOR_MIXED]
	*/
	public int getColor() {
		boolean hasBlack = false; // ♠ or ♣
		boolean hasRed = false; // ♥ or ♦
		for (TienLenCard cd: cards) {
			if (cd.getType()=='B' || cd.getType()=='T') {
				hasBlack = true;
			} else {
				hasRed = true;
			}
		}
		if (!hasRed) {
			return COLOR_BLACK;
		}
		if (!hasBlack) {
			return COLOR_RED;
		}
		return COLOR_MIXED;
	}
}
