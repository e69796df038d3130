package com.velvolor.standin;

import static com.velvolor.standin.GameServer.error;
import static com.velvolor.standin.GameServer.ok;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the game server's slot machines and mini poker (SLOT_GAME.*) and its game guides (GET_GAME_GUIDE).
 * Reels and cards are drawn from the server's random source and paid from the lines and bet sent; the balance, the
 * pots, each player's free spins, chests and history, the top lists and the jackpot winners follow what was played.
 * A jackpot or a big win is announced to every player (NOTIFY_JACKPOT type 0 or 1) once the reels have stopped.
 */
public final class Slots {
	/** A spin in real money, as the history and top lists show it. */
	public static final class Play {
		public final String game, player;
		public final int bet, lines;
		/** The symbols drawn, row by row from the top (row × reels + reel), or the five cards' server ids. */
		public final byte[] drawn;
		public final long win;
		public final boolean jackpot;
		final long time = System.currentTimeMillis();

		Play(String game, String player, int bet, int lines, byte[] drawn, long win, boolean jackpot) {
			this.game = game;
			this.player = player;
			this.bet = bet;
			this.lines = lines;
			this.drawn = drawn;
			this.win = win;
			this.jackpot = jackpot;
		}
	}

	static final String MINI_POKER = "mini_poker";
	private static final int[] BETS = {100, 1000, 10000};
	private static final byte[][] LINES_5X3 = {{1, 1, 1, 1, 1}, {0, 0, 0, 0, 0}, {2, 2, 2, 2, 2}, {0, 1, 2, 1, 0},
			{2, 1, 0, 1, 2}, {0, 0, 1, 2, 2}, {2, 2, 1, 0, 0}, {1, 0, 0, 0, 1}, {1, 2, 2, 2, 1}, {0, 1, 1, 1, 0}};
	private static final byte[][] LINES_3X3 = {{1, 1, 1}, {0, 0, 0}, {2, 2, 2}, {0, 1, 2}, {2, 1, 0}};
	// {symbol, count from the first reel, prize (0 rate × bet, 10 the pot, 11 free spins, 12 chests), rate or count}
	private static final int[][] PAYOUTS_5X3 = {{0, 5, 10, 0}, {0, 4, 0, 100}, {0, 3, 0, 20}, {1, 5, 11, 10},
			{1, 4, 11, 5}, {1, 3, 11, 2}, {2, 5, 12, 5}, {2, 4, 12, 2}, {2, 3, 12, 1}, {3, 5, 0, 50}, {3, 4, 0, 15},
			{3, 3, 0, 5}, {4, 5, 0, 30}, {4, 4, 0, 10}, {4, 3, 0, 4}, {5, 5, 0, 20}, {5, 4, 0, 8}, {5, 3, 0, 3},
			{6, 5, 0, 10}, {6, 4, 0, 5}, {6, 3, 0, 2}};
	private static final int[][] PAYOUTS_3X3 = {{0, 3, 10, 0}, {1, 3, 0, 30}, {2, 3, 0, 20}, {3, 3, 0, 10},
			{4, 3, 0, 5}, {5, 3, 0, 3}};
	private static final int[] CHEST_RATES = {1, 2, 3, 5, 10, 20, 50};
	// Mini poker bands as the client draws them (poker_band@<band>): {name, rate × bet (0: the pot), sample cards}
	private static final String[] BANDS = {"", "Mậu thầu", "Đôi", "Thú", "Sám cô", "Sảnh", "Thùng", "Cù lũ", "Tứ quý",
			"Thùng phá sảnh", "Thùng phá sảnh lớn"};
	private static final int[] BAND_RATES = {0, 0, 1, 3, 6, 10, 15, 30, 100, 500, 0};
	private static final byte[][] BAND_SAMPLES = {{}, {}, {11, 50, 15, 31, 47}, {10, 23, 29, 42, 0}, {6, 19, 32, 40, 8},
			{3, 17, 31, 45, 7}, {27, 30, 33, 35, 37}, {12, 25, 38, 11, 24}, {0, 13, 26, 39, 12}, {4, 5, 6, 7, 8},
			{48, 49, 50, 51, 39}};
	private static final Map<String, String> GUIDES = new HashMap<>();

