/*
 * Builds the slot dialog for ShowSlotGameCallback: a Slot5x3Dialog whose AvengerSlotPanel is fixed
 * to the bet amount given at construction. The dialog adds a top-left background image in init,
 * then positions that image, the exit button and the machine image after each base layout pass.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.core.slot.Slot5x3Dialog;
import com.velvolor.game.core.slot.SlotPanel;
import com.velvolor.game.place.AvengerSlotPanel;

public class ShowAvengerSlotCallback extends ShowSlotGameCallback {

    private int betAmount;
    
    public ShowAvengerSlotCallback(int betAmount){
        this.betAmount=betAmount;
    }

    @Override
    protected void showSlotGame() throws Exception {
        GU.showDialog(new Slot5x3Dialog() {
            private Image bgTopLeftFunction;
            @Override
            public void init(){
                super.init();
                // This line reads the skin from slotPanel, so slotPanel must already exist after
                // super.init(). layoutUI dereferences this field, so init has to run before the
                // first layout.
                addActor(bgTopLeftFunction=new Image(slotPanel.getSkin().getDrawable("bg_top_left_function")));
            }
            @Override
            protected void layoutUI(boolean init) throws Exception {
                super.layoutUI(init); 
                // The background sits 20 units from the left and 30 below the top. The exit button
                // sits 62 units further right and 10 units lower than the background.
                bgTopLeftFunction.setPosition(20,GU.clientHeight()-30,Align.topLeft);
                exitButton.setPosition(82,GU.clientHeight()-40,Align.topLeft);
                slotMachineImg.setPosition(GU.clientHW(),GU.clientHH()-24,Align.center);
            }

            @Override
            public SlotPanel createSlotPanel() {
                return new AvengerSlotPanel(betAmount) {
                    @Override
                    public int[] getBetAmountValues() {
                        // Returns a one-element array, so the only bet the panel offers is the
                        // constructor's amount.
                        return new int[]{betAmount};
                    }

                };
            }

        });
    }

}
