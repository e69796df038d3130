package com.velvolor.standin;

import static com.velvolor.standin.GameServer.error;
import static com.velvolor.standin.GameServer.ok;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.DeflaterOutputStream;

import okio.Buffer;

/**
 * Stands in for the game server's accounts: logins, registration, the captcha, profiles and devices, passwords,
 * display names, the phone number and the Telegram link.
 */
public final class Accounts {
	/** A device account without a password is reminded to create an account when it comes back after 12 h. */
	private static final long REMIND_AFTER = 12 * 3600000L;

	/** The captcha's digits, 3x5 pixels each, row by row from the top. */
	private static final int[] DIGITS = {075557, 026227, 071747, 071717, 055711, 074717, 074757, 071222, 075757, 075717};

	private final GameServer server;
	private final Set<GameServer.Account> unnamed = new HashSet<>(); // new device accounts that have no display name yet

	Accounts(GameServer server) {
		this.server = server;
		server.onPublic("LOGIN_EX", this::login);
		server.onPublic("GET_CAPTCHA_IMAGE", (s, in) -> {
			int width = in.i(), height = in.i();
			String text = String.format("%05d", server.random.nextInt(100000));
			server.captchas.put(++server.lastId, text);
			server.lastCaptcha = text;
			return ok(in).bytes(captcha(width, height, text)).l(server.lastId);
		});
		server.onPublic("REGISTER", (s, in) -> {
			in.asc();
			String nickName = in.asc(), password = in.str(), text = in.asc();
			boolean captcha = server.captcha(in.l(), text);
			in.asc();
			if (!captcha)
				return error(in.code, 1, "Mã xác nhận không đúng");
			if (!nickName.matches("[a-z0-9_\\\\]{3,30}"))
				return error(in.code, 1, "Tên đăng nhập không hợp lệ");
			if (server.account(nickName) != null)
				return error(in.code, 1, "Tên đăng nhập đã tồn tại");
			// A device session becomes the new account, with its balances; the device is free for a new one
			String device = null;
			for (Map.Entry<String, GameServer.Account> entry : server.accounts.entrySet())
				if (entry.getValue() == s.account && entry.getKey().startsWith("device:"))
					device = entry.getKey();
			if (device == null)
				return server.register(nickName, password) == null ? error(in.code, 1, "Tên đăng nhập đã tồn tại") : ok(in);
			server.accounts.remove(device);
			s.account.nickName = nickName;
			s.account.password = password;
			server.accounts.put("nick:" + nickName, s.account);
			return ok(in);
		});
		server.on("PLAYER_PROFILE", (s, in) -> {
			long playerId = in.l();
			byte type = in.b();
			in.asc();
			GameServer.Account a = null;
			for (GameServer.Account account : server.accounts.values())
				if (account.id == playerId)
					a = account;
			if (a == null)
				return error(in.code, 1, "Không tìm thấy người chơi");
			int level = Messages.vipLevel(a.vipPoint);
			switch (type) {
				case 0:
					return ok(in).asc(a.nickName).str(a.fullName).s(a.avatarId).b(1).l(a.chip).l(a.star).l(0).l(0)
							.l(a.vipPoint).asc("VIP" + level).l(0).b(level).b(a.password != null ? 1 : 0);
				case -2: // own profile: created, VIP level and its points, the statistics of each game played, phone, safe box
					Msg own = ok(in).l(a.created).l(a.vipPoint).asc(String.valueOf(level)).l(0).l(Messages.vipBegin(level))
							.l(Messages.vipBegin(level + 1) - 1).asc("127.0.0.1").b(a.games.size());
					a.games.forEach((game, r) -> own.asc(game).str(Tables.NAMES.get(game)).i(r[0]).i(r[1]).i(r[2]));
					return own.asc(a.phone).l(a.lockedChip);
				case -3: // the SECURITY tab
					return ok(in).asc(a.phone).b(a.phoneVerified ? 1 : 0);
				case -5: // the SAFE_BOX tab
					in.asc();
					return ok(in).l(a.chip).l(a.lockedChip).asc(a.phone);
			}
			return error(in.code, 1, "Kiểu hồ sơ không hỗ trợ: " + type);
		});
		server.on("ACTIVATE", (s, in) -> {
			if (in.b() == 0) {
				in.asc();
				server.devices.put(++server.lastId, in.asc());
				return ok(in).l(server.lastId);
			}
			return server.devices.containsKey(in.l()) ? ok(in) : error(in.code, 1, "Thiết bị chưa được kích hoạt");
		});
		// OTP by call (0), Telegram (1) or SMS (2) to the phone number given, or to the number a fixed token stands for
		server.on("SMS_PHONE_VERIFY.REQUEST", (s, in) -> {
			byte method = in.b();
			String phone = in.asc();
			if (phone.isEmpty())
				return error(in.code, 1, "Số điện thoại không hợp lệ");
			long time = System.currentTimeMillis();
			int salt = server.random.nextInt(1000000);
			server.lastOtp = String.format("%06d", server.random.nextInt(1000000));
			server.otps.put(time + ":" + salt, server.lastOtp + ":" + phone);
			return ok(in).l(time).i(salt).str(method == 1 ? "Mã OTP đã được gửi tới Telegram của bạn" : "");
		});
		server.on("SMS_PHONE_VERIFY.VERIFY", (s, in) -> {
			String otp = in.asc(), key = in.l() + ":" + in.i();
			String sent = server.otps.get(key);
			if (sent == null || !sent.startsWith(otp + ":"))
				return error(in.code, 1, "Mã OTP không đúng");
			server.otps.remove(key);
			String code = Long.toString(++server.lastId);
			server.verifiedPhones.put(code, sent.substring(otp.length() + 1));
			return ok(in).asc(code);
		});
		server.on("CHANGE_PASSWORD", (s, in) -> {
			String old = in.str(), password = in.str();
			if (!old.equals(s.account.password == null ? "" : s.account.password))
				return error(in.code, 1, "Mật khẩu cũ không đúng");
			s.account.password = password;
			return ok(in);
		});
		// 1: the phone number on file; 2: with the OTP that phone received, a new password
		server.on("RESET_PASSWORD", (s, in) -> {
			byte step = in.b();
			GameServer.Account a = server.account(in.asc());
			String verified = step == 2 ? server.verifiedPhone(in.lasc()) : null;
			if (a == null || a.password == null)
				return error(in.code, 1, "Tài khoản không tồn tại");
			if (!a.phoneVerified)
				return error(in.code, 1, "Tài khoản chưa xác thực số điện thoại");
			if (step == 1)
				return ok(in).asc(a.phone);
			if (!a.phone.equals(verified))
				return error(in.code, 1, "Mã xác thực không đúng");
			StringBuilder password = new StringBuilder();
			for (int i = 0; i < 8; i++)
				password.append("abcdefghkmnpqrstuvwxyz23456789".charAt(server.random.nextInt(30)));
			a.password = password.toString();
			return ok(in).asc(a.password);
		});
		server.on("REFINE_PROFILE", (s, in) -> {
			String name = in.asc().trim();
			in.l();
			if (name.length() < 3)
				return error(in.code, 1, "Tên hiển thị quá ngắn");
			for (GameServer.Account account : server.accounts.values())
				if (account != s.account && name.equalsIgnoreCase(account.fullName))
					return error(in.code, 1, "Tên hiển thị đã có người dùng");
			s.account.fullName = name;
			unnamed.remove(s.account);
			return ok(in);
		});
		server.on("ACTIVATE_PHONE", (s, in) -> {
			String phone = server.verifiedPhone(in.lasc());
			if (phone == null)
				return error(in.code, 1, "Mã xác thực không đúng");
			s.account.phone = phone;
			s.account.phoneVerified = true;
			return ok(in);
		});
		// With the OTP the old number received, the account gives that number up and is no longer verified
		server.on("CHANGE_PHONE", (s, in) -> {
			String phone = server.verifiedPhone(in.lasc());
			if (!s.account.phoneVerified || !s.account.phone.equals(phone))
				return error(in.code, 1, "Mã xác thực không đúng");
			s.account.phone = "";
			s.account.phoneVerified = false;
			return ok(in);
		});
	}

