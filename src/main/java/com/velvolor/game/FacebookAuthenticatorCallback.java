/*
 * Receives the access token when a Facebook login succeeds.
 */
package com.velvolor.game;

public interface FacebookAuthenticatorCallback {
	void onSuccess(String accessToken);
}
