/*
 * Drives one High-Low round at a time as a chain of timer steps: start schedules commit, commit
 * schedules dice, and dice schedules the result phase, which schedules start again. The current
 * round, phase and phaseEnd fields are read and changed both by these steps and by the command
 * handlers; the steps run through later and the handlers through the socket handler, and both hold
 * the server's lock while they run. Every round goes into the in-memory list once its dice are
 * drawn, and the stats, history, rank and chain replies are all computed from that list.
 */
package com.velvolor.standin;

import static com.velvolor.standin.GameServer.error;
import static com.velvolor.standin.GameServer.ok;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.time.DayOfWeek;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stands in for the game server's High-Low (HL_BET.*, type 0): rounds on the server's timer. A round takes bets
 * (START, then CREATED for each bet) until its last seconds, when the two sides are equalized and the excess refunded
 * (COMMITTED); then three dice are drawn (DICE) and the winning side is paid its bet and the win rate; a result phase
 * (RESULT) leads to the next round. Two other players of the stand-in bet in each round, a random amount on a random
 * side, so that a bet can be matched. The rounds, bets, ranks and chains come from what was played.
 */
public final class HighLow {
	/** Seconds of a round's phases; a test may shorten them before the server starts. */
	public static int betSeconds = 40, diceSeconds = 10, resultSeconds = 10;
	static final int MINIMUM = 1000, WIN_RATE = 980, REFUND_MS = 3000; // the win rate and the refund window in ms
	static final byte BET = 1, COMMIT = 2, DICE = 3, RESULT = 4;

	/** A player's bet in a round, as the history shows it. */
	public static final class Bet {
		final GameServer.Account account;
		public final int side; // 0 high, 1 low
		public long amount, refund, won;
		/** The round's dice, once drawn. */
		public volatile byte[] dice;
		final long time = System.currentTimeMillis();

		Bet(GameServer.Account account, int side, long amount) {
			this.account = account;
			this.side = side;
			this.amount = amount;
		}
	}

	private static final class Round {
		final long id;
		final String code;
		final long start = System.currentTimeMillis();
		final List<Bet> bets = new ArrayList<>();
		byte[] dice = {1, 1, 1};

		Round(long id) {
			this.id = id;
			code = Long.toString(id);
		}

		int sum() {
			return dice[0] + dice[1] + dice[2];
		}

		int winner() { // sum ≤ 10 is LOW (1), else HIGH (0)
			return sum() <= 10 ? 1 : 0;
		}

		long total(int side, boolean refunds) {
			long total = 0;
			for (Bet bet : bets)
				if (bet.side == side)
					total += refunds ? bet.refund : bet.amount;
			return total;
		}

		int players(int side) {
			return (int) bets.stream().filter(bet -> bet.side == side).count();
		}

		Bet bet(GameServer.Account account) {
			for (Bet bet : bets)
				if (bet.account == account)
					return bet;
			return null;
		}
	}

	private final GameServer server;
	private final Random random = new Random(); // the dice; not the server's source, which a test may fix
	private final List<Round> rounds = new ArrayList<>(); // finished rounds, oldest first
	private final List<GameServer.Account> others = new ArrayList<>();
	private Round round = new Round(100000);
	private byte phase;
	private long phaseEnd;

