/*
 * Gives the whole client one static entry point to a single AbstractApp instance, installed by
 * setApp. Many methods simply forward to it. Some return fixed defaults when no app is set, while
 * others dereference it directly. Static state is shared across callers: the current and visible
 * Place, and a counted progress blocker with one pending timeout task. changePlace ties the parts
 * together. It closes windows, shows the blocker, runs the outgoing and incoming transitions in
 * parallel or in sequence, and hides the blocker from the incoming transition's callback. The rest
 * are self-contained UI helpers for dialogs, shape drawing, nine-patches, tinting, snapshots and
 * input listeners.
 */
package com.velvolor.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.velvolor.dic.DicNode;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.drawable.DrawableFactory;
import com.velvolor.game.drawable.PlayerAvatarDrawableFactory;
import com.velvolor.game.drawable.SpineDrawable;
import com.velvolor.game.network.AbstractWebSocketClient;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseHandler;
import com.velvolor.game.place.Place;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.game.ui.ExclusiveDialog;
import com.velvolor.game.ui.NakedDialog;
import com.velvolor.game.ui.SpineActor;
import com.velvolor.game.ui.TextureCache;
import com.velvolor.util.Crypto;
import com.kotcrab.vis.ui.widget.VisDialog;
import com.kotcrab.vis.ui.widget.VisTextField;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * System wide utility methods.
 *
 * Several callable methods are defined in this class so that they can be called from anywhere.
 */
public class GU {
	/**
	 * Filters applied to the textures created by captureActorTexture.
	 */
	public static final Texture.TextureFilter MIN_FILTER = Texture.TextureFilter.Linear;
	public static final Texture.TextureFilter MAG_FILTER = Texture.TextureFilter.Linear;

	public static final int TABLE_TYPE_NORMAL = 0;
	public static final int TABLE_TYPE_RESERVED = 1;
	public static final int TABLE_TYPE_PUBLIC = 2;

	public static final int CURRENCY_CHIP = 0;
	public static final int CURRENCY_STAR = 1;

	public static final int ALERT_UNKNOWN = -1;
	public static final int ALERT_GENERAL = 0;
	public static final int ALERT_OUT_OF_MONEY = 17;
	public static final int ALERT_REGISTRATION = 18;
	public static final int ALERT_OUT_OF_SYNC = 51;
	public static final int ALERT_ACCOUNT_ACTIVATION = 52;
	public static final int ALERT_ACCOUNT_CREATION = 53;
	
	/**
	 * The duration in seconds after which a progress blocker will be removed. 
	 */
	private static final float PROGRESS_TIMEOUT = 5.0f;

	public static final byte MODE_VIEW = 0;
	public static final byte MODE_PLAY = 1;
	
	/**
	 * Installed by setApp. Accessors that dereference it without a null check throw a
	 * NullPointerException if called before setApp; the guarded ones return their fallback
	 * instead.
	 */
	private static AbstractApp app;
	public static String cdn; // The CDN URL to be used when fetching media files
	public static String imageUrl; // The base URL for any image that comes from the server
	
	/**
	 * The place most recently set by changePlace or silentChangePlace.
	 */
	public static Place currentPlace;
	
	/**
	 * The last Place object, the UI of which is on the stage.
	 */
	public static Place currentVisiblePlace;
	
	/**
	 * Number of showProgressBar calls not yet matched by hideProgressBar. The blocker stays on the
	 * stage while this is above zero. It is read and written only inside the synchronized progress
	 * methods, so they share the class lock.
	 */
	private static int progressCount = 0;
	/**
	 * The one blocker actor shared by all nested progress calls. It is null whenever no blocker is
	 * on the stage.
	 */
	private static Actor progressBlocker;
	/**
	 * The single pending timeout. Each showProgressBar cancels the previous one, so only the most
	 * recent call's duration is ever in effect.
	 */
	private static Timer.Task progressTask;

	/**
	 * Must run before any accessor below that uses app without a null check.
	 */
	public static void setApp(AbstractApp app) {
		GU.app = app;
	}

	public static AbstractApp getApp() {
		return app;
	}
	
	public static Stage getStage() {
		return app.getStage();
	}
	
	public static TextField.OnscreenKeyboard getOnScreenKeyboard(VisTextField textField) {
		return app.getOnScreenKeyboard(textField);
	}

	public static String getProvider() {
		return app.getProvider();
	}
	
	public static String getImei() {
		return app.imei;
	}
	
	public static String getLocale() {
		return app.getLocale();
	}
	
	public static boolean isInDevMode() {
		return app.isInDevMode();
	}
	
	public static TextureAtlas getAtlas() {
		return app.getAtlas();
	}

	public static CPlayer getCPlayer() {
		return app.getCPlayer();
	}

	public static BitmapFont getFont(String name) {
		return app.getFont(name);
	}

	public static Drawable getDrawable(String name) {
		return app.getDrawable(name);
	}

	/**
	 * With no app, this reports landscape, consistent with the 1200 by 800 fallback size used by
	 * the methods below.
	 */
	public static boolean landscapeMode() {
		return app == null || app.landscapeMode();
	}

	public static float clientScale() {
		return app == null ? 1.0f : app.clientScale();
	}

	/**
	 * Fallback size with no app is 1200 by 800. The fallbacks of clientHW and clientHH, 600 and
	 * 400, are half of these.
	 */
	public static int clientWidth() {
		return app == null ? 1200 : app.clientWidth();
	}

	public static int clientHeight() {
		return app == null ? 800 : app.clientHeight();
	}

	public static int clientHW() {
		return app == null ? 600 : app.clientHW();
	}

	public static int clientHH() {
		return app == null ? 400 : app.clientHH();
	}

	public static String getPlatform() {
		return app == null ? "" : app.getPlatform();
	}

	public static String getServerHttpURL() {
		return app.getServerHttpURL();
	}

