package com.velvolor.game.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.kotcrab.vis.ui.widget.VisValidatableTextField;
import com.velvolor.standin.GameServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 71 and 72: a transfer to another player, and one to a merchant picked from the list. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
	@Test
	public void transfersToAPlayerThenToAMerchant() throws Exception {
		GameServer server = GameServer.start();
		GameServer.Account sender = server.register("sender", "secret1");
		sender.phone = "0912345678";
		sender.phoneVerified = true;
		server.register("friend", "secret2");
		try(User user = User.startLoggedIn(server, "sender", "secret1")) {
			// 71: a mismatched confirmation of the recipient keeps the transfer from going out
			user.tap("Chuyển khoản").until(() -> server.received("TRANSFER").size() == 1 && user.shows("ĐẠI LÝ"));
			// The fields are recipient, its confirmation, amount and a fourth text. The mismatch
			// keeps the count at the one request made on opening.
			user.fill(0, "friend").fill(1, "frend").fill(2, "100000").fill(3, "tra no").tap("Chuyển").run(1);
			assertFalse(user.visible(VisValidatableTextField.class).get(1).isInputValid());
			assertEquals(1, server.received("TRANSFER").size());
			// confirmed, and verified by an OTP: the friend gets the amount less the fee
			user.fill(1, "friend").tap("Chuyển").until(() -> user.shows("Gửi SMS"));
			WithdrawTest.verify(user, "Gửi SMS");
			// From 1,000,000 the sender keeps 900,000. The friend is credited 98,000 and ends at
			// 1,098,000: the 100,000 less a 2,000 fee, which is 2%.
			user.until(() -> user.shows("900,000") && user.visible(VisValidatableTextField.class).get(0).getText().isEmpty());
			assertEquals(List.of((byte)1, "friend", 100000L, (byte)0, "tra no"), server.received("TRANSFER").get(1));
			assertEquals(1098000, server.account("friend").chip);
			assertEquals(900000, sender.chip);

			// 72: the merchant list; picking one opens the transfer with the recipient filled in
			user.back().until(() -> !user.shows("ĐẠI LÝ"));
			user.tap("Đại lý").until(() -> user.shows("Đại lý Sài Gòn") && user.shows("dailysaigon"));
			// Opening from the list makes two more TRANSFER requests, four in all.
			user.tap("Chuyển khoản").until(() -> user.shows("ĐẠI LÝ") && server.received("TRANSFER").size() == 4);
			List<VisValidatableTextField> fields = user.visible(VisValidatableTextField.class);
			assertEquals("dailysaigon", fields.get(0).getText());
			assertEquals("dailysaigon", fields.get(1).getText());
			user.fill(2, "50000").fill(3, "mua chip").tap("Chuyển").until(() -> user.shows("Gửi SMS"));
			WithdrawTest.verify(user, "Gửi SMS");
			user.until(() -> user.shows("850,000"));
			// 50,000 less 2% leaves 49,000 for the merchant, and the sender ends at 850,000.
			assertEquals(1049000, server.account("dailysaigon").chip);
			// The sixth request, sent after the SMS step, carries a second value that starts with
			// "SMS|".
			assertTrue(server.received("TRANSFER").get(5).get(1).toString().startsWith("SMS|"));
		}
	}
}
