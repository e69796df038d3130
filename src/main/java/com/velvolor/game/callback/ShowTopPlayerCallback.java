/*
 * Shows the top-player tabbed dialog opened on a given tab.
 */
package com.velvolor.game.callback;

import com.velvolor.game.GU;
import com.velvolor.game.place.TopPlayerTabbedDialog;

public class ShowTopPlayerCallback implements Callback {

    private final String tabName;

    public ShowTopPlayerCallback(String tabName) {
        // A null or empty tab name falls back to TOP_RICH.
        this.tabName = tabName == null || tabName.isEmpty() ? "TOP_RICH" : tabName;
    }

    @Override
    public void call() throws Exception {
        GU.showDialog(new TopPlayerTabbedDialog(tabName));
    }

}
