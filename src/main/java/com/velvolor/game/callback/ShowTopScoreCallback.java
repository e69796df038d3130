/*
 * Shows the top-score dialog for the game id given at construction, passed on without a null or
 * empty check.
 */
package com.velvolor.game.callback;

import com.velvolor.game.GU;
import com.velvolor.game.place.TopScoreDialog;

public class ShowTopScoreCallback implements Callback {

    private String gameId;

    public ShowTopScoreCallback(String gameId) {
        this.gameId = gameId;
    }

    @Override
    public void call() throws Exception {
        GU.showDialog(new TopScoreDialog(gameId));
    }
}
