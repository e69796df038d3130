package com.velvolor.game.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvolor.game.GU;
import com.velvolor.game.core.AbstractGameTable;
import com.velvolor.game.core.ListTablePlayerDialog;
import com.velvolor.game.core.Room;
import com.velvolor.game.place.Gate;
import com.velvolor.standin.GameServer;
import com.velvolor.standin.Tables;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
	static boolean atTable(String path) {
		// The full path is compared, as in "Lobby.1.0.1".
		return TableTest.atTable() && path.equals(GU.currentPlace.getPathAsString(0));
	}

	/** Job 29: places by URI (the zone's headlines), by NAVIGATE, CONFIRM_NAVIGATE and ENTER_PLACE. */
	@Test
	public void navigateByUriAndPushes() throws Exception {
		GameServer server = GameServer.start();
		server.register("minh", "matkhau1");
		try(User user = User.startLoggedIn(server, "minh", "matkhau1")) {
			user.tap("zone_1").until(() -> ZoneTest.inZone("1"));
			// a zone the server doesn't have gets its error
			user.tap("Cờ tướng sắp ra mắt").until(() -> user.shows("Không tìm thấy nơi chơi cotuong"));
			// An unknown zone is still requested by ENTER_PATH_PLACE (path, "", 0); the error
			// comes from the server's answer.
			assertEquals(List.of("Lobby.cotuong", "", (byte)0), TableTest.last(server.received("ENTER_PATH_PLACE")));
			ZoneTest.closeWindows(user);
			// vh://Lobby, then the server sends the player to a zone
			user.tap("Về sảnh chính").until(LobbyTest::inLobby);
			assertEquals(List.of("Lobby", "", (byte)0), TableTest.last(server.received("ENTER_PATH_PLACE")));
			server.tables.navigate("minh", "vh://Lobby.1");
			user.until(() -> ZoneTest.inZone("1"));
			// a table by URI: the player watches it
			user.tap("Bàn 1 đang chờ bạn").until(() -> atTable("Lobby.1.0.1"));
			// A URI only loads the table to watch it; no seat is taken here.
			assertEquals(List.of("Lobby.1.0.1"), TableTest.last(server.received("GET_TABLE_DATA")));
			// the server asks first, then takes the player to another zone; then to a table, where the player sits
			server.tables.confirmNavigate("minh", "vh://Lobby.sam", "Chơi Sâm ngay?");
			user.until(() -> user.shows("Chơi Sâm ngay?")).tap("Có").until(() -> ZoneTest.inZone("sam"));
			server.tables.enterPlace("minh", "Lobby.1.0.1");
			// A slot id of 0 or more means the player is seated; SET_CLIENT_MODE 1 goes with
			// sitting down.
			user.until(() -> atTable("Lobby.1.0.1") && ((AbstractGameTable<?>)GU.currentPlace).getCPlayerSlotId() >= 0);
			assertEquals(List.of((byte)1), TableTest.last(server.received("SET_CLIENT_MODE")));
		}
	}

	/**
	 * Jobs 30 (back to an unfinished table after the connection is lost; RELOAD and an alert with code 51) and 36 (the
	 * KICK_PLAYER push).
	 */
	@Test
	public void backToTheTableAndKicked() throws Exception {
		GameServer server = GameServer.start();
		server.register("mai", "matkhau1");
		try(User user = User.startLoggedIn(server, "mai", "matkhau1")) {
			user.tap("zone_1").until(() -> ZoneTest.inZone("1")).tap("1K").until(TableTest::atTable);
			Tables.Table table = server.tables.tableOf("mai");
			// The drop must come during a match, so that the login reply carries the table's path.
			user.until(() -> ((AbstractGameTable<?>)GU.currentPlace).isPlaying());
			// 30: the connection is lost during the match; after reconnecting the login reply's path leads back
			server.tables.drop("mai");
			user.until(() -> GU.currentPlace instanceof Gate).tap("Kết nối lại");
			user.until(() -> atTable(table.path) && ((AbstractGameTable<?>)GU.currentPlace).getCPlayerSlotId() >= 0);
			assertEquals(List.of(table.path), TableTest.last(server.received("GET_TABLE_DATA")));
			// 30: RELOAD, and an alert with code 51 answered YES, load the table again from GET_LAST_PATH
			int loads = server.received("GET_TABLE_DATA_EX").size();
			server.tables.reload("mai");
			user.until(() -> server.received("GET_TABLE_DATA_EX").size() == loads + 1 && atTable(table.path));
			server.tables.alert("mai", "Bàn chơi chưa đồng bộ.", 51);
			user.until(() -> user.shows("Bàn chơi chưa đồng bộ. Tải lại?")).tap("Có");
			user.until(() -> server.received("GET_TABLE_DATA_EX").size() == loads + 2 && atTable(table.path));
			// GET_LAST_PATH is sent once for RELOAD and once for the alert's YES.
			assertEquals(2, server.received("GET_LAST_PATH").size());
			// 36: the table's owner puts the player out: back to the room, with the message
			server.tables.kick("mai", "Chủ bàn đã mời bạn ra khỏi bàn.");
			user.until(() -> GU.currentPlace instanceof Room && user.shows("Chủ bàn đã mời bạn ra khỏi bàn."));
			// After the kick the client enters the room by child id "0".
			assertEquals(List.of("0", "", (byte)0), TableTest.last(server.received("ENTER_CHILD_PLACE")));
		}
	}

	/** Jobs 31 (the klaklouk tile opens a table at once), 35 (its players list) and 36 (leaving outside a match). */
	@Test
	public void klakloukTilePlayersAndLeave() throws Exception {
		GameServer server = GameServer.start();
		try(User user = User.startUntil(server, LobbyTest::inLobby)) {
			user.tap("zone_klaklouk").until(() -> TableTest.atTable() && "klaklouk".equals(GU.currentPlace.getCurrentGameId()));
			// A guest's quick play sends an empty first argument and -1.
			assertEquals(List.of("", (byte)-1, "klaklouk"), server.received("QUICK_PLAY").get(0));
			Tables.Table table = server.tables.tableOf(GU.getCPlayer().getNickName());
			assertEquals(List.of(table.path), server.received("GET_TABLE_DATA").get(0));
			assertEquals(List.of(List.of((byte)1)), server.received("SET_CLIENT_MODE"));
			assertEquals(1, server.received("HINT").size());
			user.tap(user.find("btn_group").getParent()).until(() -> !user.visible(ListTablePlayerDialog.class).isEmpty());
			// Each of the first three seats' full names must be in the list.
			for(int i = 0; i < 3; i++)
				assertTrue(user.shows(table.seats[i].fullName));
			ZoneTest.closeWindows(user);
			user.tap("btn_back").until(LobbyTest::inLobby);
			assertEquals(3, server.received("ENTER_PARENT_PLACE").size()); // the table, its room and the one-level zone
			// Leaving outside a match frees the seat entirely.
			assertEquals(null, server.tables.tableOf(GU.getCPlayer().getNickName()));
		}
	}
}
