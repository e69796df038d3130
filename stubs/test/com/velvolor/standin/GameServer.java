package com.velvolor.standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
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
 * 127.0.0.1:443, with the certificate in <tls.dir>/server.p12. It answers the start, the logins and the lobby
 * from its own small state (accounts, balances, pots) and sends an error reply for every other command.
 */
public class GameServer {

	/** Game codes the lobby shows (LobbyImpl tiles, plus racing_slot of the mini-game wheel). */
	public static final String[] VISIBLE_GAMES = {"hl_bet", "sesku", "klaklouk", "olympus_slot", "aladdin_slot",
			"one_piece_slot", "avenger_slot", "lady_slot", "vampire_slot", "0", "1", "sam", "maubinh", "poker", "chuong",
			"lieng", "mini_poker", "mario_slot", "racing_slot"};

	private static final String[] POT_GAMES = {"olympus_slot", "aladdin_slot", "one_piece_slot", "avenger_slot",
			"lady_slot", "vampire_slot", "oracle_slot", "mini_poker", "racing_slot", "mario_slot"};

	private static final int[] POT_BETS = {100, 1000, 10000};

	/** Fire-and-forget codes the client sends without waiting for a reply. */
	private static final String FIRE = ",PONG,GET_LOCAL_STORAGE,CHAT.SEND,BROADCAST,PM.SUBS,PM.UNSUBS,";

	// {node, uri, icon, caption}; $host is the server's own name
	private static final String[][] MENU_GUEST = {
			{"Login", "vh://showLogin", "ic_user_gold", "Đăng nhập"},
			{"Password", "vh://loginByPassword", "ic_password_gold", "Đăng nhập bằng mật khẩu"},
			{"Facebook", "vh://loginByFacebook", "ic_facebook", "Đăng nhập Facebook"},
			{"Google", "vh://loginByGoogle", "ic_user_gold", "Đăng nhập Google"},
			{"Device", "vh://loginByDeviceId", "ic_phone", "Chơi bằng thiết bị"},
			{"Register", "vh://register", "btn_edit", "Đăng ký"},
			{"ShowRegister", "vh://showRegister", "btn_edit", "Đăng ký tài khoản"},
			{"CreateAccount", "vh://showCreateAccountDialog", "btn_edit", "Tạo tài khoản"},
			{"ResetPassword", "vh://resetPassword", "btn_reset_password", "Quên mật khẩu"},
			{"TopPlayer", "vh://showTopPlayer", "ic_crown", "Bảng xếp hạng"},
			{"TopRich", "vh://showTopRich", "ic_crown", "Top đại gia"},
			{"TopVip", "vh://showTopVip", "ic_crown", "Top VIP"},
			{"TopScore", "vh://showTopScore/1", "btn_top_score", "Top Tiến lên"},
			{"Guide", "vh://showGuide/1", "btn_help", "Hướng dẫn"},
			{"Setting", "vh://showSetting", "ic_setting", "Cài đặt"},
			{"UIExample", "vh://showUIExample", "ic_info", "Giao diện mẫu"},
			{"Zone", "vh://Lobby.1", "ic_play", "Vào Tiến lên"},
			{"Lobby", "vh://Lobby", "ic_refresh", "Tải lại sảnh"}};

