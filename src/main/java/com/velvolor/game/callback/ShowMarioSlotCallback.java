/*
 * Slot-game callback that opens the Mario slot dialog through NakedDialog.show. It passes a
 * factory that builds a new MarioSlotDialog each time one is requested.
 */
package com.velvolor.game.callback;

import com.velvolor.game.place.MarioSlotDialog;
import com.velvolor.game.ui.NakedDialog;

public class ShowMarioSlotCallback extends ShowSlotGameCallback {
    @Override
    protected void showSlotGame() {
        NakedDialog.show(MarioSlotDialog.class, new NakedDialog.NakedDialogFactory<MarioSlotDialog>() {
            @Override
            public MarioSlotDialog create() {
                return new MarioSlotDialog();
            }
        });
    }
}
