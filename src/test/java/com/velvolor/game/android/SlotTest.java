package com.velvolor.game.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.velvolor.game.GU;
import com.velvolor.game.core.slot.SlotPanel;
import com.velvolor.game.ui.RemoteDataPanel;
import com.velvolor.standin.GameServer;
import com.velvolor.standin.Slots;
import com.velvolor.util.StringUtil;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 46–54: the slot machines, from the lobby's tiles, selections and headlines. */
@RunWith(RobolectricTestRunner.class)
public class SlotTest {
	static final String ALL_LINES = "[1, 2, 3, 4, 5, 6, 7, 8, 9, 10]";
	/** Seed under which the next spin of all ten lines wins 5 chests and 5 times the bet. */
	private static final long CHESTS_AND_A_WIN = 169;

	/**
	 * A player raises the bet, chooses the even lines and one more by its number, spins and sees the reels and the
	 * balance the stand-in gives; a spin with no line is refused on the phone; auto spin goes on until switched off;
	 * the balance opens the recharge (jobs 46, 48).
	 */
	@Test
	public void playerChoosesBetAndLinesAndSpins() throws Exception {
		GameServer server = GameServer.start();
		GameServer.Account lan = server.register("lan", "secret1");
		try(User user = User.startLoggedIn(server, "lan", "secret1")) {
			SlotScreen.tapTile(user, "aladdin_slot").until(() -> user.shows("aladdin_slot_btn_spin"));
			SlotScreen.tapButton(user, "btn_add").until(() -> user.shows("1,000"));
			SlotScreen.tapButton(user, "btn_select_bet_line").tap("Dòng chẵn").back();
			user.until(() -> !user.shows("Dòng chẵn")).tap("1");
			server.seed(GuestGamesTest.LOSING_SPIN); // no win whose message would hold back the next one
			Slots.Play play = SlotScreen.spin(user, "lan");
			assertEquals("[aladdin_slot, 0, 1000, 1, [1, 2, 4, 6, 8, 10]]", fields(server, "SLOT_GAME.SPIN", 0));
			assertEquals(0, play.win);
			assertEquals(1000000 - 6000, lan.chip);
			user.until(() -> user.shows(money(lan.chip)));

			// every line deselected: the phone says so and sends nothing
			SlotScreen.tapButton(user, "btn_select_bet_line").tap("Chọn lại").back();
			user.tap("aladdin_slot_btn_spin").until(() -> user.shows(GU.getString("SLOT.BET_LINE_EMPTY")));
			assertEquals(1, server.received("SLOT_GAME.SPIN").size());

			// auto spin with every line, until the player switches it off
			SlotScreen.tapButton(user, "btn_select_bet_line").tap("Chọn hết").back();
			SlotScreen.tapButton(user, "btn_auto_spin").until(() -> lan.slotPlays.size() >= 3);
			SlotScreen.tapButton(user, "btn_auto_spin").run(4);
			int spins = server.received("SLOT_GAME.SPIN").size();
			assertEquals("[aladdin_slot, 0, 1000, 1, " + ALL_LINES + "]", fields(server, "SLOT_GAME.SPIN", spins - 1));
			user.run(3);
			assertEquals(spins, server.received("SLOT_GAME.SPIN").size());

			user.tap(money(lan.chip)).until(() -> user.shows("THẺ CÀO"));
		}
	}

	/**
	 * The side panels of a 5×3 slot list what was played: top wins, jackpots, the player's own spins; the help shows
	 * the guide and the payouts; the chest store opens the chests the spins won (job 47).
	 */
	@Test
	public void sidePanelsShowWhatWasPlayed() throws Exception {
		GameServer server = GameServer.start();
		GameServer.Account lan = server.register("lan", "secret1");
		try(User user = User.startLoggedIn(server, "lan", "secret1")) {
			SlotScreen.tapTile(user, "aladdin_slot").until(() -> user.shows("aladdin_slot_btn_spin"));
			server.seed(CHESTS_AND_A_WIN);
			Slots.Play play = SlotScreen.spin(user, "lan");
			assertEquals(500, play.win);
			SlotPanel panel = user.visible(SlotPanel.class).get(0);
			user.until(() -> panel.remainChestLabel.getValue() == 5); // the chests won

			user.tap("top_player").until(() -> user.shows(money(500)) && user.shows("lan"));
			assertEquals("[aladdin_slot, 0, 100, -1, 15]", fields(server, "SLOT_GAME.LIST_TOP_PLAYER", 0));
			user.back().tap("rank").until(() -> user.shows(GU.getString("SLOT.LIST_JACKPOT").toUpperCase()));
			assertEquals("[aladdin_slot, 0, 100, -1, 15]", fields(server, "SLOT_GAME.LIST_JACKPOT", 0));
			user.back().tap("history").until(() -> listed(user).size() == 8); // the titles, then the spin: time, bet, lines, win
			assertEquals(List.of("100", "10", money(500)), listed(user).subList(5, 8));
			user.back().tap("help").until(() -> user.shows("x100") && user.shows(GU.getString("SLOT.JACKPOT")));
			assertEquals("[[aladdin_slot]]", server.received("GET_GAME_GUIDE").toString());
			user.back().back().until(() -> !user.shows("x100"));

			SlotScreen.tapButton(user, "bg_remain_chest").tap("MỞ 10").run(1); // five chests are not ten
			assertTrue(server.received("SLOT_GAME.OPEN_CHEST").isEmpty());
			long before = lan.chip;
			user.tap("MỞ 1").until(() -> server.received("SLOT_GAME.OPEN_CHEST").size() == 1);
			assertEquals("[aladdin_slot, 0, 100, 1]", fields(server, "SLOT_GAME.OPEN_CHEST", 0));
			user.until(() -> lan.chip > before && user.shows(money(lan.chip - before)) && panel.remainChestLabel.getValue() == 4);
		}
	}