	/**
	 * All getString overloads return an empty string when no app is set, so text can be built
	 * before setup without null checks.
	 */
	public static String getString(String key) {
		return app == null ? "" : app.getString(key);
	}
	
	public static String getString(final Exception e) {
		return app == null ? "" : app.getString(e);
	}
	
	public static String getString(String key, String merge) {
		return app == null ? "" : app.getString(key, merge);
	}
	
	public static String getString(String key, String merge, String fallbackKey) {
		return app == null ? "" : app.getString(key, merge, fallbackKey);
	}

	public static void hideKeyboard() {
		if (app != null)
			app.hideKeyboard();
	}

	public static void updateKeyboardFocusPosition() {
		if (app != null)
			app.updateKeyboardFocusPosition();
	}

	public static TextInputHelper getTextInputHelper() {
		return app.getTextInputHelper();
	}

	public static SoundManager getSoundManager() {
		return app.sound;
	}

	public static MusicManager getMusicManager() {
		return app.music;
	}

	public static VibrationManager getVibrationManager() {
		return app.vibrationManager;
	}

	public static ConnectivityHelper getConnectivityHelper() {
		return app.getConnectivityHelper();
	}

	public static FacebookAuthenticator getFacebookAuthenticator() {
		return app.getFacebookAuthenticator();
	}

	public static GoogleAuthenticator getGoogleAuthenticator() {
		return app.getGoogleAuthenticator();
	}

	public static GalleryChooser getGalleryChooser() {
		return app.getGalleryChooser();
	}

	/**
	 * Returns null rather than throwing when no app is set, so callers must handle a null result.
	 */
	public static Crypto getCrypto() {
		return app == null ? null : app.getCrypto();
	}
	
	public static Actor createDynamicPanel(DicNode def, String[] filters, int currentIndex) throws Exception {
		return app.createDynamicPanel(def, filters, currentIndex);
	}

	public static void submit(Runnable task) {
		app.submit(task);
	}
	
	public static Actor showAnimation(final String name, final Callback callback) {
		return app.showAnimation(name, callback);
	}
	
	public static Actor showAnimation(final String name, final Callback callback, final TextureAtlas atlas) {
		return app.showAnimation(name, callback, atlas);
	}
	
	public static Actor showAnimation(final String name, final Float duration, final Callback callback) {
		return app.showAnimation(name, duration, callback);
	}
	
	public static Actor showAnimation(final String name, final Float duration, final Callback callback, final TextureAtlas atlas) {
		return app.showAnimation(name, duration, callback, atlas);
	}
	
	public static Actor createAnimation(final String name, final Float duration, final Callback callback, final TextureAtlas atlas) {
		return app.createAnimation(name, duration, callback, atlas);
	}

	public static void loadUrl(String url, ArgCallback<String> callback) throws Exception {
		app.loadUrl(url, callback);
	}
	
	public static void loadUrlToByteArray(String url, ArgCallback<byte[]> callback) throws Exception {
		app.loadUrlToByteArray(url, callback);
	}

	/**
	 * With no app set, the throwable is dropped without any report.
	 */
	public static void handleException(final Throwable e) {
		if (app != null)
			app.handleException(e);
	}

	public static void setOrientation(int value) {
		if (app != null) {
			app.setOrientation(value);
		}
	}

	public static int getOrientation() {
		// Falls back to landscape orientation when no app is set.
		return app == null ? OrientationHelper.ORIENTATION_LANDSCAPE : app.getOrientation();
	}

	public static InputStream createInternalInputStream(InputStream is, String prefix) {
		// Without an app, the stream is returned unchanged and the prefix is ignored.
		return app == null ? is : app.createInternalInputStream(is, prefix);
	}

