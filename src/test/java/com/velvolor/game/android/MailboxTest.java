package com.velvolor.game.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.game.GU;
import com.velvolor.game.place.IM;
import com.velvolor.standin.GameServer;
import com.kotcrab.vis.ui.widget.VisSelectBox;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MailboxTest {
	/** The unread counts shown on the menu button and on the menu's mailbox entry. */
	private static List<String> badges(User user) {
		List<String> shown = new ArrayList<>();
		// The menu button and the menu's mailbox entry share this label name, so there is one
		// badge before the menu opens and two after.
		for(Label label : user.visible(Label.class))
			if("cplayerMailUnreadCount".equals(label.getName()))
				shown.add(label.getText().toString());
		return shown;
	}

	/** The mailbox's entry whose title shows the text. */
	private static IM.IMSlotWidget slot(User user, String title) {
		for(IM.IMSlotWidget slot : user.visible(IM.IMSlotWidget.class))
			for(Actor child : slot.getChildren())
				if(child instanceof Table && ((Table)child).getChildren().size > 1
						&& title.equals(((Label)((Table)child).getChildren().get(1)).getText().toString()))
					return slot;
		throw new AssertionError("no message titled " + title);
	}

	/** Jobs 75 and 80, with the unread badge of job 23: the mail the stand-in writes for each transaction. */
	@Test
	public void mailboxPagesReadsDeletesAndTheHistoryListsTheLedger() throws Exception {
		GameServer server = GameServer.start();
		GameServer.Account account = server.register("thuhoa", "matkhau1");
		// There are 17 messages of i × 1000 chips. Numbers 4, 8, 12 and 16 are transfers and the
		// rest are recharges, so the newest is "+17,000".
		for(int i = 1; i <= 17; i++)
			server.messages.transaction(account, i % 4 == 0 ? "TRANSFER" : "RECHARGE", i * 1000L, "Giao dịch số " + i);
		try(User user = User.startLoggedIn(server, "thuhoa", "matkhau1")) {
			user.until(() -> badges(user).equals(List.of("17")));
			user.tap("btn_menu").until(() -> badges(user).equals(List.of("17", "17")));

			// the mailbox opens on the first page, newest first; the newest is shown and so read
			user.tap("Hộp thư").until(() -> user.visible(IM.IMSlotWidget.class).size() == 15);
			// PM.LIST (2, offset 0, 15 per page): the first page holds numbers 17 down to 3, so
			// "+2,000" is not on it.
			assertEquals(List.of((byte)2, (byte)0, (byte)15), server.received("PM.LIST").get(0));
			user.until(() -> badges(user).contains("16"));
			assertTrue(user.shows("Nạp tiền: +17,000 chip"));
			assertFalse(user.shows("Nạp tiền: +2,000 chip"));

			// the last one of the page brings the next page
			user.tap(slot(user, "Nạp tiền: +3,000 chip"));
			// Opening the last entry of the page fetches offset 15, giving 15 + 2 = 17 entries.
			user.until(() -> user.visible(IM.IMSlotWidget.class).size() == 17);
			assertEquals(List.of((byte)2, (byte)15, (byte)15), server.received("PM.LIST").get(1));
			user.tap(slot(user, "Nạp tiền: +1,000 chip")).until(() -> badges(user).contains("14"));
			// Numbers 17, 3 and 1 were read, one PM.SET_READ each, which takes the badge from 17
			// to 14.
			assertEquals(3, server.received("PM.SET_READ").size());

			// a transfer received while the mailbox is open comes in at the top
			server.messages.transaction(account, "TRANSFER", 30000, "Nhận từ banthan");
			user.until(() -> user.shows("Chuyển khoản: +30,000 chip"));

			// two checked messages are deleted after the confirmation
			user.tap(slot(user, "Nạp tiền: +1,000 chip").getCheckBox());
			user.tap(slot(user, "Nạp tiền: +2,000 chip").getCheckBox());
			// There were 17 messages, plus 1 pushed, minus 2 deleted, leaving 16.
			user.tap("Xóa").tap("Có").until(() -> user.visible(IM.IMSlotWidget.class).size() == 16);
			// One PM.DELETE is sent per checked message.
			assertEquals(2, server.received("PM.DELETE").size());
			assertEquals((byte)3, server.received("PM.DELETE").get(0).get(0));
			assertFalse(user.shows("Nạp tiền: +1,000 chip"));

			// the history lists the ledger, then only the type chosen
			user.back().until(() -> IM.instance == null);
			user.tap("Lịch sử").until(() -> user.shows("Nhận từ banthan"));
			// The type argument is empty for the unfiltered ledger, and the page is 15 long.
			assertEquals(List.of(-1L, "", (byte)0, -1L, (byte)15), server.received("LIST_TRANS").get(0));
			assertTrue(user.shows("Giao dịch số 4"));
			// Number 17 is a recharge, so it leaves; number 16 and the received transfer stay.
			user.tap(user.visible(VisSelectBox.class).get(0)).pick("Chuyển khoản").until(() -> !user.shows("Giao dịch số 17"));
			assertEquals("TRANSFER", server.received("LIST_TRANS").get(1).get(1));
			assertTrue(user.shows("Giao dịch số 16"));
			assertTrue(user.shows("Nhận từ banthan"));
		}
	}
}
