package com.velvolor.game.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.velvolor.game.GU;
import com.velvolor.game.core.AbstractGameTable;
import com.velvolor.game.core.ZoneImpl;
import com.velvolor.game.place.ChangePasswordDialog;
import com.velvolor.game.place.HighLowBetDialog;
import com.velvolor.game.place.LobbyImpl;
import com.velvolor.game.place.MarioSlotDialog;
import com.velvolor.game.place.MiniGameContainer;
import com.velvolor.game.place.MiniPokerDialog;
import com.velvolor.game.place.SelectLoginMethodDialog;
import com.velvolor.game.ui.FloatAccordion;
import com.velvolor.standin.GameServer;
import com.velvolor.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LobbyTest {
	/**
	 * Taps look up actors on the stage, so the lobby counts only once its UI is attached to a
	 * stage, not merely when it is GU.currentPlace.
	 */
	static boolean inLobby() {
		return GU.currentPlace instanceof LobbyImpl && GU.currentPlace.getUI() != null && GU.currentPlace.getUI().getStage() != null;
	}

	/** Jobs 23 (the guest's menu), 24 (a right and a centre button) and 25 (headlines, and one the server pushes). */
	@Test
	public void guestMenuButtonsAndHeadlines() throws Exception {
		GameServer server = GameServer.start();
		// Every step below starts from a lobby that can already take taps.
		try(User user = User.startUntil(server, LobbyTest::inLobby)) {
			// 23: the Menu button lists the guest's entries; an entry opens its URI
			user.tap("Menu").until(() -> user.shows("Đăng nhập bằng mật khẩu") && user.shows("Quên mật khẩu"));
			user.tap("Đăng nhập").until(() -> !user.visible(SelectLoginMethodDialog.class).isEmpty());
			user.back().until(() -> user.visible(SelectLoginMethodDialog.class).isEmpty());

			// 24: a right button opens the support entries; a centre button opens sesku's table
			user.tap("Hỗ trợ").until(() -> user.shows("Góp ý") && user.shows("Hướng dẫn"));
			user.back().until(() -> !user.shows("Góp ý"));
			// The centre button sends QUICK_PLAY; its third argument is the game id, as in ("",
			// -1, "klaklouk") for a guest's quick play.
			user.tap("Xóc đĩa").until(() -> GU.currentPlace instanceof AbstractGameTable && "sesku".equals(GU.currentPlace.getCurrentGameId()));
			assertEquals("sesku", server.received("QUICK_PLAY").get(0).get(2));
			user.back().until(LobbyTest::inLobby);

			// 25: a headline line opens its URI; a line the server pushes comes first and opens its own
			user.tap("Đua xe sắp ra mắt").until(() -> user.shows("Comming soon"));
			user.back().until(() -> !user.shows("Comming soon"));
			server.tables.headline("Thu Hà vừa thắng 5,000,000 ở Tiến lên", "vh://Lobby.1");
			user.tap("Thu Hà vừa thắng 5,000,000 ở Tiến lên").until(() -> GU.currentPlace instanceof ZoneImpl && "1".equals(GU.currentPlace.getId()));
		}
	}

	/** Jobs 23 (the player's menu), 27 (the jackpot list) and 26 (the mini-game wheel). */
	@Test
	public void playerMenuJackpotsAndWheel() throws Exception {
		GameServer server = GameServer.start();
		server.register("thanh", "matkhau1");
		try(User user = User.startLoggedIn(server, "thanh", "matkhau1")) {
			// 23: the player's menu (from the menu button) lists the identified entries
			user.tap("btn_menu").until(() -> user.shows("Hộp thư") && user.shows("Két sắt") && user.shows("Đăng xuất"));
			user.tap("Đổi mật khẩu").until(() -> !user.visible(ChangePasswordDialog.class).isEmpty());
			user.back().until(() -> user.visible(ChangePasswordDialog.class).isEmpty());

			// 27: the jackpot list shows each slot's pot at the chosen bet level and its promotion; a row opens its game
			user.tap("btn_jackpot").until(() -> potShown("LADY_SLOT", server.tables.pot("lady_slot", 100)));
			assertTrue(user.shows("x2"));
			assertTrue(potShown("ORACLE_SLOT", server.tables.pot("oracle_slot", 100)));
			// Choosing "1K" must replace each label with the pot for the 1000 level.
			user.tap("1K").until(() -> potShown("LADY_SLOT", server.tables.pot("lady_slot", 1000)));
			user.tap("Đua xe").until(() -> user.shows("Comming soon"));
			user.back().until(() -> !user.shows("Comming soon"));

			// 26: the wheel's High-Low countdown runs; its buttons open their games
			user.tap("btn_mini_game").until(() -> user.shows("MARIO"));
			MiniGameContainer wheel = FloatAccordion.getInstance(MiniGameContainer.class);
			// The label is found by its ancestry to the wheel's countdown, so no other visible
			// label can match.
			Label countdown = user.visible(Label.class).stream().filter(l -> l.isDescendantOf(wheel.countdown)).findFirst().get();
			String before = countdown.getText().toString();
			// After 1.5 seconds the text must have changed, while the remaining time was asked for
			// only once: the countdown ticks on the client.
			user.run(1.5f);
			assertNotEquals(before, countdown.getText().toString());
			assertEquals(1, server.received("HL_BET.GET_REMAIN_DURATION").size());
			user.tap("ic_racing_slot").until(() -> user.shows("Comming soon"));
			user.back().until(() -> !user.shows("Comming soon"));
			user.tap("btn_mini_game").until(() -> user.shows("TÀI XỈU")).tap("ic_highlow").until(() -> !user.visible(HighLowBetDialog.class).isEmpty());
			user.tap("hl_bet_ic_close").until(() -> user.visible(HighLowBetDialog.class).isEmpty());
			user.tap("btn_mini_game").until(() -> user.shows("MINI POKER")).tap("ic_mini_poker").until(() -> !user.visible(MiniPokerDialog.class).isEmpty());
			user.tap("mini_poker_close").until(() -> user.visible(MiniPokerDialog.class).isEmpty());
			user.tap("btn_mini_game").until(() -> user.shows("MARIO")).tap("ic_mario_slot").until(() -> !user.visible(MarioSlotDialog.class).isEmpty());
			// Slot data is asked for only by Mini Poker and Mario, in the order they were opened.
			assertEquals("[[mini_poker], [mario_slot]]", server.received("SLOT_GAME.GET_SLOT_DATA").toString());

			// both floats were opened and closed: each keeps its own place, where a tap opens it
			user.tap("mario_slot_close").until(() -> user.visible(MarioSlotDialog.class).isEmpty());
			// The list reopens at the 1K level chosen earlier.
			user.tap("btn_jackpot").until(() -> potShown("LADY_SLOT", server.tables.pot("lady_slot", 1000)));
			user.tap("btn_jackpot").tap("btn_mini_game").until(() -> user.shows("MARIO"));
		}
	}

	/**
	 * A missing label, when the list is closed, counts as not shown, so this can be polled; the
	 * text must equal the formatted pot exactly.
	 */
	private static boolean potShown(String game, long pot) {
		Label label = GU.getStage().getRoot().findActor(game + "_POT_VALUE");
		return label != null && label.getText().toString().equals(StringUtil.formatMoney(pot));
	}
}
