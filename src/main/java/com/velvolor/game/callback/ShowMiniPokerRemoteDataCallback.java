/*
 * Builds a server-backed table of mini poker records for one dialog and command, then opens it in
 * a dialog titled from the command. An anonymous RemoteDataListPanel requests data under the key
 * SLOT_GAME. plus the command. It puts the dialog's code and currency ahead of the parent's
 * request parameters. It draws any column coded CARDS as a row of card images instead of text. A
 * failed load is reported, and the dialog is shown either way.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.game.GU;
import com.velvolor.game.core.playingcard.CardUtil;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.place.MiniPokerDialog;
import com.velvolor.game.ui.BorderedTable;
import com.velvolor.game.ui.RemoteDataDialog;
import com.velvolor.game.ui.RemoteDataListPanel;
import com.velvolor.game.ui.RemoteDataPanel;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisTable;

public class ShowMiniPokerRemoteDataCallback implements Callback {
    private final MiniPokerDialog dialog;
    private final String command;

    public ShowMiniPokerRemoteDataCallback(MiniPokerDialog dialog, String command) {
        this.dialog = dialog;
        this.command = command;
    }

    @Override
    public void call() throws Exception {
        RemoteDataPanel panel = new RemoteDataListPanel(new BorderedTable(), "SLOT_GAME." + command) {
            @Override
            protected void fillRequestParameter(OutboundMessage packet) throws Exception {
                packet.writeAscii(ShowMiniPokerRemoteDataCallback.this.dialog.getCode());
                // The currency is narrowed to one byte, so values outside -128..127 wrap when
                // written.
                packet.writeByte((byte) ShowMiniPokerRemoteDataCallback.this.dialog.getCurrency());
                // The parent's parameters follow the code and currency, so these two values always
                // lead the request; reordering the writes changes the packet layout.
                super.fillRequestParameter(packet);
            }

            @Override
            protected Cell addDataCell(Object[] data, int row, int col, RemoteDataPanel.Column column, String value, int align) {
                if (column.code.equals("CARDS")) {
                    Label.LabelStyle style = getCellLabelStyle(data, row, column, col);
                    Table cardTable = new VisTable();
                    cardTable.defaults().space(4);
                    cardTable.background(style.background);
                    // The cell text is read as a hex string, and each decoded id indexes the
                    // dialog's cardSymbols array, so an id beyond that array fails here; every
                    // card image is 40 by 48.
                    for (byte id : CardUtil.svrIdsToIds(StringUtil.hexStringToByteArray(value)))
                        cardTable.add(new VisImage(ShowMiniPokerRemoteDataCallback.this.dialog.cardSymbols[id])).size(40, 48);

                    // The card table goes straight into contentTable and gets the same column
                    // formatting, skipping the label the parent would create.
                    Cell cell = contentTable.add(cardTable);
                    formatCell(cell, col, column);
                    return cell;
                }

                return super.addDataCell(data, row, col, column, value, align);
            }
        };

        // The exception is handled but not rethrown, so the dialog below still opens, possibly
        // with no rows.
        try {
            panel.loadData();
        } catch (Exception e) {
            GU.handleException(e);
        }
        GU.showDialog(new RemoteDataDialog(GU.getString("MINI_POKER." + command), panel));
    }
}
