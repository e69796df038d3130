/*
 * Opens the Oracle slot game as a plain 5x3 slot dialog whose game logic comes from
 * OracleSlotPanel, with no extra actors or layout changes.
 */
package com.velvolor.game.callback;

import com.velvolor.game.GU;
import com.velvolor.game.core.slot.Slot5x3Dialog;
import com.velvolor.game.core.slot.SlotPanel;
import com.velvolor.game.place.OracleSlotPanel;

public class ShowOracleSlotCallback extends ShowSlotGameCallback {
    @Override
    protected void showSlotGame() {
        GU.showDialog(new Slot5x3Dialog() {
            @Override
            public SlotPanel createSlotPanel() {
                return new OracleSlotPanel();
            }
        });
    }
}
