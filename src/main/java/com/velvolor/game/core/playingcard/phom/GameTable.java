/*
 * Adds a central chip pot, seat positions, command-button placement and a "HIGHLIGHT" socket
 * handler to the shared playing-card table. createUI builds the pot and layoutUI centres it. When
 * a match ends, matchFinished feeds each loser's amount into the pot after half a second, pays
 * winners out after two seconds, then empties it. presentMyGrade dims opponents' card lines, and
 * loadBoardData resets their z-order afterwards. doCreateHandlers registers the HIGHLIGHT handler
 * and destroyHandlers removes it; the handler keeps highlightedCard so that a new highlight can
 * switch the previous one off.
 */
package com.velvolor.game.core.playingcard.phom;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.core.BetSlot;
import com.velvolor.game.core.Chip;
import com.velvolor.game.core.SlotResult;
import com.velvolor.game.core.State;
import com.velvolor.game.core.pc.PCCard;
import com.velvolor.game.core.pc.PCCardLine;
import com.velvolor.game.core.pc.PCCardSlot;
import com.velvolor.game.core.pc.PCTableSlot;
import com.velvolor.game.core.playingcard.CardUtil;
import com.velvolor.game.network.AbstractWebSocketClient;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.RequestHandler;
import com.velvolor.game.place.Place;
import com.velvolor.game.ui.PlayerImpl;

import java.util.List;

public class GameTable extends com.velvolor.game.core.playingcard.GameTable {

	public GameTable(String selfName, boolean replaying, Place place) {
		super(selfName, replaying, place);
	}

	/**
	 * Created in createUI; layoutUI and matchFinished use it without a null check, so createUI
	 * must run first.
	 */
	private BetSlot potBetSlot;

	@Override
	public void createUI() throws Exception {
		super.createUI();

		potBetSlot = new BetSlot() {
			@Override
			public int getMaxChipDenomination(long maxBetAmount) {
				// The cap comes from the pot's own betAmount rather than maxBetAmount: a pot of
				// 1000 allows chips of up to 500 even if the default cap is lower.
				return (int) Math.max(betAmount / 2, super.getMaxChipDenomination(maxBetAmount));
			}

			@Override
			protected void animateBetChipFired(int denomination, boolean bigBet, Vector2 startStagePosition, float duration, float delay, Runnable listener) {
				final Chip chip = new Chip(denomination);
				betChips.add(chip);

				// random place
				float a = MathUtils.random() * MathUtils.PI * 2;
				// Picks a point inside an ellipse around chipTX/chipTY with radii chipRW/chipRH; a
				// uniform r crowds chips toward the centre, e.g. a=0, r=0.5 gives tx = chipTX +
				// 48.
				float r = MathUtils.random();
				float tx = chipTX + MathUtils.cos(a) * chipRW * r;
				float ty = chipTY + MathUtils.sin(a) * chipRH * r;

				// moveTo places the lower-left corner, so the centre target is shifted by half the
				// chip size.
				tx -= chip.getWidth() / 2;
				ty -= chip.getHeight() / 2;

				// The position is copied because stageToLocalCoordinates overwrites the vector it
				// is given.
				Vector2 start = stageToLocalCoordinates(new Vector2(startStagePosition));
				chip.setPosition(start.x, start.y, Align.center);
				addActor(chip);

				SequenceAction seq = new SequenceAction();
				// Keeps the chip invisible during its delay so it isn't seen waiting at the start
				// point.
				if (delay > 0) {
					seq.addAction(Actions.alpha(0));
					seq.addAction(Actions.delay(delay));
					seq.addAction(Actions.alpha(1));
				}
				if (bigBet) {
					// A big chip starts at double size, and the run action shrinks it back to 1 on
					// the chip itself, in parallel with the move.
					seq.addAction(Actions.scaleTo(2, 2));
					seq.addAction(Actions.run(new Runnable() {
						@Override
						public void run() {
							chip.addAction(Actions.scaleTo(1, 1, duration));
						}
					}));
				}
				seq.addAction(Actions.moveTo(tx, ty, duration));
				// The listener fires on arrival, before the big-bet bounce.
				if (listener != null) {
					seq.addAction(Actions.run(listener));
				}
				if (bigBet) {
					seq.addAction(Actions.scaleTo(1.25f, 1.25f, duration / 4));
					seq.addAction(Actions.scaleTo(1, 1, duration, Interpolation.bounceOut));
				}
				chip.addAction(seq);
			}

			@Override
			protected void updateBetChipLabel(long betAmount) {
				// don't update label
			}
		};
		// Radii of the scatter ellipse, in pixels.
		potBetSlot.chipRW = 96;
		potBetSlot.chipRH = 64;
		ui.addActor(potBetSlot);
	}

	@Override
	public void layoutUI(boolean firstTime) throws Exception {
		super.layoutUI(firstTime);

		potBetSlot.setPosition(GU.clientHW(), GU.clientHH());
	}

