/*
 * Runs the client side of a dice betting table: it builds the bowl animation, betting board, chip
 * buttons, history strip and player slots, then keeps them in step with server messages. On load
 * it asks for "HINT" (history and payout rates), and loadBoardData rebuilds the board from a
 * snapshot. After that, "RAISE", "OPEN" and "DIVIDE_CHIP" handlers fire chips, reveal dice and
 * move winnings. Entering the "bet" state rebuilds the chip panel and arms the board's slot click
 * callback, which sends "BET" with the checked chip amount. diceShakeDuration and diceOpenDuration
 * come from the snapshot and set the speed of the later shake and open animations.
 */
package com.velvolor.game.core.klaklouk;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.utils.SkeletonActor;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.HalfCircleCountdown;
import com.velvolor.game.UI;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.ShowKlakloukHistoryDialogCallback;
import com.velvolor.game.core.AbstractGameTable;
import com.velvolor.game.core.ListTablePlayerDialog;
import com.velvolor.game.core.State;
import com.velvolor.game.network.AbstractWebSocketClient;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.RequestHandler;
import com.velvolor.game.network.ResponseHandler;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.place.Place;
import com.velvolor.game.ui.PerspectiveGroup;
import com.velvolor.game.ui.SpineActor;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public class GameTable extends AbstractGameTable<KKTableSlot> {
	protected Texture bgTexture;

	public PerspectiveGroup boardContainer = new PerspectiveGroup();
	/**
	 * Runs as a field initializer, after the superclass constructor but before the constructor
	 * body, so an override of createBoard must not rely on the subclass's own fields.
	 */
	public Board board = createBoard();
	public Actor banker = new Actor();
	public SkeletonActor bowl;
	public Table chipButtonPanel = new Table();

	public Table chipButtonContent = new Table();
	/**
	 * One table per chip page; updateChipPanel fills them and updateChipButtonContent shows one at
	 * a time.
	 */
	public LinkedList<Table> chipButtonTables = new LinkedList<>();
	public ButtonGroup chipButtonGroup = new ButtonGroup();
	/**
	 * Together with NUMBER_OF_PAGE this caps the chip panel at 4 * 2 = 8 buttons, which is also
	 * the most that updateChipPanel generates.
	 */
	public static final int NUMBER_BUTTON_PER_PAGE = 4;
	public static final int NUMBER_OF_PAGE = 2;
	/**
	 * Kept across updateChipPanel rebuilds, so the panel reopens on the page last chosen with the
	 * arrows.
	 */
	public int chipButtonPageIndex = 0;
	private Button btnPrev;

	private Button btnNext;
	/**
	 * Both durations are in seconds, converted from the milliseconds sent in the board snapshot.
	 */
	public float diceShakeDuration;
	public float diceOpenDuration;
	public HorizontalGroup historyPanel;
	protected HalfCircleCountdown tableCountdown;

	/**
	 * createHistoryPanel must run before the padding and click callback, since both use the panel
	 * it assigns.
	 */
	public GameTable(String name, boolean replaying, Place parent) {
		super(name, replaying, parent);
		createHistoryPanel();
		historyPanel.pad(getHistSpacing()).space(getHistSpacing());
		addHistoryClickCallback();
	}

	public void createHistoryPanel() {
		// Draws the "bg-hist" drawable over the panel's full bounds beneath its children, tinted
		// only by the parent alpha.
		historyPanel = new HorizontalGroup() {
			public Drawable bg = GU.getDrawable("bg-hist");

			@Override
			public void draw(Batch batch, float parentAlpha) {
				batch.setColor(1, 1, 1, parentAlpha);
				bg.draw(batch, getX(), getY(), getWidth(), getHeight());
				super.draw(batch, parentAlpha);
			}
		};
	}

	protected void addHistoryClickCallback() {
		GU.addClickCallback(historyPanel, new ShowKlakloukHistoryDialogCallback());
	}

	protected Board createBoard() {
		return new KKBoard();
	}

	@Override
	protected void load() throws Exception {
		super.load();
		// Request hint data
		GU.send(new OutboundMessage("HINT"), new ResponseProcessor() {
			@Override
			public void process(InboundMessage msg) throws Exception {
				// Hist
				byte numHis = msg.readByte();
				for (int j = 0; j < numHis; j++) {
					byte[] histDice = msg.readBytes();
					addHistRecord(histDice);
				}
				//- Payouts
				byte numPayout = msg.readByte();
				for (int j = 0; j < numPayout; j++) {
					byte slotId = msg.readByte();
					// Rates arrive as hundredths, so a short of 250 becomes a payout rate of 2.5.
					board.setBetSlotPayoutRate(
							slotId, msg.readShort() / 100f
					);
				}
			}
		}, false, false);
	}

	@Override
	public void createUI() throws Exception {
		super.createUI();
		// Register UI components
		for (byte i = 0; i < NUMBER_OF_PAGE; i++) {
			Table newTable = new VisTable();
			newTable.defaults().pad(8).space(8);
			chipButtonTables.add(newTable);
		}
		btnPrev = UI.createImageButton("ic_prev", new Callback() {
			@Override
			public void call() {
				// Clamps at page 0, then still refreshes content and arrow state so the disabled
				// flags stay correct.
				if (chipButtonPageIndex > 0) {
					chipButtonPageIndex--;
				}
				updateChipButtonContent(chipButtonPageIndex);
				updateButtonFunctionState((chipButtonPageIndex));
			}
		});
		btnNext = UI.createImageButton("ic_next", new Callback() {
			@Override
			public void call() {

				// Clamps at the last page, NUMBER_OF_PAGE - 1.
				if (chipButtonPageIndex < NUMBER_OF_PAGE - 1) {
					chipButtonPageIndex++;
				}
				updateChipButtonContent(chipButtonPageIndex);
				updateButtonFunctionState((chipButtonPageIndex));
			}
		});
		updateButtonFunctionState(chipButtonPageIndex);
		bgTexture = createBgTexture();
		bgImage = new VisImage(bgTexture);
		bowl = createBowl();
		bowl.setTouchable(Touchable.disabled);
		// Jumping moBat to its full duration leaves the bowl in its end pose straight away instead
		// of playing the animation on screen.
		bowl.getAnimationState().setAnimation(0, "moBat", false);
		bowl.getAnimationState().update(bowl.getAnimationState().getCurrent(0)
				.getAnimation().getDuration());
		positionDiceSymbol();

		// Each addActorAt(0, ...) pushes the actor beneath everything already in ui, so the bowl
		// ends up lowest, then the board container, history panel and chip panel, while
		// listPlayerButton goes on top.
		ui.addActorAt(0, chipButtonPanel);
		ui.addActorAt(0, historyPanel);

		boardContainer.addActor(board);
		ui.addActorAt(0, boardContainer);
		ui.addActorAt(0, bowl);

		VisImageButton listPlayerButton = UI.createImageButton("btn_group", new Callback() {
			@Override
			public void call() {
				ListTablePlayerDialog.show(GU.getString("TABLE_PLAYER.TITLE"));
			}
		});
		// The negative paddings pull the icon and the count label up inside the button; the label
		// is found later by its name "tablePlayerCount".
		listPlayerButton.getImageCell().padTop(-12);
		listPlayerButton.row();
		VisLabel tablePlayerCountLabel = new VisLabel("", "n-b-large-yellow");
		tablePlayerCountLabel.setAlignment(Align.center);
		tablePlayerCountLabel.setName("tablePlayerCount");
		listPlayerButton.add(tablePlayerCountLabel).size(60, 24).padTop(-52);
		// Stored in data so updateSlotPosition can find and place the button, and skip it if
		// createUI has not run.
		data.put("listTablePlayerButton", listPlayerButton);
		ui.addActor(listPlayerButton);
	}

	/**
	 * Swaps the single child of chipButtonContent for the page table at index; index must lie in 0
	 * to NUMBER_OF_PAGE - 1.
	 */
	private void updateChipButtonContent(int index) {
		chipButtonContent.clear();
		chipButtonContent.add(chipButtonTables.get(index));
	}

	/**
	 * On a two-page panel, index 0 disables only prev and index 1 disables only next.
	 */
	private void updateButtonFunctionState(int index) {
		btnPrev.setDisabled(index <= 0);
		btnNext.setDisabled(index >= NUMBER_OF_PAGE - 1);
	}

	protected SpineActor createBowl() {
		// The skeleton file name comes from getGameCode, so this class gives
		// "anim/anim_klaklouk.json".
		return GU.createSpineActor(
				GU.getAtlas(),
				"anim/anim_" + getGameCode() + ".json"
		);
	}

	protected String getGameCode() {
		return "klaklouk";
	}

	@Override
	public void destroyUI() {
		// Frees the background texture made in createUI and nulls it, so a second destroyUI skips
		// the dispose.
		super.destroyUI();
		// Release UI resources
		if (bgTexture != null) {
			bgTexture.dispose();
			bgTexture = null;
		}
	}

	@Override
	public void loadBoardData(InboundMessage message, boolean alreadyLoaded) throws Exception {
		board.clearBetSlotHighlight();
		board.clearBetSlot();
		// Read the current match info
		diceShakeDuration = message.readInt() / 1000f;
		diceOpenDuration = message.readInt() / 1000f;
		// Dice
		byte[] diceSymbols = message.readBytes();
		// Winning slot
		byte numWinningSlot = message.readByte();
		Map<Byte, Byte> payoutRateBySlotId = new HashMap<>();
		for (int j = 0; j < numWinningSlot; j++) {
			// Java evaluates arguments left to right, so the first byte read becomes the bet slot
			// key and the second its payout value.
			payoutRateBySlotId.put(
					message.readByte(),
					message.readByte()
			);
		}
		// Player chips
		byte numBetSlotChip = message.readByte();
		for (int j = 0; j < numBetSlotChip; j++) {
			board.fireChip(
					null, message.readByte(), message.readLong()
			);
		}
		// Current player chips on board
		byte numCPlayerBetSlotChip = message.readByte();
		for (int j = 0; j < numCPlayerBetSlotChip; j++) {
			board.fireCPlayerChip(
					message.readByte(), message.readLong()
			);
		}
		// A value of 1 means the dice are still covered: the bowl is snapped to the end of
		// "xocDia", and the dice faces and highlights are left untouched.
		boolean stopped = message.readByte() == 1;
		if (stopped) {
			AnimationState.TrackEntry trackEntry =
					bowl.getAnimationState().setAnimation(0, "xocDia", false);
			bowl.getAnimationState().update(trackEntry.getAnimation().getDuration());
		} else {
			// Dice index 0 fills skeleton slot "dice1", so three dice map to slots dice1 to dice3
			// and take the attachment named by getSymbolDrawableName.
			for (int index = 0; index < diceSymbols.length; index++) {
				String diceName =
						"dice" + (index + 1);
				String diceSymbolDrawableName =
						getSymbolDrawableName(diceSymbols[index]);
				Attachment attachment =
						bowl.getSkeleton().getAttachment(
								diceName, diceSymbolDrawableName
						);
				bowl.getSkeleton()
						.findSlot(diceName).setAttachment(attachment);
			}
			bowl.getAnimationState().setAnimation(0, "moBat", false);
			float totalDuration =
					bowl.getAnimationState()
							.getCurrent(0).getAnimation().getDuration();
			bowl.getAnimationState().update(totalDuration);
			// An empty dice array means no result yet, so the winning slots are only highlighted
			// once dice exist.
			if (diceSymbols.length > 0) {
				board.highlightBetSlot(payoutRateBySlotId);
			}
		}
	}

	@Override
	public void matchStarted(InboundMessage message) throws Exception {
		super.matchStarted(message);
		// Remove all chips
		board.clearBetSlot();
		// Animate a table turn: dice shake animation
		animateDiceShake(diceShakeDuration);
	}

	@Override
	protected void layoutUI(boolean animated) throws Exception {
		super.layoutUI(animated);
		// Reposition countdown if present
		updateTableCountdownPosition();
		// Layout table name and table bet amount
		exitButton.setPosition(5, GU.clientHeight() - 5, Align.topLeft);
		chatButton.setPosition(320, 75, Align.bottomLeft);
		float tableInfoX = exitButton.getX() + exitButton.getWidth() + 6;
		float tableInfoY = exitButton.getY() + exitButton.getHeight() / 2;
		tableNameLabel.setPosition(
				tableInfoX,
				tableInfoY + 20,
				Align.bottomLeft
		);
		tableBetAmountLabel.setPosition(
				tableInfoX,
				tableInfoY - 20,
				Align.topLeft
		);
	}

	protected void updateTableCountdownPosition() {
		if (tableCountdown != null) {
			// Centres the countdown one pixel left of the screen centre and 36 px below the bowl,
			// so the bowl must already be positioned.
			tableCountdown.setPosition(
					GU.clientHW() - 1,
					bowl.getY() - 36,
					Align.center
			);
		}
	}

	@Override
	protected void setTableTurn(long movePeriod, long roundPeriod) {
		// Each call makes a new countdown; the old one is only removed when "OPEN" arrives.
		tableCountdown =
				new HalfCircleCountdown(movePeriod) {
					private int remainSeconds;

					@Override
					protected void update(long delta) {
						super.update(delta);
						// Whole seconds left, truncated: a duration of 15000 with 11200 passed
						// gives 3, which plays "clock_hurry".
						int newRemainSeconds =
								(int) ((this.duration - getPassed()) / 1000L);
						// Sounds play only when the whole-second value changes, and remainSeconds
						// starts at 0, so a first reading of, say, 14 ticks at once.
						if (remainSeconds != newRemainSeconds) {
							remainSeconds = newRemainSeconds;
							if (newRemainSeconds <= 4 && newRemainSeconds >= 0) {
								GU.playSound("clock_hurry");
							} else {
								GU.playSound("clock_tick");
							}
						}
					}
				};
		tableCountdown.setSize(
				260,
				tableCountdown.getBg().getDrawable().getMinHeight()
		);
		// The countdown is attached only when the table UI exists, but it is still positioned.
		Group ui = getUI();
		if (ui != null) {
			ui.addActor(tableCountdown);
		}
		updateTableCountdownPosition();
	}

	protected void animateDiceShake(float totalDuration) {
		board.clearBetSlotHighlight();
		SkeletonData skeletonData = bowl.getSkeleton().getData();
		// Durations are read from the skeleton data before any time scale is applied.
		float upBatDuration = skeletonData.findAnimation("upBat").getDuration();
		// Play sound after animation upBat finished + 0.25
		GU.schedule(
				new Runnable() {
					@Override
					public void run() {
						GU.playSound("dice_shake");
					}
				},
				upBatDuration + 0.25f
		);
		float batDuration = skeletonData.findAnimation("xocDia").getDuration();
		// Stretches upBat followed by xocDia to fill totalDuration: with upBat 1, xocDia 2 and a
		// shake of 6, the scale is 0.5 and both run at half speed.
		float timeScale = (upBatDuration + batDuration) / totalDuration;
		AnimationState.TrackEntry trackEntry =
				bowl.getAnimationState().setAnimation(0, "upBat", false);
		trackEntry.setListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void complete(AnimationState.TrackEntry entry) {
				super.complete(entry);
				bowl.getAnimationState().setAnimation(
						0,
						"xocDia",
						false
				).setTimeScale(timeScale);
				positionDiceSymbol();
			}
		});
		trackEntry.setTimeScale(timeScale);
	}

	protected String getSymbolDrawableName(byte symbol) {
		// Shared by the skeleton attachments and the history images, so symbol 2 names "xoc_dice2"
		// in both.
		return "xoc_dice" + symbol;
	}

	protected void animateDiceOpen(byte[] dices, Map<Byte, Byte> payRatesByBetSlotIndex) {
		// Show symbol
		for (int index = 0; index < dices.length; index++) {
			String diceName = "dice" + (index + 1);
			String diceSymbolDrawableName =
					getSymbolDrawableName(dices[index]);
			Attachment attachment =
					bowl.getSkeleton().getAttachment(
							diceName,
							diceSymbolDrawableName
					);
			bowl.getSkeleton().findSlot(diceName).setAttachment(attachment);
		}
		bowl.getAnimationState().setAnimation(0, "moBat", false);
		AnimationState.TrackEntry trackEntry = bowl.getAnimationState().getCurrent(0);
		float totalDuration = trackEntry.getAnimation().getDuration();
		// moBat takes the first half of diceOpenDuration: with moBat 1 and an open duration of 4,
		// it runs over 2 at scale 0.5.
		float actualDuration = diceOpenDuration / 2;
		float timeScale = totalDuration / actualDuration;
		trackEntry.setTimeScale(timeScale);
		// Sound, highlight and the history entry wait until the bowl has finished opening, at
		// actualDuration.
		GU.schedule(
				new Callback() {
					@Override
					public void call() {
						GU.playSound("dice_open");
						// Highlight win bet
						board.highlightBetSlot(payRatesByBetSlotIndex);
						addHistRecord(dices);
					}
				},
				actualDuration
		);
	}

	protected int getDiceCount() {
		return 3;
	}

	protected float generateDiceDistance() {
		// Distance from the bowl centre, between 25 and 33.
		return 25 + ((float) Math.random() * 8);
	}

	protected float generateDiceRotation() {
		return ((float) Math.random() * 360);
	}

	protected void positionDiceSymbol() {
		Skeleton skeleton = bowl.getSkeleton();
		float diceAngle = (float) Math.random() * 360;
		// Integer division: with 3 dice the spacing is 120 degrees, so the dice sit near base,
		// base + 120 and base + 240.
		float diceAngleSpace = 360 / getDiceCount();
		for (int index = 1; index <= getDiceCount(); index++) {
			Bone dice1 = skeleton.findBone("dice" + index);
			dice1.setRotation(generateDiceRotation());
			float dice1Distance = generateDiceDistance();
			// Each die is moved up to 6 degrees either way from its sector angle, so the layout is
			// never perfectly even.
			float dice1Angle =
					diceAngle + ((float) Math.random() * 6 * 2 - 6);
			// Polar to Cartesian around a centre 120 units below the bone origin: distance 30 at
			// 90 degrees gives (0, -90).
			dice1.setPosition(
					dice1Distance * MathUtils.cosDeg(dice1Angle),
					dice1Distance * MathUtils.sinDeg(dice1Angle) - 120
			);
			diceAngle += diceAngleSpace;
		}
	}

	@Override
	public KKTableSlot createTableSlot(byte slotId) {
		return new KKTableSlot(slotId);
	}

	@Override
	public void updateSlotPosition(boolean animated) {
		// The banker anchor is placed first because the bowl's y is taken from it, 40 px above.
		banker.setPosition(
				GU.clientHW(),
				GU.clientHH() + 208,
				Align.bottom
		);
		bowl.setPosition(
				GU.clientHW(),
				banker.getY() + 40, Align.center
		);
		board.setPosition(
				GU.clientHW(),
				GU.clientHH()
		);
		// Slot position
		Map<Byte, String> slotPlacementBySlotId = getSlotPlacementByIndex();
		// Walks all 100 possible slot ids; missing slots are skipped, and slots whose index has no
		// placement get "" and are removed from the UI by applySlotPosition.
		for (byte i = 0; i < getNumberOfSlot(); i++) {
			KKTableSlot slot = getSlot(i);
			if (slot == null) {
				continue;
			}
			byte slotIndex = getSlotIndex(i);
			String placement = slotPlacementBySlotId.get(slotIndex);
			if (placement == null) {
				placement = "";
			}
			if (placement.equals("tl") || placement.equals("tr")) {
				slot.debug();
			}
			applySlotPosition(slot, placement, animated);
			slot.setPlacement(placement);
		}
		chipButtonPanel.setSize(480, 120);
		chipButtonPanel.setPosition(
				GU.clientHW() + 80,
				GU.clientHH() - 345,
				Align.center
		);
		historyPanel.setSize(231, 84);
		historyPanel.setPosition(1, 3, Align.bottomLeft);

		Actor listTablePlayerButton = (Actor) data.get("listTablePlayerButton");
		if (listTablePlayerButton != null) {
			listTablePlayerButton.setPosition(
					GU.clientHW() - 560,
					GU.clientHH() - 180 - 60,
					Align.center
			);
		}
	}

	public void addHistRecord(byte[] values) {
		// Each row holds one image per die value, each forced to getHistSymbolSize square.
		HorizontalGroup newRow = new HorizontalGroup().space(getHistSpacing());
		for (byte value : values) {
			newRow.addActor(
					new VisImage(getSymbolDrawableName(value)) {
						@Override
						public float getPrefWidth() {
							return getHistSymbolSize();
						}

						@Override
						public float getPrefHeight() {
							return getHistSymbolSize();
						}
					}
			);
		}
		// Drops rows from the end until there is room. Rows are inserted at index 0, so the
		// removed ones are the oldest. With getMaxHistSize returning 1, every earlier row is
		// removed and only the newest is shown.
		while (historyPanel.getChildren().size >= getMaxHistSize()) {
			historyPanel.removeActor(
					historyPanel.getChild(historyPanel.getChildren().size - 1)
			);
		}
		for (Actor hist : historyPanel.getChildren()) {
			// Rows that remain are dimmed with a translucent tint before the new row goes in front
			// at full colour.
			hist.setColor(new Color(0xffffff88));
		}
		historyPanel.addActorAt(0, newRow);
	}

	protected float getMaxHistSize() {
		return 1f;
	}

	@Override
	public byte getNumberOfSlot() {
		return 100;
	}

	@Override
	protected void addSlot(byte newSlotId) {
		slots.add(createTableSlot(
				newSlotId
		));
	}

	public void applySlotPosition(KKTableSlot slot, String placement, boolean animated) {
		float slotX = GU.clientHW();
		float slotY = GU.clientHH();
		// The first switch sets y and the second sets x; a placement matching no case keeps the
		// screen centre on that axis.
		switch (placement) {
			case "tl":
			case "tr": {
				slotY += 20;
				break;
			}
			case "":
			case "bl":
			case "br": {
				// "", "bl" and "br" share a row 200 px below centre; "" only matters for the
				// removal below.
				slotY = slotY - 180 - 20;
				break;
			}
			case "b": {
				slotY = slotY - 310;
				break;
			}
			case "l":
			case "r": {
				slotY = slotY + 180 + 40;
				break;
			}
		}
		switch (placement) {
			case "tr": {
				slotX = slotX + 742;
				break;
			}
			case "tl": {
				slotX = slotX - 742;
				break;
			}
			case "br":
			case "r": {
				slotX = slotX + 532;
				break;
			}
			case "bl":
			case "l":
			case "": {
				slotX = slotX - 532;
				break;
			}
			case "b": {
				slotX = slotX - 254;
				break;
			}
		}
		// Every placement gets the same 18 px lift, including the "b" override further down.
		slotY = slotY + 18;
		slot.setPosition(slotX, slotY, animated);
		if (placement.equals("")) {
			slot.remove();
		} else {
			// Index 1 keeps slots just above the lowest actor in ui instead of on top of the
			// panels.
			ui.addActorAt(1, slot);
		}
		// Slot at b sits to the right of the history panel
		if (placement.equals("b")) {
			slot.setPosition(
					historyPanel.getX() + historyPanel.getWidth() + 180,
					GU.clientHH() - 310 + 18,
					animated
			);
		}
	}

	public Map<Byte, String> getSlotPlacementByIndex() {
		Map<Byte, String> slotPlacementByIndex = new LinkedHashMap<>();
		// Index 0 is always the anchor seat at the bottom centre; the other five go around the
		// table counterclockwise from bottom-right.
		slotPlacementByIndex.put((byte) 0, "b");
		slotPlacementByIndex.put((byte) 1, "br");
		slotPlacementByIndex.put((byte) 2, "r");
		slotPlacementByIndex.put((byte) 3, "tr");
		slotPlacementByIndex.put((byte) 4, "tl");
		slotPlacementByIndex.put((byte) 5, "l");
		return slotPlacementByIndex;
	}

	protected byte getSlotIndex(byte slotId) {
		// Application specific slot positioning
		// - slot index 0 is reserved for the anchor slot
		byte slotIndex = slotId;
		// With anchorSlotId 3, slot 3 becomes 0, slots 1 and 2 become 2 and 3, and slots 4 and up
		// keep their ids. When anchorSlotId is 0 or below, ids pass through unchanged.
		if (anchorSlotId > 0) {
			if (slotIndex == anchorSlotId) {
				slotIndex = 0;
			} else if (slotIndex < anchorSlotId) {
				slotIndex++;
			}
		}
		return slotIndex;
	}

	@Override
	public void enterState(State state) {
		super.enterState(state);
		// Update chip panel
		updateChipPanel();
	}

	private void updateChipPanel() {
		// Everything is torn down first, so a rebuild after a raise never duplicates buttons or
		// group members.
		chipButtonGroup.clear();
		chipButtonContent.clear();
		chipButtonContent.clearChildren();
		chipButtonPanel.clear();
		chipButtonPanel.clearChildren();
		for (int i = 0; i < chipButtonTables.size(); i++) {
			chipButtonTables.get(i).clear();
		}
		// Outside the "bet" state, or when the current player has no seat, the panel stays empty
		// and clicks on bet slots are disarmed.
		if (
				state == null
						|| getCPlayerSlotId() < 0
						|| !state.code.equals("bet")
		) {
			chipButtonPanel.clear();
			chipButtonPanel.clearChildren();
			board.setBetSlotClickedCallback(
					null
			);
			return;
		}
		chipButtonPanel.add(btnPrev);
		chipButtonPanel.add(chipButtonContent);
		chipButtonPanel.add(btnNext);

		String savedAmount = App.getPref(getGameCode(), "amount", "1000");
		long initBetAmount = Long.parseLong(savedAmount);
		long availableBalance = GU.getCPlayer().getCurrencyAvailableBalance();
		int totalButtonCount = NUMBER_OF_PAGE * NUMBER_BUTTON_PER_PAGE;
		// Chip amounts are built around a tenth of the available balance, first downward and then
		// upward.
		long countMaxBetAmount = availableBalance / 10L;
		LinkedList<Long> listAmount = new LinkedList<>();
		long countMinBetAmount = countMaxBetAmount;
		// Steps down by halving and rounding to the next lower denomination. With a balance of
		// 50000, 5000 gives 1000, then 500 gives 100, then 50 would give 100, which is larger, so
		// the loop stops with [100, 1000].
		while (listAmount.size() < totalButtonCount) {
			long minBetAmount = roundButtonAmountDown(countMinBetAmount);
			if (minBetAmount > countMinBetAmount) {
				break;
			}
			listAmount.addFirst(minBetAmount);
			countMinBetAmount = minBetAmount / 2;
		}

		// Fills the rest upward by doubling and rounding up. Continuing the example: 5000, 10000,
		// 50000, 100000, 500000, 1000000, for eight amounts in all. Once past 1000000000, rounding
		// up falls below the count and the loop stops.
		while (listAmount.size() < totalButtonCount) {
			long maxBetAmount = roundButtonAmountUp(countMaxBetAmount);
			if (maxBetAmount < countMaxBetAmount) {
				break;
			}
			listAmount.addLast(maxBetAmount);
			countMaxBetAmount = maxBetAmount * 2;
		}
		int btnCounter = 0;
		for (final long amount : listAmount) {
			VisImageButton chipButton = UI.createImageButton(
					GU.getDrawable("big_chip@" + amount)
			);
			chipButton.getStyle().checked = GU.getDrawable("big_chip_selected");
			chipButton.setUserObject(amount);
			GU.addClickCallback(chipButton, new Callback() {
				@Override
				public void call() {
					App.savePref(GameTable.this.getGameCode(), "amount", String.valueOf(amount));
				}
			});
			// Chips of 1000 or more above the balance are disabled; otherwise any chip not above
			// the saved amount is checked, and in the group the later such button takes the check.
			if (amount >= 1000L && amount > availableBalance) {
				chipButton.setDisabled(true);
			} else if (initBetAmount >= amount) {
				chipButton.setChecked(true);
			}
			// The first four amounts go to page 0 and the next four to page 1.
			chipButtonTables.get(btnCounter / NUMBER_BUTTON_PER_PAGE).add(chipButton);
			btnCounter++;
			chipButtonGroup.add(chipButton);
		}
		chipButtonContent.add(chipButtonTables.get(chipButtonPageIndex));
		board.setBetSlotClickedCallback(
				new ArgCallback<Byte>() {
					@Override
					public void call(Byte slotId) throws Exception {
						final Button selectedButton =
								chipButtonGroup.getChecked();
						// A click with no chip checked sends nothing.
						if (selectedButton == null) {
							return;
						}
						OutboundMessage msg =
								new OutboundMessage("BET");
						msg.writeByte(slotId);
						msg.writeLong(((Long) selectedButton.getUserObject()));
						GU.send(
								msg,
								new ResponseHandler() {
									@Override
									public boolean handle(
											InboundMessage msg,
											boolean ok,
											String errorCode
									) {
										if (!ok) {
											// Failed bets go to handleStateError, whose result is
											// returned in place of ok.
											return handleStateError(errorCode);
										}
										return ok;
									}
								},
								true,
								true
						);
					}
				}
		);
	}

	@Override
	public void updateStateButton() {
		super.updateStateButton();
		final Map<String, Button> stateButtonByCommandCode =
				getStateButtonByCommandCode();
		// The size, empty text and corner position are reapplied after each super update, 10 px
		// from the right edge and 9 px from the bottom.
		if (stateButtonByCommandCode == null) {
			return;
		}
		if (ui == null) {
			return;
		}
		final VisTextButton dropButton =
				(VisTextButton) stateButtonByCommandCode.get("DROP");
		if (dropButton != null) {
			dropButton.setSize(168, 110);
			dropButton.setText("");
			dropButton.setPosition(
					GU.clientWidth() - 10,
					9,
					Align.bottomRight
			);
		}
	}

	@Override
	protected String[] getVisibleCommandCodes() {
		return new String[]{"DROP"};
	}

	@Override
	public void doCreateHandlers() {
		super.doCreateHandlers();
		final AbstractWebSocketClient wsClient =
				GU.getWebSocketClient();
		wsClient.registerHandler(
				"RAISE",
				new RequestHandler() {
					@Override
					public void handle(String commandCode, InboundMessage msg)
							throws Exception {
						// Read player bet amount
						byte slotId = msg.readByte();
						byte chipId = msg.readByte();
						long amount = msg.readLong();
						KKTableSlot slot =
								getSlot(slotId);
						if (slot == null) {
							return;
						}
						board.fireChip(
								slot, chipId, amount
						);
						if (slotId == getCPlayerSlotId()) {
							// The betting player is the current player
							board.fireCPlayerChip(chipId, amount);
							// Update betting panel
							updateChipPanel();
						}
					}
				}
		);
		wsClient.registerHandler(
				"OPEN",
				new RequestHandler() {
					@Override
					public void handle(String commandCode, InboundMessage msg)
							throws Exception {
						final byte[] dices = msg.readBytes();
						byte numOfWins = msg.readByte();
						final Map<Byte, Byte> payRatesByBetSlotId = new HashMap<>();
						for (int j = 0; j < numOfWins; j++) {
							payRatesByBetSlotId.put(
									msg.readByte(),
									msg.readByte()
							);
						}
						// The turn countdown is removed as soon as the result arrives, before the
						// bowl opens.
						if (tableCountdown != null) {
							tableCountdown.remove();
						}
						animateDiceOpen(dices, payRatesByBetSlotId);
					}
				}
		);
		wsClient.registerHandler(
				"DIVIDE_CHIP",
				new RequestHandler() {
					@Override
					public void handle(String commandCode, InboundMessage msg)
							throws Exception {
						// Three sections arrive in order: banker collections per bet slot, banker
						// payouts per bet slot, and for each bet slot the amounts collected by
						// each table slot.
						final Map<Byte, Long> amountByBetSlotId =
								new HashMap<>();
						byte numOfSlots = msg.readByte();
						for (int j = 0; j < numOfSlots; j++) {
							amountByBetSlotId.put(
									msg.readByte(),
									msg.readLong()
							);
						}
						final Map<Byte, Long> bankerSpreadAmountByBetSlotId =
								new HashMap<>();
						numOfSlots = msg.readByte();
						for (int j = 0; j < numOfSlots; j++) {
							bankerSpreadAmountByBetSlotId.put(
									msg.readByte(),
									msg.readLong()
							);
						}
						final Map<Byte, Map<Byte, Long>>
								playerCollectAmountByBetSlotId =
								new HashMap<>();
						byte numPlayerCollect = msg.readByte();
						for (int j = 0; j < numPlayerCollect; j++) {
							Map<Byte, Long> amountBySlotId =
									new HashMap<>();
							playerCollectAmountByBetSlotId.put(
									msg.readByte(), amountBySlotId
							);
							byte numSlot = msg.readByte();
							for (int s = 0; s < numSlot; s++) {
								amountBySlotId.put(
										msg.readByte(),
										msg.readLong()
								);
							}
						}
						// The stages are spaced 0.75 apart: with all three present, collection
						// starts at once, payouts at 0.75 and player collection at 1.5; if a stage
						// is empty, the later ones move forward.
						float lastDelay = 0;
						if (amountByBetSlotId.size() > 0) {
							for (
									Map.Entry<Byte, Long> amountBySlotIdEntry :
									amountByBetSlotId.entrySet()
							) {
								board.collectChip(
										banker, amountBySlotIdEntry.getKey(),
										amountBySlotIdEntry.getValue()
								);
								// Remove current player chip from board
								board.collectCPlayerChip(amountBySlotIdEntry.getKey());
							}
							lastDelay = 0.75f;
						}
						if (bankerSpreadAmountByBetSlotId.size() > 0) {
							GU.schedule(
									new Callback() {
										@Override
										public void call() {
											for (
													Map.Entry<Byte, Long> amountBySlotIdEntry :
													bankerSpreadAmountByBetSlotId.entrySet()
											) {
												board.fireChip(
														banker,
														amountBySlotIdEntry.getKey(),
														amountBySlotIdEntry.getValue()
												);
											}
										}
									},
									lastDelay
							);
							lastDelay += 0.75f;
						}
						if (playerCollectAmountByBetSlotId.size() > 0) {
							GU.schedule(
									new Callback() {
										@Override
										public void call() {
											for (
													Map.Entry<Byte, Map<Byte, Long>>
															collectAmountBySlotIdByBetSlotIdEntry :
													playerCollectAmountByBetSlotId.entrySet()
											) {
												byte betSlotId =
														collectAmountBySlotIdByBetSlotIdEntry
																.getKey();
												for (
														Map.Entry<Byte, Long>
																collectAmountBySlotIdEntry :
														collectAmountBySlotIdByBetSlotIdEntry
																.getValue().entrySet()
												) {
													KKTableSlot slot = getSlot(
															collectAmountBySlotIdEntry.getKey()
													);
													// Payouts to table slots that no longer exist are
													// skipped, but the current player's chip on that bet
													// slot is still cleared.
													if (slot == null) {
														continue;
													}
													board.collectChip(
															slot,
															betSlotId,
															collectAmountBySlotIdEntry.getValue()
													);
												}
												// Remove current player chip from board
												board.collectCPlayerChip(betSlotId);
											}
										}
									}, lastDelay
							);
						}
					}
				}
		);
	}

	@Override
	public void destroyHandlers() {
		super.destroyHandlers();
		AbstractWebSocketClient webSocketClient =
				GU.getWebSocketClient();
		if (webSocketClient != null) {
			// These codes must match the ones registered in doCreateHandlers, or the old handlers
			// stay attached to the shared client.
			webSocketClient.unregisterHandler("RAISE");
			webSocketClient.unregisterHandler("OPEN");
			webSocketClient.unregisterHandler("DIVIDE_CHIP");
		}
	}

	protected float getHistSymbolSize() {
		return 72f;
	}

	protected float getHistSpacing() {
		return 3.5f;
	}

	protected Texture createBgTexture() {
		// Paired with destroyUI, which disposes the texture this returns.
		return App.loadInternalTexture("bg_klaklouk", "jpg");
	}


	// Round down and round up
	private long roundButtonAmountDown(long amount) {
		long result = 100;
		if (amount > 1000000000) {
			return 1000000000;
		} else if (amount > 500000000) {
			return 500000000;
		} else if (amount > 100000000) {
			return 100000000;
		} else if (amount > 50000000) {
			return 50000000;
		} else if (amount > 10000000) {
			return 10000000;
		} else if (amount > 5000000) {
			return 5000000;
		} else if (amount > 1000000) {
			return 1000000;
		} else if (amount > 500000) {
			return 500000;
		} else if (amount > 100000) {
			return 100000;
		} else if (amount > 50000) {
			return 50000;
		} else if (amount > 10000) {
			return 10000;
		} else if (amount > 5000) {
			return 5000;
		} else if (amount > 1000) {
			return 1000;
		} else if (amount > 500) {
			return 500;
		}
		return result;
	}

	/**
	 * Returns the smallest denomination at or above amount, so 5000 stays 5000 and 5001 gives
	 * 10000. Anything above 500000000 gives 1000000000.
	 */
	private long roundButtonAmountUp(long amount) {
		if (amount <= 100) {
			return 100;
		} else if (amount <= 500) {
			return 500;
		} else if (amount <= 1000) {
			return 1000;
		} else if (amount <= 5000) {
			return 5000;
		} else if (amount <= 10000) {
			return 10000;
		} else if (amount <= 50000) {
			return 50000;
		} else if (amount <= 100000) {
			return 100000;
		} else if (amount <= 500000) {
			return 500000;
		} else if (amount <= 1000000) {
			return 1000000;
		} else if (amount <= 5000000) {
			return 5000000;
		} else if (amount <= 10000000) {
			return 10000000;
		} else if (amount <= 50000000) {
			return 50000000;
		} else if (amount <= 100000000) {
			return 100000000;
		} else if (amount <= 500000000) {
			return 500000000;
		} else {
			return 1000000000;
		}
	}


}