	static {
		String slot = "Chọn mức cược và các dòng cược rồi bấm QUAY. Dòng thắng khi các biểu tượng giống nhau liền nhau"
				+ " từ cuộn đầu tiên bên trái. Đủ biểu tượng hũ trên một dòng là nổ hũ.";
		for (String game : new String[] {"olympus_slot", "aladdin_slot", "one_piece_slot", "avenger_slot", "lady_slot",
				"oracle_slot", "mario_slot"})
			GUIDES.put(game, slot);
		GUIDES.put(MINI_POKER, "Mỗi lượt quay chia năm lá bài. Bộ bài càng mạnh thưởng càng lớn; thùng phá sảnh lớn nổ hũ.");
		GUIDES.put("hl_bet_0", "Đặt cửa Tài (tổng ba xúc xắc từ 11 đến 18) hoặc Xỉu (từ 3 đến 10) trước khi hết giờ."
				+ " Mỗi phiên chỉ được đặt một cửa; phần chênh lệch giữa hai cửa được hoàn lại.");
		GUIDES.put("hl_bet_event_0", "Chuỗi thắng hoặc thua dài nhất trong ngày, tuần, tháng nhận thưởng theo bảng xếp hạng.");
		GUIDES.put("0", "Phỏm: mỗi người 9 lá, ăn bài và hạ phỏm.\nAi ù hoặc ít điểm nhất thắng.");
		GUIDES.put("1", "Tiến lên miền Nam: mỗi người 13 lá.\nĐánh hết bài trước thì thắng.");
		GUIDES.put("sam", "Sâm lốc: mỗi người 10 lá.\nBáo sâm để ăn gấp đôi.");
		GUIDES.put("maubinh", "Mậu binh: xếp 13 lá thành 3 chi.\nChi sau mạnh hơn chi trước.");
		GUIDES.put("poker", "Poker: 2 lá riêng và 5 lá chung.\nBộ 5 lá mạnh nhất thắng.");
		GUIDES.put("lieng", "Liêng: mỗi người 3 lá.\nSáp, liêng, ảnh rồi đến điểm.");
		GUIDES.put("chuong", "Chương: mỗi người 3 lá.\nTổng điểm cao nhất thắng.");
	}

	private final GameServer server;
	private final List<Play> jackpots = new ArrayList<>();

	Slots(GameServer server) {
		this.server = server;
		server.on("GET_GAME_GUIDE", (s, in) -> {
			String guide = GUIDES.get(in.asc());
			return guide == null ? error(in.code, 1, "Chưa có hướng dẫn cho trò chơi này") : ok(in).str(guide);
		});
		server.on("SLOT_GAME.GET_SLOT_DATA", (s, in) -> slotData(in, in.asc()));
		server.on("SLOT_GAME.GET_PROMOTION", (s, in) -> {
			in.asc();
			return ok(in).l(System.currentTimeMillis()).b(0);
		});
		server.on("SLOT_GAME.GET_POT_AMOUNT", (s, in) -> {
			String game = in.asc();
			int bet = in.i();
			in.b();
			return ok(in).l(pot(game, bet));
		});
		server.on("SLOT_GAME.GET_INVENTORY", (s, in) -> {
			String game = in.asc();
			int bet = in.i();
			in.b();
			long[] inventory = inventory(s.account, game, bet);
			return ok(in).l(inventory[0]).l(inventory[1]);
		});
		server.on("SLOT_GAME.SPIN", this::spin);
		server.on("SLOT_GAME.OPEN_CHEST", this::openChest);
		server.on("SLOT_GAME.GET_PAYOUT", (s, in) -> {
			in.asc();
			Msg ok = ok(in).b(BANDS.length - 2);
			for (int band = BANDS.length - 1; band >= 2; band--)
				ok.str(BANDS[band]).bytes(BAND_SAMPLES[band]).i(BAND_RATES[band] * 100);
			return ok;
		});
		for (String list : new String[] {"LIST_TOP_PLAYER", "LIST_RANK", "LIST_JACKPOT", "LIST_HISTORY"})
			server.on("SLOT_GAME." + list, (s, in) -> list(s, in, list));
	}

	private static boolean threeByThree(String game) {
		return game.equals("mario_slot") || game.equals("holy_sword_slot");
	}

