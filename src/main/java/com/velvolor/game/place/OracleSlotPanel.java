/*
 * Adapts a 5x3 slot panel to the "oracle_slot" skin by overriding its layout hooks with fixed
 * sizes, offsets and spacing values. The constructor adjusts every bitmap font in the skin once.
 * layoutUI lets the base layout run, then moves the inherited widgets, chaining the bottom row
 * left to right so each control's x is read from the previous control's position and width. The
 * remaining overrides return spacing constants and pad popup dialogs and their close buttons.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.BitmapFontData;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.core.slot.SlotMachine;
import com.velvolor.game.core.slot.SlotPanel5x3;
import com.velvolor.game.drawable.SpineDrawable;
import com.velvolor.game.ui.AppDialog;
import com.kotcrab.vis.ui.widget.VisImageButton;

public class OracleSlotPanel extends SlotPanel5x3 {
    public OracleSlotPanel() {
        super("oracle_slot");

        // Each font in the skin is passed through GU.upperCase, and its ascent grows by twice its
        // vertical scale, e.g. by 3 at scaleY 1.5.
        for (BitmapFont f : this.getSkin().getAll(BitmapFont.class).values()) {
            BitmapFontData fontData = f.getData();
            GU.upperCase(fontData);
            fontData.ascent += fontData.scaleY * 2;
        }
    }

    @Override
    public Drawable getSpinButtonDrawable() {
        SpineDrawable drawable = getSpineDrawable("btn_spin");
        drawable.setAlign(Align.bottom);

        return drawable;
    }

    @Override
    public void layoutUI() throws Exception {       
        // The base layout runs first, and every position below is set after it, so these values
        // are the ones left in place.
        super.layoutUI();

        // The function buttons form a column 128 units right of the machine's right edge, centred
        // at y 100, 0 and -100; findActor gives null for a missing name, so each "function_" actor
        // must exist.
        float slotEndX = slotMachine.getX() + slotMachine.getWidth() + 128;
        float y = 100;
        String[] names = new String[] {"history", "rank", "help"};
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            Actor button = findActor("function_" + name);

            button.setPosition(slotEndX, y, Align.center);
            y -= 100;
        }

        totalBetLabel.setSize(200, 32);
        totalWinLabel.setSize(200, 32);
        potAmountLabel.setSize(200, 32);

        totalBetLabel.setPosition(-224, 215, Align.center);
        totalWinLabel.setPosition(248, 215, Align.center);
        potAmountLabel.setPosition(12, 197 + 24, Align.center);

        // The bottom row sits at y -288, and each control starts 8 units right of the previous
        // one, so the order of these calls matters: moving one statement changes every x after it.
        listTopPlayerButton.setPosition(-slotMachine.getWidth()/2 - 32, -288, Align.center);
        spinModeCheckBox.setPosition(listTopPlayerButton.getX() + listTopPlayerButton.getWidth() + 8, -288, Align.left);
        selectBetLineButton.setPosition(spinModeCheckBox.getX() + spinModeCheckBox.getWidth() + 8, -288, Align.left);
        selectBetLineButton.getCells().get(0).padBottom(24);
        remainSpinLabel.setPosition(selectBetLineButton.getX() + selectBetLineButton.getWidth()/2, -288 - 12, Align.center);
        // Every bet amount button gets the same x, so only the last one is used to place the quick
        // spin box.
        for (Button button : betAmountButtons) {
            button.setPosition(selectBetLineButton.getX() + selectBetLineButton.getWidth() + 8, -288, Align.left);     
        }  
        
        // The bet amount array must be non-empty, or index -1 throws.
        Button lastBetAmountButton = betAmountButtons[betAmountButtons.length - 1];
        quickSpinCheckBox.setPosition(lastBetAmountButton.getX() + lastBetAmountButton.getWidth() + 8, -288, Align.left);
        autoSpinCheckBox.setPosition(quickSpinCheckBox.getX() + quickSpinCheckBox.getWidth() + 8, -288, Align.left);
        spinButton.setPosition(autoSpinCheckBox.getX() + autoSpinCheckBox.getWidth() + 20, -288 + 30, Align.left);

        // The chest button is right-aligned and the balance button left-aligned at mirrored x
        // values of ±(clientHW - 96), both 46 units below half the client height.
        float panelsY = GU.clientHeight()/2 - 46;
        chestButton.setSize(258, 75);
        chestButton.setPosition(GU.clientHW() - 96, panelsY, Align.right);
        availableBalanceButton.setWidth(258);
        availableBalanceButton.setPosition(-(GU.clientHW() - 96), panelsY, Align.left);
    }

    @Override
    public float getMachineHSpace() {
        return 145;
    }

    @Override
    public float getMachineVSpace() {
        return 135.6f;
    }

    @Override
    public SlotMachine createSlotMachine() {
        SlotMachine machine = super.createSlotMachine();
        machine.setSize(740, 407);
        machine.setPosition(12, -20, Align.center);
        return machine;
    }

    @Override
    protected void layoutPromotion() {
        promotionContainer.setPosition(-276, 276, Align.center);
    }

    @Override
    public void formatPopupDialog(AppDialog dialog) {
        super.formatPopupDialog(dialog);

        dialog.getTitleTable().padTop(52);
    }

    @Override
    protected Cell addPopupCloseButton(AppDialog dialog,
                                       VisImageButton closeButton) {
        Cell cell = super.addPopupCloseButton(dialog, closeButton);
        // The negative pads push the close button 68 up and 24 right, past its cell's edges.
        cell.padTop(-68).padRight(-24);
        return cell;
    }

    @Override
    public int getLineButtonVPad() {
        return -10;
    }

    @Override
    public int getLineButtonHPad() {
        return 29;
    }

    @Override
    public int getLineButtonDeltaY() {
        return 0;
    }
}
