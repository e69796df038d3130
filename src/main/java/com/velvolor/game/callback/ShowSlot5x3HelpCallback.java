/*
 * Builds the 5x3 slot help dialog from the panel's popup style and its own help content. It
 * formats the dialog, shows it at once and returns it. The content argument is not used in the
 * dialog.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.velvolor.game.GU;
import com.velvolor.game.core.slot.SlotPanel;
import com.velvolor.game.core.slot.SlotPanel5x3;
import com.velvolor.game.ui.AppDialog;

public class ShowSlot5x3HelpCallback extends ShowSlotHelpCallback {
    public ShowSlot5x3HelpCallback(SlotPanel slotPanel) {
        super(slotPanel);
    }

    @Override
    public AppDialog createHelpDialog(String content) {
        // The panel must be a SlotPanel5x3; any other panel fails with a ClassCastException.
        SlotPanel5x3 panel = (SlotPanel5x3) slotPanel;
        Window.WindowStyle popupDialogStyle = panel.createPopupDialogStyle();
        AppDialog dialog = new AppDialog(GU.getString("SLOT.INSTRUCTION"), popupDialogStyle) {
            @Override
            protected void createUI(Table contentTable) {
                panel.createHelpPanel(contentTable);
            }
        };
        panel.formatPopupDialog(dialog);
        // The dialog is already on screen when returned.
        GU.showDialog(dialog);
        return dialog;
    }
}
