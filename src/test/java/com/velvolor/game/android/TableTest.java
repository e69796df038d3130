package com.velvolor.game.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.velvolor.game.GU;
import com.velvolor.game.core.AbstractGameTable;
import com.velvolor.game.core.pc.PCCard;
import com.velvolor.game.place.CPlayerProfileTabbedDialog;
import com.velvolor.game.place.ThrowItemDialog;
import com.velvolor.game.ui.PlayerImpl;
import com.velvolor.game.ui.SpineActor;
import com.velvolor.game.ui.TableChatBox;
import com.velvolor.standin.GameServer;
import com.velvolor.standin.Tables;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TableTest {
	/**
	 * Both checks are needed: the current place can be a table whose data has not loaded yet.
	 */
	static boolean atTable() {
		return GU.currentPlace instanceof AbstractGameTable && ((AbstractGameTable<?>)GU.currentPlace).isLoaded();
	}

	/** Whether a label on the screen holds the text. */
	static boolean showsPart(User user, String text) {
		// Unlike User.shows, a part of a label matches, because chat lines carry the sender's name
		// before the text.
		return user.visible(Label.class).stream().anyMatch(label -> label.getText().toString().contains(text));
	}

	/** The avatar of the player of that name at the table. */
	static PlayerImpl avatar(User user, String name) {
		// Throws if no visible avatar has that name.
		return user.visible(PlayerImpl.class).stream().filter(p -> p.getFullName().equals(name)).findFirst().get();
	}

	static List<Object> last(List<List<Object>> received) {
		// The latest request of a kind; throws when none came.
		return received.get(received.size() - 1);
	}

	/** Seed of the stand-in's random source under which the player before ours fires a 2 in the second round only. */
	private static final long TWO_BEFORE_SECOND_TURN = 4;

	/**
	 * Jobs 32 (acting in a match), 33 (chat, with a debug command of job 92 and a broadcast of job 78), 34 (throwing an
	 * item), 35 (one's own profile), 4 (background and foreground) and 36 (leaving during a match), at a tiến lên table.
	 */
	@Test
	public void playChatThrowAndLeave() throws Exception {
		GameServer server = GameServer.start();
		server.register("hoa", "matkhau1");
		try(User user = User.startLoggedIn(server, "hoa", "matkhau1")) {
			user.tap("zone_1").until(() -> ZoneTest.inZone("1"));
			// Seeded before the table is entered, so its deal already follows the seed.
			server.seed(TWO_BEFORE_SECOND_TURN); // the deal, and the cards the stand-in's players fire
			user.tap("1K").until(TableTest::atTable);
			AbstractGameTable<?> table = (AbstractGameTable<?>)GU.currentPlace;
			Tables.Table served = server.tables.tableOf("hoa");

			// 32: the state definitions give the buttons; passing takes a confirmation
			user.until(() -> user.shows("Bỏ lượt") && table.isCPlayerTurn());
			user.tap("Bỏ lượt").until(() -> user.shows("Bạn chắc chắn muốn bỏ lượt?")).tap("Đồng ý");
			user.until(() -> !table.isCPlayerTurn());
			assertEquals(1, server.received("PASS_TURN").size());
			// a move the server refuses shows its error on the table
			user.tap(user.visible(PCCard.class).stream().filter(c -> c.isDescendantOf(table.getSlot(table.getCPlayerSlotId()))).findFirst().get());
			user.tap("Đánh").until(() -> user.shows("Chưa đến lượt của bạn"));
			assertEquals(1, server.received("FIRE_CARD").size());
			// the player before fired a 2: the turn offers to grab it or ignore it instead, then the turn's own buttons
			user.until(() -> table.isCPlayerTurn() && user.shows("Bỏ qua"));
			// While the 2 can be grabbed, the "Đánh" button is hidden.
			assertFalse(user.shows("Đánh"));
			user.tap("Chặt").until(() -> server.received("GRAB").size() == 1 && !table.isCPlayerTurn());
			assertEquals(1, ((byte[])server.received("GRAB").get(0).get(0)).length);

			// 33: chat: a line is sent when the text field loses its focus (here to a tab); nothing is sent for empty
			// text; a line comes back with its black-listed word masked; quick messages and emoticons
			user.tap("ic_chat").until(() -> !user.visible(TableChatBox.class).isEmpty());
			assertEquals(List.of((byte)4), server.received("CHAT.SUBS").get(0));
			assertEquals(List.of((byte)4, (byte)0, (byte)15), server.received("CHAT.LOAD").get(0));
			// A fixed time, not until: nothing may happen for empty text, and the empty CHAT.SEND
			// list below confirms it.
			user.fill(0, "").tap("Biểu cảm").run(0.5f);
			// 92: a debug command is read, not sent; at a table displayNotification shows its text in the status line
			user.fill(0, "debug#displayNotification,Chúc cả bàn may mắn").tap("Biểu cảm").until(() -> user.shows("Chúc cả bàn may mắn"));
			// The text lands in the table's status label, not in a chat line.
			assertSame(table.tableStatusLabel, user.find("Chúc cả bàn may mắn"));
			assertTrue(server.received("CHAT.SEND").isEmpty());
			user.fill(0, "ban ngu qua").tap("Biểu cảm").until(() -> showsPart(user, "hoa[]: ban *** qua"));
			// The text goes out as typed; only the line that comes back is masked.
			assertEquals(List.of("ban ngu qua", (byte)4, (byte)0, ""), server.received("CHAT.SEND").get(0));
			user.tap("Câu nói").tap("Chào cả nhà!").until(() -> showsPart(user, "hoa[]: Chào cả nhà!"));
			assertEquals(List.of("", (byte)4, (byte)2, "0"), server.received("CHAT.SEND").get(1));
			// 78: at a table, a broadcast from a player sitting there also shows over that player's avatar
			String other = served.seats[1].fullName;
			server.messages.broadcast(other, "Chúc cả bàn vui vẻ", served.seats[1].id);
			// Both the chat line and the bare text must show; the bare text is then checked to sit
			// in that player's slot.
			user.until(() -> showsPart(user, other + "[]: Chúc cả bàn vui vẻ") && user.shows("Chúc cả bàn vui vẻ"));
			assertTrue(user.find("Chúc cả bàn vui vẻ").isDescendantOf(table.getSlotByPlayerId(served.seats[1].id)));
			user.tap("Biểu cảm").tap("emoticon003").until(() -> user.visible(TableChatBox.class).isEmpty());
			assertEquals(List.of("", (byte)4, (byte)1, "003"), server.received("CHAT.SEND").get(2));
			// it shows over one's avatar for 5 s, and the same emoticon sent again shows again
			user.until(() -> user.shows("emoticon003")).run(5);
			// until adds 0.5 s, so this checks about 5.5 s after the emoticon first showed.
			assertFalse(user.shows("emoticon003"));
			// A second send of the same emoticon shows it again.
			user.tap("ic_chat").tap("Biểu cảm").tap("emoticon003").until(() -> user.visible(TableChatBox.class).isEmpty());
			user.until(() -> user.shows("emoticon003"));

			// 34: an item thrown at another player, and one a player throws at us, fly across the table
			int flying = user.visible(SpineActor.class).size();
			user.tap(avatar(user, other)).until(() -> !user.visible(ThrowItemDialog.class).isEmpty()).tap("throw_item_01").until(() -> user.visible(SpineActor.class).size() == flying + 1);
			assertEquals(List.of((byte)1, (byte)1), server.received("THROW_ITEM_REQ").get(0));
			server.tables.throwItem("hoa", 2);
			user.until(() -> user.visible(SpineActor.class).size() == flying + 2);

			// 35: one's own avatar opens one's profile
			user.tap(avatar(user, "hoa")).until(() -> !user.visible(CPlayerProfileTabbedDialog.class).isEmpty());
			assertEquals((byte)-2, last(server.received("PLAYER_PROFILE")).get(1));
			ZoneTest.closeWindows(user);

			// 4: in the background the player only watches; back in the foreground the table reloads and the player sits
			int loads = server.received("GET_TABLE_DATA_EX").size();
			user.device.background(user.controller);
			user.until(() -> last(server.received("SET_CLIENT_MODE")).equals(List.of((byte)0)));
			user.device.foreground(user.controller);
			// A slot id of 0 or more means the player sits again.
			user.until(() -> server.received("GET_TABLE_DATA_EX").size() == loads + 1
					&& last(server.received("SET_CLIENT_MODE")).equals(List.of((byte)1)) && table.getCPlayerSlotId() >= 0);

			// 36: leaving during a match toggles "leave after this match"; when it ends the player is back in the zone
			user.until(() -> table.isPlaying() && user.shows("Bỏ lượt"));
			// Each back tap toggles. The third one sets leaving again, and the wait covers the
			// rest of the match.
			user.tap("btn_back").until(() -> user.shows("Bạn sẽ rời bàn khi hết ván."));
			user.tap("btn_back").until(() -> user.shows("Bạn sẽ tiếp tục chơi ở bàn này."));
			user.tap("btn_back").until(() -> ZoneTest.inZone("1"));
			// Entries 3 to 5 come from the three taps: 0 as in the background, 1 as in the
			// foreground.
			assertEquals(List.of(List.of((byte)0), List.of((byte)1), List.of((byte)0)),
					server.received("SET_CLIENT_MODE").subList(3, 6));
			assertEquals(List.of("", (byte)0), last(server.received("ENTER_PARENT_PLACE")));
		}
	}
}
