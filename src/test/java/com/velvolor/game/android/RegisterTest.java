package com.velvolor.game.android;

import static com.velvolor.game.android.LoginTest.lobby;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.kotcrab.vis.ui.widget.VisTextField;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;
import com.velvolor.standin.GameServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 13, 16 and 17: registering with the captcha, changing the password, changing the display name. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	static boolean invalid(User user, int field) {
		return !((VisValidatableTextField)user.visible(VisTextField.class).get(field)).isInputValid();
	}

	@Test
	public void registeredPlayerChangesPasswordAndName() throws Exception {
		GameServer server = GameServer.start();
		try(User user = User.startUntil(server, () -> lobby(true))) {
			// the captcha comes with a picture of the text to type
			user.tap("btn_menu").tap("Đăng ký").until(() -> server.lastCaptcha != null && user.visible(VisTextField.class).size() == 4);
			assertEquals(List.of(180), server.received("GET_CAPTCHA_IMAGE").get(0).subList(0, 1));

			// a nickname of two letters, then a confirmation that doesn't match: nothing is sent
			user.fill(0, "ab").fill(1, "secret12").fill(2, "secret12").fill(3, server.lastCaptcha).tap("ĐĂNG KÝ").run(0.5f);
			assertTrue(invalid(user, 0));
			user.fill(0, "Carol").fill(2, "secret13").tap("ĐĂNG KÝ").run(0.5f);
			assertTrue(invalid(user, 2));
			assertTrue(server.received("REGISTER").isEmpty());

			// a wrong captcha is refused and a new one comes
			user.fill(2, "secret12").fill(3, server.lastCaptcha + "0").tap("ĐĂNG KÝ").until(() -> user.shows("Mã xác nhận không đúng"));
			user.tap("Đồng ý").until(() -> server.received("GET_CAPTCHA_IMAGE").size() == 2);
			assertEquals(null, server.account("carol"));

			// the right one registers carol (in lower case) and logs her in
			user.fill(3, server.lastCaptcha).tap("ĐĂNG KÝ").until(() -> lobby(false));
			assertEquals(List.of("carol", "secret12", server.lastCaptcha), server.received("REGISTER").get(1).subList(1, 4));
			assertEquals(List.of((byte)0, "carol", "secret12"), server.received("LOGIN_EX").get(1).subList(2, 5));

			// a weak new password is refused on the phone; a good one is changed on the server
			user.tap("btn_menu").tap("Đổi mật khẩu");
			user.fill(0, "secret12").fill(1, "12345678").fill(2, "12345678").tap("Cập nhật").run(0.5f);
			assertTrue(invalid(user, 1));
			assertTrue(server.received("CHANGE_PASSWORD").isEmpty());
			user.fill(1, "newpass99").fill(2, "newpass99").tap("Cập nhật").until(() -> user.shows("Đổi mật khẩu thành công."));
			assertEquals("newpass99", server.account("carol").password);
			user.tap("Đồng ý");

			// the display name from the menu shows in the player bar
			user.tap("btn_menu").tap("Đổi tên hiển thị").fill(0, "Carol_V").tap("Cập nhật").until(() -> user.shows("Carol_V"));
			assertEquals(List.of("Carol_V", 0L), server.received("REFINE_PROFILE").get(0));
		}
	}
}
