package com.velvolor.game.core.playingcard.poker;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.core.pc.PCCardLine;
import com.velvolor.game.core.pc.PCCardSlot;
import com.velvolor.game.core.pc.PCCardSprite;
import com.velvolor.game.ui.PlayerImpl;
import com.kotcrab.vis.ui.widget.VisLabel;

public class PokerCardSlot extends PCCardSlot {

    private Group bandNameContainer;

    public PokerCardSlot(PCCardSprite cardSprite, byte initialLines, boolean centeredIcon, boolean replaying) {
        super(cardSprite, initialLines, centeredIcon, replaying);
    }

    @Override
    public PCCardLine createCardLine() {
        return new PokerCardLine(cs);
    }

    /**
     * Called once for each line with its index; pcl is added as a child of this slot here.
     */
    @Override
    protected void applyPosition(byte lineIndex, PCCardLine pcl) {
        String p = getPlacement();
        // Center uses normal scale, "b" uses small scale, and every other placement uses
        // extra-small scale.
        pcl.setScale(p.equals("c") ? cs.nScale : (p.equals("b") ? cs.sScale : cs.xsScale));
        addActor(pcl);
        // Seats on the left ("b", "bl", "tl") place cards to the player's right (positive x),
        // while right seats ("tr", "br") mirror that to the left. Bottom seats sit 40 units lower,
        // and "c" is positioned in the next switch.
        switch (p) {
            case "b":
            case "bl":
                pcl.setPosition(PlayerImpl.expectedHW + cs.sHW + 44, -40);
                break;
            case "tl":
                pcl.setPosition(PlayerImpl.expectedHW + cs.xsHW + 44, 0);
                break;
            case "tr":
                pcl.setPosition(-(PlayerImpl.expectedHW + cs.xsHW + 44), 0);
                break;
            case "br":
                pcl.setPosition(-(PlayerImpl.expectedHW + cs.sHW + 44), -40);
                break;
        }
        switch (p) {
            case "b":
                // The bottom seat keeps the same small scale and 0.75-card width whether expanded
                // or collapsed.
                pcl.initExpandAndCollapse()
                        .setExpandScale(cs.sScale)
                        .setExpandSize(cs.w * 0.75f, 0)
                        .setCollapseScale(cs.sScale)
                        .setCollapseSize(cs.w * 0.75f, 0)
                        .setCollapseDisplayCardCount(false)
                        .update(false, cs.w * 0.75f, 0, cs.w, 0, 1);
                break;
            case "c":
                if (lineIndex == 0) {
                    // The first center line sits higher in portrait (320) than in landscape (200),
                    // at the smallest scale.
                    pcl.setPosition(0, GU.landscapeMode() ? 200 : 320);
                    pcl.setScale(cs.xxsScale);
                    pcl.update(false, 0, 0, 0, 0, 1);
                } else {
                    pcl.setPosition(0, 52);
                    pcl.setScale(cs.nScale);
                    // Later center lines are laid out at full scale with five cards of width.
                    pcl.update(false, cs.w * 5, 0, cs.w, 0, 1);
                }
                break;
            case "bl":
            case "tl":
            case "tr":
            case "br":
                // The other seats collapse to extra-small scale and half a card wide, and expand
                // to small scale and 0.75 card wide.
                pcl.initExpandAndCollapse()
                        .setExpandScale(cs.sScale)
                        .setExpandSize(cs.w * 0.75f, 0)
                        .setCollapseScale(cs.xsScale)
                        .setCollapseSize(cs.hw, 0)
                        .setCollapseDisplayCardCount(false)
                        .update(false, cs.hw, 0, cs.w, 0, 1);
                break;
        }
    }

    public void setBandName(String bandName) {
        // Any previous label is removed first, so repeated calls never stack labels.
        if (bandNameContainer != null) {
        	bandNameContainer.remove();
        	bandNameContainer = null;
        }
        if (bandName != null && bandName.length() > 0) {
            VisLabel label = new VisLabel(bandName, "large");
            label.getColor().set(0xFFCC00FF);
            // Centering the label on the group's origin makes the scale animation grow outward
            // from the middle.
            label.setPosition(0, 0, Align.center);
            bandNameContainer = new Group();
            bandNameContainer.addActor(label);
            PCCardLine pcl = getLines().getFirst();
            // Sits above the first card line, offset by half a small card's height plus 16.
            bandNameContainer.setPosition(pcl.getX(),pcl.getY() + cs.sHH + 16);
            addActor(bandNameContainer);
            // Pops in from 0.1875 to 0.75 scale over half a second.
            bandNameContainer.setScale(0.1875f);
            bandNameContainer.addAction(Actions.scaleTo(0.75f, 0.75f, 0.5f));
        }
    }
}
