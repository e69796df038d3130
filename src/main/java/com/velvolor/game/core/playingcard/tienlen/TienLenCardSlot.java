package com.velvolor.game.core.playingcard.tienlen;

import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.core.pc.PCCardLine;
import com.velvolor.game.core.pc.PCCardSlot;
import com.velvolor.game.core.pc.PCCardSprite;
import com.velvolor.game.ui.PlayerImpl;

public class TienLenCardSlot extends PCCardSlot {
	public TienLenCardSlot(PCCardSprite cardSprite, byte initialLines, boolean centeredIcon, boolean replaying) {
		super(cardSprite, initialLines, centeredIcon, replaying);
	}
	
	@Override
	protected void applyPosition(byte lineId, PCCardLine cardLine) {
		// Placements b and c show full-size cards; other seats use the smaller scale.
		cardLine.setScale(placement.equals("b") || placement.equals("c") ? cs.nScale : cs.sScale);
		
		if (GU.landscapeMode()) applyLandscapePosition(lineId, cardLine);
		else applyPortraitPosition(lineId, cardLine);
	}
	
	protected void applyLandscapePosition(byte lineId, PCCardLine cardLine) {
		addActorAt(lineId, cardLine);
		
		// Width of seven half-cards, used as the expanded size of opponent lines in landscape.
		float expSize = cs.hw * 7;
		
		switch (placement) {
			case "b": {
				float hRadius = PlayerImpl.expectedHW + cs.nHW + 8;
				// Starts to the right of the avatar; the available width ends short of the right
				// edge by the side margin and the parent's offset. It is divided by the normal
				// scale so it is measured in the line's unscaled units.
				cardLine.setPosition(hRadius, -8);
				cardLine.update(false, (GU.clientWidth() - getParent().getX() - hRadius - cs.nHW
						- (GU.clientWidth() - 1200) / 6 - 8) / cs.nScale, 0, (int) (cs.w * 0.75f), 0, Align.left, false);
				break;
			}
			case "t":
				cardLine.setPosition(0, -(PlayerImpl.expectedHH + cs.sHH + 32));
				// During replays the line is given its expanded size directly and the final flag
				// is off; live games get zero size and the final flag on.
				cardLine.update(false, isReplaying() ? expSize : 0, 0, (int) (cs.w * 0.75f), 0, Align.center, !isReplaying());
				cardLine.initExpandAndCollapse().setExpandSize(expSize, 0);
				break;
			case "c":
				// Only the first center line is positioned; later center lines keep their own
				// position.
				if (lineId == 0) {
					cardLine.setPosition(0, 0);
					cardLine.update(false, 0, 0, 0, 0, Align.center, true);
				}
				break;
			case "l":
				cardLine.setPosition(0, -(PlayerImpl.expectedHH + cs.sHH + 32));
				cardLine.update(false, isReplaying() ? expSize : 0, 0, (int) (cs.w * 0.75f), 0, Align.left, !isReplaying());
				cardLine.initExpandAndCollapse().setExpandSize(expSize, 0);
				break;
			case "r":
				cardLine.setPosition(0, -(PlayerImpl.expectedHH + cs.sHH + 32));
				// The right seat is the only landscape case whose first argument is true, and its
				// cards align to the right.
				cardLine.update(true, isReplaying() ? expSize : 0, 0, (int) (cs.w * 0.75f), 0, Align.right, !isReplaying());
				cardLine.initExpandAndCollapse().setExpandSize(expSize, 0);
				break;
		}
	}
	
	protected void applyPortraitPosition(byte lineId, PCCardLine cardLine) {
		// Bottom and right lines are inserted at child index 0 instead of at their line id, so
		// each new line goes before the older ones.
		boolean placesDependOnIndex = placement.equals("b") || placement.equals("r");
		
		if (placesDependOnIndex) addActorAt(0, cardLine);
		else addActorAt(lineId, cardLine);
		
		switch (placement) {
			case "b": {
				float vRadius = PlayerImpl.expectedHH + cs.nHH + 8;
				cardLine.setPosition(0, vRadius);
				// The bottom line may span the client width minus one card, converted to unscaled
				// units.
				cardLine.update(false, (GU.clientWidth() - cs.w) / cs.nScale, 0, cs.w, 0, Align.center, false);
				break;
			}
			case "t":
				float expSize = cs.hw * 5;
				cardLine.setPosition(0, -(PlayerImpl.expectedHH + cs.sHH + 20));
				cardLine.update(false, isReplaying() ? expSize : 0, 0, cs.w, 0, Align.center, !isReplaying());
				cardLine.initExpandAndCollapse().setExpandSize(expSize, 0);
				break;
			case "c":
				if (lineId == 0) {
					cardLine.setPosition(0, 0);
					cardLine.update(false, 0, 0, 0, 0, Align.center, true);
				}
				break;
			case "l":
				cardLine.setPosition(PlayerImpl.expectedHW + cs.sHW, 0);
				
				// Side seats in portrait stack vertically, so the size goes in the height
				// argument. The expand height is eight half-card heights, while replays start at
				// seven.
				expSize = cs.hh * 7;
				cardLine.update(false, 0, isReplaying() ? expSize : 0, 0, cs.h - 48, Align.center, !isReplaying());
				cardLine.initExpandAndCollapse().setExpandSize(0, cs.hh * 8);
				break;
			case "r":
				cardLine.setPosition(-(PlayerImpl.expectedHW + cs.sHW), 0);
				expSize = cs.hh * 7;
				cardLine.update(false, 0, isReplaying() ? expSize : 0, 0, cs.h - 48, Align.center, !isReplaying());
				cardLine.initExpandAndCollapse().setExpandSize(0, cs.hh * 8);
				break;
		}
	}
}