	private static final String[][] MENU_USER = {
			{"Profile", "vh://showProfile", "ic_user_gold", "Hồ sơ"},
			{"Achievement", "vh://showCPlayerProfile", "ic_crown", "Thành tích"},
			{"Security", "vh://showCPlayerProfile/SECURITY", "ic_password_gold", "Bảo mật"},
			{"SafeBox", "vh://showCPlayerProfile/SAFE_BOX", "ic_safe", "Két sắt"},
			{"History", "vh://showCPlayerHistory", "btn_history", "Lịch sử giao dịch"},
			{"Mail", "vh://showNotification", "ic_chat", "Hộp thư"},
			{"Avatar", "vh://buyAvatar", "avatar@0", "Đổi ảnh đại diện"},
			{"ChangePassword", "vh://changePassword", "ic_password_gold", "Đổi mật khẩu"},
			{"RefineProfile", "vh://refineProfile", "btn_edit", "Đổi tên hiển thị"},
			{"ActivatePhone", "vh://activatePhone", "ic_phone", "Xác thực số điện thoại"},
			{"ScratchCard", "vh://listScratchCard", "ic_currency_0", "Thẻ cào của tôi"},
			{"Market", "vh://showMarket", "btn_recharge", "Cửa hàng"},
			{"Vip", "vh://showVIP", "vip_floral", "VIP"},
			{"Setting", "vh://showSetting", "ic_setting", "Cài đặt"},
			{"UpdateAsset", "vh://updateLocalAsset/https://$host/assets.zip", "ic_refresh", "Cập nhật dữ liệu"},
			{"AppEvent", "vh://logAppEvent/menuOpened,1", "ic_info", "Gửi thống kê"},
			{"SignOut", "vh://signOut", "ic_exit_mark", "Đăng xuất"},
			{"Guest", "vh://loginAnonymous", "ic_user_gold", "Chơi với tư cách khách"}};

	// Lobby buttons take their icons from lobby.atlas; each name once per lobby (the drawable is scaled in place)
	private static final String[][] CENTER_GUEST = {
			{"HighLow", "vh://showHighLowBet", "hl_bet_symbol_0", "Tài xỉu"},
			{"OddEven", "vh://showOddEvenBet", "hl_bet_symbol_1", "Chẵn lẻ"},
			{"Klaklouk", "vh://showKlaklouk", "klaklouk_symbol_0", "Bầu cua"},
			{"Sesku", "vh://showSesku", "sesku_dice_0", "Xóc đĩa"}};

	private static final String[][] CENTER_USER = {
			{"Recharge", "vh://showRecharge", "btn_recharge", "Nạp"},
			{"Withdraw", "vh://showWithdraw", "ic_currency_0", "Đổi thưởng"},
			{"Transfer", "vh://showTransfer", "ic_send", "Chuyển khoản"},
			{"MiniPoker", "vh://showMiniPoker", "ic_mini_poker", "Mini poker"}};

	private static final String[][] RIGHT_GUEST = {
			{"Menu", "vh://menu", "ic_setting", "Menu"},
			{"Support", "vh://showSupport", "ic_phone", "Hỗ trợ"}};

	private static final String[][] RIGHT_USER = {
			{"Mail", "vh://im", "ic_chat", "Hộp thư"},
			{"Merchant", "vh://showListMerchant", "ic_user_gold", "Đại lý"},
			{"Support", "vh://showSupport", "ic_phone", "Hỗ trợ"}};

	private static final String[][] SUPPORT = {
			{"Feedback", "vh://feedBack", "ic_chat", "Góp ý"},
			{"Telegram", "vh://openTelegramBot", "ic_send", "Telegram"},
			{"TelegramBot", "vh://openBotTelegram", "ic_send", "Bot OTP"},
			{"Merchant", "vh://listMerchant", "ic_user_gold", "Đại lý"},
			{"Status", "vh://openWebView/https://$host/status.jsp", "ic_info", "Trạng thái máy chủ"},
			{"Hotline", "tel:19001000", "ic_phone", "Hotline"}};

	// {content, url} of the headline ticker
	private static final String[][] HEADLINES = {
			{"Oracle: hũ thưởng đang chờ bạn", "vh://showOracleSlot"},
			{"Aladdin: quay là trúng", "vh://showAladdinSlot"},
			{"Lady: hũ thưởng lớn", "vh://showLadySlot"},
			{"Mario: vui cùng nấm", "vh://showMarioSlot"},
			{"One Piece: săn kho báu", "vh://showOnePieceSlot"},
			{"Đua xe sắp ra mắt", "vh://showRacingSlot"},
			{"Vampire sắp ra mắt", "vh://showVampireSlot"}};

