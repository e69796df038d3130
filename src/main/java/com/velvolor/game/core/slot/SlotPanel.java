/*
 * Builds and runs one slot-machine game screen as a scene2d Group. Subclasses supply the styles,
 * sizes and reel animation, and this class wires the bet, line, spin and mode controls and
 * exchanges messages with the server. retrieveConfig has to finish before init, because init reads
 * the bet steps and bet lines that its reply stores. A spin runs from spin through the
 * SLOT_GAME.SPIN reply, animateSpin and animateSpinResult, and the machine's spinningChanged hook
 * from createSlotMachine then calls autoSpin, which keeps auto play going. Line, payout, chest and
 * promotion data live in static maps keyed by game code and are shared by every panel with that
 * code, while per-game settings go to a Preferences file named after the code.
 */
package com.velvolor.game.core.slot;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.App;
import com.velvolor.game.CPlayer;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.ShowLoginCallback;
import com.velvolor.game.callback.ShowRechargeCallback;
import com.velvolor.game.callback.ShowSelectBetLineCallback;
import com.velvolor.game.callback.ShowSlotChestStoreCallback;
import com.velvolor.game.core.DigitalCountdown;
import com.velvolor.game.drawable.SpineDrawable;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseHandler;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.AnimatedNumberButton;
import com.velvolor.game.ui.AnimatedNumberLabel;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.game.ui.PolishLineDrawer;
import com.velvolor.game.ui.RemoteDataPanel;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.VisTextButton.VisTextButtonStyle;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

public abstract class SlotPanel extends Group {
	/**
	 * Shared by all instances and keyed by game code. retrieveConfig and retrievePromotion fill
	 * these maps, and until a reply arrives the getters return null for that code.
	 */
	private static final Map<String, ChestItem[]> chestItemsByGameCode = new HashMap<String, ChestItem[]>();
	private static final Map<String, Map<Byte, BetLine>> betLineDataByGameCode = new HashMap<String, Map<Byte, BetLine>>();
	private static final Map<String, List<Payout>> payoutsByGameCode = new HashMap<String, List<Payout>>();
	private static final Map<String, List<Promotion>> promotionsByGameCode = new HashMap<String, List<Promotion>>();

	public Button autoSpinCheckBox;
	public AnimatedNumberButton availableBalanceButton;
	protected Button[] betAmountButtons;
	protected ButtonGroup<Button> betAmountButtonGroup;
	/**
	 * Bet steps in the order the server sent them. The field is null until the retrieveConfig
	 * reply and is read by init, createBetAmountButtons and getBetAmountIndex.
	 */
	private int[] betAmountValues;
	public Button[] betLineButtons;
	/**
	 * Line drawn while the pointer is over a bet line button. presentBetLine removes the previous
	 * one first, so at most one hover line exists at a time.
	 */
	private PolishLineDrawer betLineDrawer;
	protected Button chestButton;
	public Promotion currentPromotion;
	/**
	 * Epoch milliseconds of the last pot refresh. It throttles the periodic refresh, and a spin
	 * reply uses it to tell whether a refresh ran while the reels were turning.
	 */
	private long lastRetrievePotAmountTime;

	public AnimatedNumberLabel potAmountLabel;
	public Table promotionContainer;
	public Button quickSpinCheckBox;

	public AnimatedNumberLabel remainChestLabel;
	public AnimatedNumberLabel remainSpinLabel;
	public Button selectBetLineButton;
	public SlotMachine slotMachine;
	public Button spinButton;
	/**
	 * Seconds the result animation lasts, set from getEndingDuration on each spin reply. It also
	 * sets how long after the reels stop the spinning flag is cleared.
	 */
	public float spinExtraDuration;
	protected Button spinModeCheckBox;

	/**
	 * Set when a spin is accepted and cleared shortly after the reels stop, or when the server
	 * reports a failure. While set, spin and autoSpin start nothing new.
	 */
	public boolean spinning = false;
	/**
	 * The spin button and autoSpin both go through this one callback, so both pass the same checks
	 * in spin.
	 */
	private Callback spinCallback = new Callback() {
		@Override
		public void call() throws Exception {
			spin();
		}
	};
	public Drawable[] symbols;

	public AnimatedNumberLabel totalBetLabel;
	public AnimatedNumberLabel totalWinLabel;

	/**
	 * True while a displayMessage popup is on screen. Messages requested during that time are
	 * dropped, not queued.
	 */
	public boolean isDisplayingMessage = false;
	public final String code;
	public TextureAtlas atlas;
	private Skin skin;

	/**
	 * The atlas and skin come from "<code>/ui.atlas" and "<code>/ui.json", so each game's
	 * resources sit in a folder named by its code. The skin looks its drawables up in this atlas.
	 */
	protected SlotPanel(String code) {
		super();
		this.code = code;

		atlas = new TextureAtlas(getCode() + "/ui.atlas");
		skin = new Skin(atlas);
		skin.load(Gdx.files.internal(getCode() + "/ui.json"));
	}

	public void init() {
		// The saved bet defaults to 100. If it is not one of the server's steps, the first step is
		// used: with steps 50 and 200 and a saved 100, the bet becomes 50.
		int betAmount = getPreferences().getInteger("betAmount", 100);
		boolean found = false;
		for (int value : getBetAmountValues())
			if (betAmount == value) {
				found = true;
				break;
			}

		if (!found)
			betAmount = getBetAmountValues()[0];
		betAmountButtons = createBetAmountButtons();
		// The group keeps a single checked button, so checking the matching button below replaces
		// whichever one the group checked on add. getBetAmount then reads exactly one value.
		betAmountButtonGroup = new ButtonGroup<Button>();
		for (Button button : betAmountButtons) {
			betAmountButtonGroup.add(button);
			if (betAmount == (Integer) button.getUserObject())
				button.setChecked(true);
		}

		remainChestLabel = createRemainChestLabel();
		remainSpinLabel = createRemainSpinLabel();

		chestButton = createChestButton(remainChestLabel);
		// The mode toggle has to exist before createAvailableBalanceButton runs, because
		// isFreePlay reads it to name the balance button.
		spinModeCheckBox = createSpinModeButton();
		if (spinModeCheckBox != null)
			GU.addClickCallback(spinModeCheckBox, getSpinModeCallback());
		// update from preference
		if (spinModeCheckBox != null) {
			Preferences preferences = getPreferences();
			boolean freePlay = preferences.getBoolean("freePlay", false);
			spinModeCheckBox.setChecked(freePlay);
		}

		availableBalanceButton = createAvailableBalanceButton();
		potAmountLabel = createPotAmountLabel();
		totalBetLabel = createTotalBetLabel();
		totalWinLabel = createTotalWinLabel();

		betLineButtons = createBetLineButtons();

		selectBetLineButton = createSelectBetLineButton();
		// Clicking opens the line picker dialog for this panel.
		GU.addClickCallback(selectBetLineButton, new Callback() {
			@Override
			public void call() throws Exception {
				new ShowSelectBetLineCallback(SlotPanel.this).call();
			}
		});

		spinButton = createSpinButton();
		GU.addClickCallback(spinButton, spinCallback);

		autoSpinCheckBox = createAutoSpinCheckBox();
		// If the click leaves the box checked, autoSpin starts a spin at once. updateButtonsState
		// then locks or unlocks the other controls to match.
		GU.addClickCallback(autoSpinCheckBox, new Callback() {
			@Override
			public void call() throws Exception {
				autoSpin();
				updateButtonsState();
			}
		});

		quickSpinCheckBox = createQuickSpinCheckBox();
		// Starts unchecked on every init. Its handler only writes the "quickSpin" preference.
		quickSpinCheckBox.setChecked(false);
		GU.addClickCallback(quickSpinCheckBox, new Callback() {
			@Override
			public void call() {
				Preferences preferences = getPreferences();
				preferences.putBoolean("quickSpin", quickSpinCheckBox
						.isChecked());
				preferences.flush();
			}
		});

		// The symbols must be ready before createSlotMachine, which passes them to the machine.
		symbols = getSlotSymbols();

		slotMachine = createSlotMachine();

		// Children are added in this order, which is also their draw order. Labels are added with
		// touch off so input falls through to whatever lies beneath them.
		if (availableBalanceButton != null)
			addToRoot(availableBalanceButton, true);
		addToRoot(potAmountLabel, false);

		if (totalBetLabel != null)
			addToRoot(totalBetLabel, false);

		if (totalWinLabel != null)
			addToRoot(totalWinLabel, false);

		addToRoot(slotMachine, false);

		if (spinModeCheckBox != null)
			addToRoot(spinModeCheckBox, true);

		for (Button button : betAmountButtons)
			addToRoot(button, true);

		if (chestButton != null)
			addToRoot(chestButton, true);

		addToRoot(autoSpinCheckBox, true);
		addToRoot(quickSpinCheckBox, true);
		addToRoot(selectBetLineButton, true);
		addToRoot(spinButton, true);

		if (remainSpinLabel != null)
			addToRoot(remainSpinLabel, false);

		for (Button button : betLineButtons)
			addToRoot(button, true);

		addFunctionButtons();

		// getCurrentPromotion walks the list from getPromotions, so retrievePromotion must already
		// have stored one for this code.
		currentPromotion = getCurrentPromotion();

		// Both calls need the bet group and the line buttons created above. They set the line
		// count and total bet, then load the pot and inventory for the chosen bet.
		updateSelectedBetLineCount();
		betAmountChanged();
		
		// Refreshes the pot every 5 seconds while the panel is on screen.
		addAction(Actions.forever(Actions.sequence(Actions.run(new Runnable() {
			@Override
			public void run() {
				//don't run this action if retrieve pot amount already called shortly
				if(System.currentTimeMillis() - lastRetrievePotAmountTime < 5000)
					return;
				
				//only run if panel is visible
				Group group = SlotPanel.this;
				// Walks every ancestor up to the root. A hidden parent anywhere means the panel is
				// not drawn, so no request is sent.
				while(group != null) {
					if(!group.isVisible())
						return;
					
					group = group.getParent();
				}
				
				retrievePotAmount(true);
			}
		}), Actions.delay(5))));
	}

