/*
 * Declares two phone verification requests, each reporting a String result through an ArgCallback.
 */
package com.velvolor.game;

import com.velvolor.game.callback.ArgCallback;

import java.util.Map;

public interface PhoneVerifier {
	void verify(String actionName, Map actionParam, String fixedPhoneNumber, ArgCallback<String> callback);
	
	void verify(String actionName, String phoneNumberPattern, ArgCallback<String> callback);
}
