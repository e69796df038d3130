/*
 * A board-specific BetSlot that animates each chip from a stage-space source to a random point
 * inside an ellipse around (chipTX, chipTY). It also places the amount label, copies its style
 * from the skin and formats amounts in short money form.
 */
package com.velvolor.game.core.klaklouk;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.core.BetSlot;
import com.velvolor.game.core.Chip;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;

public class KKBetSlot extends BetSlot {
    @Override
    protected void animateBetChipFired(int denom, boolean first, Vector2 source, float duration, float delay, Runnable
            endCallback) {
        final Chip chip = new Chip(denom);
        betChips.add(chip);
        // A random angle and a radius scale in 0..1 choose the landing point, so points near the
        // centre are more likely; with chipRW 74 and weight 0.5 the chip lands at most 37 units
        // from the centre horizontally.
        final float theta = MathUtils.random() * MathUtils.PI * 2f;
        final float weight = MathUtils.random();
        final float toX = chipTX + MathUtils.cos(theta) * chipRW * weight;
        final float toY = chipTY + MathUtils.sin(theta) * chipRH * weight;
        final float x = toX - chip.getWidth() / 2f;
        final float y = toY - chip.getHeight() / 2f;

        // source is in stage coordinates and is copied first, because the conversion writes into
        // the vector it is given.
        final Vector2 localSource = this.stageToLocalCoordinates(new Vector2(source));

        chip.setPosition(localSource.x, localSource.y, Align.center);
        addActor(chip);

        SequenceAction action = new SequenceAction();
        // Keeps the chip invisible while the delay runs and shows it again before it moves.
        if (delay > 0) {
            action.addAction(Actions.alpha(0));
            action.addAction(Actions.delay(delay));
            action.addAction(Actions.alpha(1));
        }

        if (first) {
            action.addAction(Actions.scaleTo(2f, 2f));
            // The first chip starts at double size; this runnable starts a separate action, so the
            // chip shrinks back to normal while it moves.
            action.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    chip.addAction(Actions.scaleTo(1f, 1f, duration));
                }
            }));
        }

        action.addAction(Actions.moveTo(x, y, duration));
        if (endCallback != null) {
            action.addAction(Actions.run(endCallback));
        }

        // After it lands and the callback runs, the first chip grows to 1.25 over a quarter of the
        // duration and then bounces back to 1.
        if (first) {
            action.addAction(Actions.scaleTo(1.25f, 1.25f, duration / 4f));
            action.addAction(Actions.scaleTo(1f, 1f, duration, Interpolation.bounceOut));
        }

        chip.clearActions();
        chip.addAction(action);
    }

    @Override
    protected void updateChipLabelPosition() {
        chipLabel.setPosition(0f, 80f, Align.center);
    }

    @Override
    protected Label.LabelStyle getLabelStyle() {
        return new Label.LabelStyle(VisUI.getSkin().get("b-large-yellow", Label.LabelStyle.class));
    }

    @Override
    protected String formatBetChipAmount(long betAmount) {
        return StringUtil.formatShortMoney(betAmount);
    }

    @Override
    public int getMaxChipDenomination(long amount) {
        // Returns the amount itself, narrowed to int.
        return (int) amount;
    }
}