	/**
	 * One button per bet step, all sharing one style, in the order given by getBetAmountValues.
	 */
	protected Button[] createBetAmountButtons() {
		Button[] result = new Button[getBetAmountValues().length];
		int n = 0;
		VisTextButtonStyle style = createBetAmountButtonStyle();
		for (int i = 0, l = getBetAmountValues().length; i < l; i++)
			result[n++] = createBetAmountButton(style, getBetAmountValues()[i]);
		return result;
	}

	protected VisTextButton createBetAmountButton(VisTextButtonStyle style,
			final int betAmountValue) {
		VisTextButton button = new VisTextButton(
				formatBetAmountValue(betAmountValue), style);
		// A click saves the step as "betAmount" so the next init selects it again. It then reloads
		// the pot, total bet and inventory for the new step.
		GU.addClickCallback(button, new Callback() {
			@Override
			public void call() {
				retrievePotAmount(false);
				updateSelectedBetLineCount();
				Preferences preferences = getPreferences();
				preferences.putInteger("betAmount", betAmountValue);
				preferences.flush();
				betAmountChanged();
			}
		});
		// init and getBetAmount read this user object back as the bet value.
		button.setUserObject(betAmountValue);
		return button;
	}

	protected String formatBetAmountValue(int betAmountValue) {
		return StringUtil.formatLongMoney(betAmountValue);
	}

	public AnimatedNumberLabel createRemainChestLabel() {
		return createAnimatedLabel(createRemainChestLabelStyle());
	}

	public AnimatedNumberLabel createRemainSpinLabel() {
		return createAnimatedLabel(createRemainSpinLabelStyle(),
				GU.getString("SLOT.REMAIN_SPIN") + ": ");
	}

	/**
	 * Tapping the button opens the chest store. When a remaining-chest label is given, it fills
	 * the button.
	 */
	public Button createChestButton(Label remainChestLabel) {
		ButtonStyle style = createChestButtonStyle();
		Button button = new VisButton(style);
		GU.addClickCallback(button, new ShowSlotChestStoreCallback(this));

		if (remainChestLabel != null)
			button.add(remainChestLabel).grow();

		return button;
	}

	/**
	 * The inventory reply arrives as an array: index 0 holds remaining free spins and index 1
	 * holds remaining chests.
	 */
	protected void betAmountChanged() {
		retrievePotAmount(false);
		if (remainSpinLabel != null || remainChestLabel != null) {
			retrieveInventory(new ArgCallback<long[]>() {
				@Override
				public void call(long[] inventory) {
					if (remainSpinLabel != null)
						remainSpinLabel.setValue(inventory[0]);
					if (remainChestLabel != null)
						remainChestLabel.setValue(inventory[1]);
				}
			});
		}
	}

	/**
	 * Saves the new mode as "freePlay", recounts the lines and reloads the pot and balance. In
	 * free play the pot and balance come from preferences instead of the server.
	 */
	public Callback getSpinModeCallback() {
		return new Callback() {
			@Override
			public void call() throws Exception {
				Preferences preferences = getPreferences();
				preferences.putBoolean("freePlay", isFreePlay());
				preferences.flush();
				updateSelectedBetLineCount();
				retrievePotAmount(false);
				// The button is named "cplayerChipBalance" only in real-money mode and has an
				// empty name in free play.
				if (availableBalanceButton != null)
					availableBalanceButton.setName(isFreePlay() ? "" : "cplayerChipBalance");
			}
		};
	}
	
	public Skin getSkin() {
		return skin;
	}
	
	public TextureAtlas getAtlas() {
		return atlas;
	}

	public Drawable getDrawable(String name) {
		return skin.getDrawable(name);
	}
	
	public Drawable getDrawable(Skin skin, String name) {
		return skin.getDrawable(name);
	}

	/**
	 * Returns a Spine animation only when "anim/<name>.json" exists as an internal file. Otherwise
	 * it returns null so callers can fall back to a skin drawable.
	 */
	public SpineDrawable getSpineDrawable(String name) {
		String animFile = "anim/" + name + ".json";
		SpineDrawable result = null;
		FileHandle handle = Gdx.files.internal(animFile);
		if (handle != null && handle.exists())
			result = GU.createSpineDrawable(atlas, animFile, 1, true);
		
		return result;
	}

	public BitmapFont getFont(String name) {
		return GU.getFont(name);
	}

	/**
	 * Builds one drawable for each symbol index from 0 to getNumOfSprite()-1. Each prefers a Spine
	 * animation and falls back to the skin image of the same name.
	 */
	protected Drawable[] getSlotSymbols() {
		int count = getNumOfSprite();
		Drawable[] drawables = new Drawable[count];
		for (int i = 0; i < count; i++) {
			drawables[i] = getSpineDrawable(formatSymbolName(i));
			if(drawables[i] == null)
				drawables[i] = getDrawable(formatSymbolName(i));
		}
		return drawables;
	}

	protected String formatSymbolName(int i) {
		return getCode() + "_pc@" + StringUtil.format(i, "00");
	}

