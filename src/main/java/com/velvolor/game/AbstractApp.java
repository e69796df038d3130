/*
 * Provides the shared base of the game client: it carries the libGDX lifecycle (create, resize,
 * pause, resume, dispose) and handles commands the server pushes, while subclasses supply platform
 * services through abstract methods. The first resize builds the Stage, frame buffer, asset
 * manager and audio managers, and later calls only rescale them; each call maps the window to a
 * virtual client size kept within the subclass's min/max bounds. Each login method closes any
 * socket, opens a new client and sends LOGIN_EX, and on success runs onLoginSuccess, which loads
 * the profile, activates the device and opens the lobby. Server domains are probed before locale
 * files are fetched over HTTP, and settings persist in the "setting" preferences.
 */
package com.velvolor.game;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.velvolor.dic.Dic;
import com.velvolor.dic.DicNode;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.OpenCustomizedUriCallback;
import com.velvolor.game.core.Zone;
import com.velvolor.game.network.AbstractWebSocketClient;
import com.velvolor.game.network.DefaultResponseHandler;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.RequestHandler;
import com.velvolor.game.network.ResponseHandler;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.place.Lobby;
import com.velvolor.game.place.Place;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.game.ui.AppResizeAware;
import com.velvolor.game.ui.NakedDialog;
import com.velvolor.game.ui.ParticleEffectActor;
import com.velvolor.game.ui.PerspectiveGroup;
import com.velvolor.game.ui.TextureCache;
import com.velvolor.util.Crypto;
import com.velvolor.util.StreamUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisTextField;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Subclasses supply the virtual size bounds and the platform services. GU is given this instance
 * in create and cleared in dispose, and many methods below reach shared state such as the current
 * place through GU.
 */
public abstract class AbstractApp implements ApplicationListener, RequestHandler {
    /**
     * Set by resize: true when the landscape branch was taken, false for portrait. Its value
     * before and after a resize tells the UI whether the orientation flipped.
     */
    public boolean landscapeMode = true;
    public CommandTranslator commandTranslator;
    public CPlayer cPlayer;
    /**
     * Virtual world size in stage units, which resize derives from the window and the
     * getMin/getMax bounds. clientHW and clientHH are its rounded halves and serve as the screen
     * centre.
     */
    public int clientWidth;
    public int clientHeight;
    public int clientHW;
    public int clientHH;
    /**
     * Ratio of virtual width to window width in pixels, for example 853 / 1920 ≈ 0.444.
     */
    public float clientScale;
    /**
     * Window size in pixels at the last full resize. resize skips rebuilding when the new size
     * matches, and dispose zeroes both so the next resize rebuilds.
     */
    public int lastStageWidth;
    public int lastStageHeight;
    public boolean disposed = false;
    /**
     * Offscreen RGBA buffer matching the window, recreated on each size change. fboRegion views
     * its colour texture flipped vertically.
     */
    public FrameBuffer fbo;
    public TextureRegion fboRegion;
    public SoundManager sound;
    public MusicManager music;
    public VibrationManager vibrationManager;
    public String imei;
    public AssetManager am;
    public String locale;
    public AbstractWebSocketClient ws;
    public TextureCache tc;
    public ShapeRenderer sr;
    public static String buildNumber;
    public Dic dic;
    public Stage stage;

    protected Screen screen;
    /**
     * Both lists are filled from the login response.
     */
    public LinkedList<String> visibleGames;
    public LinkedList<String> visibleProfileTabs;
    public final static LinkedList<String> quotes = new LinkedList<String>();
    /**
     * Path and start time of the place shown last; logPlaceChange uses them to report how long the
     * player stayed there.
     */
    private String lastPlacePath;
    private Long lastPlaceTime;
    /**
     * Parsed from two strings in the login response, with a Dic used as the DicNode root.
     */
    public DicNode marketConfig;
    public DicNode lobbyConfig;

    public abstract int getMinW();

    public abstract int getMaxW();

    public abstract int getMinH();

    public abstract int getMaxH();

