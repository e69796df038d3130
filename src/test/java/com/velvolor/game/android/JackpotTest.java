package com.velvolor.game.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvolor.game.GU;
import com.velvolor.standin.GameServer;
import com.velvolor.standin.Slots;
import com.velvolor.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 59: a spin that hits the pot or wins big is told to every player. */
@RunWith(RobolectricTestRunner.class)
public class JackpotTest {
	/** Seeds of the stand-in's random source: the next spin of Mario's five lines shows three jackpot symbols on a line. */
	private static final long MARIO_JACKPOT = 28;
	/** ... or wins 60 times the line bet on two lines, a big win. */
	private static final long MARIO_BIG_WIN = 547;

	@Test
	public void jackpotShowsABannerThatOpensTheGameAndABigWinGoesToTheHeadlines() throws Exception {
		GameServer server = GameServer.start();
		server.register("lan", "secret1");
		try(User user = User.startLoggedIn(server, "lan", "secret1")) {
			SlotScreen.tapTile(user, "mario_slot");
			server.seed(MARIO_JACKPOT);
			Slots.Play jackpot = SlotScreen.spin(user, "lan");
			assertTrue(jackpot.jackpot);
			// 100 × 5,000 + 500 / 50 = 500,000 + 10 = 500,010.
			assertEquals(100 * 5000 + 500 / 50, jackpot.win); // the pot at 100, grown by this spin
			// Type 0 is the jackpot banner, type 1 the big win in the headlines.
			String banner = notice(0, jackpot);
			user.until(() -> user.shows(banner));

			// the banner opens the game that paid it
			user.tap("mario_slot_close").until(() -> !user.shows("mario_slot_btn_spin"));
			// The banner reopens Mario, so slot data is asked for a second time.
			user.tap(banner).until(() -> user.shows("mario_slot_btn_spin"));
			assertEquals(2, server.received("SLOT_GAME.GET_SLOT_DATA").size());
			user.tap("mario_slot_list_jackpot").until(() -> user.shows("lan") && user.shows(SlotTest.money(jackpot.win)));
			user.back();

			server.seed(MARIO_BIG_WIN);
			Slots.Play bigWin = SlotScreen.spin(user, "lan");
			assertEquals(6000, bigWin.win);
			user.until(() -> user.shows(notice(1, bigWin))); // in the headline ticker
		}
	}

	/** The notice of a win of the given type, as the locale words it. */
	private static String notice(int type, Slots.Play play) {
		// The placeholders are filled in as the app fills them, so the text matches the shown
		// notice exactly.
		String text = StringUtil.replaceAll(GU.getString("NOTIFY_JACKPOT." + type), "$player$", play.player);
		// The game's name and its bet, separated by a space.
		text = StringUtil.replaceAll(text, "$gameName$", GU.getString("ZONENAME." + play.game) + " " + play.bet);
		return StringUtil.replaceAll(text, "$winAmount$", SlotTest.money(play.win));
	}
}
