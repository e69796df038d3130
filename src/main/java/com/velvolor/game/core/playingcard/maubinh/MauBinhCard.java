package com.velvolor.game.core.playingcard.maubinh;

import com.velvolor.game.GU;
import com.velvolor.game.core.playingcard.Card;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Simple class for encapsulating a MauBinh card.
 */
public class MauBinhCard extends Card {
    public static final List<MauBinhCard> availableCards = new LinkedList<>();
    public static final Map<String, MauBinhCard> cardsByHumanCodedValue = new HashMap<>();
    public static final Map<Byte, MauBinhCard> cardsByEncodedValue = new HashMap<>();

    static {
        try {
            for (Character type : cardTypes) {
                for (byte value = 1; value < 14; value++) {
                    MauBinhCard card = new MauBinhCard();
                    card.init(type, value);
                    availableCards.add(card);

                    cardsByHumanCodedValue.put(card.getHumanCodedValue(), card);
                    cardsByEncodedValue.put(card.getEncoded(), card);
                }
            }
        } catch (Exception e) {
            GU.handleException(e);
        }
    }

    //instance variables

    /**
     * Value used for the MauBinh ordering of the numbers: an ace (value 1)
     * counts as 14, all other values stay as they are.
     */
    private int evaluateValue;
    private int compareValue;

    @Override
    protected void initSpecificValue() {
        evaluateValue = this.getValue();
        if (evaluateValue < 2) {
            evaluateValue += 13;
        }

        compareValue = evaluateValue * 4;

        //factor in the type suit, ordered as in cardTypes
        compareValue += cardTypes.indexOf(getType());
    }

    @Override
    public int getEvaluateValue() {
        return this.evaluateValue;
    }

    public int getCompareValue() {
        return compareValue;
    }

    @Override
    public int compareTo(Card card) {
        return getCompareValue() - ((MauBinhCard)card).getCompareValue();
    }
}
