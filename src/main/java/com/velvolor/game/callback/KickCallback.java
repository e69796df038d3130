/*
 * Asks the server to kick a player by sending KICK_PLAYER with the player's id. The reply goes to
 * a DefaultResponseHandler.
 */
package com.velvolor.game.callback;

import com.velvolor.game.GU;
import com.velvolor.game.network.DefaultResponseHandler;
import com.velvolor.game.network.OutboundMessage;

public class KickCallback implements Callback {
	final private long playerId;

	public KickCallback(long playerId) {
		this.playerId = playerId;
	}

	@Override
	public void call() throws Exception {
		OutboundMessage req = new OutboundMessage("KICK_PLAYER");
		req.writeLong(playerId);
		GU.send(req, new DefaultResponseHandler(), true, true);
	}
}
