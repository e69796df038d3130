package com.velvolor.game.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvolor.game.GU;
import com.velvolor.game.place.HighLowBetDialog;
import com.velvolor.game.place.LobbyImpl;
import com.velvolor.game.place.SelectLoginMethodDialog;
import com.velvolor.standin.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What a guest may play: the slots' demo mode, the coming-soon notices; money play asks for a login (jobs 46, 55, 56). */
@RunWith(RobolectricTestRunner.class)
public class GuestGamesTest {
	/** Seed of the stand-in's random source under which the next spin of all ten lines of a 5×3 slot wins nothing. */
	static final long LOSING_SPIN = 2;

	/**
	 * A guest's slot spin in real money asks for a login, the demo mode spends the slot's own balance; Vampire and
	 * Racing only announce themselves; Odd/Even opens High-Low (its type is not kept), where a bet asks for a login.
	 */
	@Test
	public void guestPlaysForMoneyOnlyAfterALogin() throws Exception {
		try(User user = User.startUntil(GameServer.start(), () -> GU.currentPlace instanceof LobbyImpl)) {
			GameServer server = user.server;
			SlotScreen.tapTile(user, "aladdin_slot").until(() -> user.shows("aladdin_slot_btn_spin"));
			// One request, carrying the slot's name only.
			assertEquals("[[aladdin_slot]]", server.received("SLOT_GAME.GET_SLOT_DATA").toString());

			SlotScreen.settle(user, () -> user.find("aladdin_slot_btn_spin"));
			user.tap("aladdin_slot_btn_spin").until(() -> !user.visible(SelectLoginMethodDialog.class).isEmpty());
			// The real-money spin stops at the login chooser and sends nothing.
			assertTrue(server.received("SLOT_GAME.SPIN").isEmpty());
			user.back().until(() -> user.visible(SelectLoginMethodDialog.class).isEmpty());

			// demo mode: the spin is free on the server and comes off the balance the slot keeps on the phone
			SlotScreen.tapButton(user, "free_mode");
			// Seeded before the spin, so it wins nothing and the phone's balance drops by the
			// whole stake.
			server.seed(LOSING_SPIN);
			user.tap("aladdin_slot_btn_spin").until(() -> server.received("SLOT_GAME.SPIN").size() == 1);
			assertEquals("[aladdin_slot, 0, 100, 0, " + SlotTest.ALL_LINES + "]", SlotTest.fields(server, "SLOT_GAME.SPIN", 0));
			user.until(() -> user.shows("999,000"));
			assertEquals(1000000, server.account(GU.getCPlayer().getNickName()).chip);

			// Vampire and Racing are coming: a notice, and nothing asked of the server
			user.tap("btn_back").until(() -> user.shows("zone_vampire_slot"));
			SlotScreen.tapTile(user, "vampire_slot").until(() -> user.shows("Đang cập nhật"));
			user.back().until(() -> !user.shows("Đang cập nhật"));
			user.tap("btn_mini_game").until(() -> user.shows("ic_racing_slot")); // the wheel turns open
			user.tap("ic_racing_slot").until(() -> user.shows("Đang cập nhật"));
			// Still one: the coming-soon tiles asked the server for no slot data.
			assertEquals(1, server.received("SLOT_GAME.GET_SLOT_DATA").size());

			user.back().tap("Chẵn lẻ").until(() -> !user.visible(HighLowBetDialog.class).isEmpty());
			// Odd/Even opens High-Low with the same request a High-Low tile makes, its type not
			// kept.
			assertEquals("[[0, 0]]", server.received("HL_BET.GET_DATA").toString());
			HighLowBetDialog dialog = user.visible(HighLowBetDialog.class).get(0);
			user.tap(dialog.getRecord(HighLowBetDialog.HIGH).betButton).until(() -> !user.visible(SelectLoginMethodDialog.class).isEmpty());
			// The guest's bet stops at the login chooser and sends nothing.
			assertTrue(server.received("HL_BET.BET").isEmpty());
		}
	}
}
