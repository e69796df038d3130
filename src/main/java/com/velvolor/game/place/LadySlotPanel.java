/*
 * A five-by-three slot panel built with libGDX scene2d, styled from the "lady_slot" skin. The
 * constructor makes the skin fonts upper case and adds a bottom background bar. init then adds two
 * step buttons that move the bet amount down or up by a factor of ten. layoutUI places the
 * inherited widgets relative to the slot machine and hides the ones this skin does not use. init
 * must run before layoutUI, because layoutUI positions the step buttons that init creates; the
 * remaining overrides supply styles, the win animation and the help panel.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.BitmapFontData;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.core.slot.BetLine;
import com.velvolor.game.core.slot.BetLineButton;
import com.velvolor.game.core.slot.Payout;
import com.velvolor.game.core.slot.SlotMachine;
import com.velvolor.game.core.slot.SlotPanel5x3;
import com.velvolor.game.ui.AnimatedNumberLabel;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.VisTextButton.VisTextButtonStyle;

import java.util.Map;
import java.util.Map.Entry;

public class LadySlotPanel extends SlotPanel5x3 {
	/**
	 * Step buttons for the bet amount; init creates them and layoutUI places them beside
	 * betAmountButtons[0].
	 */
	private VisImageButton btnPrevBetAmountValue;
	private VisImageButton btnNextBetAmountValue;
	private Image bgBottom;

	public LadySlotPanel() {
		super("lady_slot");

		// Render all skin fonts in upper case and shift their ascent slightly
		for (BitmapFont font : getSkin().getAll(BitmapFont.class).values()) {
			BitmapFontData data = font.getData();
			GU.upperCase(data);
			// The ascent grows by twice the vertical scale, so a font with scaleY 1 gains 2 units
			// of ascent.
			data.ascent += data.scaleY * 2;
		}

		bgBottom = new VisImage(getSkin().getDrawable("bg_bottom"));
		// Fixed size of the bottom bar; layoutUI bottom-aligns it at x 0, y -GU.clientHH().
		bgBottom.setSize(1268, 109);
		addToRoot(bgBottom, false);
	}

	@Override
	public void init() {
		super.init();

		addActor(btnPrevBetAmountValue = new VisImageButton(createBtnControlBetAmount("btn_sub", "btn_sub_ck")));
		btnPrevBetAmountValue.setSize(51, 58);
		GU.addClickCallback(btnPrevBetAmountValue, new Callback() {
			@Override
			public void call() {
				int betAmount = getBetAmount();
				// Below this limit nothing happens, so 1000 steps down to 100 and 100 stays put.
				// Integer division means 150 would become 15, which only takes effect if some bet
				// button carries 15 as its user object.
				if (betAmount <= 100) return;
				int prevValue = betAmount / 10;
				updateBetAmountButton(prevValue);
			}
		});

		addActor(btnNextBetAmountValue = new VisImageButton(createBtnControlBetAmount("btn_add", "btn_add_ck")));
		btnNextBetAmountValue.setSize(51, 58);
		GU.addClickCallback(btnNextBetAmountValue, new Callback() {
			@Override
			public void call() {
				int betAmount = getBetAmount();
				// 1000 steps up to 10000, and a press at 10000 or above is ignored.
				if (betAmount >= 10_000) return;
				int nextValue = betAmount * 10;
				updateBetAmountButton(nextValue);
			}
		});
	}

	@Override
	public void layoutUI() throws Exception {
		super.layoutUI();

		// Everything here is placed relative to the machine that createSlotMachine sizes to
		// 878x536 and centres at (0, -24). That gives machineX -439 and machineY -292, so topY is
		// -292 + 536 + 40 = 284.
		float machineX = slotMachine.getX();
		float machineY = slotMachine.getY();
		float machineW = slotMachine.getWidth();
		float machineH = slotMachine.getHeight();
		float padding = 20;

		float topY = machineY + machineH + 40;
		Button functionHelp = (Button) findActor("function_help");
		// Help is placed by its bottom-right corner, and history and rank follow to its left. Each
		// one's right edge sits padding (20) left of the previous button's left edge. These names
		// come from addFunctionalButton's "function_" prefix.
		functionHelp.setPosition(machineX + 240, topY, Align.bottomRight);
		Button functionHistory = (Button) findActor("function_history");
		functionHistory.setPosition(functionHelp.getX() - padding, topY, Align.bottomRight);
		Actor functionRank = findActor("function_rank");
		functionRank.setPosition(functionHistory.getX() - padding, topY, Align.bottomRight);
		listTopPlayerButton.setVisible(false);

		// bottomY is padding (20) above -GU.clientHH(), the y at which bgBottom and the spin
		// button are bottom-aligned.
		float bottomY = padding - GU.clientHH();
		bgBottom.setPosition(0, -GU.clientHH(), Align.bottom);

		spinButton.setPosition(0, -GU.clientHH(), Align.bottom);
		spinModeCheckBox.setPosition(spinButton.getX() + 44, 4 - GU.clientHH(), Align.bottomRight);
		autoSpinCheckBox.setPosition(spinButton.getX() + spinButton.getWidth() - 58, 4 - GU.clientHH(), Align.bottomLeft);

		selectBetLineButton.setPosition(spinModeCheckBox.getX() - 40, bottomY, Align.bottomRight);
		// All bet amount buttons are stacked at one spot and made untouchable, so the bet can only
		// change through the two step buttons.
		for (Button btnBetAmount : betAmountButtons) {
			btnBetAmount.setTouchable(Touchable.disabled);
			btnBetAmount.setPosition(selectBetLineButton.getX() - 46, bottomY, Align.bottomRight);
		}

		// Because every bet button shares one position, the first is used as the anchor. The next
		// button overlaps its right edge by 12, and the prev button's right edge sits 10 inside
		// its left edge.
		btnNextBetAmountValue.setPosition(betAmountButtons[0].getX() + betAmountButtons[0].getWidth() - 12, bottomY - 4, Align.bottomLeft);
		btnPrevBetAmountValue.setPosition(betAmountButtons[0].getX() + 10, bottomY - 4, Align.bottomRight);

		totalBetLabel.setPosition(autoSpinCheckBox.getX() + autoSpinCheckBox.getWidth(), bottomY, Align.bottomLeft);
		// The total win label starts 30 to the right of the total bet label, which itself starts
		// at the auto spin checkbox's right edge.
		totalWinLabel.setPosition(totalBetLabel.getX() + totalBetLabel.getWidth() + 30, bottomY, Align.bottomLeft);

		potAmountLabel.setSize(232, 103);
		potAmountLabel.setPosition(machineX + machineW / 2, machineY + machineH, Align.bottom);

		// The balance button's right edge is 40 past the machine and its bottom is 10 below the
		// help button. The chest button takes the balance button's preferred width and sits on top
		// of it, overlapping by 10.
		availableBalanceButton.setPosition(machineX + machineW + 40, functionHelp.getY() - 10, Align.bottomRight);
		chestButton.setWidth(availableBalanceButton.getPrefWidth());
		chestButton.setPosition(availableBalanceButton.getX(), availableBalanceButton.getY() + availableBalanceButton.getHeight() - 10, Align.bottomLeft);

		remainSpinLabel.setVisible(false);
		quickSpinCheckBox.setVisible(false);
		for (Button btnBetLine: betLineButtons)
			btnBetLine.setVisible(false);
	}

	/**
	 * The requested amount is matched against each button's user object, cast to int. That cast
	 * unboxes an Integer and throws for null or for any other type. If no button matches (for
	 * example 15), nothing changes. On a match the button is checked, the pot is refreshed, the
	 * line count is updated, "betAmount" is saved and flushed, and then betAmountChanged runs.
	 */
	private void updateBetAmountButton(int betAmount) {
		for (Button btnBetAmount : betAmountButtons)
			if (betAmount == (int) btnBetAmount.getUserObject()) {
				btnBetAmount.setChecked(true);
				retrievePotAmount(false);
				updateSelectedBetLineCount();

				Preferences prefs = getPreferences();
				prefs.putInteger("betAmount", betAmount);
				prefs.flush();
				betAmountChanged();
			}
	}

	/**
	 * Only up and imageDown are set, so the pressed look comes from the image drawable while the
	 * background stays the up drawable.
	 */
	private VisImageButton.VisImageButtonStyle createBtnControlBetAmount(String upDrawableName, String checkDrawableName) {
		VisImageButton.VisImageButtonStyle btnStyle = new VisImageButton.VisImageButtonStyle();
		btnStyle.up = getSkin().getDrawable(upDrawableName);
		btnStyle.imageDown = getSkin().getDrawable(checkDrawableName);
		return btnStyle;
	}

	@Override
	public void addFunctionalButton(String type, Callback callback) {
		VisImageButton btn = UI.createImageButton(getDrawable(type), getDrawable("bg_function"), callback);
		// layoutUI finds these buttons by this name, so renaming a type breaks those findActor
		// lookups.
		btn.setName("function_" + type);
		addToRoot(btn, true);
	}

	@Override
	public Button createQuickSpinCheckBox() {
		VisTextButtonStyle btnStyle = new VisTextButtonStyle();
		btnStyle.checked = getDrawable("btn_quick_spin_ck");
		btnStyle.up = getDrawable("btn_quick_spin");
		btnStyle.font = getFont("medium");
		return new VisTextButton(GU.getString(""), btnStyle);
	}

	@Override
	public void animateWinAmount(int betAmount, long realPrize, byte spinCount, byte chestCount, Map<Byte, Payout> payoutsByLine, boolean jackpotWin, boolean bigWin) {
		String animationName = "win";
		// The sound is played before animationName is reassigned, so this method always plays
		// "win".
		GU.playSound(animationName);
		for (Entry<Byte, Payout> entry : payoutsByLine.entrySet()) {
			// Each key of payoutsByLine is the line number handed to animateWinLine.
			animateWinLine(entry.getKey());
		}

		Table tblAmount = new Table();
		tblAmount.defaults().space(8);
		tblAmount.setTransform(true);
		boolean hasAmount = false;
		if (realPrize > 0) {
			Drawable ticketDrawable = GU.getDrawable("ic_currency_" + getCurrency());
			tblAmount.add(createAnimatedWinAmountLabel(realPrize));
			tblAmount.add(new VisImage(ticketDrawable)).size(ticketDrawable.getMinWidth() * 40 / ticketDrawable.getMinHeight(), 40);
			hasAmount = true;
		}

		if (spinCount > 0) {
			if (hasAmount) tblAmount.add().width(12);
			Drawable spinDrawable = getSpinButtonDrawable();
			tblAmount.add(createAnimatedWinAmountLabel(spinCount));
			tblAmount.add(new VisImage(spinDrawable)).size(spinDrawable.getMinWidth() * 40 / spinDrawable.getMinHeight(), 40);
			hasAmount = true;
		}

		if (chestCount > 0) {
			if (hasAmount) tblAmount.add().width(12);
			Drawable chestDrawable = getDrawable("chest");
			tblAmount.add(createAnimatedWinAmountLabel(chestCount));
			tblAmount.add(new VisImage(chestDrawable)).size(chestDrawable.getMinWidth() * 40 / chestDrawable.getMinHeight(), 40);
		}
		tblAmount.pack();
		tblAmount.setOrigin(Align.center);

		// Jackpot takes precedence over big win; the chosen name picks both effect atlases and the
		// table offset in positionWinAnimation.
		if (jackpotWin) animationName = "jackpot";
		else if (bigWin) animationName = "bigwin";

		// This callback is the only code here that removes tblAmount from the stage.
		Actor effect = GU.createAnimation("lady_slot_effect_" + animationName, spinExtraDuration, new Callback() {
			@Override
			public void call() {
				tblAmount.remove();
			}
		}, getAtlas());

		Actor coinEffect = null;
		if (jackpotWin || bigWin)
			coinEffect = GU.createAnimation("lady_slot_effect_coin_" + animationName, spinExtraDuration, null, getAtlas());
		// Actors are added coin, effect, then table, so the amount table is drawn above both
		// effects.
		positionWinAnimation(animationName, tblAmount, effect);
		if (coinEffect != null)
			GU.getStage().addActor(coinEffect);
		GU.getStage().addActor(effect);

		GU.getStage().addActor(tblAmount);
	}

	@Override
	public void positionWinAnimation(String animationName, Table winAmountTable, Actor effect) {
		float scaleRatio = 1;
		// Tables wider than 620 are shrunk to fit, so a 775-wide table ends at scale 0.8. The
		// table starts at scale 0 and grows to that ratio over half a second.
		if (winAmountTable.getWidth() > 620)
			scaleRatio = 620 / winAmountTable.getWidth();
		winAmountTable.setScale(0);
		winAmountTable.addAction(Actions.scaleTo(scaleRatio, scaleRatio, .5f));

		// The table is centred, or 160 lower for a jackpot.
		winAmountTable.setPosition(GU.clientHW(), GU.clientHH() - (animationName.equals("jackpot") ? 160 : 0), Align.center);
	}

	@Override
	public VisTextButtonStyle createBetAmountButtonStyle() {
		return createProperTextButtonStyle("btn_bet_amount", "medium", new Color(0xFDFE27FF));
	}

	@Override
	public BetLineButton createBetLineDialogButton(BetLine bl) {
		ButtonStyle btnStyle = new ButtonStyle();
		btnStyle.up = getSkin().getDrawable("bet_line_option");

		LabelStyle lblStyle = new LabelStyle();
		lblStyle.background = getSkin().getDrawable("bg_bet_line");
		lblStyle.font = getSkin().getFont("small");

		return new BetLineButton(this, bl, btnStyle, lblStyle, "line_selected", "line_not_selected", 0x444444FF, 0xFFFFFFFF, false);
	}

	@Override
	public Button createListTopPlayerButton() {
		return UI.createImageButton(getSkin(), "rank", null);
	}

	@Override
	public LabelStyle createTotalBetLabelStyle() {
		return createProperLabelStyle("bg_total_bet", "medium", new Color(0xEEEE27FF));
	}

	@Override
	protected VisTextButtonStyle createSelectBetLineButtonStyle() {
		return createProperTextButtonStyle("btn_select_bet_line", "medium", new Color(0xEEEE27FF));
	}

	@Override
	public LabelStyle createTotalWinLabelStyle() {
		return createProperLabelStyle("bg_total_win", "medium", new Color(0xEEEE27FF));
	}

	@Override
	public String formatBetLineCount(int betLineCount) {
		// The count is shown as a plain decimal number, for example "20".
		return String.valueOf(betLineCount);
	}

	@Override
	public VisTextButtonStyle createAvailableBalanceButtonStyle() {
		return createProperTextButtonStyle("btn_available", "x-large", new Color(0xFF67D9FF));
	}

	@Override
	public AnimatedNumberLabel createPotAmountLabel() {
		// Starts with empty text until a pot amount is set.
		return createAnimatedLabel(createPotAmountLabelStyle(), "");
	}

	@Override
	public VisLabel createAnimatedWinAmountLabel(long amount) {
		// Spin and chest counts are bytes that widen to long, so they are also formatted as money,
		// each with a "+" prefix.
		String text = "+" + StringUtil.formatLongMoney(amount);
		LabelStyle labelStyle = new LabelStyle();
		labelStyle.font = getSkin().getFont("x-large");
		VisLabel winAmountLabel = new VisLabel(text, labelStyle);
		winAmountLabel.setPosition(0, 0, Align.center);
		winAmountLabel.setAlignment(Align.center);
		return winAmountLabel;
	}

	@Override
	public LabelStyle createPotAmountLabelStyle() {
		return createProperLabelStyle("bg_pot_amount", "x-large", new Color(0xEEEE27FF));
	}

	@Override
	public SlotMachine createSlotMachine() {
		SlotMachine sm = super.createSlotMachine();
		sm.setSize(878, 536);
		// The machine is centred 24 units below the origin; layoutUI derives every other position
		// from this box.
		sm.setPosition(0, -24, Align.center);
		return sm;
	}

	@Override
	protected void layoutPromotion() {
		// The promotion's left edge is 160 past the machine's right edge, and it is vertically
		// centred on the machine.
		promotionContainer.setPosition(slotMachine.getX() + slotMachine.getWidth() + 160, slotMachine.getY() + slotMachine.getHeight() / 2, Align.left);
	}

	@Override
	public void formatPopupDialog(AppDialog dialog) {
		super.formatPopupDialog(dialog);
		// Color(0) is RGBA8888 with every channel 0, so the title background is fully transparent.
		dialog.getTitleLabel().getStyle().background = GU.tint("white", new Color(0));
		dialog.getTitleTable().padTop(12).padLeft(110);
	}

	@Override
	protected Cell addPopupCloseButton(AppDialog dialog, VisImageButton btnClose) {
		Cell cell = super.addPopupCloseButton(dialog, btnClose);
		// The negative right pad pushes the close button 60 beyond its cell's right edge.
		cell.padTop(30).padRight(-60);
		return cell;
	}

	@Override
	public void createHelpPanel(Table content) {
		content.defaults().space(32);
		Table tblScatters = new Table();
		tblScatters.defaults().space(32);
		// Symbol indices 0 to 2 form the first table, matching the index < 3 scatter test in
		// addPrizeGroup.
		for (int i = 0; i < 3; i++) {
			addPrizeGroup(tblScatters, i);
		}

		Table tblSymbols = new Table();
		tblSymbols.defaults().space(32);
		for (int i = 3; i < symbols.length; i++)
			addPrizeGroup(tblSymbols, i);

		content.add(tblScatters).row();
		content.add(tblSymbols).padTop(30).row();
	}

	@Override
	public void addPrizeGroup(Table table, int index) {
		boolean scatter = index < 3;
		Table group = new VisTable();
		table.add(group).size(208, 220).padTop(44);
		group.setBackground(getDrawable("bg_payout"));

		Drawable symbol = symbols[index];
		group.add(new VisImage(symbol)).colspan(3).padTop(-symbol.getMinHeight() / 2 - 16).padBottom(-symbol.getMinHeight() / 2 + 80).row();

		VisTable tblLines = new VisTable();
		for (Payout payout : getPayouts()) {
			Byte amount = payout.countByType.get((byte) index);
			if (amount == null) continue;
			String rate = "";
			// prizeType 0 shows the rate as a multiplier, so rate 5 is written "x5"; other types
			// show the bare formatted rate.
			if (payout.prizeType == 0) {
				rate = "x";
			}
			rate += StringUtil.format(payout.rate, "#,###");
			String fontName = "medium";
			tblLines.add(new Label("x" + amount, getSkin(), "payout_count_" + (scatter ? "medium" : "small"))).expandX().left();
			// prizeType 10 replaces the rate and icon with a jackpot label spanning both columns.
			if (payout.prizeType == 10) {
				tblLines.add(new Label(GU.getString("SLOT.JACKPOT"), getSkin(), "payout_count_" + "medium")).colspan(2).padLeft(16).right();
			} else {
				tblLines.add(new Label(rate, getSkin(), "payout_rate_" + (scatter ? fontName : "small"))).expandX().padRight(4).padLeft(16).right();
				Drawable ticketDrawable;
				if (payout.prizeType == 11)
					ticketDrawable = getSpinButtonDrawable();
				else if (payout.prizeType == 12)
					ticketDrawable = getChestDrawable();
				else
					ticketDrawable = GU.getDrawable("ic_currency_" + getCurrency());
				// Icons are 28 wide, with height kept in proportion, so a 40x20 drawable becomes
				// 28x14.
				tblLines.add(new VisImage(ticketDrawable)).padTop(2).size(28, ticketDrawable.getMinHeight() * 28 / ticketDrawable.getMinWidth());
			}
			tblLines.row();
		}
		group.add(tblLines).padTop(10);
	}

	/**
	 * Fixed values for this skin: line button offsets and padding, line marker size, and machine
	 * spacing.
	 */
	@Override
	public int getLineButtonDeltaY() { return -2; }

	@Override
	public int getLineButtonHPad() { return 72; }

	@Override
	public int getLineButtonVPad() { return -28; }

	@Override
	public float getLinePad() { return 4; }

	@Override
	public float getLineSelectedH() { return 12; }

	@Override
	public float getLineSelectedW() { return 12; }

	@Override
	public float getMachineHSpace() { return 175.6f; }

	@Override
	public float getMachineVSpace() { return 178.6f; }
}
