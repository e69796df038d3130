package com.velvolor.standin;

import static com.velvolor.standin.GameServer.error;
import static com.velvolor.standin.GameServer.ok;

import com.velvolor.game.core.playingcard.maubinh.MauBinhBand;
import com.velvolor.game.core.playingcard.maubinh.MauBinhCard;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the game server's turn-based card games: tiến lên and sâm (FIRE_CARD, PASS_TURN; tiến lên's player
 * after a 2 was fired GRAB or IGNORE instead), phỏm (TAKE, EAT,
 * REMOVE, DROP_BAND, SEND_CARD) and mậu binh (SUBMIT of three bands). A match is dealt from a shuffled deck; the
 * server keeps each player's lines of cards, accepts a move of cards the player holds, relays it as MOVE, and moves
 * for its own players (and for a player whose time is up). It does not judge a move by the game's rules. The result:
 * in tiến lên, sâm and phỏm the fewest cards left in hand win the bet from each of the others; in mậu binh each band
 * submitted is compared with the same band of each other player (as the client ranks bands), a bet a band.
 */
final class CardGames {
	private CardGames() {
	}

	/** A card game whose cards move in a match: each player's lines (index 0 is line 1, the hand) and the deck left. */
	abstract static class Lines extends Tables.CardGame {
		final Map<GameServer.Account, List<List<Byte>>> held = new HashMap<>();
		final List<Byte> deck = new ArrayList<>();
		final int lineCount;

		Lines(int lineCount, int... dealt) {
			super(4, dealt);
			this.lineCount = lineCount;
		}

		@Override
		void deal(Tables.Table t) {
			super.deal(t);
			held.clear();
			deck.clear();
			for (byte id = 0; id < 52; id++)
				deck.add(id);
			for (Map.Entry<GameServer.Account, byte[]> hand : hands.entrySet()) {
				List<List<Byte>> cards = new ArrayList<>();
				for (int line = 0, from = 0; line < lineCount; line++) {
					List<Byte> ids = new ArrayList<>();
					for (int i = 0; line < lines.length && i < lines[line]; i++)
						ids.add(hand.getValue()[from++]);
					deck.removeAll(ids);
					cards.add(ids);
				}
				held.put(hand.getKey(), cards);
			}
			Collections.shuffle(deck, random);
		}

		/** Whether the other players see the cards of this line (index) open. */
		boolean shown(int line) {
			return line > 0;
		}

		@Override
		void board(Msg m, Tables.Table t, GameServer.Account viewer) {
			List<Integer> slots = slots(t);
			m.b(slots.size());
			for (int slot : slots) {
				List<List<Byte>> cards = held.get(t.seats[slot]);
				m.b(slot).b(cards.size());
				for (int line = 0; line < cards.size(); line++) {
					m.b(line + 1);
					if (t.seats[slot] == viewer || shown(line))
						m.b(-1).bytes(bytes(cards.get(line)));
					else
						m.b(cards.get(line).size());
				}
			}
		}

		/** The seats of the players dealt in the match. */
		List<Integer> slots(Tables.Table t) {
			List<Integer> slots = new ArrayList<>();
			for (int i = 0; i < t.seats.length; i++)
				if (t.seats[i] != null && t.inMatch.contains(t.seats[i]) && held.containsKey(t.seats[i]))
					slots.add(i);
			return slots;
		}

		List<Byte> line(GameServer.Account a, int line) {
			return held.get(a).get(line);
		}

		/** Whether the hand holds each of the cards, once. */
		static boolean holds(List<Byte> hand, byte[] cards) {
			List<Byte> left = new ArrayList<>(hand);
			for (byte card : cards)
				if (!left.remove((Byte) card))
					return false;
			return cards.length > 0;
		}

		static byte[] bytes(List<Byte> ids) {
			byte[] bytes = new byte[ids.size()];
			for (int i = 0; i < bytes.length; i++)
				bytes[i] = ids.get(i);
			return bytes;
		}

