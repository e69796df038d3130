package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareContent;

/** Stands in for the Facebook SDK's ShareDialog: with no Facebook app or account, the shared content goes to the device log. */
public class ShareDialog {
	public ShareDialog(Activity activity) {
	}

	public void show(ShareContent content) {
		Log.i("ShareDialog", "share " + content);
	}
}
