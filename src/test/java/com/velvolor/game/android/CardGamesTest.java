package com.velvolor.game.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.velvolor.game.GU;
import com.velvolor.game.core.pc.PCCard;
import com.velvolor.game.core.pc.PCTable;
import com.velvolor.game.core.pc.PCTableSlot;
import com.velvolor.game.core.playingcard.CardUtil;
import com.velvolor.game.core.playingcard.maubinh.MauBinhBand;
import com.velvolor.game.core.playingcard.maubinh.MauBinhCard;
import com.velvolor.game.place.CPlayerAchievementPanel;
import com.velvolor.standin.GameServer;
import com.velvolor.util.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardGamesTest {
	/** The cards of the player's own line (0 is the hand), as drawn at the bottom of the table. */
	static List<PCCard> line(PCTable<?> table, int line) {
		PCTableSlot slot = table.getSlot(table.getCPlayerSlotId());
		// With no seat yet this gives an empty list, so waits can poll before the player sits.
		return slot == null ? List.of() : new ArrayList<>(slot.getCardSlot().getLines().get(line).getCards());
	}

	/** The server's ids of the cards. */
	static byte[] ids(List<PCCard> cards) {
		byte[] ids = new byte[cards.size()];
		for(int i = 0; i < ids.length; i++)
			ids[i] = CardUtil.svrIdById.get(cards.get(i).getId());
		return ids;
	}

	static List<PCCard> raised(PCTable<?> table) {
		List<PCCard> up = new ArrayList<>();
		for(PCCard card : line(table, 0))
			if(card.getState() == PCCard.STATE_UP)
				up.add(card);
		return up;
	}

	/** A card's value in tiến lên's order: 3 the lowest, then 4 ... K, A, and 2 the highest. */
	static int rank(PCCard card) {
		// Worked values for the server id modulo 13: 2 maps to 0 (the 3), 0 maps to 11 (the A),
		// and 1 maps to 12 (the 2).
		return (CardUtil.svrIdById.get(card.getId()) % 13 + 11) % 13;
	}

	/** Whether the hand has another card of the card's kind. */
	static boolean paired(List<PCCard> hand, PCCard card) {
		// The count includes the card itself, hence > 1.
		return hand.stream().filter(c -> rank(c) == rank(card)).count() > 1;
	}

	/** Seed of the stand-in's random source under which the player before ours fires no 2 at tiến lên (no grab). */
	private static final long NO_TWO_BEFORE = 1;

	/** Job 37: tiến lên from its tile: sorting the hand, firing cards in turn, and an empty hand ending the match. */
	@Test
	public void tienLen() throws Exception {
		GameServer server = GameServer.start();
		GameServer.Account an = server.register("an", "matkhau1");
		try(User user = User.startLoggedIn(server, "an", "matkhau1")) {
			user.tap("zone_1").until(() -> ZoneTest.inZone("1"));
			server.seed(NO_TWO_BEFORE); // the deal, and the cards the stand-in's players fire
			user.tap("1K").until(TableTest::atTable);
			PCTable<?> table = (PCTable<?>)GU.currentPlace;
			user.until(() -> table.isPlaying() && line(table, 0).size() == 13);

			// SORT: first the cards that have another of their kind, in order
			user.tap("Xếp bài").run(0.5f);
			List<PCCard> hand = line(table, 0);
			// Starting at 1, each paired card must follow a paired card of equal or lower rank, so
			// the pairs lead the hand in ascending order.
			for(int i = 1; i < hand.size(); i++)
				if(paired(hand, hand.get(i)))
					assertTrue(paired(hand, hand.get(i - 1)) && rank(hand.get(i - 1)) <= rank(hand.get(i)));

			// in turn: the cards raised go to the pile
			user.until(table::isCPlayerTurn);
			user.tap(line(table, 0).get(0));
			// What is fired is read back from the raised cards instead of assumed to be the one
			// tapped.
			List<PCCard> first = raised(table);
			user.tap("Đánh");
			user.until(() -> line(table, 0).size() == 13 - first.size());
			// Argument 0 of the latest FIRE_CARD is the array of server ids.
			assertArrayEquals(ids(first), (byte[])TableTest.last(server.received("FIRE_CARD")).get(0));

			// the next turn: all the cards left raised and fired; the empty hand ends the match, won from each other player
			user.until(table::isCPlayerTurn);
			// Only cards not yet raised are tapped, so every card left ends up raised.
			for(PCCard card : line(table, 0))
				if(card.getState() != PCCard.STATE_UP)
					user.tap(card);
			user.tap("Đánh");
			// 1,000,000 plus the 2,000 won.
			user.until(() -> user.shows("grade1") && user.shows("1,002,000"));
			assertEquals(1002000, an.chip);
			assertTrue(line(table, 0).isEmpty());

			// the own profile's achievements count the match won
			user.tap(TableTest.avatar(user, "an")).until(() -> !user.visible(CPlayerAchievementPanel.class).isEmpty());
			CPlayerAchievementPanel achievements = user.visible(CPlayerAchievementPanel.class).get(0);
			// The row after the titles holds the game name, one win, and zeros.
			assertEquals(List.of("Tiến lên", "1", "0", "0"), user.visible(Label.class).stream().filter(label -> label.isDescendantOf(achievements))
					.skip(4).map(label -> label.getText().toString()).collect(Collectors.toList())); // after the titles
		}
	}

	/** Job 38: sâm from its tile: firing with no card raised, passing, firing; the match ends when its turns are over. */
	@Test
	public void sam() throws Exception {
		GameServer server = GameServer.start();
		GameServer.Account binh = server.register("binh", "matkhau1");
		try(User user = User.startLoggedIn(server, "binh", "matkhau1")) {
			user.tap("zone_sam").until(() -> ZoneTest.inZone("sam")).tap("1K").until(TableTest::atTable);
			PCTable<?> table = (PCTable<?>)GU.currentPlace;
			user.until(() -> table.isPlaying() && line(table, 0).size() == 10);

			// no card raised: the table says so, and nothing is sent
			user.tap("Đánh").until(() -> user.shows("Bạn chưa chọn bài."));
			assertTrue(server.received("FIRE_CARD").isEmpty());

			// a turn passed, then a card fired
			user.until(table::isCPlayerTurn).tap("Bỏ lượt").until(() -> !table.isCPlayerTurn());
			assertEquals(1, server.received("PASS_TURN").size());
			user.until(table::isCPlayerTurn).tap(line(table, 0).get(0));
			List<PCCard> fired = raised(table);
			user.tap("Đánh").until(() -> line(table, 0).size() == 10 - fired.size());
			assertArrayEquals(ids(fired), (byte[])server.received("FIRE_CARD").get(0).get(0));

			// that was the last turn: the fewest cards left win (the stand-in's two players fired one card a turn, the
			// first seat wins a tie), each other player pays the bet
			long won = 10 - fired.size() < 8 ? 2000 : -1000;
			user.until(() -> user.shows(won > 0 ? "grade1" : "grade2") && user.shows(StringUtil.formatMoney(1000000 + won)));
			assertEquals(1000000 + won, binh.chip);
		}
	}

	/** Job 39: phỏm from its tile: taking and discarding, then eating, laying cards down and sending one, to the result. */
	@Test
	public void phom() throws Exception {
		GameServer server = GameServer.start();
		GameServer.Account chi = server.register("chi", "matkhau1");
		try(User user = User.startLoggedIn(server, "chi", "matkhau1")) {
			user.tap("zone_0").until(() -> ZoneTest.inZone("0")).tap("1K").until(TableTest::atTable);
			PCTable<?> table = (PCTable<?>)GU.currentPlace;

			// the first round (after the stand-in's player): a card taken from the deck, one discarded
			user.tap("Bốc bài").until(() -> line(table, 0).size() == 10);
			assertEquals(1, server.received("TAKE").size());
			user.tap(line(table, 0).get(0));
			byte[] discarded = ids(raised(table));
			user.tap("Đánh").until(() -> line(table, 3).size() == 1 && line(table, 0).size() == 9);
			assertEquals(List.of(discarded[0]), server.received("REMOVE").get(0));

			// the last round: the other's discard eaten, three cards laid down, one sent to the other's cards, one discarded
			PCTableSlot other = table.getSlot((byte)0);
			user.tap("Ăn bài").until(() -> line(table, 1).size() == 1 && other.getCardSlot().getLines().get(3).getCards().size() == 1);
			for(int i = 0; i < 3; i++)
				user.tap(line(table, 0).get(i));
			byte[] band = ids(raised(table));
			user.tap("Hạ phỏm").until(() -> line(table, 1).size() == 4 && line(table, 0).size() == 6);
			assertArrayEquals(band, (byte[])server.received("DROP_BAND").get(0).get(0));
			user.tap(line(table, 0).get(0));
			byte[] sent = ids(raised(table));
			user.tap("Gửi bài").until(() -> other.getCardSlot().getLines().get(1).getCards().size() == 4);
			assertArrayEquals(sent, (byte[])server.received("SEND_CARD").get(0).get(0));
			user.tap(line(table, 0).get(0));
			byte[] last = ids(raised(table));
			user.tap("Đánh").until(() -> user.shows("grade1") && user.shows("1,001,000"));
			assertArrayEquals(last, (byte[])server.received("REMOVE").get(1).get(0));
			assertEquals(1001000, chi.chip); // 4 cards left in hand, the other 6
		}
	}

	static MauBinhBand band(List<PCCard> cards) {
		List<MauBinhCard> band = new ArrayList<>();
		for(PCCard card : cards)
			band.add(MauBinhCard.cardsByEncodedValue.get(CardUtil.svrIdById.get(card.getId())));
		return MauBinhBand.getBand(band);
	}

	/** Bands of 5, 5 and 3 of the cards, each ranking below the one before, as the player works them out. */
	static List<List<PCCard>> arrange(List<PCCard> cards) {
		// This tries every pair of disjoint 5-card masks, with the rest as the third band. For 13
		// cards that is up to 8,192 × 8,192 pairs. It returns the first arrangement found, or null
		// if none exists.
		int n = cards.size();
		for(int a = 0; a < 1 << n; a++) {
			if(Integer.bitCount(a) != 5)
				continue;
			for(int b = 0; b < 1 << n; b++) {
				if(Integer.bitCount(b) != 5 || (a & b) != 0)
					continue;
				List<List<PCCard>> bands = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
				for(int i = 0; i < n; i++)
					bands.get((a >> i & 1) == 1 ? 0 : (b >> i & 1) == 1 ? 1 : 2).add(cards.get(i));
				// Strictly descending, so equal bands are rejected.
				if(band(bands.get(0)).compareTo(band(bands.get(1))) > 0 && band(bands.get(1)).compareTo(band(bands.get(2))) > 0)
					return bands;
			}
		}
		return null;
	}

	/** Whether the player's cards have come to rest in their places: at mậu binh a moving card takes no tap. */
	static boolean resting(PCTable<?> table) {
		for(int i = 0; i < 3; i++)
			for(PCCard c : line(table, i))
				if(c.flying || c.hasActions() || c.getX() != c.targetX - c.getDrawable().getMinWidth() / 2
						|| c.getY() != c.targetY + c.getState() * 32 - c.getDrawable().getMinHeight() / 2)
					return false;
		return true;
	}

	/** Job 40: mậu binh from its tile: bands out of order are not sent; bands put in order are, and compared. */
	@Test
	public void mauBinh() throws Exception {
		GameServer server = GameServer.start();
		GameServer.Account dung = server.register("dung", "matkhau1");
		try(User user = User.startLoggedIn(server, "dung", "matkhau1")) {
			user.tap("zone_maubinh").until(() -> ZoneTest.inZone("maubinh")).tap("1K").until(TableTest::atTable);
			PCTable<?> table = (PCTable<?>)GU.currentPlace;
			user.until(() -> table.isPlaying() && (user.shows("valid") || user.shows("invalid")) && resting(table));

			// a band that doesn't rank below the one before: its badge, and nothing sent
			if(!user.shows("invalid"))
				user.tap("Đổi chi").until(() -> user.shows("invalid"));
			// The second that run(1) gives still leaves SUBMIT empty.
			user.tap("Xong").run(1);
			assertTrue(server.received("SUBMIT").isEmpty());

			// the cards exchanged (a tap on one, then on the other) into bands in order, then submitted
			List<PCCard> dealt = new ArrayList<>();
			for(int i = 0; i < 3; i++)
				dealt.addAll(line(table, i));
			List<List<PCCard>> bands = arrange(dealt);
			for(int i = 0; i < 3; i++) {
				// n is a copy of i for the lambdas below.
				int n = i;
				List<PCCard> band = bands.get(i);
				// line() returns a copy, so exchanges inside the loop don't disturb the iteration.
				for(PCCard card : line(table, i)) {
					if(band.contains(card))
						continue;
					List<PCCard> own = line(table, n);
					// The first card of the target band that is not yet in line n.
					PCCard wanted = dealt.stream().filter(c -> band.contains(c) && !own.contains(c)).findFirst().get();
					user.tap(card).until(card::isFocused).tap(wanted).until(() -> line(table, n).contains(wanted) && resting(table));
				}
			}
			user.until(() -> !user.shows("invalid"));
			user.tap("Xong");
			user.until(() -> user.shows("grade1") || user.shows("grade2") || user.shows("grade3") || user.shows("grade4"));
			List<Object> submitted = server.received("SUBMIT").get(0);
			// The count 3 comes first, then one id array per band. Bands are compared as sets
			// because the order within a band may differ.
			assertEquals((byte)3, submitted.get(0));
			for(int i = 0; i < 3; i++)
				assertEquals(set(ids(bands.get(i))), set((byte[])submitted.get(i + 1)));

			// each band against the same band of each other hand shown, a bet for each band won
			long won = 0;
			for(PCTableSlot slot : table.getSlots())
				if(slot.getPlayer() != null && slot.getId() != table.getCPlayerSlotId())
					for(int i = 0; i < 3; i++)
						won += 1000 * Integer.signum(band(bands.get(i)).compareTo(band(slot.getCardSlot().getLines().get(i).getCards())));
			long chip = 1000000 + won;
			user.until(() -> user.shows(StringUtil.formatMoney(chip)));
			assertEquals(chip, dung.chip);
		}
	}

	static Set<Byte> set(byte[] ids) {
		Set<Byte> set = new HashSet<>();
		for(byte id : ids)
			set.add(id);
		return set;
	}
}
