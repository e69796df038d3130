/*
 * Models one playing card as a suit code (B, T, R or C) and a face value from 1 to 13, kept in
 * step with a packed byte from 0 to 51 so that hands can be sent as byte arrays. Subclasses fill
 * in game-specific data through initSpecificValue, which both init paths call after the fields are
 * set. A card can also be parsed from or printed as short text such as "10R". Equality and hashing
 * use suit and value, while ordering uses face value alone.
 */
package com.velvolor.game.core.playingcard.ai;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class Card implements Comparable<Card> {
	/**
	 * Order matters: a suit's index here times 13 is its base in the packed byte, so B covers
	 * 0-12, T 13-25, R 26-38 and C 39-51.
	 */
	public final static List<Character> cardTypes = Arrays.asList('B', 'T', 'R', 'C');
	public final static Map<Character, String> cardTypeNamesByCode = new HashMap<>();

	static {
		cardTypeNamesByCode.put('R', "rô");
		cardTypeNamesByCode.put('C', "cơ");
		cardTypeNamesByCode.put('B', "bích");
		cardTypeNamesByCode.put('T', "tép");
	}
	private byte encoded; // 0 -> 51
	private char type; // B T R C
	private byte value; // 1 -> 13

	public String getFormattedName() {
		return getFormattedValue() + " " + getFormattedType();
	}

	public String getHumanCodedValue() {
		return getFormattedValue() + getType();
	}

	public String getFormattedValue() {
		return getFormattedValue(getValue());
	}

	public String getFormattedType() {
		return getFormattedType(getType());
	}

	public static String getFormattedValue(int value) {
		return value == 1 ? "A" : (value == 13 ? "K" : (value == 12 ? "Q" : (value == 11 ? "J" : String.valueOf(value))));
	}

	public static String getFormattedType(char type) {
		return cardTypeNamesByCode.get(type);
	}

	public Card() {
	}

	protected abstract void initSpecificValue();

	public void init(char type, byte value) {
		this.type = type;
		this.value = value;
		// Example: the 5 of R gives 5 - 1 + 2 * 13 = 30.
		this.encoded = (byte) (value - 1 + cardTypes.indexOf(type) * 13);

		initSpecificValue();
	}

	public void init(byte encoded) {
		// Reverses the packing: 30 / 13 = 2 selects R, and 30 % 13 + 1 = 5.
		this.type = cardTypes.get(encoded / 13);
		this.value = (byte) (encoded % 13 + 1);
		this.encoded = encoded;

		initSpecificValue();
	}

	public void initFromHumanCodedValue(String value) {
		value = value.toUpperCase();
		int lastIndex = value.length() - 1;
		char type = value.charAt(lastIndex);
		char head = value.charAt(0);
		// The last character is the suit and the rest is the value, so "10r" becomes "10R" with
		// suit R and value 10; a leading A, K, Q or J is read as 1, 13, 12 or 11.
		byte realValue = head == 'A' ? (byte) 1 : head == 'K' ? (byte) 13 : head == 'Q' ? (byte) 12 : head == 'J' ? (byte) 11 : Byte.valueOf(value.substring(0, lastIndex));
		init(type, realValue);
	}

	public byte getEncoded() {
		return encoded;
	}

	public char getType() {
		return type;
	}

	public void setType(char type) throws Exception {
		type = Character.toUpperCase(type);

		if (type == 'R' || type == 'C' || type == 'B' || type == 'T') {
			this.type = type;
			this.encoded = (byte) (this.value - 1 + cardTypes.indexOf(this.type) * 13);
		} else {
			throw new Exception("Only support R,C,B,T");
		}
	}

	public int getValue() {
		return value;
	}

	public void setValue(byte value) throws Exception {
		if (value < 1 || value > 13) {
			throw new Exception("1-13");
		} else {
			this.value = value;
			this.encoded = (byte) (this.value - 1 + cardTypes.indexOf(this.type) * 13);
		}
	}

	@Override
	public String toString() {
		return getHumanCodedValue();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + type;
		result = prime * result + value;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (!(obj instanceof Card)) return false;
		Card card = (Card) obj;

		if (this.type != card.type || this.value != card.value) return false;

		return true;
	}

	@Override
	public int compareTo(Card card) {
		// Suit is ignored, so cards of equal value compare as 0 even though equals tells them
		// apart.
		return getValue() - card.getValue();
	}

	public int getEvaluateValue() {
		return this.value;
	}

	public static <T extends Card> byte[] encode(List<T> cards) throws Exception {
		byte[] encoded = new byte[cards.size()];
		Iterator<T> iterator = cards.iterator();
		int index = 0;

		while (iterator.hasNext()) {
			encoded[index++] = iterator.next().getEncoded();
		}

		return encoded;
	}

	public static <T extends Card> byte encode(T card) throws Exception {
		return card.getEncoded();
	}
}