	/**
	 * While auto spin is checked, every control that could change the bet or start a manual spin
	 * is disabled. Unchecking auto spin enables them all again.
	 */
	public void updateButtonsState() {
		for (Button button : betLineButtons)
			setButtonEnabled(button, !autoSpinCheckBox.isChecked());
		setButtonEnabled(selectBetLineButton, !autoSpinCheckBox.isChecked());
		setButtonEnabled(spinButton, !autoSpinCheckBox.isChecked());
		if (chestButton != null)
			setButtonEnabled(chestButton, !autoSpinCheckBox.isChecked());
		for (Button button : betAmountButtons)
			setButtonEnabled(button, !autoSpinCheckBox.isChecked());
		if (spinModeCheckBox != null)
			setButtonEnabled(spinModeCheckBox, !autoSpinCheckBox.isChecked());
	}

	public void setButtonEnabled(Button button, boolean enabled) {
		if (button == null)
			return;

		// Both settings are needed: the touchable setting stops input, and the disabled flag
		// switches the button to its disabled look.
		button.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
		button.setDisabled(!enabled);
	}

	public void addToRoot(Actor actor, boolean touchable) {
		addActor(actor);
		if (!touchable)
			actor.setTouchable(Touchable.disabled);
	}

	/**
	 * The anonymous subclass hooks the end of each reel spin. After the machine stops and
	 * spinExtraDuration plus 0.25 s has passed (3.5 + 0.25 = 3.75 s for a plain win), it clears
	 * spinning and calls autoSpin. autoSpin starts the next spin only if auto spin is still
	 * checked.
	 */
	public SlotMachine createSlotMachine() {
		return new SlotMachine(symbols, getReelCount(), 1, getLineCount(),
				getMachineHSpace(), getMachineVSpace()) {
			@Override
			protected void spinningChanged() {
				super.spinningChanged();

				// Only the change to stopped schedules the follow-up; the start of a spin returns
				// here.
				if (isSpinning())
					return;
				GU.schedule(new Callback() {
					@Override
					public void call() throws Exception {
						SlotPanel.this.spinning = false;
						autoSpin();
					}
				}, spinExtraDuration + 0.25f);
			}

		};
	}

	/**
	 * Buttons follow the map's iteration order. retrieveConfig stores the lines in a
	 * LinkedHashMap, so that order is the order the server sent.
	 */
	public Button[] createBetLineButtons() {
		Button[] result = new Button[getBetLineById().size()];
		int n = 0;
		final VisTextButtonStyle style = createBetLineButtonStyle();

		// flip for odd button
		final VisTextButtonStyle styleFlip = new VisTextButtonStyle(style);
		// The casts need TextureRegionDrawable up and checked images. The regions are copied
		// before flipping, so the original style keeps its unflipped regions.
		TextureRegion up = new TextureRegion(((TextureRegionDrawable) styleFlip.up).getRegion());
		TextureRegion checked = new TextureRegion(((TextureRegionDrawable) styleFlip.checked).getRegion());
		up.flip(true, false);
		checked.flip(true, false);
		styleFlip.up = new TextureRegionDrawable(up);
		styleFlip.checked = new TextureRegionDrawable(checked);

		// Odd button numbers (1, 3, 5, ...) get the mirrored style. These are the same buttons
		// updateLineButtonPosition places on the left side.
		for (Entry<Byte, BetLine> entry : getBetLineById().entrySet()) {
			// n is already incremented here, so it is the 1-based button number
			result[n++] = createBetLineButton(entry.getValue(),
					n % 2 == 0 ? style : styleFlip);
		}
		return result;
	}

	/**
	 * Hovering draws the line and leaving hides it. Releasing also saves the line's state and
	 * updates the line count and total bet.
	 */
	public Button createBetLineButton(final BetLine betLine, VisTextButtonStyle style) {
		final VisTextButton button = new VisTextButton(String.valueOf(betLine.id), style);
		button.getLabel().setFontScale(.5f);
		button.setUserObject(betLine);
		button.addListener(new ClickListener() {
			@Override
			public void enter(InputEvent event, float x, float y, int pointer,
					Actor fromActor) {
				BetLine betLine = (BetLine) button.getUserObject();
				presentBetLine(betLine.id);
			}

			@Override
			public void exit(InputEvent event, float x, float y, int pointer,
					Actor toActor) {
				// Moving onto a child of the button, such as its label, still counts as inside, so
				// the line stays visible.
				if (toActor != null && toActor.isDescendantOf(button))
					return;
				removeBetLine();
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int mouseButton) {
				BetLine betLine = (BetLine) button.getUserObject();
				presentBetLine(betLine.id);
				betLine.saveState(SlotPanel.this);
				updateSelectedBetLineCount();
				super.touchUp(event, x, y, pointer, mouseButton);
			}
		});
		betLine.button = button;
		// loadState restores the line's saved selection as the button is built.
		betLine.loadState(this);
		return button;
	}

	/**
	 * Starts from the player's available chip balance. In free play, the retrievePotAmount call
	 * made during init replaces it with the stored free-play balance.
	 */
	public AnimatedNumberButton createAvailableBalanceButton() {
		VisTextButtonStyle style = createAvailableBalanceButtonStyle();
		AnimatedNumberButton availableBalanceButton = new AnimatedNumberButton(
				GU.getCPlayer().getChipAvailableBalance(), style);
		availableBalanceButton.setName(isFreePlay() ? "" : "cplayerChipBalance");
		GU.addClickCallback(availableBalanceButton, new ShowRechargeCallback(null));
		return availableBalanceButton;
	}

	public AnimatedNumberLabel createAnimatedLabel(
			LabelStyle style) {
		return createAnimatedLabel(style, "");
	}

	/**
	 * Every value is shown with the prefix in front, so a prefix of "X: " shows a value of 3 as
	 * "X: 3". When the style has a background, the label takes its minimum size so the number
	 * centres over it.
	 */
	public AnimatedNumberLabel createAnimatedLabel(
			LabelStyle style, final String prefix) {
		AnimatedNumberLabel amountLabel = new AnimatedNumberLabel(0, style) {
			@Override
			public String formatValue(long value) {
				return prefix + super.formatValue(value);
			}
		};
		amountLabel.setAlignment(Align.center);
		if (style.background != null)
			amountLabel.setSize(style.background.getMinWidth(),
					style.background.getMinHeight());
		return amountLabel;
	}

	public AnimatedNumberLabel createPotAmountLabel() {
		return createAnimatedLabel(createPotAmountLabelStyle());
	}

	public AnimatedNumberLabel createTotalBetLabel() {
		return createAnimatedLabel(createTotalBetLabelStyle(), "");
	}

	public AnimatedNumberLabel createTotalWinLabel() {
		return createAnimatedLabel(createTotalWinLabelStyle(), "");
	}

	public VisTextButtonStyle createBetLineButtonStyle() {
		VisTextButtonStyle betLineButtonStyle = new VisTextButtonStyle();
		betLineButtonStyle.up = getDrawable("bg_bet_line");
		betLineButtonStyle.checked = getDrawable("bg_bet_line_ck");
		betLineButtonStyle.font = getFont("tiny");
		return betLineButtonStyle;
	}

	public Button createSelectBetLineButton() {
		VisTextButtonStyle buttonStyle = createSelectBetLineButtonStyle();
		return new VisTextButton("", buttonStyle);
	}

	/**
	 * Reads the checked button's user object, so it needs the bet group that init builds.
	 */
	public int getBetAmount() {
		return (Integer) betAmountButtonGroup.getChecked().getUserObject();
	}

	public int getBetAmountIndex() {
		return getBetAmountIndex(getBetAmount());
	}

	/**
	 * Returns -1 when the amount is not one of the steps.
	 */
	public int getBetAmountIndex(int amount) {
		for (int i = 0; i < betAmountValues.length; i++)
			if (betAmountValues[i] == amount)
				return i;
		return -1;
	}

	public int[] getBetAmountValues() {
		return betAmountValues;
	}

	public void layoutUI() throws Exception {
		presentCurrentPromotion();
		updateLineButtonPosition();
	}