	@Override
	protected void matchFinished(InboundMessage response, List<SlotResult> slotResults, String mg, long matchId) {
		super.matchFinished(response, slotResults, mg, matchId);

		// Brings the pot above the seats so flying chips are drawn on top.
		potBetSlot.toFront();

		// At 0.5 s each loss is added to the pot, e.g. pot 0 and earn -300 gives 300. The slot
		// centre in stage coordinates is the other end of the chip animation.
		GU.schedule(new Callback() {
			@Override
			public void call() {
				for (SlotResult slotResult : slotResults) {
					if (slotResult.getEarnValue() < 0) {
						PCTableSlot slot = getSlot(slotResult.getSlotId());
						// Seats that cannot be found are skipped, so their amount never reaches
						// the pot.
						if (slot == null) {
							continue;
						}

						Vector2 target = slot.localToStageCoordinates(new Vector2(slot.getWidth() / 2, slot.getHeight() / 2));
						long betAmount = potBetSlot.betAmount - slotResult.getEarnValue();
						potBetSlot.setBetAmount(betAmount, target, BetSlot.CHIP_FIRE_DURATION, BetSlot.CHIP_DELTA_DELAY);
					}
				}
			}
		}, 0.5f);

		// At 2 s winnings are taken out, e.g. pot 300 and earn +300 gives 0.
		GU.schedule(new Callback() {
			@Override
			public void call() {
				for (SlotResult slotResult : slotResults) {
					if (slotResult.getEarnValue() > 0) {
						PCTableSlot slot = getSlot(slotResult.getSlotId());
						if (slot == null) {
							continue;
						}

						Vector2 target = slot.localToStageCoordinates(new Vector2(slot.getWidth() / 2, slot.getHeight() / 2));
						long betAmount = potBetSlot.betAmount - slotResult.getEarnValue();
						potBetSlot.setBetAmount(betAmount, target, BetSlot.CHIP_FIRE_DURATION, BetSlot.CHIP_DELTA_DELAY);
					}
				}

				// clear the pot
				potBetSlot.setBetAmount(0, null, 0, 0);
			}
		}, 2);
	}

	@Override
	public PCCardSlot createCardSlot(byte initialLines) {
		return new PhomCardSlot(cs, initialLines, false, isReplaying());
	}

	@Override
	public void applySlotPosition(PCTableSlot slot, String placement, boolean playPositionOffsetAnimation) {
		int w = GU.clientWidth();
		float x = 0, y = 0;
		// Shares width beyond 1200 in thirds: at w=1500 deltaWidth is 100, pushing the side seats
		// 100 px further out. Narrower screens give a negative value.
		int deltaWidth = (w - 1200) / 3;
		switch (placement) {
			case "b":
				x = GU.clientHW() - (600 + deltaWidth - PlayerImpl.expectedHW - 8);
				y = PlayerImpl.expectedHH + 16;
				break;
			case "l":
				x = GU.clientHW() - (600 + deltaWidth - PlayerImpl.expectedHW - 8);
				y = GU.clientHH() + 160;
				break;
			case "r":
				x = GU.clientHW() + (600 + deltaWidth - PlayerImpl.expectedHW - 8);
				y = GU.clientHH() + 160;
				break;
			case "t":
				x = GU.clientHW();
				y = GU.clientHeight() - PlayerImpl.expectedHH + 32;
				break;
		}

		slot.setPosition(x, y, playPositionOffsetAnimation);
	}

	@Override
	public void updateStateButton() {
		super.updateStateButton();
		// super may call this before createUI has built ui.
		if (ui == null) {
			return; // NOT READY YET
		}

		// Puts the first button row above the card area: card height plus 75.
		float y = cs.h + 32 + 33 + 10;
		positionStateButton("TAKE", GU.clientHW(), GU.clientHH(), 175, 66);
		// 87.5 is half of the 175 button width, so these x values are centres lying 10 px inside
		// the right edge.
		positionStateButton(new String[]{"REMOVE", "DROP_AVAILABLE_BAND", "EAT"},
				GU.clientWidth() - 10 - 87.5f, y, 175, 66);
		positionStateButton("DROP_BAND",
				GU.clientWidth() - 10 - 87.5f, y + 66 + 10, 175, 66);
		// One button width plus a 10 px gap to the left of the right-hand column.
		positionStateButton(new String[]{"SEND_CARD", "IGNORE"},
				GU.clientWidth() - 10 - 175 - 10 - 87.5f, y, 175, 66);
	}

	@Override
	protected void presentMyGrade(byte grade) {
		super.presentMyGrade(grade);
		// Only grade 1 puts the large icon on the centre slot.
		if (grade == 1) {
			PCCardSlot centerCardSlot = getCenterCardSlot();
			if (centerCardSlot != null) {
				centerCardSlot.setIcon("grade1_big", (byte) 0, false);
			}
		}

		turnLightOff();
	}

