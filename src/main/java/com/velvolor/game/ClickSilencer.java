package com.velvolor.game;

/**
 * Marker interface.
 */
public interface ClickSilencer {
}
