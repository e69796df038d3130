package com.velvolor.game.android;

import static com.velvolor.game.android.LoginTest.newLobby;
import static com.velvolor.game.android.RegisterTest.invalid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.velvolor.standin.GameServer;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 19, 20 and 15: verifying the phone by OTP, changing it, and resetting a lost password through it. */
@RunWith(RobolectricTestRunner.class)
public class PhoneTest {
	/** Asks for the OTP by SMS in the open verifier and types what the phone received. */
	private static void otpBySms(User user) throws Exception {
		// Requests are counted before the tap, so the wait ends only on a new one.
		int requests = user.server.received("SMS_PHONE_VERIFY.REQUEST").size();
		user.tap("Gửi SMS").until(() -> user.server.received("SMS_PHONE_VERIFY.REQUEST").size() > requests);
		user.fill(user.visible(VisTextField.class).size() - 1, user.server.lastOtp).tap("Xác thực"); // the top dialog's field
	}

	/** The new password the reset shows, or null. */
	private static String shownPassword(User user) {
		for(Label label : user.visible(Label.class))
			if(label.getText().toString().startsWith("Mật khẩu mới của bạn là "))
				return label.getText().toString().substring("Mật khẩu mới của bạn là ".length());
		return null;
	}

	@Test
	public void phoneIsVerifiedChangedAndResetsThePassword() throws Exception {
		GameServer server = GameServer.start();
		server.callAvailable = false; // the server's OTP comes by SMS only
		server.register("dave", "secret12");
		try(User user = User.startLoggedIn(server, "dave", "secret12")) {
			// the phone number is required; then the OTP must be a number
			user.tap("btn_menu").tap("Xác thực số điện thoại").until(() -> user.shows("Gửi SMS"));
			assertFalse(user.shows("Gọi điện"));
			// An empty number marks the field invalid; the first request below is the one with the
			// number, so this tap sent none.
			user.tap("Gửi SMS").run(0.5f);
			assertTrue(invalid(user, 0));
			user.fill(0, "0912345678").tap("Gửi SMS").until(() -> user.shows("Nhập mã OTP đã gửi tới số điện thoại của bạn."));
			assertEquals(List.of((byte)2, "0912345678"), server.received("SMS_PHONE_VERIFY.REQUEST").get(0));
			// A non-numeric OTP is refused on the client, and no VERIFY is sent.
			user.fill(0, "abc").tap("Xác thực").run(0.5f);
			assertTrue(invalid(user, 0));
			assertTrue(server.received("SMS_PHONE_VERIFY.VERIFY").isEmpty());
			user.fill(0, server.lastOtp).tap("Xác thực").until(() -> user.shows("Kích hoạt số điện thoại thành công."));
			assertTrue(server.account("dave").phoneVerified);
			user.tap("Đồng ý");

			// the SECURITY tab shows the verified number; CHANGE checks the old number, then offers to activate a new one
			user.tap("btn_menu").tap("Bảo mật").until(() -> user.shows("Số điện thoại đã xác thực: 0912345678"));
			// Only the last four digits of the verified number are shown.
			user.tap("Đổi số").until(() -> user.shows("Xác thực bằng số ******5678"));
			otpBySms(user);
			user.until(() -> user.shows("Đổi số điện thoại thành công."));
			assertEquals(1, server.received("CHANGE_PHONE").size());
			// A changed number is unverified until the new one passes its own OTP.
			assertFalse(server.account("dave").phoneVerified);
			user.until(() -> user.shows("Kích hoạt số điện thoại để bảo vệ tài khoản."));
			user.tap("Kích hoạt số điện thoại").fill(0, "0987654321");
			otpBySms(user);
			user.until(() -> user.shows("Số điện thoại đã xác thực: 0987654321"));
			assertEquals("0987654321", server.account("dave").phone);

			// signed out, the lost password goes to the verified phone; the new one logs in
			user.tap("Đồng ý").back();
			BooleanSupplier guest = newLobby(true);
			user.tap("btn_menu").tap("Đăng xuất").tap("Xác nhận").until(guest);
			// The reset goes to the new number, hence the mask ending in 4321.
			user.tap("btn_menu").tap("Quên mật khẩu").fill(0, "dave").tap("Thực hiện").until(() -> user.shows("Xác thực bằng số ******4321"));
			otpBySms(user);
			user.until(() -> shownPassword(user) != null);
			// The second RESET_PASSWORD, sent after the OTP, carries (2, nickname).
			assertEquals(List.of((byte)2, "dave"), server.received("RESET_PASSWORD").get(1).subList(0, 2));
			String password = shownPassword(user);
			// The password shown must be the one the server now holds, and the login below uses
			// it.
			assertEquals(server.account("dave").password, password);
			user.tap("Đồng ý").login("dave", password);
		}
	}
}
