/*
 * A scene2d image for one card whose face comes from the subclass's getDrawable for the current id
 * and open flag. Owners set targetX, targetY, targetR and targetS, and animateReturn moves, scales
 * and rotates the card toward them, with the vertical target shifted by the card's state (up,
 * center or down). Focus and highlight only change the tint chosen in updateBg, and focus wins
 * when both are set. Return actions are tracked in animateReturnActions so a new return first
 * cancels the one still running, and flying stays true while a timed return is in progress.
 */
package com.velvolor.game.core.pc;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.kotcrab.vis.ui.widget.VisImage;

import java.util.LinkedList;

public abstract class PCCard extends VisImage {
    /**
     * State values are multiplied by a pixel step to lift (1) or lower (-1) the card from its
     * target y.
     */
    public static byte        STATE_CENTER = 0;
    public static byte        STATE_DOWN   = -1;
    public static byte        STATE_UP     = 1;

    private byte         state = STATE_CENTER;

    private byte         id;
    private boolean      open;

    private boolean      focused;
    private boolean      highlight;

    /**
     * True from the start of a timed animateReturn until the scheduled reset after its duration;
     * an instant return leaves it untouched.
     */
    public         boolean            flying               = false;
    /**
     * Target values are where the card's center should end up in its parent's coordinates;
     * animateReturn subtracts half the drawable size to get the actor's bottom-left position.
     */
    public         float              targetX;
    public         float              targetY;
    public         float              targetR;
    public         float              targetS              = 1;
    /**
     * Holds the actions started by the latest animateReturn so the next call can remove exactly
     * those and leave other actions, such as a face flip, running.
     */
    public final   LinkedList<Action> animateReturnActions = new LinkedList<>();

    public PCCard(byte id, boolean open) {
        super();
        this.id = id;
        this.open = open;
        updateBg();
        // Puts the card's center on the parent's origin until a layout assigns real targets.
        setPosition(-getWidth() / 2, -getHeight() / 2);
    }

    public void updateBg() {
        Drawable  drawable = getDrawable(this.id, this.open);
        // Focus is checked first, so a focused card shows the focus tint even while highlighted.
        if (this.focused) {
            setDrawable(GU.tint(drawable, new Color(0xFFFF44FF)));
        } else if (highlight) {
            setDrawable(GU.tint(drawable, new Color(0x88FFCCFF)));
        } else {
            setDrawable(drawable);
        }
        // Size follows the untinted drawable, so changing the tint never changes the layout size.
        setSize(drawable.getMinWidth(), drawable.getMinHeight());
        setOrigin(Align.center);
    }

    /**
     * Flip effect: squeezes the width to 0.1 over 0.2s, swaps the face at the narrowest point,
     * then restores width over 0.2s, 0.4s in all.
     */
    public void animateUpdateBg() {
        addAction(
                Actions.sequence(Actions.scaleTo(0.1f, 1, 0.2f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        updateBg();
                    }
                }), Actions.scaleTo(1, 1, 0.2f)));
    }

    public void changeFace(byte id, boolean open, boolean animate) {
        // Nothing is redrawn when neither id nor open changes, so repeated calls do not restart
        // the flip.
        if (this.id != id || this.open != open) {
            this.id = id;
            this.open = open;
            if (animate) {
                animateUpdateBg();
            } else {
                updateBg();
            }
        }
    }

    /**
     * Duration grows with distance at 2000 pixels per second plus a fixed 0.2s; for example dx 300
     * and dy 400 give 500 / 2000 + 0.2 = 0.45s.
     */
    public float calcReturnDuration() {
        float x = this.targetX;
        float y = this.targetY + this.state * 40;
        float dx = getX() - (x - getDrawable().getMinWidth() / 2);
        float dy = getY() - (y - getDrawable().getMinHeight() / 2);
        return (float) Math.sqrt(dx * dx + dy * dy) / 2000 + 0.2f;
    }

    public void animateReturn(float duration) {
        animateReturn(duration, null);
    }

    public void animateReturn(float duration, final Runnable runnable) {
        // Cancels any earlier return so two move or scale actions never fight over the same card.
        clearAnimateReturnActions();

        float x = this.targetX;
        float y = this.targetY + this.state * 32;

        x -= getDrawable().getMinWidth() / 2;
        y -= getDrawable().getMinHeight() / 2;
        // Each property gets its own action, and all are added separately, so move, scale and
        // rotation run in parallel over the same duration.
        if (getX() != x || getY() != y) {
            if (duration == 0) {
                setPosition(x, y);
            } else {
                animateReturnActions.add(Actions.moveTo(x, y, duration));
            }
        }
        if (getScaleX() != this.targetS || getScaleY() != this.targetS) {
            if (duration == 0) {
                setScale(this.targetS);
            } else {
                animateReturnActions.add(Actions.scaleTo(this.targetS, this.targetS, duration));
            }
        }
        if (getRotation() != this.targetR) {
            if (duration == 0) {
                setRotation(this.targetR);
            } else {
                animateReturnActions.add(Actions.rotateTo(this.targetR, duration));
            }
        }

        if (runnable != null) {
            if (duration == 0) {
                // With zero duration everything is already applied, so the callback runs
                // synchronously before this method returns.
                runnable.run();
            } else {
                // The callback is chained after the first queued action, so it fires when that
                // action ends; if nothing needs to move it still runs as a lone action on the next
                // act.
                if (!animateReturnActions.isEmpty()) {
                    Action first = animateReturnActions.removeFirst();
                    SequenceAction sequenceAction = new SequenceAction();
                    sequenceAction.addAction(first);
                    sequenceAction.addAction(Actions.run(runnable));
                    animateReturnActions.addFirst(sequenceAction);
                } else {
                    animateReturnActions.add(Actions.run(runnable));
                }
            }
        }

        startAnimateReturnActions();

        // flying is cleared by time, not by the actions finishing, so a cancelled return can leave
        // it true until the timer fires.
        if (duration > 0) {
            flying = true;

            GU.schedule(new Runnable() {
                @Override
                public void run() {
                    flying = false;
                }
            }, duration);
        }
    }

    protected void clearAnimateReturnActions() {
        for (Action action : this.animateReturnActions) {
            removeAction(action);
        }
        this.animateReturnActions.clear();
    }

    protected void startAnimateReturnActions() {
        for (Action action : this.animateReturnActions) {
            addAction(action);
        }
    }

    public boolean isFocused() {
        return this.focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
        updateBg();
    }

    public boolean isHighlight() {
        return highlight;
    }

    /**
     * Returns true only when the value actually changed and the drawable was refreshed.
     */
    public boolean setHighlight(boolean highlight) {
        if (this.highlight == highlight) return false;
        this.highlight = highlight;
        updateBg();
        return true;
    }

    public byte getState() {
        return this.state;
    }

    public void setState(byte state) {
        this.state = state;
        // Applies the new vertical offset instantly, cancelling any return animation in progress.
        animateReturn(0);
    }

    public byte getId() {
        return this.id;
    }

    public boolean isOpen() {
        return open;
    }

    protected abstract TextureRegionDrawable getDrawable(byte id, boolean open);
}