	private Msg slotData(Req in, String game) {
		Msg ok = ok(in);
		if (game.equals(MINI_POKER)) {
			ok.b(BETS.length);
			for (int bet : BETS)
				ok.i(bet);
			return ok;
		}
		byte[][] lines = threeByThree(game) ? LINES_3X3 : LINES_5X3;
		int[][] payouts = threeByThree(game) ? PAYOUTS_3X3 : PAYOUTS_5X3;
		ok.b(lines.length);
		for (int i = 0; i < lines.length; i++)
			ok.b(i + 1).bytes(lines[i]);
		ok.b(payouts.length);
		for (int[] payout : payouts)
			ok.b(1).b(payout[0]).b(payout[1]).b(payout[2]).i(payout[3] * 100);
		int chests = threeByThree(game) ? 0 : CHEST_RATES.length;
		ok.b(chests);
		for (int i = 0; i < chests; i++)
			ok.b(i).b(0).i(CHEST_RATES[i] * 100).str("x" + CHEST_RATES[i]);
		ok.b(BETS.length);
		for (int bet : BETS)
			ok.i(bet);
		return ok;
	}

	private long pot(String game, int bet) {
		return server.pots.computeIfAbsent(game, g -> new LinkedHashMap<>()).computeIfAbsent(bet, b -> b * 5000L);
	}

	private static long[] inventory(GameServer.Account account, String game, int bet) {
		return account.slotInventory.computeIfAbsent(game + ":" + bet, key -> new long[2]);
	}

	private Msg spin(GameServer.Session s, Req in) throws IOException {
		String game = in.asc();
		in.b();
		int bet = in.i();
		if (game.equals(MINI_POKER))
			return pokerSpin(s, in, bet);
		boolean real = in.b() == 1 && bet > 0;
		byte[] lineIds = in.bytes();
		boolean small = threeByThree(game);
		byte[][] lines = small ? LINES_3X3 : LINES_5X3;
		if (lineIds.length == 0)
			return error(in.code, 1, "Hãy chọn dòng cược");
		for (byte id : lineIds)
			if (id < 1 || id > lines.length)
				return error(in.code, 1, "Dòng cược không hợp lệ: " + id);
		GameServer.Account a = s.account;
		long[] inventory = inventory(a, game, bet);
		long free = real ? Math.min(inventory[0], lineIds.length) : 0;
		long cost = real ? (lineIds.length - free) * bet : 0;
		if (a.chip < cost)
			return error(in.code, 17, "Bạn không đủ Chip để quay");
		int reels = small ? 3 : 5;
		byte[] drawn = new byte[reels * 3];
		for (int i = 0; i < drawn.length; i++)
			drawn[i] = (byte) server.random.nextInt(small ? 6 : 7);
		long win = 0, pot = pot(game, bet) + cost / 50;
		int spins = 0, chests = 0;
		boolean jackpot = false;
		List<int[]> lineWins = new ArrayList<>();
		for (byte id : lineIds) {
			byte[] line = lines[id - 1];
			byte symbol = drawn[line[0] * reels];
			int run = 1;
			while (run < reels && drawn[line[run] * reels + run] == symbol)
				run++;
			for (int[] payout : small ? PAYOUTS_3X3 : PAYOUTS_5X3) {
				if (payout[0] != symbol || payout[1] != run)
					continue;
				if (payout[2] == 10) {
					jackpot = true;
					win += real ? pot : bet * 5000L;
					pot = bet * 5000L;
				} else if (payout[2] == 11) {
					spins += payout[3];
				} else if (payout[2] == 12) {
					chests += payout[3];
				} else {
					win += (long) payout[3] * bet;
				}
				lineWins.add(new int[] {id, payout[2], payout[3] * 100});
			}
		}
		boolean bigWin = !jackpot && win >= 10L * lineIds.length * bet;
		if (real) {
			server.pots.get(game).put(bet, pot);
			a.chip += win - cost;
			inventory[0] += spins - free;
			inventory[1] += chests;
			a.slotPlays.add(new Play(game, a.fullName, bet, lineIds.length, drawn, win, jackpot));
			announce(a, game, bet, win, jackpot, bigWin);
		}
		Msg ok = ok(in).bytes(drawn).i(0).l(win).l(pot).b(jackpot ? 1 : 0).b(lineWins.size());
		for (int[] lineWin : lineWins)
			ok.b(lineWin[0]).b(lineWin[1]).i(lineWin[2]);
		return ok.b(bigWin ? 1 : 0).b(spins).b(chests);
	}

