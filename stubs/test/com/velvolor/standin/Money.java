package com.velvolor.standin;

import static com.velvolor.standin.GameServer.error;
import static com.velvolor.standin.GameServer.ok;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.mockwebserver.MockResponse;

/**
 * Stands in for the game server's money: recharge (scratch card, gift code, payment packages, Google Play packages),
 * withdrawal (scratch cards, bank, phone), transfers, merchants, the safe box and avatars. Balances move by the
 * amounts sent.
 */
final class Money {
	/** A withdrawal: scratch cards, a bank transfer or a phone top-up; status as the player sees it. */
	static final class Withdrawal {
		final long id, time = System.currentTimeMillis(), cost;
		final String channel, target;
		String status = "Đang xử lý";

		Withdrawal(long id, String channel, String target, long cost) {
			this.id = id;
			this.channel = channel;
			this.target = target;
			this.cost = cost;
		}
	}

	/** A card bought by WITHDRAW_BY_SC. */
	static final class Card {
		final long time = System.currentTimeMillis();
		final String txId, type, pin, serial;
		final int value;

		Card(String txId, String type, int value, String pin, String serial) {
			this.txId = txId;
			this.type = type;
			this.value = value;
			this.pin = pin;
			this.serial = serial;
		}
	}

	/** A step-1 request waiting for its step 2: what it moves, and the verified token its OTP must carry. */
	private static final class Pending {
		final String token;
		final boolean otp;
		final Runnable commit;

		Pending(String token, boolean otp, Runnable commit) {
			this.token = token;
			this.otp = otp;
			this.commit = commit;
		}
	}

	// {code, name, minPin, maxPin, minSerial, maxSerial, serialRequired}; the limits differ from one type to another
	private static final Object[][] CARD_TYPES = {
			{"VIETTEL", "Viettel", 13, 15, 11, 15, 1},
			{"MOBIFONE", "Mobifone", 12, 12, 15, 15, 1},
			{"VINAPHONE", "Vinaphone", 14, 14, 14, 14, 1}};

	// {denomination, chips, promotion %} of a recharge card
	private static final int[][] SC_RATES = {{10000, 8000, 0}, {20000, 16000, 0}, {50000, 40000, 0},
			{100000, 80000, 0}, {200000, 160000, 5}, {500000, 400000, 10}};

	// {value, chips per card} of a card to withdraw, and how many of each a type has in stock
	private static final int[][] SC_PRICES = {{10000, 12000}, {20000, 24000}, {50000, 60000}, {100000, 120000}};
	private static final int[] SC_STOCK = {10, 5, 3, 2};

	// packages by channel: {code, money, chips, promotion %}
	private static final Map<String, Object[][]> PACKAGES = new HashMap<>();

	static {
		PACKAGES.put("BANK", new Object[][] {{"BANK_50K", 50000, 50000, 0}, {"BANK_200K", 200000, 200000, 5},
				{"BANK_500K", 500000, 500000, 10}});
		PACKAGES.put("MOMO", new Object[][] {{"MOMO_20K", 20000, 20000, 0}, {"MOMO_100K", 100000, 100000, 3}});
		PACKAGES.put("GOOGLE", new Object[][] {{"chip_22k", 22000, 20000, 0}, {"chip_109k", 109000, 100000, 10}});
	}

	// withdrawal channels: chips per unit of money x1000, denominations
	private static final Map<String, int[]> WALLET_RATES = Map.of("BANK", new int[] {1200, 100000, 200000, 500000, 1000000},
			"PHONE", new int[] {1250, 10000, 20000, 50000, 100000});
	private static final String[][] BANKS = {{"VCB", "Vietcombank"}, {"TCB", "Techcombank"}, {"BIDV", "BIDV"},
			{"ACB", "ACB"}};

	static final int TRANSFER_RECEIVED_PCT = 98, TRANSFER_MIN = 10000, AVATARS = 30;

