/*
 * Reskins the 5x3 slot panel with the "avenger_slot" skin, replacing inherited widget styles,
 * sizes and positions with fixed values. The constructor adjusts every skin font and adds a bottom
 * bar image and a title image. layoutUI then places the inherited widgets relative to the slot
 * machine's bounds (set in createSlotMachine) and the bottom bar, and hides several of them. It
 * looks up the help, history and rank buttons by the names addFunctionalButton gives them, so
 * those buttons must already exist. animateWinAmount builds a reward table and an effect animation
 * on the stage, and positionWinAnimation scales and places the table.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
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
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.Map;

public class AvengerSlotPanel extends SlotPanel5x3 {
	private Image bgBottom, title;
	
	public AvengerSlotPanel(int gameId) {
		super("avenger_slot");
		
		// Each font's data is changed in place, so other users of these font objects see the
		// change. Running this again on the same fonts raises the ascent again; with scaleY 1.5
		// each pass adds 3.
		for (BitmapFont font : this.getSkin().getAll(BitmapFont.class).values()) {
			final BitmapFont.BitmapFontData data = font.getData();
			GU.upperCase(data);
			data.ascent += 2*data.scaleY;
		}
		
		bgBottom = new VisImage(this.getSkin().getDrawable("bg_bottom"));
		bgBottom.setSize(826, 100);
		this.addToRoot(bgBottom, false);
		
		title = new VisImage(this.getSkin().getDrawable("title"));
		title.setSize(314, 79);
		this.addToRoot(title, false);
	}
	
	public void layoutUI() throws Exception {
		super.layoutUI();
		
		// Anchor for the right-aligned row of function buttons: 80 right of the machine's right
		// edge and 10 above its top.
		final float functionButtonRight = slotMachine.getX() + slotMachine.getWidth() + 80;
		final float functionButtonY =  slotMachine.getY() + slotMachine.getHeight() + 10;
		
		final Button helpButton = (Button)this.findActor("function_help");
		helpButton.setPosition(functionButtonRight, functionButtonY, Align.bottomRight);
		final Button historyButton = (Button)this.findActor("function_history"); 
		// Each button's right edge goes at the previous button's left x minus 20, giving a 20-unit
		// gap; the row runs help, history, rank from right to left. findActor returns null for a
		// missing name, which would fail here.
		historyButton.setPosition(helpButton.getX() - 20, functionButtonY, Align.bottomRight);
		this.findActor("function_rank").setPosition(historyButton.getX() - 20, functionButtonY, Align.bottomRight);
		listTopPlayerButton.setVisible(false);
		
		// Baseline for the bottom-bar widgets, 20 above -GU.clientHH(), the y used below as the
		// bottom edge of bgBottom and spinButton.
		final float bottomY = 20 - GU.clientHH();
		
		title.setPosition(0, slotMachine.getY() + slotMachine.getHeight() + 50, Align.center);
		availableBalanceButton.setPosition(0, title.getY() + title.getHeight() - 10, Align.bottom);
		// Centered at x=-120 with width 826, the bar's left edge is -533 and its right edge 293.
		// The spin button starts at that right edge, and the offsets below (710, 680, 152, 180,
		// 300) are measured from bgBottom.getX().
		bgBottom.setPosition(-120, -GU.clientHH(), Align.bottom);
		spinButton.setPosition(bgBottom.getX() + bgBottom.getWidth(), -GU.clientHH(), Align.bottomLeft);
		
		quickSpinCheckBox.setPosition(bgBottom.getX() + 710, bottomY, Align.bottomLeft);
		autoSpinCheckBox.setVisible(false);
		
		potAmountLabel.setSize(242, 42);
		// With Align.center and width 242, the label's center x ends up at bgBottom.getX() + 559;
		// for a left edge of -533 that is 26.
		potAmountLabel.setPosition(bgBottom.getX() + 680 - potAmountLabel.getWidth() / 2, bottomY + 28, Align.center);
		
		selectBetLineButton.setPosition(bgBottom.getX() + 152, bottomY + 22, Align.bottomLeft);
		totalBetLabel.setPosition(bgBottom.getX() + 180, bottomY + 4, Align.bottomLeft);
		
		// Every bet amount button is placed at the same spot and cannot be touched, so touches on
		// that area go to other actors.
		for (Button button : betAmountButtons) { 
			button.setTouchable(Touchable.disabled);
			button.setPosition(bgBottom.getX() + 300, bottomY, Align.bottom);
		}
		
		// Puts the chest button's bottom-right corner at the help button's top-right corner,
		// directly above it.
		chestButton.setPosition(helpButton.getX() + helpButton.getWidth(), helpButton.getY() + helpButton.getHeight(), Align.bottomRight);
		
		spinModeCheckBox.setVisible(false);
		totalWinLabel.setVisible(false);
		remainSpinLabel.setVisible(false);
	}
	
	protected void layoutPromotion() {
		promotionContainer.setPosition(slotMachine.getX() + slotMachine.getWidth() + 160, slotMachine.getY() + slotMachine.getHeight() / 2, Align.left);
	}
	
	public void addFunctionalButton(final String iconName, final Callback onClickCallback) {
		final VisImageButton button = UI.createImageButton(this.getDrawable(iconName), this.getDrawable("bg_function"), onClickCallback);
		button.setName("function_" + iconName);
		this.addToRoot(button, true);
	}
	
	public Button createQuickSpinCheckBox() {
		final VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();
		style.checked = this.getDrawable("btn_quick_spin_ck");
		style.up = this.getDrawable("btn_quick_spin");
		style.font = this.getFont("small");
		return new VisTextButton(GU.getString(""), style);
	}
	
	/**
	 * The "win" sound plays for every call. The jackpot or big-win choice below only changes which
	 * animation is used. Each payout key is passed to animateWinLine.
	 */
	public void animateWinAmount(final int betAmount, final long winAmount, final byte spinExtra, final byte chest, Map<Byte, Payout> payouts, boolean jackpot, boolean bigWin) {
		String effect = "win";
		GU.playSound(effect);
		for (Map.Entry<Byte, Payout> entry : payouts.entrySet()) { 
			this.animateWinLine(entry.getKey());
		}
		
		final Table winAmountTable = new Table();
		winAmountTable.defaults().space(8);
		winAmountTable.setBackground(this.getSkin().getDrawable("bg_win_amount"));
		winAmountTable.setTransform(true);
		
		// count records whether an earlier group was added, so a 12-wide spacer goes only between
		// groups. The chest block is last, so it does not increment count. With all three values
		// zero, the table holds only its background.
		int count = 0;
		if (winAmount > 0) {
			final Drawable currencyDrawable = GU.getDrawable("ic_currency_" + this.getCurrency());
			winAmountTable.add(this.createAnimatedWinAmountLabel(winAmount));
			// Icons are scaled to height 40 and keep their aspect ratio; a 60x30 drawable becomes
			// 80x40.
			winAmountTable.add(new VisImage(currencyDrawable)).size(40*currencyDrawable.getMinWidth()/currencyDrawable.getMinHeight(), 40);
			count++;
		}
		if (spinExtra > 0) {
			if (count > 0) winAmountTable.add().width(12);
			final Drawable spinDrawable = this.getSpinButtonDrawable();
			winAmountTable.add(this.createAnimatedWinAmountLabel(spinExtra));
			winAmountTable.add(new VisImage(spinDrawable)).size(40*spinDrawable.getMinWidth()/spinDrawable.getMinHeight(), 40);
			count++;
		}
		if (chest > 0) {
			if (count > 0) winAmountTable.add().width(12);
			final Drawable chestDrawable = this.getDrawable("chest");
			winAmountTable.add(this.createAnimatedWinAmountLabel(chest));
			winAmountTable.add(new VisImage(chestDrawable)).size(40*chestDrawable.getMinWidth()/chestDrawable.getMinHeight(), 40);
		} 
		
		winAmountTable.pack();
		// A centered origin makes the scale action in positionWinAnimation grow the table from its
		// middle.
		winAmountTable.setOrigin(Align.center);
		
		if (jackpot) {
			effect = "jackpot";
		} else if (bigWin) {
			effect = "bigwin";
		}
		
		// The callback removes the table, tying the table's lifetime to the animation created
		// here.
		final Actor animation = GU.createAnimation("avenger_slot_effect_" + effect, this.spinExtraDuration, new Callback() {
			public void call() {
				winAmountTable.remove();
			} 
		}, this.getAtlas());
		this.positionWinAnimation(effect, winAmountTable, animation);
		
		// The animation is added before the table, so the table draws on top of it.
		GU.getStage().addActor(animation);
		GU.getStage().addActor(winAmountTable);
	}
	
	public void positionWinAnimation(final String effect, final Table table, final Actor animation) {
		float actionScale = 1f;
		// Caps the final width at 620. A 775-wide table ends at scale 0.8; narrower tables end at
		// full size.
		if (table.getWidth() > 620) {
			actionScale = 620f / table.getWidth();
		} 
		
		// Starts invisible at scale 0 and grows to the target scale over half a second.
		table.setScale(0);
		table.addAction(Actions.scaleTo(actionScale, actionScale, 0.5f));
		// Jackpot tables sit 200 lower than other tables.
		table.setPosition(GU.clientHW(), GU.clientHH() - (effect.equals("jackpot") ? 200 : 0), Align.center);
	}
	
	public VisTextButton.VisTextButtonStyle createBetAmountButtonStyle() {
		// Color ints are RGBA8888, so the last byte FF is full opacity.
		return createProperTextButtonStyle(null, "small", new Color(0xFDFE27FF));
	}
	
	public BetLineButton createBetLineDialogButton(final BetLine betLine) {
		final Button.ButtonStyle style = new Button.ButtonStyle();
		style.up = this.getSkin().getDrawable("bet_line_option");
		final Label.LabelStyle lineLabelStyle = new Label.LabelStyle();
		lineLabelStyle.background = this.getSkin().getDrawable("bg_bet_line");
		lineLabelStyle.font = this.getSkin().getFont("small");
		return new BetLineButton(this, betLine, style, lineLabelStyle, "line_selected", "line_not_selected", 0x444444FF, 0xFFFFFFFF, false);
	}
	
	public Button createListTopPlayerButton() {
		return UI.createImageButton(this.getSkin(), "rank", null);
	}
	
	public Label.LabelStyle createTotalBetLabelStyle() {
		return createProperLabelStyle(null, "small", new Color(0xEEEE27FF));
	}
	
	protected VisTextButton.VisTextButtonStyle createSelectBetLineButtonStyle() {
		return createProperTextButtonStyle(null, "small", new Color(0xEEEE27FF));
	}
	
	public Label.LabelStyle createTotalWinLabelStyle() {
		return createProperLabelStyle(null, "small", new Color(0xEEEE27FF));
	}
	
	public String formatBetLineCount(final int lineCount) {
		// Plain decimal text with no padding or suffix; 25 becomes "25".
		return String.valueOf(lineCount);
	}
	
	public VisTextButton.VisTextButtonStyle createAvailableBalanceButtonStyle() {
		return createProperTextButtonStyle("btn_available", "x-large", new Color(0xF7E68AFF));
	}
	
	public AnimatedNumberLabel createPotAmountLabel() {
		// Starts with empty text until an amount is set.
		return createAnimatedLabel(createPotAmountLabelStyle(), "");
	}
	
	public VisLabel createAnimatedWinAmountLabel(long winAmount) {
		// Also used for spin-extra and chest counts, so those show with "+" and money formatting,
		// since the bytes widen to long.
		final String text = "+" + StringUtil.formatLongMoney(winAmount);
		final Label.LabelStyle style = new Label.LabelStyle();
		style.font = GU.getFont("n-b-large-yellow");
		final VisLabel label = new VisLabel(text, style);
		label.setPosition(0, 0, Align.center);
		label.setAlignment(Align.center);
		return label;
	}
	
	public Label.LabelStyle createPotAmountLabelStyle() {
		return createProperLabelStyle(null, "x-large", new Color(0xEEEE27FF));
	}
	
	public SlotMachine createSlotMachine() {
		// Size and centered position are fixed here; layoutUI and layoutPromotion derive their
		// placements from these bounds.
		final SlotMachine machine = super.createSlotMachine();
		machine.setSize(970, 451);
		machine.setPosition(0, -24, Align.center);
		return machine;
	}
	
	public int getLineButtonDeltaY() {
		return -2;
	}
	
	public int getLineButtonHPad() {
		return 72;
	}
	
	public int getLineButtonVPad() {
		return -28;
	}
	
	public float getLinePad() { 
		return 4;
	}
	
	public float getLineSelectedH() {
		return 12;
	}
	
	public float getLineSelectedW() {
		return 12;
	}
	
	public void formatPopupDialog(final AppDialog dialog) {
		super.formatPopupDialog(dialog);
		// Color(0) is fully transparent, so the title label's background draws nothing.
		dialog.getTitleLabel().getStyle().background = GU.tint("white", new Color(0));
		// Negative top padding lifts the title above the table's top edge; the left padding shifts
		// it right.
		dialog.getTitleTable().padTop(-52).padLeft(110);
	}
	
	protected Cell addPopupCloseButton(final AppDialog dialog, VisImageButton closeButton) {
		closeButton.debugAll();
		final Cell cell = super.addPopupCloseButton(dialog, closeButton);
		// The negative right padding places the close button 100 beyond the cell's right side.
		cell.padTop(125).padRight(-100);
		return cell;
	}

	public float getMachineVSpace() {
		return 150.3f;
	}
	
	public float getMachineHSpace() {
		return 194;
	}
}
