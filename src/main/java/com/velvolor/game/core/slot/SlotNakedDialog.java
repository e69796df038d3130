/*
 * Hosts a slot panel in a naked dialog, with a close button made by the subclass. The first show
 * creates the panel, fetches its config and then calls show again. That second pass, like every
 * later show, fetches the promotion, initializes the panel and shows the dialog. Leaving the stage
 * disposes the panel if it is Disposable.
 */
package com.velvolor.game.core.slot;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.velvolor.game.GU;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.ui.NakedDialog;

public abstract class SlotNakedDialog extends NakedDialog {

    public SlotPanel slotPanel;
    protected Button closeButton;

    public SlotNakedDialog() {
    }

    public abstract Button createCloseButton(Callback callback);

    public abstract SlotPanel createSlotPanel();

    @Override
    public void show(final Stage stage) {
        // After the first show, slotPanel is kept, so the config is fetched once while the
        // promotion is fetched on every show.
        if (slotPanel == null) {
            slotPanel = createSlotPanel();
            slotPanel.retrieveConfig(new Callback() {
                @Override
                public void call() {
                    SlotNakedDialog.this.show(stage);
                }
            });
        } else {
            slotPanel.retrievePromotion(new Callback() {
                @Override
                public void call() throws Exception {
                    slotPanel.init();
                    SlotNakedDialog.super.show(stage);
                }
            });
        }
    }

    @Override
    protected void layoutUI(boolean initial) throws Exception {

        final SlotNakedDialog self = this;

        // Registers the panel as a drag handle for this dialog, with a runnable that brings the
        // dialog to the front.
        GU.applyDragHandler(slotPanel, this, new Runnable() {
            @Override
            public void run() {
                toFront();
            }
        }, null);

        // Puts the panel's center on the dialog's origin.
        slotPanel.setPosition(0, 0, Align.center);

        slotPanel.layoutUI();

        addToRoot(slotPanel, true);

        closeButton = createCloseButton(new Callback() {
            @Override
            public void call() {
                self.hide();
            }
        });

        // It is added after the panel, so it draws on top of it.
        addToRoot(closeButton, true);
    }

    public Preferences getPreferences() {
        // Keyed by the panel's code, so it needs slotPanel, which is set only after the first
        // show.
        return Gdx.app.getPreferences(getCode());
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage == null && slotPanel instanceof Disposable) {
            ((Disposable) slotPanel).dispose();
        }
    }
    public void addToRoot(Actor actor, boolean interactive) {
        addActor(actor);
        if (!interactive) {
            actor.setTouchable(Touchable.disabled);
        }
    }

    public String getCode() {
        return slotPanel.getCode();
    }
}
