package com.velvolor.standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.HttpUrl;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.ByteString;

/**
 * Stands in for the game server (client2020.server1.example): HTTPS and the WebSocket /ws/gameServer on
 * <standin.ip>:443 (127.0.0.1 by default), with the certificate in <tls.dir>/server.p12. It answers from its own
 * small state (accounts, balances, pots); each part of the game registers its commands here (Accounts, ...). A
 * command nobody registered gets an error reply. Every command received is kept with the fields read from it.
 */
public class GameServer {

	/** Game codes the lobby shows (LobbyImpl tiles, plus racing_slot of the mini-game wheel and oracle_slot of the jackpots). */
	public static final String[] VISIBLE_GAMES = {"hl_bet", "sesku", "klaklouk", "olympus_slot", "aladdin_slot",
			"one_piece_slot", "avenger_slot", "lady_slot", "vampire_slot", "0", "1", "sam", "maubinh", "poker", "chuong",
			"lieng", "mini_poker", "mario_slot", "racing_slot", "oracle_slot"};

	private static final String[] POT_GAMES = {"olympus_slot", "aladdin_slot", "one_piece_slot", "avenger_slot",
			"lady_slot", "vampire_slot", "oracle_slot", "mini_poker", "racing_slot", "mario_slot"};

	private static final int[] POT_BETS = {100, 1000, 10000};

	/** Fire-and-forget codes the client sends without waiting for a reply. */
	private static final String FIRE = ",PONG,GET_LOCAL_STORAGE,CHAT.SEND,BROADCAST,PM.SUBS,PM.UNSUBS,";

	// {node, uri, icon, caption}; $host is the server's own name. Each place holds what fits on a 1280x720 screen:
	// nine menu entries, four centre buttons, six right buttons, nine support entries.
	private static final String[][] MENU_GUEST = {
			{"Login", "vh://showLogin", "ic_user_gold", "Đăng nhập"},
			{"Password", "vh://loginByPassword", "ic_password_gold", "Đăng nhập bằng mật khẩu"},
			{"Facebook", "vh://loginByFacebook", "ic_facebook", "Đăng nhập Facebook"},
			{"Google", "vh://loginByGoogle", "ic_user_gold", "Đăng nhập Google"},
			{"Device", "vh://loginByDeviceId", "ic_phone", "Chơi bằng thiết bị"},
			{"Register", "vh://register", "btn_edit", "Đăng ký"},
			{"ShowRegister", "vh://showRegister", "btn_edit", "Đăng ký tài khoản"},
			{"CreateAccount", "vh://showCreateAccountDialog", "btn_edit", "Tạo tài khoản"},
			{"ResetPassword", "vh://resetPassword", "btn_reset_password", "Quên mật khẩu"}};

	private static final String[][] MENU_USER = {
			{"Profile", "vh://showProfile", "ic_user_gold", "Hồ sơ"},
			{"Security", "vh://showCPlayerProfile/SECURITY", "ic_password_gold", "Bảo mật"},
			{"SafeBox", "vh://showCPlayerProfile/SAFE_BOX", "ic_safe", "Két sắt"},
			{"Mail", "vh://showNotification", "ic_chat", "Hộp thư"},
			{"Avatar", "vh://buyAvatar", "avatar@0", "Đổi ảnh đại diện"},
			{"ChangePassword", "vh://changePassword", "ic_password_gold", "Đổi mật khẩu"},
			{"RefineProfile", "vh://refineProfile", "btn_edit", "Đổi tên hiển thị"},
			{"ActivatePhone", "vh://activatePhone", "ic_phone", "Xác thực số điện thoại"},
			{"SignOut", "vh://signOut", "ic_exit_mark", "Đăng xuất"}};

	// Lobby buttons take their icons from lobby.atlas; each name once per lobby (the drawable is scaled in place)
	private static final String[][] CENTER_GUEST = {
			{"HighLow", "vh://showHighLowBet", "hl_bet_symbol_0", "Tài xỉu"},
			{"OddEven", "vh://showOddEvenBet", "hl_bet_symbol_1", "Chẵn lẻ"},
			{"Klaklouk", "vh://showKlaklouk", "klaklouk_symbol_0", "Bầu cua"},
			{"Sesku", "vh://showSesku", "sesku_dice_0", "Xóc đĩa"}};

