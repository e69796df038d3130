package com.velvolor.standin;

import static com.velvolor.standin.GameServer.error;
import static com.velvolor.standin.GameServer.ok;

import okio.Buffer;

/** Stands in for the game server's accounts: logins, registration, the captcha, profiles and devices. */
final class Accounts {
	private final GameServer server;

	Accounts(GameServer server) {
		this.server = server;
		server.onPublic("LOGIN_EX", this::login);
		server.onPublic("GET_CAPTCHA_IMAGE", (s, in) -> {
			Buffer image = GameServer.png(Math.max(1, in.i()), Math.max(1, in.i()));
			Msg ok = ok(in).s((int) image.size());
			ok.out.writeAll(image);
			return ok.l(++server.lastId);
		});
		server.onPublic("REGISTER", (s, in) -> {
			in.asc();
			String nickName = in.asc();
			return server.register(nickName, in.str()) == null ? error(in.code, 1, "Tên đăng nhập đã tồn tại") : ok(in);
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
			switch (type) {
				case 0:
					return ok(in).asc(a.nickName).str(a.fullName).s(a.avatarId).b(1).l(a.chip).l(a.star).l(0).l(0)
							.l(a.vipPoint).asc("").l(0).b(0).b(a.password != null ? 1 : 0);
				case -2: // own profile: created, VIP, no game statistics, phone, safe box
					return ok(in).l(a.created).l(a.vipPoint).asc("0").l(0).l(0).l(1000).asc("127.0.0.1").b(0)
							.asc(a.phone).l(a.lockedChip);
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
	}

	private Msg login(GameServer.Session s, Req in) throws java.io.IOException {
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
			a = server.open("device:" + in.asc(), "device");
		} else if (type == 11) {
			String id = in.asc();
			in.str();
			String displayName = in.str();
			a = server.open("google:" + id, "gg");
			a.fullName = displayName.isEmpty() ? a.fullName : displayName;
		} else {
			return error(in.code, 1, "Kiểu đăng nhập không hỗ trợ: " + type);
		}
		s.account = a;
		return ok(in).l(a.id).asc("").str("").str("").b(0).b(a.phoneVerified ? 1 : 0).ascs(GameServer.VISIBLE_GAMES)
				.ascs("ACHIEVEMENT", "SECURITY", "SAFE_BOX").str(GameServer.MARKET).str(server.lobbyConfig(s.host));
	}
}
