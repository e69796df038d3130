package com.velvolor.standin;

import static com.velvolor.standin.GameServer.error;
import static com.velvolor.standin.GameServer.ok;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Stands in for the game server's places: the zones of the lobby with their rooms and tables (players of the stand-in
 * sit there), entering and leaving them, quick play, a table's data and seats, the client mode, a tiến lên match's
 * turns and result, chat, thrown items, and the pushes that the operator or other players cause (navigation, kick,
 * headline, reload, alert). What differs between the games is a Game: its seats, states and commands, board data, deal
 * and moves; GAMES gives each zone code its game.
 */
public final class Tables {
	/** The command codes of the tables' state buttons and game requests; each goes to the game of the player's table. */
	static final String[] GAME_COMMANDS = {"FIRE_CARD", "PASS_TURN", "GRAB", "IGNORE", "SEND_CARD", "DROP_AVAILABLE_BAND",
			"DROP_BAND", "REMOVE", "TAKE", "EAT", "SUBMIT", "HINT", "FOLD_REQ", "CALL_REQ", "RAISE_REQ", "CHECK_REQ",
			"OPEN_REQ", "SPREAD", "OPEN", "BET", "DROP", "SET_BUY_IN_AMOUNT", "KLAKLOUK.GET_SESSION_DATA"};

	static final int COUNTDOWN = 4, TURN = 8; // seconds before a match and for a move

	private static final int[] CARD_BETS = {100, 500, 1000, 5000, 10000, 50000, 100000, 500000};

	private static final String[] BOTS = {"Minh Tuấn", "Thu Hà", "Quốc Bảo", "Lan Anh", "Hoàng Nam", "Ngọc Mai"};

	/** Each game's name, as a player's statistics give it. */
	static final Map<String, String> NAMES = Map.ofEntries(Map.entry("0", "Phỏm"), Map.entry("0_solo", "Phỏm solo"),
			Map.entry("1", "Tiến lên"), Map.entry("1_solo", "Tiến lên solo"), Map.entry("sam", "Sâm"), Map.entry("maubinh", "Mậu binh"),
			Map.entry("poker", "Poker"), Map.entry("chuong", "Chương"), Map.entry("lieng", "Liêng"), Map.entry("klaklouk", "Bầu cua"),
			Map.entry("sesku", "Xóc đĩa"));

	/** The game of each zone code; a table gets a new one. */
	static final Map<String, Supplier<Game>> GAMES = new LinkedHashMap<>();

	static {
		Supplier<Game> tienLen = () -> new CardGames.TienLen(13).state(2, "waitStart", 0).state(3, "turn", 0)
				.cmd(1, "FIRE_CARD", "Đánh", true, false).cmd(2, "PASS_TURN", "Bỏ lượt", false, true)
				.state(4, "grab", 0).cmd(1, "GRAB", "Chặt", true, false).cmd(2, "IGNORE", "Bỏ qua", false, false).begin(3).turns();
		GAMES.put("1", tienLen);
		GAMES.put("1_solo", tienLen);
		GAMES.put("sam", () -> new CardGames.TienLen(10).state(2, "waitStart", 0).state(3, "turn", 0)
				.cmd(1, "FIRE_CARD", "Đánh", true, false).cmd(2, "PASS_TURN", "Bỏ lượt", false, false).begin(3).turns());
		GAMES.put("0", CardGames.Phom::new);
		GAMES.put("0_solo", CardGames.Phom::new);
		GAMES.put("maubinh", CardGames.MauBinh::new);
		GAMES.put("poker", BetGames.Poker::new);
		GAMES.put("lieng", BetGames.Lieng::new);
		GAMES.put("chuong", BetGames.Chuong::new);
		GAMES.put("klaklouk", () -> new BetGames.Dice(1, 6, 3));
		GAMES.put("sesku", () -> new BetGames.Dice(0, 5, 4));
	}

	/** A zone of the lobby: its bet levels, entrance rate and rooms. */
	static final class Zone {
		final String id;
		final int[] bets;
		final int rate; // the entrance rate x 10: a bet level needs bet x rate / 10 chips
		final Map<String, Room> rooms = new LinkedHashMap<>();

		Zone(String id, int rate, int... bets) {
			this.id = id;
			this.rate = rate;
			this.bets = bets;
		}
	}

	static final class Room {
		final String id, name;
		final Map<String, Table> tables = new LinkedHashMap<>();
		int lastTableId;

