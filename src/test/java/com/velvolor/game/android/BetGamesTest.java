package com.velvolor.game.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.velvolor.game.GU;
import com.velvolor.game.core.AbstractGameTable;
import com.velvolor.game.core.klaklouk.GameTable;
import com.velvolor.game.core.playingcard.chuong.ChuongBetDialog;
import com.velvolor.game.core.playingcard.poker.PokerBetDialog;
import com.velvolor.game.place.KlakloukHistoryDialog;
import com.velvolor.standin.GameServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BetGamesTest {
	/**
	 * This assumes the current place is a table.
	 */
	static AbstractGameTable<?> table() {
		return (AbstractGameTable<?>)GU.currentPlace;
	}

	/** Waits for the player's turn with the command's button, taps it and waits until the turn has passed. */
	static void move(User user, String command) throws InterruptedException {
		// Waiting for the button to go away keeps the next move from tapping this turn's button
		// again.
		user.until(() -> user.shows(command)).tap(command).until(() -> !user.shows(command));
	}

	/** The balance the player's seat shows. */
	static long seat(User user, String name) {
		return TableTest.avatar(user, name).getChipBalance();
	}

	/** Jobs 41 (poker), 42 (liêng) and 43 (chương), one after the other. */
	@Test
	public void pokerLiengChuong() throws Exception {
		GameServer server = GameServer.start();
		GameServer.Account an = server.register("an", "matkhau1");
		try(User user = User.startLoggedIn(server, "an", "matkhau1")) {
			// 41: the buy-in: the dialog's range is from 5 bets to the table's maximum; one step up from the least
			user.tap("zone_poker").until(() -> ZoneTest.inZone("poker")).tap("1K").until(TableTest::atTable);
			user.tap("ic_buy_in").until(() -> user.shows("Tối thiểu: 5,000") && user.shows("Tối đa: 100,000"));
			// One step up from the 5,000 minimum is 6,000, so a step is the 1,000 bet.
			user.tap("+").tap("Đồng ý").until(() -> seat(user, "an") == 6000);
			assertEquals(List.of(List.of(6000L, (byte)1)), server.received("SET_BUY_IN_AMOUNT"));
			// the match: the antes are even, the stand-in's player bets on each later street; the raise is chosen in
			// its dialog; folding on the last street leaves the pot to the others
			move(user, "Xem");
			move(user, "Theo");
			user.until(() -> user.shows("Tố")).tap("Tố").until(() -> !user.visible(PokerBetDialog.class).isEmpty()).tap("Đồng ý");
			user.until(() -> !user.shows("Theo"));
			move(user, "Bỏ");
			user.until(() -> !table().isPlaying());
			for(String command : new String[] {"CHECK_REQ", "CALL_REQ", "FOLD_REQ"})
				assertEquals(List.of(List.of()), server.received(command));
			assertEquals(List.of(List.of(1000)), server.received("RAISE_REQ"));
			// ante 1,000, a call of 1,000, 1,000 called and 1,000 raised: 4,000 from the chips at the table
			assertEquals(996000, an.chip);
			// The seat shows the 6,000 bought in, less the 4,000 played.
			assertEquals(2000, seat(user, "an"));
			user.tap("btn_back").until(() -> ZoneTest.inZone("poker")).tap("btn_back").until(LobbyTest::inLobby);

			// 42: liêng, the same moves; the seats show the whole balance
			user.tap("zone_lieng").until(() -> ZoneTest.inZone("lieng")).tap("1K").until(TableTest::atTable);
			move(user, "Xem");
			move(user, "Theo");
			user.until(() -> user.shows("Tố")).tap("Tố").until(() -> !user.visible(PokerBetDialog.class).isEmpty()).tap("Đồng ý");
			user.until(() -> !user.shows("Theo"));
			move(user, "Bỏ");
			// 996,000 less liêng's 4,000 leaves 992,000.
			user.until(() -> !table().isPlaying() && seat(user, "an") == 992000);
			assertEquals(992000, an.chip);
			// The server's lists build up over the whole run, so 2 means one raise in each game.
			assertEquals(2, server.received("RAISE_REQ").size());
			user.tap("btn_back").until(() -> ZoneTest.inZone("lieng")).tap("btn_back").until(LobbyTest::inLobby);

			// 43: chương: the bet on one's seat from its dialog when the bet state begins, a side bet on another
			// player, the cards opened; the result against the banker and the side bet's dialog
			user.tap("zone_chuong").until(() -> ZoneTest.inZone("chuong")).tap("1K").until(TableTest::atTable);
			AbstractGameTable<?> chuong = table();
			user.until(() -> user.shows("Đồng ý")).tap("Đồng ý").until(() -> !user.shows("Đồng ý"));
			byte mine = chuong.getCPlayerSlotId();
			assertEquals(List.of((byte)0, mine, 1000L), server.received("BET").get(0));
			// The side bet on the player in slot 1 is the "1K" button inside that slot.
			user.tap(user.visible(TextButton.class).stream().filter(b -> b.isDescendantOf(chuong.getSlot((byte)1))
					&& b.getText().toString().equals("1K")).findFirst().get());
			user.until(() -> server.received("BET").size() == 2);
			assertEquals(List.of((byte)1, 1000L, (byte)1, (byte)1), server.received("BET").get(1));
			move(user, "Mở");
			assertEquals(1, server.received("OPEN").size());
			String other = server.tables.tableOf("an").seats[1].fullName;
			user.until(() -> user.shows("Kết quả cược biên"));
			// the bet of 1,000 is won or lost against the banker; the side bet goes to whichever of the two did better
			long change = an.chip - 992000;
			// ±2,000 means the side bet went the same way as the bet against the banker. ±1,000 is
			// read as a drawn side bet.
			assertTrue(Math.abs(change) == 1000 || Math.abs(change) == 2000);
			assertTrue(user.shows(change == 2000 ? "Bạn thắng " + other : change == -2000 ? "Bạn thua " + other : "Hòa"));
			assertEquals(an.chip, seat(user, "an"));
			ZoneTest.closeWindows(user);
			// the stand-in's banker gives the role up: the player grabs it, then gives it up
			user.tap("Bắt chương").until(() -> user.shows("Bỏ chương"));
			assertEquals(mine, chuong.getOwnerSlotId());
			assertFalse(user.shows("Mở")); // between matches the table waits for the start, with no button of the last one
			user.tap("Bỏ chương").until(() -> user.shows("Bắt chương"));
			assertEquals(1, server.received("GRAB").size());
			assertEquals(1, server.received("REMOVE").size());
			// a balance below two bets leaves no bet within the maximum: the alert, and nothing is sent
			server.tables.setChip("an", 1500);
			user.until(() -> user.shows("Đã đạt mức cược tối đa."));
			assertTrue(user.visible(ChuongBetDialog.class).isEmpty());
			// The count is still the two bets above, so nothing more was sent.
			assertEquals(2, server.received("BET").size());
		}
	}

	static Button chip(User user, long amount) {
		Actor chip = user.find("big_chip@" + amount);
		// The name may belong to the button itself or to an image inside it.
		return chip instanceof Button ? (Button)chip : (Button)chip.getParent();
	}

	/** The button of a bet area of the board. */
	static Actor area(User user, GameTable table, int id) {
		// The area is found by identity of its user object with the board's bet slot.
		return user.visible(Button.class).stream().filter(b -> b.getUserObject() == table.board.getBetSlot((byte)id)).findFirst().get();
	}

	/** The atlas names of the images of the history strip's newest record. */
	static List<String> lastDice(GameTable table) {
		// Child 0 is the newest record. The region names tell the faces apart.
		return java.util.Arrays.stream(((Group)table.historyPanel.getChild(0)).getChildren().toArray())
				.map(image -> ((AtlasRegion)((TextureRegionDrawable)((Image)image).getDrawable()).getRegion()).name).toList();
	}

	/** Jobs 44 (klaklouk: a chip, an area, the round's payout, the history) and 45 (sesku). */
	@Test
	public void klakloukAndSesku() throws Exception {
		GameServer server = GameServer.start();
		try(User user = User.startUntil(server, LobbyTest::inLobby)) {
			user.tap("zone_klaklouk").until(() -> TableTest.atTable() && "klaklouk".equals(GU.currentPlace.getCurrentGameId()));
			GameTable klaklouk = (GameTable)table();
			String name = GU.getCPlayer().getNickName();
			GameServer.Account me = server.account(name);
			user.until(() -> user.shows("big_chip@1000")).tap("big_chip@1000").tap(area(user, klaklouk, 1));
			user.until(() -> seat(user, me.fullName) == 999000);
			assertEquals(List.of(List.of((byte)1, 1000L)), server.received("BET"));
			// the chips follow the balance: on the next page, the one above the balance left is disabled, and tapping
			// it keeps the chip chosen
			user.tap("ic_next").until(() -> user.shows("big_chip@1000000") && chip(user, 1000000).isDisabled());
			user.tap(chip(user, 1000000)).run(0.3f);
			assertFalse(chip(user, 1000000).isChecked());
			assertEquals(1000L, klaklouk.chipButtonGroup.getChecked().getUserObject());
			// the dice: area 1 pays its bet once for each die showing it
			user.until(() -> !klaklouk.isPlaying() && klaklouk.historyPanel.hasChildren());
			long ones = lastDice(klaklouk).stream().filter("xoc_dice1"::equals).count();
			// The stake comes back with 1,000 for each matching die. With two ones, 999,000 +
			// 1,000 × 3 = 1,002,000. With none, it stays 999,000.
			assertEquals(999000 + (ones > 0 ? 1000 * (1 + ones) : 0), me.chip);
			user.until(() -> seat(user, me.fullName) == me.chip);
			// the history strip opens the history of the table's rounds
			user.tap(klaklouk.historyPanel).until(() -> !user.visible(KlakloukHistoryDialog.class).isEmpty());
			assertEquals(1, server.received("KLAKLOUK.GET_SESSION_DATA").size());
			ZoneTest.closeWindows(user);
			user.tap("btn_back").until(LobbyTest::inLobby);

			// 45: sesku: an area for even reds
			user.tap("zone_sesku").until(() -> TableTest.atTable() && "sesku".equals(GU.currentPlace.getCurrentGameId()));
			GameTable sesku = (GameTable)table();
			long before = me.chip;
			user.until(() -> user.shows("big_chip@1000")).tap("big_chip@1000").tap(area(user, sesku, 0));
			user.until(() -> seat(user, me.fullName) == before - 1000);
			// Entry 1, because entry 0 is the klaklouk bet.
			assertEquals(List.of((byte)0, 1000L), server.received("BET").get(1));
			user.until(() -> !sesku.isPlaying() && sesku.historyPanel.hasChildren());
			long reds = lastDice(sesku).stream().filter("sesku_dice_1"::equals).count();
			// An even count of reds, zero included, returns the stake plus 1,000. With two reds
			// the balance is before + 1,000.
			assertEquals(before + (reds % 2 == 0 ? 1000 : -1000), me.chip);
			user.until(() -> seat(user, me.fullName) == me.chip);
		}
	}
}
