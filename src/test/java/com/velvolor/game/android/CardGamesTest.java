package com.velvolor.game.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.velvolor.game.GU;
import com.velvolor.game.core.pc.PCCard;
import com.velvolor.game.core.pc.PCTable;
import com.velvolor.game.core.pc.PCTableSlot;
import com.velvolor.game.core.playingcard.CardUtil;
import com.velvolor.standin.GameServer;
import com.velvolor.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardGamesTest {
	/** The cards of the player's own line (0 is the hand), as drawn at the bottom of the table. */
	static List<PCCard> line(PCTable<?> table, int line) {
		PCTableSlot slot = table.getSlot(table.getCPlayerSlotId());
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
		return (CardUtil.svrIdById.get(card.getId()) % 13 + 11) % 13;
	}

	/** Whether the hand has another card of the card's kind. */
	static boolean paired(List<PCCard> hand, PCCard card) {
		return hand.stream().filter(c -> rank(c) == rank(card)).count() > 1;
	}

	/** FIRE_CARD: at tiến lên it shares its place with GRAB, so the player chooses it from that place's list. */
	static void fire(User user) throws InterruptedException {
		user.tap(user.visible(TextButton.class).stream().filter(b -> b.getText().length() == 0).findFirst().get());
		user.until(() -> user.shows("Chọn lệnh")).tap("Đánh");
	}

	/** Job 37: tiến lên from its tile: sorting the hand, firing cards in turn, and an empty hand ending the match. */
	@Test
	public void tienLen() throws Exception {
		GameServer server = GameServer.start();
		GameServer.Account an = server.register("an", "matkhau1");
		try(User user = User.startLoggedIn(server, "an", "matkhau1")) {
			user.tap("zone_1").until(() -> ZoneTest.inZone("1")).tap("1K").until(TableTest::atTable);
			PCTable<?> table = (PCTable<?>)GU.currentPlace;
			user.until(() -> table.isPlaying() && line(table, 0).size() == 13);

			// SORT: first the cards that have another of their kind, in order
			user.tap("Xếp bài").run(0.5f);
			List<PCCard> hand = line(table, 0);
			for(int i = 1; i < hand.size(); i++)
				if(paired(hand, hand.get(i)))
					assertTrue(paired(hand, hand.get(i - 1)) && rank(hand.get(i - 1)) <= rank(hand.get(i)));

			// in turn: the cards raised go to the pile
			user.until(table::isCPlayerTurn);
			user.tap(line(table, 0).get(0));
			List<PCCard> first = raised(table);
			fire(user);
			user.until(() -> line(table, 0).size() == 13 - first.size());
			assertArrayEquals(ids(first), (byte[])TableTest.last(server.received("FIRE_CARD")).get(0));

			// the next turn: all the cards left raised and fired; the empty hand ends the match, won from each other player
			user.until(table::isCPlayerTurn);
			for(PCCard card : line(table, 0))
				if(card.getState() != PCCard.STATE_UP)
					user.tap(card);
			fire(user);
			user.until(() -> user.shows("grade1") && user.shows("1,002,000"));
			assertEquals(1002000, an.chip);
			assertTrue(line(table, 0).isEmpty());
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
}