		Room(String id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	/** A table: its seats (slot ids), the match being played and the game's own state. */
	public final class Table {
		final Zone zone;
		final Room room;
		public final String id, path;
		final int betAmtId;
		final Game game;
		public final GameServer.Account[] seats;
		final Set<GameServer.Account> leaving = new HashSet<>(), inMatch = new LinkedHashSet<>(); // in seat order
		final List<String[]> chat = new ArrayList<>(); // {player id, name, text}
		boolean playing, counting;
		int turn = -1, turnsLeft, turnNo;
		long turnEnd, matchId;

		Table(Zone zone, Room room, int betAmtId) {
			this.zone = zone;
			this.room = room;
			this.betAmtId = betAmtId;
			id = String.valueOf(++room.lastTableId);
			path = "Lobby." + zone.id + "." + room.id + "." + id;
			game = GAMES.get(zone.id).get();
			seats = new GameServer.Account[game.seats];
			for (int i = 0; i < game.bots; i++)
				seats[i] = bot();
			room.tables.put(id, this);
		}

		int bet() {
			return zone.bets[betAmtId];
		}

		GameServer server() {
			return server;
		}

		public int slot(GameServer.Account a) {
			for (int i = 0; i < seats.length; i++)
				if (seats[i] == a)
					return i;
			return -1;
		}

		int seated() {
			int n = 0;
			for (GameServer.Account a : seats)
				if (a != null)
					n++;
			return n;
		}

		boolean inTurn(GameServer.Account a) {
			return playing && turn >= 0 && seats[turn] == a;
		}

		/** The sockets at the table. */
		List<GameServer.Session> sessions() {
			List<GameServer.Session> list = new ArrayList<>();
			for (GameServer.Session s : server.sessions)
				if (path.equals(places.get(s)) && s.account != null)
					list.add(s);
			return list;
		}

		/** A push to everyone at the table; to the socket whose command is being handled, right after its reply. */
		void push(GameServer.Session current, Msg msg) {
			for (GameServer.Session s : sessions())
				send(s, current, copy(msg));
		}

		Msg seat(int slot) {
			GameServer.Account a = seats[slot];
			return a == null ? new Msg("SLOT_IN_TABLE_CHANGED").str("").b(slot).l(0).l(0).b(0).s(0).asc("").b(0).b(0).l(0).l(0)
					: new Msg("SLOT_IN_TABLE_CHANGED").str(a.fullName).b(slot).l(a.star).l(a.chip).b(1).s(a.avatarId).asc("").b(1)
							.b(slot == owner() ? 1 : 0).l(a.id).l(a.vipPoint);
		}

		int owner() {
			return game.owner(this);
		}

		/** Seats the player at the first free seat; false when the table is full. */
		boolean sit(GameServer.Session current, GameServer.Account a) {
			leaving.remove(a);
			if (slot(a) >= 0)
				return true;
			for (int i = 0; i < seats.length; i++) {
				if (seats[i] == null) {
					seats[i] = a;
					a.tablePath = path;
					push(current, seat(i));
					countdown();
					game.sat(this, a);
					return true;
				}
			}
			return false;
		}

		void stand(GameServer.Session current, GameServer.Account a) {
			int slot = slot(a);
			if (slot < 0)
				return;
			seats[slot] = null;
			a.tablePath = "";
			leaving.remove(a);
			inMatch.remove(a);
			push(current, seat(slot));
			if (playing && inMatch.size() < 2)
				end(current);
			else if (slot == turn)
				next(current);
		}

		/** A match starts after a countdown when a player of the server's clients sits with another. */
		void countdown() {
			if (!game.turns || playing || counting || seated() < 2 || seated() == game.bots)
				return;
			counting = true;
			push(null, new Msg("SET_TURN").b(-2).s(COUNTDOWN));
			server.later(COUNTDOWN * 1000, () -> {
				counting = false;
				if (seated() >= 2 && seated() > game.bots && !playing)
					start();
			});
		}

		void start() {
			playing = true;
			matchId = ++server.lastId;
			inMatch.clear();
			for (GameServer.Account a : seats)
				if (a != null)
					inMatch.add(a);
			game.deal(this);
			for (GameServer.Session s : sessions()) {
				Msg start = new Msg("START_MATCH").b(0);
				game.board(start, this, s.account);
				s.send(start);
			}
			turnsLeft = 2 * inMatch.size();
			turn = -1;
			game.started(this);
		}

		/** The turn passes to the next player of the match; the match ends when its turns are over. */
		void next(GameServer.Session current) {
			if (!playing)
				return;
			if (--turnsLeft < 0 || inMatch.size() < 2) {
				end(current);
				return;
			}
			do
				turn = (turn + 1) % seats.length;
			while (seats[turn] == null || !inMatch.contains(seats[turn]));
			period(current);
			game.turned(this, current);
		}

		/**
		 * The player in turn gets a move period: the stand-in's players move after a moment, one leaving after the
		 * match at once; one who doesn't move in time has the game move for them.
		 */
		void period(GameServer.Session current) {
			int no = ++turnNo;
			turnEnd = System.currentTimeMillis() + TURN * 1000;
			push(current, new Msg("SET_TURN").b(turn).s(TURN).s(0));
			GameServer.Account player = seats[turn];
			server.later(bots.contains(player) ? 2000 + server.random.nextInt(1000) : leaving.contains(player) ? 500 : TURN * 1000, () -> {
				if (turnNo == no)
					game.play(this, player);
			});
		}

		/** A player's match at this table, won, lost or drawn by the chips it brought, for the player's statistics. */
		void record(GameServer.Account a, long gold) {
			a.games.computeIfAbsent(zone.id, k -> new int[3])[gold > 0 ? 0 : gold < 0 ? 1 : 2]++;
		}

		/** The result: the chips each player of the match wins or loses, by the game's state and the bet. */
		void end(GameServer.Session current) {
			playing = false;
			turn = -1;
			turnNo++;
			List<Integer> slots = new ArrayList<>();
			for (int i = 0; i < seats.length; i++)
				if (seats[i] != null && inMatch.contains(seats[i]))
					slots.add(i);
			long[] gold = game.result(this, slots);
			Msg over = new Msg("GAMEOVER").b(slots.size());
			for (int i = 0; i < slots.size(); i++) {
				int rank = 1; // the grade: first, second ... (equal results, equal grades)
				for (long other : gold)
					if (other > gold[i])
						rank++;
				seats[slots.get(i)].chip += gold[i];
				record(seats[slots.get(i)], gold[i]);
				over.b(slots.get(i)).b(rank).l(gold[i]);
			}
			push(current, over.str("").l(matchId));
			for (int slot : slots) {
				GameServer.Account a = seats[slot];
				push(current, new Msg("BALANCE_CHANGED").b(slot).l(a.chip).l(a.star).l(0).l(0));
				if (!bots.contains(a))
					server.balanceChanged(a);
			}
			inMatch.clear();
			for (GameServer.Account a : new ArrayList<>(leaving))
				stand(current, a);
			server.later(2000, this::countdown);
		}
	}

	/** A table state and its commands, as GET_TABLE_DATA_EX sends them. */
	static final class State {
		final int id, mode;
		final String code;
		final List<Object[]> commands = new ArrayList<>(); // {position, code, label, fillBoardState, takeConfirmation}

		State(int id, String code, int mode) {
			this.id = id;
			this.code = code;
			this.mode = mode;
		}
	}

	/**
	 * What a game adds to its tables: the seats, the states with their commands, the board data of GET_TABLE_DATA_EX
	 * and START_MATCH, the deal of a new match and the moves of its players.
	 */
	abstract static class Game {
		final int seats;
		int bots = 2, begin;
		boolean turns; // a match starts on the countdown and runs turn by turn among the seated players (see started)
		final List<State> states = new ArrayList<>();
		final Map<String, String> attrs = new LinkedHashMap<>();

		Game(int seats) {
			this.seats = seats;
		}

		Game state(int id, String code, int mode) {
			states.add(new State(id, code, mode));
			return this;
		}

		/** A command of the state added last. */
		Game cmd(int position, String code, String label, boolean fill, boolean confirm) {
			states.get(states.size() - 1).commands.add(new Object[] {position, code, label, fill, confirm});
			return this;
		}

		Game begin(int stateId) {
			begin = stateId;
			return this;
		}

		Game turns() {
			turns = true;
			return this;
		}

		Game attr(String key, String value) {
			attrs.put(key, value);
			return this;
		}

		int stateId(String code) {
			for (State state : states)
				if (state.code.equals(code))
					return state.id;
			return 1;
		}

		/** Section D of GET_TABLE_DATA_EX (and what START_MATCH sends after the points), as the viewer sees it. */
		abstract void board(Msg m, Table t, GameServer.Account viewer);

		/** A new match: the game's deal from the server's random source. */
		void deal(Table t) {
		}

		/** A command of the game from a player at the table; reads every field of it. */
		Msg command(Table t, GameServer.Session s, Req in) throws IOException {
			return error(in.code, 1, "Lệnh chưa được hỗ trợ ở bàn này: " + in.code);
		}

		/** A player sat down at the table; a game that runs its own rounds (bets, dice) starts them here. */
		void sat(Table t, GameServer.Account a) {
		}

		/** The seat of the table's owner (chương: the banker): the first player seated. */
		int owner(Table t) {
			for (int i = 0; i < t.seats.length; i++)
				if (t.seats[i] != null)
					return i;
			return -1;
		}

		/** The match has begun (START_MATCH sent): by default its turns, from the first seat. */
		void started(Table t) {
			t.next(null);
		}

		/** The turn has passed to t.turn. */
		void turned(Table t, GameServer.Session current) {
		}

		/** The move of a stand-in player in turn, or of a player whose time is up: passes by default. */
		void play(Table t, GameServer.Account player) {
			t.next(null);
		}

		/** The chips each player of the match (the slots, in order) wins (+) or loses (-); none by default. */
		long[] result(Table t, List<Integer> slots) {
			return new long[slots.size()];
		}
	}

	/** Tiến lên, sâm, phỏm and mậu binh (CardGames): a hand of cards dealt to each seat (lines of the given sizes). */
	abstract static class CardGame extends Game {
		final int[] lines;
		final Map<GameServer.Account, byte[]> hands = new HashMap<>();
		Random random; // the server's source, which a test may fix: deals and the moves of the stand-in's players

		CardGame(int seats, int... lines) {
			super(seats);
			this.lines = lines;
			attr("maxNumberOfSlot", String.valueOf(seats));
		}

		@Override
		void deal(Table t) {
			random = t.server().random;
			List<Byte> deck = new ArrayList<>();
			for (byte id = 0; id < 52; id++)
				deck.add(id);
			Collections.shuffle(deck, random);
			hands.clear();
			int size = Arrays.stream(lines).sum();
			for (GameServer.Account a : t.inMatch) {
				byte[] hand = new byte[size];
				for (int i = 0; i < size; i++)
					hand[i] = deck.remove(deck.size() - 1);
				hands.put(a, hand);
			}
		}
	}

	/** Klaklouk and sesku: a hundred seats around a board of bet areas (first..last), three or four dice in a bowl. */
	static class DiceGame extends Game {
		final int first, last;
		final List<byte[]> history = new ArrayList<>();

		DiceGame(int first, int last) {
			super(100);
			this.first = first;
			this.last = last;
			bots = 3;
			state(2, "waitStart", 0).state(3, "bet", 0).begin(3);
		}

		@Override
		void board(Msg m, Table t, GameServer.Account viewer) {
			m.i(10000).i(4000).bytes(new byte[0]).b(0).b(0).b(0).b(1);
		}

		@Override
		Msg command(Table t, GameServer.Session s, Req in) throws IOException {
			if (!in.code.equals("HINT"))
				return super.command(t, s, in);
			Msg ok = ok(in).b(history.size());
			for (byte[] dice : history)
				ok.bytes(dice);
			ok.b(last - first + 1);
			for (int slot = first; slot <= last; slot++)
				ok.b(slot).s(100);
			return ok;
		}
	}

	private final GameServer server;
	final Map<String, Zone> zones = new LinkedHashMap<>();
	/** Where each socket is: Lobby, Lobby.<zone>, Lobby.<zone>.<room> or Lobby.<zone>.<room>.<table>. */
	final Map<GameServer.Session, String> places = new HashMap<>();
	final Set<GameServer.Account> bots = new HashSet<>();
	/** The promotion badge of each game in the lobby (GET_AVAILABLE_PROMOTION). */
	final Map<String, String> promotions = new LinkedHashMap<>(Map.of("aladdin_slot", "x2"));
	private final Map<String, List<String[]>> chats = new HashMap<>(); // lobby and zone chat by place

	Tables(GameServer server) {
		this.server = server;
		for (String id : new String[] {"0", "1", "sam", "maubinh", "poker", "chuong", "lieng"})
			zone(new Zone(id, 50, CARD_BETS));
		zone(new Zone("0_solo", 50, 1000, 10000));
		zone(new Zone("1_solo", 50, 1000, 10000));
		zone(new Zone("klaklouk", 10, 1000));
		zone(new Zone("sesku", 10, 1000));
		// The black-listed words that the client masks in chat lines
		server.page("/list_black_listed_words.jsp", url -> new okhttp3.mockwebserver.MockResponse().setBody("ngu\nlừa đảo"));

		server.on("GET_AVAILABLE_PROMOTION", (s, in) -> {
			Msg ok = ok(in).b(promotions.size());
			for (Map.Entry<String, String> promotion : promotions.entrySet())
				ok.asc(promotion.getKey()).asc(promotion.getValue());
			return ok;
		});
		server.on("ENTER_CHILD_PLACE", (s, in) -> enter(s, in, place(s) + "." + in.asc()));
		server.on("ENTER_PATH_PLACE", (s, in) -> enter(s, in, in.asc()));
		server.on("ENTER_PARENT_PLACE", (s, in) -> {
			String place = place(s);
			return enter(s, in, place.contains(".") ? place.substring(0, place.lastIndexOf('.')) : place);
		});
		server.on("LIST_ZONE_ROOM", (s, in) -> {
			Zone zone = zones.get(in.asc());
			if (zone == null)
				return error(in.code, 1, "Không tìm thấy khu vực chơi");
			Msg ok = ok(in).b(zone.rooms.size());
			for (Room room : zone.rooms.values()) {
				int clients = 0;
				for (GameServer.Session other : server.sessions)
					if ((places.getOrDefault(other, "") + ".").startsWith("Lobby." + zone.id + "." + room.id + "."))
						clients++;
				ok.b(Integer.parseInt(room.id)).str(room.name).s(clients).s(room.tables.size()).s(50);
			}
			for (int i = 0; i < zone.rooms.size(); i++)
				ok.b(0);
			return ok.s(zone.rate * 10);
		});
		server.on("LIST_BET_AMT", (s, in) -> {
			Zone zone = zones.get(in.asc());
			if (zone == null)
				return error(in.code, 1, "Không tìm thấy khu vực chơi");
			Msg ok = ok(in).b(zone.bets.length);
			for (int bet : zone.bets)
				ok.i(bet);
			return ok;
		});
		server.on("GET_BET_AMT_PLAYER_COUNT", (s, in) -> {
			Zone zone = zones.get(in.asc());
			if (zone == null)
				return error(in.code, 1, "Không tìm thấy khu vực chơi");
			int[] players = new int[zone.bets.length];
			for (Room room : zone.rooms.values())
				for (Table t : room.tables.values())
					players[t.betAmtId] += t.seated();
			Msg ok = ok(in).b(players.length);
			for (int i = 0; i < players.length; i++)
				ok.b(i).i(players[i]);
			return ok;
		});
		server.on("QUICK_PLAY", this::quickPlay);
		server.on("GET_TABLE_DATA", (s, in) -> {
			Table t = table(in.asc());
			if (t == null)
				return error(in.code, 1, "Bàn chơi không còn tồn tại");
			return attrs(ok(in).l(Long.parseLong(t.id)).b(0), t).b(0).b(t.betAmtId);
		});
		server.on("LIST_TABLE_PLAYER", (s, in) -> {
			Table t = table(place(s));
			if (t == null)
				return error(in.code, 1, "Bạn không ở bàn chơi");
			List<GameServer.Account> players = players(t);
			Msg ok = ok(in).s(players.size());
			for (GameServer.Account a : players)
				ok.l(a.id).str(a.fullName).b(1).l(a.chip).l(a.star).l(a.vipPoint).s(1).asc("").s(a.avatarId).b(1);
			return ok;
		});
		server.on("SET_CLIENT_MODE", (s, in) -> {
			byte mode = in.b();
			Table t = table(place(s));
			if (t == null)
				return error(in.code, 1, "Bạn không ở bàn chơi");
			if (mode == 1) {
				if (!t.sit(s, s.account))
					return error(in.code, 1, "Bàn đã hết chỗ");
			} else if (t.playing && t.inMatch.contains(s.account)) {
				t.leaving.add(s.account); // leaves the seat after this match
			} else {
				t.stand(s, s.account);
			}
			return ok(in);
		});
		server.on("GET_TABLE_DATA_EX", (s, in) -> {
			in.asc();
			Table t = table(place(s));
			return t == null ? error(in.code, 1, "Bạn không ở bàn chơi") : tableData(ok(in), t, s.account);
		});
		server.on("GET_LAST_PATH", (s, in) -> ok(in).asc(s.account.tablePath.isEmpty() ? place(s) : s.account.tablePath).str(""));
		for (String code : GAME_COMMANDS) {
			server.on(code, (s, in) -> {
				Table t = table(place(s));
				return t == null ? error(in.code, 1, "Bạn không ở bàn chơi") : t.game.command(t, s, in);
			});
		}
		server.on("THROW_ITEM_REQ", (s, in) -> {
			byte target = in.b(), item = in.b();
			Table t = table(place(s));
			if (t == null || target < 0 || target >= t.seats.length || t.seats[target] == null || item < 1 || item > 6)
				return error(in.code, 1, "Không ném được vật phẩm này");
			t.push(s, new Msg("THROW_ITEM").b(t.slot(s.account)).b(target).b(item));
			return ok(in);
		});
		// Chat: the lobby (channel 1), a zone or room (2) and a table (4) each keep their lines
		server.on("CHAT.SUBS", (s, in) -> {
			in.b();
			return ok(in);
		});
		server.on("CHAT.UNSUBS", (s, in) -> {
			in.b();
			return ok(in);
		});
		server.on("CHAT.LOAD", (s, in) -> {
			in.b();
			int skip = in.b(), limit = in.b();
			List<String[]> lines = chat(place(s));
			Msg ok = ok(in);
			int n = Math.max(0, Math.min(limit, lines.size() - skip));
			ok.b(n);
			for (int i = lines.size() - 1 - skip; i > lines.size() - 1 - skip - n; i--)
				ok.l(Long.parseLong(lines.get(i)[0])).str(lines.get(i)[1]).str(lines.get(i)[2]);
			return ok;
		});
		server.onPublic("CHAT.SEND", (s, in) -> {
			String text = in.str();
			byte channel = in.b(), type = in.b();
			String extra = in.asc();
			if (s.account == null || (type == 0 && text.isEmpty()))
				return null;
			String place = place(s);
			if (type == 0)
				chat(place).add(new String[] {String.valueOf(s.account.id), s.account.fullName, text});
			for (GameServer.Session other : server.sessions)
				if (place.equals(place(other)) && other.account != null)
					other.send(new Msg("CHAT.MSG").b(channel).str(s.account.fullName).str(text).asc(extra).b(type).l(s.account.id));
			return null;
		});
		for (Zone zone : zones.values())
			for (Room room : zone.rooms.values())
				new Table(zone, room, 0);
	}

	private void zone(Zone zone) {
		zone.rooms.put("0", new Room("0", "Phòng thường"));
		zones.put(zone.id, zone);
	}

	private GameServer.Account bot() {
		GameServer.Account bot = new GameServer.Account(++server.lastId, "bot" + server.lastId, null);
		bot.fullName = BOTS[(int) (server.lastId % BOTS.length)];
		bot.chip = 200000 + server.random.nextInt(50) * 100000L;
		bot.avatarId = (short) server.random.nextInt(10);
		bots.add(bot);
		return bot;
	}

	String place(GameServer.Session s) {
		return places.getOrDefault(s, "Lobby");
	}

	private List<String[]> chat(String place) {
		Table t = table(place);
		return t != null ? t.chat : chats.computeIfAbsent(place, p -> new ArrayList<>());
	}

	/** The table at the path Lobby.<zone>.<room>.<table>; null if there is none. */
	Table table(String path) {
		String[] parts = path.split("\\.");
		Zone zone = parts.length == 4 && parts[0].equals("Lobby") ? zones.get(parts[1]) : null;
		Room room = zone == null ? null : zone.rooms.get(parts[2]);
		return room == null ? null : room.tables.get(parts[3]);
	}

	/** The players at the table: those seated, then those watching. */
	private List<GameServer.Account> players(Table t) {
		List<GameServer.Account> players = new ArrayList<>();
		for (GameServer.Account a : t.seats)
			if (a != null)
				players.add(a);
		for (GameServer.Session s : t.sessions())
			if (!players.contains(s.account))
				players.add(s.account);
		return players;
	}

	private static Msg attrs(Msg m, Table t) {
		m.b(t.game.attrs.size());
		for (Map.Entry<String, String> attr : t.game.attrs.entrySet())
			m.asc(attr.getKey()).str(attr.getValue());
		return m;
	}

	/** ENTER_*_PLACE to the path: the lobby, a zone, a room or a table; a table's seat is left on leaving it. */
	private Msg enter(GameServer.Session s, Req in, String path) throws IOException {
		in.str();
		in.b();
		String[] parts = path.split("\\.");
		Zone zone = parts.length > 1 ? zones.get(parts[1]) : null;
		if (!parts[0].equals("Lobby") || parts.length > 4 || (parts.length > 1 && zone == null)
				|| (parts.length > 2 && !zone.rooms.containsKey(parts[2])) || (parts.length > 3 && table(path) == null))
			return error(in.code, 1, "Không tìm thấy nơi chơi " + path.substring(Math.min(path.length(), 6)));
		Table from = table(place(s)), to = table(path);
		if (from != null && from != to) {
			from.stand(s, s.account);
			places.put(s, path);
			from.push(null, new Msg("PLAYER_EXITED").b(4).l(s.account.id));
		}
		if (to != null && from != to) {
			GameServer.Account a = s.account;
			to.push(null, new Msg("PLAYER_ENTERED").b(4).l(a.id).str(a.fullName).l(a.chip).l(a.vipPoint).asc("")
					.i(a.avatarId).i(1).b(1).l(a.star));
		}
		places.put(s, path);
		return ok(in).b(0).s(zone == null ? 10 : zone.rate);
	}

	private Msg quickPlay(GameServer.Session s, Req in) throws IOException {
		String roomId = in.asc();
		int betAmtId = in.b();
		Zone zone = zones.get(in.asc());
		if (zone == null)
			return error(in.code, 1, "Không tìm thấy khu vực chơi");
		Room room = zone.rooms.getOrDefault(roomId, zone.rooms.values().iterator().next());
		if (betAmtId < 0) // any level: the highest the balance allows
			for (betAmtId = zone.bets.length - 1; betAmtId > 0 && s.account.chip < (long) zone.bets[betAmtId] * zone.rate / 10; )
				betAmtId--;
		if (betAmtId >= zone.bets.length)
			return error(in.code, 1, "Mức cược không hợp lệ");
		if (s.account.chip < (long) zone.bets[betAmtId] * zone.rate / 10)
			return error(in.code, 17, "Bạn cần ít nhất " + (long) zone.bets[betAmtId] * zone.rate / 10 + " chip để chơi");
		Table table = null;
		for (Table t : room.tables.values())
			if (t.betAmtId == betAmtId && t.seated() < t.seats.length && (table == null || table.playing && !t.playing))
				table = t;
		if (table == null)
			table = new Table(zone, room, betAmtId);
		return attrs(ok(in).asc(table.path).str(""), table).b(0).b(betAmtId);
	}

	private Msg tableData(Msg m, Table t, GameServer.Account viewer) {
		m.b(t.game.states.size());
		for (State state : t.game.states) {
			m.b(state.id).asc(state.code).b(state.mode).b(state.commands.size());
			for (Object[] c : state.commands)
				m.b((Integer) c[0]).asc((String) c[1]).str((String) c[2]).b((Boolean) c[3] ? 1 : 0).b((Boolean) c[4] ? 1 : 0);
		}
		m.b(t.game.begin);
		int mine = t.slot(viewer);
		m.b(mine).b(t.playing ? 1 : 0).b(t.seated());
		for (int i = 0; i < t.seats.length; i++) {
			GameServer.Account a = t.seats[i];
			if (a != null)
				m.b(i).l(a.id).str(a.fullName).s(a.avatarId).asc("").b(1).l(a.star).l(a.vipPoint).l(a.chip).b(1)
						.b(i == t.owner() ? 1 : 0);
		}
		m.b(t.turn).s(t.turn < 0 ? 0 : (int) Math.max(1, (t.turnEnd - System.currentTimeMillis()) / 1000)).s(0);
		m.b(mine < 0 ? 1 : t.playing && t.inMatch.contains(viewer) ? t.game.begin : t.game.stateId("waitStart"));
		m.b(0);
		t.game.board(m, t, viewer);
		return attrs(m.b(0).b(0), t);
	}

	/** A copy of a push, for one more socket. */
	static Msg copy(Msg msg) {
		Msg copy = new Msg("");
		copy.out.clear();
		msg.out.copyTo(copy.out, 0, msg.out.size());
		return copy;
	}

	private static void send(GameServer.Session s, GameServer.Session current, Msg msg) {
		if (s == current)
			s.then(msg);
		else
			s.send(msg);
	}

	private void push(String nickName, Msg msg) {
		for (GameServer.Session s : server.sessions)
			if (s.account != null && s.account.nickName.equalsIgnoreCase(nickName))
				s.send(copy(msg));
	}

	// What the operator or other players cause, as the player's phone receives it

	/** The operator sends the player to a URI (NAVIGATE). */
	public void navigate(String nickName, String uri) {
		synchronized (server) {
			push(nickName, new Msg("NAVIGATE").asc(uri));
		}
	}

	/** The operator asks the player whether to go to a URI (CONFIRM_NAVIGATE). */
	public void confirmNavigate(String nickName, String uri, String question) {
		synchronized (server) {
			push(nickName, new Msg("CONFIRM_NAVIGATE").asc(uri).str(question));
		}
	}

	/** The player is taken to a zone, room or table, for example one they were invited to (ENTER_PLACE). */
	public void enterPlace(String nickName, String path) {
		synchronized (server) {
			int depth = path.split("\\.").length;
			push(nickName, new Msg("ENTER_PLACE").asc(depth == 2 ? "zone" : depth == 3 ? "room" : "table").asc(path));
		}
	}

	/** The server asks the player's client to load its place again (RELOAD). */
	public void reload(String nickName) {
		synchronized (server) {
			push(nickName, new Msg("RELOAD"));
		}
	}

	/** An alert with its code (51: out of sync, reload?). */
	public void alert(String nickName, String message, int code) {
		synchronized (server) {
			push(nickName, new Msg("ALERT").str(message).b(code));
		}
	}

	/** A line for the headline ticker of every player, opening the URI when tapped (HEADLINE.CREATE). */
	public void headline(String content, String uri) {
		synchronized (server) {
			for (GameServer.Session s : server.sessions)
				if (s.account != null)
					s.send(new Msg("HEADLINE.CREATE").str(content).asc(uri));
		}
	}

	/** The table's owner puts the player out of the table: back to its room (KICK_PLAYER). */
	public void kick(String nickName, String message) {
		synchronized (server) {
			for (GameServer.Session s : server.sessions) {
				Table t = s.account != null && s.account.nickName.equalsIgnoreCase(nickName) ? table(place(s)) : null;
				if (t != null) {
					t.stand(null, s.account);
					places.put(s, "Lobby." + t.zone.id);
					s.send(new Msg("KICK_PLAYER").b(0).str(message));
				}
			}
		}
	}

	/** A player of the stand-in at the player's table throws an item (1..6) at them (THROW_ITEM). */
	public void throwItem(String nickName, int item) {
		synchronized (server) {
			Table t = tableOf(nickName);
			for (int i = 0; t != null && i < t.seats.length; i++) {
				if (bots.contains(t.seats[i])) {
					t.push(null, new Msg("THROW_ITEM").b(i).b(t.slot(server.account(nickName))).b(item));
					return;
				}
			}
		}
	}

	/** The player's connection is lost: the server closes their sockets. */
	public void drop(String nickName) {
		synchronized (server) {
			for (GameServer.Session s : server.sessions)
				if (s.account != null && s.account.nickName.equalsIgnoreCase(nickName))
					s.close();
		}
	}

	/** The table the player sits at, or null. */
	public Table tableOf(String nickName) {
		synchronized (server) {
			GameServer.Account a = server.account(nickName);
			return a == null ? null : table(a.tablePath);
		}
	}

	/** The operator sets a jackpot pot of a game at a bet level. */
	public void pot(String game, int bet, long amount) {
		synchronized (server) {
			server.pots.get(game).put(bet, amount);
		}
	}

	public long pot(String game, int bet) {
		synchronized (server) {
			return server.pots.get(game).get(bet);
		}
	}

	/** The operator runs a promotion for a game: its badge in the lobby shows the rate text (x2, x3 ...). */
	public void promote(String game, String rate) {
		synchronized (server) {
			promotions.put(game, rate);
		}
	}

	/** The player's balance changes outside this phone (another device, the operator): BALANCE_CHANGED follows. */
	public void setChip(String nickName, long chip) {
		synchronized (server) {
			GameServer.Account a = server.account(nickName);
			a.chip = chip;
			server.balanceChanged(a);
		}
	}
}
