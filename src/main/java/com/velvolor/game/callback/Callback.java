package com.velvolor.game.callback;

/**
 * Callback cho gui dựng tay
 * 
 *
 */
public interface Callback {
    public void call() throws Exception;
}
