/*
 * Callback for a reply, given the message, a success flag and the error text.
 */
package com.velvolor.game.network;

public interface ResponseHandler {
    boolean handle(InboundMessage response, boolean responseSuccess, String errorMessage) throws Exception;
}