	private final GameServer server;
	/** Gift codes not used yet, with the chips each gives; the operator may add some. */
	final Map<String, Long> giftCodes = new HashMap<>(Map.of("VELVOLOR100K", 100000L, "CHAOXUAN", 50000L));
	final Set<String> usedGiftCodes = new HashSet<>(), usedPins = new HashSet<>();
	/** The Google Play purchases credited (their transaction data). */
	final Set<String> purchases = new HashSet<>();
	final Map<GameServer.Account, List<Card>> cards = new HashMap<>();
	final Map<GameServer.Account, List<Withdrawal>> withdrawals = new HashMap<>();
	/** Payment orders of RECHARGE_BY_URL not paid yet: order code -> {account, package}. */
	final Map<String, Object[]> orders = new LinkedHashMap<>();
	final List<GameServer.Account> merchants = new ArrayList<>();
	private final Map<String, Pending> pending = new HashMap<>(); // "<code>:<account id>" -> its step 2

	Money(GameServer server) {
		this.server = server;
		String[][] merchants = {{"dailyhanoi", "Đại lý Hà Nội", "0901000001"}, {"dailysaigon", "Đại lý Sài Gòn", "0901000002"}};
		for (String[] m : merchants) {
			GameServer.Account a = server.register(m[0], Long.toString(server.random.nextLong()));
			a.fullName = m[1];
			a.phone = m[2];
			a.phoneVerified = true;
			this.merchants.add(a);
		}
		rechargeCommands();
		withdrawCommands();
		server.on("TRANSFER", this::transfer);
		server.on("LIST_MERCHANT", (s, in) -> {
			in.l();
			in.b();
			Msg ok = columns(ok(in), -1, new Object[][] {{6, "NAME", "Đại lý"}, {5, "PHONE", "Điện thoại"},
					{5, "NICK", "Tài khoản"}, {5, "FB", "FB"}, {6, "SELECT", ""}}).b(this.merchants.size());
			for (GameServer.Account m : this.merchants)
				ok.str(m.fullName).asc(m.phone).asc(m.nickName).asc(m.nickName + ".vv").str("");
			return ok.b(0);
		});
		server.on("LOCK_CHIP_BAL", (s, in) -> {
			long amount = in.l();
			GameServer.Account a = s.account;
			if (amount <= 0 || amount > a.chip)
				return error(in.code, 1, "Số chip không hợp lệ");
			a.chip -= amount;
			a.lockedChip += amount;
			server.balanceChanged(a);
			return ok(in);
		});
		server.on("UNLOCK_CHIP_BAL", (s, in) -> {
			long amount = in.l();
			String phone = server.verifiedPhone(in.lasc());
			GameServer.Account a = s.account;
			if (a.phone.isEmpty() || !a.phone.equals(phone))
				return error(in.code, 1, "Mã xác thực không đúng");
			if (amount <= 0 || amount > a.lockedChip)
				return error(in.code, 1, "Không đủ chip trong két");
			a.lockedChip -= amount;
			a.chip += amount;
			server.balanceChanged(a);
			return ok(in);
		});
		server.on("LIST_AVATAR", (s, in) -> {
			in.asc();
			int start = Math.max(1, in.s()), count = in.b(), last = Math.min(AVATARS, start + count - 1);
			Msg ok = ok(in).b(Math.max(0, last - start + 1));
			for (int id = start; id <= last; id++)
				ok.s(id).asc("avatar" + id).s(avatarCost(id));
			return ok.s(start > count ? start - count : -1).s(last < AVATARS ? last + 1 : -1);
		});
		server.on("BUY_AVATAR", (s, in) -> {
			short id = in.s();
			if (id < 1 || id > AVATARS)
				return error(in.code, 1, "Không có ảnh đại diện này");
			GameServer.Account a = s.account;
			if (a.chip < avatarCost(id))
				return error(in.code, 17, "Bạn không đủ chip để đổi ảnh đại diện.");
			a.avatarId = id;
			move(a, "AVATAR", -avatarCost(id), "Ảnh đại diện " + id);
			return ok(in);
		});
	}

