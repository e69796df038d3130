/*
 * Lays out six single-symbol bet slots at fixed places, two above and four below the board's
 * origin. The constructor first builds each button through createBetSlotButton, which also
 * registers the button's labels. It then walks the insertion-ordered area map to size each slot
 * and add its background, amount label, symbol and button, with later actors drawn on top.
 * highlightBetSlot adds animated overlays inside the buttons and records them so that
 * clearBetSlotHighlight can remove them.
 */
package com.velvolor.game.core.klaklouk;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.core.BetSlot;
import com.velvolor.game.ui.AnimatedNumberLabel;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.LinkedHashMap;
import java.util.Map;

public class KKBoard extends Board {
    /**
     * Rectangles with bottom-left origins; the map's insertion order sets the drawing order of the
     * slots.
     */
    Map<Byte, Rectangle> slotAreaBySlotId;

    public KKBoard() {
        for (byte loOrd = 1; loOrd <= 6; loOrd++) {
            // With b equal to 0, toBetSlotId returns the ordinal itself, so the ids are 1 to 6.
            final byte slotId = toBetSlotId(loOrd, (byte) 0);
            betSlotButtonById.put(slotId, this.createBetSlotButton(slotId));
        }

        slotAreaBySlotId = new LinkedHashMap<>();
        // For example, a centre of (-350, 146) and a size of 282x205 give a rectangle at (-491,
        // 44).
        slotAreaBySlotId.put(toBetSlotId((byte) 4, (byte) 0), this.convertSlotArea(-350, 146, 282, 205));
        slotAreaBySlotId.put(toBetSlotId((byte) 5, (byte) 0), this.convertSlotArea(350, 146, 282, 205));
        slotAreaBySlotId.put(toBetSlotId((byte) 6, (byte) 0), this.convertSlotArea(-378, -95, 204, 183));
        slotAreaBySlotId.put(toBetSlotId((byte) 2, (byte) 0), this.convertSlotArea(-126, -95, 204, 183));
        slotAreaBySlotId.put(toBetSlotId((byte) 1, (byte) 0), this.convertSlotArea(125, -95, 204, 183));
        slotAreaBySlotId.put(toBetSlotId((byte) 3, (byte) 0), this.convertSlotArea(378, -95, 204, 183));

        for (Map.Entry<Byte, Rectangle> entry : slotAreaBySlotId.entrySet()) {
            byte betSlotId = entry.getKey();
            Rectangle slotArea = entry.getValue();

            final Button betSlotBtn = betSlotButtonById.get(betSlotId);
            betSlotBtn.setSize(slotArea.width, slotArea.height);
            betSlotBtn.setPosition(slotArea.x, slotArea.y);
            BetSlot betSlot = (BetSlot) betSlotBtn.getUserObject();
            // The BetSlot sits at the button's centre, and chip targets sit 26 units below it.
            betSlot.setPosition(betSlotBtn.getWidth() / 2f, betSlotBtn.getHeight() / 2f, Align.center);
            betSlot.chipTY = -26;
            // The radii are capped at 74; for a 204x183 slot, chipRW is min(148,176)/2 = 74 and
            // chipRH is min(148,103)/2 = 51.5, truncated to 51.
            betSlot.chipRW = (int) (Math.min(148, betSlotBtn.getWidth() - 28) / 2f);
            betSlot.chipRH = (int) (Math.min(148, betSlotBtn.getHeight() - 28 - 52) / 2f);

            VisImage symbolBgImg = new VisImage("klaklouk_symbol_bg_" + betSlotId);
            symbolBgImg.setSize(slotArea.width, slotArea.height);
            symbolBgImg.setPosition(slotArea.x, slotArea.y);

            AnimatedNumberLabel cPlayerBetAmountLabel = betSlotCPlayerAmountLabelById.get(betSlotId);
            cPlayerBetAmountLabel.setPosition(slotArea.x + slotArea.width / 2f, slotArea.y + slotArea.getHeight() - 20f,
                    Align.top);

            this.addActor(symbolBgImg);
            // addActor takes the label out of the button it joined in createBetSlotButton, so it
            // becomes a child of the board, beneath the button.
            this.addActor(cPlayerBetAmountLabel);

            VisImage symbolImage = new VisImage("klaklouk_symbol_" + betSlotId);
            symbolImage.setSize(symbolImage.getDrawable().getMinWidth(), symbolImage.getDrawable().getMinHeight());
            symbolImage.setPosition(slotArea.x + slotArea.width / 2f, slotArea.y + slotArea.height / 2f - 20f,
                    Align.center);

            this.addActor(symbolImage);
            // Added last so the button lies over the images and label and receives the clicks.
            this.addActor(betSlotBtn);
        }
    }

    private Rectangle convertSlotArea(int centerX, int centerY, int width, int height) {
        // Integer halving drops the odd unit, so a height of 205 moves the bottom edge down by
        // 102.
        return new Rectangle(centerX - (width / 2), centerY - (height / 2), width, height);
    }