		/** Some cards of the list, drawn at random. */
		byte[] any(List<Byte> ids, int n) {
			List<Byte> copy = new ArrayList<>(ids);
			Collections.shuffle(copy, random);
			return bytes(copy.subList(0, Math.min(n, copy.size())));
		}

		/** Cards going from a seat's line (1-based; seat -1 is the centre) to another's: MOVE. */
		static Msg move(byte[] cards, int from, int fromLine, int to, int toLine) {
			return new Msg("MOVE").bytes(cards).b(from).b(fromLine).b(to).b(toLine).b(-1);
		}

		/** A push that the account's sockets get in one form (mine) and the others at the table in another. */
		static void push(Tables.Table t, GameServer.Session current, GameServer.Account a, Msg mine, Msg others) {
			for (GameServer.Session s : t.sessions())
				send(s, current, Tables.copy(s.account == a ? mine : others));
		}

		/** The account enters the state of that code (its buttons). */
		void state(Tables.Table t, GameServer.Session current, GameServer.Account a, String code) {
			for (GameServer.Session s : t.sessions())
				if (s.account == a)
					send(s, current, new Msg("ENTER_STATE").b(stateId(code)));
		}

		static void send(GameServer.Session s, GameServer.Session current, Msg msg) {
			if (s == current)
				s.then(msg);
			else
				s.send(msg);
		}

		static boolean bot(Tables.Table t, GameServer.Account a) {
			return t.server().tables.bots.contains(a);
		}

		static Msg unsupported(Req in) {
			return error(in.code, 1, "Lệnh chưa được hỗ trợ ở bàn này: " + in.code);
		}

		/** The player with the fewest cards in hand (the first seat of them) wins the bet from each of the others. */
		@Override
		long[] result(Tables.Table t, List<Integer> slots) {
			long[] gold = new long[slots.size()];
			int winner = 0;
			for (int i = 0; i < slots.size(); i++)
				if (line(t.seats[slots.get(i)], 0).size() < line(t.seats[slots.get(winner)], 0).size())
					winner = i;
			for (int i = 0; i < gold.length; i++)
				gold[i] = i == winner ? (long) t.bet() * (gold.length - 1) : -t.bet();
			return gold;
		}
	}

	/** Tiến lên and sâm: in turn a player fires cards from the hand to the pile, or passes; an empty hand ends it. */
	static final class TienLen extends Lines {
		boolean twoFired; // the last move fired a 2: the next player may grab it (if the game has that state)
		GameServer.Account grabbing; // the player offered the grab state

		TienLen(int cards) {
			super(1, cards);
		}

		@Override
		void deal(Tables.Table t) {
			super.deal(t);
			twoFired = false;
		}

		@Override
		Msg command(Tables.Table t, GameServer.Session s, Req in) throws IOException {
			boolean fire = in.code.equals("FIRE_CARD") || in.code.equals("GRAB");
			byte[] cards = fire ? in.bytes() : null;
			if (!fire && !in.code.equals("PASS_TURN") && !in.code.equals("IGNORE"))
				return unsupported(in);
			if (!t.inTurn(s.account))
				return error(in.code, 1, "Chưa đến lượt của bạn");
			if (!fire)
				t.next(s);
			else if (holds(line(s.account, 0), cards))
				fire(t, s, s.account, cards);
			else
				return error(in.code, 1, "Bạn không có những lá bài này");
			return ok(in);
		}

		void fire(Tables.Table t, GameServer.Session current, GameServer.Account a, byte[] cards) {
			List<Byte> hand = line(a, 0);
			for (byte card : cards)
				hand.remove((Byte) card);
			t.push(current, move(cards, t.slot(a), 1, -1, 1));
			twoFired = false;
			for (byte card : cards)
				twoFired |= card % 13 == 1;
			if (hand.isEmpty())
				t.end(current);
			else
				t.next(current);
		}

