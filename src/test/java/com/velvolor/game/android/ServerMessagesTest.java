/*
 * Pushes server-side messages from the in-process GameServer to a running client and checks what
 * the screen does with each: a ribbon, a credited transaction, a broadcast, a change in
 * verification state, and alerts with several action codes. Each test starts the server, then a
 * User driven by Robolectric, and uses until() to let frames run until the expected text, widget
 * or recorded command appears. Several alerts are sent in a row, so each step waits for the dialog
 * to close before sending the next one.
 */
package com.velvolor.game.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.kotcrab.vis.ui.widget.VisDialog;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.velvolor.game.GU;
import com.velvolor.game.place.LobbyImpl;
import com.velvolor.game.ui.ParticleEffectActor;
import com.velvolor.standin.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerMessagesTest {
	/**
	 * Used between alerts so the next alert is only pushed once the previous dialog is gone, which
	 * keeps taps from landing on the older dialog.
	 */
	private static boolean noDialog(User user) {
		return user.visible(VisDialog.class).isEmpty();
	}

	/** Job 78 for a player: the ribbon, a credit's balance and flying chips, a broadcast, the verification state. */
	@Test
	public void playerGetsTheServersMessages() throws Exception {
		GameServer server = GameServer.start();
		GameServer.Account account = server.register("tinnhan", "matkhau1");
		try(User user = User.startLoggedIn(server, "tinnhan", "matkhau1")) {
			server.messages.ribbon("Bảo trì hệ thống lúc 23:00");
			user.until(() -> user.shows("Bảo trì hệ thống lúc 23:00"));

			// The account starts at 1,000,000 chips, so a 50,000 credit must show 1,000,000 +
			// 50,000 = 1,050,000, along with at least one ParticleEffectActor for the flying
			// chips.
			server.messages.transaction(account, "RECHARGE", 50000, "Quà tặng sự kiện");
			user.until(() -> user.shows("1,050,000") && !user.visible(ParticleEffectActor.class).isEmpty());

			// Read before the broadcast so the wait checks for exactly one more unread line,
			// whatever was already counted.
			int unread = GU.currentPlace.chatUnreadCount;
			server.messages.broadcast("Quản trị", "Chúc mừng năm mới", 0);
			user.until(() -> GU.currentPlace.chatUnreadCount == unread + 1);

			// before the Telegram bot is linked its entry shows the guide; after the server says so, it opens the bot
			user.tap("Hỗ trợ").tap("Telegram").until(() -> user.shows("Mở Telegram bot và làm theo hướng dẫn để nhận mã OTP."));
			user.tap("close");
			// The flag changes only on the server's account; the client learns of it through the
			// verifyStateChanged push, and the wait confirms the player object was updated before
			// the entry is tapped again.
			account.telegramLinked = true;
			server.messages.verifyStateChanged(account);
			user.until(() -> GU.getCPlayer().isTelegramVerified()).tap("Telegram");
			// Robolectric's shadow records the activity the tap started, so the bot link can be
			// read from the intent's data.
			Intent bot = shadowOf(user.controller.get()).getNextStartedActivity();
			assertEquals("https://t.me/velvolor_otp_bot", bot.getDataString());
		}
	}

	/** Job 78: an alert with each action code, and its button. */
	@Test
	public void alertsOfferTheirActions() throws Exception {
		GameServer server = GameServer.start();
		// No login happens here, so the player is a guest; its server account is found through the
		// nickname the client holds.
		try(User user = User.startUntil(server, () -> GU.currentPlace instanceof LobbyImpl)) {
			GameServer.Account guest = server.account(GU.getCPlayer().getNickName());
			server.messages.alert(guest, 0, "Chào mừng bạn");
			user.tap("Đồng ý").until(() -> noDialog(user));

			server.messages.alert(guest, 18, "Phiên đăng nhập đã hết hạn");
			// Action 18 leads to the screen for choosing a login method; back dismisses it.
			user.until(() -> user.shows("Chọn cách đăng nhập")).back().until(() -> noDialog(user));

			server.messages.alert(guest, 17, "Số dư không đủ");
			// For this guest, the recharge button of action 17 also leads to choosing a login
			// method.
			user.until(() -> user.shows("Số dư không đủ")).tap("Nạp tiền").until(() -> user.shows("Chọn cách đăng nhập"));
			user.back().until(() -> noDialog(user));

			server.messages.alert(guest, 53, "Hãy tạo tài khoản để chơi tiếp");
			user.until(() -> user.shows("Hãy tạo tài khoản để chơi tiếp")).tap("Tạo tài khoản");
			// Three or more text fields means the account-creation form has opened.
			user.until(() -> user.visible(VisTextField.class).size() >= 3);
			user.back().until(() -> noDialog(user));

			server.messages.alert(guest, 52, "Hãy xác thực số điện thoại");
			user.until(() -> user.shows("Hãy xác thực số điện thoại")).tap("Kích hoạt số điện thoại");
			user.until(() -> user.shows("Nhập số điện thoại cần xác thực."));
			user.back().until(() -> noDialog(user));

			server.messages.alert(guest, 51, "Dữ liệu bàn chơi đã thay đổi.");
			// The client adds a reload question to the text of action 51, and answering it makes
			// the client ask for GET_LAST_PATH.
			user.until(() -> user.shows("Dữ liệu bàn chơi đã thay đổi. Tải lại?")).tap("Có");
			user.until(() -> !server.received("GET_LAST_PATH").isEmpty());
		}
	}
}
