/*
 * Runs the client side of a five-seat poker table on top of the shared card-game table. It builds
 * the dealer image, pot, deal cursor and buy-in button, and lays out seats, bet slots and action
 * buttons around the screen centre. Server messages registered in doCreateHandlers (deal, fold,
 * check, raise, show cards, chip division) animate cards and chips. loadBoardData rebuilds the
 * whole board from a snapshot and records the current player's balance and the highest bet.
 * fillBoardState then uses those two values to bound the raise dialog and writes the chosen amount
 * into the outgoing request.
 */
package com.velvolor.game.core.playingcard.poker;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.CPlayer;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.core.BetSlot;
import com.velvolor.game.core.BuyInDialog;
import com.velvolor.game.core.Zone;
import com.velvolor.game.core.pc.PCCard;
import com.velvolor.game.core.pc.PCCardLine;
import com.velvolor.game.core.pc.PCCardSlot;
import com.velvolor.game.core.pc.PCTable;
import com.velvolor.game.core.pc.PCTableSlot;
import com.velvolor.game.core.playingcard.CardUtil;
import com.velvolor.game.network.AbstractWebSocketClient;
import com.velvolor.game.network.DefaultResponseHandler;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.RequestHandler;
import com.velvolor.game.place.Place;
import com.velvolor.game.ui.Player;
import com.velvolor.game.ui.PlayerImpl;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GameTable extends com.velvolor.game.core.playingcard.GameTable {
	private VisImage dealCursor;
	private VisImage dealer;

	private Button buyInButton;
	private BetSlot potBetSlot;
	private PokerBetDialog betDialog;

	private int availableAmount = 0;
	private int maxBetAmount = 0;

	/**
	 * Table unit taken from the zone's bet amount for the player's chosen bet id. It is computed
	 * in a field initializer, so findZone() runs right after the superclass constructor. Half of
	 * it is the smallest raise step and minimum the bet dialog accepts.
	 */
	private int rate = (int) (this.findZone().betAmounts.get(GU.getCPlayer().getTableBetAmtId()) * 1);
	/**
	 * Remembered raise amount that seeds the next bet dialog. showBetDialog clamps it into the
	 * range from rate to the allowed maximum.
	 */
	private long lastBetAmount = rate;

	public GameTable(String tableId, boolean replaying, Place place) {
		super(tableId, replaying, place);
	}

	@Override
	public byte getNumberOfSlot() {
		return (byte) 5;
	}

	@Override
	public float getCardSmallScale() {
		return 0.8f;
	}

	@Override
	public float getCardTinyScale() {
		return 0.6f;
	}

	@Override
	public float getCardExtraTinyScale() {
		return 0.45f;
	}

	@Override
	public void createUI() throws Exception {
		super.createUI();

		dealer = new VisImage("dealer");
		dealer.setTouchable(Touchable.disabled);
		// Inserted at child index 1 rather than appended, so the dealer image is drawn beneath the
		// actors added after it. Touch is disabled so clicks pass through to the table.
		this.ui.addActorAt(1, dealer);

		this.potBetSlot = new BetSlot();
		this.ui.addActor(potBetSlot);

		// Con trỏ chi bài
		dealCursor = new VisImage(GU.getDrawable("deal_cursor"));
		dealCursor.setTouchable(Touchable.disabled);
		this.ui.addActor(dealCursor);

		this.buyInButton = UI.createImageButton("ic_buy_in", new Callback() {
			@Override
			public void call() {
				requestBuyIn();
			}
		});
		this.ui.addActor(buyInButton);
	}

	/**
	 * Opens the buy-in dialog only when the allowed range is non-empty. For example, bet 1000 and
	 * entrance rate 10 give a lower limit of 10000. A maxBet attribute of 50 and a balance of
	 * 30000 give an upper limit of min(50000, 30000) = 30000, so the prompt shows. The chosen
	 * amount and auto flag go to the server as SET_BUY_IN_AMOUNT, and a null result sends nothing.
	 */
	protected void requestBuyIn() {
		ArgCallback<BuyInDialog.Result> handler = new ArgCallback<BuyInDialog.Result>() {
			@Override
			public void call(BuyInDialog.Result arg) throws Exception {
				if (arg == null) {
					return;
				}

				OutboundMessage req = new OutboundMessage("SET_BUY_IN_AMOUNT");
				req.writeLong(arg.amount);
				req.writeByte((byte) (arg.auto ? 1 : 0));
				GU.send(req, new DefaultResponseHandler(), true, true);
			}
		};
		Zone zone = this.findZone();
		CPlayer cPlayer = GU.getCPlayer();
		long balance = cPlayer.getCurrencyBalance();
		int bet = zone.betAmounts.get(cPlayer.getTableBetAmtId()).intValue();
		long lowerLimit = (long) (bet * GU.getCPlayer().getEntranceRate());
		long upperLimit = Math.min(StringUtil.parseInt(cPlayer.getTableAttrs().get("maxBet")).intValue() * bet, balance);
		// When the balance is at or below the lower limit, no dialog appears and no message is
		// sent.
		if (upperLimit > lowerLimit) {
			BuyInDialog.prompt((byte) cPlayer.getCurrency(), balance, lowerLimit, upperLimit, bet, handler);
		}
	}

	@Override
	public void layoutUI(boolean toInitialState) throws Exception {
		super.layoutUI(toInitialState);

		float cHW = GU.clientHW();
		float cHH = GU.clientHH();

		float x = cHW - 6;
		float y = cHH + 232;
		this.dealer.setPosition(x, y, Align.bottom);

		this.potBetSlot.setPosition(cHW, cHH + 160);

		dealCursor.setPosition(cHW, cHH, Align.center);

		// Shares the exit button's centre x but mirrors its centre y around the screen height.
		// With height 720 and an exit centre at y 680, the buy-in button is centred at y 40.
		this.buyInButton.setPosition(this.exitButton.getX() + this.exitButton.getWidth() / 2,
				GU.clientHeight() - (this.exitButton.getY() + this.exitButton.getHeight() / 2), Align.center);
	}

	@Override
	protected String[] getVisibleCommandCodes() {
		return new String[] { "FOLD", "CALL", "RAISE", "OPEN", "CHECK", "SPREAD" };
	}

	@Override
	public void doCreateHandlers() {
		super.doCreateHandlers();

		AbstractWebSocketClient client = GU.getWebSocketClient();
		client.registerHandler("REQUEST_BUY_IN", new RequestHandler() {
			@Override
			public void handle(String command, InboundMessage res) {
				requestBuyIn();
			}
		});

		client.registerHandler("SHOW_PLAYER_CARD", new RequestHandler() {
			@Override
			public void handle(String command, InboundMessage res) throws Exception {
				GU.playSound("card_open");

				// Message layout: slot byte, card ids, highlighted ids, an ignored string, band id
				// byte, then a win flag where 1 means win.
				byte slotId = res.readByte();
				PCTableSlot slot = getSlot(slotId);
				if (slot == null) {
					return;
				}

				PokerCardSlot cardSlot = (PokerCardSlot) slot.getCardSlot();
				cardSlot.setIcon(null, (byte) 1, false);

				byte[] cardIds = CardUtil.svrIdsToIds(res.readBytes());
				byte[] highlightedCardIds = CardUtil.svrIdsToIds(res.readBytes());
				res.readString();
				byte bandId = res.readByte();
				boolean win = res.readByte() == 1;

				PCCardLine cardLine = cardSlot.getLines().getFirst();
				cardLine.setCardIds(cardIds, true, true);

				// Waits a card-move duration plus half a second so the new card faces have landed
				// before they are dimmed and highlighted. This line's cards are dimmed whether or
				// not the hand won.
				GU.schedule(new Runnable() {
					@Override
					public void run() {
						// Làm tối các lá nhóm bên tố
						for (PCCard card : cardLine.getCards()) {
							card.setColor(0.5f, 0.5f, 0.5f, 1);
						}

						if (win) {
							// Làm tối các lá nhóm bên lật
							for (PCCard card : getCenterCardSlot().getCardLine((byte) 1).getCards()) {
								card.setColor(0.5f, 0.5f, 0.5f, 1);
							}

							//
							// Làm lá ở nhòm bên tố
							//

							// Phóng to tạm thời rồi trả về kích thước cũ
							float scaleX = cardLine.getScaleX();
							// Grows the line to the small-card scale for 0.5 s, holds it 3 s, then
							// restores the scale it had before.
							cardLine.addAction(Actions.sequence(Actions.scaleTo(cs.sScale, cs.sScale, 0.5f), Actions.delay(3f),
									Actions.scaleTo(scaleX, scaleX, 0.5f)));

							highlightCards(cardLine, highlightedCardIds);

							//
							// Làm lá ở nhòm bên lật
							//
							highlightCards(getCenterCardSlot().getCardLine((byte) 1), highlightedCardIds);

							// A band id of zero or less shows no band image. Otherwise the image
							// pops in over 0.5 s, stays 4 s, fades for 0.5 s and removes itself
							// from the stage.
							if (ui != null && bandId > 0) {
								try {
									VisImage bandImage = new VisImage("poker_band@" + bandId);
									bandImage.setOrigin(Align.center);
									bandImage.setPosition(GU.clientHW(), GU.clientHH() - 48, Align.center);
									bandImage.addAction(Actions.sequence(Actions.scaleTo(0, 0), Actions.scaleTo(1, 1, .5f), Actions.delay(4f),
											Actions.alpha(0.0f, .5f), Actions.removeActor()));
									ui.addActor(bandImage);
								} catch (Exception e) {
									GU.handleException(e);
								}
							}
						}
					}
				}, PCTable.moveDuration + 0.5f);
			}
		});

		client.registerHandler("FOLD", new RequestHandler() {
			@Override
			public void handle(String command, InboundMessage res) throws Exception {
				// The drop sound is scheduled half a second ahead and is still played when the
				// slot id turns out to be unknown.
				GU.schedule(new Runnable() {
					@Override
					public void run() {
						GU.playSound("card_drop");
					}
				}, .5f);

				byte slotId = res.readByte();

				PCTableSlot slot = getSlot(slotId);
				if (slot == null) {
					return;
				}

				PCCardLine centerCardLine = getCenterCardSlot().getLines().getFirst();
				PCCardSlot cardSlot = slot.getCardSlot();
				// Cards fly toward the first center line, and the seat is then marked with the
				// fold icon and drawn at half opacity.
				cardSlot.animateFold(centerCardLine);
				cardSlot.setIcon("fold", (byte) 0, true);
				slot.setColor(new Color(1, 1, 1, 0.5f));
			}
		});

		client.registerHandler("RAISE", new RequestHandler() {
			@Override
			public void handle(String command, InboundMessage res) throws Exception {
				// amt is the seat's bet total as sent by the server and only raises the table-wide
				// maximum. deduct is the chip amount actually moved from the player's balance into
				// the seat's bet slot. amtType doubles as the icon name.
				byte slotId = res.readByte();
				String amtType = res.readAscii();
				int amt = res.readInt();
				int deduct = res.readInt();

				PCTableSlot slot = getSlot(slotId);
				if (slot == null) {
					return;
				}

				slot.getCardSlot().setIcon(amtType, (byte) 1, true);

				// maxBetAmount keeps the highest amount seen since the match started.
				// fillBoardState subtracts it from the available amount to cap the next raise.
				if (amt > maxBetAmount) {
					maxBetAmount = amt;
				}

				Player player = slot.getPlayer();
				if (player != null) {
					player.increaseCurrentCurrencyBalance(-deduct);
				}

				slot.betSlot.setBetAmount(slot.betSlot.betAmount + deduct, null, BetSlot.CHIP_FIRE_DURATION, BetSlot.CHIP_DELTA_DELAY);
			}
		});

		client.registerHandler("CHECK", new RequestHandler() {
			@Override
			public void handle(String command, InboundMessage res) throws Exception {
				byte slotId = res.readByte();
				PCTableSlot slot = getSlot(slotId);
				if (slot == null) {
					return;
				}
				slot.getCardSlot().setIcon("check", (byte) 1, true);
			}
		});

		client.registerHandler("DEAL", new RequestHandler() {
			@Override
			public void handle(String command, InboundMessage res) throws Exception {
				// Ignored while the table has no UI, since cards could not be attached.
				if (ui == null) {
					return;
				}

				GU.playSound("card_take");

				PCCardLine centerLine = getCenterCardSlot().getCardLine((byte) 1);
				PCCardLine centerLine2 = getCenterCardSlot().getCardLine((byte) 0);

				final float moveDuration = PCTable.moveDuration;

				float targetX = 0;
				float targetY = 0;
				// The deck origin is the first center line's local (0,0). It is converted through
				// stage coordinates into the second line's local space so the new cards start
				// there.
				Vector2 desVector = centerLine2.localToStageCoordinates(new Vector2(targetX, targetY));
				Vector2 vector = centerLine.stageToLocalCoordinates(desVector);
				float x = vector.x, y = vector.y;

				final byte[] cardSvrIds = res.readBytes();
				byte[] cardIds = CardUtil.svrIdsToIds(cardSvrIds);

				final List<PCCard> cards = new LinkedList<PCCard>();
				for (byte id : cardIds) {
					PCCard card = cs.createCard(id, false);
					centerLine.addCard(card, -1, false);
					card.setPosition(x, y, Align.center);
					// Divides out both the line's and the center slot's scale so a card appears at
					// the extra-extra-small scale on screen whatever its parents' scales are.
					float sx = cs.xxsScale / (centerLine.getScaleX() * centerCardSlot.getScaleX());
					card.setScale(sx);
					cards.add(card);
				}
				// Aligning recomputes every card's target position. Cards already on the line
				// slide there at once, while new cards wait for their own turn.
				centerLine.alignElements(false);
				for (PCCard card : centerLine.getCards()) {
					if (!cards.contains(card)) {
						card.animateReturn(moveDuration);
					}
				}

				float j = 0;
				// New cards return one by one every 0.5 s. With three cards they leave at 0, 0.5
				// and 1.0 s, and all three are flipped face up together at 1.5 s.
				for (final PCCard card : cards) {
					GU.schedule(new Runnable() {
						@Override
						public void run() {
							card.animateReturn(moveDuration);
						}
					}, j);
					j += 0.5f;
				}

				GU.schedule(new Runnable() {
					@Override
					public void run() {
						for (PCCard card : cards) {
							card.changeFace(card.getId(), true, true);
						}
					}
				}, j);
			}
		});

		client.registerHandler("DIVIDE_CHIP", new RequestHandler() {
			@Override
			public void handle(String command, InboundMessage res) throws Exception {
				// Clears the fold dimming and seat attributes from every seat before chips move.
				for (PCTableSlot slot : getSlots()) {
					slot.setColor(new Color(1, 1, 1, 1));
					slot.setAttr(null, null, null, null);
				}

				byte fromSlotId = 0;
				byte toSlotId = 0;
				byte len = res.readByte();
				// Each entry is from slot, to slot and a long amount. Zero amounts and unknown
				// slots are skipped, and a negative slot index means the pot.
				for (byte i = 0; i < len; i++) {
					fromSlotId = res.readByte();
					toSlotId = res.readByte();
					long amt = res.readLong();

					if (amt == 0) {
						continue;
					}

					BetSlot src = getBetSlot(fromSlotId);
					BetSlot des = getBetSlot(toSlotId);
					if (src == null || des == null) {
						continue;
					}

					Vector2 chipHolderCoors = src.localToStageCoordinates(new Vector2(0, 0));
					// The source drops instantly with zero fire duration. The destination then
					// receives the source's last chips, flying from the source's stage position,
					// so the chips look like they travel between the slots.
					src.setBetAmount(src.betAmount - amt, null, chipHolderCoors, 0, 0.015f, null);
					des.setBetAmount(des.betAmount + amt, src.lastChips, chipHolderCoors, BetSlot.CHIP_FIRE_DURATION, BetSlot.CHIP_DELTA_DELAY, null);
				}
			}
		});
	}

	/**
	 * Maps a negative index to the pot's bet slot, a known seat to that seat's bet slot, and
	 * anything else to null.
	 */
	private BetSlot getBetSlot(byte index) {
		if (index < 0) {
			return potBetSlot;
		}
		PCTableSlot slot = getSlot(index);
		return slot == null ? null : slot.betSlot;
	}

	@Override
	public void destroyHandlers() {
		super.destroyHandlers();

		AbstractWebSocketClient client = GU.getWebSocketClient();
		if (client != null) {
			client.unregisterHandler("REQUEST_BUY_IN");

			client.unregisterHandler("FOLD");
			client.unregisterHandler("RAISE");
			client.unregisterHandler("CHECK");
			client.unregisterHandler("DEAL");
			client.unregisterHandler("DIVIDE_CHIP");
		}
	}

	/**
	 * Lifts each card whose id is in the list 16 px above its target spot over 0.2 s and restores
	 * its full colour, undoing earlier dimming. moveTo places the bottom-left corner, so half the
	 * drawable's minimum size is subtracted from the target centre. The break adds each card at
	 * most once even if the id list has duplicates.
	 */
	public void highlightCards(PCCardLine cardLine, byte[] highlightedCardIds) {
		// Trả những lá thắng bài về bình thường
		List<PCCard> replaceds = new LinkedList<PCCard>();
		for (PCCard card : cardLine.getCards()) {
			for (byte highlightedCardId : highlightedCardIds) {
				if (highlightedCardId == card.getId()) {
					replaceds.add(card);
					break;
				}
			}
		}
		for (PCCard card2 : replaceds) {
			card2.setColor(1, 1, 1, 1);
			float liftY = 16;
			float duration = .2f;
			float targetY = card2.targetY;
			card2.addAction(Actions.moveTo(card2.targetX - card2.getDrawable().getMinWidth() / 2f, targetY - card2.getDrawable().getMinHeight() / 2 + liftY, duration));
		}
	}

	@Override
	public PCCardSlot createCenterCardSlot() {
		return this.createCardSlot((byte) 2);
	}

	@Override
	public PCCardSlot createCardSlot(byte initialLines) {
		return new PokerCardSlot(cs, initialLines, false, this.isReplaying());
	}

	@Override
	public PCTableSlot createTableSlot(byte index) {
		// Seats start with one card line, and the bet slot is placed relative to that line.
		return new PCTableSlot(index, createCardSlot((byte) 1)) {
			@Override
			public void updatePointLabelPosition() {
				super.updatePointLabelPosition();

				PCCardLine firstCardLine = this.getCardSlot().getLines().getFirst();

				String placement = this.getPlacement();
				// Bottom seats put the bet above the cards: the main seat uses half the small-card
				// height plus 44, and the side bottom seats use half the extra-small height plus
				// 44. Top seats put it below, and the chip alignment is flipped to match. Unknown
				// placements leave the bet position unchanged.
				switch (placement) {
				case "b":
					this.setBetPosition(firstCardLine.getX(), firstCardLine.getY() + (GameTable.this.cs.sHH + 44));
					betSlot.chipAlign = Align.left;
					break;
				case "br":
				case "bl":
					this.setBetPosition(firstCardLine.getX(), firstCardLine.getY() + (GameTable.this.cs.xsHH + 44));
					betSlot.chipAlign = Align.left;
					break;
				case "tl":
				case "tr":
					this.setBetPosition(firstCardLine.getX(), firstCardLine.getY() - (GameTable.this.cs.xsHH + 44));
					betSlot.chipAlign = Align.right;
					break;
				}
			}
		};
	}

	@Override
	public void updateStateButton() {
		super.updateStateButton();

		this.hideBetDialog();

		Map<String, Button> stateButtonMap = this.getStateButtonByCommandCode();
		if (stateButtonMap == null) {
			return;
		}

		if (this.ui == null) {
			return;
		}

		// Buttons are 175 wide. The main action, the first of CALL, CHECK or OPEN present, is
		// centred and spans cHW±87.5. FOLD ends at cHW−103.5 and RAISE starts at cHW+103.5,
		// leaving 16 px gaps. SPREAD starts at cHW+294.5, 16 px after RAISE.
		float cHW = GU.clientHW();

		Button actionButton = stateButtonMap.get("CALL");
		if (actionButton == null) {
			actionButton = stateButtonMap.get("CHECK");
		}
		if (actionButton == null) {
			actionButton = stateButtonMap.get("OPEN");
		}
		if (actionButton != null) {
			actionButton.setSize(175, 66);
			actionButton.setPosition(cHW, 16, Align.bottom);
		}

		actionButton = stateButtonMap.get("FOLD");
		if (actionButton != null) {
			actionButton.setSize(175, 66);
			actionButton.setPosition(cHW - 103.5f, 16, Align.bottomRight);
		}

		actionButton = stateButtonMap.get("RAISE");
		if (actionButton != null) {
			actionButton.setSize(175, 66);
			actionButton.setPosition(cHW + 103.5f, 16, Align.bottomLeft);
		}

		actionButton = stateButtonMap.get("SPREAD");
		if (actionButton != null) {
			actionButton.setSize(175, 66);
			actionButton.setPosition(cHW + 103.5f + 16 + 175, 16, Align.bottomLeft);
		}
	}

	@Override
	protected String translateStateCommand(String cmd) {
		// Maps the five betting buttons to their request command names. SPREAD and any other
		// command fall through to the parent mapping.
		switch (cmd) {
		case "RAISE":
			return "RAISE_REQ";

		case "CALL":
			return "CALL_REQ";

		case "FOLD":
			return "FOLD_REQ";

		case "CHECK":
			return "CHECK_REQ";

		case "OPEN":
			return "OPEN_REQ";
		}
		return super.translateStateCommand(cmd);
	}

	@Override
	public void loadBoardData(InboundMessage res, boolean bringToTop) throws Exception {
		// Rebuilds the board from a snapshot. It first resets every seat's colour, attributes,
		// icon, band name and bet, and applies the hide or show state to non-bottom seats
		// depending on whether a match is playing.
		this.clearCards();

		ArrayList<PCTableSlot> slots = this.getSlots();
		if (slots == null) {
			return;
		}

		for (PCTableSlot slot : slots) {
			slot.setColor(new Color(1, 1, 1, 1));
			slot.setAttr(null, null, null, null);

			PCCardSlot cardSlot = slot.getCardSlot();
			cardSlot.setIcon(null, (byte) 0, true);

			if (!cardSlot.getPlacement().equals("b")) {
				PCCardLine cardLine = cardSlot.getLines().getFirst();
				if (this.isPlaying()) {
					applyHideState(cardSlot.getPlacement(), cardLine);
				} else {
					applyShowState(cardSlot.getPlacement(), cardLine);
				}
			}

			PokerCardSlot pokerCardSlot = (PokerCardSlot) cardSlot;
			pokerCardSlot.setBandName(null);

			slot.betSlot.setBetAmount(0L, null, 0.3f, 0);
		}

		final List<PCTableSlot> playerSlots = new LinkedList<PCTableSlot>();
		long potBetAmount = 0;
		this.getCPlayerSlotId();

		res.readInt();

		byte cardSlotLen = res.readByte();
		for (byte i = 0; i < cardSlotLen; i++) {
			byte slotId = res.readByte();

			PCTableSlot slot = this.getSlot(slotId);
			if (slot != null) {
				playerSlots.add(slot);
			}

			PCCardSlot cardSlot = slot == null ? this.getCenterCardSlot() : slot.getCardSlot();

			byte totalCard = res.readByte();
			PCCardLine cardLine = cardSlot.getLines().get(cardSlot == this.getCenterCardSlot() ? 1 : 0);
			for (byte j = 0; j < totalCard; j++) {
				res.readByte();
				byte cardId = res.readByte();

				if (cardId < 0) {
					byte[] cardIds = CardUtil.svrIdsToIds(res.readBytes());
					for (byte id : cardIds) {
						boolean face;
						// While bringing the table to top, seat cards other than the closed card
						// are created with face false. The scheduled pass at the end flips any
						// that are not open.
						if ((cardSlot == this.getCenterCardSlot() || bringToTop == false) || id == this.getClosedCardId()) {
							face = true;
						} else {
							face = false;
						}
						cardLine.addCard(cs.createCard(id, face), -1, false);
					}

					// An empty card list outside the bring-to-top path marks the seat as folded by
					// drawing it at half opacity.
					if (cardIds.length == 0 && !bringToTop && slot != null) {
						slot.setColor(new Color(1, 1, 1, 0.5f));
					}
				} else {
					for (int k = 0; k < cardId; k++) {
						cardLine.addCard(cs.createCard(this.getClosedCardId(), true), -1, false);
					}
				}
				cardLine.alignElements(false);
			}

			// The pot collects each seat's card bet, and the seat's bet slot shows the rest. For
			// example, a current bet 500 with card bet 300 adds 300 to the pot and leaves 200 on
			// the seat. Only the current player's balance is stored as availableAmount.
			int currentCurrencyBalance = res.readInt();
			int currentBetAmount = res.readInt();
			int cardBetAmount = res.readInt();
			potBetAmount += cardBetAmount;
			if (maxBetAmount < currentBetAmount) {
				maxBetAmount = currentBetAmount;
			}
			if (slot != null) {
				slot.betSlot.setBetAmount(currentBetAmount - cardBetAmount, null, BetSlot.CHIP_FIRE_DURATION, BetSlot.CHIP_DELTA_DELAY);

				Player player = slot.getPlayer();
				if (player != null && player.getPlayerId() == GU.getCPlayer().getId()) {
					this.availableAmount = currentCurrencyBalance;
				}
			}
		}

		this.potBetSlot.setBetAmount(potBetAmount, null, 0, 0);

		res.readByte();
		res.readByte();

		// Two ignored bytes come before the dealer seat index. The cursor animates only when
		// bringing to top.
		byte dealerOwnerSlotIndex = res.readByte();
		this.moveDealCursor(dealerOwnerSlotIndex, bringToTop ? PCTable.moveDuration : 0);

		float delay = 0;
		if (bringToTop) {
			byte i = 0;
			// Cards start stacked at the first center line and return with a 0.25 s stagger per
			// seat plus 0.5 s per card in that seat. The third card of the second seat leaves at
			// 0.25 + 1.0 = 1.25 s. The latest start is kept in delay for the flip pass.
			for (final PCTableSlot slot : playerSlots) {
				float delayT = i * 0.25f;
				Vector2 desVector = getCenterCardSlot().getCardLine((byte) 0).localToStageCoordinates(new Vector2(0, 0));

				float j = 0;
				for (PCCardLine line : slot.getCardSlot().getLines()) {
					Vector2 vector = line.stageToLocalCoordinates(new Vector2(desVector.x, desVector.y));
					float x = vector.x, y = vector.y;

					List<PCCard> cards = line.getCards();
					for (final PCCard card : cards) {
						card.setPosition(x, y, Align.center);
						float sx = cs.xxsScale / (line.getScaleX() * slot.getScaleX());
						card.setScale(sx);
						float time = delayT + j * 0.5f;
						GU.schedule(new Runnable() {
							@Override
							public void run() {
								card.animateReturn(PCTable.moveDuration);
							}
						}, time);
						delay = Math.max(time, delay);

						j++;
					}
				}
				i++;
			}
			for (PCCardLine line : getCenterCardSlot().getLines()) {
				for (PCCard card : line.getCards()) {
					card.animateReturn(PCTable.moveDuration);
				}
			}
		} else {
			this.updateCardPosition(null, 0);
		}

		if (bringToTop) {
			// Flips the unopened seat cards half a second after the last card has started moving.
			GU.schedule(new Runnable() {
				@Override
				public void run() {
					for (PCTableSlot slot : playerSlots) {
						for (PCCardLine line : slot.getCardSlot().getLines()) {
							for (PCCard card : line.getCards()) {
								if (!card.isOpen()) {
									card.changeFace(card.getId(), true, true);
								}
							}
						}
					}
				}
			}, 0.5f + delay);
		}
	}

	@Override
	public Map<Byte, String> getSlotPlacementByIndex() {
		// Seat index 0 is the bottom seat, followed by bottom-right, top-right, top-left and
		// bottom-left. LinkedHashMap keeps that insertion order.
		Map<Byte, String> slotPlacementMapByIndex = new LinkedHashMap<Byte, String>();
		slotPlacementMapByIndex.put((byte) 0, "b");
		slotPlacementMapByIndex.put((byte) 1, "br");
		slotPlacementMapByIndex.put((byte) 2, "tr");
		slotPlacementMapByIndex.put((byte) 3, "tl");
		slotPlacementMapByIndex.put((byte) 4, "bl");

		return slotPlacementMapByIndex;
	}

	@Override
	public void applySlotPosition(PCTableSlot slot, String placement, boolean animated) {
		float cHW = GU.clientHW();
		float cHH = GU.clientHH();

		// Offsets are measured from the screen centre and are mirrored by side in the third
		// switch. For example, "bl" lands at (cHW−460, cHH−128), "tr" at (cHW+400, cHH+256), and
		// "b" at (cHW − the player's expected half width, cHH−192).
		float x;
		switch (placement) {
		case "bl":
			x = 460;
			break;
		case "br":
			x = 460;
			break;
		case "tl":
			x = 400;
			break;
		case "tr":
			x = 400;
			break;
		case "b":
			x = PlayerImpl.expectedHW;
			break;
		default:
			x = 0;
			break;
		}

		float y;
		switch (placement) {
		case "bl":
			y = cHH - 128;
			break;
		case "br":
			y = cHH - 128;
			break;
		case "tl":
			y = cHH + 256;
			break;
		case "tr":
			y = cHH + 256;
			break;
		case "b":
			y = cHH - 192;
			break;
		default:
			y = cHH;
			break;
		}
		switch (placement) {
		case "bl":
		case "tl":
			x = cHW - x;
			break;
		case "br":
		case "tr":
			x = cHW + x;
			break;
		default:
			x = cHW - x;
			break;
		}

		slot.setPosition(x, y, animated);
	}

	/**
	 * Moves the cursor so its centre sits 56 px left of and 40 px below the dealer seat's
	 * position. An unknown index leaves the cursor where it is.
	 */
	public void moveDealCursor(byte index, float duration) {
		PCTableSlot dealerTableSlot = getSlot(index);
		if (dealerTableSlot == null) {
			return;
		}

		float x, y;
		if (dealerTableSlot == null) {
			float cHW = GU.clientHW();
			float cHH = GU.clientHH();
			x = cHW + 8;
			y = cHH - 16;
		} else {
			x = dealerTableSlot.getX() - 56;
			y = dealerTableSlot.getY() - 40;
		}
		dealCursor.addAction(Actions.moveTo(x - dealCursor.getWidth() / 2, y - dealCursor.getHeight() / 2, duration));
	}

	@Override
	public void handleBalanceChange(byte balanceTypeId, long cBetChipAmount, long cBetStarAmount, long pBetChipAmount, long pBetStarAmount) {
		// balanceTypeId is used as a seat index. The seat player's balances take the p values.
		// When that seat belongs to the current player, the current player's balances take the c
		// values and their hold balances take the p values.
		PCTableSlot slot = this.getSlot(balanceTypeId);
		if (slot != null && slot.getPlayer() != null) {
			slot.getPlayer().setChipBalance(pBetChipAmount);
			slot.getPlayer().setStarBalance(pBetStarAmount);

			if (slot.getPlayer().getPlayerId() == GU.getCPlayer().getId()) {
				GU.getCPlayer().setChipBalance(cBetChipAmount);
				GU.getCPlayer().setStarBalance(cBetStarAmount);

				GU.getCPlayer().setChipHoldBalance(pBetChipAmount);
				GU.getCPlayer().setStarHoldBalance(pBetStarAmount);
			}
		}
	}

	@Override
	public void fillBoardState(final OutboundMessage req, final Callback callback) {
		// Hides RAISE while the dialog is open, and hideBetDialog shows it again.
		this.hideBetDialog();

		Map<String, Button> stateButtonMap = this.getStateButtonByCommandCode();
		if (stateButtonMap == null) {
			return;
		}

		Actor raiseButton = stateButtonMap.get("RAISE");
		if (raiseButton != null) {
			raiseButton.setVisible(false);
		}

		// The raise cap is the current player's available amount minus the highest bet seen. With
		// rate 1000, available 5000 and maxBet 4600, the cap is 400, below the half-rate of 500,
		// so an alert is shown, no dialog opens and callback is never called.
		int amountForCall = this.availableAmount - maxBetAmount;
		if (amountForCall < rate / 2) {
			GU.alert(GU.getString("MAX_BET_AMT_REACHED"), 0);
			return;
		}

		this.showBetDialog((VisTextButton) raiseButton, amountForCall, new ArgCallback<Long>() {
			@Override
			public void call(Long arg) throws Exception {
				// A null amount writes nothing and leaves the dialog and the request untouched.
				if (arg == null) {
					return;
				}

				hideBetDialog();

				// Phải lưu lại cho lần mở sau
				lastBetAmount = arg;

				req.writeInt(arg.intValue());

				if (callback != null) {
					callback.call();
				}
			}
		});
	}

	/**
	 * The parameter shadows the field of the same name and is the raise cap. lastBetAmount is
	 * raised to at least rate and then lowered to at most the cap, so a cap below the rate wins.
	 * With rate 1000 and cap 800, the dialog opens at 800. Half the rate is passed twice to the
	 * dialog.
	 */
	private void showBetDialog(VisTextButton raiseButton, long maxBetAmount, ArgCallback<Long> callback) {
		if (this.ui == null) {
			return;
		}

		if (lastBetAmount < rate) {
			lastBetAmount = rate;
		}

		if (lastBetAmount > maxBetAmount) {
			lastBetAmount = maxBetAmount;
		}

		this.betDialog = new PokerBetDialog(lastBetAmount, rate / 2, maxBetAmount, rate / 2, callback);
		this.betDialog.show();
	}

	/**
	 * Always makes RAISE visible again before closing and forgetting any open dialog, so
	 * fillBoardState can hide it anew.
	 */
	public void hideBetDialog() {
		Map<String, Button> stateButtonMap = this.getStateButtonByCommandCode();
		if (stateButtonMap != null) {
			Actor raiseButton = stateButtonMap.get("RAISE");
			if (raiseButton != null) {
				raiseButton.setVisible(true);
			}
		}

		if (this.betDialog != null) {
			this.betDialog.hide();
			this.betDialog = null;
		}
	}

	@Override
	protected void loadMatchStartedData(InboundMessage res) throws Exception {
		// Clears the highest bet before the parent loads the new match, so raises from the
		// previous match no longer cap the dialog.
		maxBetAmount = 0;
		super.loadMatchStartedData(res);
	}

	@Override
	protected void debug(List<String> args) throws Exception {
		super.debug(args);

		String action = args.get(0);
		switch (action) {
		case "setBandName":
			this.debugSetBandName(args);
			break;

		case "raise":
			this.debugRaise(args);
			break;
		}
	}

	protected void debugSetBandName(List<String> args) {
		// Sets the given band name, or the default text when the argument is missing, on every
		// seat.
		String bandName = this.getArg(args, 1, "Mậu thầu A");
		for (PCTableSlot slot : this.getSlots()) {
			PokerCardSlot cardSlot = (PokerCardSlot) slot.getCardSlot();
			cardSlot.setBandName(bandName);
		}
	}

	protected void debugRaise(List<String> args) {
		// Opens the raise dialog with a fixed cap of 100000 and a null callback. It passes the
		// buy-in button cast to a text button.
		this.showBetDialog((VisTextButton) buyInButton, 100000, null);
	}
}
