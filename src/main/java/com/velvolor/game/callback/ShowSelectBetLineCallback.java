/*
 * Opens a popup for choosing slot bet lines. It builds one button per bet line in sorted key
 * order, five per row, and adds four preset actions: all, even, odd and clear. Each preset closes
 * the popup and then sets every button's checked state through the shared betLinesButton list. The
 * list is filled while createUI runs, so presets act on the buttons of the dialog last built.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.velvolor.game.GU;
import com.velvolor.game.core.slot.BetLine;
import com.velvolor.game.core.slot.BetLineButton;
import com.velvolor.game.core.slot.SlotPanel;
import com.velvolor.game.ui.AppDialog;

import java.util.Collection;
import java.util.LinkedList;
import java.util.TreeMap;

public class ShowSelectBetLineCallback implements Callback {
    /**
     * Shared between createUI and the preset callbacks, and replaced with a fresh list each time
     * createUI runs.
     */
    private LinkedList<BetLineButton> betLinesButton;
    private final SlotPanel slotPanel;

    public ShowSelectBetLineCallback(SlotPanel slotPanel) {
        this.slotPanel = slotPanel;
    }

    @Override
    public void call() throws Exception {
        Window.WindowStyle popupDialogStyle = slotPanel.createPopupDialogStyle();
        AppDialog dialog = new AppDialog(GU.getString("SLOT.SELECT_LINE").toUpperCase(), popupDialogStyle) {
            @Override
            protected void createUI(Table contentTable) {
                contentTable.defaults().pad(8, 8, 8, 16);
                getButtonsTable().padTop(8);
                // create bet line button
                TreeMap sortedBetLines = new TreeMap<>(slotPanel.getBetLineById());
                betLinesButton = new LinkedList<>();
                int index = 0;
                for (BetLine betLine : (Collection<BetLine>) sortedBetLines.values()) {
                    BetLineButton btnBetLine = slotPanel.createBetLineDialogButton(betLine);
                    betLinesButton.add(btnBetLine);
                    contentTable.add(btnBetLine);
                    index++;
                    // A new row starts after every fifth button, e.g. 12 lines give rows of 5, 5
                    // and 2.
                    if (index % 5 == 0) {
                        contentTable.row();
                    }
                }
                slotPanel.addPopupDialogButton(this, "SLOT.SELECT_ALL", new Callback() {
                    @Override
                    public void call() {
                        // The popup is dismissed first, then each button's state is set.
                        cancel();
                        for (BetLineButton buttonBetLineSlot : betLinesButton) {
                            buttonBetLineSlot.setChecked(true);
                            // onStateChanged is called for every button after setChecked,
                            // including those whose state did not change.
                            buttonBetLineSlot.onStateChanged();
                        }
                    }
                });
                slotPanel.addPopupDialogButton(this, "SLOT.EVEN_LINE", new Callback() {
                    @Override
                    public void call() {
                        cancel();
                        for (BetLineButton buttonBetLineSlot : betLinesButton) {
                            // Checks even ids and clears the rest, e.g. ids 1 to 5 leave 2 and 4
                            // checked.
                            buttonBetLineSlot.setChecked(buttonBetLineSlot.betLine.id % 2 == 0);
                            buttonBetLineSlot.onStateChanged();
                        }
                    }
                });
                slotPanel.addPopupDialogButton(this, "SLOT.ODD_LINE", new Callback() {
                    @Override
                    public void call() {
                        cancel();
                        for (BetLineButton buttonBetLineSlot : betLinesButton) {
                            // The test is != 0 rather than == 1, so negative odd ids, where %
                            // gives -1, also count as odd.
                            buttonBetLineSlot.setChecked(buttonBetLineSlot.betLine.id % 2 != 0);
                            buttonBetLineSlot.onStateChanged();
                        }
                    }
                });
                slotPanel.addPopupDialogButton(this, "SLOT.RESELECT", new Callback() {
                    @Override
                    public void call() {
                        cancel();
                        for (BetLineButton buttonBetLineSlot : betLinesButton) {
                            // Clears every line, leaving no bet line selected.
                            buttonBetLineSlot.setChecked(false);
                            buttonBetLineSlot.onStateChanged();
                        }
                    }
                });
            }
        };

        // The panel formats the dialog before it is shown.
        slotPanel.formatPopupDialog(dialog);
        GU.showDialog(dialog);
    }
}
