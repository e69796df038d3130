/*
 * Reports a reply as handled only when it succeeded, so the client still alerts a failed reply's
 * error message.
 */
package com.velvolor.game.network;

public class DefaultResponseHandler implements ResponseHandler {

	@Override
	public boolean handle(InboundMessage response, boolean responseSuccess, String errorMessage) throws Exception {
		return responseSuccess;
	}

}