    private Button createBetSlotButton(byte betSlotId) {
        AnimatedNumberLabel cPlayerBetAmountLabel = new AnimatedNumberLabel(0, this.getCPlayerBetAmountLabelStyle()) {
            @Override
            public String formatValue(long value) {
                // Hides the label whenever it formats a value of zero or less.
                this.setVisible(value > 0L);
                return StringUtil.formatLongMoney(value);
            }
        };

        cPlayerBetAmountLabel.getAnimatedNumber().setActDuration(200L);
        cPlayerBetAmountLabel.setTouchable(Touchable.disabled);
        cPlayerBetAmountLabel.setAlignment(Align.center);
        cPlayerBetAmountLabel.setSize(196, 46);
        this.betSlotCPlayerAmountLabelById.put(betSlotId, cPlayerBetAmountLabel);

        // The int is read as RGBA8888, so the last byte makes the text partly transparent.
        VisLabel payoutRateLabel = new VisLabel("", "medium", new Color(0x6BCA4A88));
        this.betSlotPayoutRateLabelById.put(betSlotId, payoutRateLabel);
        payoutRateLabel.setTouchable(Touchable.disabled);

        Button.ButtonStyle btsl = new Button.ButtonStyle();
        // Only the hover drawable is set, so the button shows a tint only on mouse-over.
        btsl.over = GU.tint("white", 0xFFCC0044);
        VisButton betSlotBtn = new VisButton(btsl);
        GU.addClickCallback(betSlotBtn, new Callback() {
            @Override
            public void call() throws Exception {
                // The field is read at click time, so a callback set after construction still
                // takes effect.
                if (betSlotClickedCallback != null) {
                    betSlotClickedCallback.call(betSlotId);
                }
            }
        });

        BetSlot betSlot = new KKBetSlot();
        // Disabled so that touches reach the button around it.
        betSlot.setTouchable(Touchable.disabled);
        betSlotBtn.addActor(betSlot);
        betSlotBtn.setUserObject(betSlot);
        betSlotBtn.addActor(cPlayerBetAmountLabel);

        return betSlotBtn;
    }

    /**
     * Packs the two values in either order: the smaller goes into the high four bits and the
     * larger into the low four, so (5, 2) and (2, 5) both give 0x25, which is 37.
     */
    public static byte toBetSlotId(byte a, byte b) {
        int hi = Math.min(b, a) << 4;
        int lo = Math.max(a, b);
        return (byte) (hi | lo);
    }

    @Override
    public void highlightBetSlot(Map<Byte, Byte> factorBySlotId) {
        for (Map.Entry<Byte, Byte> entry : factorBySlotId.entrySet()) {
            final byte slotId = entry.getKey();
            final byte factor = entry.getValue();

            Button betSlotWidget = betSlotButtonById.get(slotId);
            if (betSlotWidget == null) {
                continue;
            }

            // Every id in the button map also has an area, so the lookup succeeds once the button
            // check passes.
            Rectangle slotArea = slotAreaBySlotId.get(slotId);

            VisImage betSlotHighlightImg = new VisImage("klaklouk_symbol_hl_" + slotId);
            betSlotHighlightImg.setOrigin(Align.center);
            // Fades to half opacity and back, then waits half a second, so each pulse lasts one
            // second.
            betSlotHighlightImg.addAction(Actions.forever(Actions.sequence(
                    Actions.alpha(0.5f, 0.25f),
                    Actions.alpha(1f, 0.25f),
                    Actions.delay(0.5f)
            )));
            // Extends 30 units past each edge and is centred inside the button, so it moves with
            // the button.
            betSlotHighlightImg.setSize(slotArea.width + 60f, slotArea.height + 60f);
            betSlotHighlightImg.setPosition(betSlotWidget.getWidth() / 2f, betSlotWidget.getHeight() / 2f,
                    Align.center);
            betSlotWidget.addActor(betSlotHighlightImg);

            // Drops any earlier highlight for this slot so that each slot keeps one.
            Actor currt = betSlotHighlightById.get(slotId);
            if (currt != null) {
                currt.remove();
            }

            betSlotHighlightById.put(slotId, betSlotHighlightImg);

            // A factor of 1 or less adds no image and leaves any existing factor image where it
            // is.
            if (factor > 1) {
                VisImage factorImg = new VisImage("btn_klaklouk_factor_" + factor);
                factorImg.setOrigin(Align.center);
                // Rocks between -10 and 10 degrees around its centre, taking 0.25 seconds each
                // way.
                factorImg.addAction(Actions.forever(Actions.sequence(
                        Actions.rotateTo(-10, 0.25f),
                        Actions.rotateTo(10, 0.25f))));
                factorImg.setPosition(betSlotWidget.getWidth() / 2f, betSlotWidget.getHeight() / 2f, Align.center);
                betSlotWidget.addActor(factorImg);

                currt = betSlotFactorById.get(slotId);
                if (currt != null) {
                    currt.remove();
                }

                betSlotFactorById.put(slotId, factorImg);
            }
        }
    }
}
