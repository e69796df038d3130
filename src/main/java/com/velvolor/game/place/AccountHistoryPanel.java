/*
 * Lists the account's transactions for one currency, filtered by a transaction type chosen in a
 * select box. Each change of the box, and the constructor once at its end, calls search. search
 * stores the chosen type and reloads the list panel, whose request reads that stored value.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.ui.BorderedTable;
import com.velvolor.game.ui.RemoteDataListPanel;
import com.velvolor.game.ui.RemoteDataPanel;
import com.velvolor.game.ui.SelectBoxItem;
import com.kotcrab.vis.ui.widget.VisSelectBox;
import com.kotcrab.vis.ui.widget.VisTable;

public class AccountHistoryPanel extends VisTable {
    private RemoteDataPanel contentPanel;
    private VisSelectBox transTypeField;
    private String transType;

    public AccountHistoryPanel(final int currency) {
        transTypeField = new VisSelectBox();
        contentPanel = new RemoteDataListPanel(new BorderedTable(), "LIST_TRANS") {
            @Override
            protected void fillRequestParameter(OutboundMessage request) throws Exception {
                // These parameters come before those of the base list panel: a long of -1, the
                // chosen type, and the currency as one byte.
                request.writeLong(-1);
                request.writeAscii(transType);
                request.writeByte((byte) currency);
                super.fillRequestParameter(request);
            }
        };

        // Must run before the first search, which reads the selected item of this box.
        applySelectBox(transTypeField, "TRANS_TYPE");
        add(transTypeField).width(300).padBottom(16).row();
        add(contentPanel).grow();

        transTypeField.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                search();
            }
        });

        search();
    }

    private void search() {
        // The type is stored before reset and loadData so that the request built during loading
        // carries the new filter.
        transType = ((SelectBoxItem) transTypeField.getSelected()).getValue().toString();
        contentPanel.reset();
        try {
            contentPanel.loadData();
        } catch (Exception ex) {
            GU.handleException(ex);
        }
    }

    private void applySelectBox(VisSelectBox field, String keyPath) {
        UI.applySelectBox(field, GU.getApp().dic.getChild("ACCOUNT_HISTORY." + keyPath));
    }
}
