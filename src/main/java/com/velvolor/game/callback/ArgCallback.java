package com.velvolor.game.callback;

/**
 * Callback có 1 tham số
 *
 *
 */
public interface ArgCallback<T> {
    public void call(T arg) throws Exception;
}