	private static Object[] cardType(String code) {
		for (Object[] type : CARD_TYPES)
			if (type[0].equals(code))
				return type;
		return null;
	}

	/** 1,000 to 5,000 chips. */
	static int avatarCost(int id) {
		return 1000 * (1 + id % 5);
	}

	/** Adds the amount to the account's chips for a transaction of the type (its note says what): the ledger and a mail. */
	private void move(GameServer.Account a, String type, long amount, String note) {
		server.transaction(a, type, amount, note);
	}

	private void rechargeCommands() {
		server.on("GET_SC_RECHARGE_DATA", (s, in) -> {
			in.asc();
			in.b();
			Msg ok = ok(in).b(SC_RATES.length);
			for (int[] rate : SC_RATES)
				ok.i(rate[0]).i(rate[1]).i(rate[2]);
			ok.b(CARD_TYPES.length);
			for (Object[] type : CARD_TYPES) {
				ok.asc((String) type[0]).str((String) type[1]);
				for (int i = 2; i < 7; i++)
					ok.b((Integer) type[i]);
				ok.b(SC_RATES.length);
				for (int[] rate : SC_RATES)
					ok.l(rate[0]);
			}
			return ok;
		});
		server.on("RECHARGE_BY_SC", (s, in) -> {
			String type = in.asc(), pin = in.asc(), serial = in.asc(), captcha = in.asc();
			boolean shown = server.captcha(in.l(), captcha);
			long denomination = in.l();
			Object[] cardType = cardType(type);
			if (!shown)
				return error(in.code, 1, "Mã xác nhận không đúng");
			if (cardType == null)
				return error(in.code, 1, "Loại thẻ không hợp lệ");
			if (!pin.matches("\\d{" + cardType[2] + "," + cardType[3] + "}")
					|| !serial.matches("\\d{" + cardType[4] + "," + cardType[5] + "}"))
				return error(in.code, 1, "Mã thẻ hoặc số seri không hợp lệ");
			if (!usedPins.add(type + ":" + pin))
				return error(in.code, 1, "Thẻ đã được sử dụng");
			for (int[] rate : SC_RATES) {
				if (rate[0] == denomination) {
					long chips = rate[1] + rate[1] * rate[2] / 100;
					move(s.account, "RECHARGE", chips, "Thẻ " + cardType[1] + " " + denomination);
					return ok(in).l(chips);
				}
			}
			return error(in.code, 1, "Mệnh giá không hợp lệ");
		});
		server.on("RECHARGE_BY_GIFT_CODE", (s, in) -> {
			String code = in.asc(), captcha = in.asc();
			if (!server.captcha(in.l(), captcha))
				return error(in.code, 1, "Mã xác nhận không đúng");
			if (usedGiftCodes.contains(code))
				return error(in.code, 1, "Mã quà tặng đã được sử dụng");
			Long value = giftCodes.remove(code);
			if (value == null)
				return error(in.code, 1, "Mã quà tặng không tồn tại");
			usedGiftCodes.add(code);
			move(s.account, "RECHARGE", value, "Mã quà tặng " + code);
			return ok(in).l(value);
		});
		for (String code : new String[] {"GET_URL_RECHARGE_DATA", "GET_GOOGLE_RECHARGE_DATA"}) {
			server.on(code, (s, in) -> {
				in.asc();
				in.b();
				Object[][] packages = PACKAGES.getOrDefault(in.asc(), new Object[0][]);
				Msg ok = ok(in).b(packages.length);
				for (Object[] p : packages)
					ok.asc((String) p[0]).i((Integer) p[1]).i((Integer) p[2]).i((Integer) p[3]);
				return ok;
			});
		}
		// A bank transfer shows a QR code with the account and the order code to write; an e-wallet opens its page
		server.on("RECHARGE_BY_URL", (s, in) -> {
			String code = in.asc(), channel = in.asc();
			for (Object[] p : PACKAGES.getOrDefault(channel, new Object[0][])) {
				if (p[0].equals(code) && !channel.equals("GOOGLE")) {
					String order = "NAP" + (++server.lastId);
					orders.put(order, new Object[] {s.account, p});
					if (channel.equals("MOMO"))
						return ok(in).lasc("https://" + s.host + "/pay.jsp?order=" + order).b(0).str("");
					return ok(in).lasc("https://" + s.host + "/qr.png?order=" + order).b(1).str("Header==Chuyển khoản "
							+ String.format(Locale.ROOT, "%,d", p[1]) + " đ\nNote==Ghi đúng nội dung chuyển khoản\nFooter==Vietcombank 0011000123456, nội dung "
							+ order + "\nPhoneNum==0901000009\nCode==" + order + "\n");
				}
			}
			return error(in.code, 1, "Gói nạp không tồn tại");
		});
		// A purchase Google Play confirmed: its package's chips with the bonus, once
		server.on("RECHARGE_BY_GOOGLE", (s, in) -> {
			String code = in.asc(), purchase = in.lasc();
			in.lasc();
			for (Object[] p : PACKAGES.get("GOOGLE")) {
				if (p[0].equals(code)) {
					if (!purchases.add(purchase))
						return error(in.code, 1, "Giao dịch đã được ghi nhận");
					long chips = (Integer) p[2] + (long) (Integer) p[2] * (Integer) p[3] / 100;
					move(s.account, "RECHARGE", chips, "Google Play " + code);
					return ok(in).l(chips);
				}
			}
			return error(in.code, 1, "Gói nạp không tồn tại");
		});
		server.page("/qr.png", url -> {
			try {
				return orders.containsKey(url.queryParameter("order")) ? new MockResponse().setBody(GameServer.png(240, 240))
						: new MockResponse().setResponseCode(404);
			} catch (IOException e) {
				return new MockResponse().setResponseCode(500);
			}
		});
		server.page("/pay.jsp", url -> {
			Object[] order = orders.get(url.queryParameter("order"));
			return order == null ? new MockResponse().setResponseCode(404)
					: new MockResponse().setBody("<html><body>Thanh toán " + ((Object[]) order[1])[1] + " đ</body></html>");
		});
	}