	private static final String[][] CENTER_USER = {
			{"Recharge", "vh://showRecharge/SC", "btn_recharge", "Nạp"},
			{"Withdraw", "vh://showWithdraw/SC", "ic_currency_0", "Đổi thưởng"},
			{"Transfer", "vh://showTransfer", "ic_send", "Chuyển khoản"},
			{"MiniPoker", "vh://showMiniPoker", "ic_mini_poker", "Mini poker"}};

	// Right buttons keep their size, so they may share an icon
	private static final String[][] RIGHT_GUEST = {
			{"Menu", "vh://menu", "ic_setting", "Menu"},
			{"Support", "vh://showSupport", "ic_phone", "Hỗ trợ"},
			{"TopPlayer", "vh://showTopPlayer", "ic_user_gold", "Xếp hạng"},
			{"TopRich", "vh://showTopRich", "ic_currency_0", "Đại gia"},
			{"TopVip", "vh://showTopVip", "ic_send", "Top VIP"},
			{"TopScore", "vh://showTopScore/1", "ic_mini_poker", "Cao thủ"}};

	private static final String[][] RIGHT_USER = {
			{"Mail", "vh://im", "ic_chat", "Thư"},
			{"Merchant", "vh://showListMerchant", "ic_user_gold", "Đại lý"},
			{"Support", "vh://showSupport", "ic_phone", "Hỗ trợ"},
			{"Market", "vh://showMarket", "btn_recharge", "Cửa hàng"},
			{"Vip", "vh://showVIP", "ic_currency_0", "VIP"},
			{"History", "vh://showCPlayerHistory", "ic_send", "Lịch sử"}};

	private static final String[][] SUPPORT = {
			{"Feedback", "vh://feedBack", "ic_chat", "Góp ý"},
			{"Telegram", "vh://openTelegramBot", "ic_send", "Telegram"},
			{"TelegramBot", "vh://openBotTelegram", "ic_send", "Bot OTP"},
			{"Merchant", "vh://listMerchant", "ic_user_gold", "Đại lý"},
			{"Status", "vh://openWebView/https://$host/status.jsp", "ic_info", "Trạng thái máy chủ"},
			{"Hotline", "tel:19001000", "ic_phone", "Hotline"},
			{"Guide", "vh://showGuide/1", "btn_help", "Hướng dẫn"},
			{"UIExample", "vh://showUIExample", "ic_info", "Giao diện mẫu"},
			{"Setting", "vh://showSetting", "ic_setting", "Cài đặt"}};

	// {content, url} of the headline ticker of each place, by its header path (p of list_head_lines.jsp)
	private static final Map<String, String[][]> HEADLINES = new HashMap<>();

	private static final String[][] LOBBY_HEADLINES = {
			{"Oracle: hũ thưởng đang chờ bạn", "vh://showOracleSlot"},
			{"Aladdin: quay là trúng", "vh://showAladdinSlot"},
			{"Lady: hũ thưởng lớn", "vh://showLadySlot"},
			{"Mario: vui cùng nấm", "vh://showMarioSlot"},
			{"One Piece: săn kho báu", "vh://showOnePieceSlot"},
			{"Đua xe sắp ra mắt", "vh://showRacingSlot"},
			{"Vampire sắp ra mắt", "vh://showVampireSlot"},
			{"Sự kiện: nhận quà mỗi ngày", "vh://logAppEvent/dailyGift,2"},
			{"Sự kiện đặc biệt", "vh://logAppEvent/specialEvent,abc"},
			{"Cập nhật giao diện mới", "vh://updateLocalAsset/https://$host/assets.zip"}};

	// A zone's lines take the player elsewhere by URI: the lobby, a table, a zone the server doesn't have
	private static final String[][] ZONE_HEADLINES = {
			{"Về sảnh chính", "vh://Lobby"},
			{"Bàn 1 đang chờ bạn", "vh://Lobby.1.0.1"},
			{"Cờ tướng sắp ra mắt", "vh://Lobby.cotuong"}};

	static {
		HEADLINES.put("*,Lobby", LOBBY_HEADLINES);
		HEADLINES.put("*,Zone,Lobby.1", ZONE_HEADLINES);
	}

