/*
 * Defines a slot dialog whose panel is an anonymous SlotPanel3x3 with the "mario_slot" code,
 * overriding its styles, spacings and absolute positions. The panel's layoutUI sizes the machine,
 * runs the superclass layout, then adds a looping logo animation above the machine and places the
 * bet column on the left, spin controls on the right, the pot icon and label, and four function
 * buttons beside the logo. The dialog's own layoutUI then places the close button, whose image is
 * read from slotPanel, so createCloseButton needs the panel to exist already.
 */
package com.velvolor.game.place;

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
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class MarioSlotDialog extends SlotNakedDialog {

	@Override
	public SlotPanel createSlotPanel() {
		return new SlotPanel3x3("mario_slot") {

			@Override
			public VisTextButton.VisTextButtonStyle createBetAmountButtonStyle() {
				VisTextButton.VisTextButtonStyle buttonStyle = new VisTextButton.VisTextButtonStyle();
				buttonStyle.up = getDrawable("btn_plastic_pink");
				buttonStyle.checked = getDrawable("btn_plastic_purple");
				buttonStyle.font = VisUI.getSkin().getFont("medium");
				return buttonStyle;
			}

			@Override
			public void layoutUI() throws Exception {
				// The machine's centre sits 18 below the panel origin; the same -18 recurs for the
				// bet column and spin button so they line up with it.
				slotMachine.setSize(357F, 344F);
				slotMachine.setPosition(0F, -18F, Align.center);
				super.layoutUI();

				SpineActor anim = GU.createSpineActor(atlas, "anim/logo_mario_slot.json");
				// Plays the first animation in the skeleton data on track 0, looping.
				anim.getAnimationState().setAnimation(0, anim.getSkeleton().getData().getAnimations().get(0), true);
				// The logo sits 68 above the machine's top edge, at the machine's left x.
				anim.setPosition(slotMachine.getX(), slotMachine.getY() + slotMachine.getHeight() + 68F);
				addActor(anim);

				// set position line button panel
				float topPos = 80F * (betAmountButtons.length + 1) / 2F - 80F / 2F;
				// topPos is the first centre of a column of n+1 items spaced 80 apart around zero.
				// With 4 bet buttons: 80*5/2-40 = 160, so the line button sits at 142 and the bet
				// buttons at 62, -18, -98, -178, centring the column on -18.
				float betLayoutY = topPos + -18F;

				selectBetLineButton.setPosition(-288F, betLayoutY, Align.center);

				for (Button button : betAmountButtons) {
					betLayoutY -= 80F;
					button.setPosition(-288F, betLayoutY, Align.center);
				}

				// set position panel function
				autoSpinCheckBox.setPosition(288F, 94F, Align.center);
				// Auto-spin and quick-spin sit 112 above and below the spin button.
				spinButton.setPosition(288F, -18F, Align.center);
				quickSpinCheckBox.setPosition(288F, -130F, Align.center);

				// pot amount icon
				VisImage potAmountIcon = new VisImage(getDrawable("ic_currency_0"));
				potAmountIcon.setSize(42F, 52F);
				potAmountIcon.setRotation(-25F);
				potAmountIcon.setPosition(-90F, 204F, Align.center);
				addActor(potAmountIcon);

				// set position label pot amount
				potAmountLabel.setSize(200F, 45F);
				// Align.bottomLeft makes these coordinates the label's corner: it starts at the
				// icon's right edge, 10 below the icon's bottom.
				potAmountLabel.setPosition(potAmountIcon.getX() + potAmountIcon.getWidth(), potAmountIcon.getY() - 10F, Align.bottomLeft);
				potAmountLabel.setAlignment(Align.center);

				// vi tri co the thay doi tuy game
				float y = anim.getY();
				// Names are built from the panel code; rankButton and ruleButton are used again
				// below, so those actors must be found.
				Button rankButton = findActor("function_" + getCode() + "_rank");
				// Rank and history end 20 left of the logo, rank 8 higher; help starts 20 right of
				// it and the jackpot list follows right after help's width.
				rankButton.setPosition(anim.getX() - 20F, y + 8F, Align.right);
				findActor("function_" + getCode() + "_history").setPosition(rankButton.getX(), anim.getY(), Align.right);

				Button ruleButton = findActor("function_" + getCode() + "_help");
				ruleButton.setPosition(anim.getX() + anim.getWidth() + 20F, y + 8F, Align.left);
				findActor("function_" + getCode() + "_list_jackpot").setPosition(ruleButton.getX() + ruleButton.getWidth(), y, Align.left);

				// center the panel
				setPosition(0F, 0F, Align.center);
			}

			@Override
			public void setMessagePosition(Group messageGroup) {
				messageGroup.setPosition(0F, 0F, Align.center);
			}

			@Override
			protected void layoutPromotion() {
				// The container's top edge hangs 24 below the machine's bottom edge, so it follows
				// wherever layoutUI placed the machine.
				promotionContainer.setPosition(0F, slotMachine.getY() - 24F, Align.top);
			}

			@Override
			protected String formatBetAmountValue(int value) {
				// Bet amounts are shown in the short money format instead of the full number.
				return StringUtil.formatShortMoney(value);
			}

			@Override
			public Label.LabelStyle createPotAmountLabelStyle() {
				return VHSkin.createLabelStyle("n-b-x-large-yellow");
			}

			@Override
			public int getLineButtonHPad() {
				return 12;
			}

			@Override
			public int getLineButtonVPad() {
				return -12;
			}

			@Override
			public float getMachineHSpace() {
				return 115F;
			}

			@Override
			public float getMachineVSpace() {
				return 120F;
			}
		};
	}

	@Override
	protected void layoutUI(boolean isRelayout) throws Exception {
		super.layoutUI(isRelayout);
		// Set after the superclass layout, giving the close button a fixed centre at (424, 250).
		closeButton.setPosition(424F, 250F, Align.center);
	}

	@Override
	public Button createCloseButton(Callback listener) {
		// Uses the panel's "mario_slot_close" drawable, so slotPanel must already be created when
		// this runs.
		return UI.createImageButton(slotPanel.getDrawable("mario_slot_close"), listener);
	}
}
