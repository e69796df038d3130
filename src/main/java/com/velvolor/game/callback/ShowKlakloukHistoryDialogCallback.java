/*
 * Opens the Klaklouk history dialog, titled with the localized SHOW_KLAKLOUK_HISTORY string and
 * built with a true flag.
 */
package com.velvolor.game.callback;

import com.velvolor.game.GU;
import com.velvolor.game.place.KlakloukHistoryDialog;

public class ShowKlakloukHistoryDialogCallback implements Callback {
    @Override
    public void call() throws Exception {
        GU.showDialog(new KlakloukHistoryDialog(GU.getString("SHOW_KLAKLOUK_HISTORY"), true));
    }
}