	static final String MARKET = """
			Type==Tabbed
			Name==MARKET
			Exclusive==true
			Position==top
			Default==RECHARGE
			Children
			\tRECHARGE
			\t\tType==Tabbed
			\t\tName==RECHARGE
			\t\tExclusive==true
			\t\tPosition==top
			\t\tDefault==SC
			\t\tChildren
			\t\t\tSC
			\t\t\t\tType==RechargeBySC
			\t\t\tGIFT_CODE
			\t\t\t\tType==GiftCodeRecharge
			\t\t\tBANK
			\t\t\t\tType==RechargeByUrl
			\t\t\t\tChannelCode==BANK
			\t\t\tMOMO
			\t\t\t\tType==RechargeByUrl
			\t\t\t\tChannelCode==MOMO
			\t\t\tGOOGLE
			\t\t\t\tType==RechargeByGoogle
			\tWITHDRAW
			\t\tType==Tabbed
			\t\tName==WITHDRAW
			\t\tExclusive==true
			\t\tPosition==top
			\t\tDefault==SC
			\t\tChildren
			\t\t\tSC
			\t\t\t\tType==WithdrawBySC
			\t\t\tBANK
			\t\t\t\tType==WithdrawToBank
			\t\t\t\tChannelCode==BANK
			\t\t\tPHONE
			\t\t\t\tType==WithdrawToPhone
			\t\t\t\tChannelCode==PHONE
			\t\t\tHISTORY
			\t\t\t\tType==WithdrawHistory
			\t\t\t\tCurrency==CHIP
			\tTRANSFER
			\t\tType==Transfer
			\t\tName==TRANSFER
			""";

	/** An account of the stand-in; tests may read and change its balances. */
	public static final class Account {
		public final long id;
		public String nickName;
		public String password, fullName;
		public long chip = 1000000, star;
		public long lockedChip; // the safe box
		public String phone = ""; // the phone number on file
		public boolean phoneVerified, telegramLinked;
		public boolean locked; // locked by the operator: every login to it is refused
		public short avatarId;
		public long vipPoint;
		public String tablePath = ""; // the table the player sits at (Tables), sent back in the login reply
		public final List<Slots.Play> slotPlays = new ArrayList<>(); // slot and mini-poker spins in real money, oldest first
		final Map<String, long[]> slotInventory = new HashMap<>(); // free spins and chests by "<game>:<bet>"
		public final List<HighLow.Bet> highLowBets = new ArrayList<>(); // High-Low bets, oldest first
		public long lastLogin; // when it last logged in (ms), for the reminder to create an account
		final Map<String, int[]> games = new LinkedHashMap<>(); // matches played at the tables, by game: {won, lost, drawn}
		final long created = System.currentTimeMillis();

		Account(long id, String nickName, String password) {
			this.id = id;
			this.nickName = nickName;
			this.password = password;
			this.fullName = nickName;
		}
	}

	/** What the stand-in does with a command; null sends no reply. */
	public interface Command {
		Msg run(Session session, Req in) throws IOException;
	}

	private final MockWebServer server = new MockWebServer();
	private final Map<Integer, String> codeById = new HashMap<>();
	private final Map<String, Command> commands = new HashMap<>();
	private final Map<String, Command> publicCommands = new HashMap<>();
	private final Map<String, Function<HttpUrl, MockResponse>> pages = new HashMap<>();
	private final Map<String, List<List<Object>>> received = new HashMap<>();
	private final Map<String, List<HttpUrl>> requested = new HashMap<>();
	final List<Session> sessions = new CopyOnWriteArrayList<>();
	final Map<String, Account> accounts = new LinkedHashMap<>();
	final Map<Long, String> devices = new HashMap<>();
	final Map<String, Map<Integer, Long>> pots = new LinkedHashMap<>();
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
	final long started = System.currentTimeMillis();
	/** get_app_data.jsp's PhoneVerificationRequired; a test sets it before the program starts. */
	public volatile boolean phoneVerificationRequired;
	final Random random = new Random();
	/** The last OTP sent by call, SMS or Telegram, as the phone received it. */
	public volatile String lastOtp;
	/** The text the last captcha picture shows, as the user reads it. */
	public volatile String lastCaptcha;
	final Map<Long, String> captchas = new HashMap<>(); // captcha client id -> the text its picture shows
	/** PhoneVerification.CallAvailable of the app data: whether the OTP can come by a phone call. */
	public volatile boolean callAvailable = true;
	final Map<String, String> otps = new HashMap<>(); // "<otpTime>:<salt>" -> "<otp>:<phone>"
	final Map<String, String> verifiedPhones = new HashMap<>(); // the code SMS_PHONE_VERIFY.VERIFY returned -> phone
	long lastId = 1000;
	/** Zones, rooms and tables. */
	public final Tables tables;
	private volatile boolean alive = true;
	/** Mail, ledger, top lists and the operator's pushes. */
	public final Messages messages;

