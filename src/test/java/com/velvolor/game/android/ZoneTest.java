package com.velvolor.game.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.velvolor.game.GU;
import com.velvolor.game.core.AbstractGameTable;
import com.velvolor.game.core.ZoneImpl;
import com.velvolor.standin.GameServer;
import com.velvolor.standin.Tables;
import com.velvolor.util.StringUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZoneTest {
	/**
	 * The UI check keeps callers from reading the zone's actors before its screen is built.
	 */
	static boolean inZone(String id) {
		return GU.currentPlace instanceof ZoneImpl && id.equals(GU.currentPlace.getId()) && GU.currentPlace.getUI() != null;
	}

	static TextButton betButton(User user, String text) {
		for(TextButton button : user.visible(TextButton.class))
			if(button.getText().toString().equals(text))
				return button;
		return null;
	}

	/** Closes the dialogs on the screen with BACK, the last one first. */
	static void closeWindows(User user) throws InterruptedException {
		// At most five presses are made, so a window that BACK doesn't close can't hold the test;
		// each press gets 0.6 s to take effect.
		for(int i = 0; i < 5 && !user.visible(Window.class).isEmpty(); i++)
			user.back().run(0.6f);
	}

	/**
	 * Jobs 22 (the player's lobby), 28 (a card-game zone, and back), 82 and 84 (the zone's top score and guide) and 31
	 * (quick play from a bet level, or too little money).
	 */
	@Test
	public void lobbyZoneAndQuickPlay() throws Exception {
		GameServer server = GameServer.start();
		GameServer.Account lan = server.register("lan", "matkhau1");
		// This gives a score of 250 in zone 1, which the top-score list must show later.
		server.messages.score(lan, "1", 250);
		try(User user = User.startLoggedIn(server, "lan", "matkhau1")) {
			// 22: the player bar with the name and balance; the slots' pots and a promotion badge
			user.until(() -> user.shows("lan") && user.shows("1,000,000"));
			assertTrue(user.shows(StringUtil.formatMoney(server.tables.pot("lady_slot", 10000))) && user.shows("x2"));
			// These are changed before entering the zone and checked only after coming back, so
			// the lobby must pick them up on return.
			server.tables.pot("lady_slot", 100, 777000);
			server.tables.promote("lady_slot", "x3");

			// 28: the zone's rooms, bet levels and players; a level above the balance can't be chosen; back to the lobby
			user.tap("zone_1").until(() -> inZone("1"));
			assertEquals(List.of(List.of("1", "", (byte)0)), server.received("ENTER_CHILD_PLACE"));
			assertEquals(List.of(List.of("1")), server.received("LIST_ZONE_ROOM"));
			assertEquals(List.of(List.of("1")), server.received("LIST_BET_AMT"));
			assertEquals(List.of("1"), server.received("GET_BET_AMT_PLAYER_COUNT").get(0));
			assertTrue(user.shows("Tiến lên"));
			assertFalse(betButton(user, "100K").isDisabled());
			assertTrue(betButton(user, "500K").isDisabled()); // 500,000 x 5 is more than the balance
			Label players = GU.currentPlace.getUI().findActor("PlayerLabel0");
			user.until(() -> players.getText().toString().equals("2")); // the stand-in's two players at its first table

			// 82 and 84: the zone's Top-score button lists its game's scores; its Help button shows its game's guide
			user.tap("btn_top_score").until(() -> user.shows("250"));
			assertEquals(List.of("1", -1L, (byte)15), server.received("TOP_SCORE_PLAYER").get(0));
			// back() closes the top-score list before Help is tapped.
			user.back().tap("btn_help").until(() -> user.shows("Đánh hết bài trước thì thắng."));
			assertEquals(List.of(List.of("1")), server.received("GET_GAME_GUIDE"));
			closeWindows(user);
			user.tap("btn_back").until(LobbyTest::inLobby);
			assertEquals(1, server.received("ENTER_PARENT_PLACE").size());
			user.until(() -> user.shows("777,000") && user.shows("x3"));

			// 31: too little money for a level shows OUT_OF_MONEY_ALERT, whose RECHARGE opens the recharge panels
			user.tap("zone_1").until(() -> inZone("1"));
			// 1K needs 5 × 1,000 = 5,000 chips, so 3,000 is too little.
			server.tables.setChip("lan", 3000);
			user.until(() -> user.shows("3,000")).tap("1K").until(() -> user.shows("Bạn cần ít nhất 5,000 Chip để vào."));
			user.tap("Nạp tiền").until(() -> user.shows("THẺ CÀO"));
			// The refusal comes from the client, so no QUICK_PLAY went out.
			assertTrue(server.received("QUICK_PLAY").isEmpty());
			closeWindows(user);

			// 31: enough money: QUICK_PLAY gives a table, whose seats the stand-in fills
			server.tables.setChip("lan", 1000000);
			user.until(() -> user.shows("1,000,000")).tap("1K").until(() -> GU.currentPlace instanceof AbstractGameTable
					&& ((AbstractGameTable<?>)GU.currentPlace).isLoaded());
			assertEquals(List.of("0", (byte)2, "1"), server.received("QUICK_PLAY").get(0));
			Tables.Table table = server.tables.tableOf("lan");
			assertEquals(List.of(List.of(table.path, "", (byte)0)), server.received("ENTER_PATH_PLACE"));
			assertEquals(List.of(List.of((byte)1)), server.received("SET_CLIENT_MODE"));
			assertEquals(1, server.received("LIST_TABLE_PLAYER").size());
			assertEquals(1, server.received("GET_TABLE_DATA_EX").size());
			// Every other seated player's name must be on screen.
			for(GameServer.Account seated : table.seats)
				if(seated != null && seated != lan)
					assertTrue(user.shows(seated.fullName));
			assertTrue(user.shows("Cược 1,000 Chip"));
		}
	}
}
