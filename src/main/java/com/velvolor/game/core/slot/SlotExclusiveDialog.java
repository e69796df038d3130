/*
 * Hosts a slot panel, created in the constructor, inside an exclusive dialog. Showing fetches the
 * panel's config, then its promotion, then initializes the panel, and only then shows the dialog.
 * Layout centers the panel on the client area, and leaving the stage disposes the panel if it is
 * Disposable. Preferences and the log path are both keyed by the panel's code.
 */
package com.velvolor.game.core.slot;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.velvolor.game.GU;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.ui.ExclusiveDialog;

public abstract class SlotExclusiveDialog extends ExclusiveDialog {

    public SlotPanel slotPanel;

    public SlotExclusiveDialog() {
        slotPanel = createSlotPanel();
    }

    public abstract SlotPanel createSlotPanel();

    @Override
    public String getLogPath() {
        return slotPanel.getCode();
    }

    @Override
    public void show(Stage stage) {
        // The nested callbacks fix the order: config, promotion, init, show. The dialog stays
        // hidden if either retrieval never calls back.
        slotPanel.retrieveConfig(new Callback() {
            @Override
            public void call() {
                slotPanel.retrievePromotion(new Callback() {
                    @Override
                    public void call() throws Exception {
                        slotPanel.init();
                        SlotExclusiveDialog.super.show(stage);
                    }
                });
            }
        });
    }

    @Override
    protected void layoutUI(boolean initial) throws Exception {

        slotPanel.setPosition(GU.clientHW(), GU.clientHH(), Align.center);

        slotPanel.layoutUI();

        addToRoot(slotPanel, true);
    }

    public Preferences getPreferences() {
        return Gdx.app.getPreferences(slotPanel.getCode());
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
        // Non-interactive actors stop receiving touch input, while interactive ones keep their
        // default.
        if (!interactive) {
            actor.setTouchable(Touchable.disabled);
        }
    }
}