	HighLow(GameServer server) {
		this.server = server;
		for (String nick : new String[] {"taixiu_long", "taixiu_phuong"}) {
			GameServer.Account other = server.register(nick, Long.toString(random.nextLong()));
			if (other != null)
				others.add(other);
		}
		server.on("HL_BET.GET_DATA", this::data);
		server.on("HL_BET.GET_REMAIN_DURATION", (s, in) -> ok(in).b(remain()));
		server.on("HL_BET.BET", this::bet);
		server.on("HL_BET.LIST_STATS", (s, in) -> {
			in.b();
			in.b();
			List<Round> last = rounds.subList(Math.max(0, rounds.size() - in.b()), rounds.size());
			Msg ok = ok(in).b(last.size());
			for (Round r : last)
				ok.l(r.id).asc(r.code).b(r.sum()).b(r.dice[0]).b(r.dice[1]).b(r.dice[2]);
			return ok;
		});
		server.on("HL_BET.GET_SESSION_DATA", (s, in) -> {
			in.b();
			in.b();
			Round r = finished(in.asc());
			if (r == null)
				return error(in.code, 1, "Không tìm thấy phiên");
			return ok(in).l(r.start).b(r.dice[0]).b(r.dice[1]).b(r.dice[2])
					.l(r.total(0, false)).l(r.total(0, true)).i(r.players(0)).i(r.players(0))
					.l(r.total(1, false)).l(r.total(1, true)).i(r.players(1)).i(r.players(1));
		});
		server.on("HL_BET.LIST_SESSION_DETAIL", (s, in) -> {
			in.b();
			in.b();
			Round r = finished(in.asc());
			int side = in.b();
			List<Object[]> rows = new ArrayList<>();
			for (Bet bet : r == null ? List.<Bet>of() : r.bets)
				if (bet.side == side)
					rows.add(new Object[] {bet.time, bet.account.fullName, bet.amount, bet.refund});
			return Slots.table(in, "", new Object[][] {{4, "TIME", "Thời gian"}, {6, "PLAYER", "Người chơi"},
					{8, "BET", "Đặt"}, {8, "REFUND", "Hoàn"}}, rows);
		});
		server.on("HL_BET.LIST_RANK", (s, in) -> {
			in.b();
			in.b();
			Map<String, Long> won = new LinkedHashMap<>();
			for (Round r : rounds)
				for (Bet bet : r.bets)
					won.merge(bet.account.fullName, bet.won - bet.amount + bet.refund, Long::sum);
			List<Object[]> rows = new ArrayList<>();
			won.entrySet().stream().filter(e -> e.getValue() > 0).sorted(Map.Entry.<String, Long>comparingByValue().reversed())
					.forEach(e -> rows.add(new Object[] {e.getKey(), e.getValue()}));
			return Slots.table(in, "Hạng", new Object[][] {{6, "PLAYER", "Người chơi"}, {8, "WIN", "Thắng"}}, rows);
		});
		server.on("HL_BET.LIST_HISTORY", (s, in) -> {
			in.b();
			in.b();
			List<Object[]> rows = new ArrayList<>();
			for (int i = rounds.size() - 1; i >= 0; i--) {
				Round r = rounds.get(i);
				Bet bet = r.bet(s.account);
				if (bet != null)
					rows.add(new Object[] {r.start, "#" + r.code, bet.side == 0 ? "Tài" : "Xỉu", bet.amount, bet.refund,
							bet.won, r.dice[0] + "-" + r.dice[1] + "-" + r.dice[2]});
			}
			return Slots.table(in, "", new Object[][] {{7, "TIME", "Thời gian"}, {5, "SESSION", "Phiên"},
					{6, "SIDE", "Cửa"}, {8, "BET", "Đặt"}, {8, "REFUND", "Hoàn"}, {8, "WIN", "Nhận"}, {5, "DICE", "Kết quả"}}, rows);
		});
		server.on("HL_BET.CURRENT_CHAIN", (s, in) -> {
			in.b();
			in.b();
			long[] chain = chains(s.account, in.b() > 0, 0, Long.MAX_VALUE, true);
			return ok(in).s((int) chain[0]).l(chain[1]);
		});
		server.on("HL_BET.TOP_CHAIN", (s, in) -> {
			in.b();
			in.b();
			boolean wins = in.b() > 0;
			int periodType = in.b(), period = in.b();
			LocalDate today = LocalDate.now();
			LocalDate from = periodType == 1 ? today.minusDays(period)
					: periodType == 2 ? today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).minusWeeks(period)
					: today.withDayOfMonth(1).minusMonths(period);
			LocalDate to = from.plus(1, periodType == 1 ? ChronoUnit.DAYS : periodType == 2 ? ChronoUnit.WEEKS : ChronoUnit.MONTHS);
			ZoneId zone = ZoneId.systemDefault();
			long start = from.atStartOfDay(zone).toInstant().toEpochMilli(), end = to.atStartOfDay(zone).toInstant().toEpochMilli();
			List<Object[]> rows = new ArrayList<>();
			for (GameServer.Account account : server.accounts.values()) {
				long[] chain = chains(account, wins, start, end, false);
				if (chain[0] > 0)
					rows.add(new Object[] {0, account.fullName, chain[0], chain[1]});
			}
			rows.sort(Comparator.comparingLong((Object[] row) -> (Long) row[2]).reversed());
			for (int i = 0; i < rows.size(); i++)
				rows.get(i)[0] = i + 1;
			return Slots.table(in, "", new Object[][] {{3, "RANK", "Hạng"}, {6, "PLAYER", "Người chơi"},
					{2, "CHAIN", "Chuỗi"}, {8, "VALUE", "Giá trị"}}, rows);
		});
		start();
	}

	private Round finished(String code) {
		for (Round r : rounds)
			if (r.code.equals(code))
				return r;
		return null;
	}

	/**
	 * The account's chains of won (or lost) rounds between the times: the longest, or (current) the one that runs to
	 * its last round; {length, amount won or lost}.
	 */
	private long[] chains(GameServer.Account account, boolean wins, long from, long to, boolean current) {
		long[] best = {0, 0}, chain = {0, 0};
		for (Round r : rounds) {
			Bet bet = r.bet(account);
			if (bet == null || r.start < from || r.start >= to || bet.amount == bet.refund)
				continue;
			if ((bet.side == r.winner()) == wins) {
				chain[0]++;
				chain[1] += wins ? bet.won - bet.amount + bet.refund : bet.amount - bet.refund;
			} else {
				chain = new long[] {0, 0};
			}
			if (current || chain[0] > best[0])
				best = chain.clone();
		}
		return best;
	}

	private int remain() {
		return (int) Math.max(0, (phaseEnd - System.currentTimeMillis() + 999) / 1000);
	}

	private void phase(byte phase, int seconds, Runnable next) {
		this.phase = phase;
		phaseEnd = System.currentTimeMillis() + seconds * 1000L;
		server.later(seconds * 1000L, next);
	}

	private void sendAll(Msg msg) {
		for (GameServer.Session session : server.sessions)
			if (session.account != null)
				session.send(msg);
	}

	private void start() {
		round = new Round(round.id + 1);
		phase(BET, betSeconds, this::commit);
		for (GameServer.Account other : others)
			server.later(1000 + random.nextInt(betSeconds * 500), () -> {
				if (phase == BET)
					place(other, random.nextInt(2), 5000L * (1 + random.nextInt(10)));
			});
		sendAll(new Msg("HL_BET.START").b(0).b(0).b(betSeconds).l(round.id).asc(round.code).s(WIN_RATE));
	}

	/** The sides are equalized: the bigger side gets back its excess, shared in proportion to each bet. */
	private void commit() {
		long high = round.total(0, false), low = round.total(1, false);
		int bigger = high > low ? 0 : 1;
		long matched = Math.min(high, low), biggerTotal = Math.max(high, low);
		for (Bet bet : round.bets) {
			if (bet.side == bigger && biggerTotal > 0) {
				bet.refund = bet.amount - bet.amount * matched / biggerTotal;
				bet.account.chip += bet.refund;
				server.balanceChanged(bet.account);
			}
		}
		for (GameServer.Session session : server.sessions) {
			Bet bet = round.bet(session.account);
			Msg committed = new Msg("HL_BET.COMMITTED").b(0).b(0).b(2);
			for (int side = 0; side < 2; side++) {
				boolean mine = bet != null && bet.side == side;
				committed.l(mine ? bet.amount - bet.refund : 0).l(mine ? bet.refund : 0);
			}
			if (session.account != null)
				session.send(committed);
		}
		phase(COMMIT, 1, this::dice);
	}

	private void dice() {
		for (int i = 0; i < 3; i++)
			round.dice[i] = (byte) (1 + random.nextInt(6));
		for (Bet bet : round.bets) {
			if (bet.side == round.winner()) {
				bet.won = (bet.amount - bet.refund) * (1000 + WIN_RATE) / 1000;
				bet.account.chip += bet.won;
				server.balanceChanged(bet.account);
			}
		}
		for (Bet bet : round.bets)
			bet.dice = round.dice;
		rounds.add(round);
		phase(DICE, diceSeconds, () -> {
			phase(RESULT, resultSeconds, this::start);
			sendAll(new Msg("HL_BET.RESULT").b(0).b(0).b(resultSeconds));
		});
		sendAll(new Msg("HL_BET.DICE").b(0).b(0).b(0).b(3).b(round.dice[0]).b(round.dice[1]).b(round.dice[2])
				.l(round.id).asc(round.code).b(diceSeconds + resultSeconds));
	}

	private Msg data(GameServer.Session s, Req in) throws IOException {
		in.b();
		in.b();
		Bet mine = round.bet(s.account);
		Msg ok = ok(in).b(phase).b(mine == null ? -1 : mine.side).b(remain()).i(MINIMUM).b(2);
		for (int side = 0; side < 2; side++) {
			boolean bet = mine != null && mine.side == side;
			ok.l(round.total(side, false)).l(bet ? mine.amount - mine.refund : 0).l(bet ? mine.refund : 0).i(round.players(side));
		}
		List<Round> last = rounds.subList(Math.max(0, rounds.size() - 12), rounds.size());
		ok.b(last.size());
		for (Round r : last)
			ok.l(r.id).asc(r.code).b(r.sum());
		Round shown = phase == BET || phase == COMMIT ? (rounds.isEmpty() ? round : rounds.get(rounds.size() - 1)) : round;
		return ok.b(shown.dice[0]).b(shown.dice[1]).b(shown.dice[2]).l(round.id).asc(round.code).s(WIN_RATE).s(REFUND_MS);
	}

	private Msg bet(GameServer.Session s, Req in) throws IOException {
		in.b();
		in.b();
		int side = in.b();
		String refused = place(s.account, side, in.l());
		return refused == null ? ok(in) : error(in.code, refused.startsWith("!") ? 17 : 1, refused.replace("!", ""));
	}

	/** A player's bet, told to every player (CREATED); the reason it is refused, if it is ("!": not enough chips). */
	private String place(GameServer.Account a, int side, long amount) {
		if (phase != BET || phaseEnd - System.currentTimeMillis() <= REFUND_MS)
			return "Đã hết thời gian đặt cược.";
		if (side != 0 && side != 1 || amount < MINIMUM)
			return "Mức cược tối thiểu là " + MINIMUM + " Chip.";
		Bet bet = round.bet(a);
		if (bet != null && bet.side != side)
			return "Mỗi phiên chỉ được đặt một cửa.";
		if (a.chip < amount)
			return "!Bạn không đủ Chip để đặt cược.";
		a.chip -= amount;
		if (bet == null) {
			round.bets.add(bet = new Bet(a, side, 0));
			a.highLowBets.add(bet);
		}
		bet.amount += amount;
		server.balanceChanged(a);
		sendAll(new Msg("HL_BET.CREATED").b(0).b(0).l(a.id).b(side).l(amount).l(round.total(side, false)).i(round.players(side)));
		return null;
	}
}