	private void withdrawCommands() {
		server.on("WITHDRAW_BY_SC", (s, in) -> {
			GameServer.Account a = s.account;
			switch (in.b()) {
				case 3: {
					Msg ok = ok(in).b(CARD_TYPES.length);
					for (Object[] type : CARD_TYPES) {
						ok.asc((String) type[0]).str((String) type[1]).b(SC_PRICES.length);
						for (int i = 0; i < SC_PRICES.length; i++)
							ok.i(SC_PRICES[i][0]).i(SC_STOCK[i]);
					}
					ok.b(SC_PRICES.length);
					for (int[] price : SC_PRICES)
						ok.i(price[0]).asc(price[0] / 1000 + "K").i(price[1] * 1000);
					return ok;
				}
				case 1: {
					String type = in.asc();
					int value = in.i();
					short quantity = in.s();
					int index = -1;
					for (int i = 0; i < SC_PRICES.length; i++)
						if (SC_PRICES[i][0] == value)
							index = i;
					Object[] cardType = cardType(type);
					if (cardType == null || index < 0 || quantity < 1 || quantity > SC_STOCK[index])
						return error(in.code, 1, "Thẻ không hợp lệ");
					long cost = (long) SC_PRICES[index][1] * quantity;
					if (cost > a.chip)
						return error(in.code, 17, "Bạn không đủ chip để đổi thẻ.");
					String txId = "SC" + (++server.lastId);
					return ask(s, in, txId, a.phoneVerified, () -> {
						Withdrawal w = withdraw(a, "SC", quantity + " x " + type + " " + value, cost);
						for (int i = 0; i < quantity; i++)
							cards.computeIfAbsent(a, k -> new ArrayList<>()).add(new Card(txId, type, value,
									digits((Integer) cardType[3]), digits((Integer) cardType[5])));
						w.status = "Thành công";
					}).asc(txId).b(a.phoneVerified ? 1 : 0);
				}
				default:
					return commit(s, in, in.lasc());
			}
		});
		server.on("LIST_SCRATCH_CARD", (s, in) -> {
			int quantity = in.s();
			List<Card> list = cards.getOrDefault(s.account, List.of());
			list = list.subList(Math.max(0, list.size() - quantity), list.size());
			Msg ok = columns(ok(in), -1, new Object[][] {{5, "TRANS_ID", "Giao dịch"}, {6, "CARD_TYPE", "Loại thẻ"},
					{8, "VALUE", "Mệnh giá"}, {5, "PIN", "Mã thẻ"}, {5, "SERIAL", "Số seri"}, {7, "TIME", "Ngày mua"}})
					.b(list.size());
			for (int i = list.size() - 1; i >= 0; i--) {
				Card c = list.get(i);
				ok.asc(c.txId).str(c.type).l(c.value).asc(c.pin).asc(c.serial).l(c.time);
			}
			return ok.b(0);
		});
		server.on("GET_COMBO_DATA", (s, in) -> {
			if (!in.asc().equals("BANK"))
				return error(in.code, 1, "Không có danh sách này");
			Msg ok = ok(in).i(BANKS.length);
			for (String[] bank : BANKS)
				ok.str(bank[0]).str(bank[1]);
			return ok;
		});
		server.on("WITHDRAW_BY_WALLET", (s, in) -> {
			String channel = in.asc();
			int[] rates = WALLET_RATES.get(channel);
			if (rates == null)
				return error(in.code, 1, "Kênh rút không hỗ trợ: " + channel);
			switch (in.b()) {
				case 3: {
					Msg ok = ok(in).i(rates[0]).b(rates.length - 1);
					for (int i = 1; i < rates.length; i++)
						ok.i(rates[i]);
					return ok;
				}
				case 1: {
					String target = in.asc();
					if (channel.equals("BANK")) {
						String owner = in.asc(), bank = in.asc();
						boolean known = false;
						for (String[] b : BANKS)
							known |= b[0].equals(bank);
						if (!known || !target.matches("\\d{6,20}") || owner.length() < 3)
							return error(in.code, 1, "Thông tin tài khoản không hợp lệ");
						target = bank + " " + target + " " + owner;
					} else if (!target.matches("0\\d{9,10}")) {
						return error(in.code, 1, "Số điện thoại không hợp lệ");
					}
					long amount = in.l(), cost = amount * rates[0] / 1000;
					if (amount < rates[1])
						return error(in.code, 1, "Số tiền tối thiểu là " + rates[1]);
					GameServer.Account a = s.account;
					if (cost > a.chip)
						return error(in.code, 17, "Bạn không đủ chip để rút " + amount + " đ.");
					// the bank asks an OTP when the server requires phone verification, a top-up when the phone is verified
					boolean otp = channel.equals("BANK") ? server.phoneVerificationRequired : a.phoneVerified;
					String due = Long.toString(System.currentTimeMillis() + 300000), what = target;
					return ask(s, in, due, otp, () -> withdraw(a, channel, what, cost)).asc(due).b(otp ? 1 : 0);
				}
				default:
					return commit(s, in, in.lasc());
			}
		});
		server.on("LIST_WITHDRAW_TRANS", (s, in) -> {
			in.asc();
			in.b();
			long maxId = in.l();
			int size = in.b();
			List<Withdrawal> page = new ArrayList<>();
			List<Withdrawal> all = withdrawals.getOrDefault(s.account, List.of());
			for (int i = all.size() - 1; i >= 0 && page.size() <= size; i--)
				if (maxId < 0 || all.get(i).id < maxId)
					page.add(all.get(i));
			boolean more = page.size() > size;
			if (more)
				page.remove(size);
			Msg ok = maxId < 0 ? columns(ok(in), 0, new Object[][] {{51, "ID", "Mã"}, {7, "TIME", "Thời gian"},
					{5, "CHANNEL", "Hình thức"}, {6, "TARGET", "Nhận"}, {8, "COST", "Số chip"}, {6, "STATUS", "Trạng thái"}})
					: ok(in);
			ok.b(page.size());
			for (Withdrawal w : page)
				ok.l(w.id).l(w.time).asc(w.channel).str(w.target).l(w.cost).str(w.status);
			return ok.b(more ? 1 : 0);
		});
	}