	/**
	 * Places the buttons in two columns either side of the machine's centre, one left/right pair
	 * per row. row is the number of gaps between rows: 20 lines give ceil(10)-1 = 9. The first row
	 * sits half the machine's height plus vpad above the centre, and nine gaps of
	 * (height+2*vpad)/9 reach the same distance below it. With one or two lines, row is 0 and the
	 * buttons sit at the centre height.
	 */
	public void updateLineButtonPosition() {
		final int row = (int) Math.ceil(getBetLineById().size() / 2f) - 1;
		final int vpad = getLineButtonVPad();
		final int hpad = getLineButtonHPad();

		final int out_x = (int) (slotMachine.getWidth() / 2 + hpad);
		int out_y = row > 0 ? ((int) (slotMachine.getHeight() / 2 + vpad))
				: 0;
		out_y += getLineButtonDeltaY();

		final float spaceY = row > 0 ? (slotMachine.getHeight() + 2 * vpad) / (float) row : 0;

		Vector2 center = new Vector2(slotMachine.getWidth()/2, slotMachine.getHeight()/2);
		// The centre is converted to this panel's coordinates because the buttons are children of
		// the panel, not of the machine.
		center = slotMachine.localToParentCoordinates(center);
		
		int n = 0;
		for (Button button : betLineButtons) {
			final BetLine betLine = (BetLine) button.getUserObject();

			boolean leftSide = (n++) % 2 == 0;
			int extraX = leftSide ? -out_x : out_x;

			// The line's start point is the button's own centre. The flag passed is true for
			// left-side buttons.
			betLine.setupInitPos(center.x + extraX, center.y + out_y, extraX < 0);
			button.setPosition(center.x + extraX, center.y + out_y, Align.center);
			// y drops only after a right-hand button, so each left/right pair shares a row.
			out_y -= !leftSide ? spaceY : 0;
		}
	}

	/**
	 * Uses a separate preferences file per game code, holding the betAmount, freePlay, quickSpin,
	 * availableBalance and potAmount_<bet> keys.
	 */
	public Preferences getPreferences() {
		return Gdx.app.getPreferences(getCode());
	}

	/**
	 * Returns the first promotion in list order that has not expired, whether it is upcoming or
	 * running. It updates lastState on every promotion it checks and returns null when all have
	 * expired.
	 */
	public Promotion getCurrentPromotion() {
		long now = System.currentTimeMillis();
		for (Promotion promotion : getPromotions()) {
			promotion.lastState = promotion.computeState(now);
			if (promotion.lastState == Promotion.STATE_EXPIRED)
				continue;

			return promotion;
		}

		return null;
	}

	/**
	 * Rebuilds the promotion box from scratch on each call. The old box is removed first, so only
	 * one is attached at a time.
	 */
	public void presentCurrentPromotion() {
		if (promotionContainer != null) {
			promotionContainer.remove();
			promotionContainer = null;
		}

		if (currentPromotion == null)
			return;

		promotionContainer = new VisTable();
		promotionContainer.defaults().space(8);
		addActor(promotionContainer);

		VisLabel titleLabel = new VisLabel(currentPromotion.title.toUpperCase(),
				"n-b-x-large-yellow");
		promotionContainer.add(titleLabel);

		VisTable statusTable = new VisTable();
		VisLabel messageLabel = new VisLabel("", "small");
		messageLabel.setAlignment(Align.center);
		messageLabel.setSize(96, 22);
		String message;
		Color color;
		Actor timeActor = messageLabel;
		// An upcoming promotion shows red status text and its start time as dd/MM HH:mm. Any other
		// state shows green text and a countdown of the milliseconds left until localEndTime.
		if (currentPromotion.lastState == Promotion.STATE_COMING) {
			message = "SLOT.EVENT.COMING";
			color = Color.RED;

			messageLabel.setText(StringUtil.formatDate(
					currentPromotion.startTime, "dd/MM HH:mm"));
		} else {
			message = "SLOT.EVENT.LEFT";
			color = Color.GREEN;

			DigitalCountdown countdown = new DigitalCountdown(
					currentPromotion.localEndTime - System.currentTimeMillis(),
					null, messageLabel);
			countdown.setShowHour(true);
			countdown.setSize(messageLabel.getWidth(), messageLabel.getHeight());
			messageLabel.setPosition(0, 0);
			timeActor = countdown;
		}

		message = GU.getString(message);

		VisLabel statusLabel = new VisLabel(message, "small", color);
		statusTable.add(statusLabel).height(22).row();
		statusTable.add(timeActor).height(22);

		statusTable.pack();

		promotionContainer.add(statusTable);

		// Promotions that are not upcoming pulse: they grow to 1.2 in 0.25 s, shrink back in 0.25
		// s and wait 2.5 s, a 3-second cycle scaled around the bottom edge.
		if (currentPromotion.lastState != Promotion.STATE_COMING) {
			promotionContainer.setTransform(true);
			promotionContainer.setOrigin(Align.bottom);
			promotionContainer.addAction(Actions.forever(Actions.sequence(
					Actions.scaleTo(1.2f, 1.2f, 0.25f),
					Actions.scaleTo(1, 1, 0.25f), Actions.delay(2.5f))));
		}

		layoutPromotion();
	}

	/**
	 * Checks the promotion every frame. When it expires, the next one (or none) is shown, and any
	 * other state change, such as upcoming to running, redraws the box so the start time or
	 * countdown matches the state.
	 */
	@Override
	public void act(float delta) {
		super.act(delta);

		// handle expired promotion
		if (currentPromotion != null) {
			long now = System.currentTimeMillis();
			int state = currentPromotion.computeState(now);
			if (state == Promotion.STATE_EXPIRED) {
				currentPromotion = getCurrentPromotion();
				presentCurrentPromotion();
			} else if (state != currentPromotion.lastState) {
				currentPromotion.lastState = state;
				presentCurrentPromotion();
			}
		}
	}

	public String formatBetLineCount(int count) {
		return GU.getString("SLOT.LINE") + ": " + count;
	}

	/**
	 * The total bet is the bet step times the number of selected lines, for example 100 × 20 =
	 * 2000.
	 */
	public void updateSelectedBetLineCount() {
		int count = getSelectedBetLines().size();
		int betAmount = getBetAmount();
		if (selectBetLineButton instanceof TextButton)
			((TextButton) selectBetLineButton).setText(formatBetLineCount(count));
		if (totalBetLabel != null)
			totalBetLabel.setValue(betAmount * count);
	}

	/**
	 * For an unknown id nothing is drawn, because the previous line was already removed.
	 */
	private void presentBetLine(byte betLine) {
		removeBetLine();
		BetLine data = getBetLineById().get(betLine);
		if (data == null)
			return;
		betLineDrawer = showBetLine(data);
	}

	public PolishLineDrawer createBetLine(byte betLine, float[] points) {
		return new PolishLineDrawer(points, getDrawable("slot_line"));
	}

	/**
	 * Builds a polyline whose first point is at the button and then one point per reel, at the
	 * reel's x and at the y of the row given by lineIds. topLineY puts the middle row on the
	 * machine's centre: with 3 rows and vspace 100, the rows sit at centre+100, centre and
	 * centre-100, and a lineIds value of 0 picks the top row.
	 */
	public PolishLineDrawer showBetLine(BetLine betLine) {
		float[] points = new float[betLine.lineIds.length * 2 + 2];
		points[0] = betLine.initPosX;
		points[1] = betLine.initPosY;

		float topLineY = slotMachine.getY() + (slotMachine.getHeight() + (getLineCount() - 1)
				* getMachineVSpace()) / 2f;

		for (int j = 0; j < betLine.lineIds.length; j++) {
			int idx = j;
			// When initPosFirst is false, the reel points are stored in reverse, so after the
			// start point the line runs from the last reel back to the first.
			if (!betLine.initPosFirst)
				idx = betLine.lineIds.length - idx - 1;

			int n = idx * 2 + 2;
			points[n] = slotMachine.getReels()[j].getX()
					+ slotMachine.getX();
			points[n + 1] = topLineY - betLine.lineIds[j]
					* getMachineVSpace();
		}

		PolishLineDrawer line = createBetLine(betLine.id, points);
		line.setTouchable(Touchable.disabled);
		// Inserted at child index 1, so the line draws above the first child and beneath every
		// child after it.
		addActorAt(1, line);

		return line;
	}