	private static final String MARKET = """
			Type==Tabbed
			Name==MARKET
			Position==top
			Default==RECHARGE
			Children
			\tRECHARGE
			\t\tType==Tabbed
			\t\tName==RECHARGE
			\t\tPosition==left
			\t\tDefault==SC
			\t\tChildren
			\t\t\tSC
			\t\t\t\tType==RechargeBySC
			\t\t\tGIFT_CODE
			\t\t\t\tType==GiftCodeRecharge
			\t\t\tBANK
			\t\t\t\tType==RechargeByUrl
			\t\t\t\tChannelCode==BANK
			\t\t\tGOOGLE
			\t\t\t\tType==RechargeByGoogle
			\tWITHDRAW
			\t\tType==Tabbed
			\t\tName==WITHDRAW
			\t\tPosition==left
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
		public final String nickName;
		public String password, fullName;
		public long chip = 1000000, star;

		Account(long id, String nickName, String password) {
			this.id = id;
			this.nickName = nickName;
			this.password = password;
			this.fullName = nickName;
		}
	}

	private final MockWebServer server = new MockWebServer();
	private final Map<Integer, String> codeById = new HashMap<>();
	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final Map<Long, String> devices = new HashMap<>();
	private final Map<String, Map<Integer, Long>> pots = new LinkedHashMap<>();
	private final long started = System.currentTimeMillis();
	private long lastId = 1000;
	private volatile boolean alive = true;

	private GameServer() throws IOException {
		for (String game : POT_GAMES) {
			Map<Integer, Long> pot = new LinkedHashMap<>();
			for (int bet : POT_BETS)
				pot.put(bet, bet * 5000L);
			pots.put(game, pot);
		}
		// The client sends the ids of its CommandCode.txt instead of the codes they name
		File commands = new File("src/main/assets/CommandCode.txt");
		if (commands.exists()) {
			for (String line : Files.readAllLines(commands.toPath(), StandardCharsets.UTF_8)) {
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
	}

	/** Starts the stand-in on 127.0.0.1:443 with the key pair of <tls.dir>/server.p12. */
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
		gameServer.server.start(InetAddress.getByName("127.0.0.1"), 443);
		return gameServer;
	}

	public void shutdown() throws IOException {
		server.shutdown();
	}

	/** With false, status.jsp stops answering ALIVE, as a server out of service does. */
	public void setAlive(boolean alive) {
		this.alive = alive;
	}

	public synchronized Account account(String nickName) {
		for (Account account : accounts.values())
			if (account.nickName.equalsIgnoreCase(nickName))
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

	/** The account a guest, a device or a Facebook/Google user logs in to, made at the first login. */
	private Account open(String key, String prefix) {
		Account account = accounts.get(key);
		if (account == null) {
			account = new Account(++lastId, prefix + lastId, null);
			accounts.put(key, account);
		}
		return account;
	}

	private MockResponse answer(HttpUrl url) {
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
				return new MockResponse().setBody("AllowAnonymousPlay==true\nAllowLoginByDevice==true\nPhoneVerificationRequired==false\n"
						+ "PhoneVerification\n\tCallAvailable==true\n\tSmsAvailable==true\nTelegramBotUrl==https://t.me/velvolor_otp_bot\n"
						+ "assetsUrl==https://" + url.host() + "/assets.zip\n");
			case "/list_head_lines.jsp":
				StringBuilder lines = new StringBuilder();
				for (int i = 0; i < HEADLINES.length; i++)
					lines.append(i).append("\n\tcontent==").append(HEADLINES[i][0]).append("\n\turl==").append(HEADLINES[i][1]).append('\n');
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

	/** One WebSocket connection; account is the player logged in on it. */
	private class Session extends WebSocketListener {
		private final String host;
		private Account account;

		Session(String host) {
			this.host = host;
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
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, start, data.length - start));
			Msg reply;
			try {
				synchronized (GameServer.this) {
					reply = handle(code, in);
				}
			} catch (Exception e) {
				reply = error(code, 1, "Dữ liệu không hợp lệ: " + e);
			}
			if (reply != null)
				webSocket.send(reply.out.readByteString());
		}

		@Override
		public void onClosing(WebSocket webSocket, int code, String reason) {
			webSocket.close(1000, null);
		}

		private Msg handle(String code, DataInputStream in) throws IOException {
			if (FIRE.contains("," + code + ","))
				return null;
			Msg ok = new Msg(code).b(0);
			switch (code) {
				case "PING":
					return new Msg("PONG");
				case "GET_CLIENT_MODE":
					return ok;
				case "GET_AVAILABLE_PROMOTION":
					return ok.b(0);
				case "HL_BET.GET_REMAIN_DURATION": // a high-low round every 60 s
					return ok.b((int) (60 - (System.currentTimeMillis() - started) / 1000 % 60));
				case "GET_AVAILABLE_POT":
					ok.b(pots.size());
					for (Map.Entry<String, Map<Integer, Long>> game : pots.entrySet()) {
						ok.asc(game.getKey()).b(game.getValue().size());
						for (Map.Entry<Integer, Long> pot : game.getValue().entrySet())
							ok.i(pot.getKey()).l(pot.getValue());
					}
					return ok;
				case "GET_CAPTCHA_IMAGE":
					Buffer image = png(Math.max(1, in.readInt()), Math.max(1, in.readInt()));
					ok.s((int) image.size()).out.writeAll(image);
					return ok.l(++lastId);
				case "LOGIN_EX":
					return login(ok, in);
				case "REGISTER":
					asc(in);
					String nickName = asc(in);
					return register(nickName, str(in)) == null ? error(code, 1, "Tên đăng nhập đã tồn tại") : ok;
			}
			if (account == null)
				return error(code, 18, "Bạn cần đăng nhập");
			switch (code) {
				case "PLAYER_PROFILE":
					long playerId = in.readLong();
					if (in.readByte() != 0)
						break;
					for (Account a : accounts.values())
						if (a.id == playerId)
							return ok.asc(a.nickName).str(a.fullName).s(0).b(1).l(a.chip).l(a.star).l(0).l(0)
									.l(0).asc("").l(0).b(0).b(a.password != null ? 1 : 0);
					return error(code, 1, "Không tìm thấy người chơi");
				case "ACTIVATE":
					if (in.readByte() == 0) {
						asc(in);
						devices.put(++lastId, asc(in));
						return ok.l(lastId);
					}
					return devices.containsKey(in.readLong()) ? ok : error(code, 1, "Thiết bị chưa được kích hoạt");
				case "CHANGE_PASSWORD":
					String old = str(in), password = str(in);
					if (!old.equals(account.password == null ? "" : account.password))
						return error(code, 1, "Mật khẩu cũ không đúng");
					account.password = password;
					return ok;
			}
			return error(code, 1, "Chức năng chưa được hỗ trợ: " + code);
		}

		private Msg login(Msg ok, DataInputStream in) throws IOException {
			asc(in);
			asc(in);
			byte type = in.readByte();
			Account a;
			if (type == -1) {
				asc(in);
				a = open("guest:" + asc(in), "guest");
			} else if (type == 0) {
				a = account(asc(in));
				if (a == null || !str(in).equals(a.password))
					return error("LOGIN_EX", 1, "Sai tên đăng nhập hoặc mật khẩu");
			} else if (type == 12) {
				String token = lasc(in);
				if (token.isEmpty())
					return error("LOGIN_EX", 1, "Đăng nhập Facebook không thành công");
				a = open("facebook:" + token, "fb");
			} else if (type == 21) {
				in.readByte();
				asc(in);
				a = open("device:" + asc(in), "device");
			} else if (type == 11) {
				String id = asc(in);
				str(in);
				String displayName = str(in);
				a = open("google:" + id, "gg");
				a.fullName = displayName.isEmpty() ? a.fullName : displayName;
			} else {
				return error("LOGIN_EX", 1, "Kiểu đăng nhập không hỗ trợ: " + type);
			}
			account = a;
			StringBuilder lobby = new StringBuilder("ShowHeadLine==true\nShowMerchant==true\nMenu\n\tAnonymous\n");
			items(lobby, "\t\t", MENU_GUEST).append("\tIdentified\n");
			items(lobby, "\t\t", MENU_USER).append("CenterButton\n\tAnonymous\n");
			items(lobby, "\t\t", CENTER_GUEST).append("\tIdentified\n");
			items(lobby, "\t\t", CENTER_USER).append("RightButton\n\tAnonymous\n");
			items(lobby, "\t\t", RIGHT_GUEST).append("\tIdentified\n");
			items(lobby, "\t\t", RIGHT_USER).append("Support\n");
			items(lobby, "\t", SUPPORT);
			return ok.l(a.id).asc("").str("").str("").b(0).b(0).ascs(VISIBLE_GAMES).ascs("ACHIEVEMENT", "SECURITY", "SAFE_BOX")
					.str(MARKET).str(lobby.toString());
		}

		private StringBuilder items(StringBuilder dic, String indent, String[][] items) {
			for (String[] item : items)
				dic.append(indent).append(item[0]).append("==").append(item[1].replace("$host", host)).append('\n')
						.append(indent).append("\tIcon==").append(item[2]).append('\n')
						.append(indent).append("\tCaption==").append(item[3]).append('\n');
			return dic;
		}
	}

	private static Msg error(String code, int status, String message) {
		return new Msg(code).b(status).str(message);
	}

	private static String asc(DataInputStream in) throws IOException {
		byte[] text = new byte[in.readUnsignedByte()];
		in.readFully(text);
		return new String(text, StandardCharsets.ISO_8859_1);
	}

	private static String lasc(DataInputStream in) throws IOException {
		byte[] text = new byte[in.readInt()];
		in.readFully(text);
		return new String(text, StandardCharsets.ISO_8859_1);
	}

	private static String str(DataInputStream in) throws IOException {
		StringBuilder text = new StringBuilder();
		for (int n = in.readShort(); n > 0; n--)
			text.append(in.readChar());
		return text.toString();
	}

	/** A plain light-grey PNG of the given size (the captcha picture). */
	private static Buffer png(int width, int height) throws IOException {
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

	private static void chunk(Buffer png, String type, byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.ISO_8859_1));
		crc.update(data);
		png.writeInt(data.length).writeString(type, StandardCharsets.ISO_8859_1).write(data).writeInt((int) crc.getValue());
	}

	/** A frame in the protocol's string form: [-length][code][fields]. */
	private static final class Msg {
		final Buffer out = new Buffer();

		Msg(String code) {
			out.writeByte(-code.length()).writeString(code, StandardCharsets.ISO_8859_1);
		}

		Msg b(int v) {
			out.writeByte(v);
			return this;
		}

		Msg s(int v) {
			out.writeShort(v);
			return this;
		}

		Msg i(int v) {
			out.writeInt(v);
			return this;
		}

		Msg l(long v) {
			out.writeLong(v);
			return this;
		}

		Msg asc(String v) {
			out.writeByte(v.length()).writeString(v, StandardCharsets.ISO_8859_1);
			return this;
		}

		Msg str(String v) {
			out.writeShort(v.length()).writeString(v, StandardCharsets.UTF_16BE);
			return this;
		}

		Msg ascs(String... values) {
			out.writeShort(values.length);
			for (String v : values)
				asc(v);
			return this;
		}
	}
}