	/**
	 * This method makes sure the passed dialog instance is shown and it is hosted on the stage.
	 *
	 * @param dialog
	 *            A VisDialog instance.
	 * @return The dialog instance.
	 */
	public static VisDialog showDialog(final VisDialog dialog) {
		// The show is posted to Gdx.app.postRunnable so it runs on the render thread. The dialog
		// is returned at once, before it is actually on the stage. Unlike the two overloads below,
		// an exception thrown by show is not caught here.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				dialog.show(getStage());
			}
		});
		return dialog;
	}

	/**
	 * This method makes sure the passed dialog instance is shown and it is hosted on the stage.
	 *
	 * @param dialog
	 *            A NakedDialog instance.
	 * @return The dialog instance.
	 */
	public static NakedDialog showDialog(final NakedDialog dialog) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					// Exceptions from show are routed to handleException so a failing dialog does
					// not break the posted-runnable loop.
					dialog.show(getStage());
				} catch (Exception e) {
					handleException(e);
				}
			}
		});
		return dialog;
	}

	/**
	 * This method makes sure the passed dialog instance is shown and it is hosted on the stage.
	 *
	 * @param dialog
	 *            An ExclusiveDialog instance.
	 * @return The dialog instance.
	 */
	public static ExclusiveDialog showDialog(final ExclusiveDialog dialog) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					dialog.show(getStage());
				} catch (Exception e) {
					handleException(e);
				}
			}
		});
		return dialog;
	}

	/**
	 * Shows a progress blocker on the stage. Calls are counted and each one should be matched by a call to hideProgressBar().
	 * Only the last call chooses the timeout.
	 *
	 * @param duration
	 *            If positive, app.onProgressTimeout() is called after this many seconds; otherwise the progress bar
	 *            hides itself after PROGRESS_TIMEOUT seconds.
	 */
	public static synchronized void showProgressBar(float duration) {
		// The earlier timeout is cancelled first, so it cannot fire and hide a blocker that this
		// new call still needs.
		if (progressTask != null) {
			progressTask.cancel();
			progressTask = null;
		}

		// The count rises on every call, even when the blocker already exists. Each call therefore
		// needs its own hideProgressBar.
		progressCount++;

		if (progressBlocker == null) {
			// The blocker is created lazily, once, and added as the newest root child. It is
			// therefore drawn above the actors already on the stage.
			progressBlocker = Artist.createProgressBlocker();
			getStage().getRoot().addActor(progressBlocker);
		}

		// A positive duration only reports a timeout to the app and leaves the count alone. A
		// non-positive duration schedules one automatic hideProgressBar after PROGRESS_TIMEOUT,
		// which undoes just one count. Example: two calls with 0 give a count of 2. Only the
		// second timer survives, and after 5 s it lowers the count to 1, so the blocker stays up.
		if (duration > 0)
			progressTask = schedule(new Runnable() {
				public void run() {
					app.onProgressTimeout();
				}
			}, duration);
		else
			progressTask = schedule(new Runnable() {
				public void run() {
					hideProgressBar();
				}
			}, PROGRESS_TIMEOUT);
	}

	/**
	 * See showProgressBar(duration)
	 */
	public static synchronized void hideProgressBar() {
		// Clamped at zero, so surplus hide calls cannot push the count negative and swallow a
		// later show.
		if (progressCount > 0)
			progressCount--;

		// Only when the last outstanding show is matched are the timer cancelled and the blocker
		// removed.
		if (progressCount <= 0) {
			if (progressTask != null) {
				progressTask.cancel();
				progressTask = null;
			}

			if (progressBlocker != null) {
				progressBlocker.remove();
				progressBlocker = null;
			}
		}
	}

	/**
	 * See showProgressBar(duration)
	 */
	public static synchronized void hideAllProgressBar() {
		// Forces the count to zero whatever the number of outstanding shows, then clears the timer
		// and the blocker exactly as the final hideProgressBar would.
		progressCount = 0;

		if (progressTask != null) {
			progressTask.cancel();
			progressTask = null;
		}

		if (progressBlocker != null) {
			progressBlocker.remove();
			progressBlocker = null;
		}
	}
	
	/**
	 * A wrapper for Timer.schedule.
	 */
	public static Timer.Task schedule(final Runnable runnable, float delay) {
		// Wraps the runnable in a fresh Timer.Task so the caller gets a handle it can cancel.
		// Exceptions from the runnable are not caught here, unlike the Callback overload.
		return Timer.schedule(new Timer.Task() {
			public void run() {
				runnable.run();
			}
		}, delay);
	}
	
	/**
	 * A wrapper for Timer.schedule, it supplies basic exception handling.
	 */
	public static Timer.Task schedule(final Callback callback, float delay) {
		// Callback.call may throw a checked exception, so it is caught here and passed to
		// handleException instead of reaching the Timer thread.
		return Timer.schedule(new Timer.Task() {
			public void run() {
				try {
					callback.call();
				} catch (Exception e) {
					handleException(e);
				}
			}
		}, delay);
	}
	
	/**
	 * Draw a bold rectangle with line style.
	 */
	public static void drawThickRect(ShapeRenderer shapeRenderer, float x, float y, float width, float height, float thickness) {
		// Draws four thick segments: bottom, right, top, then left, joined at the corners.
		// rectLine centres the thickness on each edge, so the frame extends thickness / 2 both
		// inside and outside the given box.
		shapeRenderer.rectLine(x, y, x + width, y, thickness);
		shapeRenderer.rectLine(x + width, y, x + width, y + height, thickness);
		shapeRenderer.rectLine(x + width, y + height, x, y + height, thickness);
		shapeRenderer.rectLine(x, y + height, x, y, thickness);
	}

	/**
	 * ShapeRenderer should be used only when spriteBatch.end() is called.
	 *
	 * @return The Shape Renderer instance to carry out actual drawing.
	 */
	public static ShapeRenderer beginShape(Batch batch, ShapeRenderer.ShapeType shapeType) {
		// The batch is ended first so its pending sprites are flushed before the ShapeRenderer
		// draws. Every beginShape must be followed by endShape with the same batch.
		batch.end();
		
		// Blending is enabled so the alpha of the shape colours is honoured.
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

		ShapeRenderer shapeRenderer = app.getShapeRenderer();
		// Projection and transform are copied from the batch, so shapes use the same coordinate
		// space as the sprites around them.
		shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
		shapeRenderer.setTransformMatrix(batch.getTransformMatrix());
		shapeRenderer.begin(shapeType);

		return shapeRenderer;

	}

	/**
	 * Finish using the ShapeRenderer returns to SpriteBatch for further drawing. The batch argument is the same one that beginShape() requires.
	 */
	public static void endShape(Batch batch) {
		app.getShapeRenderer().end();

		// Blending is turned off unconditionally, whatever its state before beginShape, and then
		// the batch is restarted so the caller can keep drawing sprites.
		Gdx.gl.glDisable(GL20.GL_BLEND);
		
		batch.begin();
	}

	public static void notifyNetworkUnreached() {
		// Nothing is shown without a connectivity helper, because both dialog buttons call methods
		// on it.
		if (getConnectivityHelper() == null)
			return;

		showDialog(new AppDialog(GU.getString("NETWORK_DIALOG"), true) {
			@Override
			protected void createUI(Table panel) {
				// The Wi-Fi button is offered only when the platform string is exactly "android".
				// The network-settings button is always added.
				if (GU.getPlatform().equals("android"))
					addButton("NETWORK_DIALOG.TURN_ON_WIFI", 1, new Callback() {
						public void call() {
							getConnectivityHelper().turnOnWifi();
						}
					});

				addButton("NETWORK_DIALOG.OPEN_NETWORK_SETTING", 1, new Callback() {
					public void call() {
						getConnectivityHelper().openNetworkSetting();
					}
				});

				Artist.addDialogMessage(panel, GU.getString("NETWORK_DIALOG.MESSAGE"), "default");
			};
		});
	}
	
	/**
	 * This method is used to translate short coded commands into UI commands of the client
	 * 
	 * @return The CommandTranslator instance.
	 */
	public static CommandTranslator getCommandTranslator() {
		return app.getCommandTranslator();
	}

	public static void alert(final String message, int code) {
		app.alert(message, code);
	}

	public static AppDialog confirm(String message, String okText, String cancelText, final Callback okCallback) {
		return app.confirm(message, okText, cancelText, okCallback);
	}
	
	public static AppDialog confirm(String message, String okText, String cancelText, final Callback okCallback, final Callback cancelCallback) {
		return app.confirm(message, okText, cancelText, okCallback, cancelCallback);
	}
	
	public static void prompt(final String message, final String defaultValue, final boolean password, final ArgCallback<String> callback) {
		app.prompt(message, defaultValue, password, callback);
	}
	
	public static void promptCaptcha(final String message, final ArgCallback<CaptchaResult> callback) {
		app.promptCaptcha(message, callback);
	}

	public static AbstractWebSocketClient getWebSocketClient() {
		return app.getWebSocketClient();
	}

	public static void createWebSocketClient(ArgCallback<AbstractWebSocketClient> initCallback, ArgCallback<AbstractWebSocketClient> openCallback) throws Exception {
		app.createWebSocketClient(initCallback, openCallback);
	}

	public static void onWebSocketClosed() {
		app.onWebSocketClosed();
	}

	public static void onWebSocketOpened(AbstractWebSocketClient webSocketClient) {
		app.onWebSocketOpened(webSocketClient);
	}
	
	public static void send(final OutboundMessage request, ResponseHandler handler, boolean onceTime, boolean blockInput) {
		// When no web-socket client exists, the message is silently dropped and the handler is
		// never called.
		AbstractWebSocketClient client = getWebSocketClient();
		if (client != null)
			client.send(request, handler, onceTime, blockInput);
	}

	public static void send(final OutboundMessage request, ResponseHandler handler, boolean onceTime, float timeout) {
		AbstractWebSocketClient client = getWebSocketClient();
		if (client != null)
			client.send(request, handler, onceTime, timeout);
	}
	
	public static void playSound(String name) {
		if (app != null)
			app.playSound(name);
	}

	public static void playMusic(String name) {
		if (app != null)
			app.playMusic(name);
	}
	
	public static TextureRegion getInternalDrawable(String id) {
		// Returns null when no app is set, rather than throwing.
		return app == null ? null : app.tc.getInternal(id);
	}
	
	public static void getExternalDrawable(String id, TextureCache.TextureCallback callback, int w, int h, boolean crop) {
		app.tc.getExternal(id, callback, w, h, crop);
	}
	
	public static void changeExternalImage(Image image, String id, DrawableFactory factory, int w, int h, boolean crop) {
		if (app != null)
			app.tc.changeExternalImage(image, id, factory, w, h, crop);
	}
	
	public static Image createExternalImage(String id, DrawableFactory factory, int w, int h) {
		return app == null ? null : app.tc.createExternalImage(id, factory, w, h);
	}

	public static Image createExternalImage(String id, DrawableFactory factory, int w, int h, boolean crop) {
		return app == null ? null : app.tc.createExternalImage(id, factory, w, h, crop);
	}

	public static Image createExternalImage(String id, DrawableFactory factory, int w, int h, int maxW, int maxH, boolean crop) {
		return app == null ? null : app.tc.createExternalImage(id, factory, w, h, maxW, maxH, crop);
	}

	/**
	 * Get the avatar background drawable with given code.
	 *
	 * @param code The avatar code.
	 * 
	 * @return The background of an avatar.
	 */
	public static Drawable getAvatarDrawable(int code) {
		// Looks up "avatar@" followed by the code, for example "avatar@7" for code 7. If that
		// lookup throws, the code-0 entry is used instead.
		try {

			return getDrawable("avatar@" + code);

		} catch (Exception e) {

			return getDrawable("avatar@0"); // Use a default background
		}
	}

	/**
	 * Create the player avatar drawable from an avatar background, a frame and a badge.
	 * 
	 * @param code The avatar code.
	 * @param frame The frame around the avatar.
	 * @param badge The badge of the avatar.
	 * @param scale The scale passed to the avatar drawable factory.
	 * 
	 * @return The player avatar drawable.
	 */
	public static Drawable createAvatarDrawable(int code, Drawable frame, Drawable badge, float scale) {
		// The frame, badge and scale go to the factory, which wraps the background drawable for
		// the given code.
		PlayerAvatarDrawableFactory factory = new PlayerAvatarDrawableFactory(frame, badge, scale);

		return factory.create(getAvatarDrawable(code));
	}
	
	public static SpineActor createSpineActor(TextureAtlas atlas, String name) {
		// Each call reads the skeleton JSON from the internal file again and builds a new
		// renderer, skeleton and animation state. The atlas must hold the regions that the JSON
		// refers to. The actor's size is taken from the skeleton data's own width and height.
		SpineActor spineActor = new SpineActor();
		
		spineActor.setRenderer(new SkeletonRenderer());

		SkeletonJson json = new SkeletonJson(atlas);

		SkeletonData skeletonData = json.readSkeletonData(Gdx.files.internal(name));
		spineActor.setSkeleton(new Skeleton(skeletonData));
		spineActor.setAnimationState(new AnimationState(new AnimationStateData(skeletonData)));
		spineActor.setWidth(skeletonData.getWidth());
		spineActor.setHeight(skeletonData.getHeight()); 
		
		return spineActor;
	}
	
	public static SpineActor createSpineActor(TextureAtlas atlas, String name, int align) {
		SpineActor actor = createSpineActor(atlas, name);
		actor.setAlign(align);
		return actor;
	}

	public static SpineDrawable createSpineDrawable(TextureAtlas atlas, String name) {
		return createSpineDrawable(atlas, name, Align.center);
	}

	public static SpineDrawable createSpineDrawable(TextureAtlas atlas, String name, int align) {
		return createSpineDrawable(atlas, name, align, true);
	}

	public static SpineDrawable createSpineDrawable(TextureAtlas atlas, String name, int align, boolean setDefaultAnimation) {
		// Like createSpineActor, this parses the internal JSON file anew on every call and builds
		// an independent skeleton and state.
		SkeletonJson json = new SkeletonJson(atlas);

		SkeletonData skeletonData = json.readSkeletonData(Gdx.files.internal(name));

		SpineDrawable d = new SpineDrawable(new SkeletonRenderer(), new Skeleton(skeletonData), new AnimationState(new AnimationStateData(skeletonData)));
		d.setAlign(align);

		// When requested, the first animation in the skeleton data is looped on track 0. This
		// requires the skeleton to define at least one animation.
		if (setDefaultAnimation)
			d.getState().setAnimation(0, d.getSkeleton().getData().getAnimations().get(0), true);

		return d;
	}

	public static String getOppositeTransition(String transition) {
		// Maps a slide direction to its opposite. Any other value, including "fade" itself, yields
		// "fade".
		switch (transition) {
		case "left":
			return "right";
		case "right":
			return "left";
		case "top":
			return "bottom";
		case "bottom":
			return "top";
		}

		return "fade";
	}

	public static void applyTransition(final Actor actor, final String transition, final boolean toHere, final float duration, final Callback callback) {
		// The final step of the sequence. It runs the callback once and returns true, so the
		// action completes after a single act. Exceptions go to handleException instead of
		// propagating through the stage's act loop.
		final Action callbackAction = new Action() {

			@Override
			public boolean act(float delta) {
				try {
					callback.call();
				} catch (Exception e) {
					handleException(e);
				}

				return true;
			}
		};

		// The SequenceAction is obtained through Actions.action, which takes it from the library's
		// pool.
		SequenceAction action = Actions.action(SequenceAction.class);

		// Fade: an incoming actor is set to alpha 0 and animated to 1, while an outgoing one is
		// set to 1 and animated to 0. Both take the given duration.
		if (transition.equals("fade")) {
			Color color = actor.getColor();

			color.a = toHere ? 0.0f : 1.0f;
			actor.setColor(color.r, color.g, color.b, color.a);
			action.addAction(Actions.alpha(1.0f - color.a, duration));

			action.addAction(callbackAction);
			actor.addAction(action);

			return;
		}

		// Slide: an incoming actor starts one full client width or height away and moves to the
		// origin. An outgoing one starts at the origin and moves the same distance away. Example:
		// "left" with a 1200 width moves incoming from (1200, 0) to (0, 0) and outgoing from (0,
		// 0) to (-1200, 0), so both travel leftwards.
		Vector2 targetPosition = new Vector2(0, 0);
		Vector2 startPosition = new Vector2(0, 0);

		switch (transition) {
		case "left":
			if (toHere) {
				startPosition.x = clientWidth();
			} else {
				targetPosition.x = -clientWidth();
			}

			break;
		case "right":
			if (toHere) {
				startPosition.x = -clientWidth();
			} else {
				targetPosition.x = clientWidth();
			}

			break;
		case "top":
			if (toHere) {
				startPosition.y = clientHeight();
			} else {
				targetPosition.y = -clientHeight();
			}

			break;
		case "bottom":
			if (toHere) {
				startPosition.y = -clientHeight();
			} else {
				targetPosition.y = clientHeight();
			}

			break;
		}

		// Any name other than fade and the four directions leaves both points at the origin. The
		// actor then stays put for the duration before the callback runs. The actor is always
		// snapped to the start point first, including an outgoing actor.
		actor.setPosition(startPosition.x, startPosition.y);

		// sineIn easing starts slowly and speeds up towards the end.
		action.addAction(Actions.moveTo(targetPosition.x, targetPosition.y, duration, Interpolation.sineIn));
		action.addAction(callbackAction);

		actor.addAction(action);
	}

	public static boolean closeLastWindow() {
		GU.hideKeyboard();

		// Root children are scanned from last to first, the most recently added. Only the first
		// VisDialog or ExclusiveDialog found is hidden.
		SnapshotArray<Actor> actors = getStage().getRoot().getChildren();

		for (int i = actors.size - 1; i >= 0; i--) {
			Actor actor = actors.get(i);

			if (actor instanceof VisDialog) {
				((VisDialog) actor).hide();

				// Returns true when one dialog was hidden and false when none was found.
				return true;
			} else if (actor instanceof ExclusiveDialog) {
				((ExclusiveDialog) actor).hide();

				return true;
			}
		}

		return false;
	}
	
	public static void closeAllWindow() {
		GU.hideKeyboard();

		// The loop runs over a copy of the registry's values, so it is not disturbed if hide
		// changes instanceByClass.
		for (NakedDialog dlg : new ArrayList<NakedDialog>(NakedDialog.instanceByClass.values()))
			dlg.hide();
		
		// Stage children are collected first and only then removed or hidden, so the child array
		// is not changed while it is being iterated.
		LinkedList<Window> windows = new LinkedList<Window>();
		LinkedList<ExclusiveDialog> dialogs = new LinkedList<ExclusiveDialog>();
		
		for (Actor actor : getStage().getRoot().getChildren()) {
			if (actor instanceof Window)
				windows.add((Window) actor);
			else if (actor instanceof ExclusiveDialog)
				dialogs.add((ExclusiveDialog) actor);
		}
		
		// Windows are removed outright, while ExclusiveDialogs are closed through hide.
		for (Window window: windows)
			window.remove();
		
		for (ExclusiveDialog dialog: dialogs)
			dialog.hide();
	}
	
	public static void silentChangePlace(Place place) {
		// Only currentPlace changes. The visible place, its UI, its handlers, the music and any
		// transition are left as they are.
		currentPlace = place;
	}
	
	public static void changePlace(final Place place, final String transition, final Callback callback) {
		// Open windows and dialogs are closed and the app's screen is cleared before the new place
		// is shown.
		closeAllWindow();
		
		AbstractApp currentApp = getApp();
		if (currentApp != null)
			currentApp.setScreen(null);

		final Place from = currentVisiblePlace;
		// Any transition except "fade" runs the outgoing and incoming animations together. A fade
		// runs them one after the other. Example: a fade from A to B fades A out over 0.5 s,
		// destroys its UI, then fades B in over 0.5 s. With "left", both slide during the same 0.5
		// s.
		final boolean parallel = !"fade".equals(transition);
		currentPlace = place;
		currentVisiblePlace = place;
		
		if (getApp() != null)
			getApp().logPlaceChange(place.getLogPath());

		// A duration of 0 selects the automatic hide after PROGRESS_TIMEOUT. The matching
		// hideProgressBar normally comes from the incoming transition's callback. If the new place
		// has no UI, that callback never runs, and only the timer lowers the count.
		showProgressBar(0.0f);

		final Callback currAnimation = new Callback() {
			@Override
			public void call() {
				Group g = place.getUI();

				if (g == null)
					return;

				// Index 0 places the new UI behind every other root child, including the outgoing
				// UI and the progress blocker.
				getStage().getRoot().addActorAt(0, g);
				playMusic(place.getMusicName());

				applyTransition(g, transition, true, 0.5f, new Callback() {
					public void call() throws Exception {
						hideProgressBar();

						if (callback != null)
							callback.call();
					}
				});
			}
		};

		// In parallel mode, or when no place was visible before, the incoming animation starts
		// immediately.
		if (parallel || from == null) {
			try {
				currAnimation.call();
			} catch (Exception e) {
				handleException(e);
			}
		}

		if (from != null) {
			// The previous place's handlers are destroyed at once, before its UI finishes
			// animating out.
			from.destroyHandlers();

			// If the previous place has no UI, there is no exit animation to wait for, so a
			// sequential change starts the incoming animation right away.
			if (from.getUI() == null) {
				if (!parallel) {
					try {
						currAnimation.call();
					} catch (Exception e) {
						handleException(e);
					}
				}
			} else {
				// The old UI is destroyed only after its exit animation ends. In sequential mode,
				// the incoming animation starts only at that point.
				applyTransition(from.getUI(), transition, false, 0.5f, new Callback() {
					@Override
					public void call() throws Exception {
						from.destroyUI();

						if (!parallel)
							currAnimation.call();
					}
				});
			}
		}
	}
	
	/**
	 * Open the specified customized URI link.
	 * 
	 * @param uri The URI to open.
	 */
	public static void openCustomizedURI(String uri) throws Exception {
		if (app != null) {
			app.openCustomizedURI(uri);
		}
	}
	
	public static void openWebView(final String url) {
		if (app != null) {
			app.openWebView(url);
		}
	}

	/**
	 * Apply the drag handling logic to a component so that it holds the drag operations.
	 *
	 * @param dragHandler
	 *            The component wants to add the listener to.
	 * @param root
	 *            The actor to be moved by the drag operations.
	 * @param dragStarted
	 *            The method to be called after the drag operation has been started.
	 * @param dragMoved
	 *            The method to be called after the drag has been operating.
	 */
	public static void applyDragHandler(final Actor dragHandler, final Actor root, final Runnable dragStarted, final Runnable dragMoved) {
		// touchPoint and windowPoint belong to this one listener, so each handler tracks its own
		// drag. Points are converted to stage coordinates, a frame that does not move when root is
		// repositioned.
		dragHandler.addListener(new InputListener() {
			Vector2 touchPoint, windowPoint;

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Only button 0 records the drag start. Other buttons still run dragStarted and
				// still claim the touch by returning true.
				if (button == 0) {
					touchPoint = dragHandler.localToStageCoordinates(new Vector2(x, y));
					windowPoint = new Vector2(root.getX(), root.getY());
				}

				if (dragStarted != null)
					dragStarted.run();

				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				Vector2 p = dragHandler.localToStageCoordinates(new Vector2(x, y));

				// A drag with no recorded start, such as one begun with another button, is
				// ignored.
				if (root == null || windowPoint == null || p == null)
					return;

				// Root moves by the pointer's stage offset since touch-down. Example: a press at
				// (100, 50) with root at (300, 200), then a drag to (130, 40), places root at
				// (330, 190).
				root.setPosition(windowPoint.x + (p.x - touchPoint.x), windowPoint.y + (p.y - touchPoint.y));

				if (dragMoved != null)
					dragMoved.run();
			}
		});
	}

	/**
	 * A syntax sugar method to add a click listener to an actor.
	 */
	public static void addClickCallback(Actor actor, final Callback callback) {
		// A null callback is allowed. The click is still consumed but nothing runs.
		actor.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				try {
					if (callback != null)
						callback.call();
				} catch (Exception e) {
					handleException(e);
				}
			}
		});
	}

	public static void performClick(Actor actor) {
		Array<EventListener> listeners = actor.getListeners();

		// Every ClickListener on the actor is invoked directly with a null event at (0, 0).
		// Callbacks that read the event receive null. Listeners of other types are skipped.
		for (int j = 0; j < listeners.size; j++) {
			EventListener el = listeners.get(j);

			if (el instanceof ClickListener)
				((ClickListener) el).clicked(null, 0, 0);
		}
	}

	public static NinePatch loadImageAsNinePatch(Texture t) {
		// The region omits the 1-pixel marker border on every side, so the nine-patch uses only
		// the image inside it.
		TextureRegion r = new TextureRegion(t, 1, 1, t.getWidth() - 2, t.getHeight() - 2);

		// The texture data is prepared and its pixmap consumed so the border pixels can be read.
		// That pixmap is disposed once the markers are counted.
		t.getTextureData().prepare();
		Pixmap pixmap = t.getTextureData().consumePixmap();

		int c = 1, left = 0, right = 0, bottom = 0, top = 0;

		// The low byte of a getPixel value is alpha, so a zero means a transparent marker pixel.
		// Leading transparent pixels on the top row, counted from each end, give the fixed left
		// and right widths. Example: a 10-wide image with transparent pixels 1 to 3, opaque 4 to 6
		// and transparent 7 to 8 gives left 3 and right 2. An all-transparent row counts the full
		// interior width for both.
		for (c = 1; c < t.getWidth() - 1 && ((pixmap.getPixel(c, 0) & 0x000000ff) == 0); c++)
			left++;

		for (c = t.getWidth() - 2; c >= 1 && ((pixmap.getPixel(c, 0) & 0x000000ff) == 0); c--)
			right++;

		// The left column gives the top and bottom heights. Pixmap rows run downwards, so small c
		// is near the top.
		for (c = 1; c < t.getHeight() - 1 && ((pixmap.getPixel(0, c) & 0x000000ff) == 0); c++)
			top++;

		for (c = t.getHeight() - 2; c >= 1 && ((pixmap.getPixel(0, c) & 0x000000ff) == 0); c--)
			bottom++;

		NinePatch np = new NinePatch(r, left, right, top, bottom);

		int pt = 0, pr = 0, pb = 0, pl = 0;

		// The bottom row and the right column carry the content-padding markers and are counted
		// the same way.
		for (c = 1; c < t.getWidth() - 1 && ((pixmap.getPixel(c, t.getHeight() - 1) & 0x000000ff) == 0); c++)
			pl++;

		for (c = t.getWidth() - 2; c >= 1 && ((pixmap.getPixel(c, t.getHeight() - 1) & 0x000000ff) == 0); c--)
			pr++;

		for (c = 1; c < t.getHeight() - 1 && ((pixmap.getPixel(t.getWidth() - 1, c) & 0x000000ff) == 0); c++)
			pt++;

		for (c = t.getHeight() - 2; c >= 1 && ((pixmap.getPixel(t.getWidth() - 1, c) & 0x000000ff) == 0); c--)
			pb++;

		pixmap.dispose();
		// setPadding takes left, right, top, bottom in that order, which is why the counters are
		// passed as pl, pr, pt, pb.
		np.setPadding(pl, pr, pt, pb);
		return np;
	}
	
	/**
	 * Depth-first travel of a group to find the group children with the specified name.
	 * 
	 * @param root
	 * @param name
	 * @param result
	 */
	public static void findActors(Group root, String name, List<Actor> result) {
		// The root itself is not tested. A matching child is added and its subtree is not searched
		// further. Only non-matching groups are descended into. name must be non-null, since
		// equals is called on it.
		for (Actor child: root.getChildren()) {
			if (name.equals(child.getName()))
				result.add(child);
			else if (child instanceof Group)
				findActors((Group) child, name, result);
		}
	}

	/**
	 * Take a snapshot of a component, the snapshot is saved in a TextureRegion instance.
	 * 
	 * @param component The Actor instance representing the component. 
	 * 
	 * @return the texture region capturing the component snapshot.
	 */
	public static TextureRegion captureActorTexture(Actor component) {
		// Both corners go through localToScreenCoordinates, which flips y. Taking the minimum of
		// each axis gives the bottom-left corner whatever the orientation.
		Vector2 leftBottom = component.localToScreenCoordinates(new Vector2(0, 0));
		Vector2 rightTop = component.localToScreenCoordinates(new Vector2(component.getWidth(), component.getHeight()));
		
		int captureX = Math.round(Math.min(leftBottom.x, rightTop.x));
		float captureY = Math.min(leftBottom.y, rightTop.y);
		
		// The capture is shifted vertically by twice the viewport's screen Y offset.
		int captureHeight = Math.round(Math.abs(rightTop.y - leftBottom.y));
		final float HEIGHT_ADJUSTMENT_RATIO = 2f;
		float verticalAdjustment = getStage().getViewport().getScreenY() * HEIGHT_ADJUSTMENT_RATIO;
		// The pixels are read from the current framebuffer, so the actor must already have been
		// drawn this frame. A new Texture is created on every call, and the returned region is its
		// only handle.
		Pixmap map = ScreenUtils.getFrameBufferPixmap(captureX, Math.round(captureY + verticalAdjustment), Math.round(Math.abs(rightTop.x - leftBottom.x)), captureHeight);
		Texture texture = new Texture(map);
		map.dispose();
		
		texture.setFilter(MIN_FILTER, MAG_FILTER);
		
		TextureRegion captureImage = new TextureRegion(texture);
		// Framebuffer rows come out bottom-up, so the region is flipped vertically to display
		// upright.
		captureImage.flip(false, true);
		return captureImage;
	}
	
	/**
	 * Check if the passed component is fully visible on the screen.
	 * 
	 * @param component The UI to be checked.
	 * 
	 * @return true to indicate the component is fully visible.
	 */
	public static boolean isFullyVisible(Actor component) {
		Vector2 leftBottom = component.localToScreenCoordinates(new Vector2(0, 0));
		Vector2 rightTop = component.localToScreenCoordinates(new Vector2(component.getWidth(), component.getHeight()));
	
		Viewport viewPort = getStage().getViewport();
		
		final float HEIGHT_ADJUSTMENT_RATIO = 2f;
		// The same doubled screen-Y offset as captureActorTexture is applied, so both methods
		// measure the actor's rectangle in the same way.
		float verticalAdjustment = viewPort.getScreenY() * HEIGHT_ADJUSTMENT_RATIO;
		
		// Coordinates are truncated to ints, and the rectangle must lie wholly inside the
		// viewport's screen rectangle, edges included.
		int x = (int) Math.min(leftBottom.x, rightTop.x);
		int y = (int) (Math.min(leftBottom.y, rightTop.y) + verticalAdjustment);
		int w = (int) Math.abs(rightTop.x - leftBottom.x);
		int h = (int) Math.abs(rightTop.y - leftBottom.y);
		
		return x >= viewPort.getScreenX() && y >= viewPort.getScreenY() 
				&& (x + w) <= (viewPort.getScreenX() + viewPort.getScreenWidth())
				&& (y + h) <= (viewPort.getScreenY() + viewPort.getScreenHeight());	
	}
	
	public static Drawable tint(String drawableName, int tintRgbInt) {
		return tint(getDrawable(drawableName), tintRgbInt);
	}
	
	public static Drawable tint(String drawableName, Color tintColor) {
		return tint(getDrawable(drawableName), tintColor);
	}
	
	/**
	 * Only NinePatchDrawable and TextureRegionDrawable return a tinted drawable. Any other type is
	 * returned unchanged and untinted. The int is read as RGBA8888 with alpha in the low byte, so
	 * 0xFF0000FF is opaque red.
	 */
	public static Drawable tint(Drawable d, int tintRgbInt) {
		if (d instanceof NinePatchDrawable) {
			NinePatchDrawable drawable = (NinePatchDrawable) d;
			return drawable.tint(new Color(tintRgbInt));
		} else if (d instanceof TextureRegionDrawable) {
			TextureRegionDrawable drawable = (TextureRegionDrawable) d;
			return drawable.tint(new Color(tintRgbInt));
		}
		
		return d;
	}
	
	public static Drawable tint(Drawable d, Color tintColor) {
		if (d instanceof NinePatchDrawable) {
			NinePatchDrawable drawable = (NinePatchDrawable) d;
			return drawable.tint(tintColor);
		} else if (d instanceof TextureRegionDrawable) {
			TextureRegionDrawable drawable = (TextureRegionDrawable) d;
			return drawable.tint(tintColor);
		}
		
		return d;
	}

	/**
	 * Makes the font render its text in upper case: each lower-case character
	 * is drawn with the glyph of its upper-case form, where the font has one.
	 */
	public static void upperCase(BitmapFont.BitmapFontData data) {
		// Walks all 65,536 char values. Each character whose upper-case form differs and has a
		// glyph in the font is pointed at that glyph, so 'a' draws as 'A'. Characters whose
		// upper-case form has no glyph keep their own.
		for (int c = 0; c <= Character.MAX_VALUE; c++) {
			char upper = Character.toUpperCase((char) c);
			BitmapFont.Glyph glyph = data.getGlyph(upper);
			if (upper != c && glyph != null)
				data.setGlyph(c, glyph);
		}
	}

	/**
	 * A label background that always draws the line, tinted, under the label.
	 */
	public static Drawable underline(Drawable line, Color color) {
		// The tint is applied once, here. Each draw paints a strip 1 unit high along the bottom
		// edge, across the full width.
		final Drawable tinted = tint(line, color);
		return new BaseDrawable() {
			@Override
			public void draw(Batch batch, float x, float y, float width, float height) {
				tinted.draw(batch, x, y, width, 1);
			}
		};
	}

	/**
	 * Shows the icon at the left inside the field, before its text.
	 */
	public static void setIcon(VisTextField field, Drawable icon) {
		// A new style built from the field's current style is assigned, rather than editing the
		// current style in place. Backgrounds that are null stay null.
		VisTextField.VisTextFieldStyle style = new VisTextField.VisTextFieldStyle(field.getStyle());
		style.background = iconBackground(style.background, icon);
		style.focusedBackground = iconBackground(style.focusedBackground, icon);
		style.disabledBackground = iconBackground(style.disabledBackground, icon);
		style.backgroundOver = iconBackground(style.backgroundOver, icon);
		field.setStyle(style);
	}

	private static Drawable iconBackground(final Drawable background, final Drawable icon) {
		if (background == null)
			return null;
		// The new drawable is built from background, inheriting its insets and minimum sizes, then
		// given a wider left inset below. The icon is drawn at its minimum size, just inside the
		// background's left inset and centred vertically.
		BaseDrawable result = new BaseDrawable(background) {
			@Override
			public void draw(Batch batch, float x, float y, float width, float height) {
				background.draw(batch, x, y, width, height);
				icon.draw(batch, x + background.getLeftWidth(), y + (height - icon.getMinHeight()) / 2, icon.getMinWidth(), icon.getMinHeight());
			}
		};
		// the text starts after the icon, as far from it as the icon is from the edge
		result.setLeftWidth(2 * background.getLeftWidth() + icon.getMinWidth());
		// Example: a left inset of 8 with a 24-wide icon gives a left width of 2 * 8 + 24 = 40.
		return result;
	}
	
	public static void clickEffect(Actor a) {
		boolean silent = false;

		// The click is silent if the current place is a ClickSilencer, or failing that, if any
		// ancestor of the actor is one.
		if (currentPlace instanceof ClickSilencer)
			silent = true;
		else {
			Group p = a.getParent();

			while (p != null) {
				if (p instanceof ClickSilencer) {
					silent = true;
					break;
				}

				p = p.getParent();
			}
		}

		// Otherwise it vibrates for 40 ms when the vibration manager is enabled. This requires an
		// app to be set, since getVibrationManager dereferences it.
		if (!silent && GU.getVibrationManager().isEnabled())
			Gdx.input.vibrate(40);
	}
}
