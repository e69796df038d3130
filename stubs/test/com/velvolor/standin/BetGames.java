package com.velvolor.standin;

import static com.velvolor.standin.GameServer.error;
import static com.velvolor.standin.GameServer.ok;

import com.velvolor.standin.GameServer.Account;
import com.velvolor.standin.GameServer.Session;
import com.velvolor.standin.Tables.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the game server's betting and dice tables. Poker and liêng: a deal from a shuffled deck, then street
 * after street the players check, call, raise or fold in turn (the stand-in's players at once: the first of them to
 * act on a street where nothing is bet yet bets the table's bet, the others call), and a winner drawn at random among
 * those still in takes what was bet. Chương: the players bet on their seats against the banker and side bets
 * between each other, are dealt, open, and each wins or loses against the banker at random; the banker role is
 * grabbed and given up. Klaklouk and sesku: rounds of bets on a board, dice rolled at random, the areas they show
 * paid. Each game runs its own rounds on the server's timer while a player of the server's clients sits at the table.
 */
final class BetGames {
	static final int START = 2, TURN = 10, BOT_MS = 400; // seconds before a match and for a move; a stand-in's pause

	private BetGames() {
	}

	/** One pending step of a game's rounds: a new one cancels the one before. */
	static final class Clock {
		int step;
		boolean counting;

		void after(Table t, long millis, Runnable task) {
			int at = ++step;
			t.server().later(millis, () -> {
				if (step == at)
					task.run();
			});
		}

		/** The countdown to the next match, once: SET_TURN to the table, then the match starts. */
		void countdown(Table t, Runnable start) {
			if (counting)
				return;
			counting = true;
			t.push(null, new Msg("SET_TURN").b(-2).s(START));
			after(t, START * 1000, () -> {
				counting = false;
				start.run();
			});
		}
	}

	static boolean bot(Table t, Account a) {
		return t.server().tables.bots.contains(a);
	}

	static boolean client(Table t) {
		for (Account a : t.seats)
			if (a != null && !bot(t, a))
				return true;
		return false;
	}

	/** A push to the player's sockets at the table; to the one whose command is handled, right after the reply. */
	static void to(Table t, Session current, Account a, Msg msg) {
		for (Session s : t.sessions())
			if (s.account == a) {
				if (s == current)
					s.then(Tables.copy(msg));
				else
					s.send(Tables.copy(msg));
			}
	}

	/** START_MATCH to each client at the table, with the board as that player sees it. */
	static void startMatch(Table t, Tables.Game game) {
		for (Session s : t.sessions()) {
			Msg start = new Msg("START_MATCH").b(0);
			game.board(start, t, s.account);
			s.send(start);
		}
	}

	static Msg balance(Table t, Account a, long hold) {
		return new Msg("BALANCE_CHANGED").b(t.slot(a)).l(a.chip).l(a.star).l(hold).l(0);
	}

	/** A shuffled deck of the 52 cards (server ids). */
	static List<Byte> deck(Table t) {
		List<Byte> deck = new ArrayList<>();
		for (byte id = 0; id < 52; id++)
			deck.add(id);
		Collections.shuffle(deck, t.server().random);
		return deck;
	}

	static byte[] take(List<Byte> deck, int n) {
		byte[] cards = new byte[n];
		for (int i = 0; i < n; i++)
			cards[i] = deck.remove(deck.size() - 1);
		return cards;
	}

	/** Poker and liêng: a hand for each player, then turns of check, call, raise and fold, street after street. */
	abstract static class Betting extends Tables.Game {
		static final int WAIT = 3, CALL = 4, CHECK = 5, STREETS = 4;
		final int cards;
		final Clock clock = new Clock();
		final List<Account> order = new ArrayList<>(), queue = new ArrayList<>(); // the match's players; who acts next
		final Set<Account> folded = new HashSet<>();
		final Map<Account, byte[]> hands = new HashMap<>();
		final Map<Account, Long> paid = new HashMap<>(), round = new HashMap<>(); // in the match; on this street
		long maxRound;
		int street, dealer = -1;

		Betting(int seats, int cards) {
			super(seats);
			this.cards = cards;
			state(2, "waitStart", 0).state(WAIT, "prepare", 0).state(CALL, "call", 0).cmd(1, "FOLD", "Bỏ", false, false)
					.cmd(2, "CALL", "Theo", false, false).cmd(3, "RAISE", "Tố", true, false).state(CHECK, "check", 0)
					.cmd(1, "FOLD", "Bỏ", false, false).cmd(2, "CHECK", "Xem", false, false).cmd(3, "RAISE", "Tố", true, false)
					.begin(WAIT);
		}

		/** What the player can still put in. */
		abstract long money(Table t, Account a);

		/** Whether the player can play the next match. */
		abstract boolean ready(Table t, Account a);

		abstract void raised(Table t, Session current, Account a, String type, long added);

		abstract void show(Table t, Session current, Account a, boolean win);

		/** The winner (null: none left) takes the total. */
		abstract void settle(Table t, Session current, Account winner, long total);

		abstract Msg balance(Table t, Account a);

		/** The end of a street (poker: its bets go to the pot). */
		void collect(Table t, Session current) {
		}

		/** A new street (poker: the community cards). */
		void street(Table t, Session current) {
		}

		void put(Account a, long amount) {
			paid.merge(a, amount, Long::sum);
			round.merge(a, amount, Long::sum);
		}

		long paid(Account a) {
			return paid.getOrDefault(a, 0L);
		}

		long round(Account a) {
			return round.getOrDefault(a, 0L);
		}

		/** The match's players still seated, in turn order. */
		List<Account> seated(Table t) {
			List<Account> list = new ArrayList<>();
			for (Account a : order)
				if (t.playing && t.slot(a) >= 0)
					list.add(a);
			return list;
		}

		List<Account> live(Table t) {
			List<Account> list = seated(t);
			list.removeAll(folded);
			return list;
		}

		@Override
		void sat(Table t, Account a) {
			countdown(t);
		}

		void countdown(Table t) {
			if (!t.playing && players(t).size() >= 2)
				clock.countdown(t, () -> start(t));
		}

		/** The seated players ready to play; none unless one of them is a player of the server's clients. */
		List<Account> players(Table t) {
			List<Account> list = new ArrayList<>();
			for (Account a : t.seats)
				if (a != null && ready(t, a))
					list.add(a);
			return list.stream().anyMatch(a -> !bot(t, a)) ? list : new ArrayList<>();
		}

		void start(Table t) {
			List<Account> players = players(t);
			if (t.playing || players.size() < 2)
				return;
			t.playing = true;
			t.matchId = ++t.server().lastId;
			t.inMatch.clear();
			t.inMatch.addAll(players);
			// the dealer's place passes to the next player; the turns begin after it
			do
				dealer = (dealer + 1) % t.seats.length;
			while (!players.contains(t.seats[dealer]));
			order.clear();
			for (int i = 1; i <= t.seats.length; i++)
				if (players.contains(t.seats[(dealer + i) % t.seats.length]))
					order.add(t.seats[(dealer + i) % t.seats.length]);
			folded.clear();
			paid.clear();
			round.clear();
			List<Byte> deck = deck(t);
			for (Account a : order)
				hands.put(a, take(deck, cards));
			deal(deck);
			for (Account a : order) {
				put(a, t.bet()); // the ante
				t.push(null, balance(t, a));
			}
			startMatch(t, this);
			street = 0;
			maxRound = t.bet();
			queue.clear();
			queue.addAll(order);
			turn(t, null);
		}

		/** The rest of the deck after the hands (poker: the community cards). */
		void deal(List<Byte> deck) {
		}

		void turn(Table t, Session current) {
			queue.removeIf(a -> t.slot(a) < 0 || folded.contains(a) || money(t, a) == 0);
			if (live(t).size() < 2) {
				showdown(t, current);
				return;
			}
			if (queue.isEmpty()) {
				collect(t, current);
				round.clear();
				maxRound = 0;
				if (++street == STREETS) {
					showdown(t, current);
					return;
				}
				street(t, current);
				for (Account a : live(t))
					if (money(t, a) > 0)
						queue.add(a);
				if (queue.size() < 2) // nobody to bet against: the next street at once
					queue.clear();
				turn(t, current);
				return;
			}
			Account a = queue.get(0);
			t.push(current, new Msg("SET_TURN").b(t.slot(a)).s(TURN).s(0));
			boolean bot = bot(t, a);
			if (!bot)
				to(t, current, a, new Msg("ENTER_STATE").b(round(a) < maxRound ? CALL : CHECK));
			clock.after(t, bot ? BOT_MS + t.server().random.nextInt(300) : TURN * 1000, () -> {
				String action = round(a) < maxRound ? bot ? "CALL" : "FOLD" : bot && street > 0 && maxRound == 0 ? "RAISE" : "CHECK";
				if (move(t, null, a, action, t.bet()) != null)
					move(t, null, a, round(a) < maxRound ? "FOLD" : "CHECK", 0);
			});
		}

		/** A move of the player in turn; null when it is accepted, else why it is refused. */
		String move(Table t, Session current, Account a, String action, long amount) {
			if (!t.playing || queue.isEmpty() || queue.get(0) != a)
				return "Chưa đến lượt của bạn";
			long toCall = maxRound - round(a);
			int slot = t.slot(a);
			switch (action) {
				case "CHECK":
					if (toCall > 0)
						return "Bạn cần theo hoặc bỏ bài";
					t.push(current, new Msg("CHECK").b(slot));
					break;
				case "CALL":
					long call = Math.min(toCall, money(t, a));
					if (call == 0)
						return "Không có cược để theo";
					put(a, call);
					raised(t, current, a, money(t, a) == 0 ? "allin" : "call", call);
					break;
				case "RAISE":
					long added = toCall + amount;
					if (amount < t.bet() / 2 || added > money(t, a))
						return "Số chip tố không hợp lệ";
					put(a, added);
					maxRound = round(a);
					raised(t, current, a, money(t, a) == 0 ? "allin" : "raise", added);
					// everyone else still in answers the raise, in turn after the raiser
					List<Account> after = new ArrayList<>(order.subList(order.indexOf(a) + 1, order.size()));
					after.addAll(order.subList(0, order.indexOf(a)));
					queue.clear();
					queue.addAll(after);
					break;
				case "FOLD":
					folded.add(a);
					t.push(current, new Msg("FOLD").b(slot));
					break;
				default:
					return "Lệnh không hợp lệ";
			}
			queue.remove(a);
			if (!bot(t, a))
				to(t, current, a, new Msg("ENTER_STATE").b(WAIT));
			turn(t, current);
			return null;
		}

		void showdown(Table t, Session current) {
			collect(t, current);
			List<Account> live = live(t);
			Account winner = live.isEmpty() ? null : live.get(t.server().random.nextInt(live.size()));
			if (live.size() > 1)
				for (Account a : live)
					show(t, current, a, a == winner);
			long total = paid.values().stream().mapToLong(Long::longValue).sum();
			settle(t, current, winner, total);
			List<Account> seated = seated(t);
			Msg over = new Msg("GAMEOVER").b(seated.size());
			for (Account a : order) {
				long gold = (a == winner ? total : 0) - paid(a);
				a.chip += gold;
				t.record(a, gold);
				if (seated.contains(a))
					over.b(t.slot(a)).b(a == winner ? 1 : 2).l(gold);
			}
			t.push(current, over.str("").l(t.matchId));
			t.playing = false;
			for (Account a : seated)
				t.push(current, balance(t, a));
			t.inMatch.clear();
			queue.clear();
			for (Account a : new ArrayList<>(t.leaving))
				t.stand(current, a);
			ended(t, current);
			clock.after(t, 2000, () -> countdown(t));
		}

		void ended(Table t, Session current) {
		}

		@Override
		Msg command(Table t, Session s, Req in) throws IOException {
			if (!Arrays.asList("CHECK_REQ", "CALL_REQ", "RAISE_REQ", "FOLD_REQ").contains(in.code))
				return super.command(t, s, in);
			long amount = in.code.equals("RAISE_REQ") ? in.i() : 0;
			String refused = move(t, s, s.account, in.code.replace("_REQ", ""), amount);
			return refused == null ? ok(in) : error(in.code, 1, refused);
		}
	}

	/** Poker: five seats, a buy-in for the chips at the table, two cards each and five on the table dealt 3, 1, 1. */
	static final class Poker extends Betting {
		final Map<Account, Long> stacks = new HashMap<>(), buyIns = new HashMap<>(); // at the table; the auto buy-in
		byte[] community = new byte[0];
		int dealt;

		Poker() {
			super(5, 2);
			attr("maxBet", "100");
		}

		@Override
		long money(Table t, Account a) {
			return stacks.getOrDefault(a, 0L) - (t.playing ? paid(a) : 0);
		}

		@Override
		boolean ready(Table t, Account a) {
			long refill = bot(t, a) ? 50L * t.bet() : buyIns.getOrDefault(a, 0L); // the stand-in's players buy in too
			if (stacks.getOrDefault(a, 0L) < t.bet() && refill >= t.bet() && refill <= a.chip)
				stacks.put(a, refill);
			return stacks.getOrDefault(a, 0L) >= t.bet();
		}

		@Override
		void deal(List<Byte> deck) {
			community = take(deck, 5);
			dealt = 0;
		}

		@Override
		void street(Table t, Session current) {
			int n = street == 1 ? 3 : 1;
			t.push(current, new Msg("DEAL").bytes(Arrays.copyOfRange(community, dealt, dealt + n)));
			dealt += n;
		}

		@Override
		void collect(Table t, Session current) {
			List<Account> bets = seated(t);
			bets.removeIf(a -> round(a) == 0);
			if (bets.isEmpty())
				return;
			Msg divide = new Msg("DIVIDE_CHIP").b(bets.size());
			for (Account a : bets)
				divide.b(t.slot(a)).b(-1).l(round(a));
			t.push(current, divide);
			round.clear();
		}

		@Override
		void raised(Table t, Session current, Account a, String type, long added) {
			t.push(current, new Msg("RAISE").b(t.slot(a)).asc(type).i((int) round(a)).i((int) added));
		}

		@Override
		void show(Table t, Session current, Account a, boolean win) {
			t.push(current, new Msg("SHOW_PLAYER_CARD").b(t.slot(a)).bytes(hands.get(a)).bytes(win ? hands.get(a) : new byte[0])
					.str("").b(0).b(win ? 1 : 0));
		}

		@Override
		void settle(Table t, Session current, Account winner, long total) {
			for (Account a : order)
				stacks.merge(a, (a == winner ? total : 0) - paid(a), Long::sum);
			if (winner != null && t.slot(winner) >= 0)
				t.push(current, new Msg("DIVIDE_CHIP").b(1).b(-1).b(t.slot(winner)).l(total));
		}

		@Override
		Msg balance(Table t, Account a) {
			return BetGames.balance(t, a, money(t, a)); // poker: the seat shows the chips at the table
		}

		@Override
		void ended(Table t, Session current) {
			for (Account a : t.seats)
				if (a != null && !bot(t, a) && !ready(t, a))
					to(t, current, a, new Msg("REQUEST_BUY_IN"));
		}

		@Override
		void board(Msg m, Table t, Account viewer) {
			List<Account> seated = seated(t);
			m.i(0).b(seated.size() + 1);
			for (Account a : seated) {
				m.b(t.slot(a)).b(1).b(1);
				if (folded.contains(a) || a == viewer)
					m.b(-1).bytes(folded.contains(a) ? new byte[0] : hands.get(a));
				else
					m.b(cards);
				m.i((int) money(t, a)).i((int) paid(a)).i((int) (paid(a) - round(a)));
			}
			m.b(-1).b(t.playing && dealt > 0 ? 1 : 0); // the community cards: none while there are none
			if (t.playing && dealt > 0)
				m.b(2).b(-1).bytes(Arrays.copyOf(community, dealt));
			m.i(0).i(0).i(0);
			m.b(0).b(0).b(t.playing ? dealer : -1);
		}

		@Override
		Msg command(Table t, Session s, Req in) throws IOException {
			if (!in.code.equals("SET_BUY_IN_AMOUNT"))
				return super.command(t, s, in);
			long amount = in.l();
			boolean auto = in.b() == 1;
			Account a = s.account;
			long min = (long) t.bet() * t.zone.rate / 10, max = Math.min(Long.parseLong(attrs.get("maxBet")) * t.bet(), a.chip);
			if (t.slot(a) < 0 || amount < min || amount > max)
				return error(in.code, 1, "Số chip mua vào phải từ " + min + " đến " + max);
			if (t.playing && order.contains(a))
				return error(in.code, 1, "Bạn đang chơi ván này");
			stacks.put(a, amount);
			buyIns.put(a, auto ? amount : 0L);
			t.push(s, balance(t, a));
			countdown(t);
			return ok(in);
		}
	}

	/** Liêng: eight seats, three cards each; the bets stay on the seats until the winner takes them. */
	static final class Lieng extends Betting {
		Lieng() {
			super(8, 3);
		}

		@Override
		long money(Table t, Account a) {
			return a.chip - paid(a);
		}

		@Override
		boolean ready(Table t, Account a) {
			return a.chip >= 2L * t.bet();
		}

		@Override
		void raised(Table t, Session current, Account a, String type, long added) {
			t.push(current, new Msg("RAISE").b(t.slot(a)).asc(type).i((int) paid(a)));
		}

		@Override
		void show(Table t, Session current, Account a, boolean win) {
			t.push(current, new Msg("SHOW_PLAYER_CARD").b(t.slot(a)).bytes(hands.get(a)).str("").b(1));
		}

		@Override
		void settle(Table t, Session current, Account winner, long total) {
			List<Account> seated = seated(t);
			Msg divide = new Msg("DIVIDE_CHIP").b(seated.size());
			for (Account a : seated)
				divide.b(t.slot(a)).i((int) ((a == winner ? total : 0) - paid(a)));
			t.push(current, divide);
		}

		@Override
		Msg balance(Table t, Account a) {
			return BetGames.balance(t, a, 0);
		}

		@Override
		void board(Msg m, Table t, Account viewer) {
			List<Account> seated = seated(t);
			m.i(t.bet()).b(seated.size() + 1);
			for (Account a : seated) {
				m.b(t.slot(a)).b(1).b(1);
				if (a == viewer)
					m.b(-1).bytes(hands.get(a));
				else
					m.b(folded.contains(a) ? 0 : cards);
				m.i((int) a.chip).i((int) paid(a));
			}
			m.b(-1).b(0).i(0).i(0);
		}
	}

	/**
	 * Chương: eight seats, a banker; in the bet state the others bet on their seats (or the pot) and offer side bets
	 * to each other, then two cards each are dealt, the players open them, and each wins or loses against the banker
	 * at random. A banker of the stand-in gives the role up after a match; if nobody grabs it, one of them takes it.
	 */
	static final class Chuong extends Tables.Game {
		static final int BET = 3, PREPARE = 4, BET_SECONDS = 6, OPEN_SECONDS = 8, GRAB_SECONDS = 6, BANK_SECONDS = 5;
		final Clock clock = new Clock();
		int banker = 0; // the seat of the banker; one of the stand-in's players holds it first
		String phase = ""; // bet, open
		final Map<Account, Long> bets = new HashMap<>(), potBets = new HashMap<>();
		final List<Object[]> sides = new ArrayList<>(); // {offered by, offered to, amount}; not answered yet: amount < 0
		final Map<Account, byte[]> hands = new HashMap<>();
		final Set<Account> opened = new HashSet<>();

		Chuong() {
			super(8);
			state(2, "waitStart", 0).state(BET, "bet", 0).state(PREPARE, "prepare", 0).cmd(1, "OPEN", "Mở", false, false).begin(BET);
			attr("maxBet", "10");
		}

		@Override
		int owner(Table t) {
			return banker >= 0 && t.seats[banker] != null ? banker : -1;
		}

		@Override
		void sat(Table t, Account a) {
			countdown(t);
		}

		void countdown(Table t) {
			if (owner(t) < 0 && !t.playing) { // nobody holds the bank: one of the stand-in's players takes it
				clock.after(t, GRAB_SECONDS * 1000, () -> {
					for (int i = 0; i < t.seats.length && owner(t) < 0; i++)
						if (t.seats[i] != null && bot(t, t.seats[i]))
							bank(t, null, i);
				});
				return;
			}
			if (!t.playing && t.seated() >= 2 && client(t))
				clock.countdown(t, () -> start(t));
		}

		void bank(Table t, Session current, int slot) {
			banker = slot;
			clock.counting = false;
			t.push(current, new Msg("OWNER_CHANGED").b(slot));
			if (slot >= 0 && !bot(t, t.seats[slot])) // the players see the new banker before the match
				clock.after(t, BANK_SECONDS * 1000, () -> countdown(t));
			else
				countdown(t);
		}

		void start(Table t) {
			if (t.playing || owner(t) < 0 || t.seated() < 2 || !client(t))
				return;
			t.playing = true;
			t.matchId = ++t.server().lastId;
			t.inMatch.clear();
			bets.clear();
			potBets.clear();
			sides.clear();
			hands.clear();
			opened.clear();
			phase = "bet";
			for (Account a : t.seats)
				if (a != null) {
					t.inMatch.add(a);
					t.push(null, balance(t, a, 0));
				}
			startMatch(t, this);
			t.push(null, new Msg("SET_TURN").b(-1).s(BET_SECONDS).s(0));
			long match = t.matchId;
			for (Account a : t.inMatch)
				if (bot(t, a) && t.slot(a) != banker)
					t.server().later(500 + t.server().random.nextInt(2000), () -> {
						if (t.matchId == match && phase.equals("bet") && t.slot(a) >= 0)
							bet(t, null, a, t.slot(a), (1 + t.server().random.nextInt(3)) * (long) t.bet());
					});
			clock.after(t, BET_SECONDS * 1000, () -> deal(t));
		}

		void bet(Table t, Session current, Account a, int slot, long amount) {
			(slot < 0 ? potBets : bets).merge(a, amount, Long::sum);
			t.push(current, new Msg("HIT").b(0).b(t.slot(a)).b(slot).l(amount));
		}

		void deal(Table t) {
			phase = "open";
			List<Byte> deck = deck(t);
			Msg spread = new Msg("SPREAD").b(2);
			List<Account> players = players(t);
			spread.b(players.size());
			for (Account a : players) {
				hands.put(a, take(deck, 2));
				spread.b(t.slot(a));
			}
			t.push(null, spread);
			for (Account a : players)
				if (bot(t, a))
					t.server().later(1000, () -> open(t, null, a));
				else {
					to(t, null, a, new Msg("SHOW_PLAYER_CARD").b(t.slot(a)).bytes(hands.get(a)).str("").b(0));
					to(t, null, a, new Msg("ENTER_STATE").b(PREPARE));
				}
			t.push(null, new Msg("SET_TURN").b(-1).s(OPEN_SECONDS).s(0));
			clock.after(t, OPEN_SECONDS * 1000, () -> settle(t, null));
		}

		/** The match's players still seated. */
		List<Account> players(Table t) {
			List<Account> list = new ArrayList<>();
			for (Account a : t.seats)
				if (a != null && t.inMatch.contains(a))
					list.add(a);
			return list;
		}

		void open(Table t, Session current, Account a) {
			if (!phase.equals("open") || !hands.containsKey(a) || !opened.add(a) || t.slot(a) < 0)
				return;
			t.push(current, new Msg("SHOW_PLAYER_CARD").b(t.slot(a)).bytes(hands.get(a)).str("").b(1));
			if (opened.containsAll(players(t)))
				clock.after(t, 500, () -> settle(t, null));
		}

		void settle(Table t, Session current) {
			for (Account a : players(t))
				open(t, current, a);
			phase = "";
			Account bank = t.seats[banker];
			Map<Account, Long> gold = new HashMap<>();
			Map<Account, Boolean> won = new HashMap<>();
			Msg divide = new Msg("DIVIDE_CHIP").b(0);
			List<Object[]> moves = new ArrayList<>();
			for (Account a : players(t)) {
				if (a == bank)
					continue;
				won.put(a, t.server().random.nextBoolean());
				long bet = bets.getOrDefault(a, 0L);
				if (bet > 0 && bank != null) {
					moves.add(won.get(a) ? new Object[] {banker, t.slot(a), bet} : new Object[] {t.slot(a), banker, bet});
					gold.merge(a, won.get(a) ? bet : -bet, Long::sum);
					gold.merge(bank, won.get(a) ? -bet : bet, Long::sum);
				}
			}
			// the pot goes to a player who beat the banker, drawn at random; to the banker if none did
			long pot = potBets.values().stream().mapToLong(Long::longValue).sum();
			if (pot > 0) {
				List<Account> winners = new ArrayList<>(won.keySet());
				winners.removeIf(a -> !won.get(a));
				Account taker = winners.isEmpty() ? bank : winners.get(t.server().random.nextInt(winners.size()));
				if (taker == null)
					taker = potBets.keySet().iterator().next();
				moves.add(new Object[] {-1, t.slot(taker), pot});
				gold.merge(taker, pot, Long::sum);
				potBets.forEach((a, bet) -> gold.merge(a, -bet, Long::sum));
			}
			divide.b(moves.size());
			for (Object[] move : moves)
				divide.b((Integer) move[0]).b((Integer) move[1]).l((Long) move[2]);
			t.push(current, divide);
			// a side bet goes to the one of the two who did better against the banker
			Msg sideChips = new Msg("DIVIDE_CHIP").b(1);
			List<Object[]> sideMoves = new ArrayList<>();
			for (Object[] side : sides) {
				Account a = (Account) side[0], b = (Account) side[1];
				long amount = (Long) side[2];
				if (amount < 0 || !won.containsKey(a) || !won.containsKey(b))
					continue;
				int result = Boolean.compare(won.get(a), won.get(b));
				gold.merge(a, result * amount, Long::sum);
				gold.merge(b, -result * amount, Long::sum);
				if (result != 0)
					sideMoves.add(new Object[] {t.slot(b), t.slot(result > 0 ? a : b), 2 * amount});
				to(t, current, a, new Msg("SIDE_BET.RESULT").l(result * amount).str(b.fullName));
				to(t, current, b, new Msg("SIDE_BET.RESULT").l(-result * amount).str(a.fullName));
			}
			if (!sideMoves.isEmpty()) {
				sideChips.b(sideMoves.size());
				for (Object[] move : sideMoves)
					sideChips.b((Integer) move[0]).b((Integer) move[1]).l((Long) move[2]);
				t.push(current, sideChips);
			}
			List<Account> players = players(t);
			Msg over = new Msg("GAMEOVER").b(players.size());
			for (Map.Entry<Account, Long> e : gold.entrySet())
				e.getKey().chip += e.getValue();
			for (Account a : players) {
				long g = gold.getOrDefault(a, 0L);
				t.record(a, g);
				over.b(t.slot(a)).b(g >= 0 ? 1 : 2).l(g);
			}
			t.push(current, over.str("").l(t.matchId));
			for (Account a : players)
				t.push(current, balance(t, a, 0));
			t.playing = false;
			t.inMatch.clear();
			for (Account a : new ArrayList<>(t.leaving))
				t.stand(current, a);
			if (owner(t) >= 0 && bot(t, t.seats[banker])) // the stand-in's banker gives the role up
				clock.after(t, 1000, () -> bank(t, null, -1));
			else
				clock.after(t, 2000, () -> countdown(t));
		}

		@Override
		void board(Msg m, Table t, Account viewer) {
			List<Account> players = t.playing ? players(t) : new ArrayList<>();
			m.b(players.size());
			for (Account a : players) {
				m.b(t.slot(a));
				if (!hands.containsKey(a))
					m.b(0);
				else if (a == viewer || opened.contains(a))
					m.b(1).b(1).b(-1).bytes(hands.get(a));
				else
					m.b(1).b(1).b(2);
				long bet = bets.getOrDefault(a, 0L);
				m.b(bet > 0 ? 1 : 0);
				if (bet > 0)
					m.b(0).l(bet);
				m.b(0);
			}
			m.b(potBets.size());
			potBets.forEach((a, bet) -> m.b(t.slot(a)).l(bet));
		}

		@Override
		Msg command(Table t, Session s, Req in) throws IOException {
			Account a = s.account;
			int slot = t.slot(a);
			switch (in.code) {
				case "BET":
					byte type = in.b();
					int target = type == 0 ? in.b() : -1;
					long amount = in.l();
					List<Integer> targets = new ArrayList<>();
					for (int n = type == 0 ? 0 : in.b(); n > 0; n--)
						targets.add((int) in.b());
					if (!phase.equals("bet") || !t.inMatch.contains(a) || slot == banker)
						return error(in.code, 1, "Bạn không thể đặt cược lúc này");
					long max = Math.min(Long.parseLong(attrs.get("maxBet")) * t.bet(), a.chip / 2);
					if (amount < t.bet() || amount > max)
						return error(in.code, 1, "Mức cược từ " + t.bet() + " đến " + max);
					if (type == 0) {
						if (target != slot && target != -1)
							return error(in.code, 1, "Bạn chỉ được cược cửa của mình");
						bet(t, s, a, target, amount);
						return ok(in);
					}
					for (int other : targets) {
						Account b = other >= 0 && other < t.seats.length ? t.seats[other] : null;
						if (b == null || b == a || other == banker || !t.inMatch.contains(b))
							return error(in.code, 1, "Không thể cược biên với người chơi này");
					}
					for (int other : targets)
						side(t, s, a, t.seats[other], amount);
					return ok(in);
				case "OPEN":
					if (!phase.equals("open") || !hands.containsKey(a) || opened.contains(a))
						return error(in.code, 1, "Bạn không thể mở bài lúc này");
					open(t, s, a);
					return ok(in);
				case "GRAB":
				case "REMOVE":
					boolean grab = in.code.equals("GRAB");
					if (t.playing || slot < 0 || (grab ? owner(t) >= 0 : owner(t) != slot))
						return error(in.code, 1, grab ? "Bàn đã có chương" : "Bạn không giữ chương");
					bank(t, s, grab ? slot : -1);
					return ok(in);
				default:
					return super.command(t, s, in);
			}
		}

		/** A side bet of a on b: the stand-in's players accept it at once, another player answers with one of theirs. */
		void side(Table t, Session current, Account a, Account b, long amount) {
			for (Object[] side : sides)
				if (side[0] == b && side[1] == a && (Long) side[2] == -amount) { // b offered it first
					side[2] = amount;
					to(t, current, b, new Msg("HIT").b(2).b(t.slot(a)).b(t.slot(b)).l(amount));
					to(t, current, a, new Msg("HIT").b(2).b(t.slot(b)).b(t.slot(a)).l(amount));
					return;
				}
			sides.add(new Object[] {a, b, bot(t, b) ? amount : -amount});
			to(t, current, a, new Msg("HIT").b(bot(t, b) ? 2 : 1).b(t.slot(b)).b(t.slot(a)).l(amount));
			if (!bot(t, b))
				to(t, current, b, new Msg("HIT").b(1).b(t.slot(a)).b(t.slot(b)).l(amount));
		}
	}

	/**
	 * Klaklouk (three dice, areas 1..6) and sesku (four white or red dice, areas 0..5: even, odd, one white, one red,
	 * all white, all red): a round of bets, then the dice; each area they show pays its bets once per die (sesku:
	 * once), and the rest go to the banker.
	 */
	static final class Dice extends Tables.DiceGame {
		static final int BET_SECONDS = 6, SHAKE_MS = 2000, OPEN_MS = 2000, PAUSE_MS = 2000;
		final int dice;
		final Clock clock = new Clock();
		final Map<Account, Map<Integer, Long>> bets = new HashMap<>();
		final Map<Integer, Integer> wins = new HashMap<>(); // area -> factor
		byte[] shown = new byte[0];
		boolean running;

		Dice(int first, int last, int dice) {
			super(first, last);
			this.dice = dice;
		}

		@Override
		void sat(Table t, Account a) {
			if (t.playing)
				t.inMatch.add(a);
			if (!running) {
				running = true;
				clock.after(t, 1000, () -> round(t));
			}
		}

		void round(Table t) {
			running = client(t);
			if (!running)
				return;
			t.playing = true;
			t.matchId = ++t.server().lastId;
			bets.clear();
			wins.clear();
			shown = new byte[0];
			t.inMatch.clear();
			for (Account a : t.seats)
				if (a != null)
					t.inMatch.add(a);
			startMatch(t, this);
			t.push(null, new Msg("SET_TURN").b(-1).s(BET_SECONDS).s(0));
			long match = t.matchId;
			for (Account a : t.inMatch) // the stand-in's players bet now and then
				if (bot(t, a) && t.server().random.nextBoolean())
					t.server().later(500 + t.server().random.nextInt(BET_SECONDS * 600), () -> {
						if (t.playing && t.matchId == match && t.slot(a) >= 0)
							bet(t, null, a, first + t.server().random.nextInt(last - first + 1), 1000L * (1 + t.server().random.nextInt(10)));
					});
			clock.after(t, BET_SECONDS * 1000, () -> open(t));
		}

		void bet(Table t, Session current, Account a, int area, long amount) {
			a.chip -= amount;
			bets.computeIfAbsent(a, k -> new HashMap<>()).merge(area, amount, Long::sum);
			t.push(current, balance(t, a, 0));
			t.push(current, new Msg("RAISE").b(t.slot(a)).b(area).l(amount));
		}

		void open(Table t) {
			t.playing = false;
			t.push(null, new Msg("ENTER_STATE").b(stateId("waitStart")));
			shown = new byte[dice];
			int red = 0;
			for (int i = 0; i < dice; i++) {
				shown[i] = (byte) (dice == 3 ? first + t.server().random.nextInt(last - first + 1) : t.server().random.nextInt(2));
				red += shown[i];
				if (dice == 3)
					wins.merge((int) shown[i], 1, Integer::sum);
			}
			if (dice != 3) { // sesku: even or odd reds; one white or one red; all white or all red
				wins.put(red % 2, 1);
				if (red == 1 || red == 3)
					wins.put(red == 3 ? 2 : 3, 1);
				if (red == 0 || red == 4)
					wins.put(red == 0 ? 4 : 5, 1);
			}
			history.add(shown);
			if (history.size() > 30)
				history.remove(0);
			Msg open = new Msg("OPEN").bytes(shown).b(wins.size());
			wins.forEach((area, factor) -> open.b(area).b(factor));
			t.push(null, open);
			clock.after(t, OPEN_MS, () -> pay(t));
		}

		void pay(Table t) {
			Map<Integer, Long> collected = new HashMap<>(), paidOut = new HashMap<>();
			Map<Integer, Map<Integer, Long>> returned = new HashMap<>(); // area -> seat -> stake and winnings
			List<long[]> results = new ArrayList<>(); // {seat, gold}
			for (Map.Entry<Account, Map<Integer, Long>> bet : bets.entrySet()) {
				Account a = bet.getKey();
				long gold = 0;
				for (Map.Entry<Integer, Long> area : bet.getValue().entrySet()) {
					int factor = wins.getOrDefault(area.getKey(), 0);
					long stake = area.getValue();
					gold += factor > 0 ? stake * factor : -stake;
					if (factor == 0)
						collected.merge(area.getKey(), stake, Long::sum);
					else {
						paidOut.merge(area.getKey(), stake * factor, Long::sum);
						a.chip += stake * (factor + 1);
						if (t.slot(a) >= 0)
							returned.computeIfAbsent(area.getKey(), k -> new HashMap<>()).merge(t.slot(a), stake * (factor + 1), Long::sum);
					}
				}
				t.record(a, gold);
				if (t.slot(a) >= 0)
					results.add(new long[] {t.slot(a), gold});
			}
			Msg divide = new Msg("DIVIDE_CHIP").b(collected.size());
			collected.forEach((area, amount) -> divide.b(area).l(amount));
			divide.b(paidOut.size());
			paidOut.forEach((area, amount) -> divide.b(area).l(amount));
			divide.b(returned.size());
			returned.forEach((area, seats) -> {
				divide.b(area).b(seats.size());
				seats.forEach((seat, amount) -> divide.b(seat).l(amount));
			});
			t.push(null, divide);
			Msg over = new Msg("GAMEOVER").b(results.size());
			for (long[] result : results)
				over.b((int) result[0]).b(result[1] > 0 ? 1 : 2).l(result[1]);
			t.push(null, over.str("").l(t.matchId));
			for (Account a : bets.keySet())
				if (t.slot(a) >= 0)
					t.push(null, balance(t, a, 0));
			t.inMatch.clear();
			for (Account a : new ArrayList<>(t.leaving))
				t.stand(null, a);
			clock.after(t, PAUSE_MS, () -> round(t));
		}

		@Override
		void board(Msg m, Table t, Account viewer) {
			m.i(SHAKE_MS).i(OPEN_MS).bytes(shown).b(wins.size());
			wins.forEach((area, factor) -> m.b(area).b(factor));
			Map<Integer, Long> all = new HashMap<>();
			for (Map<Integer, Long> bet : bets.values())
				bet.forEach((area, amount) -> all.merge(area, amount, Long::sum));
			m.b(all.size());
			all.forEach((area, amount) -> m.b(area).l(amount));
			Map<Integer, Long> mine = bets.getOrDefault(viewer, Map.of());
			m.b(mine.size());
			mine.forEach((area, amount) -> m.b(area).l(amount));
			m.b(shown.length == 0 ? 1 : 0);
		}

		@Override
		Msg command(Table t, Session s, Req in) throws IOException {
			if (in.code.equals("BET")) {
				int area = in.b();
				long amount = in.l();
				if (!t.playing || t.slot(s.account) < 0)
					return error(in.code, 1, "Chưa đến lúc đặt cược");
				if (area < first || area > last || amount <= 0 || amount > s.account.chip)
					return error(in.code, 1, "Bạn không đủ chip để đặt cược");
				t.inMatch.add(s.account);
				bet(t, s, s.account, area, amount);
				return ok(in);
			}
			if (in.code.equals("KLAKLOUK.GET_SESSION_DATA")) {
				if (dice != 3)
					return error(in.code, 1, "Không có lịch sử");
				Msg ok = ok(in).i(history.size());
				for (byte[] shown : history)
					ok.b(shown[0]).b(shown[1]).b(shown[2]);
				return ok;
			}
			return super.command(t, s, in);
		}
	}
}
