package com.onesignal;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/** Stands in for OneSignal 4.x push: keeps the external user id and the tags the device would report. */
public class OneSignal {
	private static String externalUserId;
	private static final Map<String, String> tags = new HashMap<String, String>();

	public static void setExternalUserId(String externalId) {
		externalUserId = externalId;
		Log.i("OneSignal", "external user id " + externalId);
	}

	/**
	 * Only stored and logged here, unlike OneSignal, which sends the tag to its servers.
	 */
	public static void sendTag(String key, String value) {
		tags.put(key, value);
		Log.i("OneSignal", "tags " + tags + " of " + externalUserId);
	}
}