	/**
	 * The account's Telegram is linked to the OTP bot (the user did it in Telegram): its sockets get the new
	 * verification state.
	 */
	public static void linkTelegram(GameServer server, GameServer.Account account) {
		synchronized (server) {
			account.telegramLinked = true;
			for (GameServer.Session session : server.sessions)
				if (session.account == account)
					session.send(new Msg("UPDATE_VERIFY_STATE").b(account.phoneVerified ? 1 : 0).asc("").asc("tg" + account.id));
		}
	}

	private Msg login(GameServer.Session s, Req in) throws IOException {
		in.asc();
		in.asc();
		byte type = in.b();
		GameServer.Account a;
		if (type == -1) {
			in.asc();
			a = server.open("guest:" + in.asc(), "guest");
		} else if (type == 0) {
			a = server.account(in.asc());
			if (a == null || !in.str().equals(a.password))
				return error(in.code, 1, "Sai tên đăng nhập hoặc mật khẩu");
		} else if (type == 12) {
			String token = in.lasc();
			if (token.isEmpty())
				return error(in.code, 1, "Đăng nhập Facebook không thành công");
			a = server.open("facebook:" + token, "fb");
		} else if (type == 21) {
			in.b();
			in.asc();
			String key = "device:" + in.asc();
			boolean created = !server.accounts.containsKey(key);
			a = server.open(key, "device");
			if (created)
				unnamed.add(a);
		} else if (type == 11) {
			String id = in.asc();
			in.str();
			String displayName = in.str();
			a = server.open("google:" + id, "gg");
			a.fullName = displayName.isEmpty() ? a.fullName : displayName;
		} else {
			return error(in.code, 1, "Kiểu đăng nhập không hỗ trợ: " + type);
		}
		if (a.locked)
			return error(in.code, 1, "Tài khoản đã bị khóa");
		s.account = a;
		long now = System.currentTimeMillis();
		if (type == 21 && a.password == null && a.vipPoint > 0 && now - a.lastLogin > REMIND_AFTER) // once the lobby is open
			server.later(2000, () -> s.send(new Msg("ALERT").str("Hãy tạo tài khoản để giữ tài sản của bạn.").b(53)));
		a.lastLogin = now;
		return ok(in).l(a.id).asc("").str(a.tablePath).str("")
				.b(unnamed.contains(a) ? 1 : 0).b(a.telegramLinked ? 2 : a.phoneVerified ? 1 : 0)
				.ascs(GameServer.VISIBLE_GAMES)
				.ascs("ACHIEVEMENT", "SECURITY", "SAFE_BOX").str(GameServer.MARKET).str(server.lobbyConfig(s.host));
	}

