package com.velvolor.game.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.kotcrab.vis.ui.VisUI;
import com.velvolor.game.GU;
import com.velvolor.game.core.DigitalCountdown;
import com.velvolor.game.place.HighLowBetDialog;
import com.velvolor.game.ui.SpineActor;
import com.velvolor.standin.GameServer;
import com.velvolor.standin.HighLow;
import com.velvolor.util.StringUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 56 and 57: High-Low, its rounds run by the stand-in's timer, kept short here. */
@RunWith(RobolectricTestRunner.class)
public class HighLowTest {
	@Test
	public void betOnOneSideIsMatchedAndPaidByTheDice() throws Exception {
		// Shortened rounds (12 s to bet, 3 s of dice, 2 s of result), set before the server
		// starts.
		HighLow.betSeconds = 12;
		HighLow.diceSeconds = 3;
		HighLow.resultSeconds = 2;
		GameServer server = GameServer.start();
		GameServer.Account lan = server.register("lan", "secret1");
		try(User user = User.startLoggedIn(server, "lan", "secret1")) {
			SlotScreen.tapTile(user, "hl_bet").until(() -> !user.visible(HighLowBetDialog.class).isEmpty());
			assertEquals("[0, 0]", server.received("HL_BET.GET_DATA").get(0).toString());
			HighLowBetDialog dialog = user.visible(HighLowBetDialog.class).get(0);
			Actor high = dialog.getRecord(HighLowBetDialog.HIGH).betButton, low = dialog.getRecord(HighLowBetDialog.LOW).betButton;
			String ok = GU.getString("BET_INPUT.OK").toUpperCase();
			// At least 10 s left, so both bets and the refusal fall in one round.
			user.until(() -> betSecondsLeft(user, dialog) >= 10); // a round with time to bet

			// nothing is not a bet: the minimum is asked for and nothing sent
			user.tap(high).tap(ok);
			// The same substitution the dialog makes, with a minimum of 1,000 in the locale's
			// currency.
			String minimum = StringUtil.replaceAll(StringUtil.replaceAll(GU.getString("BET_INPUT.MUST_EXCEED_MINIMUM"),
					"$minValue$", "1,000"), "$currency$", GU.getString("MONEY_UNIT.0"));
			user.until(() -> user.shows(minimum));
			assertTrue(server.received("HL_BET.BET").isEmpty());

			user.tap(high).tap("5K").tap(ok).until(() -> server.received("HL_BET.BET").size() == 1);
			// The last field is the 5,000 stake.
			assertEquals("[0, 0, 0, 5000]", server.received("HL_BET.BET").get(0).toString());
			user.until(() -> "5,000".equals(dialog.getRecord(HighLowBetDialog.HIGH).myBetAmountLabel.getText().toString()));

			// one side a round: the other is refused on the phone
			user.until(() -> !user.shows(minimum)).tap(low).until(() -> user.shows(GU.getString("BET_INPUT.MULTI_SLOT_BET_DENIED")));
			assertEquals(1, server.received("HL_BET.BET").size());

			// the round closes, the sides are matched, the dice decide and the balance follows
			HighLow.Bet bet = lan.highLowBets.get(0);
			user.until(() -> bet.dice != null);
			// 1,000,000 less the 5,000 stake, plus the unmatched part refunded, plus any win.
			assertEquals(1000000 - 5000 + bet.refund + bet.won, lan.chip);
			user.until(() -> user.shows(SlotTest.money(lan.chip)));
			// Joined as "a-b-c", the way the history shows the dice.
			String dice = bet.dice[0] + "-" + bet.dice[1] + "-" + bet.dice[2];

			user.tap("hl_bet_ic_history").until(() -> user.shows(dice) && user.shows(SlotTest.money(5000)));
			assertEquals("[0, 0, -1, 15]", server.received("HL_BET.LIST_HISTORY").get(0).toString());
			user.back().tap("hl_bet_ic_rank").until(() -> user.shows(GU.getString("HL_BET.LIST_RANK.0")));
			user.back().tap("hl_bet_ic_help").until(() -> server.received("GET_GAME_GUIDE").size() == 1);
			assertEquals("[hl_bet_0]", server.received("GET_GAME_GUIDE").get(0).toString());
			user.until(() -> user.shows(GU.getString("INSTRUCTION")));

			// the stats: the chart of the last rounds, then the road map
			user.back().tap("hl_bet_stats").until(() -> server.received("HL_BET.LIST_STATS").size() == 1);
			// The chart asks for 120 rounds.
			assertEquals("[0, 0, 120]", server.received("HL_BET.LIST_STATS").get(0).toString());
			user.tap(next(user)).until(() -> shows(user, GU.getString("HL_BET_STATS.TITLE.0.0") + ": "));

			// the event: chains of wins by week, and the rules
			user.back().tap(logo(user, dialog)).tap(GU.getString("HL_BET_EVENT.WIN_CHAIN").toUpperCase());
			user.until(() -> server.received("HL_BET.TOP_CHAIN").size() > 0 && shows(user, "Chuỗi hiện tại: "));
			assertEquals("[0, 0, 1]", server.received("HL_BET.CURRENT_CHAIN").get(0).toString());
			assertEquals("[0, 0, 1, 2, 0, -1, 15]", server.received("HL_BET.TOP_CHAIN").get(0).toString());
			// the period chosen is the one asked for when the event opens again
			user.tap("Tuần trước").until(() -> server.received("HL_BET.TOP_CHAIN").size() == 2);
			user.back().tap(logo(user, dialog)).tap(GU.getString("HL_BET_EVENT.WIN_CHAIN").toUpperCase());
			user.until(() -> server.received("HL_BET.TOP_CHAIN").size() == 3);
			// Field 4 keeps the period chosen: 1 after "Tuần trước".
			assertEquals("1", server.received("HL_BET.TOP_CHAIN").get(2).get(4).toString());

			// a round's detail from its dot in the history
			user.back().tap("hl_bet_symbol_" + (bet.dice[0] + bet.dice[1] + bet.dice[2] <= 10 ? 1 : 0));
			user.until(() -> server.received("HL_BET.LIST_SESSION_DETAIL").size() == 2);
			List<Object> session = server.received("HL_BET.GET_SESSION_DATA").get(0);
			// The detail is asked for twice, field 3 first 0 then 1.
			assertEquals("[0, 1]", List.of(server.received("HL_BET.LIST_SESSION_DETAIL").get(0).get(3),
					server.received("HL_BET.LIST_SESSION_DETAIL").get(1).get(3)).toString());
			// The detail is shown once its transaction code matches the session's third field.
			user.until(() -> user.shows(GU.getString("HL_BET_DETAIL.TRANS_CODE") + ": #" + session.get(2)));
		}
	}

