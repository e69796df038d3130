/*
 * Represents a playing card as a suit character and a rank from 1 to 13, along with a one-byte id
 * derived from both. The card can be built from the suit and rank, from the id, or from a short
 * text code such as "10C". init sets all three fields and then calls the initSpecificValue hook.
 * The static encode helpers turn cards into their ids for transfer.
 */
package com.velvolor.game.core.playingcard;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Card implements Comparable<Card> {

    /**
     * The suit's index in this list sets the id's block of 13, so this order fixes every id.
     */
    public static final List<Character> cardTypes = Arrays.asList('B', 'T', 'R', 'C'); // Bích, Tép, Rô, Cơ

    public static final Map<Character, String> cardTypeNamesByCode = new HashMap<>();
    static {
        cardTypeNamesByCode.put('R', "r\u00f4");
        cardTypeNamesByCode.put('C', "c\u01a1");
        cardTypeNamesByCode.put('B', "b\u00edch");
        cardTypeNamesByCode.put('T', "t\u00e9p");
    }

    private char type;
    private byte value;
    /**
     * The range is 0 to 51, computed from the suit index and the rank.
     */
    private byte encoded;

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
        return value == 1 ? "A" : value == 13 ? "K" : value == 12 ? "Q" : value == 11 ? "J" : String.valueOf(value);
    }

    public static String getFormattedType(char type) {
        return cardTypeNamesByCode.get(type);
    }

    /**
     * For example 'T' with rank 5 gives 1*13+5-1 = 17.
     */
    public void init(char type, byte value) {
        this.type = type;
        this.value = value;
        this.encoded = (byte) (cardTypes.indexOf(type) * 13 + value - 1);
        initSpecificValue();
    }

    /**
     * This reverses the encoding: 17/13 = 1 selects 'T' and 17%13+1 gives rank 5. An id outside 0
     * to 51 makes the list lookup throw.
     */
    public void init(byte encoded) {
        this.type = cardTypes.get(encoded / 13);
        this.value = (byte) (encoded % 13 + 1);
        this.encoded = encoded;
        initSpecificValue();
    }

    protected void initSpecificValue() {
    }

    /**
     * The last character is taken as the suit and the text before it as the rank. For "10c",
     * uppercasing gives "10C" and i=2, so the suit is 'C'. The rank comes from the default branch,
     * where Byte.valueOf("10") gives 10, and the id becomes 3*13+9 = 48.
     */
    public void initFromHumanCodedValue(String humanCodedValue) {
        humanCodedValue = humanCodedValue.toUpperCase();
        int i = humanCodedValue.length() - 1;
        char type = humanCodedValue.charAt(i);
        char valueChar = humanCodedValue.charAt(0);
        byte value;
        switch (valueChar) {
            case 'A':
                value = 1;
                break;
            case 'K':
                value = 13;
                break;
            case 'Q':
                value = 12;
                break;
            case 'J':
                value = 11;
                break;
            default:
                value = Byte.valueOf(humanCodedValue.substring(0, i));
        }
        init(type, value);
    }

    public static byte humanCodeToEncodedId(String humanCode) {
        Card c = new Card();
        c.initFromHumanCodedValue(humanCode);
        return c.getEncoded();
    }

    public byte getEncoded() {
        return this.encoded;
    }

    public char getType() {
        return type;
    }

    public void setType(char type) throws Exception {
        type = Character.toUpperCase(type);
        if (type == 'R' || type == 'C' || type == 'B' || type == 'T') {
            this.type = type;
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
        }
    }

    /**
     * toString returns the text code, so "10C" printed reads back through initFromHumanCodedValue.
     */
    @Override
    public String toString() {
        return getHumanCodedValue();
    }

    /**
     * hashCode and equals use the suit and rank only, in line with each other.
     */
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
        if (this == obj) { return true; }
        if (obj == null) { return false; }
        if (!(obj instanceof Card)) { return false; }
        Card other = (Card) obj;
        if (type != other.type) { return false; }
        if (value != other.value) { return false; }
        return true;
    }

    /**
     * Compares by rank alone, so two cards of different suits with the same rank return 0 even
     * though equals is false.
     */
    @Override
    public int compareTo(Card o) {
        return getValue() - o.getValue();
    }

    public int getEvaluateValue() {
        return value;
    }

    /**
     * The ids go into the array in the list's iteration order, one per card.
     */
    public static <T extends Card> byte[] encode(List<T> cards) throws Exception {
        byte[] idCards = new byte[cards.size()];
        Iterator<T> iterator = cards.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            idCards[i] = iterator.next().getEncoded();
            i++;
        }
        return idCards;
    }

    public static <T extends Card> byte encode(T card) throws Exception {
        return card.getEncoded();
    }

}
