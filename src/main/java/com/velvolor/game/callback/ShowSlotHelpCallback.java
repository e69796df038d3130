/*
 * Fetches the guide HTML for a slot panel's game code and shows it in a dialog that the subclass
 * builds.
 */
package com.velvolor.game.callback;

import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.core.slot.SlotPanel;
import com.velvolor.game.ui.AppDialog;

public abstract class ShowSlotHelpCallback implements Callback {

    public final SlotPanel slotPanel;

    public ShowSlotHelpCallback(SlotPanel slotPanel) {
        this.slotPanel = slotPanel;
    }

    @Override
    public void call() throws Exception {
        // The dialog is built and shown inside the callback that receives the guide HTML, not
        // here.
        App.retrieveGameGuide(slotPanel.getCode(), new ArgCallback<String>() {
            @Override
            public void call(String html) {
                GU.showDialog(createHelpDialog(html));
            }
        });
    }

    public abstract AppDialog createHelpDialog(String html);

}
