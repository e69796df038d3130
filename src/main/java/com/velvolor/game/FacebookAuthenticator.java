/*
 * Declares Facebook login, logout, and sharing of a link or PNG screenshot bytes.
 */
package com.velvolor.game;

public interface FacebookAuthenticator {
	void login(FacebookAuthenticatorCallback callback);
	void logout();
	void shareLink(String url, String quote);
	void shareScreenShot(byte[] png);
}
