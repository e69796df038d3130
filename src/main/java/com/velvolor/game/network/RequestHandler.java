/*
 * Single callback contract for processing an inbound message tagged with a command code.
 */
package com.velvolor.game.network;

public interface RequestHandler {
    /**
     * Any checked exception may propagate, so callers must catch or declare it.
     */
    void handle(String commandCode, InboundMessage request) throws Exception;
}
