/*
 * Declares a prompt that returns the entered text through a callback.
 */
package com.velvolor.game;

import com.velvolor.game.callback.ArgCallback;

public interface TextInputHelper {
	void prompt(String label, String initialValue, boolean password, ArgCallback<String> callback);
}
