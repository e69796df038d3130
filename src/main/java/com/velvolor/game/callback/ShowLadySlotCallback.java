/*
 * Opens a 5x3 slot dialog that uses a LadySlotPanel, then moves the exit button to 42 px from the
 * left edge and 40 px below the top, and centres the slot machine image 24 px below the middle of
 * the screen.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.core.slot.Slot5x3Dialog;
import com.velvolor.game.core.slot.SlotPanel;
import com.velvolor.game.place.LadySlotPanel;

public class ShowLadySlotCallback extends ShowSlotGameCallback {
    @Override
    protected void showSlotGame() throws Exception {
        GU.showDialog(new Slot5x3Dialog() {
            @Override
            public SlotPanel createSlotPanel() {
                return new LadySlotPanel();
            }

            @Override
            protected void layoutUI(boolean initial) throws Exception {
                super.layoutUI(initial);
                exitButton.setPosition(42, GU.clientHeight() - 40, Align.topLeft);
                slotMachineImg.setPosition(GU.clientHW(), GU.clientHH() - 24, Align.center);
            }
        });
    }
}
