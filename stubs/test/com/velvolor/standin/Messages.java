package com.velvolor.standin;

import static com.velvolor.standin.GameServer.error;
import static com.velvolor.standin.GameServer.ok;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * Stands in for the game server's mail and messages: the mailbox (PM.*), each account's ledger (LIST_TRANS) with the
 * mail it writes for every credit or debit, feedback, the top lists, the VIP levels, the game guides, the operator's
 * pushes (broadcast, chat, ribbon, alert, verification state, local storage) and the asset zip of the domain.
 * The public methods are what the operator does; a test calls them as the operator would.
 */
public final class Messages {
	/** The asset the zip of /assets.zip replaces, and the file its new content comes from. */
	public static final String ASSET = "sound/ding.mp3", ASSET_SOURCE = "src/main/assets/sound/bigwin.mp3";

	static final String SYSTEM = "Hệ thống";

	private static final Map<String, String> TRANS_TYPES = new LinkedHashMap<>();

	static {
		TRANS_TYPES.put("RECHARGE", "Nạp tiền");
		TRANS_TYPES.put("WITHDRAW", "Rút tiền");
		TRANS_TYPES.put("TRANSFER", "Chuyển khoản");
		TRANS_TYPES.put("GAME", "Chơi game");
	}

	/** A message in a player's mailbox. */
	static final class Mail {
		final long id, time = System.currentTimeMillis();
		final String sender, content;
		boolean read;

		Mail(long id, String sender, String content) {
			this.id = id;
			this.sender = sender;
			this.content = content;
		}
	}

	/** A line of an account's ledger. */
	static final class Trans {
		final long id, time = System.currentTimeMillis(), amount, balance;
		final String type, note;

		Trans(long id, String type, long amount, long balance, String note) {
			this.id = id;
			this.type = type;
			this.amount = amount;
			this.balance = balance;
			this.note = note;
		}
	}

	private final GameServer server;
	private final Map<Long, List<Mail>> mails = new HashMap<>(); // by account id, newest first
	private final Map<Long, List<Trans>> ledgers = new HashMap<>(); // by account id, newest first
	private final Map<String, Map<GameServer.Account, Long>> scores = new HashMap<>(); // by game code
	private final Set<GameServer.Session> subscribed = new HashSet<>(); // sockets showing the mailbox
	/** The feedback received: the sender's nickname, a colon, the text. */
	public final List<String> feedback = new ArrayList<>();
	private GameServer.Command login; // the accounts part's LOGIN_EX

