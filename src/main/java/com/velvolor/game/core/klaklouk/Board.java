/*
 * Base scene2d group for a betting board whose per-slot state lives in maps keyed by byte slot id.
 * Subclasses fill these maps with one Button per slot, whose user object is its BetSlot, along
 * with labels and overlay actors. Chip moves go through each BetSlot's setBetAmount with
 * stage-space coordinates, while the cPlayer totals exist only in their AnimatedNumberLabels.
 * clearBetSlot and clearBetSlotHighlight reset both kinds of state.
 */
package com.velvolor.game.core.klaklouk;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.velvolor.game.GU;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.core.BetSlot;
import com.velvolor.game.ui.AnimatedNumberLabel;
import com.velvolor.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class Board extends Group {
    /**
     * The key set of this map decides which ids are valid: the methods here return early or give
     * null for any id not present.
     */
    protected Map<Byte, Button> betSlotButtonById = new HashMap<>();

    protected Map<Byte, Actor> betSlotHighlightById = new HashMap<>();
    protected Map<Byte, Actor> betSlotFactorById = new HashMap<>();
    protected Map<Byte, AnimatedNumberLabel> betSlotCPlayerAmountLabelById = new HashMap<>();
    protected Map<Byte, Label> betSlotPayoutRateLabelById = new HashMap<>();
    /**
     * May stay null; KKBoard's click handler checks it on every click.
     */
    protected ArgCallback<Byte> betSlotClickedCallback;
    /**
     * Cached so that every label built through the getter shares one style instance.
     */
    protected Label.LabelStyle cPlayerBetAmountLabelStyle;

    public BetSlot getBetSlot(byte betSlotId) {
        Button betSlotWidget = betSlotButtonById.get(betSlotId);
        if (betSlotWidget == null) {
            return null;
        }

        return (BetSlot) betSlotWidget.getUserObject();
    }

    /**
     * Builds the style through the overridable factory on the first call and returns that same
     * object on every later call.
     */
    protected Label.LabelStyle getCPlayerBetAmountLabelStyle() {
        if (this.cPlayerBetAmountLabelStyle == null) {
            this.cPlayerBetAmountLabelStyle = this.createCPlayerBetAmountLabelStyle();
        }

        return this.cPlayerBetAmountLabelStyle;
    }

    protected Label.LabelStyle createCPlayerBetAmountLabelStyle() {
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = GU.getFont("b-medium-yellow");
        labelStyle.background = GU.getDrawable("bg_bet_slot");
        return labelStyle;
    }

    /**
     * Adds to the running total shown on the slot's label without moving any chip actor, and does
     * nothing when the slot has no button.
     */
    public void fireCPlayerChip(byte slotId, long betAmount) {
        Button betSlotWidget = betSlotButtonById.get(slotId);
        if (betSlotWidget == null) {
            return;
        }

        AnimatedNumberLabel betSlotCPlayerAmountLabel = betSlotCPlayerAmountLabelById.get(slotId);
        if (betSlotCPlayerAmountLabel != null) {
            betSlotCPlayerAmountLabel.setValue(betSlotCPlayerAmountLabel.getValue() + betAmount);
        }
    }

    /**
     * Resets only the label; the BetSlot's own amount is left as it is.
     */
    public void collectCPlayerChip(byte slotId) {
        AnimatedNumberLabel betSlotCPlayerAmountLabel = betSlotCPlayerAmountLabelById.get(slotId);
        if (betSlotCPlayerAmountLabel != null) {
            betSlotCPlayerAmountLabel.setValue(0);
        }
    }

    public void fireChip(Actor source, byte slotId, long betAmount) {
        fireChip(source, slotId, betAmount, BetSlot.CHIP_FIRE_DURATION);
    }

    public void fireChip(Actor source, byte slotId, long betAmount, float chipDuration) {
        BetSlot betSlot = this.getBetSlot(slotId);
        if (betSlot == null) {
            return;
        }
        // The centre of the source actor in stage coordinates; with no source the coordinates stay
        // null.
        Vector2 sourceCoordinates = null;
        if (source != null) {
            sourceCoordinates = source.localToStageCoordinates(new Vector2(source.getWidth() / 2f, source.getHeight() / 2f));
        }
        // Adds to the current amount, so a negative betAmount lowers it, which is how collectChip
        // works.
        betSlot.setBetAmount(betSlot.betAmount + betAmount, sourceCoordinates, chipDuration, BetSlot.CHIP_DELTA_DELAY);
    }

    /**
     * Reuses fireChip with the amount negated, so the target's centre becomes the chip
     * coordinates; collecting 500 from a slot holding 2000 leaves 1500.
     */
    public void collectChip(Actor target, byte slotId, long betAmount) {
        this.fireChip(target, slotId, -betAmount);
    }

    public void collectChip(Actor target, byte slotId, long betAmount, float chipDuration) {
        this.fireChip(target, slotId, -betAmount, chipDuration);
    }

    public void setBetSlotPayoutRate(byte betSlotId, float payoutRate) {
        Button betSlotWidget = betSlotButtonById.get(betSlotId);
        if (betSlotWidget == null) {
            return;
        }

        // Expects a payout label to have been registered for every id that has a button.
        Label lbPayoutRate = betSlotPayoutRateLabelById.get(betSlotId);
        lbPayoutRate.setText("1:" + StringUtil.format(payoutRate, "#.###"));
    }

    public void setBetSlotClickedCallback(ArgCallback<Byte> callback) {
        this.betSlotClickedCallback = callback;
    }

    public abstract void highlightBetSlot(Map<Byte, Byte> factorBySlotId);

    /**
     * Removes each highlight and factor actor from its parent and empties both maps, so the next
     * highlightBetSlot starts with none.
     */
    public void clearBetSlotHighlight() {
        for (Actor actor : betSlotHighlightById.values()) {
            actor.remove();
        }

        this.betSlotHighlightById.clear();

        for (Actor actor : betSlotFactorById.values()) {
            actor.remove();
        }

        this.betSlotFactorById.clear();
    }

    public void clearBetSlot() {
        for (Button betSlotWidget : this.betSlotButtonById.values()) {
            // Every user object here must be a KKBetSlot for this cast to hold.
            KKBetSlot betSlot = (KKBetSlot) betSlotWidget.getUserObject();
            // Sets each amount to zero, using the slot's own centre as the coordinates and no
            // delay between chips.
            betSlot.setBetAmount(0, betSlot.localToStageCoordinates(new Vector2(betSlot.getWidth() / 2f, betSlot.getHeight() / 2f)), BetSlot.CHIP_FIRE_DURATION, 0f);
        }

        for (AnimatedNumberLabel cPlayerBetAmountLabel : this.betSlotCPlayerAmountLabelById.values()) {
            cPlayerBetAmountLabel.setValue(0);
        }
    }

}
