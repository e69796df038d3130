/*
 * Opens a dialog listing server data for one slot-game command, such as history or rankings. It
 * builds a remote list panel whose request starts with the slot's game code, currency and bet.
 * Every header and cell style and every row step asks the slot panel first and falls back to the
 * default when the panel returns null or adds nothing. The data is loaded before the dialog is
 * shown, and a load error is passed to GU.handleException while the dialog is still shown.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.velvolor.game.GU;
import com.velvolor.game.core.slot.SlotPanel;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.ui.BorderedTable;
import com.velvolor.game.ui.RemoteDataDialog;
import com.velvolor.game.ui.RemoteDataListPanel;
import com.velvolor.game.ui.RemoteDataPanel;

public class ShowSlotRemoteDataCallback implements Callback {

    private final SlotPanel slotPanel;
    private final String command;

    public ShowSlotRemoteDataCallback(SlotPanel slotPanel, String command) {
        this.slotPanel = slotPanel;
        this.command = command;
    }

    @Override
    public void call() throws Exception {
        // The request name is the command prefixed with SLOT_GAME.
        RemoteDataPanel dataPanel = new RemoteDataListPanel(new BorderedTable(), "SLOT_GAME." + command) {
            @Override
            protected void fillRequestParameter(OutboundMessage request) throws Exception {
                // The slot's fields are written before the base parameters, so the server reads
                // code, currency and bet first.
                request.writeAscii(ShowSlotRemoteDataCallback.this.slotPanel.getCode());
                request.writeByte((byte) ShowSlotRemoteDataCallback.this.slotPanel.getCurrency());
                request.writeInt(ShowSlotRemoteDataCallback.this.slotPanel.getBetAmount());
                super.fillRequestParameter(request);
            }

            @Override
            public Label.LabelStyle createHeaderLabelStyle() {
                Label.LabelStyle headerLabelStyle = ShowSlotRemoteDataCallback.this.slotPanel.createHeaderLabelStyle();
                // A null style from the slot panel means it leaves this style to the default.
                if (headerLabelStyle != null) return headerLabelStyle;
                return super.createHeaderLabelStyle();
            }

            @Override
            public Label.LabelStyle createCellLabelStyle(Object[] rowValue, int rowIndex, RemoteDataPanel.Column column, int columnIndex) {
                Label.LabelStyle cellLabelStyle = ShowSlotRemoteDataCallback.this.slotPanel.createCellLabelStyle(rowValue, rowIndex, column, columnIndex);
                if (cellLabelStyle != null) return cellLabelStyle;
                return super.createCellLabelStyle(rowValue, rowIndex, column, columnIndex);
            }

            @Override
            public void addHeaderRow() {
                // The slot panel may adjust the panel before each header or data row, and the base
                // class then adds the row.
                ShowSlotRemoteDataCallback.this.slotPanel.prepareHeaderRow(this);
                super.addHeaderRow();
            }

            @Override
            public void addDataRow(Object[] rowValue, int rowIndex) {
                ShowSlotRemoteDataCallback.this.slotPanel.prepareDataRow(this, rowValue, rowIndex);
                super.addDataRow(rowValue, rowIndex);
            }
        };
        slotPanel.prepareDataPanel(dataPanel);
        // A failed load is reported but does not stop the dialog from opening.
        try {
            dataPanel.loadData();
        } catch (Exception e) {
            GU.handleException(e);
        }
        Window.WindowStyle windowStyle = slotPanel.createPopupDialogStyle();
        // The title key is the command prefixed with SLOT., shown in upper case.
        RemoteDataDialog dialog = new RemoteDataDialog(GU.getString("SLOT." + command).toUpperCase(), windowStyle, dataPanel);
        slotPanel.formatPopupDialog(dialog);
        GU.showDialog(dialog);
    }
}