	Messages(GameServer server) {
		this.server = server;
		// After a login the player learns how many of its mails are unread
		login = server.onPublic("LOGIN_EX", (s, in) -> {
			Msg reply = login.run(s, in);
			if (s.account != null)
				s.then(unread(s.account));
			return reply;
		});
		server.onPublic("PM.SUBS", (s, in) -> {
			subscribed.add(s);
			return null;
		});
		server.onPublic("PM.UNSUBS", (s, in) -> {
			subscribed.remove(s);
			return null;
		});
		server.on("PM.LIST", (s, in) -> {
			in.b();
			int skip = in.b(), count = in.b();
			List<Mail> list = mails(s.account);
			List<Mail> page = list.subList(Math.min(skip, list.size()), Math.min(skip + count, list.size()));
			Msg ok = ok(in).b(page.size());
			for (Mail mail : page)
				ok.l(mail.time).l(mail.id).str(mail.sender).str(mail.content).b(mail.read ? 1 : 0);
			return ok;
		});
		server.on("PM.SET_READ", (s, in) -> {
			Mail mail = mail(s.account, in.l());
			if (mail == null)
				return error(in.code, 1, "Thư không tồn tại");
			mail.read = true;
			s.then(unread(s.account));
			return ok(in);
		});
		server.on("PM.DELETE", (s, in) -> {
			in.b();
			Mail mail = mail(s.account, in.l());
			if (mail == null)
				return error(in.code, 1, "Thư không tồn tại");
			mails(s.account).remove(mail);
			s.then(unread(s.account));
			return ok(in);
		});
		server.on("FEEDBACK", (s, in) -> {
			String text = in.str();
			if (text.trim().isEmpty())
				return error(in.code, 1, "Vui lòng nhập nội dung góp ý");
			feedback.add(s.account.nickName + ": " + text);
			return ok(in);
		});
		// cheat# in a chat box: the text after it goes to everyone as a broadcast
		server.onPublic("BROADCAST", (s, in) -> {
			String text = in.str();
			in.b();
			in.b();
			in.asc();
			if (s.account != null && text.startsWith("cheat#"))
				broadcast(s.account.fullName, text.substring("cheat#".length()).trim(), s.account.id);
			return null;
		});
		// The client's answer to a GET_LOCAL_STORAGE push: a status and the value
		server.onPublic("GET_LOCAL_STORAGE", (s, in) -> {
			in.b();
			in.asc();
			return null;
		});
		server.on("LIST_TRANS", (s, in) -> {
			in.l();
			String type = in.asc();
			byte currency = in.b();
			long maxId = in.l();
			int pageSize = in.b();
			List<Trans> rows = new ArrayList<>();
			for (Trans t : ledger(s.account))
				if (currency == 0 && (type.isEmpty() || type.equals(t.type)) && (maxId < 0 || t.id < maxId))
					rows.add(t);
			boolean more = rows.size() > pageSize;
			rows = rows.subList(0, Math.min(pageSize, rows.size()));
			Msg ok = ok(in);
			if (maxId < 0)
				ok.b(0).str("").b(6).b(51).asc("id").str("").b(7).asc("time").str("Thời gian").b(6).asc("type").str("Loại")
						.b(8).asc("amount").str("Số chip").b(8).asc("balance").str("Số dư").b(11).asc("note").str("Nội dung");
			ok.b(rows.size());
			for (Trans t : rows)
				ok.l(t.id).l(t.time).str(TRANS_TYPES.getOrDefault(t.type, t.type)).l(t.amount).l(t.balance).str(t.note);
			return ok.b(more ? 1 : 0);
		});
		server.on("TOP_RICH_PLAYER", (s, in) -> {
			in.b();
			in.l();
			int pageSize = in.b();
			Map<GameServer.Account, Long> chips = new HashMap<>();
			for (GameServer.Account account : server.accounts.values())
				chips.put(account, account.chip);
			return top(in, chips, pageSize, 8, "Số chip");
		});
		// VIP points of a day, week, month or year (1..4), this one or the one before (0, 1): one a 1,000 chips recharged
		server.on("TOP_VIP_PLAYER", (s, in) -> {
			byte periodType = in.b(), period = in.b();
			in.l();
			int pageSize = in.b();
			if (periodType < 1 || periodType > 4)
				return error(in.code, 1, "Kỳ xếp hạng không hợp lệ");
			LocalDate today = LocalDate.now();
			LocalDate start = periodType == 1 ? today : periodType == 2 ? today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
					: periodType == 3 ? today.withDayOfMonth(1) : today.withDayOfYear(1);
			start = periodType == 1 ? start.minusDays(period) : periodType == 2 ? start.minusWeeks(period)
					: periodType == 3 ? start.minusMonths(period) : start.minusYears(period);
			LocalDate end = periodType == 1 ? start.plusDays(1) : periodType == 2 ? start.plusWeeks(1)
					: periodType == 3 ? start.plusMonths(1) : start.plusYears(1);
			long from = millis(start), to = millis(end);
			Map<GameServer.Account, Long> points = new HashMap<>();
			for (GameServer.Account account : server.accounts.values())
				for (Trans t : ledger(account))
					if (t.type.equals("RECHARGE") && t.amount > 0 && t.time >= from && t.time < to)
						points.merge(account, t.amount / 1000, Long::sum);
			return top(in, points, pageSize, 4, "Điểm VIP");
		});
		server.on("TOP_SCORE_PLAYER", (s, in) -> {
			String game = in.asc();
			in.l();
			int pageSize = in.b();
			if (!List.of(GameServer.VISIBLE_GAMES).contains(game))
				return error(in.code, 1, "Trò chơi không tồn tại");
			return top(in, scores.getOrDefault(game, Map.of()), pageSize, 4, "Điểm");
		});
		server.on("VIP.LIST_LEVEL", (s, in) -> {
			Msg ok = ok(in).b(11);
			for (int level = 0; level <= 10; level++)
				ok.b(level).str("VIP" + level).i(vipBegin(level)).i(vipBegin(level + 1) - 1).l(level * 100000L).i(level * 2);
			return ok;
		});
		server.on("VIP.GET_LEVEL_DATA", (s, in) -> {
			byte level = in.b();
			if (level < 0 || level > 10)
				return error(in.code, 1, "Cấp VIP không tồn tại");
			long point = s.account.vipPoint, missing = vipBegin(level) - point;
			return ok(in).b(level > 0 ? 1 : 0)
					.str("Điểm VIP từ " + vipBegin(level) + " đến " + (vipBegin(level + 1) - 1) + "\nThưởng lên cấp: "
							+ String.format(Locale.ROOT, "%,d", level * 100000L) + " chip\nThưởng nạp: " + level * 2 + "%")
					.str("Điểm VIP của bạn: " + point + "\n" + (missing > 0 ? "Cần thêm " + missing + " điểm" : "Bạn đã đạt cấp này"));
		});
		server.page("/assets.zip", url -> {
			try {
				ByteArrayOutputStream zip = new ByteArrayOutputStream();
				try (ZipOutputStream out = new ZipOutputStream(zip)) {
					out.putNextEntry(new ZipEntry(ASSET));
					out.write(Files.readAllBytes(Paths.get(ASSET_SOURCE)));
					out.closeEntry();
				}
				return new MockResponse().setBody(new Buffer().write(zip.toByteArray()));
			} catch (IOException e) {
				return new MockResponse().setResponseCode(500);
			}
		});
	}

