package com.facebook;

import android.content.Intent;

/**
 * Stands in for the Facebook SDK's CallbackManager, which routes the results of the SDK's own activities.
 * The stand-in SDK starts no activity, so no result is ever its own.
 */
public interface CallbackManager {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return (requestCode, resultCode, data) -> false;
		}
	}
}
