package com.velvolor.game.network;

public class DefaultResponseHandler implements ResponseHandler {

	@Override
	public boolean handle(InboundMessage msg, boolean state, String zcode) throws Exception {
		return state;
	}

}
