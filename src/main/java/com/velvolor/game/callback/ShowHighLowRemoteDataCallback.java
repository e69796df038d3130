/*
 * Opens a ranked list for a high-low bet dialog, loaded from the server under the key HL_BET.
 * followed by the given command. The request carries the bet type and a zero byte before the
 * superclass parameters. The first three rows show rank images instead of numbers. Loading starts
 * before the dialog is shown, and a load failure is handled without stopping the dialog from
 * opening.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.place.HighLowBetDialog;
import com.velvolor.game.ui.BorderedTable;
import com.velvolor.game.ui.RemoteDataDialog;
import com.velvolor.game.ui.RemoteDataListPanel;
import com.velvolor.game.ui.RemoteDataPanel;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

public class ShowHighLowRemoteDataCallback implements Callback {

    private final HighLowBetDialog dialog;
    private final String command;

    public ShowHighLowRemoteDataCallback(HighLowBetDialog dialog, String cmd) {
        this.dialog = dialog;
        command = cmd;
    }

    @Override
    public void call() throws Exception {
        final RemoteDataPanel panel = new RemoteDataListPanel(new BorderedTable(), "HL_BET." + command) {

            @Override
            protected void fillRequestParameter(OutboundMessage out) throws Exception {
                // The type and the fixed zero byte are written before the superclass parameters,
                // so they come first in the request.
                out.writeByte(dialog.getType());
                out.writeByte((byte) 0);
                super.fillRequestParameter(out);
            }

            @Override
            protected void addIndexCell(Object[] row, int i) {
                        // The row's label style is fetched first because both branches use it, the
                        // image cell for its background and the number label as its style.
                        Label.LabelStyle labelStyle = this.getCellLabelStyle(row, i, null, -1);
                        // Rows 0 to 2 show the images rank_1 to rank_3 over the row background;
                        // for example, i = 4 falls to the label branch and shows 5.
                        if (i < 3) {
                            Table lbIndex = new VisTable();
                            lbIndex.background(labelStyle.background);
                            lbIndex.add(new VisImage("rank_" + (i + 1)));
                            contentTable.add(lbIndex).fill();
                        } else {
                            VisLabel lbIndex = new VisLabel(String.valueOf(i + 1), labelStyle);
                            lbIndex.setAlignment(Align.center);
                            contentTable.add(lbIndex).fill();
                        }
                    }
            };
        try {
            // Loading starts before the dialog exists, and any exception goes to the handler, so
            // the dialog below still opens.
            panel.loadData();
        } catch (Exception e) {
            GU.handleException(e);
        }

        // The title key adds the bet type to the list key; for command C and type 1 it is
        // HL_BET.C.1.
        GU.showDialog(new RemoteDataDialog(GU.getString("HL_BET." + command + "." + dialog.getType()), panel));   
    }
    
}
