/*
 * Adapts ResponseHandler so subclasses see only successful replies: a failed reply returns false
 * without calling process, and a successful one runs process and returns true.
 */
package com.velvolor.game.network;

public abstract class ResponseProcessor implements ResponseHandler {
    @Override
    public boolean handle(InboundMessage response, boolean responseSuccess, String errorMessage) throws Exception {
        if (responseSuccess == false) {
            return false;
        }

        process(response);
        return true;
    }

    public abstract void process(InboundMessage response) throws Exception;
}
