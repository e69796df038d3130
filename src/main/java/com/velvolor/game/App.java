package com.velvolor.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.velvolor.dic.Dic;
import com.velvolor.dic.DicNode;
import com.velvolor.game.callback.ActivatePhoneCallback;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.BuyAvatarCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.ChangePasswordCallback;
import com.velvolor.game.callback.CreateAccountCallback;
import com.velvolor.game.callback.FeedbackCallback;
import com.velvolor.game.callback.IMCallback;
import com.velvolor.game.callback.ListMerchantCallback;
import com.velvolor.game.callback.ListScratchCardCallback;
import com.velvolor.game.callback.MenuCallback;
import com.velvolor.game.callback.NotifyJackpotCallback;
import com.velvolor.game.callback.OnePieceSlotSelectionCallback;
import com.velvolor.game.callback.OpenTelegramBotCallback;
import com.velvolor.game.callback.RefineProfileCallback;
import com.velvolor.game.callback.ResetPasswordCallback;
import com.velvolor.game.callback.ShowAladdinSlotCallback;
import com.velvolor.game.callback.ShowCPlayerHistoryCallback;
import com.velvolor.game.callback.ShowCPlayerProfileCallback;
import com.velvolor.game.callback.ShowGuideCallback;
import com.velvolor.game.callback.ShowHighLowBetCallback;
import com.velvolor.game.callback.ShowLadySlotCallback;
import com.velvolor.game.callback.ShowLoginCallback;
import com.velvolor.game.callback.ShowMarioSlotCallback;
import com.velvolor.game.callback.ShowMarketCallback;
import com.velvolor.game.callback.ShowMiniPokerCallback;
import com.velvolor.game.callback.ShowOracleSlotCallback;
import com.velvolor.game.callback.ShowPasswordLoginCallback;
import com.velvolor.game.callback.ShowProfileCallback;
import com.velvolor.game.callback.ShowRacingSlotCallback;
import com.velvolor.game.callback.ShowRechargeCallback;
import com.velvolor.game.callback.ShowRegisterCallback;
import com.velvolor.game.callback.ShowSettingCallback;
import com.velvolor.game.callback.ShowSupportCallback;
import com.velvolor.game.callback.ShowTopPlayerCallback;
import com.velvolor.game.callback.ShowTopScoreCallback;
import com.velvolor.game.callback.ShowUIExampleCallback;
import com.velvolor.game.callback.ShowVIPCallback;
import com.velvolor.game.callback.ShowVampireSlotCallback;
import com.velvolor.game.callback.ShowWithdrawCallback;
import com.velvolor.game.callback.SignOutCallback;
import com.velvolor.game.callback.TransferCallback;
import com.velvolor.game.core.Chip;
import com.velvolor.game.network.AbstractWebSocketClient;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseHandler;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.place.Gate;
import com.velvolor.game.place.GiftCodeRechargePanel;
import com.velvolor.game.place.HighLowBetDialog;
import com.velvolor.game.place.IM;
import com.velvolor.game.place.Lobby;
import com.velvolor.game.place.LobbyImpl;
import com.velvolor.game.place.MiniGameContainer;
import com.velvolor.game.place.RechargeBySCPanel;
import com.velvolor.game.place.TransferPanel;
import com.velvolor.game.place.UrlPackageRechargePanel;
import com.velvolor.game.place.WithdrawBySCPanel;
import com.velvolor.game.place.WithdrawHistoryPanel;
import com.velvolor.game.place.WithdrawToBankPanel;
import com.velvolor.game.place.WithdrawToPhonePanel;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.game.ui.CaptchaTable;
import com.velvolor.game.ui.ChatBox;
import com.velvolor.game.ui.DynamicTabbedPanel;
import com.velvolor.game.ui.FloatAccordion;
import com.velvolor.game.ui.NakedDialog;
import com.velvolor.game.ui.Shader;
import com.velvolor.game.ui.ShaderImpl;
import com.velvolor.game.ui.SpineActor;
import com.velvolor.game.ui.VHSkin;
import com.velvolor.util.Crypto;
import com.velvolor.util.StringEscapeUtil;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.util.form.FormValidator;
import com.kotcrab.vis.ui.widget.VisTextField;

import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Static fields hold server-driven settings shared by the whole process. Instance fields track
 * asset state, the registered chat boxes and the two-stage login bookkeeping: attempted values
 * first, confirmed values after the server accepts.
 */
public abstract class App extends AbstractApp {

    /**
     * Written only by loadAppConfig. It becomes false when the AllowAnonymousPlay entry is absent
     * from the app data. Otherwise it is the parsed entry value.
     */
    public static boolean allowAnonymousPlay;
    /**
     * Read by loadingCompleted: device-ID login is only chosen as the default when this is true.
     */
    public static boolean allowLoginByDevice;
    public static boolean phoneVerificationRequired;
    /**
     * Replaced wholesale by loadBlackListedWords, with one entry per line of the response. The
     * single-argument filterBlackListedWords reads it.
     */
    public static final LinkedList<String> blackListedWords = new LinkedList<>();
    public static String telegramBotUrl;
    /**
     * Holds the full parsed configuration. It stays null until loadAppConfig receives a response,
     * and getAssetUrl checks for that null.
     */
    public static Dic appData;
    /**
     * Both availability flags start true and stay true unless the configuration sets them to
     * something other than "true".
     */
    public static boolean phoneVerificationCallAvailable = true;
    public static boolean phoneVerificationSmsAvailable = true;
    /**
     * Login type codes. They are persisted as an int under "type" in the "login" preferences and
     * read back on the next launch, so the numeric values must stay stable.
     */
    public static final int LOGIN_TYPE_UNKNOWN = -1;
    public static final int LOGIN_TYPE_ANONYMOUS = 0;
    public static final int LOGIN_TYPE_PASSWORD = 1;
    public static final int LOGIN_TYPE_FACEBOOK = 2;
    public static final int LOGIN_TYPE_DEVICE_ID = 3;
    public static final int LOGIN_TYPE_GOOGLE = 4;

    public TextureAtlas deckAtlas;
    public TextureAtlas effectAtlas;
    /**
     * Flips to true once in render, on the frame where asset loading finishes. From then on,
     * initAsset and domain detection are not started again.
     */
    boolean loaded = false;
    /**
     * Keyed by channel byte. broadcastMessage casts its int channel to byte before the lookup, so
     * channel 200 is looked up under key -56. registerChatBox callers must use the same cast for
     * the box to be found.
     */
    private final Map<Byte, ChatBox> chatBoxByChannelType = new HashMap<>();

    /**
     * Set by each login method before its request goes out. Only loginByNickName sets the user
     * name and password; the other routes leave whatever was there before.
     */
    protected String tryingLoginUserName;
    protected String tryingLoginPassword;
    protected int tryingLoginType = LOGIN_TYPE_UNKNOWN;
    /**
     * The last login the server accepted. It is copied from the trying fields in onLoginSuccess.
     * reconnect replays it, including the password kept here in memory.
     */
    protected String successLoginUserName;
    protected String successLoginPassword;
    protected int successLoginType = LOGIN_TYPE_UNKNOWN;

    @Override
    public String getReleaseCode() {
        // Joins code and version with a dash, e.g. code "x" and version "1.0" give "x-1.0". The
        // result is sent as appCode in the config query and as the first field of LOGIN_EX.
        return getCode() + "-" + getVersion();
    }

    @Override
    public String[] getSupportedLocales() {
        // Only one locale is listed. initAsset therefore keeps a saved locale only when it equals
        // "vi", and otherwise falls back to "vi".
        return new String[]{"vi"};
    }

    @Override
    public String[] getServerDomainCandidates() {
        return new String[]{"client2020.server1.example", "client2020.server2.example", "client2020.server3.example", "client2020.server4.example", "client2020.server5.example", "client2020.server6.example", "client2020.server7.example", "client2020.server8.example", "client2020.server9.example", "client2020.server10.example"};
    }

