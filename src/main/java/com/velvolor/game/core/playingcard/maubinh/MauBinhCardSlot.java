/*
 * Lays out the card lines of a player's slot; the expand flag picks the larger or smaller card
 * scale and spacing, and setExpand stores it and then calls reposition so the lines are laid out
 * again.
 */
package com.velvolor.game.core.playingcard.maubinh;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.velvolor.game.core.pc.PCCardLine;
import com.velvolor.game.core.pc.PCCardSlot;
import com.velvolor.game.core.pc.PCCardSprite;
import com.velvolor.game.core.pc.PCTable;
import com.velvolor.game.ui.PlayerImpl;

public class MauBinhCardSlot extends PCCardSlot {
  // instance variables
  public int earnAmount = 0;
  public boolean expand = false;

  public MauBinhCardSlot(PCCardSprite sprite, byte initialLines, boolean centeredIcon, boolean replaying) {
    super(sprite, initialLines, centeredIcon, replaying);
  }

  @Override
  protected void applyPosition(byte lineIndex, PCCardLine cardLine) {
    String dir = getPlacement();

    // position
    cardLine.setScale(expand ? cs.nScale : cs.sScale);
    addActorAt(0, cardLine);

    if (dir.equals("c")) {
      cardLine.setPosition(0,0);
      cardLine.update(false, 0, 0, 0, 0, 1, true);
      return;
    }

    // With expand off, the horizontal gap is cs.w - 44, so cards overlap, and the vertical gap is
    // a fixed 88.
    int stackGapX = cs.w + (expand ? 4 : -44);
    int stackGapY = expand ? cs.h + 4 : 88;
    float x = PlayerImpl.expectedHW + (cs.hw + stackGapX * 2) * cardLine.getScaleX() + 12;
    float y = -(1 - lineIndex) * stackGapY * cardLine.getScaleX();

    if (dir.equals("b")) {
      x = expand ? 422 : 362;
      y += (!expand ? 28f : cs.h * 2);
    }
    // Placements "b" and "l" move to positive x; any other placement is mirrored to negative x.
    cardLine.addAction(Actions.moveTo(dir.equals("b") || dir.equals("l") ? x : -x, y, PCTable.moveDuration));
    cardLine.update(false, cs.w * 5, 0, stackGapX, 0, 1);
  }

  public boolean isExpand() {
    return expand;
  }

  public void setExpand(boolean expand) {
    this.expand = expand;
    reposition();
  }
}