	private void removeBetLine() {
		if (betLineDrawer != null) {
			betLineDrawer.remove();
			betLineDrawer = null;
		}
	}

	/**
	 * Proceeds only when neither the panel nor the machine is spinning and auto spin is still
	 * checked. It is called after each spin finishes and on auto spin clicks.
	 */
	public void autoSpin() throws Exception {
		// good to spin
		if (spinning || slotMachine.isSpinning()
				|| !autoSpinCheckBox.isChecked())
			return;

		spinCallback.call();
	}

	/**
	 * Each rejection path below unchecks auto spin, so an auto run stops instead of retrying.
	 */
	public void spin() throws Exception {
		if(!isFreePlay() && ((App) GU.getApp()).isLoggedInAnonymous()) {
			new ShowLoginCallback().call();
			autoSpinCheckBox.setChecked(false);
			updateButtonsState();
			return;
		}
		
		final List<BetLine> selectedBetLines = getSelectedBetLines();
		if (selectedBetLines.isEmpty()) {
			displayMessage(GU.getString("SLOT.BET_LINE_EMPTY"), 2f);
			autoSpinCheckBox.setChecked(false);
			updateButtonsState();
			return;
		}

		final byte[] selectedLineIds = new byte[selectedBetLines.size()];

		int n = 0;
		for (BetLine line : selectedBetLines)
			selectedLineIds[n++] = line.id;

		// The cost is lines × bet minus the free spins used, capped at the line count. With 10
		// lines at 100 and 3 free spins left, the total is 1000 - 3×100 = 700.
		final CPlayer cplayer = GU.getCPlayer();
		final int betAmount = getBetAmount();
		long totalAmount = selectedLineIds.length * betAmount;
		
		long remainSpin = 0;
		if (remainSpinLabel != null) {
			remainSpin = Math.min(remainSpinLabel.getValue(), getSelectedBetLines().size());
			totalAmount -= remainSpin * betAmount;
		}
		
		// The balance is checked only in real-money mode.
		if (!isFreePlay() && cplayer.getChipAvailableBalance() < totalAmount) {
			String currency = GU.getString("MONEY_UNIT." + getCurrency());
			displayMessage(
					StringUtil.replaceAll(
							GU.getString("SLOT.BALANCE_NOT_ENOUGH"),
							"$currency$", currency), 2f);
			autoSpinCheckBox.setChecked(false);
			updateButtonsState();
			return;
		}
		
		// This check comes after the rejection paths, so a click during a running spin can still
		// show the login or balance message.
		if (spinning || slotMachine.isSpinning())
			return;
		
		spinning = true;

		if (remainSpinLabel != null)
			remainSpinLabel.setValue(remainSpinLabel.getValue() - remainSpin);

		// play spinning sound
		GU.playSound(getSoundSpinning());

		// Free play settles locally: the balance drops by the total and 2% of it goes into the pot
		// (700 adds 14). Both values are saved, the pot under the current bet step.
		if (isFreePlay()) {
			long newBalance = availableBalanceButton.getValue() - totalAmount;
			availableBalanceButton.setValue(newBalance);
			potAmountLabel.setValue((long) (potAmountLabel.getValue() + totalAmount * 0.02f));

			Preferences preferences = getPreferences();
			preferences.putLong("availableBalance", newBalance);
			preferences.putLong("potAmount_" + getBetAmount(), potAmountLabel.getValue());
			preferences.flush();
		} else {
			// Real-money mode deducts the cost from the player's chip balance before the reply
			// arrives.
			cplayer.setChipBalance(cplayer.getChipBalance() - totalAmount);
		}

		// Request layout: game code, currency byte, bet int, mode byte (0 for free play, 1 for
		// real money), then the selected line ids.
		OutboundMessage m = new OutboundMessage("SLOT_GAME.SPIN");
		m.writeAscii(getCode());
		m.writeByte((byte) getCurrency());
		m.writeInt(betAmount);
		m.writeByte((byte) (isFreePlay() ? 0 : 1));
		m.write(selectedLineIds);

		GU.send(m, new ResponseHandler() {
			@Override
			public boolean handle(InboundMessage inbound, boolean success,
					String error) throws Exception {
				// On failure, spinning is cleared so a new spin can start.
				if(!success) {
					spinning = false;
					return false;
				}
				
				// Reply layout: symbols, one skipped int, win, pot, jackpot flag, payout entries
				// (line id, payout id, rate), big-win flag, then free spins won and chests won.
				final byte[] reelSymbols = inbound.readBytes();
				inbound.readInt();
				final long winAmount = inbound.readLong();
				final long potAmount = inbound.readLong();
				final boolean jackpot = inbound.readByte() == 1;
				final Map<Byte, Payout> payoutByLineId = new LinkedHashMap<Byte, Payout>();
				int payoutSize = inbound.readByte();
				for (int i = 0; i < payoutSize; i++) {
					byte lineId = inbound.readByte();
					byte payoutId = inbound.readByte();
					// The rate arrives in hundredths, so 250 becomes 2.5.
					float payoutRate = inbound.readInt() / 100.0f;
					payoutByLineId.put(lineId, new Payout(null, payoutId,
							payoutRate));
				}

				final boolean bigWin = inbound.readByte() == 1;
				final byte spinCount = inbound.readByte();
				final byte chestCount = inbound.readByte();

				// The flat symbol array holds rows of reelCount entries, last row first. Each reel
				// gets three entries: index 0 from the third block and index 2 from the first.
				// With 5 reels, reel 1 takes indexes 11, 6 and 1.
				byte[][] reelSymbols2 = new byte[slotMachine.getReels().length][];
				for (int x = 0, l = slotMachine.getReels().length; x < l; x++) {
					reelSymbols2[x] = new byte[3];
					int i = x % l;
					reelSymbols2[x][0] = reelSymbols[i + l * 2];
					reelSymbols2[x][1] = reelSymbols[i + l * 1];
					reelSymbols2[x][2] = reelSymbols[i + l * 0];
				}

				// gather duration
				spinExtraDuration = getEndingDuration(winAmount, spinCount,
						chestCount, bigWin, jackpot);

				// Captured so the scheduled update can tell whether a pot refresh ran during the
				// reel animation. If one did, its newer values stand and the reply's balance and
				// pot are not applied.
				final long spinRetrievePotAmountTime = lastRetrievePotAmountTime;
				// The value animateSpin returns is passed as the schedule time, so the balance,
				// pot and result animation update once the reels have stopped.
				GU.schedule(new Callback() {
					@Override
					public void call() {
						if(lastRetrievePotAmountTime == spinRetrievePotAmountTime) {
							if(isFreePlay()) {
								long newBalance = availableBalanceButton.getValue() + winAmount;
								availableBalanceButton.setValue(newBalance);

								Preferences preferences = getPreferences();
								preferences.putLong("availableBalance", newBalance);

								// A free-play jackpot resets the pot to bet × 5000, the same
								// default retrievePotAmount uses, which gives 500000 for a bet of
								// 100.
								if(jackpot) {
									potAmountLabel.setValue(getBetAmount() * 5000);
									preferences.putLong("potAmount_" + getBetAmount(), potAmountLabel.getValue());
								}

								preferences.flush();
							} else
								potAmountLabel.setValue(potAmount);

							lastRetrievePotAmountTime = System.currentTimeMillis();
						}

						// Wrapped in an action so the result animation starts during the panel's
						// next act.
						addAction(Actions.run(new Runnable() {
							@Override
							public void run() {
								animateSpinResult(betAmount, winAmount,
										spinCount, chestCount, payoutByLineId,
										jackpot, bigWin);
							}
						}));
					}
				}, animateSpin(reelSymbols2));
				
				return true;
			}
		}, true, true);
	}
	
