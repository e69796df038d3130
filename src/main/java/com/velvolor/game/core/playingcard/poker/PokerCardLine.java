/*
 * Poker variant of the playing-card line; it adds no behaviour and hands the card sprite straight
 * to PCCardLine.
 */
package com.velvolor.game.core.playingcard.poker;

import com.velvolor.game.core.pc.PCCard;
import com.velvolor.game.core.pc.PCCardLine;
import com.velvolor.game.core.pc.PCCardSprite;

public class PokerCardLine extends PCCardLine {

    public PokerCardLine(PCCardSprite<PCCard> cardSprite) {
        super(cardSprite);
    }

}
