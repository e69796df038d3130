/*
 * Opens the achievement tab of the profile dialog only when the given id equals the logged-in
 * player's id. For any other id it prints a denial to standard output and opens nothing.
 */
package com.velvolor.game.callback;

import com.velvolor.game.GU;
import com.velvolor.game.place.CPlayerProfileTabbedDialog;

public class ShowProfileCallback implements Callback {
    private final long id;
    private final String gameId;

    public ShowProfileCallback(long id, String gameId) {
        this.id = id;
        this.gameId = gameId;
    }

    @Override
    public void call() throws Exception {
        if (id == GU.getCPlayer().getId()) {
            CPlayerProfileTabbedDialog.show("ACHIEVEMENT");
        } else {
            System.out.println("Show profile denied");
        }
    }
}
