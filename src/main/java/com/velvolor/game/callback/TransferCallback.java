/*
 * Opens the market in transfer mode for one player by calling ShowMarketCallback with the
 * "TRANSFER" tag and the player's name.
 */
package com.velvolor.game.callback;

public class TransferCallback implements Callback {

    private String playerName;
    private Long playerId;

    public TransferCallback(Long playerId, String playerName) {
        this.playerId = playerId;
        this.playerName = playerName;
    }

    @Override
    public void call() throws Exception {
        new ShowMarketCallback(new String[]{"TRANSFER", playerName}).call();
    }
}