	/** A light-grey PNG picture of the given size (at least big enough for the text) with the digits drawn in black. */
	private static byte[] captcha(int width, int height, String text) throws IOException {
		int scale = Math.max(1, Math.min(width / (4 * text.length() + 1), height / 7));
		width = Math.max(width, (4 * text.length() + 1) * scale);
		height = Math.max(height, 7 * scale);
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
			for (int y = 0; y < height; y++) {
				deflater.write(0); // no filter
				for (int x = 0; x < width; x++) {
					int row = y / scale - 1, column = x / scale - 1, digit = column / 4, dot = column % 4;
					boolean ink = row >= 0 && row < 5 && column >= 0 && digit < text.length() && dot < 3
							&& (DIGITS[text.charAt(digit) - '0'] >> (3 * (4 - row) + 2 - dot) & 1) == 1;
					deflater.write(ink ? 0x20 : 0xDD);
				}
			}
		}
		Buffer png = new Buffer().write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
		GameServer.chunk(png, "IHDR", new Buffer().writeInt(width).writeInt(height).write(new byte[] {8, 0, 0, 0, 0}).readByteArray());
		GameServer.chunk(png, "IDAT", pixels.toByteArray());
		GameServer.chunk(png, "IEND", new byte[0]);
		return png.readByteArray();
	}
}