		/** The player in turn after a 2 was fired gets the grab state; the one who had it, the turn's again. */
		@Override
		void turned(Tables.Table t, GameServer.Session current) {
			if (stateId("grab") == 1)
				return; // sâm has no grab
			if (grabbing != null)
				state(t, current, grabbing, "turn");
			grabbing = twoFired ? t.seats[t.turn] : null;
			twoFired = false;
			if (grabbing != null)
				state(t, current, grabbing, "grab");
		}

		/** The stand-in's players fire a card of their hand; a player whose time is up passes. */
		@Override
		void play(Tables.Table t, GameServer.Account player) {
			if (bot(t, player))
				fire(t, null, player, any(line(player, 0), 1));
			else
				t.next(null);
		}
	}

	/**
	 * Phỏm: in turn a player takes a card from the deck (TAKE) or the last card the one before discarded (EAT), then
	 * discards one (REMOVE). In the last round, before discarding, the player lays cards down (DROP_BAND) and sends
	 * cards to another player's laid-down cards (SEND_CARD). Lines: 1 the hand, 2 the cards laid down, 4 the discards.
	 */
	static final class Phom extends Lines {
		static final int TAKE = 0, REMOVE = 1, DROP = 2; // what the player in turn does now

		int phase;
		GameServer.Account discarder; // who discarded last: the next player may eat that card

		Phom() {
			super(4, 9);
			bots = 1;
			state(2, "waitStart", 0).state(3, "take", 0).cmd(1, "TAKE", "Bốc bài", false, false).cmd(2, "EAT", "Ăn bài", false, false)
					.state(4, "remove", 1).cmd(1, "REMOVE", "Đánh", true, false)
					.state(5, "drop", 0).cmd(1, "REMOVE", "Đánh", true, false).cmd(2, "DROP_BAND", "Hạ phỏm", true, false)
					.cmd(3, "SEND_CARD", "Gửi bài", true, false)
					.state(6, "wait", 0).begin(6).turns();
		}

		/** Whether the player in turn is in the last round of the match. */
		static boolean last(Tables.Table t) {
			return t.turnsLeft < t.inMatch.size();
		}

		@Override
		Msg command(Tables.Table t, GameServer.Session s, Req in) throws IOException {
			GameServer.Account a = s.account;
			boolean turn = t.inTurn(a);
			byte[] cards;
			switch (in.code) {
				case "TAKE":
				case "EAT":
					cards = null;
					break;
				case "REMOVE": // one card, or the cards raised while laying down
					cards = turn && phase == DROP ? in.bytes() : new byte[] {in.b()};
					break;
				case "DROP_BAND":
				case "SEND_CARD":
					cards = in.bytes();
					break;
				default:
					return unsupported(in);
			}
			if (!turn)
				return error(in.code, 1, "Chưa đến lượt của bạn");
			String wrong = phase == TAKE ? cards == null ? null : "Bạn cần bốc hoặc ăn bài trước"
					: cards == null ? "Bạn đã bốc bài rồi"
					: phase == REMOVE && !in.code.equals("REMOVE") ? "Chỉ hạ phỏm và gửi bài ở vòng cuối" : null;
			if (wrong != null)
				return error(in.code, 1, wrong);
			if (cards != null && !holds(line(a, 0), cards))
				return error(in.code, 1, "Bạn không có những lá bài này");
			switch (in.code) {
				case "TAKE":
					take(t, s, a);
					break;
				case "EAT":
					if (discarder == null || discarder == a || line(discarder, 3).isEmpty())
						return error(in.code, 1, "Không có bài để ăn");
					List<Byte> discards = line(discarder, 3);
					byte card = discards.remove(discards.size() - 1);
					line(a, 1).add(card);
					t.push(s, move(new byte[] {card}, t.slot(discarder), 4, t.slot(a), 2));
					discarder = null;
					taken(t, s, a);
					break;
				case "REMOVE":
					if (cards.length != 1)
						return error(in.code, 1, "Hãy chọn một lá bài để đánh");
					remove(t, s, a, cards[0]);
					break;
				case "DROP_BAND":
					lay(t, s, a, cards, a);
					t.period(s);
					break;
				default: // SEND_CARD: to the next player who has laid cards down
					for (int i = 1; i < t.seats.length; i++) {
						GameServer.Account to = t.seats[(t.slot(a) + i) % t.seats.length];
						if (to != null && held.containsKey(to) && !line(to, 1).isEmpty()) {
							lay(t, s, a, cards, to);
							t.period(s);
							return ok(in);
						}
					}
					return error(in.code, 1, "Chưa có ai hạ phỏm để gửi bài");
			}
			return ok(in);
		}

