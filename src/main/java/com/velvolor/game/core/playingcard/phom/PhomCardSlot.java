/*
 * Positions each card line of a seat according to its placement code (b, c, l, r or t).
 * applyPosition sets the line's scale and inserts it into the slot. It then gives the line an
 * offset, width, spacing and expand/collapse behaviour that depend on the line index.
 */
package com.velvolor.game.core.playingcard.phom;

import com.velvolor.game.GU;
import com.velvolor.game.core.pc.PCCardLine;
import com.velvolor.game.core.pc.PCCardSlot;
import com.velvolor.game.core.pc.PCCardSprite;
import com.velvolor.game.ui.PlayerImpl;

public class PhomCardSlot extends PCCardSlot {

	public PhomCardSlot(PCCardSprite cs, byte initialLines, boolean centeredIcon, boolean replaying) {
		super(cs, initialLines, centeredIcon, replaying);
	}

	@Override
	protected void applyPosition(byte i, PCCardLine line) {
		line.setScale(placement != null && placement.equals("b") && i == 0 ? cs.nScale : cs.sScale);
		if (placement.equals("b")) {
			// Each bottom line is inserted at index 0, below lines already added.
			addActorAt(0, line);

			// Spreads the extra width over the app minimum in thirds.
			int dw = (GU.clientWidth() - GU.getApp().getMinW()) / 3;

			float w;
			if (i == 3) {
				w = cs.hw * 5;
				line.update(false, w, 0, cs.hw + 16, 0, 1);
			}
			else {
				// With a minimum of 1200 and a width of 1500, dw is 100 and w = 200 + 864 = 1064.
				w = dw * 2 + GU.getApp().getMinW() * .72f;
				line.update(false, w, 0, i == 0 ? cs.w : cs.hw + 16, 0, 8);
			}

			line.initExpandAndCollapse();
			line.setPosition(
					i != 3
							? PlayerImpl.expectedHW + cs.hw
							: GU.getApp().getMinW() / 2 + dw - PlayerImpl.expectedHW - 8,
					(i == 1 ? 2 : i) * cs.h * .3f - PlayerImpl.textHeight);
		}
		else {
			addActorAt(i, line);

			switch (placement) {
				case "c":
					if (i == 0) {
						line.setPosition(0, 0);
						line.update(false, 0, 0, 0, 0, 1, true);
						line.initExpandAndCollapse();
					}
					break;
				case "l":
					if (i == 0) {
						line.setPosition(PlayerImpl.expectedHW + cs.sHW, 0);
						line.update(false, 0, 0, 0, 0, 1, false);
						line.initExpandAndCollapse()
								.setExpandSize(cs.hw * 7, 0)
								.setCollapseDisplayCardCount(true);
					}
					else {
						// The remaining lines stack below the avatar, 24 px lower for each index
						// beyond 1.
						line.setPosition(-(PlayerImpl.expectedHW - cs.sHW), -(PlayerImpl.expectedHH + cs.sHH) - (i - 1) * 24);
						line.update(false, cs.hw * 7, 0, cs.hw + 16, 0, 8);
						line.initExpandAndCollapse();
					}
					break;
				case "r":
					if (i == 0) {
						// Mirrors the left layout with negated x and passes true as update's first
						// flag.
						line.setPosition(-(PlayerImpl.expectedHW + cs.sHW), 0);
						line.update(true, 0, 0, 0, 0, 1, true);
						line.initExpandAndCollapse()
								.setExpandSize(cs.hw * 7, 0)
								.setCollapseDisplayCardCount(true);
					}
					else {
						line.setPosition(PlayerImpl.expectedHW - cs.sHW, -(PlayerImpl.expectedHH + cs.sHH) - (i - 1) * 24);
						line.update(true, cs.hw * 7, 0, cs.hw + 16, 0, 16);
						line.initExpandAndCollapse();
					}
					break;
				case "t": {
					if (i == 0) {
						line.setPosition(PlayerImpl.expectedHW + cs.sHW, 0);
						line.update(false, 0, 0, 0, 0, 1, true);
						line.initExpandAndCollapse()
								.setExpandSize(cs.hw * 7, 0)
								.setCollapseDisplayCardCount(true);
					}
					else {
						line.setPosition(0, -(PlayerImpl.expectedHH + cs.sHH) - (i - 1) * 24);
						line.update(false, cs.hw * 7, 0, cs.hw + 16, 0, 1);
						line.initExpandAndCollapse();
					}
				}
				break;
			}
		}
	}

}