	private GameServer() throws IOException {
		for (String game : POT_GAMES) {
			Map<Integer, Long> pot = new LinkedHashMap<>();
			for (int bet : POT_BETS)
				pot.put(bet, bet * 5000L);
			pots.put(game, pot);
		}
		// The client sends the ids of its CommandCode.txt instead of the codes they name
		File commandFile = new File("src/main/assets/CommandCode.txt");
		if (commandFile.exists()) {
			for (String line : Files.readAllLines(commandFile.toPath(), StandardCharsets.UTF_8)) {
				int eq = line.indexOf("==");
				if (eq > 0 && !line.startsWith("#") && !line.startsWith("\t")) {
					try {
						codeById.put(Integer.parseInt(line.substring(0, eq).trim()), line.substring(eq + 2).trim());
					} catch (NumberFormatException e) {
						// not an id line
					}
				}
			}
		}
		onPublic("PING", (s, in) -> new Msg("PONG"));
		new Money(this);
		for (String code : FIRE.split(","))
			if (!code.isEmpty())
				onPublic(code, (s, in) -> null);
		on("GET_CLIENT_MODE", (s, in) -> ok(in));
		on("GET_AVAILABLE_POT", (s, in) -> {
			Msg ok = ok(in).b(pots.size());
			for (Map.Entry<String, Map<Integer, Long>> game : pots.entrySet()) {
				ok.asc(game.getKey()).b(game.getValue().size());
				for (Map.Entry<Integer, Long> pot : game.getValue().entrySet())
					ok.i(pot.getKey()).l(pot.getValue());
			}
			return ok;
		});
		new Accounts(this);
		messages = new Messages(this);
		tables = new Tables(this);
		new Slots(this);
		new HighLow(this);
	}

