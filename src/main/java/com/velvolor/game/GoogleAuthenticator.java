/*
 * Platform Google login with a callback, plus logout.
 */
package com.velvolor.game;

public interface GoogleAuthenticator {
	void login(GoogleAuthenticatorCallback callback);
	void logout();
}