    @Override
    public void create() {
        // Both singletons are installed before super.create() runs, so they are already set during
        // it. dispose clears them only after super.dispose().
        Artist.setInstance(createArtist());
        Shader.setInstance(createShader());
        super.create();
        // The player object is created after the base start-up. dispose nulls it before the base
        // teardown.
        cPlayer = new CPlayerImpl();
    }

    /**
     * Factory hook for subclasses to supply a different shader implementation. create calls it
     * once.
     */
    protected Shader.IShader createShader() {
        return new ShaderImpl();
    }

    protected Artist.IArtist createArtist() {
        return new ArtistImpl();
    }

    /**
     * Resets the active domain, then opens the Gate with a fade once the loading screen has been
     * hidden. Every loader in this class falls back to this when a request returns null.
     */
    public void openGate() {
        resetActiveDomain();
        UI.hideLoadingScreen(new Runnable() {
            @Override
            public void run() {
                new Gate().open("fade", null, false);
            }
        });
    }

    /**
     * Fetches locale-specific quick messages and splits the response on newlines into quotes. On a
     * null response the Gate opens and the callback is never called, so the rest of the loading
     * chain stops there.
     */
    private void loadQuickMessages(final Callback callback) throws Exception {
        final String url = getServerHttpURL() + "/list_quick_messages.jsp?locale=" + GU.getLocale();
        loadUrl(url, new ArgCallback<String>() {
            @Override
            public void call(String text) throws Exception {
                if (text == null) {
                    openGate();
                } else {
                    // Clears the list first so that reloading, e.g. after a locale change,
                    // replaces the entries instead of appending duplicates.
                    quotes.clear();
                    quotes.addAll(StringUtil.toStringVector(text, "\n"));
                    if (callback != null) {
                        callback.call();
                    }
                }
            }
        });
    }

    /**
     * Same pattern as loadQuickMessages, but fills the static blackListedWords list. A null
     * response opens the Gate and stops the chain before loadAppConfig.
     */
    private void loadBlackListedWords(final Callback callback) throws Exception {
        String url = getServerHttpURL() + "/list_black_listed_words.jsp?locale=" + GU.getLocale();
        loadUrl(url, new ArgCallback<String>() {
            @Override
            public void call(String text) throws Exception {
                if (text == null) {
                    openGate();
                } else {
                    blackListedWords.clear();
                    blackListedWords.addAll(StringUtil.toStringVector(text, "\n"));
                    if (callback != null) {
                        callback.call();
                    }
                }
            }
        });
    }

    public String getAppDataUrl() {
        return getServerHttpURL() + "/get_app_data.jsp";
    }

    /**
     * Builds the config query. The carrier name is URL-escaped; platform, provider and release
     * code are appended as they are. On success it parses the response as a Dic and fills the
     * static flags before calling the callback.
     */
    protected void loadAppConfig(final Callback callback) throws Exception {
        String url = getAppDataUrl() + "?cn=" + StringEscapeUtil.escapeUrl(getCarrierName());
        url += "&platform=" + getPlatform();
        url += "&provider=" + getProvider();
        url += "&appCode=" + getReleaseCode();
        loadUrl(url, new ArgCallback<String>() {
            @Override
            public void call(String text) throws Exception {
                if (text == null) {
                    openGate();
                } else {
                    Dic dic = new Dic(new StringReader(text));
                    DicNode node = dic.getChild("AllowAnonymousPlay");
                    // When the entry exists its value is parsed, and a missing value defaults to
                    // "true" through nvlEx. Boolean.parseBoolean accepts only "true" in any case,
                    // so a value such as "yes" yields false. When the entry is absent, the flag is
                    // false.
                    if (node != null) {
                        allowAnonymousPlay = Boolean.parseBoolean(StringUtil.nvlEx(node.getValue(), "true"));
                    } else {
                        allowAnonymousPlay = false;
                    }
                    node = dic.getChild("AllowLoginByDevice");
                    if (node != null) {
                        allowLoginByDevice = Boolean.parseBoolean(StringUtil.nvlEx(node.getValue(), "true"));
                    } else {
                        allowLoginByDevice = false;
                    }
                    node = dic.getChild("PhoneVerificationRequired");
                    if (node != null) {
                        phoneVerificationRequired = Boolean.parseBoolean(StringUtil.nvlEx(node.getValue(), "true"));
                    } else {
                        phoneVerificationRequired = false;
                    }
                    // Unlike the three flags above, these two default to true whenever the value
                    // comes back missing, since nvlEx supplies "true" before Boolean.valueOf
                    // parses it.
                    phoneVerificationCallAvailable = Boolean.valueOf(StringUtil.nvlEx(dic.getString("PhoneVerification.CallAvailable"), "true"));
                    phoneVerificationSmsAvailable = Boolean.valueOf(StringUtil.nvlEx(dic.getString("PhoneVerification.SmsAvailable"), "true"));
                    telegramBotUrl = dic.getString("TelegramBotUrl");
                    appData = dic;
                    // A non-empty assetsUrl is saved to the "setting" preferences. getAssetUrl can
                    // then return it on later launches before the config has arrived.
                    String assetUrl = appData.getString("assetsUrl");
                    if (assetUrl != null && !assetUrl.isEmpty()) {
                        Preferences preferences = Gdx.app.getPreferences("setting");
                        preferences.putString("assetsUrl", assetUrl);
                        preferences.flush();
                    }
                    // The callback runs only after every static field and appData are set, so code
                    // chained after it sees the complete configuration.
                    if (callback != null) {
                        callback.call();
                    }
                }
            }
        });
    }

    @Override
    public String getAssetUrl() {
        // Lookup order: the saved preference first, then appData, then the base class value. For
        // example, an empty preference with appData holding a URL returns the appData URL; if both
        // are empty, the base value is returned.
        Preferences preferences = Gdx.app.getPreferences("setting");
        String assetsUrl = preferences.getString("assetsUrl", null);
        if (assetsUrl == null || assetsUrl.isEmpty()) {
            if (appData != null) {
                assetsUrl = appData.getString("assetsUrl");
            }
            if (assetsUrl == null || assetsUrl.isEmpty()) {
                assetsUrl = super.getAssetUrl();
            }
        }
        return assetsUrl;
    }

    @Override
    public void dispose() {
        // The player is dropped before the base teardown, and the Artist and Shader singletons are
        // cleared after it, reversing the order used in create.
        cPlayer = null;
        super.dispose();
        Shader.setInstance(null);
        Artist.setInstance(null);
    }

    @Override
    public void closeWsClient() {
        // Progress bars are hidden even when no client exists. The client is paused before it is
        // closed; the ws reference itself is kept and is only replaced by a later
        // createWebSocketClient callback.
        GU.hideAllProgressBar();
        if (ws != null) {
            ws.pause();
            ws.close();
        }
    }

    @Override
    public Map<String, Class> listPreloadAssets() {
        // Adds the deck and effect atlases to the base preload set. initAsset reads both back from
        // the loaded assets once loading finishes.
        Map<String, Class> preloadAssets = super.listPreloadAssets();
        preloadAssets.put("deck.atlas", TextureAtlas.class);
        preloadAssets.put("effect.atlas", TextureAtlas.class);
        return preloadAssets;
    }