	/** A ranking of the accounts by the value (highest first), numbered, with the nickname and the value. */
	private static Msg top(Req in, Map<GameServer.Account, Long> values, int pageSize, int type, String title) {
		List<Map.Entry<GameServer.Account, Long>> rows = new ArrayList<>(values.entrySet());
		rows.removeIf(e -> e.getValue() <= 0);
		rows.sort(Map.Entry.<GameServer.Account, Long>comparingByValue(Comparator.reverseOrder()));
		rows = rows.subList(0, Math.min(pageSize, rows.size()));
		Msg ok = ok(in).b(-1).str("Hạng").b(2).b(6).asc("nick").str("Người chơi").b(type).asc("value").str(title).b(rows.size());
		for (Map.Entry<GameServer.Account, Long> row : rows)
			ok.str(row.getKey().fullName).l(row.getValue());
		return ok.b(0);
	}

	static int vipBegin(int level) {
		return level == 0 ? 0 : 100 << (level - 1);
	}

	/** The VIP level (of the list's 0..10) that the points reach. */
	static int vipLevel(long point) {
		int level = 0;
		while (level < 10 && vipBegin(level + 1) <= point)
			level++;
		return level;
	}

	private static long millis(LocalDate day) {
		return day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	private List<Mail> mails(GameServer.Account account) {
		return mails.computeIfAbsent(account.id, id -> new ArrayList<>());
	}

	private Mail mail(GameServer.Account account, long id) {
		for (Mail mail : mails(account))
			if (mail.id == id)
				return mail;
		return null;
	}

	private List<Trans> ledger(GameServer.Account account) {
		return ledgers.computeIfAbsent(account.id, id -> new ArrayList<>());
	}

	private Msg unread(GameServer.Account account) {
		int count = 0;
		for (Mail mail : mails(account))
			count += mail.read ? 0 : 1;
		return new Msg("PM.UNREAD").i(count);
	}

	/**
	 * Credits (amount > 0) or debits the account's chips for a transaction of the type (RECHARGE, WITHDRAW, TRANSFER,
	 * GAME): the ledger line, a mail about it, the new balance, and for a credit the chips flying in. A recharge also
	 * earns VIP points, one a 1,000 chips.
	 */
	public void transaction(GameServer.Account account, String type, long amount, String note) {
		synchronized (server) {
			account.chip += amount;
			if (type.equals("RECHARGE") && amount > 0)
				account.vipPoint += amount / 1000;
			ledger(account).add(0, new Trans(++server.lastId, type, amount, account.chip, note));
			mail(account, SYSTEM, TRANS_TYPES.getOrDefault(type, type) + ": " + (amount > 0 ? "+" : "") + String.format(Locale.ROOT, "%,d", amount)
					+ " chip\n" + note + "\nSố dư: " + String.format(Locale.ROOT, "%,d", account.chip) + " chip");
			server.balanceChanged(account);
			if (amount > 0)
				send(account, new Msg("ANIMATE_CHIP_EXPLOSION").l(amount));
		}
	}

	/** Writes a mail to the player: a mailbox showing on one of its sockets gets it at once, each socket the unread count. */
	public void mail(GameServer.Account account, String sender, String content) {
		synchronized (server) {
			Mail mail = new Mail(++server.lastId, sender, content);
			mails(account).add(0, mail);
			for (GameServer.Session session : server.sessions)
				if (session.account == account) {
					if (subscribed.contains(session))
						session.send(new Msg("PM.CREATE").l(mail.id).str(sender).str(content));
					session.send(unread(account));
				}
		}
	}

	/** A broadcast to every player from the sender. */
	public void broadcast(String sender, String text, long senderId) {
		sendAll(new Msg("BROADCAST").str(sender).str(text).asc("").b(0).l(senderId));
	}

	/** A chat line in the channel (101: High-Low) to every player from the sender. */
	public void chat(int channel, String sender, String text, long senderId) {
		sendAll(new Msg("CHAT.MSG").b(channel).str(sender).str(text).asc("").b(0).l(senderId));
	}

	/** The ribbon banner across every player's screen. */
	public void ribbon(String text) {
		sendAll(new Msg("RIBBON_MESSAGE").str(text));
	}

	/** An alert to the player; the code adds its action (17 recharge, 18 login, 51 reload, 52 phone, 53 account). */
	public void alert(GameServer.Account account, int code, String text) {
		send(account, new Msg("ALERT").str(text).b(code));
	}

	/** The player's phone and Telegram verification as the server holds them now. */
	public void verifyStateChanged(GameServer.Account account) {
		send(account, new Msg("UPDATE_VERIFY_STATE").b(account.phoneVerified ? 1 : 0).asc("")
				.asc(account.telegramLinked ? "tg" + account.id : ""));
	}

	/** Writes a preference on the player's device. */
	public void putLocalStorage(GameServer.Account account, String pref, String key, String value) {
		send(account, new Msg("PUT_LOCAL_STORAGE").asc(pref).asc(key).asc(value));
	}

	/** Asks the player's device for a preference; its answer arrives as GET_LOCAL_STORAGE (a status and the value). */
	public void getLocalStorage(GameServer.Account account, String pref, String key) {
		send(account, new Msg("GET_LOCAL_STORAGE").asc(pref).asc(key));
	}

	/** Adds points to the player's score in the game (TOP_SCORE_PLAYER), as a match result does. */
	public void score(GameServer.Account account, String game, long points) {
		synchronized (server) {
			scores.computeIfAbsent(game, g -> new HashMap<>()).merge(account, points, Long::sum);
		}
	}

	private void send(GameServer.Account account, Msg msg) {
		synchronized (server) {
			for (GameServer.Session session : server.sessions)
				if (session.account == account)
					session.send(copy(msg));
		}
	}

	private void sendAll(Msg msg) {
		synchronized (server) {
			for (GameServer.Session session : server.sessions)
				if (session.account != null)
					session.send(copy(msg));
		}
	}

	/** Session.send consumes the frame, so each socket gets its own copy. */
	private static Msg copy(Msg msg) {
		Msg copy = new Msg("");
		copy.out.clear();
		copy.out.write(msg.out.snapshot());
		return copy;
	}
}
