/*
 * Supplies the slot dialog that ShowSlotGameCallback shows: a Slot5x3Dialog with an
 * AladdinSlotPanel and its own element positions.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.core.slot.Slot5x3Dialog;
import com.velvolor.game.core.slot.SlotPanel;
import com.velvolor.game.place.AladdinSlotPanel;

public class ShowAladdinSlotCallback extends ShowSlotGameCallback{

    @Override
    protected void showSlotGame() {
        GU.showDialog(new Slot5x3Dialog() {
            @Override
            protected void layoutUI(boolean init) throws Exception {
                // The base layout runs first, and the two setPosition calls then override it. The
                // exit button is pinned to the top-left, 7 units past the left edge, and the
                // machine image is centred horizontally 10 units above the bottom.
                super.layoutUI(init); 
                
                exitButton.setPosition(-7,GU.clientHeight(),Align.topLeft);
                slotMachineImg.setPosition(GU.clientHW(),10,Align.bottom);
            }

            @Override
            public SlotPanel createSlotPanel() {
                return new AladdinSlotPanel();
            }
            
        });
    }
    
}
