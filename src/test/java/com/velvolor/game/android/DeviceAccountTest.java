package com.velvolor.game.android;

import static com.velvolor.game.android.LoginTest.lobby;
import static com.velvolor.game.android.LoginTest.newLobby;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.kotcrab.vis.ui.widget.VisTextField;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;
import com.velvolor.game.GU;
import com.velvolor.game.place.Gate;
import com.velvolor.standin.GameServer;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 10, 14 and 17: playing by device, the display name a new device account is asked for, and turning a device
 * session into an account from the reminder (an ALERT with code 53), or a guest session from the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAccountTest {
	/**
	 * Taps the entry that opens the register dialog and registers the nickname, typing the captcha its picture shows;
	 * waits for the player's lobby.
	 */
	private static void register(User user, String entry, String nickName, String password) throws Exception {
		// Counted first, so the wait is for a new captcha image and lastCaptcha belongs to this
		// dialog.
		int captchas = user.server.received("GET_CAPTCHA_IMAGE").size();
		user.tap(entry).until(() -> user.server.received("GET_CAPTCHA_IMAGE").size() > captchas && user.visible(VisTextField.class).size() == 4);
		// Built before ĐĂNG KÝ is tapped, so the wait is for a lobby opened by the register.
		BooleanSupplier lobby = newLobby(false);
		user.fill(0, nickName).fill(1, password).fill(2, password).fill(3, user.server.lastCaptcha).tap("ĐĂNG KÝ");
		user.until(() -> lobby.getAsBoolean() && nickName.equals(GU.getCPlayer().getNickName()));
	}

	@Test
	public void deviceAccountGetsANameAndBecomesAnAccount() throws Exception {
		GameServer server = GameServer.start();
		try(User user = User.startUntil(server, () -> lobby(true))) {
			// a new device account is asked for its display name, which allows no spaces
			user.tap("btn_menu").tap("Chơi bằng thiết bị").until(() -> user.shows("Hoàn thiện hồ sơ"));
			// Index 1 is the device login, after the guest's at start; field 2 is the login type.
			assertEquals((byte)21, server.received("LOGIN_EX").get(1).get(2));
			user.fill(0, "Nguyen Van A").tap("Cập nhật").run(0.5f);
			assertFalse(((VisValidatableTextField)user.visible(VisTextField.class).get(0)).isInputValid());
			assertTrue(server.received("REFINE_PROFILE").isEmpty());
			user.fill(0, "NguyenVanA").tap("Cập nhật").until(() -> !user.shows("Hoàn thiện hồ sơ"));
			assertTrue(user.shows("NguyenVanA")); // the player bar
			GameServer.Account device = server.account(GU.getCPlayer().getNickName());

			// locked by the operator, the device login is refused: the Gate reconnects the guest, whose lobby answers
			BooleanSupplier signedOut = newLobby(true);
			user.tap("btn_menu").tap("Đăng xuất").tap("Xác nhận").until(signedOut);
			// Locked only after signing out, so the next device login is the one refused.
			device.locked = true;
			user.tap("btn_menu").tap("Chơi bằng thiết bị").until(() -> user.shows("Tài khoản đã bị khóa"));
			user.tap("Đồng ý").until(() -> GU.currentPlace instanceof Gate);
			user.tap("Kết nối lại").until(() -> lobby(true));
			// a second refusal in the run shows its message over the Gate as well
			user.tap("btn_menu").tap("Chơi bằng thiết bị").until(() -> GU.currentPlace instanceof Gate && user.shows("Tài khoản đã bị khóa"));
			user.tap("Đồng ý").tap("Kết nối lại").until(() -> lobby(true));
			device.locked = false;
			user.tap("btn_menu").tap("Chơi bằng thiết bị").until(() -> lobby(false) && user.shows("NguyenVanA"));

			// the next start plays the same account by device; after 12 hours the server reminds a VIP to create an account
			device.vipPoint = 100;
			// Thirteen hours, 13 × 3,600,000 ms, puts the last login past the 12-hour mark.
			device.lastLogin -= 13 * 3600000L;
			user.restart().until(() -> user.shows("Tạo tài khoản") && user.shows("NguyenVanA"));
			assertEquals((byte)21, TableTest.last(server.received("LOGIN_EX")).get(2));
			assertEquals(device.id, GU.getCPlayer().getId());
			register(user, "Tạo tài khoản", "dana", "secret12");
			// Same id: the device account was turned into dana's, not replaced by a new one.
			assertEquals(device.id, server.account("dana").id); // the device account became dana's
			assertTrue(user.shows("NguyenVanA"));

			// the chooser no longer offers the device login; a guest creates an account from the menu
			BooleanSupplier guest = newLobby(true);
			user.tap("btn_menu").tap("Đăng xuất").tap("Xác nhận").until(guest);
			user.tap("btn_menu").tap("Đăng nhập").until(() -> user.shows("Chọn cách đăng nhập"));
			assertTrue(user.shows("ĐĂNG KÝ"));
			assertFalse(user.shows("CHƠI NGAY"));
			// BACK closes the chooser; the menu is opened again for its "Tạo tài khoản" entry.
			user.back().tap("btn_menu");
			register(user, "Tạo tài khoản", "erin", "secret34");
			// Two registers: dana's and erin's.
			assertEquals(2, server.received("REGISTER").size());
		}
	}
}
