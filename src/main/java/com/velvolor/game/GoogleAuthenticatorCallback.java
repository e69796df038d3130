package com.velvolor.game;

public interface GoogleAuthenticatorCallback {
	/**
	 * Called when the Google sign-in ends; <code>id</code> is null when it was cancelled.
	 */
	void onSuccess(String id, String name, String displayName, String gender, String birthday, String picUrl, String aboutMe, String email, String type, String accessToken);
}