	/**
	 * Each slot opens from its entry (a tile, a bet chosen in a selection, the jackpot list, a headline) and spins once
	 * with the reels the stand-in drew (Oracle's quickly); the 3×3 Mario lists its ranks (jobs 49–54).
	 */
	@Test
	public void eachSlotOpensFromItsEntryAndSpins() throws Exception {
		GameServer server = GameServer.start();
		server.register("lan", "secret1");
		try(User user = User.startLoggedIn(server, "lan", "secret1")) {
			SlotScreen.tapTile(user, "olympus_slot");
			SlotScreen.spin(user, "lan");
			user.tap("btn_back");

			SlotScreen.tapTile(user, "one_piece_slot").tap(selection(user, "1,000"));
			SlotScreen.spin(user, "lan");
			assertEquals("[one_piece_slot, 0, 1000, 1, " + ALL_LINES + "]", fields(server, "SLOT_GAME.SPIN", 1));
			user.tap("btn_back").tap("btn_exit");

			SlotScreen.tapTile(user, "avenger_slot").tap(selection(user, "5,000"));
			SlotScreen.spin(user, "lan");
			assertEquals("[avenger_slot, 0, 5000, 1, " + ALL_LINES + "]", fields(server, "SLOT_GAME.SPIN", 2));
			user.tap("btn_back").tap("btn_exit");

			user.tap("btn_jackpot").until(() -> user.shows(GU.getString("ZONENAME.lady_slot"))); // the jackpot list opens
			user.tap(GU.getString("ZONENAME.lady_slot"));
			SlotScreen.spin(user, "lan");
			user.tap("btn_back");

			SlotScreen.tapHeadline(user, "Oracle: hũ thưởng đang chờ bạn");
			SlotScreen.tapButton(user, "btn_quick_spin");
			SlotScreen.spin(user, "lan");
			user.tap("btn_back");

			SlotScreen.tapTile(user, "mario_slot");
			Slots.Play mario = SlotScreen.spin(user, "lan");
			assertEquals("[mario_slot, 0, 100, 1, [1, 2, 3, 4, 5]]", fields(server, "SLOT_GAME.SPIN", 5));
			user.tap("mario_slot_rank").until(() -> server.received("SLOT_GAME.LIST_RANK").size() > 0);
			assertEquals("[mario_slot, 0, 100, -1, 15]", fields(server, "SLOT_GAME.LIST_RANK", 0));
			if(mario.win > 0)
				user.until(() -> user.shows("lan") && user.shows(money(mario.win)));
			String[] games = new String[6];
			for(int i = 0; i < games.length; i++)
				games[i] = (String)server.received("SLOT_GAME.SPIN").get(i).get(0);
			assertEquals("[olympus_slot, one_piece_slot, avenger_slot, lady_slot, oracle_slot, mario_slot]", java.util.Arrays.toString(games));
		}
	}

	/** The bet of a slot's selection dialog: the animation under its amount, which takes the tap. */
	private static Actor selection(User user, String amount) throws InterruptedException {
		return SlotScreen.settle(user, () -> user.find(amount) == null ? null : ((Group)user.find(amount).getParent()).getChildren().first());
	}

	/** The texts of the open list's cells, in the order drawn. */
	private static List<String> listed(User user) {
		List<RemoteDataPanel> lists = user.visible(RemoteDataPanel.class);
		return lists.isEmpty() ? List.of() : user.visible(Label.class).stream().filter(label -> label.isDescendantOf(lists.get(0)))
				.map(label -> label.getText().toString()).collect(Collectors.toList());
	}

	/** The fields of the n-th command received with the code, byte arrays shown as lists. */
	static String fields(GameServer server, String code, int n) {
		List<Object> fields = server.received(code).get(n);
		StringBuilder text = new StringBuilder("[");
		for(Object field : fields) {
			if(text.length() > 1)
				text.append(", ");
			if(field instanceof byte[]) {
				StringBuilder list = new StringBuilder();
				for(byte b : (byte[])field)
					list.append(list.length() > 0 ? ", " : "").append(b);
				text.append('[').append(list).append(']');
			} else {
				text.append(field);
			}
		}
		return text.append(']').toString();
	}

	static String money(long amount) {
		return StringUtil.formatLongMoney(amount);
	}
}