	private Withdrawal withdraw(GameServer.Account a, String channel, String target, long cost) {
		Withdrawal w = new Withdrawal(++server.lastId, channel, target, cost);
		withdrawals.computeIfAbsent(a, k -> new ArrayList<>()).add(w);
		move(a, "WITHDRAW", -cost, channel + " " + target);
		return w;
	}

	private Msg transfer(GameServer.Session s, Req in) throws IOException {
		GameServer.Account a = s.account;
		switch (in.b()) {
			case 3:
				return ok(in).s(TRANSFER_RECEIVED_PCT).str("Người nhận được " + TRANSFER_RECEIVED_PCT
						+ "% số chip chuyển. Chuyển tối thiểu " + TRANSFER_MIN + " chip.").i(TRANSFER_MIN);
			case 1: {
				String recipient = in.str();
				long amount = in.l();
				in.b();
				String purpose = in.str();
				GameServer.Account to = server.account(recipient);
				if (to == null || to == a)
					return error(in.code, 1, "Người nhận không hợp lệ: " + recipient);
				if (amount < TRANSFER_MIN)
					return error(in.code, 1, "Số chip tối thiểu là " + TRANSFER_MIN);
				if (amount > a.chip)
					return error(in.code, 17, "Bạn không đủ chip để chuyển.");
				String token = "TF" + (++server.lastId);
				return ask(s, in, token, a.phoneVerified, () -> {
					move(a, "TRANSFER", -amount, "Chuyển cho " + to.nickName + ": " + purpose);
					move(to, "TRANSFER", amount * TRANSFER_RECEIVED_PCT / 100, "Nhận từ " + a.nickName + ": " + purpose);
				}).asc(token).b(a.phoneVerified ? 1 : 0);
			}
			default:
				return commit(s, in, in.lasc());
		}
	}

