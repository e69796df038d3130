package com.facebook;

/** Stands in for the Facebook SDK's AccessToken: nobody is signed in until a test sets a current token. */
public final class AccessToken {
	private static AccessToken current;
	private final String token;

	public AccessToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		current = token;
	}

	public static void refreshCurrentAccessTokenAsync(AccessTokenRefreshCallback callback) {
		if(current == null) {
			callback.OnTokenRefreshFailed(new FacebookException("No current access token"));
		} else {
			callback.OnTokenRefreshed(current);
		}
	}

	public interface AccessTokenRefreshCallback {
		void OnTokenRefreshed(AccessToken accessToken);

		void OnTokenRefreshFailed(FacebookException exception);
	}
}
