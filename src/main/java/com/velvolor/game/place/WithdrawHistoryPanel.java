/*
 * A table that holds one remote list of withdraw transactions for a single currency and loads it
 * at once with an empty filter. Each request made by the list writes the current filter, then the
 * currency byte, then the base panel's parameters, so search sets the filter before any load.
 */
package com.velvolor.game.place;

import com.velvolor.game.GU;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.ui.RemoteDataListPanel;
import com.velvolor.game.ui.RemoteDataPanel;
import com.kotcrab.vis.ui.widget.VisTable;

public class WithdrawHistoryPanel extends VisTable {

    private RemoteDataPanel contentPanel;
    private String target;

    public WithdrawHistoryPanel(final int currency) {
        contentPanel = new RemoteDataListPanelEx(new VisTable(), "LIST_WITHDRAW_TRANS") {
            @Override
            protected void fillRequestParameter(OutboundMessage m) throws Exception {
                // Read when the request is built, not when the panel is made, so the value from
                // the latest search call is sent.
                m.writeAscii(WithdrawHistoryPanel.this.target);
                // The cast keeps only the low eight bits, so 300 would go out as 44.
                m.writeByte((byte) currency);
                super.fillRequestParameter(m);
            }
        };

        add(contentPanel).grow();

        // and search
        search("");
    }


    //<editor-fold desc="Search">
    private void search(String filter) {
        target = filter;

        // Reset runs after the new filter is stored and before loading.
        contentPanel.reset();
        try {
            contentPanel.loadData();
        } catch (Exception e) {
            // Load failures go to GU.handleException instead of escaping the constructor.
            GU.handleException(e);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Inner classes">
    public static class RemoteDataListPanelEx extends RemoteDataListPanel {
        public RemoteDataListPanelEx(VisTable table, String type) {
            super(table, type);
        }

        @Override
        public String getDateFormat() {
            // Hours and minutes first, then day, month and two-digit year.
            return "HH:mm - dd/MM/yy";
        }
    }

    //</editor-fold>
}