	/**
	 * Free play requires a mode toggle that exists and is checked.
	 */
	protected boolean isFreePlay() {
		return spinModeCheckBox != null && spinModeCheckBox.isChecked();
	}

	protected void animateSpinResult(int betAmount, long winAmount,
			byte spinCount, byte chestCount, Map<Byte, Payout> payoutByLineId,
			boolean jackpot, boolean bigWin) {
		// When nothing is won, the loss path gets -winAmount, which is at least 0. Otherwise the
		// counters add the spins and chests won to what was left.
		if (winAmount <= 0 && spinCount <= 0 && chestCount <= 0) {
			animateLostAmount(-winAmount);
		} else {
			animateWinAmount(betAmount, winAmount, spinCount, chestCount,
					payoutByLineId, jackpot, bigWin);
			if (totalWinLabel != null)
				totalWinLabel.setValue(winAmount);
			if (remainSpinLabel != null)
				remainSpinLabel.setValue(remainSpinLabel.getValue()
						+ spinCount);
			if (remainChestLabel != null)
				remainChestLabel.setValue(remainChestLabel.getValue()
						+ chestCount);
		}
	}

	/**
	 * The text is a "+" followed by the formatted money value. It is also used for spin and chest
	 * counts.
	 */
	public VisLabel createAnimatedWinAmountLabel(final long winAmount) {
		String text = "+" + StringUtil.formatLongMoney(winAmount);
		LabelStyle labelStyle = new LabelStyle();
		labelStyle.font = GU.getFont("n-b-large-yellow");
		VisLabel result = new VisLabel(text, labelStyle);
		result.setPosition(0, 0, Align.center);
		result.setAlignment(Align.center);

		return result;
	}

	/**
	 * Builds one row of amount and currency icon, spin count and spin icon, and chest count and
	 * chest icon, each included only when positive and separated by 12-wide spacers. Icons are
	 * scaled to height 40 with their aspect kept, so a 60×30 icon becomes 80×40. The row goes on
	 * the stage, not the panel, and is removed when the effect ends after spinExtraDuration.
	 */
	public void animateWinAmount(int betAmount, long winAmount,
			byte spinCount, byte chestCount, Map<Byte, Payout> payoutByLineId,
			boolean jackpot, boolean bigWin) {
		GU.playSound("win");

		for (Entry<Byte, Payout> entry : payoutByLineId.entrySet())
			animateWinLine(entry.getKey());

		final Table animatedGroup = new Table();
		animatedGroup.defaults().space(8);
		animatedGroup.setTransform(true);

		int n = 0;
		if (winAmount > 0) {
			Drawable goldIcon = GU.getDrawable("ic_currency_" + getCurrency());
			animatedGroup.add(createAnimatedWinAmountLabel(winAmount));
			VisImage goldImage = new VisImage(goldIcon);
			animatedGroup.add(goldImage).size(40 * goldIcon.getMinWidth()
					/ goldIcon.getMinHeight(), 40);
			n++;
		}

		if (spinCount > 0) {
			if (n > 0)
				animatedGroup.add().width(12); // spacer

			Drawable spinIcon = getSpinButtonDrawable();
			animatedGroup.add(createAnimatedWinAmountLabel(spinCount));

			VisImage spinImage = new VisImage(spinIcon);
			animatedGroup.add(spinImage).size(40 * spinIcon.getMinWidth()
					/ spinIcon.getMinHeight(), 40);

			n++;
		}

		if (chestCount > 0) {
			if (n > 0)
				animatedGroup.add().width(12); // spacer

			Drawable chestIcon = getDrawable("chest");
			animatedGroup.add(createAnimatedWinAmountLabel(chestCount));
			VisImage chestImage = new VisImage(chestIcon);
			animatedGroup.add(chestImage).size(40 * chestIcon.getMinWidth()
					/ chestIcon.getMinHeight(), 40);
		}

		animatedGroup.pack();
		animatedGroup.setOrigin(Align.center);

		// Jackpot takes precedence over big win, which takes precedence over a plain win. The name
		// selects the animation slot_effect_<name>.
		String effect = "win";
		if (jackpot)
			effect = "jackpot";
		else if (bigWin)
			effect = "bigwin";

		Actor effectActor = GU.createAnimation("slot_effect_" + effect,
				spinExtraDuration, new Callback() {
					@Override
					public void call() {
						animatedGroup.remove();
					}
				}, GU.getAtlas());

		positionWinAnimation(effect, animatedGroup, effectActor);

		GU.getStage().addActor(effectActor);
		GU.getStage().addActor(animatedGroup);
	}

	/**
	 * The spin icon prefers a Spine animation named "<code>_btn_spin" and falls back to the skin
	 * image of the same name.
	 */
	public Drawable getSpinButtonDrawable() {
		String name = getCode() + "_btn_spin";
		SpineDrawable spineDrawable = getSpineDrawable(name);
		if(spineDrawable != null)
			return spineDrawable;
		
		return getDrawable(name);
	}

	/**
	 * Rows wider than 620 are shrunk to fit, so a 775-wide row gets a scale of 0.8. The row grows
	 * from 0 to that scale in 0.5 s.
	 */
	public void positionWinAnimation(String effect, Table animatedGroup,
			Actor effectActor) {
		float scale = 1;
		if (animatedGroup.getWidth() > 620)
			scale = 620 / animatedGroup.getWidth();

		animatedGroup.setScale(0);
		animatedGroup.addAction(Actions.scaleTo(scale, scale, 0.5f));

		animatedGroup.setPosition(GU.clientHW(),
				GU.clientHH() - 152, Align.center);
	}

	/**
	 * Feedback for a loss here is the sound alone.
	 */
	public void animateLostAmount(long lostAmount) {
		GU.playSound("eat_lost");
	}

	public Drawable getMessageBg() {
		return GU.getDrawable("bg_headline");
	}

	/**
	 * Reads the "large" label style from this game's skin.
	 */
	public LabelStyle createMessageLabelStyle() {
		return getSkin().get("large", VisLabel.LabelStyle.class);
	}

	/**
	 * With a duration of 2: the popup grows for 0.5 s, holds for 1 s, then fades over 1 s
	 * alongside a 0.5 s delay, so that step lasts 1 s. The flag is then cleared and the group
	 * removed.
	 */
	public void displayMessage(String message, float duration) {
		if (isDisplayingMessage)
			return;

		VisLabel messageLabel = new VisLabel(message, createMessageLabelStyle());
		messageLabel.setAlignment(Align.center);
		messageLabel.setWrap(true);
		messageLabel.setWidth(640);
		messageLabel.setPosition(0, 0, Align.center);

		Image bg = new VisImage(getMessageBg());
		// The label width is fixed at 640, so the background is max(768, 280) = 768 wide.
		bg.setSize(Math.max(messageLabel.getWidth() * 1.2f, 280), messageLabel.getHeight());
		bg.setPosition(0, 0, Align.center);

		// Animate the message
		Group messageGroup = new Group();
		messageGroup.setOrigin(Align.center);
		messageGroup.addActor(bg);
		messageGroup.addActor(messageLabel);
		setMessagePosition(messageGroup);
		messageGroup.setScale(0, 0);
		addActor(messageGroup);

		isDisplayingMessage = true;
		messageGroup.addAction(Actions.sequence(Actions.scaleTo(0, 0), Actions
				.scaleTo(1, 1, duration / 4f),
				Actions.delay(duration / 2f),
				Actions.parallel(Actions.alpha(0, 1), Actions
						.delay(duration / 4f)), Actions.run(new Runnable() {
					@Override
					public void run() {
						isDisplayingMessage = false;
					}
				}), Actions.removeActor()));

		messageGroup.setTouchable(Touchable.disabled);
	}

