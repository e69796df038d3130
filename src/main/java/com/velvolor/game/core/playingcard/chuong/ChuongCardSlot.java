/*
 * Seat card slot for the Chuong table that, besides the inherited card lines, holds a side-bet
 * chip slot and two buttons betting the table rate or twice it on this seat. Either button sends
 * the bet for the parent table slot's id. reposition places the buttons and chip slot around the
 * first card line, and applyPosition offsets each line by the seat's placement code.
 */
package com.velvolor.game.core.playingcard.chuong;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.core.BetSlot;
import com.velvolor.game.core.pc.PCCardLine;
import com.velvolor.game.core.pc.PCCardSlot;
import com.velvolor.game.core.pc.PCCardSprite;
import com.velvolor.game.core.pc.PCTableSlot;
import com.velvolor.game.ui.PlayerImpl;
import com.velvolor.util.StringUtil;

import java.util.Collections;

public class ChuongCardSlot extends PCCardSlot {
	public BetSlot sideBetSlot;
	public Button sideBetButton;
	public Button sideBetButtonX2;

	public void removeSideBetButtons() {
		sideBetButton.clearActions();
		sideBetButtonX2.clearActions();
		sideBetButton.remove();
		sideBetButtonX2.remove();
	}

	public ChuongCardSlot(GameTable gameTable, PCCardSprite cardSprite, byte initialLines, boolean centeredIcon, boolean replaying) {
		super(cardSprite, initialLines, centeredIcon, replaying);

		// Passed with either bet to sendSideBet; when called, it clears both buttons.
		Callback clearActionCallback = new Callback() {
			@Override
			public void call() {
				removeSideBetButtons();
			}
		};
		sideBetSlot = new BetSlot();

		sideBetButton = UI.createTextButton(StringUtil.formatShortMoney(gameTable.rate), "btn_brown", new Callback() {
			@Override
			public void call() throws Exception {
				// The slot must sit inside a PCTableSlot when a button is pressed, because the
				// parent is cast to read the seat id.
				PCTableSlot s = (PCTableSlot) getParent();
				gameTable.sendSideBet(Collections.singletonList(s.getId()), gameTable.rate, clearActionCallback);
			}
		});
		sideBetButton.setTransform(true);
		sideBetButton.setOrigin(Align.center);

		sideBetButtonX2 = UI.createTextButton(StringUtil.formatShortMoney(gameTable.rate * 2), "btn_brown", new Callback() {
			@Override
			public void call() throws Exception {
				PCTableSlot s = (PCTableSlot) getParent();
				gameTable.sendSideBet(Collections.singletonList(s.getId()), gameTable.rate * 2, clearActionCallback);
			}
		});
		sideBetButtonX2.setTransform(true);
		sideBetButtonX2.setOrigin(Align.center);
	}

	@Override
	public void reposition() {
		super.reposition();

		PCCardLine l = getLines().getFirst();

		sideBetButton.setPosition(
				l.getX() - 44,
				l.getY(),
				Align.center);
		sideBetButtonX2.setPosition(
				l.getX() + 44,
				l.getY(),
				Align.center);

		float v = -(cs.sHH + 4);
		// In scene2d y grows upward, so the chip slot goes cs.sHH + 4 below the first line, or
		// above it for the bottom seat "b".
		if (getPlacement().equals("b")) {
			v = -v;
		}

		sideBetSlot.setPosition(l.getX(), l.getY() + v, Align.center);

		// Re-adding puts the chip slot back under this group if needed, and toFront draws it over
		// the card lines.
		addActor(sideBetSlot);
		sideBetSlot.toFront();
	}

	@Override
	protected void applyPosition(byte i, PCCardLine l) {
		String player = getPlacement();
		float x, y;

		l.setScale(cs.sScale);
		addActor(l);

		// Left-side seats shift lines right and right-side seats shift them left by
		// PlayerImpl.expectedHW + cs.sW + 8; the other seats stay at x 0.
		switch (player) {
		case "l":
		case "bl":
		case "tl":
			x = PlayerImpl.expectedHW + cs.sW + 8;
			break;
		case "r":
		case "br":
		case "tr":
			x = -(PlayerImpl.expectedHW + cs.sW + 8);
			break;
		default:
			x = 0;
			break;
		}

		switch (player) {
		case "b":
			y = PlayerImpl.expectedHH + cs.sHH - 24;
			break;
		case "t":
			y = -(PlayerImpl.expectedHH + cs.sHH + 32);
			break;
		default:
			y = 0;
			break;
		}

		l.setPosition(x, y);
		// Seat "c" passes 0 where every other seat passes cs.w.
		switch (player) {
		case "c":
			l.update(false, 0, 0, 0, 0, 1);
			break;
		default:
			l.update(false, cs.w, 0, cs.w, 0, 1);
			break;
		}

		l.initExpandAndCollapse()
		.setCollapseSize(cs.hw/4, 0)
		.setCollapseDisplayCardCount(false);

		// Only the bottom seat switches to cs.nScale and drops 24 lower when collapsed.
		if (player.equals("b")) {
			l.setCollapseScale(cs.nScale).setCollapsePosition(x, y-24);
		} else {
			l.setCollapseScale(cs.sScale);
		}

	}
}