		/** A card from the deck: the taker sees it, the others its back. */
		void take(Tables.Table t, GameServer.Session current, GameServer.Account a) {
			byte card = deck.remove(deck.size() - 1);
			line(a, 0).add(card);
			int slot = t.slot(a);
			push(t, current, a, move(new byte[] {card}, -1, 1, slot, 1), move(new byte[] {-1}, -1, 1, slot, 1));
			taken(t, current, a);
		}

		void taken(Tables.Table t, GameServer.Session current, GameServer.Account a) {
			phase = last(t) ? DROP : REMOVE;
			state(t, current, a, last(t) ? "drop" : "remove");
			t.period(current);
		}

		/** Cards from the hand laid down at the account's own cards or at another's. */
		void lay(Tables.Table t, GameServer.Session current, GameServer.Account a, byte[] cards, GameServer.Account to) {
			for (byte card : cards) {
				line(a, 0).remove((Byte) card);
				line(to, 1).add(card);
			}
			t.push(current, move(cards, t.slot(a), 1, t.slot(to), 2));
		}

		void remove(Tables.Table t, GameServer.Session current, GameServer.Account a, byte card) {
			line(a, 0).remove((Byte) card);
			line(a, 3).add(card);
			int slot = t.slot(a);
			t.push(current, move(new byte[] {card}, slot, 1, slot, 4));
			discarder = a;
			state(t, current, a, "wait");
			t.next(current);
		}

		@Override
		void started(Tables.Table t) {
			discarder = null;
			super.started(t);
		}

		@Override
		void turned(Tables.Table t, GameServer.Session current) {
			phase = TAKE;
			state(t, current, t.seats[t.turn], "take");
		}

		/** Takes a card; then (the stand-in's players laying three cards down in the last round) discards one. */
		@Override
		void play(Tables.Table t, GameServer.Account player) {
			if (phase == TAKE) {
				take(t, null, player);
				return;
			}
			if (phase == DROP && bot(t, player) && line(player, 0).size() > 3)
				lay(t, null, player, any(line(player, 0), 3), player);
			remove(t, null, player, any(line(player, 0), 1)[0]);
		}
	}

	/**
	 * Mậu binh: each player arranges the 13 cards dealt in three bands (5, 5 and 3) and submits them (SUBMIT), all in
	 * the same period; then every hand is shown and compared band by band.
	 */
	static final class MauBinh extends Lines {
		static final int PREPARE = 30; // seconds to arrange the bands

		final Map<GameServer.Account, List<List<Byte>>> submitted = new HashMap<>();
		final Map<GameServer.Account, int[]> points = new HashMap<>(); // a point a band won, minus one a band lost

		MauBinh() {
			super(3, 5, 5, 3);
			// a match starts on the table's countdown (turns), but all arrange at once
			state(2, "waitStart", 0).state(3, "prepare", 0).cmd(1, "SUBMIT", "Xong", true, false).begin(3).turns();
		}

		@Override
		boolean shown(int line) {
			return false;
		}

		@Override
		void started(Tables.Table t) {
			submitted.clear();
			points.clear();
			long match = t.matchId;
			t.push(null, new Msg("SET_TURN").b(-1).s(PREPARE).s(0));
			for (GameServer.Account a : t.inMatch)
				if (bot(t, a)) // they keep the bands as dealt
					t.server().later(1000 + random.nextInt(1000), () -> {
						if (t.playing && t.matchId == match)
							submit(t, null, a, held.get(a));
					});
			t.server().later(PREPARE * 1000, () -> {
				if (t.playing && t.matchId == match)
					reveal(t, null);
			});
		}