	public void setMessagePosition(Group messageGroup) {
		messageGroup.setPosition(0, 0, Align.center);
	}

	public void animateWinLine(byte winLine) {
		animateWinLine(winLine, 4);
	}

	/**
	 * Each blink fades out for 0.25 s, back in for 0.25 s and holds for 0.25 s, so 4 blinks take 3
	 * s before a final 0.25 s fade and removal. Unknown ids are skipped.
	 */
	public void animateWinLine(byte winLine, int count) {
		BetLine betLine = getBetLineById().get(winLine);
		if (betLine == null)
			return;

		PolishLineDrawer line = showBetLine(betLine);
		line.addAction(Actions.sequence(
				Actions.repeat(count,
						Actions.sequence(Actions.alpha(0, 0.25f),
								Actions.alpha(1, 0.25f), Actions.delay(0.25f))),
				Actions.alpha(0, 0.25f), Actions.removeActor()));
	}

	public String getCode() {
		return code;
	}

	/**
	 * Returns a new list of the checked line buttons' data in button order, empty when none are
	 * checked.
	 */
	public List<BetLine> getSelectedBetLines() {
		final List<BetLine> list = new LinkedList<BetLine>();
		for (Button button : betLineButtons)
			if (button != null && button.isChecked())
				list.add((BetLine) button.getUserObject());
		return list;
	}

	public ChestItem[] getChestItems() {
		return chestItemsByGameCode.get(getCode());
	}

	public void setChestItems(ChestItem[] chestItems) {
		chestItemsByGameCode.put(getCode(), chestItems);
	}

	public Map<Byte, BetLine> getBetLineById() {
		return betLineDataByGameCode.get(getCode());
	}

	public void setBetLineById(Map<Byte, BetLine> betLineData) {
		// The setters overwrite the entry for this code, so a later reply replaces the data for
		// every panel of that game.
		betLineDataByGameCode.put(getCode(), betLineData);
	}

	public List<Payout> getPayouts() {
		return payoutsByGameCode.get(getCode());
	}

	public void setPayouts(List<Payout> payouts) {
		payoutsByGameCode.put(getCode(), payouts);
	}

	public List<Promotion> getPromotions() {
		return promotionsByGameCode.get(getCode());
	}

	public void setPromotions(List<Promotion> promotions) {
		promotionsByGameCode.put(getCode(), promotions);
	}

	/**
	 * In free play, a non-animated call restores the pot and balance from preferences (defaulting
	 * to bet × 5000 and 1000000) and snaps the labels to them, while animated calls do nothing. In
	 * real-money mode, a non-animated call snaps the balance to the chip balance, and the pot is
	 * requested and animated only when animate is set.
	 */
	public synchronized void retrievePotAmount(final boolean animate) {
		if(isFreePlay()) {
			if(!animate) {
				Preferences preferences = getPreferences();
				long potAmount = preferences.getLong("potAmount_" + getBetAmount(), getBetAmount() * 5000);
				long availableBalance = preferences.getLong("availableBalance", 1000000);
				potAmountLabel.setValue(potAmount);
				potAmountLabel.finishAnimation();
				
				if(availableBalanceButton != null) {
					availableBalanceButton.setValue(availableBalance);
					availableBalanceButton.finishAnimation();
				}
			}
			
			// Returning here leaves lastRetrievePotAmountTime unchanged in free play.
			return;
		}
		
		if (!animate && availableBalanceButton != null) {
			availableBalanceButton.setValue(GU.getCPlayer().getChipBalance());

			availableBalanceButton.finishAnimation();
		}
		
		// The pot is requested only for a bet above zero.
		if (getBetAmount() > 0) {
			try {
				OutboundMessage m = new OutboundMessage("SLOT_GAME.GET_POT_AMOUNT");
				m.writeAscii(getCode());
				m.writeInt(getBetAmount());
				m.writeByte((byte) getCurrency());
				GU.send(m, new ResponseProcessor() {
					@Override
					public void process(InboundMessage inbound)
							throws Exception {
						potAmountLabel.setValue(inbound.readLong());
						if (!animate)
							potAmountLabel.finishAnimation();
					}
				}, false, false);
			} catch (Exception e) {
				GU.handleException(e);
			}
		}
		
		// The time is stamped whether or not a request was sent.
		lastRetrievePotAmountTime = System.currentTimeMillis();
	}

	/**
	 * Requests the remaining free spins and chests for the current bet and currency. The callback
	 * receives them as {spins, chests}.
	 */
	public void retrieveInventory(final ArgCallback<long[]> callback) {
		try {
			OutboundMessage m = new OutboundMessage("SLOT_GAME.GET_INVENTORY");
			m.writeAscii(getCode());
			m.writeInt(getBetAmount());
			m.writeByte((byte) getCurrency());
			GU.send(m, new ResponseProcessor() {
				@Override
				public void process(InboundMessage inbound) throws Exception {
					long remainSpin = inbound.readLong();
					long remainChest = inbound.readLong();
					callback.call(new long[] { remainSpin, remainChest });
				}
			}, false, false);
		} catch (Exception e) {
			GU.handleException(e);
		}
	}

	/**
	 * Must complete before init. Reply layout: bet lines (id and row per reel), payouts (item code
	 * and count pairs, payout id, rate), chest items, then bet steps. Each count is read as one
	 * signed byte.
	 */
	public void retrieveConfig(final Callback callback) {
		try {
			OutboundMessage m = new OutboundMessage("SLOT_GAME.GET_SLOT_DATA");
			m.writeAscii(getCode());
			GU.send(m, new ResponseProcessor() {
				@Override
				public void process(InboundMessage inbound) throws Exception {
					Map<Byte, BetLine> betLineData = new LinkedHashMap<Byte, BetLine>();
					byte lineCount = inbound.readByte();
					for (int i = 0; i < lineCount; i++) {
						byte lineId = inbound.readByte();
						byte[] lineIds = inbound.readBytes();
						betLineData.put(lineId, new BetLine(lineId, lineIds));
					}

					//read payouts
					List<Payout> payouts = new LinkedList<Payout>();
					int payoutSize = inbound.readByte();
					for (int i = 0; i < payoutSize; i++) {
						Map<Byte, Byte> requiredAmountByItemCode = new TreeMap<Byte, Byte>();
						byte elementIdCount = inbound.readByte();
						for (int x = 0; x < elementIdCount; x++) {
							byte itemCode = inbound.readByte();
							byte requiredCount = inbound.readByte();
							requiredAmountByItemCode.put(itemCode, requiredCount);
						}
						byte payoutId = inbound.readByte();
						float payoutRate = inbound.readInt() / 100f;
						payouts.add(new Payout(requiredAmountByItemCode, payoutId, payoutRate));
					}

					// read chest items
					int itemCount = inbound.readByte();
					ChestItem[] chestItems = new ChestItem[itemCount];
					for (int i = 0; i < itemCount; i++) {
						// The first byte of each chest entry is read and skipped.
						inbound.readByte();
						ChestItem chestItem = new ChestItem();
						chestItem.prizeType = inbound.readByte();
						chestItem.rate = inbound.readInt() / 100f;
						chestItem.desc = inbound.readString();
						chestItems[i] = chestItem;
					}

					setBetLineById(betLineData);
					setPayouts(payouts);
					setChestItems(chestItems);
					
					//read bet amount values
					int betAmountLength = inbound.readByte();
					// The bet steps go to this panel's own field, unlike the line, payout and
					// chest data, which go to the shared static maps.
					betAmountValues = new int[betAmountLength];
					for(int i = 0; i < betAmountLength; i++)
						betAmountValues[i] = inbound.readInt();

					if (callback != null)
						callback.call();
				}
			}, false, true);
		} catch (Exception e) {
			GU.handleException(e);
		}
	}

