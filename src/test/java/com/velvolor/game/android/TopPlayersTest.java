package com.velvolor.game.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.velvolor.game.GU;
import com.velvolor.game.place.LobbyImpl;
import com.velvolor.standin.GameServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopPlayersTest {
	/** Whether the row showing the first text is above the one showing the second. */
	private static boolean above(User user, String first, String second) {
		// Stage y grows upward, so a larger y is higher on the screen.
		return user.find(first).localToStageCoordinates(new Vector2()).y > user.find(second).localToStageCoordinates(new Vector2()).y;
	}

	/** Jobs 81 (the rich and the VIP tops for each period), 93 (the device storage pushes), 82 (top score) and 24. */
	@Test
	public void topListsFromTheStandInsAccounts() throws Exception {
		GameServer server = GameServer.start();
		GameServer.Account rich = server.register("daigia", "matkhau1"), master = server.register("caothu", "matkhau1");
		// The rich list shows 6,000,000 and 1,200,000: each account's 1,000,000 plus its recharge.
		server.messages.transaction(rich, "RECHARGE", 5000000, "Nạp ngân hàng");
		server.messages.transaction(master, "RECHARGE", 200000, "Nạp thẻ cào");
		// In game 1 the master ranks above the rich account. The poker score of 500 must not show
		// in game 1's list.
		server.messages.score(master, "1", 120);
		server.messages.score(rich, "1", 80);
		server.messages.score(rich, "poker", 500);
		try(User user = User.startUntil(server, () -> GU.currentPlace instanceof LobbyImpl)) {
			user.tap("Xếp hạng").until(() -> user.shows("6,000,000"));
			assertEquals(List.of((byte)0, -1L, (byte)15), server.received("TOP_RICH_PLAYER").get(0));
			assertTrue(above(user, "daigia", "caothu"));
			assertTrue(user.shows("1,200,000"));

			// VIP points of this week, then of the week before, then of each period
			user.tap("VIP").until(() -> user.shows("5000"));
			assertEquals(List.of((byte)2, (byte)0, -1L, (byte)15), server.received("TOP_VIP_PLAYER").get(0));
			assertTrue(above(user, "daigia", "caothu"));
			user.tap("Tuần trước").until(() -> server.received("TOP_VIP_PLAYER").size() == 2);
			assertEquals(List.of((byte)2, (byte)1), TableTest.last(server.received("TOP_VIP_PLAYER")).subList(0, 2));
			user.until(() -> !user.shows("5000"));
			// The day tab keeps the previous-period choice made on the week tab, so "Hôm qua" is
			// checked.
			user.tap("NGÀY").until(() -> TableTest.last(server.received("TOP_VIP_PLAYER")).get(0).equals((byte)1));
			assertEquals((byte)1, TableTest.last(server.received("TOP_VIP_PLAYER")).get(1));
			assertTrue(((Button)user.find("Hôm qua").getParent()).isChecked());
			user.tap("Hôm nay").until(() -> user.shows("5000"));
			user.tap("THÁNG").until(() -> TableTest.last(server.received("TOP_VIP_PLAYER")).get(0).equals((byte)3));
			user.until(() -> user.shows("200"));

			// the server writes the saved period on the device and reads it back
			GameServer.Account guest = server.account(GU.getCPlayer().getNickName());
			// Saved as "1", this period makes the year tab open at the previous year, even though
			// "Hôm nay" last chose the current one.
			server.messages.putLocalStorage(guest, "TOP_VIP_PLAYER", "period", "1");
			server.messages.getLocalStorage(guest, "TOP_VIP_PLAYER", "period");
			user.until(() -> server.received("GET_LOCAL_STORAGE").size() == 1);
			assertEquals(List.of((byte)0, "1"), server.received("GET_LOCAL_STORAGE").get(0));
			user.tap("NĂM").until(() -> TableTest.last(server.received("TOP_VIP_PLAYER")).get(0).equals((byte)4));
			assertEquals((byte)1, TableTest.last(server.received("TOP_VIP_PLAYER")).get(1));
			assertTrue(((Button)user.find("Năm trước").getParent()).isChecked());
			assertFalse(user.shows("5000"));

			// top score of a game
			user.back().tap("Cao thủ").until(() -> user.shows("120"));
			assertEquals(List.of("1", -1L, (byte)15), server.received("TOP_SCORE_PLAYER").get(0));
			assertTrue(above(user, "caothu", "daigia"));
			// 500 is the poker score, not a game 1 score.
			assertFalse(user.shows("500"));

			// 24: the "Top VIP" button opens the VIP tab at its saved period (last year), with this year's a tap away
			int vipLists = server.received("TOP_VIP_PLAYER").size();
			// Exactly one more VIP request is made, and it uses the saved period.
			user.back().tap("Top VIP").until(() -> server.received("TOP_VIP_PLAYER").size() == vipLists + 1);
			assertEquals(List.of((byte)4, (byte)1), TableTest.last(server.received("TOP_VIP_PLAYER")).subList(0, 2));
			user.tap("Năm nay").until(() -> user.shows("5000") && user.shows("200"));
			assertTrue(above(user, "daigia", "caothu"));
		}
	}
}
