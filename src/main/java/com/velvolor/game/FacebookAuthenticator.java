package com.velvolor.game;

public interface FacebookAuthenticator {
	void login(FacebookAuthenticatorCallback callback);
	void logout();
	void shareLink(String title, String url);
	void shareScreenShot(byte[] png);
}
