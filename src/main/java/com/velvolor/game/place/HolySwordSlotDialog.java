/*
 * A slot dialog whose panel is a 3x3 slot machine named "holy_sword_slot", restyled and placed for
 * this game. createSlotPanel returns an anonymous SlotPanel3x3 whose overrides supply custom
 * buttons, check boxes and label styles, and place the children at fixed coordinates. init() adds
 * a looping title animation, which layoutUI() later positions. The dialog itself only restyles its
 * close button and moves it after the base layout.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.core.slot.SlotNakedDialog;
import com.velvolor.game.core.slot.SlotPanel;
import com.velvolor.game.core.slot.SlotPanel3x3;
import com.velvolor.game.ui.SpineActor;
import com.velvolor.game.ui.VHSkin;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class HolySwordSlotDialog extends SlotNakedDialog {
	
	@Override
	public SlotPanel createSlotPanel() {
		return new SlotPanel3x3("holy_sword_slot") {
			// Created in init(), so layoutUI must run after init or the setPosition call on it
			// fails.
			private SpineActor holySwordTxtActor;
			
			@Override
			public void init() {
				super.init();
				
				holySwordTxtActor = GU.createSpineActor(GU.getAtlas(), "anim/txt_holy_sword.json", 8);
				// Plays the skeleton's first animation on track 0, looping.
				holySwordTxtActor.getAnimationState().setAnimation(0, holySwordTxtActor.getSkeleton().getData().getAnimations().get(0), true);
				addToRoot(holySwordTxtActor, false);
			}
			
			@Override
			public VisTextButton.VisTextButtonStyle createBetAmountButtonStyle() {
				VisTextButton.VisTextButtonStyle buttonStyle = new VisTextButton.VisTextButtonStyle();
				buttonStyle.up = GU.getDrawable("btn_gray_round");
				buttonStyle.checked = GU.getDrawable("btn_yellow_round");
				buttonStyle.font = VisUI.getSkin().getFont("medium");
				buttonStyle.fontColor = Color.BLACK;
				return buttonStyle;
			}
			
			@Override
			public void layoutUI() throws Exception {
				// The machine is sized and centered before the base layout; the side buttons and
				// the spin row below are placed from its bounds afterwards.
				slotMachine.setSize(453, 306);
				slotMachine.setPosition(0, 12, Align.center);
				
				super.layoutUI();
				
				// x lies 72 units right of the machine's right edge, and y at its vertical middle.
				// If the machine keeps 453x306 centered at (0,12), then x = -226.5 + 453 + 72 =
				// 298.5 and y = -141 + 153 = 12.
				float x = slotMachine.getX() + slotMachine.getWidth() + 72;
				float y = slotMachine.getY() + slotMachine.getHeight() / 2;
				
				holySwordTxtActor.setPosition(0, 220);
				potAmountLabel.setPosition(0, 192);
				potAmountLabel.setAlignment(Align.center);
				
				betAmountButtons[0].setPosition(-170, -280, Align.center);
				betAmountButtons[1].setPosition(0, -280, Align.center);
				betAmountButtons[2].setPosition(170, -280, Align.center);

				// The rank, history and help buttons are found by the names given in
				// addFunctionalButton and stacked 80 apart in that column: y+80, y and y-80.
				findActor("function_" + getCode() + "_rank").setPosition(x, y + 80, Align.center);
				findActor("function_" + getCode() + "_history").setPosition(x, y, Align.center);
				findActor("function_" + getCode() + "_help").setPosition(x, y - 80, Align.center);
				
				// The spin row sits at y-220. The line button goes left of center; quick spin
				// starts 10 units past half the spin button's width, and auto spin follows it with
				// a 4-unit gap.
				spinButton.setPosition(0, y + -220, Align.center);
				selectBetLineButton.setPosition(-10 - selectBetLineButton.getWidth(), y + -220, Align.right);
				quickSpinCheckBox.setPosition(spinButton.getWidth() / 2 + 10, y + -220, Align.left);
				autoSpinCheckBox.setPosition(quickSpinCheckBox.getWidth() + quickSpinCheckBox.getX() + 4, y + -220, Align.left);
				
				// The inherited balance button is taken out of this layout.
				removeActor(availableBalanceButton);
			};
			
			@Override public void setMessagePosition(Group messageContainer) {
				messageContainer.setPosition(0, -50, Align.center);
			}
			
			@Override
			protected void layoutPromotion() {
				promotionContainer.setPosition(-300, 260, Align.center);
			}
			
			@Override
			public Button createSelectBetLineButton() {
				return createHsTaggedButton(GU.getString("SLOT.LINE"), 92);
			}
			// The button itself carries no text. Its caption is a child label centered at y = 50,
			// which equals the button's height, so it sits on the top edge.
			private VisTextButton createHsTaggedButton(String text, float width) {
				Label textLabel = new VisLabel(text, getHsLabelStyle());
				textLabel.setPosition(width / 2, 50, Align.center);
				
				VisTextButton button = UI.createTextButton("", "hs_select_betline", null);
				button.setSize(width, 50);
				button.addActor(textLabel);
				
				return button;
			}
			private Label.LabelStyle getHsLabelStyle() {
				return VisUI.getSkin().get("x-orange-tiny", Label.LabelStyle.class);
			}
			
			@Override
			public void addFunctionalButton(String functionCode, Callback listener) {
				VisImageButton button = UI.createImageButton(functionCode, "btn_circle_purple", listener);
				// The "function_" prefix is what the findActor lookups in layoutUI search for, so
				// the two must change together.
				button.setName("function_" + functionCode);
				addToRoot(button, true);
			}
			
			@Override
			public Button createQuickSpinCheckBox() {
				return createHsTaggedCheckbox(GU.getString("SLOT.QUICK_SPIN"), "quick_spin_checkbox", 92);
			}
			@Override
			public Label.LabelStyle createPotAmountLabelStyle() {
				return VHSkin.createLabelStyle("small").fontColor(new Color(0xFFE900FF));
			}
			

			@Override
			public Button createAutoSpinCheckBox() {
				return createHsTaggedCheckbox(GU.getString("SLOT.AUTO_SPIN"), "auto_spin_checkbox", 92);
			}
			private VisCheckBox createHsTaggedCheckbox(String text, String id, float width) {
				return createHsTaggedCheckbox(text, id, "hs_checkbox_on", "hs_checkbox_off", width);
			}
			// Uses the given drawables for the checked and unchecked states and leaves the box's
			// own text empty. The caption is added as a child label at the top edge, as in
			// createHsTaggedButton, and the id becomes the actor name.
			private VisCheckBox createHsTaggedCheckbox(String text, String id, String checkedUpName, String unCheckedUpName, float width) {
				VisCheckBox.VisCheckBoxStyle cbStyle = new VisCheckBox.VisCheckBoxStyle();
				cbStyle.checked = GU.getDrawable(checkedUpName);
				cbStyle.up = GU.getDrawable(unCheckedUpName);
				cbStyle.font = VisUI.getSkin().getFont("tiny");
				
				VisCheckBox cb = new VisCheckBox("", cbStyle);
				cb.setSize(width, 50);
				
				Label textLabel = new VisLabel(text, getHsLabelStyle());
				textLabel.setAlignment(Align.center);
				textLabel.setPosition(width / 2, 50, Align.center);
				cb.addActor(textLabel);
				
				cb.setName(id);
				return cb;
			}

			
			/* Get Line button horizontal pad */
			@Override public int getLineButtonHPad() { return 12; }
			
			/* Get Line button Vertical pad (negative) */
			@Override public int getLineButtonVPad() { return -12; }
			
			@Override public float getMachineHSpace() { return 151; }
			@Override public float getMachineVSpace() {	return 102; }
		};
	}
	
	/**
	 * @see com.velvolor.game.core.slot.SlotNakedDialog#layoutUI(boolean)
	 */
	@Override protected void layoutUI(boolean init) throws Exception {
		super.layoutUI(init);
		// Placed after the base layout, so this position replaces whatever super.layoutUI set for
		// the close button.
		closeButton.setPosition(280, 220, Align.center);
	}
	
	@Override
	public Button createCloseButton(Callback listener) {
		return UI.createImageButton(getCode() + "_ic_close", "btn_circle_purple", listener);
	}
}
