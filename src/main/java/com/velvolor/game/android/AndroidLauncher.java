/*
 * Starts the game on Android and bridges platform dialogs and activity results back to it.
 * onCreate records any URI the activity was opened with, creates the callback manager, fills an
 * AndroidApp with an event logger, a purchase manager and the device id, and then initializes the
 * game. promptTextInput shows a text dialog, and answer posts its result to the render thread.
 * onActivityResult passes every result to the callback manager, then turns the gallery or camera
 * result into bytes and posts them to galleryChooserCallback, which must be set before either
 * request is started.
 */
package com.velvolor.game.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.badlogic.gdx.utils.StreamUtils;
import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsLogger;
import com.velvolor.game.GU;
import com.velvolor.game.GalleryChooser;
import com.velvolor.game.callback.ArgCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AndroidLauncher extends AndroidApplication {
	// A deep link the app was opened with (a push notification), opened once a player logs in
	public static String iaUrl;
	public CallbackManager callbackManager;
	public GalleryChooser.Callback galleryChooserCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getData is null when the intent carries no URI; the static iaUrl then keeps whatever it
		// held before.
		Uri data = getIntent().getData();
		if(data != null)
			iaUrl = data.toString();
		// onActivityResult hands every result to this manager, so it must exist before any
		// activity is started for a result.
		callbackManager = CallbackManager.Factory.create();

		AndroidApp app = new AndroidApp(this);
		app.appEventsLogger = AppEventsLogger.newLogger(this);
		app.purchaseManager = new PurchaseManagerGoogleBilling(this);
		app.imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// The AndroidApp fields are set before initialize so they are already filled when the game
		// starts with the default configuration.
		initialize(app, new AndroidApplicationConfiguration());
	}

	/**
	 * Toasts must be shown on the UI thread, so the message is logged at once and the toast is
	 * posted with runOnUiThread; this lets any thread call this method.
	 */
	public void complain(final String message) {
		Log.e("AndroidLauncher", message);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AndroidLauncher.this, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	public void promptTextInput(String title, boolean isPassword, String initialValue, final ArgCallback<String> callback) {
		final EditText input = new EditText(this);
		input.setText(initialValue);
		// With the password variation, the typed characters are hidden.
		input.setInputType(isPassword ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_CLASS_TEXT);
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						answer(callback, input.getText().toString());
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The callback receives null both on Cancel and when the dialog is
						// dismissed, so it is called once whichever way the dialog closes.
						answer(callback, null);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						answer(callback, null);
					}
				})
				.show();
	}

	// The game's callbacks run on the render thread
	private void answer(final ArgCallback<String> callback, final String value) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				// Exceptions are caught inside the posted runnable rather than thrown out of it.
				try {
					callback.call(value);
				} catch(Exception e) {
					GU.handleException(e);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This runs before the request-code check, so results for other requests still reach the
		// manager.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		if(requestCode != 9021 && requestCode != 9022)
			return;

		// This stays null on cancel, on missing data or on a read failure, and the callback then
		// receives null.
		byte[] imageData = null;
		if(resultCode == RESULT_OK && data != null) {
			try {
				if(requestCode == 9021) {
					// Gallery: the picked image's content
					InputStream in = getContentResolver().openInputStream(data.getData());
					try {
						imageData = StreamUtils.copyStreamToByteArray(in);
					} finally {
						StreamUtils.closeQuietly(in);
					}
				} else {
					// Camera: the photo's thumbnail
					Bitmap bitmap = (Bitmap)data.getExtras().get("data");
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
					imageData = out.toByteArray();
				}
			} catch(Exception e) {
				// A failed read is only logged, so imageData stays null.
				e.printStackTrace();
			}
		}
		// The callback field is read when the result arrives, and finals are used so the runnable
		// can capture the values.
		final GalleryChooser.Callback callback = galleryChooserCallback;
		final byte[] image = imageData;
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				callback.call(image);
			}
		});
	}
}