	private void turnLightOff() {
		if (getSlots() == null) {
			return;
		}
		for (PCTableSlot tableSlot : getSlots()) {
			if (tableSlot.getId() == getCPlayerSlotId()) {
				continue; // ignore my own player
			}
			PCCardSlot playerSlot = tableSlot.getCardSlot();
			int cardLineIndex = 0;
			for (PCCardLine cardLine : playerSlot.getLines()) {
				if (cardLineIndex == 1) {
					cardLine.toFront();
				}
				else {
					cardLine.setCardsColor(0.5f, 0.5f, 0.5f, 1);
				}
				cardLineIndex++;
			}
		}
	}

	@Override
	public void loadBoardData(InboundMessage msg, boolean init) throws Exception {
		super.loadBoardData(msg, init);

		if (getSlots() == null) {
			return;
		}
		// Undoes the z-order that turnLightOff changed with toFront.
		for (PCTableSlot tableSlot : getSlots()) {
			PCCardSlot playerSlot = tableSlot.getCardSlot();
			for (PCCardLine cardLine : playerSlot.getLines()) {
				cardLine.resetZIndex();
			}
		}
	}

	@Override
	protected void setPlayerAttr(byte slotId, String key, String val, byte animateType) {
		// Eat icons go on the player's card slot, or on the centre slot when the seat is unknown,
		// and never reach super.
		if (key.equals("eat_card") || key.equals("eat_final_card")) {
			PCTableSlot player = getSlot(slotId);
			PCCardSlot cardSlot = player == null ? centerCardSlot : player.getCardSlot();
			cardSlot.setIcon(key, animateType, false);
			return;
		}
		if (key.equals("full_band")) {
			// Forwarded with slot id -1 in place of the sender's.
			slotId = -1;
		}
		super.setPlayerAttr(slotId, key, val, animateType);
	}

	@Override
	public void setTurn(byte currentSlot, long nextTime, long roundPeriod) {
		super.setTurn(currentSlot, nextTime, roundPeriod);

		State state = getState();
		// In the take and eat states, a seat whose turn starts with a positive time has its icon
		// and status cleared.
		if (state != null && ("take".equals(state.code) || "eat".equals(state.code))) {
			PCTableSlot player = getSlot(currentSlot);
			if (player != null && nextTime > 0) {
				PCCardSlot cardSlot = player.getCardSlot();
				if (cardSlot != null) {
					cardSlot.setIcon(null, (byte) 0, false);
				}
				player.setStatus(null, 0);
			}
		}
	}

	@Override
	protected String[] getVisibleCommandCodes() {
		return new String[]{
				"SEND_CARD",
				"DROP_AVAILABLE_BAND", "DROP_BAND",
				"REMOVE",
				"TAKE",
				"EAT",
				"IGNORE",
		};
	}

	/**
	 * Remembered so the next highlight can switch this card off first.
	 */
	private PCCard highlightedCard;

	@Override
	public void doCreateHandlers() {
		super.doCreateHandlers();

		GU.getWebSocketClient().registerHandler("HIGHLIGHT", new RequestHandler() {
			@Override
			public void handle(String responseCode, InboundMessage msg) throws Exception {
				// Modes 0/1 read the first byte as a card server id; modes 2/3 read it as a slot
				// id.
				byte cardSvrId = msg.readByte();
				byte id = msg.readByte();

				if (getSlots() == null) {
					return;
				}

				if (id == 0 || id == 1) { // highlight/de-highlight
					byte cardId = CardUtil.idBySvrId.get(cardSvrId);
					boolean cancel = id == 0;
					for (PCTableSlot slot : getSlots()) {
						PCCardSlot cardSlot = slot.getCardSlot();
						if (cardSlot == null) {
							continue;
						}
						// The first slot that holds the card is used; the previous highlight is
						// cleared only when the card is found.
						PCCard card = cardSlot.findCard(cardId);
						if (card == null) {
							continue;
						}
						if (highlightedCard != null) {
							highlightedCard.setHighlight(false);
						}
						// Mode 0 turns the highlight off but still stores the card.
						card.setHighlight(!cancel);
						highlightedCard = card;
						break;
					}
				}
				else if (id == 2 || id == 3) { // dim/restore card line 3 of a slot
					if (cardSvrId == getCPlayerSlotId()) {
						return; // ignore my own slot
					}

					PCTableSlot slot = getSlot(cardSvrId);
					if (slot == null) {
						return;
					}
					// Mode 2 dims to half brightness and mode 3 restores full colour.
					float c = id == 2 ? 0.5f : 1f;
					slot.getCardSlot().getCardLine((byte) 3).setCardsColor(c, c, c, 1);
				}
			}
		});
	}

	@Override
	public void destroyHandlers() {
		super.destroyHandlers();

		AbstractWebSocketClient wsClient = GU.getWebSocketClient();
		// The client may already be gone during teardown.
		if (wsClient != null) {
			wsClient.unregisterHandler("HIGHLIGHT");
		}
	}

	@Override
	protected void debug(List<String> argv) throws Exception {
		super.debug(argv);

		switch (argv.get(0)) {
			case "turnLightOff":
				turnLightOff();
				break;
		}
	}

}