	/** After the reels stop: the player's new balance, and a jackpot or big win told to every player. */
	private void announce(GameServer.Account a, String game, int bet, long win, boolean jackpot, boolean bigWin) {
		if (jackpot)
			jackpots.add(a.slotPlays.get(a.slotPlays.size() - 1));
		server.later(2500, () -> {
			server.balanceChanged(a);
			if (jackpot || bigWin)
				for (GameServer.Session session : server.sessions)
					session.send(new Msg("NOTIFY_JACKPOT").asc(game).b(0).i(bet).str(a.fullName).l(win).b(jackpot ? 0 : 1));
		});
	}

	private Msg pokerSpin(GameServer.Session s, Req in, int bet) {
		GameServer.Account a = s.account;
		if (bet <= 0)
			return error(in.code, 1, "Mức cược không hợp lệ");
		if (a.chip < bet)
			return error(in.code, 17, "Bạn không đủ Chip để quay");
		List<Byte> deck = new ArrayList<>();
		for (int id = 0; id < 52; id++)
			deck.add((byte) id);
		byte[] cards = new byte[5];
		for (int i = 0; i < cards.length; i++)
			cards[i] = deck.remove(server.random.nextInt(deck.size()));
		int band = band(cards);
		long pot = pot(MINI_POKER, bet) + bet / 50;
		boolean jackpot = band == 10;
		long win = jackpot ? pot : (long) BAND_RATES[band] * bet;
		if (jackpot)
			pot = bet * 5000L;
		server.pots.get(MINI_POKER).put(bet, pot);
		a.chip += win - bet;
		a.slotPlays.add(new Play(MINI_POKER, a.fullName, bet, 1, cards, win, jackpot));
		announce(a, MINI_POKER, bet, win, jackpot, !jackpot && win >= 10L * bet);
		return ok(in).bytes(cards).b(band).i(0).l(win).l(pot).b(jackpot ? 1 : 0);
	}

	/** The poker band of five cards (server ids: suit × 13 + rank − 1), 1 for a high card to 10 for a royal flush. */
	static int band(byte[] cards) {
		int[] count = new int[13];
		boolean flush = true;
		for (byte card : cards) {
			count[card % 13]++;
			flush &= card / 13 == cards[0] / 13;
		}
		int[] sorted = count.clone();
		Arrays.sort(sorted);
		int top = sorted[12], second = sorted[11];
		boolean royal = count[0] == 1 && count[9] == 1 && count[10] == 1 && count[11] == 1 && count[12] == 1;
		boolean straight = royal;
		for (int low = 0; low + 4 < 13 && !straight; low++)
			straight = count[low] == 1 && count[low + 1] == 1 && count[low + 2] == 1 && count[low + 3] == 1 && count[low + 4] == 1;
		if (straight && flush)
			return royal ? 10 : 9;
		if (top == 4)
			return 8;
		if (top == 3 && second == 2)
			return 7;
		if (flush)
			return 6;
		if (straight)
			return 5;
		if (top == 3)
			return 4;
		return top == 2 ? (second == 2 ? 3 : 2) : 1;
	}

	private Msg openChest(GameServer.Session s, Req in) throws IOException {
		String game = in.asc();
		in.b();
		int bet = in.i();
		int quantity = in.b();
		long[] inventory = inventory(s.account, game, bet);
		if (quantity <= 0 || inventory[1] < quantity)
			return error(in.code, 1, "Bạn không đủ rương để mở");
		byte[] items = new byte[quantity];
		long win = 0;
		for (int i = 0; i < quantity; i++) {
			items[i] = (byte) server.random.nextInt(CHEST_RATES.length);
			win += (long) CHEST_RATES[items[i]] * bet;
		}
		inventory[1] -= quantity;
		s.account.chip += win;
		server.balanceChanged(s.account);
		return ok(in).bytes(items).l(win);
	}