	/** Keeps a step 1 for its step 2; with otp the step 2 must carry the code an OTP sent for the token gave. */
	private Msg ask(GameServer.Session s, Req in, String token, boolean otp, Runnable commit) {
		pending.put(in.code + ":" + s.account.id, new Pending(token, otp, commit));
		return ok(in);
	}

	private Msg commit(GameServer.Session s, Req in, String verifyCode) {
		Pending p = pending.get(in.code + ":" + s.account.id);
		if (p == null)
			return error(in.code, 1, "Không có giao dịch đang chờ");
		if (p.otp && !p.token.equals(server.verifiedPhone(verifyCode)))
			return error(in.code, 1, "Mã OTP không đúng");
		pending.remove(in.code + ":" + s.account.id);
		p.commit.run();
		return ok(in);
	}

	private String digits(int length) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < length; i++)
			text.append(server.random.nextInt(10));
		return text.toString();
	}

	/** The first page of a remote-data table: the id column (-1: none), no index column, the columns {type, code, title}. */
	private static Msg columns(Msg ok, int idColumn, Object[][] columns) {
		ok.b(idColumn).str("").b(columns.length);
		for (Object[] c : columns)
			ok.b((Integer) c[0]).asc((String) c[1]).str((String) c[2]);
		return ok;
	}
}
