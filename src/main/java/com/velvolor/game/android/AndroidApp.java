/*
 * Adapts the shared game application to Android by overriding JavaExApp's platform hooks with code
 * built on the launcher activity, Android services and the Facebook, OneSignal and libGDX
 * libraries. Helpers for connectivity, orientation, Facebook login and sharing, text prompts and
 * image picking are created once as fields, returned by their getters, and all work through the
 * activity given to the constructor. View work such as the web view dialog and text prompts is
 * posted with runOnUiThread. After a non-anonymous login the player id is linked to OneSignal and
 * a pending launcher URI is opened once, and after the lobby opens the Google recharge panel is
 * set up with a delay. Event logging uses appEventsLogger, which must be assigned from outside
 * before any logAppEvent call.
 */
package com.velvolor.game.android;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.velvolor.dic.DicNode;
import com.velvolor.game.ConnectivityHelper;
import com.velvolor.game.FacebookAuthenticator;
import com.velvolor.game.FacebookAuthenticatorCallback;
import com.velvolor.game.GU;
import com.velvolor.game.GalleryChooser;
import com.velvolor.game.GoogleAuthenticator;
import com.velvolor.game.JavaExApp;
import com.velvolor.game.OrientationHelper;
import com.velvolor.game.TextInputHelper;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.OpenCustomizedUriCallback;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.place.Lobby;
import com.velvolor.util.FTL3DESCrypto;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.onesignal.OneSignal;

import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.slot.nohu.android_mon79_2406_ver1.R;

public class AndroidApp extends JavaExApp {
	/**
	 * Launcher activity that every helper below uses for context, system services, dialogs and
	 * activity results; final so the references captured by the helpers never change.
	 */
	public final AndroidLauncher activity;
	/**
	 * Holds the dialog most recently built by openWebView; the close button and the close-URL
	 * check both dismiss whatever dialog this field points to when they run.
	 */
	private Dialog webviewDialog;
	public PurchaseManager purchaseManager;
	public AppEventsLogger appEventsLogger;

	public AndroidApp(AndroidLauncher activity) {
		this.activity = activity;
	}

	/**
	 * Overridden with an empty body, so this call does nothing on Android.
	 */
	@Override
	public void showLoadingScreen() {
	}

	@Override
	public void onLoginSuccess(InboundMessage dm) throws Exception {
		// Shared login handling runs first, before any Android-specific step below.
		super.onLoginSuccess(dm);
		if(!isLoggedInAnonymous()) {
			OneSignal.setExternalUserId(String.valueOf(GU.getCPlayer().getId()));
		}
		if(!isLoggedInAnonymous() && AndroidLauncher.iaUrl != null) {
			String ia = AndroidLauncher.iaUrl;
			// Cleared before scheduling so the stored URI is opened only once, even if a later
			// login succeeds again.
			AndroidLauncher.iaUrl = null;
			// The URI is opened through a callback deferred by GU.schedule with an argument of 1,
			// not during login handling itself.
			GU.schedule(new OpenCustomizedUriCallback(ia), 1);
		}
	}

	@Override
	public void openCustomizedURI(String url) throws Exception {
		if(url.startsWith("oneSignal://")) {
			url = url.substring("oneSignal://".length());
			// The true flag makes the match ignore case, so SENDTAG or SendTag are accepted too.
			if(url.regionMatches(true, 0, "sendTag", 0, "sendTag".length())) {
				String args = url.substring("sendTag".length());
				if(args.startsWith("/"))
					args = args.substring(1);
				String[] keyval = StringUtil.toStringArray(args, ",");
				// Missing parts default to empty: an empty key sends nothing, while a key with no
				// value sends an empty string as the tag value.
				String key = keyval.length > 0 ? keyval[0] : "";
				String val = keyval.length > 1 ? keyval[1] : "";
				if(key != null && !key.isEmpty()) {
					OneSignal.sendTag(key, val);
				}
			}
		} else {
			super.openCustomizedURI(url);
		}
	}