	/** The seconds left to bet on the dialog's big countdown; 0 when it is not shown. */
	private static int betSecondsLeft(User user, HighLowBetDialog dialog) {
		// A countdown scaled to zero or with empty text is skipped, as it is not shown.
		for(DigitalCountdown countdown : user.visible(DigitalCountdown.class))
			if(countdown.isDescendantOf(dialog) && countdown.getScaleX() > 0 && countdown.getLabel().getText().length() > 0)
				return StringUtil.parseInt(countdown.getLabel().getText().toString());
		return 0;
	}

	/** The stats' arrow to the next view (drawn from a region, with no name of its own). */
	private static Actor next(User user) throws InterruptedException {
		user.until(() -> arrow(user) != null);
		return arrow(user);
	}

	private static Actor arrow(User user) {
		for(Image image : user.visible(Image.class))
			if(image.getDrawable() instanceof TextureRegionDrawable
					&& ((TextureRegionDrawable)image.getDrawable()).getRegion() == VisUI.getSkin().getRegion("hl_bet_next"))
				return image;
		return null;
	}

	/** The dialog's logo, an animation that opens the event. */
	private static Actor logo(User user, HighLowBetDialog dialog) {
		for(SpineActor logo : user.visible(SpineActor.class))
			if(logo.isDescendantOf(dialog))
				return logo;
		// Null when no logo is found under the dialog.
		return null;
	}

	/** Whether a label on the screen starts with the text. */
	private static boolean shows(User user, String start) {
		for(Label label : user.visible(Label.class))
			if(label.getText().toString().startsWith(start))
				return true;
		return false;
	}
}