	/** The side panels: top players, ranks, jackpot winners and the player's own history, from what was played. */
	private Msg list(GameServer.Session s, Req in, String list) throws IOException {
		String game = in.asc();
		in.b();
		int bet = game.equals(MINI_POKER) ? 0 : in.i();
		List<Play> plays = new ArrayList<>();
		if (list.equals("LIST_HISTORY")) {
			plays.addAll(s.account.slotPlays);
		} else if (list.equals("LIST_JACKPOT")) {
			plays.addAll(jackpots);
		} else {
			for (GameServer.Account account : server.accounts.values())
				plays.addAll(account.slotPlays);
		}
		plays.removeIf(play -> !play.game.equals(game) || bet != 0 && play.bet != bet && !list.equals("LIST_HISTORY"));
		List<Object[]> rows = new ArrayList<>();
		Object[][] columns;
		switch (list) {
			case "LIST_RANK": // total won by each player
				Map<String, Long> won = new LinkedHashMap<>();
				for (Play play : plays)
					won.merge(play.player, play.win, Long::sum);
				won.entrySet().stream().filter(e -> e.getValue() > 0).sorted(Map.Entry.<String, Long>comparingByValue().reversed())
						.forEach(e -> rows.add(new Object[] {e.getKey(), e.getValue()}));
				columns = new Object[][] {{6, "PLAYER", "Người chơi"}, {8, "WIN", "Tổng thắng"}};
				break;
			case "LIST_TOP_PLAYER": // the biggest wins
				plays.removeIf(play -> play.win <= 0);
				plays.sort(Comparator.comparingLong((Play play) -> play.win).reversed());
				for (Play play : plays)
					rows.add(new Object[] {play.time, play.player, (long) play.bet, play.win});
				columns = new Object[][] {{7, "TIME", "Thời gian"}, {6, "PLAYER", "Người chơi"}, {8, "BET", "Cược"},
						{8, "WIN", "Thắng"}};
				break;
			case "LIST_JACKPOT":
				for (int i = plays.size() - 1; i >= 0; i--)
					rows.add(new Object[] {plays.get(i).time, plays.get(i).player, (long) plays.get(i).bet, plays.get(i).win});
				columns = new Object[][] {{7, "TIME", "Thời gian"}, {6, "PLAYER", "Người chơi"}, {8, "BET", "Cược"},
						{8, "WIN", "Nổ hũ"}};
				break;
			default: // the player's own spins, newest first
				boolean poker = game.equals(MINI_POKER);
				for (int i = plays.size() - 1; i >= 0; i--) {
					Play play = plays.get(i);
					StringBuilder cards = new StringBuilder();
					for (byte card : play.drawn)
						cards.append(String.format("%02X", card));
					rows.add(new Object[] {play.time, (long) play.bet, poker ? cards.toString() : play.lines, play.win});
				}
				columns = new Object[][] {{7, "TIME", "Thời gian"}, {8, "BET", "Cược"},
						poker ? new Object[] {5, "CARDS", "Bài"} : new Object[] {3, "LINES", "Dòng"}, {8, "WIN", "Thắng"}};
		}
		return table(in, "", columns, rows);
	}

	/**
	 * A paged table (RemoteDataPanel) read after its prefix fields: the columns {type, code, title} on a first page,
	 * then at most a page of rows, all of them on one page (no id column, so nothing more to load).
	 */
	static Msg table(Req in, String indexColumn, Object[][] columns, List<Object[]> rows) throws IOException {
		long maxId = in.l();
		int pageSize = in.b();
		Msg ok = ok(in);
		if (maxId < 0) {
			ok.b(-1).str(indexColumn).b(columns.length);
			for (Object[] column : columns)
				ok.b((Integer) column[0]).asc((String) column[1]).str((String) column[2]);
		}
		int n = Math.min(rows.size(), Math.min(pageSize, 100));
		ok.b(n);
		for (Object[] row : rows.subList(0, n)) {
			for (int i = 0; i < columns.length; i++) {
				Object value = row[i];
				switch ((Integer) columns[i][0]) {
					case 1, 101 -> ok.b(((Number) value).intValue());
					case 2 -> ok.s(((Number) value).intValue());
					case 3 -> ok.i(((Number) value).intValue());
					case 5 -> ok.asc(value.toString());
					case 6, 11 -> ok.str(value.toString());
					default -> ok.l(((Number) value).longValue());
				}
			}
		}
		return ok.b(0);
	}
}
