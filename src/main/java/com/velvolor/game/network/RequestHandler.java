package com.velvolor.game.network;

public interface RequestHandler {
    void handle(String provider, InboundMessage request) throws Exception;
}
