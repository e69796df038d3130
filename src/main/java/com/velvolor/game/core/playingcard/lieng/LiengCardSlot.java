/*
 * Places each card line of a seat's card slot relative to the seat according to its placement.
 * Left seats put cards to the right of the avatar and right seats to the left. Top seats shift the
 * line down and bottom seats up, since y grows upward.
 */
package com.velvolor.game.core.playingcard.lieng;

import com.badlogic.gdx.utils.Align;
import com.velvolor.game.core.pc.PCCardLine;
import com.velvolor.game.core.pc.PCCardSlot;
import com.velvolor.game.core.pc.PCCardSprite;
import com.velvolor.game.ui.PlayerImpl;

public class LiengCardSlot extends PCCardSlot {

    /**
     * Create a slot for player's card
     */
    public LiengCardSlot(PCCardSprite sprite, byte initialLines, boolean centeredIcon, boolean replaying) {
        super(sprite, initialLines, centeredIcon, replaying);
    }

    @Override
    protected void applyPosition(byte index, PCCardLine line) {
        String placement = this.getPlacement();
        line.setScale(cs.sScale);
        // The line is scaled and attached before it is positioned.
        this.addActor(line);

        float x = 0;
        float y = 0;

        switch (placement) {
            case "tl":
            case "l":
            case "bl":
                x = PlayerImpl.expectedHW + cs.sW + 8;
                break;
            case "tr":
            case "r":
            case "br":
                x = -(PlayerImpl.expectedHW + cs.sW + 8);
                break;
        }

        switch (placement) {
            case "t":
                y = -(PlayerImpl.expectedHH + cs.sHH + 32);
                break;
            case "b":
                y = PlayerImpl.expectedHH + cs.sHH - 24;
                break;
        }

        line.setPosition(x, y);

        switch (placement) {
            // Placement "c" lays its cards out with zero spacing, while every other placement uses
            // cs.w.
            case "c":
                line.update(false, 0, 0, 0, 0, Align.center);
                break;
            default:
                line.update(false, cs.w, 0, cs.w, 0, Align.center);
                break;
        }


        // Collapsed lines shrink to a quarter of cs.hw and hide the card count.
        line.initExpandAndCollapse().setCollapseSize(cs.hw / 4, 0)
                .setCollapseDisplayCardCount(false);

        // Only the bottom seat collapses to cs.nScale and drops 24 below its expanded position.
        if (placement.equals("b")) {
            line.setCollapseScale(cs.nScale).setCollapsePosition(x, y - 24);
        } else {
            line.setCollapseScale(cs.sScale);
        }
    }

}