	/** Starts the stand-in on <standin.ip>:443 with the key pair of <tls.dir>/server.p12. */
	public static GameServer start() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(System.getProperty("tls.dir", "target/tls"), "server.p12"))) {
			keys.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "changeit".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);

		GameServer gameServer = new GameServer();
		gameServer.server.useHttps(tls.getSocketFactory(), false);
		gameServer.server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				return gameServer.answer(request.getRequestUrl());
			}
		});
		gameServer.server.start(InetAddress.getByName(System.getProperty("standin.ip", "127.0.0.1")), 443);
		return gameServer;
	}

	/** Fixes the random source of reels, cards and OTPs, for a test that needs a particular outcome. */
	public void seed(long seed) {
		random.setSeed(seed);
	}

	public void shutdown() throws IOException {
		timer.shutdownNow();
		server.shutdown();
	}

	/** With false, status.jsp stops answering ALIVE, as a server out of service does. */
	public void setAlive(boolean alive) {
		this.alive = alive;
	}

	/** Closes every open socket, as a server restart does. */
	public void dropSockets() {
		for (Session session : sessions)
			session.socket.close(1012, "Service restart");
	}

	/** A command that needs a player logged in on the socket. */
	void on(String code, Command command) {
		commands.put(code, command);
	}

	/** A command answered before any login too; answers the command it replaces. */
	Command onPublic(String code, Command command) {
		return publicCommands.put(code, command);
	}

	/** An HTTPS page of the server's domain. */
	void page(String path, Function<HttpUrl, MockResponse> page) {
		pages.put(path, page);
	}

	/** Runs the task after the delay, holding the server's state as a command does. */
	void later(long millis, Runnable task) {
		timer.schedule(() -> {
			try {
				synchronized (GameServer.this) {
					task.run();
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}, millis, TimeUnit.MILLISECONDS);
	}

	/** The fields of each command received with this code, in order. */
	public synchronized List<List<Object>> received(String code) {
		List<List<Object>> list = new ArrayList<>();
		for (List<Object> fields : received.getOrDefault(code, List.of()))
			list.add(new ArrayList<>(fields));
		return list;
	}

	/** The HTTPS requests received for the path (for example /crash_report.jsp), in order. */
	public synchronized List<HttpUrl> requested(String path) {
		return new ArrayList<>(requested.getOrDefault(path, List.of()));
	}

	public synchronized Account account(String nickName) {
		for (Account account : accounts.values())
			if (nickName.equalsIgnoreCase(account.nickName))
				return account;
		return null;
	}

	/** Creates a password account; null when the nickname is taken. */
	public synchronized Account register(String nickName, String password) {
		if (account(nickName) != null)
			return null;
		Account account = new Account(++lastId, nickName, password);
		accounts.put("nick:" + nickName.toLowerCase(), account);
		return account;
	}

	/**
	 * The phone number (or the token given as a fixed number) that an OTP verified, from the "SMS|<code>" the client
	 * sends after SMS_PHONE_VERIFY.VERIFY; null for a code the server didn't give. A code serves once.
	 */
	String verifiedPhone(String verifyCode) {
		return verifyCode.startsWith("SMS|") ? verifiedPhones.remove(verifyCode.substring(4)) : null;
	}

	/** Whether the text is what the captcha's picture showed; a captcha serves once. */
	boolean captcha(long clientId, String text) {
		return text.equals(captchas.remove(clientId));
	}

	/** Pushes the account's balances (BALANCE_CHANGED for the player) to each socket it is logged in on. */
	void balanceChanged(Account account) {
		for (Session session : sessions)
			if (session.account == account)
				session.send(new Msg("BALANCE_CHANGED").b(-1).l(account.chip).l(account.star).l(0).l(0));
	}

	/**
	 * Credits (amount > 0) or debits the account's chips for a transaction of the type (RECHARGE, WITHDRAW, TRANSFER,
	 * GAME): writes its ledger line (LIST_TRANS), mails the player about it and pushes the new balance.
	 */
	void transaction(Account account, String type, long amount, String note) {
		messages.transaction(account, type, amount, note);
	}

	/** The account a guest, a device or a Facebook/Google user logs in to, made at the first login. */
	Account open(String key, String prefix) {
		Account account = accounts.get(key);
		if (account == null) {
			account = new Account(++lastId, prefix + lastId, null);
			accounts.put(key, account);
		}
		return account;
	}

	private MockResponse answer(HttpUrl url) {
		synchronized (this) {
			requested.computeIfAbsent(url.encodedPath(), p -> new ArrayList<>()).add(url);
		}
		Function<HttpUrl, MockResponse> page = pages.get(url.encodedPath());
		if (page != null)
			return page.apply(url);
		switch (url.encodedPath()) {
			case "/ws/gameServer":
				return new MockResponse().withWebSocketUpgrade(new Session(url.host()));
			case "/status.jsp":
				return alive ? new MockResponse().setBody("ALIVE") : new MockResponse().setResponseCode(503).setBody("MAINTENANCE");
			case "/list_quick_messages.jsp":
				return new MockResponse().setBody("Chào cả nhà!\nNhanh lên nào!\nHay quá!\nCảm ơn nhé!");
			case "/list_black_listed_words.jsp":
			case "/list_promotion.jsp":
				return new MockResponse().setBody("");
			case "/get_app_data.jsp":
				return new MockResponse().setBody("AllowAnonymousPlay==true\nAllowLoginByDevice==false\nPhoneVerificationRequired==" + phoneVerificationRequired + "\n"
						+ "PhoneVerification\n\tCallAvailable==" + callAvailable + "\n\tSmsAvailable==true\nTelegramBotUrl==https://t.me/velvolor_otp_bot\n"
						+ "assetsUrl==https://" + url.host() + "/assets.zip\n");
			case "/list_head_lines.jsp":
				StringBuilder lines = new StringBuilder();
				String[][] headlines = HEADLINES.getOrDefault(url.queryParameter("p"), new String[0][]);
				for (int i = 0; i < headlines.length; i++)
					lines.append(i).append("\n\tcontent==").append(headlines[i][0]).append("\n\turl==").append(headlines[i][1].replace("$host", url.host())).append('\n');
				return new MockResponse().setBody(lines.toString());
			case "/crash_report.jsp":
				System.out.println("Crash report:\n" + url.queryParameter("result"));
				return new MockResponse().setBody("OK");
			case "/assets.zip": // an archive with no entries
				return new MockResponse().setBody(new Buffer().write(new byte[] {0x50, 0x4B, 5, 6}).write(new byte[18]));
			default: // also locales/<locale>.txt, so that the bundled file stays in use
				return new MockResponse().setResponseCode(404);
		}
	}

	/** The lobby configuration of the login reply: menus, buttons and support entries. */
	String lobbyConfig(String host) {
		StringBuilder lobby = new StringBuilder("ShowHeadLine==true\nShowMerchant==true\nMenu\n\tAnonymous\n");
		items(lobby, host, "\t\t", MENU_GUEST).append("\tIdentified\n");
		items(lobby, host, "\t\t", MENU_USER).append("CenterButton\n\tAnonymous\n");
		items(lobby, host, "\t\t", CENTER_GUEST).append("\tIdentified\n");
		items(lobby, host, "\t\t", CENTER_USER).append("RightButton\n\tAnonymous\n");
		items(lobby, host, "\t\t", RIGHT_GUEST).append("\tIdentified\n");
		items(lobby, host, "\t\t", RIGHT_USER).append("Support\n");
		return items(lobby, host, "\t", SUPPORT).toString();
	}

	private static StringBuilder items(StringBuilder dic, String host, String indent, String[][] items) {
		for (String[] item : items)
			dic.append(indent).append(item[0]).append("==").append(item[1].replace("$host", host)).append('\n')
					.append(indent).append("\tIcon==").append(item[2]).append('\n')
					.append(indent).append("\tCaption==").append(item[3]).append('\n');
		return dic;
	}

	/** One WebSocket connection; account is the player logged in on it. */
	public final class Session extends WebSocketListener {
		final String host;
		private WebSocket socket;
		private final List<Msg> after = new ArrayList<>();
		public Account account;

		Session(String host) {
			this.host = host;
		}

		public GameServer server() {
			return GameServer.this;
		}

		/** A push to this client. */
		public void send(Msg msg) {
			socket.send(msg.out.readByteString());
		}

		/** The connection breaks, as a lost network does. */
		void close() {
			// A real lost network sends no close frame at all. This one closes with 1001 (going
			// away), so the client gets a close handshake rather than a silent drop.
			socket.close(1001, "");
		}

		/** A push sent right after the reply to the command being handled. */
		public void then(Msg msg) {
			after.add(msg);
		}

		@Override
		public void onOpen(WebSocket webSocket, okhttp3.Response response) {
			socket = webSocket;
			sessions.add(this);
		}

		@Override
		public void onMessage(WebSocket webSocket, ByteString bytes) {
			byte[] data = bytes.toByteArray();
			String code;
			int start;
			if (data[0] < 0) {
				code = new String(data, 1, -data[0], StandardCharsets.ISO_8859_1);
				start = 1 - data[0];
			} else {
				int id = (data[0] << 8) + (data[1] & 0xFF);
				code = codeById.getOrDefault(id, String.valueOf(id));
				start = 2;
			}
			Req in = new Req(code, data, start);
			Msg reply;
			List<Msg> pushes;
			synchronized (GameServer.this) {
				try {
					Command command = publicCommands.get(code);
					if (command == null && account != null)
						command = commands.get(code);
					if (command != null)
						reply = command.run(this, in);
					else if (account == null && commands.containsKey(code))
						reply = error(code, 18, "Bạn cần đăng nhập");
					else
						reply = error(code, 1, "Chức năng chưa được hỗ trợ: " + code);
				} catch (Exception e) {
					reply = error(code, 1, "Dữ liệu không hợp lệ: " + e);
				}
				if (!code.equals("PING"))
					received.computeIfAbsent(code, c -> new ArrayList<>()).add(in.fields);
				pushes = new ArrayList<>(after);
				after.clear();
			}
			if (reply != null)
				webSocket.send(reply.out.readByteString());
			for (Msg push : pushes)
				send(push);
		}

		@Override
		public void onClosing(WebSocket webSocket, int code, String reason) {
			webSocket.close(1000, null);
		}

		@Override
		public void onClosed(WebSocket webSocket, int code, String reason) {
			sessions.remove(this);
		}

		@Override
		public void onFailure(WebSocket webSocket, Throwable t, okhttp3.Response response) {
			sessions.remove(this);
		}
	}

	/** A success reply to the request: its code and status 0. */
	static Msg ok(Req in) {
		return new Msg(in.code).b(0);
	}

	/** An error reply: a status other than 0 (18 opens the login, 17 the recharge, ...) and its message. */
	static Msg error(String code, int status, String message) {
		return new Msg(code).b(status).str(message);
	}

	/** A plain light-grey PNG of the given size (the captcha picture). */
	static Buffer png(int width, int height) throws IOException {
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
			byte[] row = new byte[1 + 3 * width];
			Arrays.fill(row, 1, row.length, (byte) 0xDD);
			for (int y = 0; y < height; y++)
				deflater.write(row);
		}
		Buffer png = new Buffer().write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
		chunk(png, "IHDR", new Buffer().writeInt(width).writeInt(height).write(new byte[] {8, 2, 0, 0, 0}).readByteArray());
		chunk(png, "IDAT", pixels.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png;
	}

	static void chunk(Buffer png, String type, byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.ISO_8859_1));
		crc.update(data);
		png.writeInt(data.length).writeString(type, StandardCharsets.ISO_8859_1).write(data).writeInt((int) crc.getValue());
	}
}
