/*
 * Opens the One Piece slot game as a 5x3 slot dialog locked to the bet amount given at
 * construction. It adds a looping Spine animation behind the slot machine image and repositions
 * the exit button, machine and animation after each parent layout pass. The slot panel offers only
 * that one bet value.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.core.slot.Slot5x3Dialog;
import com.velvolor.game.core.slot.SlotPanel;
import com.velvolor.game.place.OnepieceSlotPanel;
import com.velvolor.game.ui.SpineActor;

public class ShowOnePieceSlotCallback extends ShowSlotGameCallback {
    /**
     * The only bet offered, passed both to the panel's constructor and to its bet choices.
     */
    private int betAmount;
    public ShowOnePieceSlotCallback(int betAmount){
        this.betAmount = betAmount;
    }

    @Override
    protected void showSlotGame() throws Exception{
        GU.showDialog(new Slot5x3Dialog() {
            private SpineActor spineActor;

            @Override
            public void init() {
                super.init();
                TextureAtlas atlas = new TextureAtlas("one_piece_slot/ui.atlas");
                spineActor = GU.createSpineActor(atlas, "anim/one_piece_actor.json");
                // Loops the skeleton's first animation on track 0; a skeleton with no animations
                // fails at get(0).
                spineActor.getAnimationState().setAnimation(0, spineActor.getSkeleton().getData().getAnimations().get(0), true);
                addActorBefore(slotMachineImg, spineActor);
            }

            @Override
            protected void layoutUI(boolean isInit) throws Exception {
                super.layoutUI(isInit);
                exitButton.setPosition(20, GU.clientHeight() - 40, Align.topLeft);
                slotMachineImg.setPosition(GU.clientHW() + 88, GU.clientHH(), Align.center);
                // Reads slotMachineImg's x after placing it, so the machine must be positioned
                // first; the animation's right edge lands 120 px right of the machine's left edge.
                spineActor.setPosition(slotMachineImg.getX() + 120, GU.clientHH(), Align.right);
            }

            @Override
            public SlotPanel createSlotPanel() {
                return new OnepieceSlotPanel(ShowOnePieceSlotCallback.this.betAmount){
                    @Override
                    public int[] getBetAmountValues() {
                        // Restricts the choices to the one stored amount, e.g. 500 gives the array
                        // {500}.
                        return new int[]{ShowOnePieceSlotCallback.this.betAmount};
                    }
                };
            }
        });
    }
}
