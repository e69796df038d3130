/*
 * Opens the Olympus slot game as a 5x3 slot dialog whose game logic comes from OlympusSlotPanel.
 * It adds a looping Spine animation behind the slot machine image and places the exit button,
 * machine image and animation after each parent layout pass.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.core.slot.Slot5x3Dialog;
import com.velvolor.game.core.slot.SlotPanel;
import com.velvolor.game.place.OlympusSlotPanel;
import com.velvolor.game.ui.SpineActor;

public class ShowOlympusSlotCallback extends ShowSlotGameCallback {
    @Override
    protected void showSlotGame() throws Exception{
        GU.showDialog(new Slot5x3Dialog() {
            private SpineActor spineActor;
            private TextureAtlas atlas;

            @Override
            public void init() {
                super.init();
                atlas = new TextureAtlas("olympus_slot/ui.atlas");
                spineActor = GU.createSpineActor(atlas, "anim/olympus_actor.json");
                // Loops the skeleton's first animation on track 0; a skeleton with no animations
                // fails at get(0).
                spineActor.getAnimationState().setAnimation(0, spineActor.getSkeleton().getData().getAnimations().get(0), true);
                // Adding it before slotMachineImg in child order draws the animation underneath
                // the machine image.
                addActorBefore(slotMachineImg, spineActor);
            }

            @Override
            protected void layoutUI(boolean isInit) throws Exception {
                // The parent lays out first and these positions override it; spineActor comes from
                // init, so layout has to run after init.
                super.layoutUI(isInit);
                exitButton.setPosition(20, GU.clientHeight() - 40, Align.topLeft);
                slotMachineImg.setPosition(GU.clientHW() + 4, GU.clientHH() - 12, Align.center);
                // Anchored by its right edge 104 px left of centre, so the animation sits to the
                // left of the machine.
                spineActor.setPosition(GU.clientHW() - 104, GU.clientHH() - 100, Align.right);
            }

            @Override
            public SlotPanel createSlotPanel() {
                return new OlympusSlotPanel();
            }
        });
    }
}
