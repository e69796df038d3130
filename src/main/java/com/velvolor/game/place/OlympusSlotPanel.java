/*
 * Builds the Olympus-themed variant of the 5x3 slot panel by overriding SlotPanel5x3 hooks. The
 * constructor restyles the skin fonts, and the factory overrides choose drawables and font styles
 * for widgets the base creates. layoutUI runs the base layout, then moves, resizes or hides those
 * widgets relative to the slot machine's bounds. On a payout, animateWinAmount highlights each
 * paying line and builds a row of amount, free-spin and chest counts. It then picks an effect
 * animation and hands the row to positionWinAnimation, which scales the row in at screen centre.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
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
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.Map;

public class OlympusSlotPanel extends SlotPanel5x3 {

    public OlympusSlotPanel() {
        super("olympus_slot");

        // render all skin fonts in upper case and raise their ascent
        for (BitmapFont font : getSkin().getAll(BitmapFont.class).values()) {
            BitmapFont.BitmapFontData fontData = font.getData();
            GU.upperCase(fontData);
            // The raise is two units times the vertical scale, so a font with scaleY 1.5 gains 3.
            // The data is edited in place, so every later use of these skin fonts sees it.
            fontData.ascent += fontData.scaleY * 2;
        }
    }

    @Override
    public void layoutUI() throws Exception {
        // The base layout runs first so every position and size set below replaces its choice. All
        // offsets derive from the machine bounds set in createSlotMachine: 752x461 centred on the
        // origin, giving x -376 and y -230.5.
        super.layoutUI();

        final float MARGIN_GAP = 100;
        float x = slotMachine.getX() + slotMachine.getWidth() / 2 - MARGIN_GAP;
        float y = slotMachine.getY() + slotMachine.getHeight();

        Button function_help = (Button) findActor("function_help");
        function_help.setPosition(x, y, Align.bottomLeft);

        Button function_rank = (Button) findActor("function_rank");
        // Buttons chain right with 30-unit gaps: help at x with width w puts rank at x + w + 30.
        // The lookups rely on addFunctionalButton's "function_" names; findActor returns null for
        // a code never added.
        function_rank.setPosition(function_help.getX() + function_help.getWidth() + 30, y, Align.bottomLeft);

        findActor("function_history").setPosition(function_rank.getX() + function_rank.getWidth() + 30, y, Align.bottomLeft);

        listTopPlayerButton.setVisible(false);

        y = slotMachine.getY() + slotMachine.getHeight() + 65;
        availableBalanceButton.setSize(216, 40);
        // Balance and pot share a row 65 above the machine's top. The balance's left edge is 270
        // left of centre, and the pot label, anchored at its bottom centre, sits 200 right of
        // centre.
        availableBalanceButton.setPosition(slotMachine.getX() + slotMachine.getWidth() / 2 - 270, y);

        potAmountLabel.setSize(216, 40);
        potAmountLabel.setPosition(slotMachine.getX() + slotMachine.getWidth() / 2 + 200,
                availableBalanceButton.getY(), Align.bottom);

        y = slotMachine.getY() - 76;

        quickSpinCheckBox.setVisible(false);

        spinButton.setSize(300, 300);
        spinButton.setPosition(slotMachine.getX() + slotMachine.getWidth() / 2,
                slotMachine.getY() - 70, Align.center);

        totalWinLabel.setSize(185, 54);
        // After centring, spinButton.getX() is the left edge at machine centre - 150, so the win
        // label's right edge lands 78 left of centre, 6 above the band line.
        totalWinLabel.setPosition(spinButton.getX() + 72, y + 6, Align.bottomRight);

        totalBetLabel.setSize(185, 54);
        // The bet label shares the win label's left edge, with its top 2 below the band line, so
        // the two labels stack.
        totalBetLabel.setPosition(totalWinLabel.getX(), y - 2, Align.topLeft);

        autoSpinCheckBox.setPosition(totalBetLabel.getX() - 155, y, Align.right);

        for (Button b : betAmountButtons) {
            b.setPosition(100, y + 8, Align.bottomLeft);
            b.setSize(285, 54);
        }

        // Reading betAmountButtons[0] needs a non-empty array. The top-left anchor uses the
        // button's height before setSize, which then keeps the bottom-left corner and changes
        // height from there.
        selectBetLineButton.setPosition(betAmountButtons[0].getX(), y - 8, Align.topLeft);
        selectBetLineButton.setSize(285, 54);

        spinModeCheckBox.setPosition(selectBetLineButton.getX() + selectBetLineButton.getWidth() + 50, y, Align.left);

        remainSpinLabel.setVisible(false);

        // chest button sits near the right edge, just below the top
        y = GU.clientHeight() / 2 - 46;
        chestButton.setSize(285, 75);
        chestButton.setPosition(GU.clientHW() - 20, y, Align.right);

        for (Button b : betLineButtons) {
            b.setVisible(false);
        }
    }

    @Override
    public void addFunctionalButton(String code, Callback clickCallback) {
        // The "function_" prefix plus code is the name layoutUI later looks up; the image comes
        // from the panel drawable of the same code.
        VisImageButton button = UI.createImageButton(getDrawable(code), clickCallback);
        button.setName("function_" + code);
        addToRoot(button, true);
    }

    @Override
    public Button createAutoSpinCheckBox() {
        VisImageButton.VisImageButtonStyle autoSpinStyle = new VisImageButton.VisImageButtonStyle();
        autoSpinStyle.checked = getDrawable("btn_auto_spin_ck");
        autoSpinStyle.up = getDrawable("btn_auto_spin");
        return new VisImageButton(autoSpinStyle);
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
        table.setTransform(true);

        // count notes whether a group already sits in the row. A 12-wide empty spacer goes before
        // the free-spin and chest groups only when something precedes them.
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

        // pack sizes the table to its cells, and the centre origin makes the later scale action
        // grow it from the middle.
        table.pack();
        table.setOrigin(Align.center);

        if (jackpot) {
            effectCode = "jackpot";
        } else if (bigWin) {
            effectCode = "bigwin";
        }

        // The asset name is the panel code, "_effect_" and the chosen code. The callback given to
        // the animation removes the summary table from the stage.
        Actor effect = GU.createAnimation(getCode() + "_effect_" + effectCode, spinExtraDuration, new Callback() {

            @Override
            public void call() {
                table.remove();
            }
        }, getAtlas());
        positionWinAnimation(effectCode, table, effect);

        // The effect is added before the table, so scene2d draws the table on top.
        GU.getStage().addActor(effect);
        GU.getStage().addActor(table);
    }

    @Override
    public VisLabel createAnimatedWinAmountLabel(long amount) {
        String text = "+" + StringUtil.formatLongMoney(amount);
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = GU.getFont("b-large");
        // Copying into a new Color keeps the style from sharing the Color.BLACK constant object.
        style.fontColor = new Color(new Color(Color.BLACK));
        VisLabel label = new VisLabel(text, style);
        label.setPosition(0, 0, Align.center);
        label.setAlignment(Align.center);
        return label;
    }

    @Override
    public void positionWinAnimation(String effectCode, Table table, Actor effect) {
        float scale;
        // Rows wider than 620 shrink to fit: a 775-wide row gets 620/775 = 0.8. The scale then
        // animates from 0 to that value over half a second.
        if (table.getWidth() > 620) {
            scale = 620 / table.getWidth();
        } else {
            scale = 1f;
        }
        table.setScale(0f);
        table.addAction(Actions.scaleTo(scale, scale, 0.5f));
        table.setPosition(GU.clientHW(), GU.clientHH() - 32, Align.center);
    }

    @Override
    public float getMachineHSpace() {
        return 150.4f;
    }

    @Override
    public float getMachineVSpace() {
        return 153.6f;
    }

    @Override
    public VisTextButton.VisTextButtonStyle createBetAmountButtonStyle() {
        return createProperTextButtonStyle(null, "medium-yellow");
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
        return createProperLabelStyle(null, "medium-yellow");
    }

    @Override
    protected VisTextButton.VisTextButtonStyle createSelectBetLineButtonStyle() {
        return createProperTextButtonStyle(null, "medium-yellow");
    }

    @Override
    public Label.LabelStyle createTotalWinLabelStyle() {
        return createProperLabelStyle(null, "medium-yellow");
    }

    @Override
    public String formatBetLineCount(int line) {
        return String.valueOf(line);
    }

    @Override
    public VisTextButton.VisTextButtonStyle createAvailableBalanceButtonStyle() {
        return createProperTextButtonStyle(null, "x-large-yellow");
    }

    @Override
    public AnimatedNumberLabel createPotAmountLabel() {
        return createAnimatedLabel(createPotAmountLabelStyle(), "");
    }

    @Override
    public Label.LabelStyle createPotAmountLabelStyle() {
        return createProperLabelStyle(null, "x-large-yellow");
    }

    @Override
    public SlotMachine createSlotMachine() {
        SlotMachine slotMachine = super.createSlotMachine();
        slotMachine.setSize(752, 461);
        slotMachine.setPosition(0, 0, Align.center);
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
        titleTable.padTop(32).padLeft(40);
    }

    @Override
    protected Cell addPopupCloseButton(AppDialog appDialog, VisImageButton closeButton) {
        Cell closeCell = super.addPopupCloseButton(appDialog, closeButton);
        // Negative padding pushes the close button 24 above and 40 to the right of its cell's
        // edges.
        closeCell.padTop(-24).padRight(-40);
        return closeCell;
    }
}
