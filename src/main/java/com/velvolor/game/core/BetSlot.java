/*
 * Shows a bet as a stack of chip actors plus an amount label, and animates changes to it.
 * setBetAmount records the new amount at once. Then, while holding the betChips lock, it either
 * splits an increase into chips that fly from a stage point into the stack, or takes chips off the
 * top and flies them to that point, making change from an oversized chip when needed. betChips
 * holds the stack from bottom to top, and lastChips holds the chips touched by the latest call.
 * The label is refreshed only after the summed stagger delay has passed.
 */
package com.velvolor.game.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BetSlot extends Group {
    public static final float CHIP_DELTA_DELAY = 0.015f;
    public static final float CHIP_FIRE_DURATION = 0.3f;

    /**
     * Default label size. It is static and therefore shared by every slot; subclasses can override
     * getLabelWidth and getLabelHeight instead.
     */
    public static int labelH = 32;
    public static int labelW = 144;

    /**
     * Created lazily on the first positive amount and set back to null when the amount drops to
     * zero.
     */
    public VisLabel chipLabel;

    //0: center, 8: left, 16: right
    public int chipAlign = Align.left;

    /**
     * Holds the target amount as soon as setBetAmount is called, before any chip animation has
     * finished.
     */
    public long betAmount = 0;

    //NOTE: must access betChips in synchronized statement
    public final LinkedList<Chip> betChips = new LinkedList<>();
    /**
     * Chips fired into or collected from this slot by the latest setBetAmount call; emptied at the
     * start of every call, including calls that change nothing.
     */
    public final LinkedList<Chip> lastChips = new LinkedList<>();

    /**
     * Per-chip stacking step used when no random spread is set: the nth chip lands at x =
     * -(n-1)*chipTX and y = (n-1)*chipTY, so with the defaults the third chip sits 2 pixels above
     * the first.
     */
    public int chipTX = 0;
    public int chipTY = 1;

    //random position in x, y axis
    public int chipRW = 0, chipRH = 0;

    public BetSlot() {
        super();
    }

    //update the current bet amount with animation, if amount < 0, it will be normalized to 0
    //return the delay/animation duration
    public float setBetAmount(long amount, Vector2 refPoint, float speed, float delay) {
        return setBetAmount(amount, null, refPoint, speed, delay, null);
    }

    /**
     * When refPoint is null, the centre of the parent (or of this group, with no parent) in stage
     * coordinates is used, and the chips get the enlarge-then-bounce effect. The callback is
     * handed to every chip animation, so it runs once per chip moved or made, not once per call.
     * The returned value is the sum of the per-chip stagger delays, which is also when the label
     * is updated.
     */
    public float setBetAmount(long amount, List<Chip> chips, Vector2 refPoint, float speed, float delay, final Runnable callback) {
        if (amount < 0) amount = 0;

        // Cleared before the unchanged check, so a no-op call still reports no touched chips.
        lastChips.clear();

        //if amount not changed, do nothing
        if (betAmount == amount) {
            return 0;
        }

        boolean repositionStart = false;
        float delayTime = 0;
        Vector2 refPointLocal;
        if (refPoint == null) {
            repositionStart = true;
            Group target = getParent();
            if (target == null) target = this;
            refPoint = target.localToStageCoordinates(new Vector2(target.getWidth() / 2, target.getHeight() / 2));
        }

        refPointLocal = refPoint;
        // Stored before animating, so a later call computes its delta against this amount even
        // while these chips are still moving; for example, 100 and then 150 gives a delta of 50.
        long delta = amount - betAmount;
        betAmount = amount;

        // Both helpers read and modify betChips, hence the lock.
        synchronized (betChips) {
            if (delta > 0) {
                GU.playSound("chip_throw");
                delayTime += animateBetAmountIncreased(delta, chips, repositionStart, refPointLocal, speed, delayTime, delay, callback);
            } else if (delta < 0) {
                GU.playSound("chip_take");
                delayTime += animateBetAmountDecreased(-delta, repositionStart, refPointLocal, speed, delayTime, delay, callback);
            }
        }

        // Reads betAmount when it runs, so if another call lands first the label shows the newest
        // amount.
        final Runnable updateAction = new Runnable() {
            @Override
            public void run() {
                updateBetChipLabel(betAmount);
            }
        };

        GU.schedule(updateAction, delayTime);

        return delayTime;
    }

    protected void animateBetChipFired(int denomination, boolean repositionStart, Vector2 refPointLocal, float speed, float delayTime, Runnable callback) {
        final Chip chip = new Chip(denomination);
        chip.setTouchable(Touchable.disabled);
        chip.setOrigin(Align.center);
        // refPointLocal arrives in stage coordinates; it is converted here so the chip starts at
        // that point in this group's space.
        refPointLocal = this.stageToLocalCoordinates(new Vector2(refPointLocal));
        chip.setPosition(refPointLocal.x, refPointLocal.y, Align.center);

        animateBetChipFired(chip, repositionStart, speed, delayTime, callback);
    }

    /**
     * Registers the chip at the top of the stack and computes its landing offset (tx, ty) in local
     * space. It then either animates the chip there through the stage, or places it directly when
     * speed and delay are both zero. The chip's current position is taken to be in this group's
     * local space.
     */
    protected void animateBetChipFired(final Chip chip, boolean repositionStart, float speed, float delay, final Runnable callback) {
        betChips.add(chip);
        lastChips.add(chip);

        float tx = 0, ty = 0;

        // Random spread takes priority over the stacking step; for example, chipRW 40 gives a
        // whole-pixel x between -20 and 20.
        if (chipRW != 0) {
            tx = Math.round(Math.random() * chipRW - chipRW / 2f);
        } else if (chipTX != 0) {
            tx = Math.round(-(betChips.size() - 1) * chipTX);
        }

        if (chipRH != 0) {
            ty = Math.round(Math.random() * chipRH - chipRH / 2f);
        } else if (chipTY != 0) {
            ty = Math.round((betChips.size() - 1) * chipTY);
        }

        // Shifts the chip centre 73 - width/2 away from the slot origin toward the aligned side.
        if (chipAlign == Align.left) {
            tx -= 73 - chip.getWidth() / 2f;
        } else if (chipAlign == Align.right) {
            tx += 73 - chip.getWidth() / 2f;
        }

        //reposition
        if (speed > 0 || delay > 0) {
            Stage stage = getStage();

            // While flying, the chip is parented to the stage so it can cross other groups. Its
            // scale is multiplied up its current parent chain so it keeps the same on-screen size
            // after reparenting.
            if (stage != null) {
                float scale = chip.getScaleX();
                Group parent = chip.getParent();
                while (parent != null && parent != stage.getRoot()) {
                    scale *= parent.getScaleX();
                    parent = parent.getParent();
                }

                Vector2 pos = localToStageCoordinates(new Vector2(chip.getX() + chip.getWidth() / 2, chip.getY() + chip.getHeight() / 2));

                stage.addActor(chip);
                chip.setScale(scale);
                chip.setPosition(pos.x, pos.y, Align.center);
            }

            // The slot's own cumulative scale up to the stage root is the size the chip must reach
            // to match the chips already in the stack.
            float scale = getScaleX();
            Group parent = getParent();
            while (parent != null && (stage == null || parent != stage.getRoot())) {
                scale *= parent.getScaleX();
                parent = parent.getParent();
            }

            // Landing point in stage coordinates. The move below subtracts half the chip size
            // because moveTo sets the bottom-left corner.
            Vector2 dt = this.localToStageCoordinates(new Vector2(tx, ty));

            SequenceAction action = new SequenceAction();

            // The chip is hidden while it waits out its stagger delay, so staggered chips appear
            // one by one.
            if (delay > 0) {
                action.addAction(Actions.alpha(0));
                action.addAction(Actions.delay(delay));
                action.addAction(Actions.alpha(1));
            }

            // Starts the chip at double size and then begins shrinking it as it moves.
            if (repositionStart) {
                float targetScale = 2f;
                action.addAction(Actions.scaleTo(targetScale, targetScale));

                final float finalSpeed = speed;
                action.addAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        chip.addAction(Actions.scaleTo(1, 1, finalSpeed));
                    }
                }));
            }

            action.addAction(Actions.parallel(
                    Actions.scaleTo(scale, scale, speed),
                    Actions.moveTo(dt.x - chip.getWidth() / 2f, dt.y - chip.getHeight() / 2f, speed)));

            // The callback runs once the chip reaches the slot, before any bounce.
            if (callback != null) {
                action.addAction(Actions.run(callback));
            }

            // A short overshoot to 1.25 times the final scale, followed by a bounce back, makes
            // the chip look like it lands.
            if (repositionStart) {
                float targetScale = 1.25f * scale;
                action.addAction(Actions.scaleTo(targetScale, targetScale, speed / 4));
                action.addAction(Actions.scaleTo(scale, scale, speed, Interpolation.bounceOut));
            }
            
            final float finalTx = tx;
            final float finalTy = ty;

            // Final step: reparent the chip to this group at local (tx, ty) and reset its scale to
            // 1, since the group's own scale now applies; then restore the draw order.
            action.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    addActor(chip);
                    chip.setPosition(finalTx, finalTy, Align.center);
                    chip.setScale(1);
                    reorderChip();
                }
            }));

            // Drops any animation still running on a reused chip, so the two sequences do not
            // fight over position.
            chip.clearActions();
            chip.addAction(action);
        } else {//no reposition
            addActor(chip);
            chip.setPosition(tx, ty, Align.center);

            if (callback != null) {
                callback.run();
            }
        }
    }

    /**
     * Brings landed chips to the front in betChips order, so the chip added last draws on top;
     * chips still parented to the stage are skipped.
     */
    private void reorderChip() {
        for (Chip chip: betChips) {
            if (chip.getParent() == this) {
                chip.toFront();
            }
        }
    }

    /**
     * Moves the chip onto the stage at its current screen position. It then either removes the
     * chip at once, or animates it to dt (in stage coordinates) and removes it afterwards. The
     * callback runs after the delay, at the start of the move.
     */
    private void animateBetChipCollected(final Chip chip, boolean reposition, Vector2 dt, float speed, float delay, final Runnable callback) {
        Stage stage = getStage();
        Vector2 pos = this.localToStageCoordinates(new Vector2(chip.getX(), chip.getY()));
        chip.setPosition(pos.x, pos.y);
        if (stage != null) {
            stage.addActor(chip);
        }

        if (speed <= 0 && delay <= 0) {
            if (callback != null) {
                callback.run();
            }
            chip.remove();
        } else {
            SequenceAction action = new SequenceAction();

            if (delay > 0) {
                action.addAction(Actions.delay(delay));
            }

            if (callback != null) {
                action.addAction(Actions.run(callback));
            }

            if (reposition) {
                action.addAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        chip.addAction(Actions.scaleTo(2, 2, speed));
                    }
                }));
            }

            action.addAction(Actions.moveTo(dt.x - chip.getWidth() / 2f, dt.y - chip.getHeight() / 2f, speed));
            action.addAction(Actions.removeActor());

            chip.clearActions();
            chip.addAction(action);
        }
    }

    /**
     * Chips handed in by the caller are used first, in list order, while the remaining amount
     * covers them; iteration stops at the first chip that does not fit, even if a smaller one
     * follows. What is left is split by Chip.divide and fired smallest value first, so the largest
     * chips end up on top. Each chip starts one delay later than the previous one.
     */
    private float animateBetAmountIncreased(long amount, List<Chip> chips, boolean repositionStart, Vector2 dtLocal, float speed, float delayTime, float delay, Runnable callback) {
        if (chips != null) {
            Iterator<Chip> it = chips.iterator();
            while (it.hasNext()) {
                Chip chip = it.next();

                if (amount < chip.denomination) {
                    break;
                }

                chip.setTouchable(Touchable.disabled);
                // Caller-supplied chips are expected at stage coordinates; they are converted to
                // this group's space.
                Vector2 pos = this.stageToLocalCoordinates(new Vector2(chip.getX(), chip.getY()));
                chip.setPosition(pos.x, pos.y);
                animateBetChipFired(chip, repositionStart, speed, delayTime, callback);
                delayTime += delay;
                amount -= chip.denomination;
            }
        }

        int maxChipValue = getMaxChipDenomination(amount);
        Map<Integer, Integer> result = Chip.divide(amount, maxChipValue);

        for (int i = 0; i < Chip.chipValues.length; ++i) {
            int chipValue = Chip.chipValues[i];
            Integer count = result.get(chipValue);
            if (count != null && count > 0) {
                for (int j = 0; j < count; ++j) {
                    animateBetChipFired(chipValue, repositionStart, dtLocal, speed, delayTime, callback);
                    delayTime += delay;
                }
            }
        }

        return delayTime;
    }

    /**
     * Caps each chip at half the amount, so a bet shows at least two chips once the amount reaches
     * 4; for example, 100 becomes two 50s. Below that the cap is 0 or 1, which Chip.divide treats
     * as no cap, so 2 is one chip and 3 is a 2 and a 1.
     */
    public int getMaxChipDenomination(long amount) {
        return (int) (amount / 2);
    }

    //use interval between each chip animation
    private float animateBetAmountDecreased(long amount, boolean repositionStart, Vector2 dtLocal, float speed, float delayTime, float delay, Runnable callback) {
        Chip overflowChip = null;
        long totalValue = 0;
        LinkedList<Chip> overflowChips = new LinkedList<>();

        while (totalValue < amount && !betChips.isEmpty()) {
            Chip chip = betChips.pollLast();
            if (chip == null) {
                break;
            }

            if (chip.denomination + totalValue > amount) {
                overflowChips.add(chip);

                if (overflowChip == null || overflowChip.denomination < chip.denomination) {
                    overflowChip = chip;
                }
                continue;
            }

            lastChips.add(chip);

            totalValue += chip.denomination;

            animateBetChipCollected(chip, repositionStart, dtLocal, speed, delayTime, callback);
            delayTime += delay;
        }

        // The part of amount the collected chips could not cover; when positive, overflowChip is
        // the largest set-aside chip.
        long remainingValue = amount - totalValue;

        // Set-aside chips go back under the remaining stack, keeping their relative order; the
        // chip broken for change is left out.
        for (Chip chip : overflowChips) {
            if (remainingValue > 0 && overflowChip == chip) {
                continue;
            }

            betChips.addFirst(chip);
        }

        if (remainingValue > 0) {
            // The broken chip leaves the scene. Its value reappears as change chips kept in the
            // stack, plus chips that fly away for the rest of the amount.
            overflowChip.remove();
            long change = overflowChip.denomination - remainingValue;

            int maxChipValue = getMaxChipDenomination(change);
            Map<Integer, Integer> result = Chip.divide(change, maxChipValue);

            for (int i = 0; i < Chip.chipValues.length; ++i) {
                int chipValue = Chip.chipValues[i];
                Integer count = result.get(chipValue);
                if (count != null && count > 0) {
                    for (int j = 0; j < count; ++j) {
                        Chip chip = new Chip(chipValue);
                        chip.setTouchable(Touchable.disabled);
                        chip.setPosition(overflowChip.getX(), overflowChip.getY());
                        // Zero speed and delay put each change chip straight into the stack with
                        // no animation.
                        animateBetChipFired(chip, false, 0, 0, callback);
                    }
                }
            }

            maxChipValue = getMaxChipDenomination(remainingValue);
            result = Chip.divide(remainingValue, maxChipValue);

            for (int i = 0; i < Chip.chipValues.length; ++i) {
                int chipValue = Chip.chipValues[i];
                Integer count = result.get(chipValue);
                if (count != null && count > 0) {
                    for (int j = 0; j < count; ++j) {
                        Chip chip = new Chip(chipValue);
                        chip.setTouchable(Touchable.disabled);
                        chip.setPosition(overflowChip.getX(), overflowChip.getY());
                        animateBetChipCollected(chip, repositionStart, dtLocal, speed, delayTime, callback);
                        delayTime += delay;
                    }
                }
            }
        }

        return delayTime;
    }

    /**
     * Copies the skin's bet_slot style so that replacing its background does not alter the skin
     * entry, and widens the background by 24 on the side the chips are aligned to.
     */
    protected LabelStyle getLabelStyle() {
        LabelStyle labelStyle = new LabelStyle(VisUI.getSkin().get("bet_slot", LabelStyle.class));
        Drawable background = GU.tint(labelStyle.background, Color.WHITE);

        if (chipAlign == Align.left) {
            background.setLeftWidth(24);
        } else if (chipAlign == Align.right) {
            background.setRightWidth(24);
        }

        labelStyle.background = background;
        return labelStyle;
    }

    /**
     * Runs after the chip animations. A positive amount creates or updates the label; zero removes
     * it and clears chipLabel, so the next positive amount builds a new one.
     */
    protected void updateBetChipLabel(long amount) {
        if (amount > 0) {
            String text = formatBetChipAmount(amount);

            if (chipLabel == null) {
                LabelStyle labelStyle = getLabelStyle();
                VisLabel label = new VisLabel(text, labelStyle);
                label.setTouchable(Touchable.disabled);
                label.setSize(getLabelWidth(), getLabelHeight());
                label.setAlignment(Align.center);
                label.setOrigin(Align.center);
                chipLabel = label;
                updateChipLabelPosition();
            } else {
                chipLabel.setText(text);
            }

            // Index 0 draws the label behind the chips.
            addActorAt(0, chipLabel);

            //for slot with chip random positioning, place the label inside, on top of the current betting chips
            if (chipRW != 0 || chipRH != 0) {
                chipLabel.toFront();
            }
        } else if (chipLabel != null) {
            chipLabel.remove();
            chipLabel = null;
        }
    }

    protected String formatBetChipAmount(long amount) {
        return StringUtil.formatMoney(amount);
    }

    /**
     * Centres the label on this group's origin, the same point the chip stack is built around.
     */
    protected void updateChipLabelPosition() {
        chipLabel.setPosition(0, 0, Align.center);
    }

    protected float getLabelWidth() {
        return labelW;
    }

    protected float getLabelHeight() {
        return labelH;
    }
}
