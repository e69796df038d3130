/*
 * Runs a 13-card arranging game on top of the shared card table. While the table is in the
 * "prepare" state, the local player's three lines are shown over a dimmed backdrop. The player can
 * swap cards by click, by drag or with the switch button, and each swap re-scores every line with
 * a hand-type image and a valid/invalid mark. fillBoardState sends the arrangement only when every
 * mark is valid. SHOW_PLAYER_CARD reveals hands, and DROP drives a chained, per-line comparison
 * animation that keeps a running total in each card slot's earnAmount. At match end a central pot
 * collects chips from negative results and then pays out positive ones.
 */
package com.velvolor.game.core.playingcard.maubinh;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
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
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.RequestHandler;
import com.velvolor.game.place.Place;
import com.velvolor.game.ui.PlayerImpl;
import com.kotcrab.vis.ui.widget.VisImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GameTable extends com.velvolor.game.core.playingcard.GameTable {
	/**
	 * Central pot: matchFinished fires chips into it and out of it, and layoutUI keeps it at the
	 * client centre.
	 */
	private BetSlot potBetSlot;

	/**
	 * Set only in enterState; true while the local player has a slot and the state is "prepare".
	 * The switch button and updateBandInfo do nothing while it is false.
	 */
	private boolean focusMode;
	/**
	 * Created on the first entry into focus mode and reused afterwards; it stays null until then.
	 */
	private VisImage bgFocus;
	private Button switchButton;
	/**
	 * One group per card line holding its hand-type image, filled in line order by updateBandInfo.
	 */
	private Group[] bandInfoGroups;
	/**
	 * One group per line holding the valid/invalid mark; its user object holds the Boolean that
	 * fillBoardState checks before sending.
	 */
	private Group[] bandStatusGroups;
	
	public GameTable(String path, boolean replaying, Place place) {
		super(path, replaying, place);
		
		focusMode = false;
		
		bandInfoGroups = new Group[3];
		for (int i = 0; i < bandInfoGroups.length; i++) {
			bandInfoGroups[i] = new Group();
			// Not touchable, so these overlays never take touches meant for the cards beneath
			// them.
			bandInfoGroups[i].setTouchable(Touchable.disabled);
		}

		bandStatusGroups = new Group[3];
		for (int i = 0; i < bandStatusGroups.length; i++) {
			bandStatusGroups[i] = new Group();
			bandStatusGroups[i].setTouchable(Touchable.disabled);
		}
		switchButton = UI.createTextButton(GU.getString("COMMAND_TITLE.maubinh.SWITCH"), "btn_glass_blue", new Callback() {
			@Override
			public void call() {
				if (focusMode == false) return;
				PCTableSlot slot = getSlot(cPlayerSlotId);
				if (slot != null) {
					MauBinhCardSlot cardSlot = (MauBinhCardSlot)slot.getCardSlot();
					
					List<PCCard> lineCards0 = cardSlot.getCardLine((byte)0).getCards();
					List<PCCard> lineCards1 = cardSlot.getCardLine((byte)1).getCards();
					for (int i = 0; i < lineCards0.size(); i++) exchangeCard(lineCards0.get(i), lineCards1.get(i));
				}
			}
		});
	}
	@Override
	public void createUI() throws Exception {
		super.createUI();

		potBetSlot = new BetSlot() {
			@Override
			public int getMaxChipDenomination(long betAmount) {
				// The largest chip is at least half the pot's current amount (this.betAmount, not
				// the argument), so a pot of 1000 allows chips up to 500 and big pots break into
				// few chips.
				return (int)Math.max(this.betAmount / 2, super.getMaxChipDenomination(betAmount));
			}
			@Override
			protected void updateBetChipLabel(long betAmount) {
			}
			@Override
			protected void animateBetChipFired(int chipDenomination, boolean big, final Vector2 fromStagePos, final float duration, float delay, final Runnable onComplete) {
				final Chip chip = new Chip(chipDenomination);
				
				betChips.add(chip);
				
				// Picks a random landing point inside an ellipse of radii chipRW by chipRH around
				// the pot target; because r is uniform, points cluster toward the centre. For az =
				// 0 and r = 0.5 with chipRW = 96, tx = chipTX + 48. The chip's half size is then
				// subtracted so its centre lands on that point.
				float az = MathUtils.random() * (float)Math.PI * 2;
				float r = MathUtils.random();
				float tx = chipTX + MathUtils.cos(az) * chipRW * r;
				float ty = chipTY + MathUtils.sin(az) * chipRH * r;
				tx -= chip.getWidth() / 2;
				ty -= chip.getHeight() / 2;

				// Works on a copy because stageToLocalCoordinates overwrites the vector it is
				// given, which would change the caller's fromStagePos.
				Vector2 fromLocalPos = this.stageToLocalCoordinates(new Vector2(fromStagePos));
				chip.setPosition(fromLocalPos.x, fromLocalPos.y, Align.center);
				addActor(chip);
				
				SequenceAction seqAction = new SequenceAction();
				// A delayed chip stays invisible until its turn, so staggered chips don't pile up
				// at the source.
				if (delay > 0) {
					seqAction.addAction(Actions.alpha(0));
					seqAction.addAction(Actions.delay(delay));
					seqAction.addAction(Actions.alpha(1));
				}
				// A big chip starts at double size and shrinks back over the flight through a
				// separate action that runs alongside the move.
				if (big) {
					seqAction.addAction(Actions.scaleTo(2, 2));
					seqAction.addAction(Actions.run(new Runnable() {
						@Override
						public void run() {
							chip.addAction(Actions.scaleTo(1, 1, duration));
						}
					}));
				}
				seqAction.addAction(Actions.moveTo(tx, ty, duration));
				// onComplete fires on landing, before the big-chip bounce plays.
				if (onComplete != null) seqAction.addAction(Actions.run(onComplete));
				if (big) {
					seqAction.addAction(Actions.scaleTo(1.25f, 1.25f, duration / 4));
					seqAction.addAction(Actions.scaleTo(1, 1, duration, Interpolation.bounceOut));
				}
				chip.addAction(seqAction);
			}
		};
		// Pot landing ellipse radii in pixels, read by animateBetChipFired.
		this.potBetSlot.chipRW = 96;
		this.potBetSlot.chipRH = 64;
		ui.addActor(this.potBetSlot);
	}
	@Override
	public PCCardSlot createCardSlot(byte initialLines) {
		return new MauBinhCardSlot(this.cs, initialLines, false, isReplaying());
	}
	@Override
	public PCTableSlot createTableSlot(byte id) {
		// Every table slot starts with three card lines.
		return new PCTableSlot(id, createCardSlot((byte)3)) {
			@Override
			public void updateAttrPosition(Group attrGroup) {
				attrGroup.setPosition(0, PlayerImpl.expectedHH, Align.center);
			}
			@Override
			public void updatePointLabelPosition() {
				float x, y;
				// A top-placed slot in landscape puts its point label 28 px right of the avatar.
				// Every other placement offsets it vertically by the avatar half-size plus an 8 px
				// gap plus half the label height.
				if (getPlacement().equals("t") && GU.landscapeMode()) {
					x = PlayerImpl.expectedHW + 28;
					y = 0;
				} else {
					x = 0;
					y = PlayerImpl.avatarHSize + 8 + this.getPointLabel().getHeight() / 2;
				}
				this.getPointLabel().setPosition(x, y, Align.center);
			}
		};
	}
	@Override
	public void layoutUI(boolean animated) throws Exception {
		super.layoutUI(animated);

		// The backdrop exists only after focus mode has been entered once, so it is resized only
		// when present.
		if (this.bgFocus != null) {
			this.bgFocus.setSize(GU.getApp().getMaxW(), GU.getApp().getMaxH());
			this.bgFocus.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
		}

		this.potBetSlot.setPosition(GU.clientHW(), GU.clientHH());
	}
	@Override
	public void enterState(State state) {
		PCTableSlot slot = this.getSlot(this.getCPlayerSlotId());
		// Focus is on only when the local player has a slot and the new state's code is "prepare";
		// a null state or no slot turns it off.
		boolean focusMode = false;
		MauBinhCardSlot cardSlot = null;
		if (slot != null) {
			if (state != null && state.code.equals("prepare")) focusMode = true;
			cardSlot = (MauBinhCardSlot)slot.getCardSlot();
		}
		// Acts only on a change, so entering the same kind of state again doesn't re-add actors or
		// re-toggle expansion.
		if (focusMode != this.focusMode) {
			this.focusMode = focusMode;

			if (cardSlot != null) cardSlot.setExpand(focusMode);

			if (focusMode) {
				if (this.bgFocus == null) {
					this.bgFocus = new VisImage("white");
					this.bgFocus.setColor(new Color(0, 0, 0, 0.8f));
					this.bgFocus.setSize(GU.getApp().getMaxW(), GU.getApp().getMaxH());
					this.bgFocus.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
				}
				// Order matters: the backdrop is added first, then the player's slot and the state
				// buttons are raised above it, and the switch button is added last so it sits on
				// top.
				this.getUI().addActor(this.bgFocus);
				slot.toFront();
				if (this.stateButtonByCommandCode != null) for (Button button : this.stateButtonByCommandCode.values()) button.toFront();
				this.getUI().addActor(this.switchButton);
			} else {
				// The band groups are not removed here; updateBandInfo detaches them on its next
				// run and then stops because focus is off.
				if (this.bgFocus != null) this.bgFocus.remove();
				this.switchButton.remove();
			}
		}
		// The base state handling runs after the focus change in every case.
		super.enterState(state);
	}
	@Override
	public void applySlotPosition(PCTableSlot slot, String placement, boolean animated) {
		float x = slot.getX();
		float y = slot.getY();

		// Side slots move outward 0.4 px for every pixel of client width beyond 1200. At width
		// 1400, k = 80, so left and right slots sit 80 px further out; narrower screens make k
		// negative and pull them in.
		final float k = (GU.clientWidth() - 1200) * 0.4f;
		switch (placement) {
		case "b":
			x = GU.clientHW() - 362;
			y = PlayerImpl.expectedHH + 32;
			
			// Band groups form three rows: (i - 1) gives -1, 0, +1 times the scaled card height
			// plus 4 px, around y + 2 * cs.h. Info images sit at 440 px and status marks at 292 px
			// left of centre.
			for (int i = 0; i < this.bandInfoGroups.length; i++) {
				bandInfoGroups[i].setPosition(GU.clientHW() - 440, (i - 1) * (this.cs.h + 4) * this.cs.nScale + y + this.cs.h * 2);
			}
			for (int i = 0; i < this.bandStatusGroups.length; i++) {
				bandStatusGroups[i].setPosition(GU.clientHW() - 292, (i - 1) * (this.cs.h + 4) * this.cs.nScale + y + this.cs.h * 2);
			}
			break;
		case "t":
			x = ((this.cs.w - 44) * 2 + this.cs.hw) * this.cs.sScale + PlayerImpl.expectedHW + 12 + GU.clientHW();
			y = GU.clientHeight() - (PlayerImpl.expectedHH + 16);
			break;
		case "l":
			x = GU.clientHW() - (k + 600 - PlayerImpl.expectedHW - 8);
			y = GU.clientHH() + 38;
			break;
		case "r":
			x = GU.clientHW() + (k + 600 - PlayerImpl.expectedHW - 8);
			y = GU.clientHH() + 38;
			break;
		}
		// An unknown placement leaves the slot where it already is.
		slot.setPosition(x, y, animated);
	}
	
	@Override
	public void updateStateButton() {
		super.updateStateButton();
		// The base method can run before the UI exists, and the buttons below need it.
		if (this.ui == null) return;
		float x = GU.clientHW() + 60;
		float y = this.cs.nH * 2 - 168;

		// HINT sits at x, SUBMIT 192 px to its left, IGNORE 60 px left and 240 px higher, and the
		// switch button 192 px to the right; all are 175 by 66.
		this.positionStateButton("HINT", x, y, 175, 66);
		this.positionStateButton("SUBMIT", x - 192, y, 175, 66);
		this.positionStateButton("IGNORE", x - 60, y + 240, 175, 66);

		this.switchButton.setSize(175, 66);
		this.switchButton.setPosition(x + 192, y, Align.center);
		
		// Band info is refreshed through GU.schedule with zero delay rather than being rebuilt
		// inline here.
		GU.schedule(new Runnable() {
			@Override
			public void run() {
				updateBandInfo();
			}
		}, 0);
	}
	@Override
	public void doCreateHandlers() {
		super.doCreateHandlers();
		AbstractWebSocketClient webSocketClient = GU.getWebSocketClient();
		
		webSocketClient.registerHandler("SHOW_PLAYER_CARD", new RequestHandler() {
			@Override
			public void handle(String commandCode, InboundMessage req) throws Exception {
				GU.playSound("card_open");
				clearFocusedCards();
				
				// The payload is read in this order: slot id, card ids (converted from server
				// ids), hand-type text, then a short point value.
				final byte slotId = req.readByte();
				final byte[] ids = CardUtil.svrIdsToIds(req.readBytes());
				final String type = req.readAscii();
				final short point = req.readShort();

				PCTableSlot slot = getSlot(slotId);
				// With no table slot for the id, the cards go to the centre card slot and the
				// award and type attributes are skipped.
				MauBinhCardSlot cardSlot = (MauBinhCardSlot)(slot == null ? getCenterCardSlot() : slot.getCardSlot());
				// Only cards in the local player's slot are created face-up and get touch
				// handlers; isCPlayerHandLine ignores the line id.
				final boolean shouldFront = isCPlayerHandLine(slotId, (byte)0);
				
				if (slot != null) {
					// A positive point is added to the running total and shown as "0", "+point",
					// total. For example, earnAmount -3 and point 5 give "+5" and "+2".
					if (point > 0) {
						String point1Text = "0";
						String point2Text = "+" + point;
						cardSlot.earnAmount += point ;
						String point3Text = (cardSlot.earnAmount >= 0 ? "+" : "") + cardSlot.earnAmount;
						slot.setAttr("award", point1Text, point2Text, point3Text);
					}
				}

				cardSlot.clearCards();
				if (ids.length >= 13) for (int j = 0, idIndex = 0; j < 3; j++) {
					PCCardLine cardLine = cardSlot.getLines().get(j);
					int lineCardCount = (j == 2 ? 3 : 5);
					for (int i = 0; i < lineCardCount; i++) {
						PCCard card = GameTable.this.cs.createCard(ids[idIndex++], shouldFront);
						if (shouldFront) applyMouseHandlerOnCard(card);
						cardLine.addCard(card, -1, false);
					}
					cardLine.alignElements(true);
				}
				if (slot != null) {
					slot.setAttr(type, null, null, null);
				}
				GameTable.this.updateCardPosition(null, 0);
				
				// For other players, any card not yet open is turned face-up through changeFace.
				if (shouldFront == false){
					for (PCCardLine cardLine : cardSlot.getLines()) {
						for (PCCard card_ : cardLine.getCards()) {
							if (card_.isOpen() == false) card_.changeFace(card_.getId(), true, true);
						}
					}
				}
				updateBandInfo();
			}
		});
		webSocketClient.registerHandler("DROP", new RequestHandler() {
			@Override
			public void handle(String commandCode, final InboundMessage req) {
				// Handling is deferred by GU.schedule with a value of 1, and the message is read
				// only inside the callback, so req must still be readable then.
				GU.schedule(new Callback() {
					@Override
					public void call() throws Exception {
						// The duration arrives in tenths: a byte of 15 gives 1.5.
						final float duration = req.readByte() / 10f;
						final byte numComparison = req.readByte();
						
						if (getSlots() != null) {
							for (PCTableSlot slot : getSlots()) {
								for (PCCardLine cardLine : slot.getCardSlot().getLines()) {
									// Every line of every slot is dimmed to half grey; the
									// comparison animation lights lines one at a time and
									// showGameEnding restores them at the end.
									cardLine.setCardsColor(0.5f, 0.5f, 0.5f, 1);								
								}
							}
						}
						showGameEnding(req, duration, numComparison, (byte)0);
					}
				}, 1);
			}
		});
	}
	@Override
	public void destroyHandlers() {
		super.destroyHandlers();
		AbstractWebSocketClient webSocketClient = GU.getWebSocketClient();
		if (webSocketClient != null) {
			webSocketClient.unregisterHandler("DROP");
		}
	}
	@Override
	public boolean isCPlayerHandLine(byte slotId, byte lineId) {
		byte cPlayerSlotId = this.getCPlayerSlotId();
		// True for any line of the local player's slot; a negative local slot id means no local
		// player, so it is always false then.
		return cPlayerSlotId < 0 ? false : cPlayerSlotId == slotId;
	}
	@Override
	public void applyMouseHandlerOnCard(final PCCard card) {
		card.addListener(new InputListener() {
			private float dx, dy;
			private Group parent;
			private float tx, ty;

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// A drag starts only in "prepare", never while the card is flying, and only for
				// cards sitting in a card line.
				if (card.flying) return false;
				State state = getState();
				if (state == null || state.code.equals("prepare") == false) return false;
				dx = x;
				dy = y;
				
				parent = card.getParent();
				if (parent instanceof PCCardLine == false) return false;
				
				// The card is moved onto the stage at the same screen spot so it draws above every
				// line while dragged; dx, dy keep the grab point under the pointer.
				Vector2 pos = card.localToStageCoordinates(new Vector2(x, y));
				card.setPosition(pos.x - dx, pos.y - dy);
				GU.getStage().addActor(card);
				
				// tx, ty record the start position; touchUp turns them into the drag distance.
				tx = card.getX();
				ty = card.getY();
				return true;
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				Vector2 pos = card.localToStageCoordinates(new Vector2(x, y));
				card.setPosition(pos.x - dx, pos.y - dy);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if (parent == null) return;
				
				// tx, ty now hold start minus end, and the card goes back into its original line
				// at its current screen spot.
				tx -= card.getX();
				ty -= card.getY();
				Vector2 pos = card.localToStageCoordinates(new Vector2(x - dx, y - dy));
				pos = parent.stageToLocalCoordinates(pos);
				card.setPosition(pos.x, pos.y);
				parent.addActor(card);

				// a short drag counts as a click
				if (Math.sqrt(tx * tx + ty * ty) < 48) {
					card.animateReturn(0);
					clickCard(card);
					return;
				}

				// The drop target is the first other card, in any line of the same slot, whose
				// stage rectangle contains the pointer. If nothing is hit, the card slides back.
				PCCardSlot cardSlot = (PCCardSlot)parent.getParent();
				if (cardSlot != null) for (PCCardLine cardLine : cardSlot.getLines()) {
					for (final PCCard c : cardLine.getCards()) {
						if (c == card) continue;
						final Vector2 point = card.localToStageCoordinates(new Vector2(x, y));
						Vector2 targetPos = c.localToStageCoordinates(new Vector2());

						if (point.x >= targetPos.x && point.x < targetPos.x + c.getWidth()
								&& point.y >= targetPos.y && point.y < targetPos.y + c.getHeight()) {
							GU.schedule(new Callback() {
								@Override
								public void call() {
									Vector2 pos = parent.stageToLocalCoordinates(new Vector2(point.x, point.y));
									// The card is placed at the drop point first, so the swap
									// animates from where it was released.
									card.setPosition(pos.x - x, pos.y - y);
									exchangeCard(c, card);
								}
							}, 0);
							return;
						}
					}
				}

				card.animateReturn(0);
			}
		});
	}
	@Override
	public void clickCard(PCCard card) {
		// The first click focuses a card, and a click on a different card swaps the two. Clicking
		// the focused card again only unfocuses it, because clearFocusedCards has already run.
		if (card == null) return;
		PCCard focusedCard = getFocusedCard();
		
		this.clearFocusedCards();
		
		if (focusedCard == null) {
			this.focusCard(card);
		} else if (focusedCard != card) {
			exchangeCard(focusedCard, card);
		}
	}
	public void exchangeCard(PCCard card0, PCCard card1) {
		if (card0 == card1) return;
		// Positions are taken in the old lines' coordinates before the cards move.
		Vector2 pos0 = new Vector2(card0.getX(), card0.getY());
		Vector2 pos1 = new Vector2(card1.getX(), card1.getY());

		// Does nothing unless both cards currently sit in card lines.
		if (card0.getParent() instanceof PCCardLine == false) return;
		if (card1.getParent() instanceof PCCardLine == false) return;
		PCCardLine cardLine0 = (PCCardLine)card0.getParent();
		PCCardLine cardLine1 = (PCCardLine)card1.getParent();
		if (cardLine0 == null || cardLine1 == null) return;
		int cardLineIndex0 = cardLine0.getCardIndex(card0);
		int cardLineIndex1 = cardLine1.getCardIndex(card1);
		// Each card is inserted at the other's index in the other's line.
		if (cardLineIndex0 >= cardLineIndex1) {
			cardLine1.addCard(card0, cardLineIndex1, true);
			cardLine0.addCard(card1, cardLineIndex0, true);
		} else {
			cardLine1.addCard(card0, cardLineIndex1, true);
			cardLine0.addCard(card1, cardLineIndex0, true);
		}
		// Each old position is converted into the other line's coordinates, so each card starts at
		// its own old screen spot and then animates over 0.2 to its new place.
		pos0 = cardLine0.localToStageCoordinates(pos0);
		pos1 = cardLine1.localToStageCoordinates(pos1);
		pos0 = cardLine1.stageToLocalCoordinates(pos0);
		pos1 = cardLine0.stageToLocalCoordinates(pos1);
		card0.setPosition(pos0.x, pos0.y);
		card1.setPosition(pos1.x, pos1.y);
		card0.animateReturn(0.2f);
		card1.animateReturn(0.2f);
		this.updateBandInfo();
	}
	public void updateBandInfo() {
		// Groups are always detached first, so they vanish when focus is off or there is no local
		// slot.
		for (Group group : bandInfoGroups) {
			group.remove();
		}
		for (Group group : bandStatusGroups) {
			group.remove();
		}
		if (focusMode == false) return;

		PCTableSlot slot = getSlot(getCPlayerSlotId());
		if (slot == null) return;

		MauBinhBand nextBand = null;
		boolean isValid = true;
		int k = 0;
		for (PCCardLine cardLine : slot.getCardSlot().getLines()) {
			List<MauBinhCard> mbCards = new LinkedList<MauBinhCard>();
			Map<MauBinhCard, PCCard> cardBindings = new HashMap<MauBinhCard, PCCard>();
			for (PCCard card : cardLine.getCards()) {
				// Each card id is mapped through its server id to a MauBinhCard before the line is
				// scored.
				MauBinhCard mbCard = MauBinhCard.cardsByEncodedValue.get(CardUtil.svrIdById.get(card.getId()));
				mbCards.add(mbCard);
				cardBindings.put(mbCard, card);
			}
			// Empty lines are skipped, and k counts only non-empty lines, so groups fill from
			// index 0.
			if (mbCards.isEmpty()) continue;
			MauBinhBand band = MauBinhBand.getBand(mbCards);
			
			Color color = new Color(0x888888FF);
			for (MauBinhCard mbCard : mbCards) {
				// A card stays white if it is the band's best card, if the band has no orphan
				// list, or if it is not an orphan; the rest turn grey.
				cardBindings.get(mbCard).setColor(mbCard == band.bestCard || band.orphanCards == null || band.orphanCards.contains(mbCard) == false ? Color.WHITE : color);
			}

			int type = band.type;

			// each line must rank below the previous one
			if (nextBand != null && band.compareTo(nextBand) >= 0) isValid = false;
			
			Group infoGroup = bandInfoGroups[k];
			infoGroup.clearChildren();
			getUI().addActor(infoGroup);
			Image bandTypeImage = new VisImage("poker_band@" + type);
			bandTypeImage.setOrigin(Align.center);
			bandTypeImage.setScale(0.7f);
			bandTypeImage.setPosition(0, 0, Align.center);
			infoGroup.addActor(bandTypeImage);
			// The type is kept on the info group; the status group's Boolean is what
			// fillBoardState reads.
			infoGroup.setUserObject(type);
			
			
			Group statusGroup = bandStatusGroups[k];
			statusGroup.clearChildren();
			getUI().addActor(statusGroup);
			Image resultTypeImage = new VisImage(isValid ? "valid" : "invalid");
			resultTypeImage.setPosition(0, 0, Align.center);
			statusGroup.addActor(resultTypeImage);
			statusGroup.setUserObject(isValid);

			nextBand = band;
			k++;
		}
	}
	
	@Override
	public void fillBoardState(OutboundMessage resp, Callback onComplete) throws Exception {
		boolean allValid = true;
		for (Group group : bandStatusGroups) {
			// Autoboxing false gives the shared Boolean.FALSE instance, so the identity check
			// matches; a null user object counts as valid.
			if (group.getUserObject() == Boolean.FALSE) {
				// Each invalid mark pulses twice (scale 1.2 over 0.25, then back), and nothing is
				// written and onComplete is not called.
				group.addAction(Actions.repeat(2, Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.25f), Actions.scaleTo(1f, 1f, 0.25f))));
				allValid = false;
			}
		}
		if (allValid == false) return;

		PCTableSlot slot = getSlot(getCPlayerSlotId());
		if (slot == null) return;
		
		PCCardSlot cardSlot = slot.getCardSlot();
		// Writes the line count, then each line's card ids converted to server ids, in line order.
		resp.writeByte((byte)cardSlot.getLines().size());
		for (PCCardLine cardLine : cardSlot.getLines()) {
			byte[] ids = new byte[cardLine.getCards().size()];
			byte k = 0;
			for (PCCard card : cardLine.getCards()) ids[k++] = card.getId();
			resp.write(CardUtil.idsToSvrIds(ids));
		}
		if (onComplete != null) onComplete.call();
	}
	@Override
	protected String[] getVisibleCommandCodes() {
		return new String[] {"SUBMIT", "HINT", "IGNORE"};
	}
	@Override
	public void loadBoardData(InboundMessage resp, boolean animated) throws Exception {
		super.loadBoardData(resp, animated);

		// An animated load resets each slot's running total to 0, shows "arranging" on occupied
		// slots, clears the icon on empty ones and removes line titles.
		if (animated) {
			ArrayList<PCTableSlot> slots = this.getSlots();
			if (slots == null) return;
			for (PCTableSlot slot : slots) {
				MauBinhCardSlot cardSlot = (MauBinhCardSlot)slot.getCardSlot();
				cardSlot.earnAmount = 0;
				if (slot.getPlayer() != null) {
					cardSlot.setIcon("arranging", (byte)0, true);
				} else {
					cardSlot.setIcon(null, (byte)0, true);
				}

				for (PCCardLine cardLine : cardSlot.getLines()) cardLine.setTitle(null);
			}
		}
	}
	
	@Override
	protected void matchFinished(InboundMessage resp, final List<SlotResult> slotResults, String mg, long gameId) {
		super.matchFinished(resp, slotResults, mg, gameId);

		this.potBetSlot.toFront();
		GU.schedule(new Callback() {
			@Override
			public void call() {
				// After 0.5, each negative result fires chips into the pot: the amount grows by
				// -earn, so a pot of 0 with earn -300 becomes 300. Zero results are skipped by
				// both passes.
				for (SlotResult slotResult : slotResults) {
					if (slotResult.getEarnValue() >= 0) continue;

					PCTableSlot slot = GameTable.this.getSlot(slotResult.getSlotId());
					if (slot != null) {
						Vector2 stagePos = slot.localToStageCoordinates(new Vector2(slot.getWidth() / 2, slot.getHeight() / 2));

						long betAmount = GameTable.this.potBetSlot.betAmount - slotResult.getEarnValue();
						GameTable.this.potBetSlot.setBetAmount(betAmount, stagePos, BetSlot.CHIP_FIRE_DURATION, BetSlot.CHIP_DELTA_DELAY);
					}
				}
			}
		}, 0.5f);
		GU.schedule(new Callback() {
			@Override
			public void call() {
				// After 2, each positive result lowers the pot by its earn, and the pot is then
				// set to 0.
				for (SlotResult slotResult : slotResults) {
					if (slotResult.getEarnValue() <= 0) continue;
					PCTableSlot slot = GameTable.this.getSlot(slotResult.getSlotId());
					if (slot != null) {
						Vector2 stagePos = slot.localToStageCoordinates(new Vector2(slot.getWidth() / 2, slot.getHeight() / 2));
						long betAmount = GameTable.this.potBetSlot.betAmount - slotResult.getEarnValue();
						GameTable.this.potBetSlot.setBetAmount(betAmount, stagePos, BetSlot.CHIP_FIRE_DURATION, BetSlot.CHIP_DELTA_DELAY);
					}
				}
				GameTable.this.potBetSlot.setBetAmount(0, null, 0, 0);
			}
		}, 2f);
	}

	private void showGameEnding(InboundMessage req, final float duration, final byte numComparison, byte comparisonIndex) throws Exception{
		// Reads one comparison round per call and recurses with the next index once the round's
		// animation completes. After the last round, colours are restored to white and every card
		// slot is repositioned.
		if (comparisonIndex < numComparison) {
			List<Comparision> comparisions = new LinkedList<Comparision>();
			// Each entry holds a slot id, title, subtitle text, point, then a list of bands.
			byte numComparisonSlot = req.readByte();
			for (byte i = 0; i < numComparisonSlot; i++) {
				byte slotId = req.readByte();
				String title = req.readAscii();
				String point1Text = req.readAscii();
				byte point = req.readByte();

				List<Band> bands = new LinkedList<Band>();
				byte numBand = req.readByte();
				for (byte j = 0; j < numBand; j++) {
					// The line index arrives 1-based and is stored 0-based.
					byte lineIndex = (byte)(req.readByte() - 1);
					byte type = req.readByte();
					byte point_ = req.readByte();
					bands.add(new Band(lineIndex, type, point_));
				}
				Comparision comparision = new Comparision(slotId, title, point1Text, point, bands);
				comparisions.add(comparision);
			}
			presentComparison(comparisions, duration, new Runnable() {
				@Override
				public void run() {
					try {
						showGameEnding(req, duration, numComparison, (byte)(comparisonIndex + 1));
					} catch (Exception e) {
						GU.handleException(e);
					}
				}
			});
		} else if (GameTable.this.getSlots() != null) {
			for (PCTableSlot slot : GameTable.this.getSlots()) {
				for (PCCardLine cardLine : slot.getCardSlot().getLines()) {
					cardLine.setCardsColor(1,1,1,1);								
				}
				slot.getCardSlot().reposition();
			}
		}
	}
	private RunnableAction getAnimateBandInfoAction(final PCTableSlot slot, final Comparision comparision, final byte bandIndex, final float duration, final Runnable onComplete) {
		// Wrapping the call in a run action means each step starts only when the enclosing
		// sequence reaches it.
		return Actions.run(new Runnable() {
			@Override
			public void run() {
				animateBandInfo(slot, comparision, bandIndex, duration, onComplete);
			}
		});
	}
	private void animateBandInfo(PCTableSlot slot, Comparision comparision, final byte bandIndex, final float duration, final Runnable onComplete) {
		List<Band> bands = comparision.bands;
		MauBinhCardSlot cardSlot = (MauBinhCardSlot)slot.getCardSlot();
		final LinkedList<PCCardLine> lines = cardSlot.getLines();
		// Each band step shows before, delta and after totals, for example "+2", "-3", "-1"; zero
		// prints as "+0". It then lights the line at position bandIndex in the slot, holds it for
		// duration, dims it and chains the next step.
		if (bandIndex < bands.size()){
			if (bandIndex == 0) {
				cardSlot.setIcon(null, (byte)0, true);
			}
			Band band = bands.get(bandIndex);
			String point1Text = (cardSlot.earnAmount >= 0 ? "+" : "") + cardSlot.earnAmount;
			String point2Text = (band.bandPoint >= 0 ? "+" : "") + band.bandPoint;
			cardSlot.earnAmount +=  band.bandPoint;
			String point3Text = (cardSlot.earnAmount >= 0 ? "+" : "") + cardSlot.earnAmount;
			slot.setAttr("award", point1Text, point2Text, point3Text);
			final PCCardLine selectedCardLine = lines.get(bandIndex);
			selectedCardLine.setTitle(new VisImage("poker_band@" + band.bandType));
			selectedCardLine.addAction(Actions.sequence(Actions.run(new Runnable() {
				@Override
				public void run() {
					selectedCardLine.setCardsColor(1,1,1,1);
					selectedCardLine.toFront();
				}
			}),
			Actions.delay(duration),
			Actions.run(new Runnable() {
				@Override
				public void run() {
					selectedCardLine.setCardsColor(0.5f,0.5f,0.5f,1);
					selectedCardLine.setTitle(null);
				}
			}),
			getAnimateBandInfoAction(slot, comparision, (byte)(bandIndex + 1), duration, onComplete)));
		} else {
			for (byte i = 0; i < lines.size(); i++) {
				SequenceAction action = new SequenceAction();
				if (i == 0) {
					action.addAction(Actions.delay(1));
					if (comparision.title != null && comparision.title.isEmpty() == false) {
						cardSlot.setIcon(comparision.title, (byte)0, true);
						String point1Text = (cardSlot.earnAmount >= 0 ? "+" : "") + cardSlot.earnAmount;
						String point2Text = comparision.subTitle;
						cardSlot.earnAmount +=  comparision.point;
						String point3Text =  (cardSlot.earnAmount >= 0 ? "+" : "") + cardSlot.earnAmount;
						slot.setAttr("award", point1Text, point2Text, point3Text);
						action.addAction(Actions.delay(1));
					}
					if (onComplete != null) action.addAction(Actions.run(onComplete));
				}
				lines.get(i).addAction(action);
			}
		}
	}
	private void presentComparison(final List<Comparision> comparisions, final float duration, Runnable onComplete) {
		final ArrayList<PCTableSlot> slots = this.getSlots();
		// Each slot runs its own comparisons in sequence. A round advances only through the one
		// onComplete passed down, so a round with no entry for any current slot never calls it.
		if (slots == null) return;
		for (final PCTableSlot slot : slots) {
			SequenceAction seqAction = new SequenceAction();
			for (Comparision comparision : comparisions) {
				if (comparision.slotId != slot.getId()) continue;
				// only the first animated comparison carries the completion callback
				seqAction.addAction(getAnimateBandInfoAction(slot, comparision, (byte)0, duration, onComplete));
				onComplete = null;
			}
			slot.getCardSlot().addAction(seqAction);
		}
	}
	
	@Override
	protected void replaySetCards(PCCardSlot cardSlot, byte[] ids) {
		cardSlot.getCardLine((byte)0).setCardIds(new byte[] {ids[0], ids[1], ids[2], ids[3], ids[4]}, true, false);
		cardSlot.getCardLine((byte)1).setCardIds(new byte[] {ids[5], ids[6], ids[7], ids[8], ids[9]}, true, false);
		cardSlot.getCardLine((byte)2).setCardIds(new byte[] {ids[10], ids[11], ids[12]}, true, false);
	}
	@Override
	public void applyHideState(String type, PCCardLine defaultCardLine) {
	}
	@Override
	public void applyShowState(String type, PCCardLine defaultCardLine) {
	}
	
	/**
	 * One slot's result within a comparison round: its bands animate first, then a non-empty title
	 * sets the slot icon, subTitle is shown as the middle award text and point is added.
	 */
	static class Comparision {
		public final byte slotId;
		public final String title;
		public final String subTitle;
		public final byte point;
		public final List<Band> bands;
		Comparision(byte slotId, String title, String subTitle, byte point, List<Band> bandsInfo) {
			this.slotId = slotId;
			this.title = title;
			this.subTitle = subTitle;
			this.point = point;
			this.bands = bandsInfo;
		}
	}
	/**
	 * One line's result: bandType picks the "poker_band@" image and bandPoint is added to the
	 * slot's running total.
	 */
	static class Band {
		public final byte bandIndex;
		public final byte bandType;
		public final byte bandPoint;
		Band(byte lineIndex, byte type, byte point) {
			this.bandIndex = lineIndex;
			this.bandType = type;
			this.bandPoint = point;
		}
	}
}
