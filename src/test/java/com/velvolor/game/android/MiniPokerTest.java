package com.velvolor.game.android;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.velvolor.game.GU;
import com.velvolor.game.core.playingcard.CardUtil;
import com.velvolor.game.place.MiniPokerDialog;
import com.velvolor.standin.GameServer;
import com.velvolor.standin.Slots;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 58: Mini Poker, from the player's centre button. */
@RunWith(RobolectricTestRunner.class)
public class MiniPokerTest {
	/** Seed of the stand-in's random source under which the next hand is two pairs (aces and twos). */
	private static final long TWO_PAIRS = 15;

	@Test
	public void handsArePaidByTheirRankAndListed() throws Exception {
		GameServer server = GameServer.start();
		GameServer.Account lan = server.register("lan", "secret1");
		try(User user = User.startLoggedIn(server, "lan", "secret1")) {
			user.tap("Mini poker").until(() -> user.shows("mini_poker_spin_button"));
			assertEquals("[[mini_poker]]", server.received("SLOT_GAME.GET_SLOT_DATA").toString());
			// Choosing the 1K stake is confirmed by the pot request that carries 1000 as its
			// amount.
			user.tap("1K").until(() -> server.received("SLOT_GAME.GET_POT_AMOUNT").contains(List.of("mini_poker", 1000, (byte)0)));

			// The seed must be set before the spin, so the next hand dealt is the known two pairs.
			server.seed(TWO_PAIRS);
			Slots.Play hand = spin(user, lan);
			assertEquals("[mini_poker, 0, 1000]", server.received("SLOT_GAME.SPIN").get(0).toString());
			assertEquals(3000, hand.win);
			user.until(() -> user.shows("poker_band@3") && user.shows("+" + SlotTest.money(3000)));
			// The win of 3000, less the 1000 stake, leaves a net 2000 on top of the starting
			// 1,000,000.
			assertEquals(1000000 + 2000, lan.chip);

			// quick spin, then auto spin until the player stops it
			user.tap("mini_poker_quick_spin").tap("mini_poker_auto_spin").until(() -> lan.slotPlays.size() >= 3);
			// The first run lets any spin already under way finish, so the count taken next is
			// final.
			user.tap("mini_poker_auto_spin_ck").run(3);
			int spins = server.received("SLOT_GAME.SPIN").size();
			user.run(3);
			// An unchanged spin count over a further run proves auto spin stopped.
			assertEquals(spins, server.received("SLOT_GAME.SPIN").size());

			user.tap("mini_poker_top_player").until(() -> user.shows("lan") && user.shows(SlotTest.money(3000)));
			assertEquals("[mini_poker, 0, -1, 15]", server.received("SLOT_GAME.LIST_TOP_PLAYER").get(0).toString());
			user.back().tap("mini_poker_rank").until(() -> user.shows(GU.getString("MINI_POKER.LIST_JACKPOT")));
			user.back().tap("mini_poker_history").until(() -> user.shows(GU.getString("MINI_POKER.LIST_HISTORY")) && user.shows("1,000"));
			user.back().tap("mini_poker_help").until(() -> user.shows("Thùng phá sảnh lớn") && user.shows(GU.getString("MINI_POKER.JACKPOT")));
			assertEquals("[[mini_poker]]", server.received("GET_GAME_GUIDE").toString());
		}
	}

	/** Pulls the handle and waits until the five cards the stand-in dealt stand on the reels. */
	private static Slots.Play spin(User user, GameServer.Account player) throws InterruptedException {
		// The play list's size before the tap is also the index of the first play that follows it.
		int before = player.slotPlays.size();
		SlotScreen.settle(user, () -> user.find("mini_poker_spin_button"));
		user.tap("mini_poker_spin_button").until(() -> player.slotPlays.size() > before);
		Slots.Play hand = player.slotPlays.get(before);
		MiniPokerDialog dialog = user.visible(MiniPokerDialog.class).get(0);
		List<Drawable> cards = new ArrayList<>();
		// The server's card ids are turned into the ids that index the dialog's card drawables.
		for(byte id : CardUtil.svrIdsToIds(hand.drawn))
			cards.add(dialog.cardSymbols[id]);
		// The drawables must match the reels in order, so a right set of cards in the wrong places
		// still fails.
		user.until(() -> cards.equals(SlotScreen.shownDrawables(user)));
		return hand;
	}
}
