package com.velvolor.game.core.playingcard.tienlen.ai;

import com.velvolor.game.core.playingcard.ai.Card;

public class TienLenCard extends Card {
	private int evaluateValue;
	private int compareValue;
	private byte clientCodedValue;

	
	/**
	* @param encodedSerValue Server side encoded byte value.
	*/
	public static TienLenCard create(byte encodedSerValue) {
		TienLenCard c = new TienLenCard();
		c.init(encodedSerValue);
		return c;
	}
	
	/**
	* @param c Human readable value of a card, for example: '3K', '2T'.
	*/
	public static TienLenCard create(String c) {
		TienLenCard cc = new TienLenCard();
		cc.initFromHumanCodedValue(c);
		return cc;
	}
	
	@Override
	protected void initSpecificValue() {
		this.evaluateValue = getValue();
		if (evaluateValue<=2) { // 1->2==>14->15
			evaluateValue += 13;
		}
		compareValue = evaluateValue * 4;
		compareValue += cardTypes.indexOf(getType());
		int baseClient = cardTypes.indexOf(getType())*13;
		int val = this.getValue();
		if (val>2) {
			val -= 3;
			baseClient += val;
		} else {
			val += 10;
			baseClient += val;
		}
		clientCodedValue = (byte) baseClient;
	}

	/**
	* @return Card value that can be used to evaluate, compare in case all card are placed in the same list.
	*/
	@Override
	public int getEvaluateValue() {
		return evaluateValue;
	}
	
	/**
	* @return Card value that can be used to compare 2 card.
	*/
	public int getCompareValue() {
		return compareValue;
	}
	
	/**
	* @return Client-encoded value of this card.
	*/
	public byte getClientCodedValue() {
		return clientCodedValue;
	}
	
	@Override
	public int compareTo(Card another) {
		TienLenCard cc = (TienLenCard) another;
		return this.getCompareValue() - cc.getCompareValue();
	}

}
