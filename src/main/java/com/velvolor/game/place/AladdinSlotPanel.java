/*
 * Customizes a 5x3 slot panel with its own background, fonts, widget styles, sizes, screen
 * positions and win display. The constructor adjusts every skin font, adds a bottom background and
 * two image buttons that step the bet amount down or up by a factor of ten. layoutUI then places
 * the inherited widgets relative to the slot machine and the screen edges. A step checks the bet
 * button whose user object equals the new amount, refreshes the pot and line count, stores the
 * amount in preferences and calls betAmountChanged. animateWinAmount builds a row of amounts and
 * icons that positionWinAnimation scales in at screen center, plus an effect whose callback
 * removes that row.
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
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.core.slot.Payout;
import com.velvolor.game.core.slot.SlotMachine;
import com.velvolor.game.core.slot.SlotPanel5x3;
import com.velvolor.game.ui.AnimatedNumberLabel;
import com.velvolor.game.ui.AppDialog;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.Map;

public class AladdinSlotPanel extends SlotPanel5x3 {
	/**
	 * Bottom background, inserted by the constructor at child index 1 and pinned to the bottom
	 * screen edge in layoutUI.
	 */
	private Image bgBottom = new VisImage(getSkin().getDrawable("bg_bottom"));
	private VisImageButton btnPrevBetAmountValue, btnNextBetAmountValue;
	public AladdinSlotPanel() {
		super("aladdin_slot");
		// Add bgBottom just above the first child
		addActorAt(1, bgBottom);

		// Each skin font gets GU.upperCase applied to its data, and its ascent raised by twice its
		// vertical scale; with scaleY 1, ascent grows by 2.
		Iterable<BitmapFont> fonts = getSkin().getAll(BitmapFont.class).values();
		for (BitmapFont font : fonts) {
			BitmapFontData data = font.getData();
			GU.upperCase(data);
			data.ascent = data.ascent + data.scaleY * 2;
		}

		btnPrevBetAmountValue = new VisImageButton(createBtnControlBetAmount("btn_sub", "btn_sub_ck"));
		addActor(btnPrevBetAmountValue);
		btnPrevBetAmountValue.setSize(41, 56);
		GU.addClickCallback(btnPrevBetAmountValue, new Callback() {

			@Override
			public void call() {
				// At 100 or below the bet stays as it is; otherwise it is divided by ten, so 1000
				// becomes 100.
				int amount = getBetAmount();
				if (amount <= 100)
					return;
				amount /= 10;
				updateBetAmountButton(amount);
			}
		});
		
		btnNextBetAmountValue = new VisImageButton(createBtnControlBetAmount("btn_add", "btn_add_ck"));
		addActor(btnNextBetAmountValue);
		btnNextBetAmountValue.setSize(41, 56);
		GU.addClickCallback(btnNextBetAmountValue, new Callback() {

			@Override
			public void call() {
				// At 10000 or above the bet stays as it is; otherwise it is multiplied by ten, so
				// 1000 becomes 10000.
				int amount = getBetAmount();
				if (amount >= 10000)
					return;
				amount *= 10;
				updateBetAmountButton(amount);
			}
		});
	}
	
	@Override
	public void layoutUI() throws Exception {
		// Runs after the superclass layout so the positions set here replace the inherited ones.
		super.layoutUI();
		quickSpinCheckBox.setVisible(false);

		// The left screen edge is at minus half the client width, so the top row of function
		// buttons starts 128 in from it and 158 above the machine's top, with each next button 116
		// further right.
		float x = -GU.clientHW() + 128;
		float y = slotMachine.getY() + slotMachine.getHeight() + 158;

		Button btn = (Button) findActor("function_help");
		
		btn.setPosition(x, y, Align.topLeft);
		listTopPlayerButton.setPosition(x + 116, y, Align.topLeft);
		findActor("function_rank").setPosition(x + 232, y, Align.topLeft);

		// The pot label is centered horizontally over the machine, 18 above its top edge.
		y = slotMachine.getY() + slotMachine.getHeight() + 18;
		potAmountLabel.setSize(200, 32);
		potAmountLabel.setPosition(slotMachine.getX() + slotMachine.getWidth() / 2
				- potAmountLabel.getWidth() / 2, y);

		availableBalanceButton.setWidth(258);
		availableBalanceButton.setPosition(potAmountLabel.getX() + potAmountLabel.getWidth() + 220, y + 10, Align.bottom);

		bgBottom.setPosition(0, -GU.clientHH(), Align.bottom);

		y = slotMachine.getY();
		// The spin button hangs from the machine's bottom edge at x 0, and the two checkboxes sit
		// 23 below that edge on either side of it.
		spinButton.setPosition(0, y + 3, Align.top);
		spinModeCheckBox.setPosition(spinButton.getX() + 2, y - 23, Align.topRight);
		autoSpinCheckBox.setPosition(spinButton.getX() + spinButton.getWidth() - 8, y - 23, Align.topLeft);

		// The bottom row is chained from the screen's bottom edge. Totals extend right of the auto
		// spin box; leftward come the bet line button, the next step button, the bet buttons, the
		// previous step button and the history button. Each right-aligned piece takes its x from
		// the left edge of the piece before it.
		y = -GU.clientHH();
		totalBetLabel.setSize(198, 97);
		totalWinLabel.setSize(198, 97);
		totalBetLabel.setPosition(autoSpinCheckBox.getX() + autoSpinCheckBox.getWidth() + 30, y,
				Align.bottomLeft);
		
		totalWinLabel.setPosition(totalBetLabel.getX() + totalBetLabel.getWidth(), y, Align.bottomLeft);
		selectBetLineButton.setPosition(spinModeCheckBox.getX() - 20, y, Align.bottomRight);
		// The history button is fetched here but placed last, because its x depends on the
		// previous step button.
		btn = (Button) findActor("function_history");

		y += 4;
		btnNextBetAmountValue.setPosition(selectBetLineButton.getX() - 20, y + 1.5f, Align.bottomRight);
		// Every bet button is stacked at the same spot and made untouchable, so the bet changes
		// only through the two step buttons.
		for (Button betAmountButton : betAmountButtons) {
			betAmountButton.setTouchable(Touchable.disabled);
			betAmountButton.setPosition(btnNextBetAmountValue.getX() + 4,
					y, Align.bottomRight);
		}

		btnPrevBetAmountValue.setPosition(betAmountButtons[0].getX() + 4,
				y + 1.5f, Align.bottomRight);
		btn.setPosition(btnPrevBetAmountValue.getX() - 20, y, Align.bottomRight);

		remainSpinLabel.setVisible(false);
		
		// The chest button sits 46 below the top screen edge, with its right side 96 in from the
		// right edge.
		float chestY = GU.clientHeight() / 2 - 46;
		chestButton.setSize(258, 75);
		chestButton.setPosition(GU.clientHW() - 96, chestY, Align.right);
	}
	
	/**
	 * User objects of the bet buttons must be Integer for the unboxing cast to work. An amount
	 * with no matching button changes nothing, and a match does the refresh, the save and the
	 * notification.
	 */
	private void updateBetAmountButton(int betAmount) {
		for (Button btn : betAmountButtons) {
			if (betAmount == (int) btn.getUserObject()) {
				btn.setChecked(true);

				retrievePotAmount(false);
				updateSelectedBetLineCount();
				Preferences pref = getPreferences();
				pref.putInteger("betAmount", betAmount);
				pref.flush();
				betAmountChanged();
			}
		}
	}
	
	@Override
	public void animateWinAmount(int betAmount, long actualWinAmount, byte spinWinAmount, byte chestWinAmount, Map<Byte, Payout> lineHits, boolean jackpot, boolean isBigWin) {
		// Animate the winning lines
		GU.playSound("win");
		// Each hit line key gets its own line animation.
		for(Map.Entry<Byte, Payout> entry : lineHits.entrySet()) {
			animateWinLine(entry.getKey());
		}
		
		Table winAmountGroup = new Table();
		winAmountGroup.defaults().space(8);
		winAmountGroup.setTransform(true);
		
		// Counts the parts already added, so a 12-wide spacer cell goes only between parts, never
		// before the first.
		int counter = 0;
		
		if (actualWinAmount > 0) {
			Drawable coinDrawable = GU.getDrawable("ic_currency_" + getCurrency());
			
			Label lblWinAmount = createAnimatedWinAmountLabel(actualWinAmount);
		
			winAmountGroup.add(lblWinAmount);

			Image coinIcon = new VisImage(coinDrawable);
			// The icon is 40 high with its width kept in proportion; a 60 by 30 drawable is shown
			// at 80 by 40.
			winAmountGroup.add(coinIcon).size(40 * coinDrawable.getMinWidth() / coinDrawable.getMinHeight(), 40);
			++counter;
		}
		
		if (spinWinAmount > 0) {
			if (counter > 0) {
				winAmountGroup.add().width(12);
			}
			Drawable spinButtonDrawable = getSpinButtonDrawable();
			
			Label lblWinAmount = createAnimatedWinAmountLabel(spinWinAmount);
			
			winAmountGroup.add(lblWinAmount);

			Image coinIcon = new VisImage(spinButtonDrawable);
			winAmountGroup.add(coinIcon).size(40 * spinButtonDrawable.getMinWidth() / spinButtonDrawable.getMinHeight(), 40);
			++counter;
		}
		
		// The chest part is always last, so it does not raise the counter.
		if (chestWinAmount > 0) {
			if (counter > 0) {
				winAmountGroup.add().width(12);
			}
			Drawable chestButtonDrawable = getDrawable("chest");
			
			Label lblWinAmount = createAnimatedWinAmountLabel(chestWinAmount);
			
			winAmountGroup.add(lblWinAmount);

			Image coinIcon = new VisImage(chestButtonDrawable);
			winAmountGroup.add(coinIcon).size(40 * chestButtonDrawable.getMinWidth() / chestButtonDrawable.getMinHeight(), 40);
		}
		
		winAmountGroup.pack();
		winAmountGroup.setOrigin(Align.center);
		
		// Jackpot takes precedence over big win.
		String effectName = isBigWin ? "bigwin" : "win";
		if (jackpot)
			effectName = "jackpot";

		// The effect runs for spinExtraDuration, and its callback removes the win row when it
		// ends.
		Actor effect = GU.createAnimation("aladdin_slot_effect_" + effectName, spinExtraDuration,
				new Callback() {
					@Override
					public void call() {
						winAmountGroup.remove();
					}
				}, getAtlas());
		
		positionWinAnimation(effectName, winAmountGroup, effect);
		
		// The extra coin effect is shown only for big win and jackpot.
		if (!effectName.equals("win")) {
			Actor coinEffect = GU.createAnimation("aladdin_slot_effect_coin_" + effectName,
					spinExtraDuration, null, getAtlas());
			GU.getStage().addActor(coinEffect);
		}
		
		// Added after the coin effect, so the effect and then the win row draw on top.
		GU.getStage().addActor(effect);
		GU.getStage().addActor(winAmountGroup);
	}
	
	@Override
	public void positionWinAnimation(String effectName, Table winAmountGroup, Actor effect) {
		// Shrink the group so it is at most 620 wide
		float scale = winAmountGroup.getWidth() > 620 ? 620 / winAmountGroup.getWidth() : 1;
		// The row starts at scale 0 and grows to that scale over half a second around the center
		// origin set by the caller.
		winAmountGroup.setScale(0);
		// Plain wins sit 5 above the screen center, and big wins and jackpots 20 below it.
		float y = effectName.equals("win") ? 5 : -20;

		winAmountGroup.addAction(Actions.scaleTo(scale, scale, 0.5f));
		winAmountGroup.setPosition(GU.clientHW(), GU.clientHH() + y, Align.center);
	}
	
	private VisImageButton.VisImageButtonStyle createBtnControlBetAmount(String upDrawableName, String downDrawableName) {
		VisImageButton.VisImageButtonStyle style = new VisImageButton.VisImageButtonStyle();
		style.up = getSkin().getDrawable(upDrawableName);
		style.imageDown = getSkin().getDrawable(downDrawableName);
		return style;
	}

	@Override
	public VisTextButton.VisTextButtonStyle createBetAmountButtonStyle() {
		// The color 0xFF79CDFF is RGBA, so it is fully opaque; the same color is used for all the
		// small-font styles here.
		return createProperTextButtonStyle("btn_bet_amount", "small", new Color(0xFF79CDFF));
	}

	@Override
	public Button createListTopPlayerButton() {
		return UI.createImageButton(getSkin(), "top_player", "btn_function", null);
	}

	@Override
	public Label.LabelStyle createTotalBetLabelStyle() {
		return createProperLabelStyle("bg_total_bet", "small", new Color(0xFF79CDFF));
	}

	@Override
	protected VisTextButton.VisTextButtonStyle createSelectBetLineButtonStyle() {
		return createProperTextButtonStyle("btn_select_bet_line", "small", new Color(0xFF79CDFF));
	}

	@Override
	public Label.LabelStyle createTotalWinLabelStyle() {
		return createProperLabelStyle("bg_total_win", "small", new Color(0xFF79CDFF));
	}

	@Override
	public int getLineButtonHPad() {
		return 29;
	}

	@Override
	public int getLineButtonVPad() {
		return -44;
	}

	@Override
	public int getLineButtonDeltaY() {
		return -8;
	}

	@Override
	public float getMachineHSpace() {
		return 186.4f;
	}

	@Override
	public float getMachineVSpace() {
		return 173.3f;
	}

	@Override
	public String formatBetLineCount(int lineCount) {
		// The line count is shown as a bare decimal number.
		return String.valueOf(lineCount);
	}

	@Override
	public VisTextButton.VisTextButtonStyle createAvailableBalanceButtonStyle() {
		return createProperTextButtonStyle(null, "small", new Color(0xFF79CDFF));
	}

	@Override
	public AnimatedNumberLabel createPotAmountLabel() {
		return createAnimatedLabel(createPotAmountLabelStyle(), "");
	}

	@Override
	public Label.LabelStyle createPotAmountLabelStyle() {
		return createProperLabelStyle(null, "large");
	}

	@Override
	public SlotMachine createSlotMachine() {
		SlotMachine slot = super.createSlotMachine();
		// The machine is 932 by 520, with its center placed 30 below the origin.
		slot.setSize(932, 520);
		slot.setPosition(0, -30, Align.center);
		return slot;
	}

	@Override
	protected void layoutPromotion() {
		promotionContainer.setPosition(-276, 276, Align.center);
	}

	@Override
	public void formatPopupDialog(AppDialog dialog) {
		super.formatPopupDialog(dialog);
		// The title background is tinted with a color whose alpha is zero, which makes it
		// invisible.
		dialog.getTitleLabel().getStyle().background = GU.tint("white", new Color(0x00000000));
		dialog.getTitleTable().padTop(52).padLeft(0);
	}

	@Override
	protected Cell addPopupCloseButton(AppDialog dialog, VisImageButton btnClose) {
		Cell cell = super.addPopupCloseButton(dialog, btnClose);
		// Negative padding moves the close button 100 up and 60 right of its cell.
		cell.padTop(-100).padRight(-60);
		return cell;
	}
}
