package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/** Stands in for the Facebook SDK's AppEventsLogger: events go to the device log. */
public class AppEventsLogger {
	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName) {
		Log.i("AppEventsLogger", eventName);
	}

	public void logEvent(String eventName, double valueToSum) {
		Log.i("AppEventsLogger", eventName + " " + valueToSum);
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters) {
		Log.i("AppEventsLogger", eventName + " " + valueToSum + " " + parameters);
	}
}