    /**
     * Runs once, on the frame where asset loading completes. The order matters: command codes,
     * then locale, then the UI skin and VisUI, then chips and atlases. VisUI widgets such as the
     * VisTextField in prompt need VisUI loaded first.
     */
    public void initAsset() {
        try {
            // The app cannot run without its command codes, so a failure to read CommandCode.txt
            // prints the error and exits.
            commandTranslator = new CommandTranslator("CommandCode.txt");
        } catch (Exception ex) {
            ex.printStackTrace();
            Gdx.app.exit();
        }
        Preferences preferences = Gdx.app.getPreferences("setting");
        // A saved locale is kept only if it is in getSupportedLocales. With no saved value, or an
        // unsupported one, the first supported locale is used. The false argument to changeLocale
        // is passed through unchanged.
        String locale = preferences.getString("locale", null);
        if (locale != null) {
            boolean found = false;
            for (String aLocale : getSupportedLocales()) {
                if (aLocale.equals(locale)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                locale = null;
            }
        }
        changeLocale(locale == null ? getSupportedLocales()[0] : locale, false);
        // The skin atlas is read from the loaded assets, so it must already have been loaded by
        // the time this frame runs.
        TextureAtlas atlas = am.get("skin/ui.atlas", TextureAtlas.class);
        VHSkin skin = new VHSkin(atlas);
        skin.init();
        VisUI.load(skin);
        Chip.init(getAtlas());
        deckAtlas = am.get("deck.atlas", TextureAtlas.class);
        effectAtlas = am.get("effect.atlas", TextureAtlas.class);
    }

    @Override
    protected void loadRemoteLocale(String locale) {
        // Runs the three loaders in sequence: quick messages, then black-listed words, then app
        // config, with no final callback. Only an exception thrown while starting the first
        // request is caught here, and it is printed.
        super.loadRemoteLocale(locale);
        try {
            loadQuickMessages(new Callback() {
                @Override
                public void call() throws Exception {
                    loadBlackListedWords(new Callback() {
                        @Override
                        public void call() throws Exception {
                            loadAppConfig(null);
                        }
                    });
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void disposeAsset() {
        // These checks allow disposeAsset to run even if initAsset never ran, for example when the
        // app closes during loading. The atlases are disposed before the base asset cleanup.
        if (VisUI.isLoaded()) {
            VisUI.dispose();
        }
        if (deckAtlas != null) {
            deckAtlas.dispose();
        }
        if (effectAtlas != null) {
            effectAtlas.dispose();
        }
        super.disposeAsset();
    }

    @Override
    public void showLoadingScreen() {
        UI.showLoadingScreen();
    }

    @Override
    public void render() {
        // Nothing is drawn until the base class has created the stage.
        if (stage == null) {
            return;
        }
        if (!loaded) {
            // Each frame advances loading until it reports done. On that frame, assets are
            // initialised and domain detection starts. loaded is set at once, so later frames do
            // not start another detection while the first is still pending.
            if (am.update()) {
                initAsset();
                determineActiveDomain(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Runs inside the domain-detection callback. Any failure while
                            // choosing or starting the login is printed and returns the player to
                            // the Gate.
                            loadingCompleted();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            openGate();
                        }
                    }
                });
                loaded = true;
            }
            // Progress is pushed on every loading frame, including the frame that completes, so
            // the bar reaches its final value.
            UI.updateLoadingProgress(am.getProgress());
        }
        // A screen, when set, draws itself. Otherwise the color and depth buffers are cleared and
        // the stage is advanced by the frame delta and drawn.
        if (screen != null) {
            screen.render(Gdx.graphics.getDeltaTime());
        } else {
            Graphics graphics = Gdx.graphics;
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
            stage.act(graphics.getDeltaTime());
            stage.draw();
        }
    }

    /**
     * Default route: device ID only on android or ios, when the config allows it and the
     * "loginByDeviceAllowed" preference is "true"; otherwise unknown. A stored "type" overrides
     * this default. For example, type 1 with rememberMe set decrypts the saved nickname and
     * password and logs in with them. Every other outcome ends in anonymous login.
     */
    protected void loadingCompleted() throws Exception {
        final String platform = getPlatform();
        int type = LOGIN_TYPE_UNKNOWN;
        if (!allowLoginByDevice) {
            type = LOGIN_TYPE_UNKNOWN;
        } else {
            if (!(platform.equalsIgnoreCase("android") || platform.equalsIgnoreCase("ios"))) {
                type = LOGIN_TYPE_UNKNOWN;
            } else {
                String loginByDeviceAllowed = getPref("setting", "loginByDeviceAllowed", "true");
                if (loginByDeviceAllowed.equalsIgnoreCase("true")) {
                    type = LOGIN_TYPE_DEVICE_ID;
                }
            }
        }
        final Preferences preferences = Gdx.app.getPreferences("login");
        type = preferences.getInteger("type", type);
        // Passed to each login route, and called directly whenever no stored route applies, so the
        // player falls back to anonymous play.
        final Callback callback = new Callback() {
            @Override
            public void call() throws Exception {
                ((App) GU.getApp()).loginAnonymous();
            }
        };
        if (type == LOGIN_TYPE_FACEBOOK) {
            // The stored type is reset to UNKNOWN and flushed before each attempt. A launch where
            // the login never succeeds therefore does not repeat the same route; onLoginSuccess
            // writes the type back.
            preferences.putInteger("type", LOGIN_TYPE_UNKNOWN);
            preferences.flush();
            loginByFacebook(callback);
        } else if (type == LOGIN_TYPE_GOOGLE) {
            preferences.putInteger("type", LOGIN_TYPE_UNKNOWN);
            preferences.flush();
            loginByGoogle(callback);
        } else if (type == LOGIN_TYPE_DEVICE_ID) {
            preferences.putInteger("type", LOGIN_TYPE_UNKNOWN);
            preferences.flush();
            loginByDeviceId(callback);
        } else if (type == LOGIN_TYPE_PASSWORD) {
            // A stored password login is replayed only when rememberMe was saved and a Crypto
            // instance exists. Otherwise the player logs in anonymously and the stored type stays
            // as it was.
            boolean rememberMe = preferences.getBoolean("rememberMe", false);
            if (rememberMe) {
                preferences.putInteger("type", LOGIN_TYPE_UNKNOWN);
                preferences.flush();
                Crypto crypto = GU.getCrypto();
                if (crypto != null) {
                    String nickName = crypto.decrypt(preferences.getString("nickName"));
                    String password = crypto.decrypt(preferences.getString("password"));
                    loginByNickName(nickName, password, callback);
                } else {
                    callback.call();
                }
            } else {
                callback.call();
            }
        } else {
            callback.call();
        }
    }

    @Override
    public void openLobby(final String currentPath, final String currentPathPassword, final boolean shouldRefineProfile) {
        // The lobby is built first and opened after the loading screen is hidden. onLobbyOpened
        // runs only once the fade-in has finished.
        final Lobby lobby = new LobbyImpl(null);
        UI.hideLoadingScreen(new Runnable() {
            @Override
            public void run() {
                lobby.open("fade", new Callback() {
                    @Override
                    public void call() throws Exception {
                        onLobbyOpened(lobby, currentPath, currentPathPassword, shouldRefineProfile);
                    }
                }, false);
            }
        });
    }

    /**
     * Priority: a non-empty currentPath navigates straight to that table and ends here. Otherwise
     * a profile refinement request is shown. Only when neither applies is a pending target URL
     * opened.
     */
    protected void onLobbyOpened(Lobby lobby, String currentPath, String currentPathPassword, boolean shouldRefineProfile) throws Exception {
        if (currentPath != null && !currentPath.isEmpty()) {
            lobby.navigate("table", currentPath, currentPathPassword, (byte) 1);
            return;
        }
        if (shouldRefineProfile) {
            new RefineProfileCallback().call();
        } else {
            if (CPlayer.targetUrl != null && !CPlayer.targetUrl.isEmpty()) {
                openCustomizedURI(CPlayer.targetUrl);
                // Cleared after opening so the same target URL is handled only once.
                CPlayer.targetUrl = null;
            }
        }
    }

    @Override
    public void onWebSocketClosed() {
        // Domain detection runs again before the Gate opens, so the next connection attempt can
        // use a different host.
        determineActiveDomain(new Runnable() {
            @Override
            public void run() {
                GU.hideAllProgressBar();
                openGate();
            }
        });
    }

    @Override
    public void onWebSocketOpened(AbstractWebSocketClient wsClient) {
        super.onWebSocketOpened(wsClient);
        // Subscribes this object to the high-low bet, jackpot and verification commands. The
        // switch in handle processes them, after the base class has handled the message.
        wsClient.registerHandler("HL_BET.START", this);
        wsClient.registerHandler("HL_BET.CREATED", this);
        wsClient.registerHandler("HL_BET.COMMITTED", this);
        wsClient.registerHandler("HL_BET.DICE", this);
        wsClient.registerHandler("HL_BET.RESULT", this);
        wsClient.registerHandler("NOTIFY_JACKPOT", this);
        wsClient.registerHandler("UPDATE_VERIFY_STATE", this);
    }

    @Override
    public void broadcastMessage(String sender, String broadcastContent, long playerId, int channelType, int msgColor, final String msgAudio) throws Exception {
        // Channels 100 and above go only to a registered chat box, and are dropped if none is
        // registered for that channel. Lower channels use the base broadcast.
        if (channelType >= 100) {
            ChatBox chatBox = chatBoxByChannelType.get((byte) channelType);
            if (chatBox != null) {
                chatBox.addLine(playerId, sender, broadcastContent, false, true);
            }
        } else {
            super.broadcastMessage(sender, broadcastContent, playerId, channelType, msgColor, msgAudio);
        }
    }

    @Override
    public void handle(String command, InboundMessage msg) throws Exception {
        // The base handler sees every command first; the switch below only adds behaviour for the
        // commands registered in onWebSocketOpened.
        super.handle(command, msg);
        switch (command) {
            case "HL_BET.START":
                // Fields must be read in wire order, even the ones unused here such as mode, so
                // later reads line up. Duration arrives in seconds and is converted to ms. Elapsed
                // time arrives as a short in ms, so 2500 becomes 2.5f.
                byte type = msg.readByte();
                byte mode = msg.readByte();
                byte duration = msg.readByte();
                long roundId = msg.readLong();
                String gameOpeningMessage = msg.readAscii();
                float elapsedTime = msg.readShort() / 1e3f;
                // The dialog is updated only when it is open and shows the same game type. The
                // mini game container's countdown is restarted whatever the type.
                HighLowBetDialog highLowBetDialog = (HighLowBetDialog) NakedDialog.instanceByClass.get(HighLowBetDialog.class);
                if (highLowBetDialog != null && type == highLowBetDialog.getType()) {
                    highLowBetDialog.reset(roundId, gameOpeningMessage, duration * 1000, elapsedTime);
                }
                MiniGameContainer container = FloatAccordion.getInstance(MiniGameContainer.class);
                if (container != null) {
                    container.restartCountdown(duration * 1000);
                }
                break;
            case "HL_BET.CREATED":
                type = msg.readByte();
                mode = msg.readByte();
                // One bet update: the totals and player count for one bet slot. If the bet is the
                // current player's own, their amount grows and a success message is shown.
                long playerId = msg.readLong();
                byte betIndex = msg.readByte();
                long betAmount = msg.readLong();
                long totalBetAmount = msg.readLong();
                int playerCount = msg.readInt();
                highLowBetDialog = (HighLowBetDialog) NakedDialog.instanceByClass.get(HighLowBetDialog.class);
                if (highLowBetDialog != null && highLowBetDialog.getType() == type) {
                    HighLowBetDialog.HighLowBetRecord record = highLowBetDialog.getRecord(betIndex);
                    record.setTotalBetAmount(totalBetAmount);
                    record.setPlayerCount(playerCount);
                    if (playerId == GU.getCPlayer().getId()) {
                        record.increaseMyBetAmount(betAmount);
                        highLowBetDialog.displayMessage(GU.getString("HL_BET.BET_SUCCESS"));
                    }
                }
                break;
            case "HL_BET.COMMITTED":
                type = msg.readByte();
                mode = msg.readByte();
                // Here the third byte is the number of bet entries that follow. Each entry is a
                // pair of longs, the bet amount and then the earned amount, read before the dialog
                // lookup so the message is fully consumed.
                betIndex = msg.readByte();
                long[] betAmounts = new long[betIndex];
                long[] earnedAmounts = new long[betIndex];
                for (byte k = 0; k < betIndex; ++k) {
                    betAmounts[k] = msg.readLong();
                    earnedAmounts[k] = msg.readLong();
                }
                highLowBetDialog = (HighLowBetDialog) NakedDialog.instanceByClass.get(HighLowBetDialog.class);
                if (highLowBetDialog != null && type == highLowBetDialog.getType()) {
                    for (byte k = 0; k < betIndex; ++k) {
                        HighLowBetDialog.HighLowBetRecord record = highLowBetDialog.getRecord(k);
                        record.setMyAmount(betAmounts[k], betAmounts[k], earnedAmounts[k]);
                        if (earnedAmounts[k] > 0) {
                            // Gains are animated from the centre of the slot's total label. For
                            // example, a label at x 100 with width 80 gives x = 40 + 100 = 140.
                            float x = record.totalBetAmountLabel.getWidth() / 2 + record.totalBetAmountLabel.getX();
                            float y = record.totalBetAmountLabel.getHeight() / 2 + record.totalBetAmountLabel.getY();
                            highLowBetDialog.animateEarned("+" + StringUtil.formatMoney(earnedAmounts[k]), x, y);
                        }
                        highLowBetDialog.equalizeBetAmount();
                    }
                }
                break;
            case "HL_BET.DICE":
                type = msg.readByte();
                mode = msg.readByte();
                // One byte is skipped to keep reading in step. Then a dice count, the dice values,
                // the frozen balance, the opening message and a jackpot level follow in that
                // order.
                msg.readByte();
                byte diceCount = msg.readByte();
                byte[] diceValues = new byte[diceCount];
                for (byte k = 0; k < diceCount; ++k) {
                    diceValues[k] = msg.readByte();
                }
                long freezingBalance = msg.readLong();
                gameOpeningMessage = msg.readAscii();
                byte jackpotLevel = msg.readByte();
                highLowBetDialog = (HighLowBetDialog) NakedDialog.instanceByClass.get(HighLowBetDialog.class);
                if (highLowBetDialog != null && highLowBetDialog.getType() == type) {
                    // The dialog is given the first three dice values.
                    highLowBetDialog.dice(freezingBalance, gameOpeningMessage, jackpotLevel, diceValues[0], diceValues[1], diceValues[2], true);
                }
                break;
            case "HL_BET.RESULT":
                type = msg.readByte();
                mode = msg.readByte();
                byte result = msg.readByte();
                highLowBetDialog = (HighLowBetDialog) NakedDialog.instanceByClass.get(HighLowBetDialog.class);
                if (highLowBetDialog != null && type == highLowBetDialog.getType()) {
                    highLowBetDialog.result(result);
                }
                break;
            case "UPDATE_VERIFY_STATE":
                // Any positive byte marks the player as verified. The Facebook id is read to
                // advance past it. Telegram counts as verified when the id string is non-empty.
                cPlayer.setVerified(msg.readByte() > 0);
                String facebookId = msg.readAscii();
                String telegramId = msg.readAscii();
                cPlayer.setTelegramVerified(telegramId != null && !telegramId.isEmpty());
                break;
            case "NOTIFY_JACKPOT":
                String wonPlayer = msg.readAscii();
                byte vipLevel = msg.readByte();
                int gameCode = msg.readInt();
                // The schedule is read with readString, unlike the readAscii fields around it. The
                // read order must match the server's write order.
                String schedule = msg.readString();
                long won = msg.readLong();
                jackpotLevel = msg.readByte();
                new NotifyJackpotCallback(wonPlayer, vipLevel, gameCode, schedule, won, jackpotLevel).call();
        }
    }

    @Override
    public void resume() {
        // After the base resume work, the mini game countdown is refreshed if the container
        // exists.
        super.resume();
        MiniGameContainer container = FloatAccordion.getInstance(MiniGameContainer.class);
        if (container != null) {
            container.updateCountdown();
        }
    }

    @Override
    public void notifyIMReceived(long senderId, String sender, String message) throws Exception {
        // The message is dropped when no instance exists.
        if (IM.instance != null) {
            IM.instance.messageReceived(senderId, sender, message);
        }
    }

    @Override
    public void openCustomizedURI(String uri) throws Exception {
        if (uri.startsWith("vh://")) {
            String path = uri.substring("vh://".length());
            if (path.equalsIgnoreCase("activatePhone")) {
                new ActivatePhoneCallback(null).call();
            } else if (path.equalsIgnoreCase("buyAvatar")) {
                new BuyAvatarCallback().call();
            } else if (path.equalsIgnoreCase("changePassword")) {
                new ChangePasswordCallback().call();
            } else if (path.equalsIgnoreCase("signOut")) {
                new SignOutCallback().call();
            } else if (path.equalsIgnoreCase("feedBack")) {
                new FeedbackCallback().call();
            } else if (path.equalsIgnoreCase("showHighLowBet")) {
                // The same callback serves two games: 0 here for high-low and 1 for odd-even
                // below.
                new ShowHighLowBetCallback((byte) 0).call();
            } else if (path.equalsIgnoreCase("showKlaklouk")) {
                new Callback() {
                    @Override
                    public void call() throws Exception {
                        GU.currentPlace.quickPlay("", (byte) -1, "klaklouk");
                    }
                }.call();
            } else if (path.equalsIgnoreCase("showSesku")) {
                new Callback() {
                    @Override
                    public void call() throws Exception {
                        GU.currentPlace.quickPlay("", (byte) -1, "sesku");
                    }
                }.call();
            } else if (path.equalsIgnoreCase("showOddEvenBet")) {
                new ShowHighLowBetCallback((byte) 1).call();
            } else if (path.equalsIgnoreCase("im")) {
                new IMCallback(null).call();
            } else if (path.equalsIgnoreCase("listScratchCard")) {
                new ListScratchCardCallback(null, (byte) 20).call();
            } else if (path.equalsIgnoreCase("showMiniPoker")) {
                new ShowMiniPokerCallback().call();
            } else if (path.equalsIgnoreCase("openTelegramBot") || path.equalsIgnoreCase("openBotTelegram")) {
                new OpenTelegramBotCallback().call();
            } else if (path.equalsIgnoreCase("register") || path.equalsIgnoreCase("showRegister")) {
                new ShowRegisterCallback(GU.getString("REGISTER"), null).call();
            } else if (path.equalsIgnoreCase("refineProfile")) {
                new RefineProfileCallback().call();
            } else if (path.equalsIgnoreCase("resetPassword")) {
                new ResetPasswordCallback(GU.getCPlayer().getNickName()).call();
            } else if (path.startsWith("showCPlayerProfile")) {
                // Accepts "showCPlayerProfile" with or without "/tab". For example,
                // "showCPlayerProfile/FRIENDS" passes "FRIENDS", and a bare name passes
                // "ACHIEVEMENT".
                String param = path.substring("showCPlayerProfile".length());
                if (param.startsWith("/")) {
                    param = param.substring(1);
                }
                if (param.isEmpty()) {
                    param = "ACHIEVEMENT";
                }
                new ShowCPlayerProfileCallback(param).call();
            } else if (path.startsWith("showGuide")) {
                // A guide page follows the name; with none given, page "1" is used.
                String param = path.substring("showGuide".length());
                if (param.startsWith("/")) {
                    param = param.substring(1);
                }
                if (param.isEmpty()) {
                    param = "1";
                }
                new ShowGuideCallback(param).call();
            } else if (path.equalsIgnoreCase("showSupport")) {
                new ShowSupportCallback().call();
            } else if (path.equalsIgnoreCase("showProfile")) {
                CPlayer cPlayer = GU.getCPlayer();
                new ShowProfileCallback(cPlayer.getId(), null).call();
            } else if (path.equalsIgnoreCase("showLogin")) {
                new ShowLoginCallback().call();
            } else if (path.equalsIgnoreCase("loginByPassword")) {
                new ShowPasswordLoginCallback().call();
            } else if (path.equalsIgnoreCase("loginByFacebook")) {
                loginByFacebook(null);
            } else if (path.equalsIgnoreCase("loginByGoogle")) {
                loginByGoogle(null);
            } else if (path.equalsIgnoreCase("loginByDeviceId")) {
                loginByDeviceId(null);
            } else if (path.equalsIgnoreCase("loginAnonymous")) {
                loginAnonymous();
            } else if (path.equalsIgnoreCase("showMarket")) {
                new ShowMarketCallback(null).call();
            } else if (path.equalsIgnoreCase("showOracleSlot")) {
                new ShowOracleSlotCallback().call();
            } else if (path.equalsIgnoreCase("showAladdinSlot")) {
                new ShowAladdinSlotCallback().call();
            } else if (path.equalsIgnoreCase("showOnePieceSlot")) {
                new OnePieceSlotSelectionCallback("one_piece_slot_selection").call();
            } else if (path.equalsIgnoreCase("showLadySlot")) {
                new ShowLadySlotCallback().call();
            } else if (path.equalsIgnoreCase("showRacingSlot")) {
                new ShowRacingSlotCallback().call();
            } else if (path.equalsIgnoreCase("showMarioSlot")) {
                new ShowMarioSlotCallback().call();
            } else if (path.equalsIgnoreCase("showVampireSlot")) {
                new ShowVampireSlotCallback().call();
            } else if (path.startsWith("showRecharge")) {
                String param = path.substring("showRecharge".length());
                if (param.startsWith("/")) {
                    param = param.substring(1);
                }
                new ShowRechargeCallback(StringUtil.toStringArray(param, ",")).call();
            } else if (path.equalsIgnoreCase("showNotification")) {
                new IMCallback(null).call();
            } else if (path.equalsIgnoreCase("showSetting")) {
                new ShowSettingCallback().call();
            } else if (path.equalsIgnoreCase("showCreateAccountDialog")) {
                new CreateAccountCallback().call();
            } else if (path.startsWith("showWithdraw")) {
                String param = path.substring("showWithdraw".length());
                if (param.startsWith("/")) {
                    param = param.substring(1);
                }
                new ShowWithdrawCallback(StringUtil.toStringArray(param, ",")).call();
            } else if (path.equalsIgnoreCase("showListMerchant") || path.equalsIgnoreCase("listMerchant")) {
                // Picking a merchant starts a transfer with id 0 and the chosen id as the
                // recipient's nickname.
                new ListMerchantCallback(GU.getString("TRANSFER"), new ArgCallback<String>() {
                    @Override
                    public void call(String id) throws Exception {
                        new TransferCallback(0L, id).call();
                    }
                }).call();
            } else if (path.equalsIgnoreCase("showCPlayerHistory")) {
                new ShowCPlayerHistoryCallback().call();
            } else if (path.equalsIgnoreCase("showTopPlayer")) {
                new ShowTopPlayerCallback(null).call();
            } else if (path.equalsIgnoreCase("showTopRich")) {
                new ShowTopPlayerCallback("TOP_RICH").call();
            } else if (path.equalsIgnoreCase("showTopVip")) {
                new ShowTopPlayerCallback("TOP_VIP").call();
            } else if (path.startsWith("showTopScore")) {
                String param = path.substring("showTopScore".length());
                if (param.startsWith("/")) {
                    param = param.substring(1);
                }
                new ShowTopScoreCallback(param).call();
            } else if (path.equalsIgnoreCase("showUIExample")) {
                new ShowUIExampleCallback().call();
            } else if (path.equalsIgnoreCase("showVIP")) {
                new ShowVIPCallback().call();
            } else if (path.startsWith("showTransfer")) {
                // Params are "id,nickname". For example, "showTransfer/42,bob" passes 42 and
                // "bob". A non-numeric id makes Long.valueOf throw NumberFormatException to the
                // caller.
                String param = path.substring("showTransfer".length());
                if (param.startsWith("/")) {
                    param = param.substring(1);
                }
                String[] params = StringUtil.toStringArray(param, ",");
                final Long id;
                if (params.length > 0) {
                    id = Long.valueOf(params[0]);
                } else {
                    id = null;
                }
                final String nickName;
                if (params.length > 1) {
                    nickName = params[1];
                } else {
                    nickName = null;
                }
                new TransferCallback(id, nickName).call();
            } else if (path.equalsIgnoreCase("menu")) {
                new MenuCallback().call();
            } else if (path.startsWith("updateLocalAsset/")) {
                String subPath = path.substring("updateLocalAsset".length());
                if (subPath.startsWith("/")) {
                    subPath = subPath.substring(1);
                }
                updateLocalAssets(subPath, null);
            } else if (path.startsWith("openWebView")) {
                String subPath = path.substring("openWebView".length());
                if (subPath.startsWith("/")) {
                    subPath = subPath.substring(1);
                }
                GU.openWebView(subPath);
            } else if (path.startsWith("logAppEvent")) {
                String param = path.substring("logAppEvent".length());
                if (param.startsWith("/")) {
                    param = param.substring(1);
                }
                // Params are "name,value". For example, "logAppEvent/purchase,2.5" logs purchase
                // with value 2.5. A missing value logs 0, and an empty name logs nothing.
                String[] params = StringUtil.toStringArray(param, ",");
                String eventName = params.length > 0 ? params[0] : "";
                String eventValue = params.length > 1 ? params[1] : "";
                if (eventName != null && !eventName.isEmpty()) {
                    logAppEvent(eventName, (eventValue != null && !eventValue.isEmpty()) ? Double.valueOf(eventValue) : 0);
                }
            } else if (path.equals("Lobby")) {
                // A bare "Lobby" asks to enter the lobby place and, once entered, opens it sliding
                // in from the right.
                GU.currentPlace.requestEnterPlace("Lobby", "", (byte) 0, new Callback() {
                    @Override
                    public void call() {
                        GU.currentPlace.findLobby().open("right", null, false);
                    }
                });
            } else if (path.startsWith("Lobby.")) {
                // Strips the "Lobby." prefix. For example, "Lobby.5" navigates to zone "5",
                // "Lobby.5.2" to a room and "Lobby.5.2.7" to a table.
                path = path.substring("Lobby.".length());
                if (!path.isEmpty()) {
                    String placeType;
                    int n;
                    String originalPath = path;
                    String modifiedPath = originalPath.replace(".", "");
                    // The number of dots tells how deep the path goes: zone, room or table
                    n = originalPath.length() - modifiedPath.length();
                    if (n == 0) {
                        placeType = "zone";
                    } else if (n == 1) {
                        placeType = "room";
                    } else {
                        placeType = "table";
                    }
                    GU.currentPlace.findLobby().navigate(placeType, originalPath, "", (byte) 0);
                }
            }
        } else {
            Gdx.net.openURI(uri);
        }
    }

    @Override
    public void alert(final String message, final int code) {
        // A registration alert skips the dialog entirely and opens the login dialog. Errors from
        // doing so go to the shared exception handler.
        if (code == GU.ALERT_REGISTRATION) {
            try {
                new ShowLoginCallback().call();
            } catch (Exception ex) {
                GU.handleException(ex);
            }
        } else {
            // For other codes, the buttons are chosen by code: button id 1 carries the positive
            // action and id 0 dismisses. The message passes through stripUserContent before it is
            // shown.
            AppDialog dlg = new AppDialog(GU.getString("ALERT"), true) {
                @Override
                protected void createUI(Table dialogTable) {
                    String text = StringUtil.stripUserContent(message);
                    if (code == GU.ALERT_OUT_OF_MONEY) {
                        addButton("RECHARGE", 1, new ShowRechargeCallback(null));
                        addButton("CANCEL", 0, null);
                    } else if (code == GU.ALERT_OUT_OF_SYNC) {
                        addButton("YES", 1, new Callback() {
                            @Override
                            public void call() {
                                if (GU.currentPlace != null) {
                                    GU.currentPlace.reload();
                                }
                            }
                        });
                        addButton("NO", 0, null);
                        // The out-of-sync text is inserted into a localized template at its
                        // $content$ placeholder.
                        text = StringUtil.replaceAll(GU.getString("OUT_OF_SYNC_ALERT"), "$content$", text);
                    } else if (code == GU.ALERT_REGISTRATION) {
                        addButton("LOGIN", 1, new ShowLoginCallback());
                        addButton("CANCEL", 0, null);
                    } else if (code == GU.ALERT_ACCOUNT_ACTIVATION) {
                        addButton("ACTIVATE_PHONE", 1, new ActivatePhoneCallback(null));
                        addButton("CANCEL", 0, null);
                    } else if (code == GU.ALERT_ACCOUNT_CREATION) {
                        addButton("CREATE_ACCOUNT", 1, new CreateAccountCallback());
                        addButton("CANCEL", 0, null);
                    } else {
                        addButton("OK", 1, null);
                    }
                    Artist.addDialogMessage(dialogTable, text, "default");
                }
            };
            GU.showDialog(dlg);
        }
    }

    @Override
    public AppDialog confirm(final String message, final String positiveCaption, final String negativeCaption, final Callback yesCallback) {
        // Two-button form with no action on the negative button.
        return confirm(message, positiveCaption, negativeCaption, yesCallback, null);
    }

    @Override
    public AppDialog confirm(final String message, final String positiveCaption, final String negativeCaption, final Callback yesCallback, final Callback noCallback) {
        // The dialog is shown and then returned, so the caller holds a reference to it.
        AppDialog dlg = new AppDialog(GU.getString("CONFIRM"), true) {
            @Override
            protected void createUI(Table dialogTable) {
                addButton(positiveCaption, 1, yesCallback);
                addButton(negativeCaption, 0, noCallback);
                String safeMsg = StringUtil.stripUserContent(message);
                Artist.addDialogMessage(dialogTable, safeMsg, "default");
            }
        };
        GU.showDialog(dlg);
        return dlg;
    }

    @Override
    public void prompt(String prompt, String defaultValue, boolean password, final ArgCallback<String> resultCallback) {
        // The OK button passes the trimmed text to resultCallback. Cancel calls nothing.
        GU.showDialog(new AppDialog(prompt, true) {
            private final VisTextField field = new VisTextField(defaultValue);

            @Override
            protected void setStage(Stage stage) {
                super.setStage(stage);
                // Focus is requested on a later frame, once the field is part of a stage. The null
                // check skips this when the dialog is removed, since setStage is then called with
                // null.
                if (stage != null) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            field.focusField();
                        }
                    });
                }
            }

            @Override
            protected void createUI(Table dialogTable) {
                if (password) {
                    // In password mode each typed character is shown as '*'.
                    field.setPasswordCharacter('*');
                    field.setPasswordMode(true);
                }
                dialogTable.add(field).size(400, 58).pad(8);
                addButton("OK", 1, new Callback() {
                    @Override
                    public void call() throws Exception {
                        resultCallback.call(field.getText().trim());
                    }
                });
                addButton("CANCEL", 0, null);
            }
        });
    }

    /**
     * Like prompt, but the OK button passes the captcha table's result, and focus goes to the
     * captcha field after the dialog reaches a stage.
     */
    @Override
    public void promptCaptcha(String prompt, final ArgCallback<CaptchaResult> resultCallback) {
        GU.showDialog(new AppDialog(prompt, true) {
            private final FormValidator validator = new FormValidator(null);
            private final CaptchaTable captchaTable = new CaptchaTable(validator);

            @Override
            protected void setStage(Stage stage) {
                super.setStage(stage);
                if (stage != null) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            captchaTable.getCaptchaField().focusField();
                        }
                    });
                }
            }

            @Override
            protected void createUI(Table dialogTable) {
                dialogTable.add(captchaTable).size(240.00002f, 58);
                addButton("OK", 1, new Callback() {
                    @Override
                    public void call() throws Exception {
                        resultCallback.call(captchaTable.getResult());
                    }
                });
                addButton("CANCEL", 0, null);
            }
        });
    }

    public void unregisterChatBox(byte channel) {
        chatBoxByChannelType.remove(channel);
    }

    public void registerChatBox(byte channel, ChatBox chatBox) {
        // Registering the same channel again replaces the previous chat box.
        chatBoxByChannelType.put(channel, chatBox);
    }

    public int getSuccessLoginType() {
        return successLoginType;
    }

    @Override
    public void onLoginSuccess(InboundMessage msg) throws Exception {
        super.onLoginSuccess(msg);
        // The attempted type and credentials become the confirmed ones only now, after the server
        // accepted the login.
        successLoginType = tryingLoginType;
        successLoginUserName = tryingLoginUserName;
        successLoginPassword = tryingLoginPassword;
        Preferences preferences = Gdx.app.getPreferences("login");
        CPlayer cPlayer = GU.getCPlayer();
        // Only device-ID players with no password and a VIP level above 0 are reminded to create
        // an account. The first saved login has no lastLogin, so diff is about 0 and no reminder
        // is scheduled.
        if (successLoginType == LOGIN_TYPE_DEVICE_ID && !cPlayer.isPasswordCreated() && cPlayer.getVipLevelId() > 0) {
            long lastLoginTime = preferences.getLong("lastLogin", System.currentTimeMillis());
            long diff = System.currentTimeMillis() - lastLoginTime;
            // Remind at most every 12 hours
            if (diff > 43200000) {
                GU.schedule(new Runnable() {
                    @Override
                    public void run() {
                        GU.alert(GU.getString("ACCOUNT_CREATION_PROMPT"), GU.ALERT_ACCOUNT_CREATION);
                    }
                }, 5);
            }
        }
        // The type is stored so the next launch's loadingCompleted replays this route. lastLogin
        // is written after the check above, so diff always measures the time since the previous
        // login.
        preferences.putInteger("type", successLoginType);
        preferences.putLong("lastLogin", System.currentTimeMillis());
        preferences.flush();
        // The login type is mapped to a text dimension for the loginSuccess event. Anonymous
        // sessions log no event.
        if (!isLoggedInAnonymous()) {
            Map<String, String> dimensions = new HashMap<>();
            switch (successLoginType) {
                case LOGIN_TYPE_UNKNOWN:
                    dimensions.put("type", "unknown");
                    break;
                case LOGIN_TYPE_ANONYMOUS:
                    dimensions.put("type", "anonymous");
                    break;
                case LOGIN_TYPE_PASSWORD:
                    dimensions.put("type", "password");
                    break;
                case LOGIN_TYPE_FACEBOOK:
                    dimensions.put("type", "facebook");
                    break;
                case LOGIN_TYPE_DEVICE_ID:
                    dimensions.put("type", "deviceId");
                    break;
                case LOGIN_TYPE_GOOGLE:
                    dimensions.put("type", "google");
                    break;
            }
            logAppEvent("loginSuccess", 1.0, dimensions, null);
        }
    }

    @Override
    public void loginByNickName(String userName, String password, Callback callback) throws Exception {
        // Only this route records credentials, so reconnect can replay a password login without
        // asking again.
        tryingLoginType = LOGIN_TYPE_PASSWORD;
        tryingLoginUserName = userName;
        tryingLoginPassword = password;
        super.loginByNickName(userName, password, callback);
    }

    @Override
    public void loginByFacebook(Callback callback) {
        // The attempt is recorded before delegating. onLoginSuccess copies the type only if the
        // server then accepts.
        tryingLoginType = LOGIN_TYPE_FACEBOOK;
        super.loginByFacebook(callback);
    }

    @Override
    public void loginByGoogle(Callback callback) {
        tryingLoginType = LOGIN_TYPE_GOOGLE;
        super.loginByGoogle(callback);
    }

    @Override
    public void loginByDeviceId(Callback callback) throws Exception {
        tryingLoginType = LOGIN_TYPE_DEVICE_ID;
        super.loginByDeviceId(callback);
    }

    public void loginAnonymous() throws Exception {
        // Any existing client is closed and a new one is created. The first callback stores the
        // new client; the second sends LOGIN_EX with a fixed field order. A failed response closes
        // the client, and a successful one runs onLoginSuccess.
        tryingLoginType = LOGIN_TYPE_ANONYMOUS;
        closeWsClient();
        createWebSocketClient(new ArgCallback<AbstractWebSocketClient>() {
            @Override
            public void call(AbstractWebSocketClient wsClient) {
                ws = wsClient;
            }
        }, new ArgCallback<AbstractWebSocketClient>() {
            @Override
            public void call(AbstractWebSocketClient wsClient) throws Exception {
                OutboundMessage msg = new OutboundMessage("LOGIN_EX");
                msg.writeAscii(getReleaseCode());
                msg.writeAscii(locale);
                msg.writeByte((byte) -1);
                msg.writeAscii(getProvider());
                // A missing IMEI is sent as an empty string, so the field is always present.
                msg.writeAscii(imei != null ? imei : "");
                msg.writeAscii(buildNumber);
                msg.writeAscii(getCarrierName());
                wsClient.send(msg, new ResponseHandler() {
                    @Override
                    public boolean handle(InboundMessage msg, boolean success, String errorCode) throws Exception {
                        if (!success) {
                            closeWsClient();
                            return false;
                        }
                        onLoginSuccess(msg);
                        return true;
                    }
                }, false, true);
            }
        });
    }

    public boolean isLoggedInAnonymous() {
        return successLoginType == LOGIN_TYPE_ANONYMOUS;
    }

    public void reconnect() throws Exception {
        // Replays the last accepted route. UNKNOWN, ANONYMOUS and any unrecognised value all fall
        // back to anonymous login.
        switch (successLoginType) {
            case LOGIN_TYPE_DEVICE_ID:
                loginByDeviceId(null);
                break;
            case LOGIN_TYPE_FACEBOOK:
                loginByFacebook(null);
                break;
            case LOGIN_TYPE_GOOGLE:
                loginByGoogle(null);
                break;
            case LOGIN_TYPE_PASSWORD:
                loginByNickName(successLoginUserName, successLoginPassword, null);
                break;
            default:
                loginAnonymous();
                break;
        }
    }

    /**
     * Sends GET_GAME_GUIDE with the game code and passes the returned guide text, read with
     * readString, to the callback.
     */
    public static void retrieveGameGuide(String gameCode, final ArgCallback<String> callback) throws Exception {
        OutboundMessage msg = new OutboundMessage("GET_GAME_GUIDE");
        msg.writeAscii(gameCode);
        GU.send(msg, new ResponseProcessor() {
            @Override
            public void process(InboundMessage msg) throws Exception {
                callback.call(msg.readString());
            }
        }, true, true);
    }

    @Override
    public PhoneVerifier getPhoneVerifier() {
        // A new verifier is returned on every call.
        return new SMSPhoneVerifier();
    }

    @Override
    public Actor showAnimation(final String animationPath, final Callback callback) {
        return showAnimation(animationPath, null, callback);
    }

    @Override
    public Actor showAnimation(final String animationPath, final Float duration, final Callback callback) {
        // Returns null, and never calls the callback, when the JSON file is missing. This overload
        // loads its own atlas and disposes of it when the animation completes. It plays the first
        // animation once, without looping, centred and ignoring touches.
        FileHandle fh = Gdx.files.internal("anim/" + animationPath + ".json");
        if (!fh.exists()) {
            return null;
        }
        final TextureAtlas atlas = new TextureAtlas("anim/" + animationPath + ".atlas");
        final SpineActor actor = GU.createSpineActor(atlas, "anim/" + animationPath + ".json");
        actor.setTouchable(Touchable.disabled);
        AnimationState.TrackEntry entry = actor.getAnimationState().setAnimation(0, actor.getSkeleton().getData().getAnimations().get(0), false);
        if (duration != null) {
            // Stretches or squeezes playback to last the requested time. For example, a 2 s
            // animation with a duration of 0.5 gets time scale 4.
            entry.setTimeScale(entry.getAnimation().getDuration() / duration);
        }
        actor.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
        entry.setListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                super.complete(entry);
                actor.remove();
                // The actor is removed before its atlas is disposed. The callback runs last, and
                // its exceptions go to the shared handler.
                atlas.dispose();
                if (callback != null) {
                    try {
                        callback.call();
                    } catch (Exception ex) {
                        GU.handleException(ex);
                    }
                }
            }
        });
        GU.getStage().addActor(actor);
        return actor;
    }

    @Override
    public Actor showAnimation(String animationPath, Callback callback, TextureAtlas atlas) {
        // With a caller-supplied atlas, the atlas is not disposed here; the caller keeps ownership
        // of it.
        return showAnimation(animationPath, null, callback, atlas);
    }

    @Override
    public Actor showAnimation(String animationPath, final Float duration, Callback callback, TextureAtlas atlas) {
        // Builds the actor and adds it to the stage only when it was created.
        Actor actor = createAnimation(animationPath, duration, callback, atlas);
        if (actor != null) {
            GU.getStage().addActor(actor);
        }
        return actor;
    }

    @Override
    public Actor createAnimation(String animationPath, final Float duration, final Callback callback, TextureAtlas atlas) {
        FileHandle fh = Gdx.files.internal("anim/" + animationPath + ".json");
        if (!fh.exists()) {
            return null;
        }
        // Unlike showAnimation with its own atlas, this uses the given atlas, does not add the
        // actor to the stage and never disposes of the atlas.
        final SpineActor actor = GU.createSpineActor(atlas, "anim/" + animationPath + ".json");
        actor.setTouchable(Touchable.disabled);
        Animation animation = actor.getSkeleton().getData().getAnimations().get(0);
        // A null or zero-length first animation is skipped in favour of the second. For example, a
        // 0-second setup pose at index 0 makes the animation at index 1 play.
        if (animation == null || animation.getDuration() == 0) {
            animation = actor.getSkeleton().getData().getAnimations().get(1);
        }
        AnimationState.TrackEntry entry = actor.getAnimationState().setAnimation(0, animation, false);
        if (duration != null) {
            entry.setTimeScale(entry.getAnimation().getDuration() / duration);
        }
        actor.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
        entry.setListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                super.complete(entry);
                actor.remove();
                if (callback != null) {
                    try {
                        callback.call();
                    } catch (Exception ex) {
                        GU.handleException(ex);
                    }
                }
            }
        });
        return actor;
    }

    @Override
    public Actor createDynamicPanel(DicNode node, String[] state, int currentIndex) throws Exception {
        if (node != null) {
            // Builds the panel named by the node's Type. A null node or an unrecognised Type
            // yields an empty Actor.
            String type = node.getString("Type");
            switch (type) {
                case "Tabbed":
                    return new DynamicTabbedPanel(node, state, currentIndex);
                case "GiftCodeRecharge":
                    return new GiftCodeRechargePanel();
                case "RechargeByUrl":
                    return new UrlPackageRechargePanel(node.getString("ChannelCode"), node.getString("PackageTemplate"));
                case "RechargeBySC":
                    return new RechargeBySCPanel();
                case "Transfer":
                    TransferPanel panel = new TransferPanel();
                    final String playerName;
                    // The recipient is taken from state at currentIndex when that index is in
                    // range. Otherwise the transfer panel opens without one.
                    if (state != null && currentIndex < state.length) {
                        playerName = state[currentIndex];
                    } else {
                        playerName = null;
                    }
                    if (playerName != null) {
                        panel.setRecipient(playerName);
                    }
                    return panel;
                case "WithdrawBySC":
                    return new WithdrawBySCPanel();
                case "WithdrawHistory":
                    String currency = node.getString("Currency");
                    // "STAR", in any case, selects history mode 1; any other currency selects 0.
                    return new WithdrawHistoryPanel(currency.equalsIgnoreCase("STAR") ? 1 : 0);
                case "WithdrawToBank":
                    return new WithdrawToBankPanel(node.getString("ChannelCode"));
                case "WithdrawToPhone":
                    return new WithdrawToPhonePanel(node.getString("ChannelCode"));
            }
        }
        return new Actor();
    }

    public static String filterBlackListedWords(String input) {
        // Uses the shared list filled by loadBlackListedWords.
        return filterBlackListedWords(input, blackListedWords);
    }

    // Masks each black-listed word with asterisks unless it is part of a longer word
    public static String filterBlackListedWords(String input, LinkedList<String> blackListedWords) {
        // Each word is matched without regard to case and applied to the output of the previous
        // word. The mask has as many '*' as the lowercased word has characters. A match is left as
        // it is when an ASCII letter a-z sits right before or after it. For example, with "bad",
        // "Bad badge" becomes "*** badge". Other characters, including accented letters, count as
        // boundaries.
        for (final String bLW : blackListedWords) {
            if (bLW != null && !bLW.isEmpty()) {
                final String blackListedWord = bLW.toLowerCase();
                final StringBuilder replacement = new StringBuilder();
                for (int i = 0; i < blackListedWord.length(); ++i) {
                    replacement.append("*");
                }
                final String lowerInput = input.toLowerCase();
                final StringBuilder censored = new StringBuilder();
                int position = 0;
                int lastEnd = 0;
                // The loop ends once indexOf finds no further match and returns -1, or once the
                // search position reaches the end of the input.
                while (position >= 0 && position < lowerInput.length()) {
                    position = lowerInput.indexOf(blackListedWord, lastEnd);
                    if (position >= 0) {
                        censored.append(input, lastEnd, position);
                        lastEnd = position + blackListedWord.length();
                        final char ch;
                        // A letter just before the match keeps it unmasked. Only when there is
                        // none is the character after the match checked.
                        if (position > 0 && (ch = lowerInput.charAt(position - 1)) >= 'a' && ch <= 'z') {
                            censored.append(input, position, lastEnd);
                        } else if (lastEnd < lowerInput.length()) {
                            char next = lowerInput.charAt(lastEnd);
                            if (next >= 'a' && next <= 'z') {
                                censored.append(input, position, lastEnd);
                            } else {
                                censored.append(replacement);
                            }
                        } else {
                            censored.append(replacement);
                        }
                        position = lastEnd;
                    }
                }
                // Text after the last match is copied unchanged. With no match at all, lastEnd is
                // 0 and the whole input is kept.
                censored.append(input.substring(lastEnd));
                input = censored.toString();
            }
        }
        return input;
    }

    @Override
    public int getAllowedOrientation() {
        // Only landscape orientation is reported.
        return OrientationHelper.ORIENTATION_LANDSCAPE;
    }

    @Override
    public String getCode() {
        // This code is the first part of the release code built in getReleaseCode.
        return "mon.net";
    }

    @Override
    public int getMaxH() {
        // The four size getters bound the reported dimensions: width from 1200 to 1920 and height
        // from 800 to 960.
        return 960;
    }

    @Override
    public int getMaxW() {
        return 1920;
    }

    @Override
    public int getMinH() {
        return 800;
    }

    @Override
    public int getMinW() {
        return 1200;
    }

    @Override
    public String getVersion() {
        // Appended after the code in getReleaseCode, so the release code ends in "-5.0.5".
        return "5.0.5";
    }

    @Override
    public boolean isInDevMode() {
        // Always reports that the app is not in dev mode.
        return false;
    }
}