	/**
	 * Replaces the promotion list for this code and then runs the callback. init's
	 * getCurrentPromotion depends on it having run.
	 */
	public void retrievePromotion(final Callback callback) {
		try {
			OutboundMessage m = new OutboundMessage(
					"SLOT_GAME.GET_PROMOTION");
			m.writeAscii(getCode());
			GU.send(m, new ResponseProcessor() {
				@Override
				public void process(InboundMessage inbound) throws Exception {
					List<Promotion> promotions = new LinkedList<Promotion>();
					long serverTime = inbound.readLong(); 
					// timeDiff is the server clock minus the local clock, so a server 1000 ms
					// ahead gives 1000. Each Promotion receives this offset.
					long timeDiff = serverTime - System.currentTimeMillis();

					int c = inbound.readByte();
					for (int i = 0; i < c; i++) {
						long startTime = inbound.readLong();
						long duration = inbound.readLong();
						String title = inbound.readAscii();
						Date startDate = new Date(startTime);
						promotions.add(new Promotion(startDate, timeDiff,
								duration, title));
					}

					// Dev mode adds a 30-minute "x2" promotion that, with even odds, either began
					// 100 s ago (running) or begins 10000 s from now (upcoming).
					if (GU.isInDevMode()) {
						long now = System.currentTimeMillis();

						int offset;
						// current promotion 30 min
						offset = Math.random() > 0.5 ? 100000 : -10000000;
						Date start = new Date(now - offset);
						promotions
								.add(new Promotion(start, 0, 30 * 60 * 1000, "x2"));
					}
					
					setPromotions(promotions);

					if (callback != null)
						callback.call();
				}
			}, false, true);
		} catch (Exception e) {
			GU.handleException(e);
		}
	}
	
	/**
	 * The "SLOT.RESELECT" caption gets the yellow button and every other caption the blue glass
	 * one.
	 */
	protected VisTextButtonStyle getSelectBetLineButtonStyle(String caption) {
		VisTextButtonStyle selectBetLineButtonStyle = new VisTextButtonStyle();
		selectBetLineButtonStyle.up = GU.getDrawable(caption
				.equals("SLOT.RESELECT") ? "btn_yellow"
				: "btn_glass_blue");
		selectBetLineButtonStyle.font = GU
				.getFont("medium-sr-yellow");
		return selectBetLineButtonStyle;
	}

	public VisTextButton createPopupDialogButton(String caption) {
		VisTextButton actionButton = new VisTextButton(GU.getString(caption).toUpperCase(),
				getSelectBetLineButtonStyle(caption));
		actionButton.setSize(200, 58);

		return actionButton;
	}

	/**
	 * The caption key is both the dialog's object key and its callback key. The button text is
	 * replaced by the localized caption without upper-casing, and the cell takes the button's
	 * 200×58 size.
	 */
	public Cell addPopupDialogButton(AppDialog dialog, String caption,
			Callback callback) {
		VisTextButton actionButton = createPopupDialogButton(caption);
		actionButton.setText(GU.getString(caption));
		dialog.setObject(actionButton, caption);
		if (callback != null)
			dialog.addCallback(caption, callback);
		return dialog.getButtonsTable().add(actionButton)
				.size(actionButton.getWidth(), actionButton.getHeight());
	}

	/**
	 * Colours are given as RGBA8888 ints, and 0x230044ff is fully opaque.
	 */
	public BetLineButton createBetLineDialogButton(BetLine betLine) {
		ButtonStyle buttonStyle = new ButtonStyle();
		buttonStyle.up = getSkin().getDrawable("bet_line_option");
		LabelStyle labelStyle = new LabelStyle();
		labelStyle.background = getSkin().getDrawable("bg_bet_line");
		labelStyle.fontColor = new Color(0x230044ff);
		labelStyle.font = getSkin().getFont("small");
		return new BetLineButton(this, betLine, buttonStyle, labelStyle,
				"line_selected", "line_not_selected", 0x444444ff, 0xffffffff);
	}

	public Window.WindowStyle createPopupDialogStyle() {
		return getSkin().get("default", Window.WindowStyle.class);
	}

	/**
	 * The dialog's content area is at least 1080×520.
	 */
	public void formatPopupDialog(AppDialog dialog) {
		UI.applyDialog(dialog, true, true, true);
		dialog.getCell(dialog.getContentTable()).minSize(1080, 520);
	}

	public abstract void addFunctionButtons();

	/**
	 * Receives symbols indexed [reel][row], starts the reel animation, and its return value is
	 * used as the delay before the spin result is applied.
	 */
	protected abstract float animateSpin(byte[][] reelSymbols);

	public abstract Button createAutoSpinCheckBox();

	public abstract VisTextButtonStyle createAvailableBalanceButtonStyle();

	protected abstract VisTextButtonStyle createBetAmountButtonStyle();

	public Label.LabelStyle createCellLabelStyle(Object[] row, int i,
			RemoteDataPanel.Column column, int index) {
		return null;
	}

	protected abstract Button.ButtonStyle createChestButtonStyle();

	public Label.LabelStyle createHeaderLabelStyle() {
		return null;
	}

	public abstract Label.LabelStyle createPotAmountLabelStyle();

	public abstract Button createQuickSpinCheckBox();

	protected abstract Label.LabelStyle createRemainChestLabelStyle();

	protected abstract Label.LabelStyle createRemainSpinLabelStyle();

	protected abstract VisTextButtonStyle createSelectBetLineButtonStyle();

	public abstract Button createSpinButton();

	public abstract Button createSpinModeButton();

	public abstract Label.LabelStyle createTotalBetLabelStyle();

	public abstract Label.LabelStyle createTotalWinLabelStyle();

	public int getCurrency() {
		return GU.CURRENCY_CHIP;
	}

	/**
	 * Winning anything gives 5 s for a jackpot or big win and 3.5 s otherwise; winning nothing
	 * gives 1 s.
	 */
	public float getEndingDuration(long winAmount, byte spinCount,
			byte chestCount, boolean bigWin, boolean jackpot) {
		return winAmount > 0 || spinCount > 0 || chestCount > 0 ? jackpot || bigWin ? 5
				: 3.5f
				: 1;
	}

	public int getLineButtonDeltaY() {
		return 0;
	}

	public abstract int getLineButtonHPad();

	public abstract int getLineButtonVPad();

	public abstract int getLineCount();

	public float getLinePad() {
		return 4;
	}

	public float getLineSelectedH() {
		return 16;
	}

	public float getLineSelectedW() {
		return 16;
	}

	public abstract float getMachineHSpace();

	public abstract float getMachineVSpace();

	public abstract int getNumOfSprite();

	public abstract int getReelCount();

	public String getSoundSpinning() {
		return "spinning";
	}

	protected abstract void layoutPromotion();

	public void prepareDataPanel(RemoteDataPanel panel) {
	}

	public void prepareDataRow(RemoteDataPanel panel, Object[] row, int i) {
	}

	public void prepareHeaderRow(RemoteDataPanel panel) {
	}

	/**
	 * Filled from the config reply. The rate arrives in hundredths, so 1250 becomes 12.5.
	 */
	public static class ChestItem {
		public String desc;
		public byte prizeType;
		public float rate;
	}

}