		@Override
		Msg command(Tables.Table t, GameServer.Session s, Req in) throws IOException {
			if (!in.code.equals("SUBMIT"))
				return unsupported(in);
			List<List<Byte>> bands = new ArrayList<>();
			for (int n = in.b(); n > 0; n--) {
				List<Byte> band = new ArrayList<>();
				for (byte card : in.bytes())
					band.add(card);
				bands.add(band);
			}
			GameServer.Account a = s.account;
			if (!t.playing || !held.containsKey(a) || submitted.containsKey(a))
				return error(in.code, 1, "Bạn không xếp bài lúc này");
			List<Byte> all = new ArrayList<>();
			for (int i = 0; i < bands.size(); i++)
				all.addAll(bands.get(i));
			if (bands.size() != 3 || bands.get(0).size() != 5 || bands.get(1).size() != 5 || !holds(all, hands.get(a))
					|| all.size() != 13)
				return error(in.code, 1, "Các chi phải gồm đúng 13 lá bài được chia");
			submit(t, s, a, bands);
			return ok(in);
		}

		void submit(Tables.Table t, GameServer.Session current, GameServer.Account a, List<List<Byte>> bands) {
			submitted.put(a, bands);
			held.put(a, bands);
			if (submitted.keySet().containsAll(held.keySet()))
				reveal(t, current);
		}

		/** Every hand shown (SHOW_PLAYER_CARD), the bands compared (DROP), and the result after the comparison. */
		void reveal(Tables.Table t, GameServer.Session current) {
			List<Integer> slots = slots(t);
			List<MauBinhBand[]> bands = new ArrayList<>();
			for (int slot : slots) {
				GameServer.Account a = t.seats[slot];
				submitted.putIfAbsent(a, held.get(a));
				points.put(a, new int[3]);
				MauBinhBand[] own = new MauBinhBand[3];
				for (int b = 0; b < 3; b++) {
					List<MauBinhCard> cards = new ArrayList<>();
					for (byte card : line(a, b))
						cards.add(MauBinhCard.cardsByEncodedValue.get(card));
					own[b] = MauBinhBand.getBand(cards);
				}
				bands.add(own);
				List<Byte> all = new ArrayList<>();
				for (List<Byte> band : held.get(a))
					all.addAll(band);
				t.push(current, new Msg("SHOW_PLAYER_CARD").b(slot).bytes(bytes(all)).asc("").s(0));
			}
			for (int i = 0; i < slots.size(); i++)
				for (int j = 0; j < slots.size(); j++)
					for (int b = 0; b < 3; b++)
						points.get(t.seats[slots.get(i)])[b] += Integer.signum(bands.get(i)[b].compareTo(bands.get(j)[b]));
			Msg drop = new Msg("DROP").b(5).b(1).b(slots.size()); // a step of half a second, one comparison of all
			for (int i = 0; i < slots.size(); i++) {
				drop.b(slots.get(i)).asc("").asc("").b(0).b(3);
				for (int b = 0; b < 3; b++)
					drop.b(b + 1).b(bands.get(i)[b].type).b(points.get(t.seats[slots.get(i)])[b]);
			}
			t.push(current, drop);
			long match = t.matchId;
			t.server().later(4000, () -> {
				if (t.playing && t.matchId == match)
					t.end(null);
			});
		}

		/** A bet for each point the bands won. */
		@Override
		long[] result(Tables.Table t, List<Integer> slots) {
			long[] gold = new long[slots.size()];
			for (int i = 0; i < gold.length; i++) {
				int[] won = points.get(t.seats[slots.get(i)]);
				gold[i] = won == null ? 0 : (long) t.bet() * (won[0] + won[1] + won[2]);
			}
			return gold;
		}
	}
}
