/*
 * Adds this game's betting, card display and eight-seat layout to the shared playing-card table.
 * doCreateHandlers registers handlers for server messages that update each seat's bet chips, card
 * line and status icon, and destroyHandlers unregisters FOLD, RAISE, CHECK and DIVIDE_CHIP. The
 * round bet state is shared across methods: loadBoardData sets firstRoundBetAmount and
 * maxBetAmount, loadSlotData raises maxBetAmount and records the current player's availableAmount,
 * and the RAISE handler raises maxBetAmount further. fillBoardState uses that state to bound the
 * bet dialog and writes the chosen amount into the outgoing request.
 */
package com.velvolor.game.core.playingcard.lieng;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.core.BetSlot;
import com.velvolor.game.core.State;
import com.velvolor.game.core.pc.PCCard;
import com.velvolor.game.core.pc.PCCardLine;
import com.velvolor.game.core.pc.PCCardSlot;
import com.velvolor.game.core.pc.PCTableSlot;
import com.velvolor.game.core.playingcard.poker.PokerBetDialog;
import com.velvolor.game.network.AbstractWebSocketClient;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.RequestHandler;
import com.velvolor.game.place.Place;
import com.velvolor.game.ui.Player;
import com.velvolor.game.ui.PlayerImpl;
import com.velvolor.util.IntegerHolder;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class GameTable extends com.velvolor.game.core.playingcard.GameTable {

	/**
	 * Minimum bet: the lower bound and the step passed to the bet dialog, and the threshold below
	 * which fillBoardState refuses to open it.
	 */
	public int rate;

	/**
	 * Both fields start at the zone bet amount chosen by the current player's table bet id. Field
	 * initialisers run after the superclass constructor returns, so rate reads 0 during that
	 * constructor.
	 */
	private long lastBetAmount = rate = findZone().betAmounts.get(GU.getCPlayer().getTableBetAmtId()).intValue();

	/**
	 * The bet dialog currently shown, or null; showBetDialog hides any previous one first, so at
	 * most one is open.
	 */
	private PokerBetDialog betDialog;

	public GameTable(String zoneId, boolean replaying, Place waitingPlace) {
		super(zoneId, replaying, waitingPlace);
	}

	@Override
	public PCCardSlot createCardSlot(byte initialLines) {
		return new LiengCardSlot(cs, initialLines, false, isReplaying());
	}

	@Override
	public PCTableSlot createTableSlot(byte i) {
		// Each seat gets a slot with one card line, and its bet chips are placed relative to that
		// line.
		return new PCTableSlot(i, createCardSlot((byte) 1)) {

			@Override
			public void updatePointLabelPosition() {
				super.updatePointLabelPosition();
				PCCardSlot cardSlot = getCardSlot();
				PCCardLine line = cardSlot.getCardLine((byte) 0);
				// Of the eight placement codes from getSlotPlacementByIndex, only "b" reaches the
				// default branch, so the bottom seat's chips sit above its cards and every other
				// seat's chips sit below.
				switch (getPlacement()) {
					case "tl":
					case "t":
					case "tr":
					case "bl":
					case "br":
					case "r":
					case "l":
						setBetPosition(line.getX(), line.getY() - (GameTable.this.cs.sHH + 28));
						break;
					default:
						setBetPosition(line.getX(), line.getY() + (GameTable.this.cs.sHH + 28));
						break;
				}
			}

		};
	}

	/**
	 * maxBetAmount is the highest bet seen in the current round, and availableAmount is the
	 * current player's amount from loadSlotData.
	 */
	private int maxBetAmount = 0;
	private int availableAmount = 0;

	@Override
	protected void loadMatchStartedData(InboundMessage data) throws Exception {
		// Reset before the superclass loads the match, so the maximum is rebuilt from the new data
		// only.
		maxBetAmount = 0;
		super.loadMatchStartedData(data);
	}

	@Override
	public void fillBoardState(OutboundMessage req, Callback callback) {
		hideBetDialog();
		Map<String, Button> buttonByState = getStateButtonByCommandCode();
		if (buttonByState == null) {
			return;
		}

		// The raise button is hidden while the amount is being chosen.
		Actor raiseButton = buttonByState.get("RAISE");
		if (raiseButton != null) {
			raiseButton.setVisible(false);
		}

		// Upper bound for the dialog. For example, available 1000 with a highest bet of 300 gives
		// 700. If that is below rate, the player gets an alert and the callback is never called.
		int maxAmount = availableAmount - this.maxBetAmount;
		if (maxAmount < this.rate) {
			GU.alert(GU.getString("MAX_BET_AMT_REACHED"), 0);
			return;
		}

		this.showBetDialog(maxAmount, new ArgCallback<Long>() {

			@Override
			public void call(Long betAmt) throws Exception {
				// A null amount means no amount was chosen, so nothing is written and the callback
				// is not run.
				if (betAmt == null) {
					return;
				}

				hideBetDialog();
				// Remembered as the default for the next dialog.
				lastBetAmount = betAmt;
				req.writeInt(betAmt.intValue());
				if (callback != null) {
					callback.call();
				}
			}

		});

	}

	private void showBetDialog(long availableAmount, ArgCallback<Long> callback) {
		this.hideBetDialog();
		// Without a ui no dialog is shown, so the callback passed in never fires.
		if (ui == null) {
			return;
		}

		//show modal to choose bet amount
		if (lastBetAmount < rate) {
			lastBetAmount = rate;
		}
		if (lastBetAmount > availableAmount) {
			lastBetAmount = availableAmount;
		}
		betDialog = new PokerBetDialog(lastBetAmount, rate, availableAmount, rate, callback);
		betDialog.show();
	}

	public void hideBetDialog() {
		if (betDialog != null) {
			betDialog.hide();
			betDialog = null;
		}
	}

	@Override
	public void doCreateHandlers() {
		super.doCreateHandlers();
		AbstractWebSocketClient client = GU.getWebSocketClient();
		// Fields are read as slot, card ids, title, then show flag, and this order must match the
		// message.
		client.registerHandler("SHOW_PLAYER_CARD", new RequestHandler() {

			@Override
			public void handle(String command, InboundMessage data) throws Exception {
				GU.playSound("card_open");
				byte slot = data.readByte();
				byte[] cardIds = svrIdsToIds(data.readBytes());
				String title = data.readString();
				boolean showCards = data.readByte() == 1;

				PCTableSlot tableSlot = getSlot(slot);
				if (tableSlot == null) {
					return;
				}

				if (tableSlot.getCardSlot() == null) {
					return;
				}
				PCCardLine line = tableSlot.getCardSlot().getLines().getFirst();

				// When shown, the line expands and other seats receive the ids; the current
				// player's own line keeps the cards it already holds. When hidden, the line
				// collapses and every seat, including the current player's, gets the ids.
				if (showCards) {
					applyShowState(tableSlot.getPlacement(), line);
					if (slot != getCPlayerSlotId()) {
						line.setCardIds(cardIds, true, true);
					}
				} else {
					applyHideState(tableSlot.getPlacement(), line);
					line.setCardIds(cardIds, true, true);
				}

				// Drag handlers stay only on the current player's own cards while they are hidden;
				// every other case removes them.
				if (showCards || slot != getCPlayerSlotId()) {
					for (PCCard card : line.getCards()) {
						removeMouseHandlerOnCard(card);
					}
				} else {
					// apply mouse action handlers
					for (PCCard card : line.getCards()) {
						applyMouseHandlerOnCard(card);
					}
				}

				if (title != null && !title.isEmpty()) {
					// The label's preferred width is fixed at 172 whatever the title length, and
					// it is centred on the line.
					VisLabel titleLabel = new VisLabel(title, "card_line_title") {

						@Override
						public float getPrefWidth() {
							return 86 * 2;
						}

					};
					titleLabel.setAlignment(Align.center);
					line.setTitleY(0);
					line.setTitle(titleLabel);
				}

				updateStateButton();
			}

		});

		client.registerHandler("FOLD", new RequestHandler() {

			@Override
			public void handle(String command, InboundMessage data) throws Exception {
				// The drop sound plays half a second later, while the fold animation starts at
				// once.
				GU.schedule(new Runnable() {

					@Override
					public void run() {
						GU.playSound("card_drop");
					}

				}, 0.5f);

				byte slot = data.readByte();

				PCTableSlot tableSlot = getSlot(slot);
				if (tableSlot == null) {
					return;
				}

				PCCardSlot cardSlot = tableSlot.getCardSlot();

				// The seat's cards animate toward the first line of the centre card slot, and the
				// seat's icon is cleared.
				cardSlot.animateFold(getCenterCardSlot().getLines().getFirst());
				cardSlot.setIcon(null, (byte) 0, true);
			}

		});

		client.registerHandler("RAISE", new RequestHandler() {

			@Override
			public void handle(String command, InboundMessage data) throws Exception {
				byte slot = data.readByte();
				// This field is read and discarded only to advance to the amount.
				data.readAscii();
				int raisedAmt = data.readInt();

				PCTableSlot tableSlot = getSlot(slot);
				if (tableSlot == null) {
					return;
				}

				PCCardSlot cardSlot = tableSlot.getCardSlot();
				// An icon is set only above the first-round bet. With a first bet of 10 and a
				// maximum of 50, a raise to 80 shows "raise" and moves the maximum to 80, 50 shows
				// "call", and 10 shows nothing.
				if (raisedAmt > firstRoundBetAmount) {
					if (raisedAmt > maxBetAmount) {
						cardSlot.setIcon("raise", (byte) 1, true);
						maxBetAmount = raisedAmt;
					} else {
						cardSlot.setIcon("call", (byte) 1, true);
					}
				}

				//audio and animation
				tableSlot.betSlot.setBetAmount(raisedAmt, null, BetSlot.CHIP_FIRE_DURATION, BetSlot.CHIP_DELTA_DELAY);
			}

		});

		client.registerHandler("CHECK", new RequestHandler() {

			@Override
			public void handle(String command, InboundMessage data) throws Exception {
				byte slot = data.readByte();

				PCTableSlot tableSlot = getSlot(slot);
				if (tableSlot == null) {
					return;
				}

				PCCardSlot cardSlot = tableSlot.getCardSlot();

				cardSlot.setIcon("check", (byte) 1, true);
			}

		});

		client.registerHandler("DIVIDE_CHIP", new RequestHandler() {

			@Override
			public void handle(String command, InboundMessage data) throws Exception {
				// A count is followed by that many slot/amount pairs. Pairs for unknown slots are
				// still read, so the stream stays aligned.
				byte slotsLength = data.readByte();
				Map<PCTableSlot, IntegerHolder> pos = new LinkedHashMap<>();
				Map<PCTableSlot, IntegerHolder> neg = new LinkedHashMap<>();

				int sumOfPos = 0;
				for (byte i = 0; i < slotsLength; i++) {
					byte slot = data.readByte();
					int amt = data.readInt();//can be negative

					PCTableSlot tableSlot = getSlot(slot);
					if (tableSlot == null) {
						continue;
					}

					// Winners (positive amounts) go to pos, and zero or negative amounts go to
					// neg; sumOfPos is the total won.
					if (amt > 0) {
						pos.put(tableSlot, new IntegerHolder(amt));
						sumOfPos += amt;
					} else {
						neg.put(tableSlot, new IntegerHolder(amt));
					}
				}

				// Without a winner there is nothing to move.
				if (sumOfPos <= 0) {
					return;
				}

				// Each loser's loss is split among the winners in proportion to their winnings,
				// and the last winner takes whatever the loser still owes. Each share is capped at
				// that winner's remaining need.
				Set<Map.Entry<PCTableSlot, IntegerHolder>> nentries = neg.entrySet();
				for (Map.Entry<PCTableSlot, IntegerHolder> n : nentries) {
					PCTableSlot fromSlot = n.getKey();

					// mAmt stays at the loser's original loss, while n's value moves toward 0 as
					// chips are paid out.
					int mAmt = -n.getValue().value;
					int i = 0;
					Set<Map.Entry<PCTableSlot, IntegerHolder>> pentries = pos.entrySet();
					for (Map.Entry<PCTableSlot, IntegerHolder> p : pentries) {
						PCTableSlot toSlot = p.getKey();

						//get amount
						float ratio = (float) p.getValue().value / sumOfPos;
						// Example: winners A 60 and B 40 (sum 100), loser owes 50. A gets
						// round(0.6*50)=30 and the loser still owes 20. B is last and gets the
						// remaining 20, leaving B needing 20 more from later losers.
						int amtGot = (i == pos.size() - 1) ? -n.getValue().value : Math.round(ratio * mAmt);
						if (amtGot > p.getValue().value) {
							amtGot = p.getValue().value;
						}
						if (amtGot > 0) {
							p.getValue().value -= amtGot;
							n.getValue().value += amtGot;
							// Chips fly from the loser's bet slot position in stage coordinates.
							Vector2 bPosition = fromSlot.betSlot.localToStageCoordinates(new Vector2(0, 0));

							long to = toSlot.betSlot.betAmount;
							// The loser's displayed bet drops at once, while the winner's rises
							// with the chip animation.
							long from = fromSlot.betSlot.betAmount - amtGot;

							//audio and animation
							toSlot.betSlot.setBetAmount(to + amtGot, bPosition, BetSlot.CHIP_FIRE_DURATION, BetSlot.CHIP_DELTA_DELAY);
							fromSlot.betSlot.setBetAmount(from, null, 0, 0);
						}

						i++;
					}

				}

			}

		});

	}

	@Override
	public void destroyHandlers() {
		super.destroyHandlers();

		// The client may be gone already at teardown, so this is guarded.
		AbstractWebSocketClient client = GU.getWebSocketClient();
		if (client != null) {
			client.unregisterHandler("FOLD");
			client.unregisterHandler("RAISE");
			client.unregisterHandler("CHECK");
			client.unregisterHandler("DIVIDE_CHIP");
		}
	}

	@Override
	public void applyMouseHandlerOnCard(final PCCard card) {
		// Lets the player drag their own card only in the "prepare" state. touchDown records the
		// grab point and the card centre in parent coordinates, and each drag moves the centre by
		// the pointer's offset.
		card.addListener(new InputListener() {
			private Vector2 cp;
			private Vector2 mp = new Vector2();

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// A card still in flight cannot be grabbed.
				if (card.flying) {
					return false;
				}

				State state = getState();
				if (state != null && state.code.equals("prepare")) {
					mp.x = x;
					mp.y = y;
					mp = card.localToParentCoordinates(mp);
					cp = new Vector2(card.getX() + card.getWidth() / 2, card.getY() + card.getHeight() / 2);
					return true;
				}
				// Returning false leaves the touch unclaimed, so this listener gets no
				// touchDragged for it.
				return false;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				State state = getState();
				if (state != null && state.code.equals("prepare")) {
					Vector2 tmpMp = new Vector2(x, y);
					tmpMp = card.localToParentCoordinates(tmpMp);
					// The centre is clamped to x in [-240, 240] and y in [-64, 192] of the parent.
					float l = Math.min(Math.max(tmpMp.x - mp.x + cp.x, -240), 240);
					float t = Math.min(Math.max(tmpMp.y - mp.y + cp.y, -64), 192);
					card.setPosition(l, t, Align.center);
				}

			}

		});

	}

	@Override
	public void applyShowState(String slotPlacement, PCCardLine line) {
		// The placement is ignored, so every seat simply expands or collapses its line.
		line.expand();
	}

	@Override
	public void applyHideState(String slotPlacement, PCCardLine line) {
		line.collapse();
	}

	@Override
	public void updateStateButton() {
		super.updateStateButton();
		// Positions are only applied when a ui exists.
		if (ui == null) {
			return;
		}

		// CALL and CHECK share the centre spot and RAISE and OPEN share the right spot, with FOLD
		// on the left. Landscape shifts the group one 160 step left of centre and uses wider
		// buttons.
		if (GU.landscapeMode()) {
			this.positionStateButton("CALL", GU.clientHW() - 160, 37, 144, 58);
			this.positionStateButton("CHECK", GU.clientHW() - 160, 37, 144, 58);
			this.positionStateButton("FOLD", GU.clientHW() - 160 * 2, 37, 144, 58);
			this.positionStateButton("RAISE", GU.clientHW() + 160, 37, 144, 58);
			this.positionStateButton("OPEN", GU.clientHW() + 160, 37, 144, 58);
		} else {
			this.positionStateButton("CALL", GU.clientHW(), 37, 132, 58);
			this.positionStateButton("CHECK", GU.clientHW(), 37, 132, 58);
			this.positionStateButton("FOLD", GU.clientHW() - 148, 37, 132, 58);
			this.positionStateButton("RAISE", GU.clientHW() + 148, 37, 132, 58);
			this.positionStateButton("OPEN", GU.clientHW() + 148, 37, 132, 58);
		}

	}

	@Override
	protected String[] getVisibleCommandCodes() {
		return new String[]{"FOLD", "CALL", "RAISE", "OPEN", "CHECK"};
	}

	@Override
	protected String translateStateCommand(String cmd) {
		// The five table commands map to their request names, and anything else goes to the
		// superclass.
		switch (cmd) {
			case "FOLD":
				return "FOLD_REQ";
			case "CALL":
				return "CALL_REQ";
			case "OPEN":
				return "OPEN_REQ";
			case "CHECK":
				return "CHECK_REQ";
			case "RAISE":
				return "RAISE_REQ";
			default:
				return super.translateStateCommand(cmd);
		}
	}

	/**
	 * The first-round bet from loadBoardData. RAISE shows an icon only for amounts above it.
	 */
	private int firstRoundBetAmount = 0;

	//reset amt and state
	@Override
	public void loadBoardData(InboundMessage data, boolean consumeData) throws Exception {
		// Every seat's chips are cleared to 0 and its title removed before the new board is read.
		if (this.getSlots() != null) {
			for (PCTableSlot slot : this.getSlots()) {
				slot.betSlot.setBetAmount(0, null, 0.3f, 0);
				PCCardLine titleLine = slot.getCardSlot().getCardLine((byte) 0);
				if (titleLine != null) {
					titleLine.setTitle(null);
				}
			}
		}

		// The first int is the first-round bet, read before the superclass consumes the rest. The
		// round maximum starts from it.
		firstRoundBetAmount = data.readInt();
		maxBetAmount = firstRoundBetAmount;
		super.loadBoardData(data, consumeData);
	}

	@Override
	protected void loadSlotData(PCTableSlot pcTableSlot, InboundMessage data, boolean consumeData) throws Exception {
		super.loadSlotData(pcTableSlot, data, consumeData);
		// After the superclass's slot data come the player's amount, then the seat's bet. Both are
		// read even for a null slot so the stream stays aligned.
		int amount = data.readInt();
		int betAmount = data.readInt();

		if (pcTableSlot != null) {
			if (maxBetAmount < betAmount) {
				maxBetAmount = betAmount;
			}
			pcTableSlot.betSlot.setBetAmount(betAmount, null, BetSlot.CHIP_FIRE_DURATION, BetSlot.CHIP_DELTA_DELAY);

			Player player = pcTableSlot.getPlayer();
			// availableAmount is taken only from the current player's own seat.
			if (player != null && player.getPlayerId() == GU.getCPlayer().getId()) {
				this.availableAmount = amount;
			}
		}
	}

	@Override
	public void setTurn(byte slot, long duration, long roundPeriod) {
		if (this.getSlots() != null) {
			// Every occupied seat's countdown stops before a new turn starts.
			for (PCTableSlot tableSlot : this.getSlots()) {
				if (tableSlot.getPlayer() != null) {
					tableSlot.stopCountdown();
				}
			}
		}

		// A non-positive duration only stops countdowns.
		if (duration <= 0) {
			return;
		}

		PCTableSlot tableSlot = this.getSlot(slot);
		// For an unknown or empty seat, every occupied seat gets the turn duration, and the match
		// duration when roundPeriod is positive.
		if (tableSlot == null || tableSlot.getPlayer() == null) {
			if (this.getSlots() != null) {
				for (PCTableSlot tSlot : this.getSlots()) {
					if (tSlot.getPlayer() != null) {
						tSlot.setTurnDuration(duration);

						if (roundPeriod > 0) {
							tSlot.setMatchDuration(roundPeriod);
						}
					}
				}
			}
			return;
		}

		tableSlot.setTurnDuration(duration);

		if (roundPeriod <= 0) {
			return;
		}
		tableSlot.setMatchDuration(roundPeriod);
	}

	@Override
	public Map<Byte, String> getSlotPlacementByIndex() {
		// Insertion order keeps indices 0 to 7 running from bottom through right, top and left;
		// there are as many entries as getNumberOfSlot returns.
		Map<Byte, String> placements = new LinkedHashMap<>();

		placements.put((byte) 0, "b");
		placements.put((byte) 1, "br");
		placements.put((byte) 2, "r");
		placements.put((byte) 3, "tr");
		placements.put((byte) 4, "t");
		placements.put((byte) 5, "tl");
		placements.put((byte) 6, "l");
		placements.put((byte) 7, "bl");

		return placements;
	}

	@Override
	public void applySlotPosition(PCTableSlot slot, String placement, boolean shouldAnimate) {
		float x = 0;
		float y = 0;
		// Integer division: a client width of 1500 gives (1500-1200)/3 = 100, so side seats sit
		// 100+600-expectedHW-8 from the horizontal centre. Seats whose placement is not listed
		// fall to the default and go on the left side.
		int expectedHW2 = GU.clientWidth() - 1200;
		expectedHW2 = expectedHW2 / 3;
		switch (placement) {
			case "tr":
			case "r":
			case "br":
				x = GU.clientHW() + (expectedHW2 + 600 -
					PlayerImpl.expectedHW - 8);
				break;
			case "t":
			case "b":
				x = GU.clientHW();
				break;
			default:
				x = GU.clientHW() - (expectedHW2 + 600 -
					PlayerImpl.expectedHW - 8);
				break;
		}

		switch (placement) {
			case "tl":
			case "tr":
				// Corner seats are offset from the top or bottom edge by avatarHSize+96, side
				// seats sit 8 below mid-height, and "t" and "b" use expectedHH.
				y = GU.clientHeight() - (PlayerImpl.avatarHSize + 96) - 16;
				break;
			case "bl":
			case "br":
				y = PlayerImpl.avatarHSize + 96 - 16;
				break;
			case "t":
				y = GU.clientHeight() - PlayerImpl.expectedHH + 32;
				break;
			case "b":
				y = PlayerImpl.expectedHH + 16;
				break;
			default:
				y = GU.clientHH() - 8;
				break;
		}

		slot.setPosition(x, y, shouldAnimate);
	}

	@Override
	public byte getNumberOfSlot() {
		return 8;
	}

	@Override
	public boolean shouldShowPlayerStatusOnGameOver() {
		return false;
	}

}
