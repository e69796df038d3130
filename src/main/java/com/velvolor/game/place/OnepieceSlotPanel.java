/*
 * Builds the One Piece-themed variant of the 5x3 slot panel by overriding SlotPanel5x3 hooks. The
 * constructor restyles the skin fonts, and the factory overrides pick drawables, fonts and packed
 * colours for widgets the base creates. layoutUI repositions those widgets after the base layout,
 * using the slot machine's bounds and the client size. On a payout, animateWinAmount animates each
 * paying line and builds a backed row of won amount, free spins and chests. It pairs that row with
 * an effect animation, and positionWinAnimation scales the row in above screen centre.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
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

public class OnepieceSlotPanel extends SlotPanel5x3 {
    
    public OnepieceSlotPanel(int localGameId) {
        super("one_piece_slot");

        // render all skin fonts in upper case and raise their ascent
        for (BitmapFont font : getSkin().getAll(BitmapFont.class).values()) {
            BitmapFont.BitmapFontData fontData = font.getData();
            GU.upperCase(fontData);
            // The ascent rises by two units times scaleY, so scaleY 0.5 adds 1. The skin's font
            // data is changed in place for every later use.
            fontData.ascent += fontData.scaleY * 2;
        }
    }

    @Override
    public void layoutUI() throws Exception {
        // The base layout runs first so the values below override it. The machine bounds come from
        // createSlotMachine: 714x427 centred at (37, 26), giving x -320 and y -187.5.
        super.layoutUI();

        float y = slotMachine.getY() + slotMachine.getHeight() + 100;

        Button function_help = (Button) findActor("function_help");
        function_help.setPosition(280, y, Align.left);

        Button function_history = (Button) findActor("function_history");
        // Align.left makes x the left edge and y the vertical centre. Buttons chain with 40-unit
        // gaps; the lookups need addFunctionalButton's "function_" names, or findActor returns
        // null.
        function_history.setPosition(function_help.getX() + function_help.getWidth() + 40, y, Align.left);

        findActor("function_rank").setPosition(function_history.getX() + function_history.getWidth() + 40, y, Align.left);

        listTopPlayerButton.setVisible(false);

        y = slotMachine.getY() + slotMachine.getHeight() + 10;
        potAmountLabel.setSize(242, 52);
        // The pot label is centred over the machine, then nudged 10 right: -320 + 357 - 121 + 10 =
        // -74.
        potAmountLabel.setPosition(slotMachine.getX() + slotMachine.getWidth() / 2 - potAmountLabel.getWidth() / 2 + 10, y);

        availableBalanceButton.setWidth(135);
        // The balance button starts 30 left of the machine and 16 above the pot label's bottom.
        availableBalanceButton.setPosition(slotMachine.getX() - 30, y + 16);

        y = slotMachine.getY() - 90;

        selectBetLineButton.setPosition(-62, y, Align.bottomRight);

        for (Button b : betAmountButtons) {
            // All bet amount buttons share one spot and take no touch input. Their right edge sits
            // 20 left of the select-line button's left edge.
            b.setTouchable(Touchable.disabled);
            b.setPosition(selectBetLineButton.getX() - 20, y, Align.bottomRight);
        }

        // Reading betAmountButtons[0] needs a non-empty array. The quick-spin and spin buttons sit
        // at 100 - GU.clientHH() rather than on the band line.
        quickSpinCheckBox.setPosition(betAmountButtons[0].getX() - 30, 100 - GU.clientHH(), Align.bottomRight);

        // Sizes are set before the positions, so the anchors below use the final 120x30 size.
        totalBetLabel.setSize(120, 30);
        totalWinLabel.setSize(120, 30);

        totalBetLabel.setPosition(84, y + 4, Align.bottomLeft);
        // The win label's top lands at y + 4 + 30 + 28 = y + 62, 28 above the bet label's top, and
        // both labels share left edge 84.
        totalWinLabel.setPosition(84, totalBetLabel.getY() + totalBetLabel.getHeight() + 28, Align.topLeft);

        autoSpinCheckBox.setPosition(totalBetLabel.getX() + totalBetLabel.getWidth() + 40, y, Align.bottomLeft);

        spinButton.setPosition(autoSpinCheckBox.getX() + autoSpinCheckBox.getWidth() + 30, 100 - GU.clientHH(), Align.bottomLeft);

        remainSpinLabel.setVisible(false);

        y = GU.clientHeight() / 2 - 76;
        chestButton.setSize(200, 75);
        // The chest button's left edge is 120 right of -GU.clientHW(), vertically centred at y.
        chestButton.setPosition(-GU.clientHW() + 120, y, Align.left);

        spinModeCheckBox.setVisible(false);
    }

    @Override
    public void addFunctionalButton(String code, Callback clickCallback) {
        VisImageButton button = UI.createImageButton(getDrawable(code), clickCallback);
        button.setName("function_" + code);
        addToRoot(button, true);
    }

    @Override
    public Button createQuickSpinCheckBox() {
        VisTextButton.VisTextButtonStyle quickSpinStyle = new VisTextButton.VisTextButtonStyle();
        quickSpinStyle.checked = getDrawable("btn_quick_spin_ck");
        // The checked drawable shows while the toggle is checked, and the up drawable shows
        // otherwise.
        quickSpinStyle.up = getDrawable("btn_quick_spin");
        quickSpinStyle.font = getFont("small");
        return new VisTextButton(GU.getString(""), quickSpinStyle);
    }

    @Override
    public void animateWinAmount(int betAmount, long amount, byte freeSpin, byte chestCount, Map<Byte, Payout> payouts, boolean jackpot, boolean bigWin) {
        // Jackpot is tested before bigWin, so a spin flagged as both plays the jackpot effect.
        String effectCode = "win";

        GU.playSound("win");

        for (Map.Entry<Byte, Payout> e : payouts.entrySet()) {
            byte line = e.getKey();
            animateWinLine(line);
        }

        Table table = new Table();
        table.defaults().space(8);
        table.setBackground(getSkin().getDrawable("bg_win_amount"));
        table.setTransform(true);

        // count tracks whether a group precedes, so the 12-wide spacer cell appears only between
        // groups.
        int count = 0;
        if (amount > 0) {
            Drawable coinDrawable = GU.getDrawable("ic_currency_" + getCurrency());
            table.add(createAnimatedWinAmountLabel(amount));
            // The icon keeps its aspect ratio at height 40: a 60x30 drawable becomes 80x40.
            table.add(new VisImage(coinDrawable)).size(coinDrawable.getMinWidth() * 40 / coinDrawable.getMinHeight(), 40);
            count = 1;
        }
        if (freeSpin > 0) {
            if (count > 0) {
                table.add().width(12);
            }

            Drawable spinButtonDrawable = getSpinButtonDrawable();
            table.add(createAnimatedWinAmountLabel(freeSpin));
            table.add(new VisImage(spinButtonDrawable)).size(spinButtonDrawable.getMinWidth() * 40 / spinButtonDrawable.getMinHeight(), 40);
            count++;
        }
        if (chestCount > 0) {
            if (count > 0) {
                table.add().width(12);
            }

            Drawable chestDrawable = getDrawable("chest");
            table.add(createAnimatedWinAmountLabel(chestCount));
            table.add(new VisImage(chestDrawable)).size(chestDrawable.getMinWidth() * 40 / chestDrawable.getMinHeight(), 40);
        }

        // pack fits the table to its cells and background, and the centre origin makes the scale
        // action grow it from the middle.
        table.pack();
        table.setOrigin(Align.center);

        if (jackpot) {
            effectCode = "jackpot";
        } else if (bigWin) {
            effectCode = "bigwin";
        }

        // The effect name uses a fixed prefix plus the chosen code. The callback given to the
        // animation removes the summary table.
        Actor effect = GU.createAnimation("one_piece_slot_effect_" + effectCode, spinExtraDuration, new Callback() {

            @Override
            public void call() {
                table.remove();
            }
        }, getAtlas());
        positionWinAnimation(effectCode, table, effect);

        // Adding the effect first makes scene2d draw the summary table above it.
        GU.getStage().addActor(effect);
        GU.getStage().addActor(table);
    }

    @Override
    public void positionWinAnimation(String effectCode, Table table, Actor effect) {
        float scale;
        // A 930-wide row scales to 620/930 ≈ 0.67, and rows of 620 or less keep scale 1. The table
        // grows from 0 over half a second, centred 100 below GU.clientHH().
        if (table.getWidth() > 620) {
            scale = 620 / table.getWidth();
        } else {
            scale = 1f;
        }
        table.setScale(0f);
        table.addAction(Actions.scaleTo(scale, scale, 0.5f));
        table.setPosition(GU.clientHW(), GU.clientHH() - 100, Align.center);
    }

    @Override
    public float getMachineHSpace() {
        return 142.8f;
    }

    @Override
    public float getMachineVSpace() {
        return 142.3f;
    }

    @Override
    public VisTextButton.VisTextButtonStyle createBetAmountButtonStyle() {
        return createProperTextButtonStyle("btn_bet_amount", "medium", new Color(-33675265));
    }

    @Override
    protected void layoutPromotion() {
        promotionContainer.setPosition(slotMachine.getX() + slotMachine.getWidth() + 160,
                slotMachine.getY() + slotMachine.getHeight() / 2, Align.left);
    }

    @Override
    public Button createListTopPlayerButton() {
        return UI.createImageButton(getSkin(), "rank", null);
    }

    @Override
    public Label.LabelStyle createTotalBetLabelStyle() {
        return createProperLabelStyle(null, "medium", new Color(-286382081));
    }

    @Override
    protected VisTextButton.VisTextButtonStyle createSelectBetLineButtonStyle() {
        return createProperTextButtonStyle("btn_select_bet_line", "medium");
    }

    @Override
    public Label.LabelStyle createTotalWinLabelStyle() {
        return createProperLabelStyle(null, "medium", new Color(-286382081));
    }

    @Override
    public String formatBetLineCount(int line) {
        return String.valueOf(line);
    }

    @Override
    public VisTextButton.VisTextButtonStyle createAvailableBalanceButtonStyle() {
        return createProperTextButtonStyle(null, "small", new Color(-135886081));
    }

    @Override
    public AnimatedNumberLabel createPotAmountLabel() {
        return createAnimatedLabel(createPotAmountLabelStyle(), "");
    }

    @Override
    public Label.LabelStyle createPotAmountLabelStyle() {
        return createProperLabelStyle(null, "x-large", new Color(-286382081));
    }

    @Override
    public SlotMachine createSlotMachine() {
        SlotMachine slotMachine = super.createSlotMachine();
        // Every layout offset in layoutUI derives from this size and centre, so changing either
        // moves all the controls.
        slotMachine.setSize(714, 427);
        slotMachine.setPosition(37, 26, Align.center);
        return slotMachine;
    }

    @Override
    public float getLinePad() {
        return 4;
    }

    @Override
    public int getLineButtonDeltaY() {
        return -2;
    }

    @Override
    public int getLineButtonHPad() {
        return 20;
    }

    @Override
    public int getLineButtonVPad() {
        return -28;
    }

    @Override
    public float getLineSelectedW() {
        return 16;
    }

    @Override
    public float getLineSelectedH() {
        return 16;
    }

    @Override
    public void formatPopupDialog(AppDialog appDialog) {
        super.formatPopupDialog(appDialog);

        Label titleLabel = appDialog.getTitleLabel();
        // Color(0) is the RGBA8888 value with every channel zero, alpha included.
        titleLabel.getStyle().background = GU.tint("white", new Color(0));

        Table titleTable = appDialog.getTitleTable();
        titleTable.padTop(52).padLeft(0);
    }

    @Override
    protected Cell addPopupCloseButton(AppDialog appDialog, VisImageButton closeButton) {
        Cell closeCell = super.addPopupCloseButton(appDialog, closeButton);
        // Negative padding moves the close button 100 above and 60 to the right of its cell's
        // edges.
        closeCell.padTop(-100).padRight(-60);
        return closeCell;
    }
}