    /**
     * Seconds the player must wait between invitations to the same player.
     */
    private final int inviteWaitDuration = 30;
    /**
     * The default lets resize choose landscape or portrait from the window shape; subclasses may
     * return a fixed value.
     */
    public int getAllowedOrientation() {
        return 0;
    }
    /**
     * Last value passed to setOrientation. create sends the stored preference to the helper
     * without touching this field.
     */
    private int orientation = 0;
    /**
     * Insertion-ordered map from invited player id to send time in milliseconds. removeEldestEntry
     * drops the oldest inserted entry once a put makes the size exceed 100, so the map stays
     * bounded and an evicted player can be invited again at once.
     */
    private final HashMap<Long, Long> invitationTimeByPlayerId = new LinkedHashMap<Long, Long>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, Long> eldest) {
            return size() > 100;
        }
    };
    public int getOrientation() {
        return orientation;
    }
    /**
     * Ignores repeats and forwards a change to the platform helper when there is one. The value is
     * written to the setting preferences only when it differs from the stored one, which avoids a
     * needless flush.
     */
    public void setOrientation(int orientation) {
        if(this.orientation == orientation)
            return;

        this.orientation = orientation;
        if(getOrientationHelper() != null)
            getOrientationHelper().setOrientation(this.orientation);

        Preferences preferences = Gdx.app.getPreferences("setting");
        if(!preferences.contains("orientation") || preferences.getInteger("orientation") != orientation) {
            preferences.putInteger("orientation", orientation);
            preferences.flush();
        }
    }

    /**
     * Stores the server-issued device id only the first time; an existing id is kept.
     * activateDevice removes the id when reactivation fails, so a later call can store a new one.
     */
    public void markActivated(long deviceId) {
        Preferences preferences = Gdx.app.getPreferences("setting");
        if(!preferences.contains("deviceId")) {
            preferences.putLong("deviceId", deviceId);
            preferences.flush();
        }
    }

    /**
     * Returns -1 when no invitation is recorded or the wait has passed, otherwise the whole
     * seconds left. Example: an invitation sent 12.7 s ago gives elapsed 12 by integer division,
     * so 30 - 12 = 18 is returned; at 30 s or more the result is -1.
     */
    public int getInvitationRemainSeconds(long playerId) {
        long currentTime = System.currentTimeMillis();
        Long lastInvitationTime = invitationTimeByPlayerId.get(playerId);
        if(lastInvitationTime == null)
            return -1;

        int lastInvitationTimeElapseSeconds = (int)((currentTime - lastInvitationTime) / 1000);
        if(lastInvitationTimeElapseSeconds >= inviteWaitDuration)
            return -1;

        return inviteWaitDuration - lastInvitationTimeElapseSeconds;
    }

    /**
     * While the wait runs, the invitation is refused with an alert that shows the elapsed seconds
     * as 30 minus the remainder; otherwise INVITE_REQ is sent. The send time is recorded when the
     * response is processed, not when the request leaves.
     */
    public void sendInvitation(long playerId) throws Exception {
        int remainSeconds = getInvitationRemainSeconds(playerId);
        if(remainSeconds > 0) {
            GU.alert("Bạn đã gửi lời mời người này cách đây " + (inviteWaitDuration - remainSeconds)
                    + " giây. Bạn phải đợi " + remainSeconds + " giây nữa mới có thể gửi lời mời tiếp theo.",
                    GU.ALERT_GENERAL);
            return;
        }

        OutboundMessage request = new OutboundMessage("INVITE_REQ");
        request.writeLong(playerId);
        ws.send(request, new ResponseProcessor() {
            @Override
            public void process(InboundMessage response) throws Exception {
                invitationTimeByPlayerId.put(playerId, System.currentTimeMillis());
                GU.alert(dic.getString("INVITATION_SENT"),
                        GU.ALERT_GENERAL);
            }
        }, true, true);
    }

    /**
     * Accessor forms of the public fields that resize sets.
     */
    public boolean landscapeMode() {
        return landscapeMode;
    }

    public float clientScale() {
        return clientScale;
    }

    public int clientWidth() {
        return clientWidth;
    }

    public int clientHeight() {
        return clientHeight;
    }

    public int clientHW() {
        return clientHW;
    }

    public int clientHH() {
        return clientHH;
    }

    /**
     * Thin delegates to the current dictionary, which changeLocale and loadRemoteLocale may
     * replace.
     */
    public String getString(String key) {
        return dic.getString(key);
    }

    public String getString(Exception e) {
        return dic.getString(e);
    }

    public String getString(String key, String p1) {
        return dic.getString(key, p1);
    }

    public String getString(String key, String p1, String p2) {
        return dic.getString(key, p1, p2);
    }

    /**
     * Prints the throwable, alerts its message, then reports it to the server. A failing alert is
     * caught so the server report still happens.
     */
    public void handleException(Throwable t) {
        t.printStackTrace();
        try {
            GU.alert(t.getMessage(), GU.ALERT_GENERAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        logExceptionToServer(t);
    }

    /**
     * Closes the socket when a progress indicator times out, leaving recovery to the close
     * handling.
     */
    public void onProgressTimeout() {
        Gdx.app.log("APP", "Progress timedout => Close ws connection");
        ws.close();
    }

    public abstract void notifyIMReceived(long senderId, String senderName, String shortMessage) throws Exception;
    public abstract TextInputHelper getTextInputHelper();
    public abstract ConnectivityHelper getConnectivityHelper();
    public abstract OrientationHelper getOrientationHelper();
    public abstract Crypto getCrypto();
    public abstract void openLobby(String gameName, String zone, boolean firstLogin);
    public abstract void alert(String message, int infoType);
    public abstract AppDialog confirm(String message, String acceptOption, String declineOption, Callback callback);
    public abstract AppDialog confirm(String message, String acceptOption, String declineOption, Callback acceptCallback, Callback rejectCallback);
    public abstract void prompt(String title, String defaultValue, boolean password, ArgCallback<String> callback);
    public abstract Actor showAnimation(String key, Callback callback);
    public abstract Actor showAnimation(String key, Callback callback, TextureAtlas atlasSource);
    public abstract Actor showAnimation(String key, Float duration, Callback callback);
    public abstract Actor showAnimation(String key, Float duration, Callback callback, TextureAtlas atlasSource);
    public abstract Actor createAnimation(String imagePath, Float duration, Callback callback, TextureAtlas atlasSource);
    public abstract void createWebSocketClient(ArgCallback<AbstractWebSocketClient> initCallback, ArgCallback<AbstractWebSocketClient> openCallback) throws Exception;
    public abstract String getReleaseCode();
    public abstract GoogleAuthenticator getGoogleAuthenticator();
    public abstract FacebookAuthenticator getFacebookAuthenticator();
    /**
     * Records the visible layout height the platform reports, which is smaller than the stage
     * while an on-screen keyboard covers part of the view. It then re-aims the camera at a focused
     * text field; with no stage yet, only the height is kept.
     */
    public void onViewLayoutChange(int width, int height) {
        lastLayoutHeight = height;
        if(stage == null)
            return;

        updateKeyboardFocusPosition();
    }
    public abstract String getPlatform();
    public abstract String getVersion();
    public abstract void onWebSocketClosed();
    public abstract String getProvider();
    public abstract String getCode();
    public abstract boolean isInDevMode();
    public abstract TextField.OnscreenKeyboard getOnScreenKeyboard(VisTextField textField);
    public abstract void logAppEvent(String eventName, double value);
    public abstract void logAppEvent(String eventName);
    public abstract void logAppEvent(String eventName, double value, Map<String, String> params, Map<String, Long> numbers);
    public abstract void logExceptionToServer(Throwable t);
    /**
     * Overridable hooks: by default every debug command is accepted and asset streams pass through
     * unchanged.
     */
    public boolean processDebugCommand(String debugCommand) {
        return true;
    }
    public InputStream createInternalInputStream(InputStream originalInputStream, String assetFileName) {
        return originalInputStream;
    }
    public abstract GalleryChooser getGalleryChooser();
    public abstract void shareScreen() throws Exception;
    public abstract Actor createDynamicPanel(DicNode config, String[] params, int from) throws Exception;
    public abstract void uploadAvatar(boolean camera, Callback end);
    public abstract String[] getSupportedLocales();
    public abstract void loadUrl(String url, ArgCallback<String> callback) throws Exception;
    public abstract void loadUrlToByteArray(String url, ArgCallback<byte[]> callback) throws Exception;
    public abstract String[] getServerDomainCandidates();
    /**
     * Chooses https/wss or http/ws in every server URL built below and in domain probing.
     */
    public boolean isServerUseSSL() {
        return true;
    }

    public abstract void openWebView(String url);
    public abstract void openCustomizedURI(String uri) throws Exception;
    public abstract void promptCaptcha(String title, ArgCallback<CaptchaResult> captchaCallback);
    public abstract void submit(Runnable runnable);

    public PhoneVerifier getPhoneVerifier() throws Exception {
        // Throw exception to urge implementation for this feature.
        throw new Exception(GU.getString("FunctionNotSupportedOnPlatforms"));
    }

    /**
     * Example: release code R and platform P give "R gdx websocket P".
     */
    public String getUserAgent() {
        return getReleaseCode() + " gdx websocket " + getPlatform();
    }

    /**
     * The first call only records. Each later call logs a pathStay event for the previous path:
     * path A at t=1000 ms and then B at t=6000 ms logs A with duration 5000, and B becomes the
     * pending path.
     */
    public void logPlaceChange(String path) {
        long now = System.currentTimeMillis();
        if(lastPlacePath != null) {
            long stayDuration = now - lastPlaceTime;
            Map<String, String> params = new HashMap<String, String>();
            params.put("path", lastPlacePath);
            Map<String, Long> numbers = new HashMap<String, Long>();
            numbers.put("duration", stayDuration);
            logAppEvent("pathStay", stayDuration, params, numbers);
        }
        lastPlacePath = path;
        lastPlaceTime = now;
    }

    public void updateLocalAssets(String assetsFileName, Callback afterUpdate) {

    }

    /**
     * Makes the next determineActiveDomain call probe again. activeDomain keeps its old value
     * until a probe succeeds, so URLs still use that value in the meantime.
     */
    protected void resetActiveDomain() {
        activeDomainFound = false;
    }

    /**
     * Probe state: the chosen domain, whether a probe succeeded, and the callbacks waiting on a
     * probe in flight (null when none is running).
     */
    private String activeDomain = null;
    private boolean activeDomainFound = false;
    private LinkedList<Runnable> activeDomainCallbacks = null;
    /**
     * Runs the callback at once when a domain is known. Otherwise the first caller starts a probe
     * from candidate 0 and later callers join its queue. When the chain ends, found or not, the
     * queue is detached before it runs, so a callback that calls back in starts a new queue
     * instead of appending to the list being walked.
     */
    protected synchronized void determineActiveDomain(final Runnable callback) {
        if(activeDomainFound) {
            if(callback != null)
                callback.run();
            return;
        }

        if(activeDomainCallbacks != null) {
            activeDomainCallbacks.add(callback);
            return;
        }

        activeDomainCallbacks = new LinkedList<Runnable>();
        activeDomainCallbacks.add(callback);

        // A null or empty candidate list makes the inner method call back at once, so the queue
        // runs with no domain set.
        String[] candidates = getServerDomainCandidates();
        determineActiveDomain(candidates, 0, 0, new Runnable() {
            @Override
            public void run() {
                LinkedList<Runnable> tmp = activeDomainCallbacks;
                activeDomainCallbacks = null;
                for(Runnable callback : tmp) {
                    if(callback != null)
                        callback.run();
                }
            }
        });
    }

    /**
     * Probes the candidates round-robin from startIndex and stops after wrapping back to
     * beginCandidateIndex. Example with three candidates that all fail, starting at 0: it tries 0,
     * 1 and 2, then the next index 0 equals the start, so the callback runs without a domain.
     */
    protected void determineActiveDomain(final String[] candidates, int startIndex, final int beginCandidateIndex, final Runnable callback) {
        if(candidates == null || candidates.length <= 0) {
            callback.run();
            return;
        }

        final int candidateIndex = startIndex;
        final String candidate = candidates[candidateIndex];
        String statusUrl = (isServerUseSSL() ? "https" : "http")
                + "://" + candidate + "/status.jsp";
        try {
            loadUrl(statusUrl, new ArgCallback<String>() {
                @Override
                public void call(String data) {
                    // Only a body equal to ALIVE after trimming, ignoring case, counts as up;
                    // null, empty or any other text moves on to the next candidate.
                    if(data == null || data.isEmpty() || !"ALIVE".equalsIgnoreCase(data.trim())) {
                        // Not responding. Try next domain
                        int nextIndex = candidateIndex + 1;
                        if(nextIndex >= candidates.length)
                            nextIndex = 0;
                        if(nextIndex != beginCandidateIndex)
                            determineActiveDomain(candidates, nextIndex, beginCandidateIndex, callback);
                        else
                            callback.run();
                        return;
                    }

                    System.out.println("Using domain: " + candidate);
                    activeDomain = candidate;
                    activeDomainFound = true;
                    callback.run();
                }
            });
        } catch (Exception e) {
            // A synchronous failure of loadUrl advances to the next candidate in the same way as a
            // negative answer.
            e.printStackTrace();
            int nextIndex = candidateIndex + 1;
            if(nextIndex >= candidates.length)
                nextIndex = 0;
            if(nextIndex != beginCandidateIndex)
                determineActiveDomain(candidates, nextIndex, beginCandidateIndex, callback);
            else
                callback.run();
            return;
        }
    }

    public String getServerDomain() {
        return activeDomain;
    }

    public String getServerURL() {
        return (isServerUseSSL() ? "wss" : "ws")
                + "://" + getServerHost() + "/ws/gameServer";
    }

    /**
     * Uses the domain directly, while getServerURL goes through the overridable getServerHost.
     */
    public String getServerHttpURL() {
        return (isServerUseSSL() ? "https" : "http")
                + "://" + getServerDomain();
    }

    public String getServerHost() {
        return getServerDomain();
    }

    /**
     * The linked map keeps load order. resize queues these entries on the AssetManager when it
     * first builds the stage, and subclasses add entries by overriding.
     */
    public Map<String, Class> listPreloadAssets() {
        Map<String, Class> assets = new LinkedHashMap<String, Class>();
        assets.put("skin/ui.atlas", TextureAtlas.class);
        return assets;
    }

    /**
     * Releases everything the AssetManager loaded and drops the reference; dispose calls this near
     * the end.
     */
    public void disposeAsset() {
        am.dispose();
        am = null;
    }

    @Override
    public void create() {
        // Clears the disposed flag so a recreated app can resize again, registers with GU, and
        // applies the stored orientation (default 0) to the helper before any resize.
        disposed = false;
        GU.setApp(this);

        if(getOrientationHelper() != null) {
            getOrientationHelper().setOrientation(
                    Gdx.app.getPreferences("setting").getInteger("orientation", 0)
            );
        }
    }

    /**
     * These factories are called once, when resize first builds the stage; subclasses override
     * them to supply platform variants.
     */
    public MusicManager createMusicManager() {
        return new MusicManager();
    }

    public VibrationManager createVibrationManager() {
        return new VibrationManager();
    }

    public SoundManager createSoundManager() {
        return new SoundManager();
    }

    /**
     * Tears down in order: screen, frame buffer, stage (which also frees its batch), socket,
     * texture cache, audio, shape renderer, then assets. Zeroing lastStageWidth/Height lets a
     * later create and resize rebuild everything instead of stopping at the same-size early
     * return.
     */
    @Override
    public void dispose() {
        if(screen != null)
            screen.hide();

        if(fbo != null)
            fbo.dispose();

        if (stage != null) {
            stage.dispose();
            stage = null;
        }
        closeWsClient();
        if(tc != null)
            tc.dispose();
        lastStageWidth = 0;
        lastStageHeight = 0;
        if(sound != null)
            sound.dispose();
        if(music != null)
            music.dispose();
        if (sr != null)
            sr.dispose();
        disposeAsset();
        disposed = true;
        GU.setApp(null);
    }

    /**
     * Hides every progress bar first, then pauses and closes the client.
     */
    public void closeWsClient() {
        GU.hideAllProgressBar();
        if(ws != null) {
            ws.pause();
            ws.close();
        }
    }

    /**
     * Does nothing until a stage exists.
     */
    public void hideKeyboard() {
        if(stage == null)
            return;

        Gdx.input.setOnscreenKeyboardVisible(false);
    }

    /**
     * Height of the visible layout in pixels; it equals lastStageHeight when no keyboard covers
     * the view.
     */
    private float lastLayoutHeight = 0;
    /**
     * When the layout is shorter than the stage and a text field holds focus, the camera moves on
     * the next frame so the field sits above the keyboard; otherwise the camera returns to
     * clientHH. A non-null stage is required.
     */
    public synchronized void updateKeyboardFocusPosition() {
        final Actor actor = stage.getKeyboardFocus();
        if(lastLayoutHeight != lastStageHeight &&
                (actor instanceof VisTextField || actor instanceof TextField)) {
            // Set camera focus to keyboard
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // Convert actor position to global coordinates
                    Vector2 v = new Vector2(0f, 0f);
                    v = actor.localToStageCoordinates(v);
                    // Example in landscape with clientHeight 480, clientHH 240 and
                    // lastLayoutHeight 300: a field at y 100 gives 100 - 180 + 112 = 32, which the
                    // clamp to [240 - 180, 240] raises to 60.
                    float newCameraY = v.y - (clientHeight - lastLayoutHeight) + (clientHH - (landscapeMode ? 128 : 160));
                    int layoutHeight = (int)(GU.clientHeight() - lastLayoutHeight);
                    newCameraY = Math.min(Math.max(newCameraY, clientHH - layoutHeight), clientHH);
                    stage.getViewport().getCamera().position.y = newCameraY;
                    stage.getViewport().getCamera().update();
                }
            });
        } else {
            // Restore camera position
            stage.getViewport().getCamera().position.y = clientHH;
            stage.getViewport().getCamera().update();
        }
    }

    @Override
    public void resize(int width, int height) {
        // The screen is resized on every call; the rest runs only when the pixel size changed and
        // the app is not disposed.
        if(screen != null)
            screen.resize(width, height);

        // A repeated size needs no new frame buffer or layout.
        if(width == lastStageWidth && height == lastStageHeight)
            return;

        // After dispose, nothing is rebuilt until create clears the flag.
        if(disposed)
            return;

        if(fbo != null)
            fbo.dispose();

        // Framebuffer colour textures have their origin at the bottom, so the region is flipped on
        // y to draw the captured image upright.
        fbo = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, false);
        fbo.getColorBufferTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        fboRegion = new TextureRegion(fbo.getColorBufferTexture(), 0, 0, width, height);
        fboRegion.flip(false, true);
        // Recentres the camera, undoing any keyboard pan, and hides the keyboard.
        if(stage != null) {
            stage.getViewport().getCamera().position.y = clientHH;
            stage.getViewport().getCamera().update();

            hideKeyboard();
        }

        // Saved so an orientation flip can be detected after the branch below reassigns
        // landscapeMode.
        boolean oldLandscapeMode = landscapeMode;
        lastStageWidth = width;
        lastStageHeight = height;

        // Resets the layout height so the keyboard pan sees no keyboard until onViewLayoutChange
        // reports one.
        lastLayoutHeight = height;
        float w = getMinW();
        float h = getMinH();
        float idealAspectRatio = w / h;

        // Orientation 2 forces landscape, 0 follows the screen shape
        if(getAllowedOrientation() == OrientationHelper.ORIENTATION_LANDSCAPE ||
                (width > height && getAllowedOrientation() == OrientationHelper.ORIENTATION_UNSPECIFIED)) {
            // Landscape
            if((float)width / height >= idealAspectRatio) {
                // Too wide
                clientHeight = getMinH();
                // Worked case with min 800x480 and a 1920x1080 window: 1.78 >= 1.67, so the height
                // is 480 and the width is 480*1920/1080 = 853 by integer division, then clamped to
                // [minW, maxW]. That gives clientHW = round(426.5) = 427 and clientHH = 240.
                clientWidth = clientHeight * width / height;
                if(clientWidth < getMinW()) {
                    clientWidth = getMinW();
                } else if (clientWidth > getMaxW()) {
                    clientWidth = getMaxW();
                }
            } else {
                // Too tall
                clientWidth = getMinW();
                // Narrower than the ideal ratio: the width is fixed at the minimum and the height
                // grows, clamped to [minH, maxH].
                clientHeight = clientWidth * height / width;
                if(clientHeight < getMinH()) {
                    clientHeight = getMinH();
                } else if (clientHeight > getMaxH()) {
                    clientHeight = getMaxH();
                }
            }
            landscapeMode = true;
        } else {
            // Portrait
            if((float)height / width >= idealAspectRatio) {
                // Too tall
                clientWidth = getMinH();
                // Portrait swaps the roles of the bounds: the short side uses getMinH, and the
                // long side is clamped between getMinW and getMaxW.
                clientHeight = clientWidth * height / width;
                if(clientHeight < getMinW()) {
                    clientHeight = getMinW();
                } else if (clientHeight > getMaxW()) {
                    clientHeight = getMaxW();
                }
            } else {
                // Too short
                if(height > 0) {
                    // Reached only when the height is positive, which avoids division by zero;
                    // otherwise the previous width and height stay.
                    clientHeight = getMinW();
                    clientWidth = clientHeight * width / height;
                    if(clientWidth < getMinH()) {
                        clientWidth = getMinH();
                    } else if (clientWidth > getMaxH()) {
                        clientWidth = getMaxH();
                    }
                }
            }
            landscapeMode = false;
        }
        // Rounding keeps the centre on whole units.
        clientHW = Math.round(clientWidth / 2f);
        clientHH = Math.round(clientHeight / 2f);
        // Multiplying by 1f first makes the division float; integer division would give 0 whenever
        // the virtual width is smaller than the window.
        clientScale = 1f * clientWidth / width;

        // The first full resize builds the stage and everything that depends on it; later calls
        // only update the viewport.
        if(stage == null) {
            PolygonSpriteBatch batch = new PolygonSpriteBatch();
            // FitViewport keeps the virtual size and letterboxes the rest. The anonymous Stage
            // owns the batch, frees it in dispose, and intercepts touch and key input.
            stage = new Stage(new FitViewport(clientWidth, clientHeight), batch) {
                private Actor downActor;

                @Override
                public void dispose() {
                    super.dispose();
                    batch.dispose();
                }

                @Override
                public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                    // Converts the touch to stage coordinates and hit-tests touchable actors only,
                    // remembering the pressed actor for touchUp. handleTouchDown runs before
                    // normal event dispatch.
                    Vector2 point = screenToStageCoordinates(new Vector2(screenX, screenY));
                    Actor hitActor = stage.hit(point.x, point.y, true);
                    downActor = hitActor;
                    AbstractApp.this.handleTouchDown(point, hitActor);
                    return super.touchDown(screenX, screenY, pointer, button);
                }

                @Override
                public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                    // Any touch release counts as activity on the socket.
                    if(ws != null)
                        ws.keepAlive();

                    // Delay keyboard hiding in case have to select another VisTextField
                    GU.schedule(new Runnable() {
                        @Override
                        public void run() {
                            // Runs 0.1 s later, after focus has moved to a newly tapped field. The
                            // keyboard stays only if the pressed actor is the focused one and it
                            // is a text field.
                            Actor focusedActor = stage.getKeyboardFocus();
                            if(downActor != focusedActor || !((focusedActor instanceof VisTextField) || (focusedActor instanceof TextField)))
                                hideKeyboard();
                            downActor = null;
                        }
                    }, 0.1f);
                    return super.touchUp(screenX, screenY, pointer, button);
                }

                @Override
                public boolean keyDown(int keyCode) {
                    try {
                        // BACK closes the topmost window; if none closed, the current place is
                        // closed. Errors go to handleException, and the key is still passed to the
                        // stage.
                        if(keyCode == Input.Keys.BACK) {
                            if(!GU.closeLastWindow()) {
                                if(GU.currentPlace != null)
                                    GU.currentPlace.close(null, false);
                            }
                        }
                    } catch (Exception e) {
                        handleException(e);
                    }
                    return super.keyDown(keyCode);
                }
            };
            showLoadingScreen();
            // am.load only queues the assets; they load when the AssetManager is updated or
            // finishLoading is called.
            am = new AssetManager();
            for(Map.Entry<String, Class> entry : listPreloadAssets().entrySet()) {
                am.load(entry.getKey(), entry.getValue());
            }
            sr = new ShapeRenderer();
            sound = createSoundManager();
            music = createMusicManager();
            vibrationManager = createVibrationManager();
            // The stage receives all input, and catching BACK keeps the platform from acting on it
            // so that keyDown above handles it.
            Gdx.input.setInputProcessor(stage);
            Gdx.input.setCatchKey(Input.Keys.BACK, true);
        } else {
            // Reapplies the new virtual size and recentres the camera (the true argument);
            // perspective groups then recompute their own cameras.
            stage.getViewport().setWorldSize(clientWidth, clientHeight);
            stage.getViewport().update(width, height, true);

            for(PerspectiveGroup perspectiveGroup : PerspectiveGroup.activePerspectiveGroups) {
                perspectiveGroup.updateCamera();
            }

            try {
                if(GU.currentPlace != null) {
                    // The flag passed is true only when this resize flipped the orientation.
                    GU.currentPlace.resizeUI(oldLandscapeMode != landscapeMode);
                }
                // Root children that implement AppResizeAware lay themselves out; every other
                // child is recentred on the new screen centre.
                for (Actor child : stage.getRoot().getChildren()) {
                    if (child instanceof AppResizeAware) {
                        ((AppResizeAware) child).resize(oldLandscapeMode != landscapeMode);
                    } else {
                        child.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
                    }
                }
            } catch (Exception e) {
                handleException(e);
            }
        }
    }

    /**
     * Walks up from the hit actor; a touch inside a Window, or inside an actor named blocker,
     * leaves dialogs alone. Otherwise each open NakedDialog that does not contain the hit actor is
     * inactivated. A touch on nothing (null) inactivates none.
     */
    protected void handleTouchDown(Vector2 point, Actor hitActor) {
        Actor ancestor = hitActor;
        boolean windowHit = false;
        while(ancestor != null) {
            if(ancestor instanceof Window || "blocker".equals(ancestor.getName())) {
                windowHit = true;
                break;
            }
            ancestor = ancestor.getParent();
        }
        if(!windowHit) {
            for(NakedDialog dlg : NakedDialog.instanceByClass.values()) {
                if(hitActor != null && !hitActor.isDescendantOf(dlg))
                    dlg.inactivate();
            }
        }
    }

    /**
     * Shows a progress bar at 0 while the preload assets are queued.
     */
    public void showLoadingScreen() {
        GU.showProgressBar(0);
    }

    /**
     * True only when a stored locale exists and appears in getSupportedLocales; a stored locale no
     * longer supported counts as unset.
     */
    public boolean isLocaleSet() {
        Preferences preferences = Gdx.app.getPreferences("setting");
        String cachedLocale = preferences.getString("locale", null);
        if(cachedLocale == null)
            return false;

        boolean found = false;
        for(String locale : getSupportedLocales()) {
            if(cachedLocale.equals(locale)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Returns false without doing anything for the current locale. Otherwise it loads the bundled
     * locales/<locale>.txt, swaps dic, and when asked persists the choice and sends CHANGE_LOCALE,
     * which needs an open socket. Any exception returns false, and dic may already hold the new
     * dictionary by then. On success, a remote copy is fetched after the domain probe.
     */
    public boolean changeLocale(final String locale, boolean storeToDevice) {
        if(locale.equals(this.locale))
            return false;

        InputStream in = null;
        try {
            in = Gdx.files.internal("locales/" + locale + ".txt").read();
            dic = new Dic(in);
            this.locale = locale;
            if(storeToDevice) {
                Preferences preferences = Gdx.app.getPreferences("setting");
                // Writes only on change, to skip a needless flush.
                if (!preferences.contains("locale") ||
                        !locale.equals(preferences.getString("locale"))) {
                    preferences.putString("locale", locale);
                    preferences.flush();
                }

                OutboundMessage changeLocale = new OutboundMessage("CHANGE_LOCALE");
                changeLocale.writeAscii(locale);
                ws.send(changeLocale, new DefaultResponseHandler(), true, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            StreamUtil.safeClose(in);
        }

        // Runs after the domain probe because the remote URL is built from the server domain.
        determineActiveDomain(new Runnable() {
            @Override
            public void run() {
                loadRemoteLocale(locale);
            }
        });
        return true;
    }

    /**
     * Replaces dic with the server's copy of the locale file. A null body keeps the current
     * dictionary, and errors are only printed.
     */
    protected void loadRemoteLocale(final String locale) {
        try {
            loadUrlToByteArray(getServerHttpURL() + "/locales/" + locale + ".txt", new ArgCallback<byte[]>() {
                @Override
                public void call(byte[] data) throws Exception {
                    if(data != null) {
                        dic = new Dic(new ByteArrayInputStream(data));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the login payload in the order the server writes it: player id, CDN base, current path
     * and its password, refine flag, verification byte, visible game and profile tab lists, then
     * the market and lobby config texts. Without a cPlayer nothing is read. A second request then
     * loads the profile.
     */
    public void onLoginSuccess(InboundMessage response) throws Exception {
        if(cPlayer == null)
            return;

        cPlayer.setId(response.readLong());
        GU.cdn = response.readAscii();
        // A value starting with // gets http: prepended; an empty or null CDN falls back to the
        // server host with the SSL-dependent scheme. imageUrl is built on the result.
        if(GU.cdn != null && !GU.cdn.isEmpty()) {
            if(GU.cdn.startsWith("//"))
                GU.cdn = "http:" + GU.cdn;
        } else {
            GU.cdn = (isServerUseSSL() ? "https" : "http") + "://" + getServerHost();
        }
        GU.imageUrl = GU.cdn + "/com/ftl/game/images";

        final String currentPath = response.readString();
        final String currentPathPassword = response.readString();
        final boolean refineProfile = response.readByte() == 1;
        byte verifiedInfo = response.readByte();
        // Example: byte 0 sets neither flag, 1 sets only verified, and 2 or more sets both.
        cPlayer.setVerified(verifiedInfo > 0);
        cPlayer.setTelegramVerified(verifiedInfo > 1);
        // Arrays.asList returns a fixed-size list, so the values are copied into resizable
        // LinkedLists.
        visibleGames = new LinkedList<String>(Arrays.asList(response.readAsciiArray()));
        visibleProfileTabs = new LinkedList<String>(Arrays.asList(response.readAsciiArray()));
        marketConfig = new Dic(new StringReader(response.readString()));
        lobbyConfig = new Dic(new StringReader(response.readString()));

        // The profile request carries the player id, a zero byte and an empty string.
        OutboundMessage profileRequest = new OutboundMessage("PLAYER_PROFILE");
        profileRequest.writeLong(cPlayer.getId());
        profileRequest.writeByte((byte) 0);
        profileRequest.writeAscii("");
        ws.send(profileRequest, new ResponseProcessor() {

            @Override
            public void process(InboundMessage response) throws Exception {
                // Profile fields are read in server order; device activation and lobby opening
                // wait until balances and VIP data are set.
                cPlayer.setNickName(response.readAscii());
                cPlayer.setFullName(response.readString());
                cPlayer.setAvatarId(response.readShort());
                cPlayer.setMale(response.readByte() == 1);
                cPlayer.setChipBalance(response.readLong());
                cPlayer.setStarBalance(response.readLong());
                cPlayer.setChipHoldBalance(response.readLong());
                cPlayer.setStarHoldBalance(response.readLong());
                cPlayer.setVipPoint(response.readLong());
                cPlayer.setVipLevelCode(response.readAscii());
                cPlayer.setVipPointBonus(response.readLong());
                cPlayer.setVipLevelId(response.readByte());
                cPlayer.setPasswordCreated(response.readByte() == 1);

                activateDevice();
                // Passes the path, its password and the refine flag from the login payload.
                openLobby(currentPath, currentPathPassword, refineProfile);
            }
        }, false, true);
    }

    /**
     * With a stored device id, sends 1 and that id; otherwise sends 0, the provider, the IMEI
     * (empty when unknown) and an encrypted token built from the IMEI and player id. On first
     * activation the returned id is stored. If a known id is rejected, it is removed and
     * activation retries after 1 s, this time on the first-time path.
     */
    public void activateDevice() throws Exception {
        final OutboundMessage activateRequest = new OutboundMessage("ACTIVATE");
        final Preferences preferences = Gdx.app.getPreferences("setting");
        final boolean activated = preferences.contains("deviceId");
        if(activated) {
            activateRequest.writeByte((byte) 1);
            activateRequest.writeLong(preferences.getLong("deviceId"));
        } else {
            activateRequest.writeByte((byte) 0);
            activateRequest.writeAscii(getProvider());
            activateRequest.writeAscii(imei == null ? "" : imei);
            activateRequest.writeAscii(getCrypto().encrypt(imei + getCPlayer().getId()));
        }

        ws.send(activateRequest, new ResponseHandler() {
            @Override
            public boolean handle(InboundMessage response, boolean complete, String errorMessage) throws Exception {
                if(!activated) {
                    markActivated(response.readLong());
                } else if(!complete) {
                    preferences.remove("deviceId");
                    preferences.flush();
                    GU.schedule(new Callback() {
                        @Override
                        public void call() throws Exception {
                            activateDevice();
                        }
                    }, 1f);
                }
                return complete;
            }
        }, false, true);
    }

    /**
     * Closes any old socket and builds a new one: the first callback publishes it as ws, and the
     * second runs once it is open and sends LOGIN_EX with the nickname and password. On failure
     * the socket closes and cancelCallback runs, or the gate opens when there is no callback; on
     * success onLoginSuccess takes the response.
     */
    public void loginByNickName(final String nickName, final String password, final Callback cancelCallback) throws Exception {
        closeWsClient();
        createWebSocketClient(new ArgCallback<AbstractWebSocketClient>() {
            @Override
            public void call(AbstractWebSocketClient client) {
                ws = client;
            }
        }, new ArgCallback<AbstractWebSocketClient>() {
            @Override
            public void call(AbstractWebSocketClient client) throws Exception {
                // LOGIN_EX layout shared by all logins: release code, locale, method byte (0 here,
                // 11 Google, 12 Facebook, 21 device id), method data, a 1 byte, provider, IMEI,
                // build number and carrier.
                OutboundMessage loginRequest = new OutboundMessage("LOGIN_EX");
                loginRequest.writeAscii(getReleaseCode());
                loginRequest.writeAscii(locale);
                loginRequest.writeByte((byte)0);
                loginRequest.writeAscii(nickName);
                loginRequest.writeString(password);
                loginRequest.writeByte((byte)1);
                loginRequest.writeAscii(getProvider());
                loginRequest.writeAscii(imei == null ? "" : imei);
                loginRequest.writeAscii(AbstractApp.buildNumber);
                loginRequest.writeAscii(getCarrierName());
                client.send(loginRequest, new ResponseHandler() {
                    @Override
                    public boolean handle(InboundMessage response, boolean complete, String errorMessage) throws Exception {
                        if(!complete) {
                            closeWsClient();
                            if(cancelCallback != null)
                                cancelCallback.call();
                            else
                                ((App) GU.getApp()).openGate(); // Gate before the alert
                            return false;
                        } else {
                            onLoginSuccess(response);
                            return true;
                        }
                    }
                }, false, true);
            }
        });
    }

    public abstract String getCarrierName();

    /**
     * Without a network or an authenticator, cancelCallback runs and the login stops; only the
     * network case shows a notice. Otherwise a progress bar appears and the authenticator's token
     * goes to completeFacebookLogin. An empty or null token also triggers cancelCallback.
     */
    public void loginByFacebook(final Callback cancelCallback) {
        if(getConnectivityHelper() != null &&
                !getConnectivityHelper().isNetworkConnected()) {
            if(cancelCallback != null) {
                try {
                    cancelCallback.call();
                } catch (Exception e) {
                    GU.handleException(e);
                }
            }
            GU.notifyNetworkUnreached();
            return;
        }

        if(getFacebookAuthenticator() == null) {
            if(cancelCallback != null) {
                try {
                    cancelCallback.call();
                } catch (Exception e) {
                    GU.handleException(e);
                }
            }
            return;
        }

        GU.showProgressBar(0);
        FacebookAuthenticatorCallback callback = new FacebookAuthenticatorCallback() {
            @Override
            public void onSuccess(final String accessToken) {
                try {
                    completeFacebookLogin(accessToken);
                    if(accessToken == null || accessToken.isEmpty()) {
                        // Login is cancelled
                        try {
                            if(cancelCallback != null)
                                cancelCallback.call();
                        } catch (Exception e) {
                            GU.handleException(e);
                        }
                    }
                } catch (Exception e) {
                    // Any failure while starting the socket alerts CONNECT_FAIL with the exception
                    // text.
                    GU.alert(dic.getString("CONNECT_FAIL") + ": " + e, GU.ALERT_GENERAL);
                }
            }
        };
        if(getFacebookAuthenticator() != null) {
            getFacebookAuthenticator().login(callback);
        }
    }

    /**
     * Hides the progress bar first. An empty token means cancellation and logs the authenticator
     * out; otherwise a new socket sends LOGIN_EX with method 12 and the token, and
     * handleFbLoginSuccess receives the result.
     */
    private void completeFacebookLogin(final String accessToken) throws Exception {
        GU.hideProgressBar();
        if(accessToken == null || accessToken.isEmpty()) {
            if(getFacebookAuthenticator() != null)
                getFacebookAuthenticator().logout();
            return;
        }

        closeWsClient();
        createWebSocketClient(new ArgCallback<AbstractWebSocketClient>() {
            @Override
            public void call(AbstractWebSocketClient client) {
                ws = client;
            }
        }, new ArgCallback<AbstractWebSocketClient>() {
            @Override
            public void call(AbstractWebSocketClient client) throws Exception {
                if(GU.getApp() == null)
                    return; // Already exited

                OutboundMessage loginRequest = new OutboundMessage("LOGIN_EX");
                loginRequest.writeAscii(getReleaseCode());
                loginRequest.writeAscii(locale);
                loginRequest.writeByte((byte)12);
                loginRequest.writeLongAscii(accessToken);
                loginRequest.writeByte((byte)1);
                loginRequest.writeAscii(getProvider());
                loginRequest.writeAscii(imei == null ? "" : imei);
                loginRequest.writeAscii(AbstractApp.buildNumber);
                loginRequest.writeAscii(getCarrierName());
                client.send(loginRequest, new ResponseHandler() {
                    @Override
                    public boolean handle(InboundMessage response, boolean complete, String errorMessage) throws Exception {
                        return handleFbLoginSuccess(response, complete);
                    }
                }, false, true);
            }
        });
    }

    /**
     * On failure, closes the socket, logs the authenticator out and opens the gate; on success,
     * hands over to onLoginSuccess. Subclasses can override it.
     */
    protected boolean handleFbLoginSuccess(InboundMessage response, boolean complete) throws Exception {
        if(!complete) {
            closeWsClient();
            if(getFacebookAuthenticator() != null)
                getFacebookAuthenticator().logout();
            ((App) GU.getApp()).openGate(); // Gate before the alert
            return false;
        } else {
            onLoginSuccess(response);
            return true;
        }
    }

    /**
     * Uses the same guards as loginByFacebook. A null id from the authenticator means
     * cancellation: cancelCallback runs and the authenticator logs out. Otherwise LOGIN_EX method
     * 11 carries the profile fields and access token. A failed login closes the socket and logs
     * out without opening the gate.
     */
    public void loginByGoogle(final Callback cancelCallback) {
        if(getConnectivityHelper() != null &&
                !getConnectivityHelper().isNetworkConnected()) {
            if(cancelCallback != null) {
                try {
                    cancelCallback.call();
                } catch (Exception e) {
                    GU.handleException(e);
                }
            }
            GU.notifyNetworkUnreached();
            return;
        }

        if(getGoogleAuthenticator() == null) { // Google authenticator disabled in this platform
            if(cancelCallback != null) {
                try {
                    cancelCallback.call();
                } catch (Exception e) {
                    GU.handleException(e);
                }
            }
            return;
        }

        GU.showProgressBar(0);
        GoogleAuthenticatorCallback callback = new GoogleAuthenticatorCallback() {
            @Override
            public void onSuccess(final String id, final String name, final String displayName, final String gender, final String birthday, final String picUrl, final String aboutMe, final String email, final String type, final String accessToken) {
                GU.hideProgressBar();
                if(id == null) { // Login is cancelled
                    try {
                        if(cancelCallback != null)
                            cancelCallback.call();
                    } catch (Exception e) {
                        GU.handleException(e);
                    }
                    if(getGoogleAuthenticator() != null)
                        getGoogleAuthenticator().logout();
                    return;
                }

                try {
                    closeWsClient();
                    createWebSocketClient(new ArgCallback<AbstractWebSocketClient>() {
                        @Override
                        public void call(AbstractWebSocketClient client) {
                            ws = client;
                        }
                    }, new ArgCallback<AbstractWebSocketClient>() {
                        @Override
                        public void call(AbstractWebSocketClient client) throws Exception {
                            OutboundMessage loginRequest = new OutboundMessage("LOGIN_EX");
                            loginRequest.writeAscii(getReleaseCode());
                            loginRequest.writeAscii(locale);
                            loginRequest.writeByte((byte)11);
                            loginRequest.writeAscii(id);
                            loginRequest.writeString(name);
                            loginRequest.writeString(displayName);
                            loginRequest.writeAscii(gender);
                            loginRequest.writeAscii(birthday);
                            loginRequest.writeAscii(picUrl);
                            loginRequest.writeString(aboutMe);
                            loginRequest.writeAscii(email);
                            loginRequest.writeAscii(type);
                            loginRequest.writeLongAscii(accessToken);
                            loginRequest.writeByte((byte)1);
                            loginRequest.writeAscii(getProvider());
                            loginRequest.writeAscii(imei == null ? "" : imei);
                            loginRequest.writeAscii(AbstractApp.buildNumber);
                            loginRequest.writeAscii(getCarrierName());
                            client.send(loginRequest, new ResponseHandler() {
                                @Override
                                public boolean handle(InboundMessage response, boolean complete, String errorMessage) throws Exception {
                                    if(!complete) {
                                        closeWsClient();
                                        if(getGoogleAuthenticator() != null)
                                            getGoogleAuthenticator().logout();
                                        return false;
                                    } else {
                                        onLoginSuccess(response);
                                        return true;
                                    }
                                }
                            }, false, true);
                        }
                    });
                } catch (Exception e) {
                    GU.alert(dic.getString("CONNECT_FAIL"), GU.ALERT_GENERAL);
                }
            }
        };
        if(getGoogleAuthenticator() != null)
            getGoogleAuthenticator().login(callback);
        return;
    }

    /**
     * Logs in by device alone: LOGIN_EX method 21 with no credentials, and failure handling as in
     * loginByNickName.
     */
    public void loginByDeviceId(final Callback cancelCallback) throws Exception {
        closeWsClient();
        createWebSocketClient(new ArgCallback<AbstractWebSocketClient>() {
            @Override
            public void call(AbstractWebSocketClient client) {
                ws = client;
            }
        }, new ArgCallback<AbstractWebSocketClient>() {
            @Override
            public void call(AbstractWebSocketClient client) throws Exception {
                OutboundMessage loginRequest = new OutboundMessage("LOGIN_EX");
                loginRequest.writeAscii(getReleaseCode());
                loginRequest.writeAscii(locale);
                loginRequest.writeByte((byte)21);
                loginRequest.writeByte((byte)1);
                loginRequest.writeAscii(getProvider());
                loginRequest.writeAscii(imei == null ? "" : imei);
                loginRequest.writeAscii(AbstractApp.buildNumber);
                loginRequest.writeAscii(getCarrierName());
                client.send(loginRequest, new ResponseHandler() {
                    @Override
                    public boolean handle(InboundMessage response, boolean complete, String errorMessage) throws Exception {
                        if(!complete) {
                            closeWsClient();
                            if(cancelCallback != null)
                                cancelCallback.call();
                            else
                                ((App) GU.getApp()).openGate(); // Gate before the alert
                            return false;
                        } else {
                            onLoginSuccess(response);
                            return true;
                        }
                    }
                }, false, true);
            }
        });
    }

    /**
     * The message is dropped when no place is shown.
     */
    public void broadcastMessage(String headline, String body,
                                 final long playerId, final int topicId,
                                 final int msgColor, final String msgAudio) throws Exception {
        if(GU.currentPlace != null)
            GU.currentPlace.showBroadcastMessage(
                    playerId, headline, body, topicId, msgColor, msgAudio);
    }

    /**
     * sound and music are built in the first resize, so both methods need it to have run.
     */
    public void playSound(String sound) {
        this.sound.playSound(sound);
    }

    public void playMusic(String music) {
        this.music.setActiveMusicName(music);
    }

    /**
     * Routes 19 push commands to handle below; PONG, ACHM_ACHIEVED and UPDATE_LEVEL have no case
     * there and fall to default.
     */
    public void onWebSocketOpened(AbstractWebSocketClient ws) {
        ws.registerHandler("PONG", this);
        ws.registerHandler("ALERT", this);
        ws.registerHandler("PM.UNREAD", this);
        ws.registerHandler("PM.CREATE", this);
        ws.registerHandler("RIBBON_MESSAGE", this);
        ws.registerHandler("BALANCE_CHANGED", this);
        ws.registerHandler("BROADCAST", this);
        ws.registerHandler("CHAT.MSG", this);
        ws.registerHandler("INVITE", this);
        ws.registerHandler("ENTER_PLACE", this);
        ws.registerHandler("RELOAD", this);
        ws.registerHandler("NAVIGATE", this);
        ws.registerHandler("CONFIRM_NAVIGATE", this);
        ws.registerHandler("ACHM_ACHIEVED", this);
        ws.registerHandler("UPDATE_LEVEL", this);
        ws.registerHandler("HEADLINE.CREATE", this);
        ws.registerHandler("ANIMATE_CHIP_EXPLOSION", this);
        ws.registerHandler("GET_LOCAL_STORAGE", this);
        ws.registerHandler("PUT_LOCAL_STORAGE", this);
    }

    @Override
    public void handle(String command, InboundMessage message) throws Exception {
        // Each case reads fields in the order the server writes them; reading too few or too many
        // would misalign later fields of the same message.
        switch (command) {
            case "BALANCE_CHANGED":
                byte gamblingPlaceId = message.readByte();
                long newChipBalance = message.readLong();
                long newStarBalance = message.readLong();
                long newChipHoldBalance = message.readLong();
                long newStarHoldBalance = message.readLong();
                // A negative place id means the player's own balances. Otherwise the values belong
                // to a gambling place and go to the current place, if any.
                if(gamblingPlaceId < 0) {
                    GU.getCPlayer().setChipBalance(newChipBalance);
                    GU.getCPlayer().setStarBalance(newStarBalance);
                    GU.getCPlayer().setChipHoldBalance(newChipHoldBalance);
                    GU.getCPlayer().setStarHoldBalance(newStarHoldBalance);
                } else if(GU.currentPlace != null) {
                    GU.currentPlace.handleBalanceChange(
                            gamblingPlaceId,
                            newChipBalance, newStarBalance,
                            newChipHoldBalance, newStarHoldBalance
                    );
                }
                break;
            case "BROADCAST":
                String broadcastHeadline = message.readString();
                String broadcastBody = message.readString();
                String broadcastAudio = message.readAscii();
                byte broadcastColor = message.readByte();
                // The sender id is read last, and -1 marks no topic.
                broadcastMessage(broadcastHeadline, broadcastBody,
                        message.readLong(), -1, broadcastColor, broadcastAudio);
                break;
            case "ALERT":
                final String msg = message.readString();
                byte severity = message.readByte();
                // The alert is shown 0.1 s later rather than inside message handling.
                GU.schedule(new Runnable() {
                    @Override
                    public void run() {
                        GU.alert(msg, severity);
                    }
                }, 0.1f);
                System.out.println("ALERT: " + msg);
                break;
            case "CHAT.MSG":
                byte topicId = message.readByte();
                String chatHeadline = message.readString();
                String chatBody = message.readString();
                String chatAudio = message.readAscii();
                byte chatColor = message.readByte();
                // The topic comes first here and the sender id last.
                broadcastMessage(chatHeadline,
                        chatBody,
                        message.readLong(),
                        topicId, chatColor, chatAudio);
                break;
            case "INVITE":
                GU.playSound("ready");
                String inviterName = message.readString();
                // The place byte becomes its decimal text, e.g. 3 gives "3". The invite dialog
                // shows only when the current place finds a zone.
                String placeCode = String.valueOf(message.readByte());
                short tableCount = message.readShort();
                String caption = message.readString();
                Place currentPlace = GU.currentPlace;
                Zone zone = currentPlace == null ? null : currentPlace.findZone();
                if(zone != null)
                    zone.showTableDialog(placeCode, tableCount, false, caption,
                            inviterName + " " + GU.getString("INVITE_YOU"));
                break;
            case "PM.CREATE":
                // Java evaluates arguments left to right, so the sender id, name and message are
                // read in that order.
                notifyIMReceived(message.readLong(), message.readString(), message.readString());
                break;
            case "RIBBON_MESSAGE":
                String ribbonMessage = message.readString();
                if(GU.currentPlace != null)
                    GU.currentPlace.showRibbonMessage(ribbonMessage);
                break;
            case "PM.UNREAD":
                int count = message.readInt();
                GU.getCPlayer().setMailUnreadCount(count);
                break;
            case "ENTER_PLACE":
                String gameName = message.readAscii();
                String zoneName = message.readAscii();
                // Navigation goes through the lobby that contains the current place; without one,
                // the command is ignored.
                if(GU.currentPlace != null) {
                    Lobby lobby = GU.currentPlace.findLobby();
                    if(lobby != null)
                        lobby.navigate(gameName, zoneName, "", (byte) 1);
                }
                break;
            case "RELOAD":
                if(GU.currentPlace != null) {
                    GU.currentPlace.reload();
                }
                break;
            case "NAVIGATE":
                GU.openCustomizedURI(message.readAscii());
                break;
            case "CONFIRM_NAVIGATE":
                String uri = message.readAscii();
                String question = message.readString();
                GU.confirm(question, "YES", "NO", new OpenCustomizedUriCallback(uri));
                break;
            case "ANIMATE_CHIP_EXPLOSION":
                // The amount is read only to consume it; the effect is centred on the screen.
                message.readLong(); // Personal amount
                playSound("chip_moving");
                ParticleEffectActor sprayChipActor = new ParticleEffectActor(
                        "effects/spray_chip.p",
                        GU.getAtlas()
                );
                sprayChipActor.getEffect().setPosition(
                        GU.clientHW(), GU.clientHH());
                GU.getStage().addActor(sprayChipActor);
                break;
            case "HEADLINE.CREATE":
                String headline = message.readString();
                String shortCode = message.readAscii();
                if(GU.currentPlace == null)
                    break;
                GU.currentPlace.pushHeadLine(headline, shortCode);
                break;
            case "GET_LOCAL_STORAGE":
                final String prefName = message.readAscii();
                final String key = message.readAscii();
                final String value = getPref(prefName, key);
                // The reply is built from the incoming message; a status byte 0 and the stored
                // value (null when absent) are then sent raw through sendData.
                OutboundMessage getStorageResponse = new OutboundMessage(message);
                getStorageResponse.writeByte((byte) 0);
                getStorageResponse.writeAscii(value);
                ws.sendData(getStorageResponse.toByteArray(GU.getCommandTranslator()));
                break;
            case "PUT_LOCAL_STORAGE":
                // Arguments are read left to right: preference name, key, value.
                savePref(message.readAscii(), message.readAscii(), message.readAscii());
                break;
            default:
                break;
        }
    }

    public Stage getStage() {
        return stage;
    }

    public String getLocale() {
        return locale;
    }

    public TextureAtlas getAtlas() {
        return VisUI.getSkin().getAtlas();
    }

    public CPlayer getCPlayer() {
        return cPlayer;
    }

    public CommandTranslator getCommandTranslator() {
        return commandTranslator;
    }

    public AbstractWebSocketClient getWebSocketClient() {
        return ws;
    }

    public ShapeRenderer getShapeRenderer() {
        return sr;
    }

    public Drawable getDrawable(String name) {
        return VisUI.getSkin().getDrawable(name);
    }

    public BitmapFont getFont(String name) {
        return VisUI.getSkin().getFont(name);
    }

    /**
     * Loads img/<path>.<ext> from internal files using GU's filters; the caller owns the returned
     * texture and disposes it.
     */
    public static Texture loadInternalTexture(String internalImgPath) {
        return loadInternalTexture(internalImgPath, "png");
    }

    public static Texture loadInternalTexture(String internalImgPath, String ext) {
        Texture texture = new Texture(Gdx.files.internal("img/" + internalImgPath + "." + ext));
        texture.setFilter(GU.MIN_FILTER, GU.MAG_FILTER);
        return texture;
    }

    @Override
    public void pause() {
        // Forwards pause to the screen, the socket and the current place.
        if(screen != null)
            screen.pause();
        if(ws != null)
            ws.inactivate();
        if(GU.currentPlace != null) {
            GU.currentPlace.inactivate();
        }
    }

    @Override
    public void resume() {
        // After the resume is forwarded, each open dialog that implements DataReloadable reloads
        // its data. Iterating a copy means a reload that opens or closes dialogs does not change
        // the collection being walked.
        if(screen != null) {
            screen.resume();
        }
        if(ws != null) {
            ws.reactivate();
        }
        if(GU.currentPlace != null) {
            GU.currentPlace.reactivate();
        }

        try {
            for(NakedDialog dlg : new ArrayList<NakedDialog>(NakedDialog.instanceByClass.values())) {
                if(dlg instanceof DataReloadable) {
                    ((DataReloadable)dlg).reloadData();
                }
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Each call flushes immediately.
     */
    public static void savePref(String pref, String key, String value) {
        Preferences prefNode = Gdx.app.getPreferences(pref);
        prefNode.putString(key, value);
        prefNode.flush();
    }

    public static String getPref(String pref, String key) {
        return getPref(pref, key, null);
    }

    /**
     * Returns defaultValue when the key is missing.
     */
    public static String getPref(String pref, String key, String defaultValue) {
        Preferences prefPreferences = Gdx.app.getPreferences(pref);
        return prefPreferences.contains(key) ? prefPreferences.getString(key) : defaultValue;
    }

    /**
     * Hides the old screen, then shows the new one and sizes it to the current window at once;
     * passing null only hides.
     */
    public void setScreen(Screen screen) {
        if(this.screen != null)
            this.screen.hide();

        this.screen = screen;

        if(this.screen != null) {
            this.screen.show();
            this.screen.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        }
    }

    public Screen getScreen() {
        return screen;
    }

    /**
     * Built from the probed domain, like getServerHttpURL.
     */
    public String getAssetUrl() {
        return getServerHttpURL() + "/assets.zip";
    }
}