	@Override
	public void openWebView(String url) {
		// Views must be created on the UI thread, so the whole dialog is built inside this
		// runnable.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final WebView webview = new WebView(activity);

				webview.getSettings().setJavaScriptEnabled(true);
				webview.loadUrl(url);
				webview.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// A navigation to closeWebView.jsp with a msg parameter closes the dialog;
						// the URL is not consumed here and still falls through to the checks
						// below.
						if(url.contains("/closeWebView.jsp?msg=")) {
							webviewDialog.dismiss();
						}

						if(url.startsWith("intent://")) {
							try {
								Context context = view.getContext();
								Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
								if(intent != null) {
									view.stopLoading();
									// Adding BROWSABLE and clearing component and selector limits
									// the launch to activities that accept browsable intents,
									// instead of a specific target named inside the link.
									intent.addCategory(Intent.CATEGORY_BROWSABLE);
									intent.setComponent(null);
									intent.setSelector(null);

									PackageManager packageManager = context.getPackageManager();
									ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
									if(info != null) {
										context.startActivity(intent);
									} else {
										// When no activity resolves, the link's
										// browser_fallback_url extra is loaded in the same WebView
										// instead.
										String fallbackUrl = intent.getStringExtra("browser_fallback_url");
										view.loadUrl(fallbackUrl);

									}
								}
							} catch(Exception e) {
								e.printStackTrace();
							}
							return true;
						}

						// Every other URL gets the default WebViewClient handling.
						return super.shouldOverrideUrlLoading(webview, url);
					}
				});

				webviewDialog = new Dialog(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
				FrameLayout frameLayout = new FrameLayout(activity);
				frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
				webview.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				// Close button pinned to the top right over the full-size WebView; FrameLayout
				// draws it above because it is added last.
				ImageView button = new ImageView(activity);
				button.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
				button.setPadding(4, 4, 4, 4);
				button.setImageResource(R.drawable.close);
				button.setScaleType(ImageView.ScaleType.FIT_XY);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						webviewDialog.dismiss();
					}
				});

				frameLayout.addView(webview);
				frameLayout.addView(button);
				webviewDialog.setContentView(frameLayout);

				webviewDialog.show();
			}
		});
	}
	/**
	 * On API 23 and above with READ_PHONE_STATE granted, joins the carrier names of all active
	 * subscriptions with commas, so two SIMs give "A,B". Otherwise, or if that path throws, the
	 * single SIM operator name is used, and null comes back only if both paths throw.
	 */
	@Override
	public String getCarrierName() {
		try {
			if(Build.VERSION.SDK_INT > 22 && activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				StringBuilder sb = new StringBuilder();
				SubscriptionManager subscriptionManager = SubscriptionManager.from(activity);
				List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
				for(SubscriptionInfo subscriptionInfo : subscriptionInfoList) {
					if(sb.length() > 0) {
						sb.append(",");
					}
					sb.append(subscriptionInfo.getCarrierName());
				}
				return sb.toString();
			}
		} catch(Throwable t) {
			t.printStackTrace();
		}
		try {
			TelephonyManager tm = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getSimOperatorName();
		} catch(Throwable t) {
			t.printStackTrace();
		}
		return null;
	}
	/**
	 * Prefers the SIM's ISO country code and uses the network's only when the SIM gives null or
	 * empty; any throwable yields null.
	 */
	public String getTelephonyCountryCode() {
		try {
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			String countryCode = tm.getSimCountryIso();
			if(countryCode == null || countryCode.isEmpty())
				countryCode = tm.getNetworkCountryIso();
			return countryCode;
		} catch(Throwable t) {
			t.printStackTrace();
			return null;
		}
	}
	private ConnectivityHelper connectivityHelper = new ConnectivityHelper() {

		@Override
		public void turnOnWifi() {
			WifiManager wifi = (WifiManager)activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if(wifi == null)
				return;
			wifi.setWifiEnabled(true);
		}

		@Override
		public boolean isNetworkConnected() {
			ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Without a ConnectivityManager the device is reported as connected; otherwise
			// connected means an active network exists.
			if(cm == null)
				return true;

			return cm.getActiveNetworkInfo() != null;
		}

		@Override
		public void openNetworkSetting() {
			Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			activity.startActivity(intent);
		}

	};
	@Override
	public ConnectivityHelper getConnectivityHelper() {
		return connectivityHelper;
	}

	/**
	 * Only landscape requests change anything; other orientation values are ignored, and sensor
	 * landscape lets the screen turn between both landscape sides.
	 */
	private OrientationHelper orientationHelper = new OrientationHelper() {

		@Override
		public void setOrientation(int orientation) {
			// 2 requests landscape
			if(orientation == OrientationHelper.ORIENTATION_LANDSCAPE)
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

	};
	@Override
	public OrientationHelper getOrientationHelper() {
		return orientationHelper;
	}

	private FacebookAuthenticator facebookAuthenticator = new FacebookAuthenticator() {
		@Override
		public void shareLink(String url, String quote) {
			ShareLinkContent content = new ShareLinkContent.Builder()
					.setContentUrl(Uri.parse(url))
					.setQuote(quote)
					.build();
			ShareDialog dialog = new ShareDialog(activity);
			dialog.show(content);
		}

		@Override
		public void shareScreenShot(byte[] bytes) {
			// The bytes must be an encoded image that BitmapFactory can decode; the bitmap is
			// shared as a single photo.
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
			SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
			ShareDialog dialog = new ShareDialog(activity);
			dialog.show(content);
		}

		@Override
		public void logout() {
			LoginManager.getInstance().logOut();
		}

		// Refreshes the current access token first and reports its token on success; only a failed
		// refresh starts the interactive login in _login.
		@Override
		public void login(final FacebookAuthenticatorCallback callback) {
			AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
				@Override
				public void OnTokenRefreshed(AccessToken accessToken) {
					callback.onSuccess(accessToken.getToken());
				}

				@Override
				public void OnTokenRefreshFailed(FacebookException exception) {
					_login(callback);
				}
			});
		}

		// Every outcome reaches callback.onSuccess: the token on success, null on cancel or error,
		// with errors also shown through activity.complain. The callback is registered on the
		// activity's callbackManager before the login starts so the result can reach it.
		private void _login(final FacebookAuthenticatorCallback callback) {
			FacebookCallback<LoginResult> fc = new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					callback.onSuccess(loginResult.getAccessToken().getToken());
				}

				@Override
				public void onCancel() {
					callback.onSuccess(null);
				}

				@Override
				public void onError(FacebookException error) {
					activity.complain(error.getMessage());
					callback.onSuccess(null);
				}
			};

			LoginManager lm = LoginManager.getInstance();
			lm.registerCallback(activity.callbackManager, fc);
			lm.logInWithReadPermissions(activity, Arrays.asList("email"));
		}
	};
	@Override
	public FacebookAuthenticator getFacebookAuthenticator() {
		return facebookAuthenticator;
	}

	private TextInputHelper textInputHelper = new TextInputHelper() {
		@Override
		public void prompt(final String title, final String initialValue, final boolean isPassword, final ArgCallback<String> callback) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Note the argument order: promptTextInput takes isPassword before
					// initialValue, unlike prompt.
					activity.promptTextInput(title, isPassword, initialValue, callback);
				}
			});
		}
	};
	@Override
	public TextInputHelper getTextInputHelper() {
		return textInputHelper;
	}

	@Override
	public TextField.OnscreenKeyboard getOnScreenKeyboard(final VisTextField field) {
		return new TextField.DefaultOnscreenKeyboard() {
			@Override
			public void show(boolean visible) {
				if(false) {
					ArgCallback<String> callback = new ArgCallback<String>() {
						@Override
						public void call(String val) {
							if(val == null)
								return;

							field.setText(val);
							field.focusLost();
						}
					};
					GU.getTextInputHelper().prompt(field.getMessageText(), field.getText(), field.isPasswordMode(), callback);
				} else {
					// Shows the default libGDX keyboard, then asks GU to update the keyboard focus
					// position.
					super.show(visible);
					GU.updateKeyboardFocusPosition();
				}
			}
		};
	}

	@Override
	public InputStream createInternalInputStream(InputStream input, String type) {
		// mp3 and properties assets, matched ignoring case, are returned unchanged; every other
		// type is wrapped by FTL3DESCrypto.createInputStream.
		if(type.equalsIgnoreCase("mp3") || type.equalsIgnoreCase("properties")) {
			return input;
		} else {
			return FTL3DESCrypto.createInputStream(input);
		}
	}

	@Override
	public Actor createDynamicPanel(DicNode node, String[] params, int currentIndex) throws Exception {
		// Only the RechargeByGoogle type gets a panel here; a null node or any other type goes to
		// the superclass.
		if(node != null) {
			String type = node.getString("Type");
			switch(type) {
			case "RechargeByGoogle":return new RechargeByGooglePanel();
			}
		}
		return super.createDynamicPanel(node, params, currentIndex);
	}

	@Override
	public GoogleAuthenticator getGoogleAuthenticator() {
		// No Google authenticator is provided on this platform; callers receive null.
		return null;
	}

	/**
	 * For each signing certificate of the named package, takes a SHA-1 digest of its bytes and
	 * Base64-encodes it with the DEFAULT flags, giving one string per signature.
	 */
	public List<String> getKeyHash() throws Exception {
		PackageInfo info = activity.getPackageManager().getPackageInfo("net.slot.nohu.android_mon79_2406_ver1", PackageManager.GET_SIGNATURES);
		List<String> ret = new LinkedList<String>();

		for (Signature signature : info.signatures) {
			MessageDigest md = MessageDigest.getInstance("SHA");
			md.update(signature.toByteArray());
			byte[] keyHash = Base64.encode(md.digest(), 0);
			ret.add(new String(keyHash));
		}
		return ret;
	}
	@Override
	public boolean processDebugCommand(String cmd) {
		switch(cmd) {
		// The hashes reach the server as the message of an Exception passed to
		// logExceptionToServer; failures go to handleException, and this command returns false
		// either way.
		case "sendKeyHash":
			try {
				logExceptionToServer(new Exception("KeyHash: " + getKeyHash()));
			} catch(Exception e) {
				handleException(e);
			}
			return false;
		}
		return super.processDebugCommand(cmd);
	}

	@Override
	protected void onLobbyOpened(Lobby lobby, String currentPath, String currentPathPassword, boolean shouldRefineProfile) throws Exception {
		super.onLobbyOpened(lobby, currentPath, currentPathPassword, shouldRefineProfile);
		// Login state is checked when the callback runs, 2 units after the lobby opens, not when
		// it is scheduled.
		GU.schedule(new com.velvolor.game.callback.Callback() {
			@Override
			public void call() {
				if(!isLoggedInAnonymous()) {
					RechargeByGooglePanel.init();
				}
			}
		}, 2f);
	}

	private GalleryChooser galleryChooser = new GalleryChooser() {
		@Override
		public boolean canTakeFromCamera() {
			try {
				int numberOfCameras = Camera.getNumberOfCameras();
				return numberOfCameras > 0;
			} catch(Exception e) {
				return false;
			}

		}

		@Override
		public void showChooserDialog(String title, boolean fromCamera, Callback galleryChooserCallback) {
			// The callback is stored on the activity before the picker starts, because the result
			// arrives later; request code 9022 marks camera capture and 9021 marks the gallery
			// chooser.
			activity.galleryChooserCallback = galleryChooserCallback;
			if(fromCamera) {
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				activity.startActivityForResult(cameraIntent, 9022);
			} else {
				Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
				// Restricts the chooser to image MIME types, shown under the given title.
				galleryIntent.setType("image/*");
				activity.startActivityForResult(Intent.createChooser(galleryIntent, title), 9021);
			}
		}
	};
	@Override
	public GalleryChooser getGalleryChooser() {
		return galleryChooser;
	}

	/************************************************** FACEBOOK APPLICATION EVENTS *********************************************************/
	@Override
	public boolean isInDevMode() {
		// Always reports non-development mode on this platform.
		return false;
	}
	@Override
	public void logAppEvent(String event) {
		appEventsLogger.logEvent(event);
	}
	@Override
	public void logAppEvent(String event, double sum) {
		appEventsLogger.logEvent(event, sum);
	}
	@Override
	public void logAppEvent(String event, double sum, Map<String, String> stringParams, Map<String, Long> longParams) {
		// Copies both optional maps into one Bundle, strings first then longs, so a key present in
		// both ends with its long value.
		Bundle bundle = new Bundle();
		if(stringParams != null) {
			for(Map.Entry<String, String> entry : stringParams.entrySet()) {
				bundle.putString(entry.getKey(), entry.getValue());
			}
		}
		if(longParams != null) {
			for(Map.Entry<String, Long> entry : longParams.entrySet()) {
				bundle.putLong(entry.getKey(), entry.getValue());
			}
		}
		appEventsLogger.logEvent(event, sum, bundle);
	}
	@Override
	public String getPlatform() {
		return "android";
	}
	@Override
	public String getProvider() {
		// Fixed provider identifier returned as is to shared code.
		return "PS_MON79_2406_V11";
	}
}
