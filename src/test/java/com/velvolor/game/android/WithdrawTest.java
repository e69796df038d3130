package com.velvolor.game.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;
import com.velvolor.standin.GameServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 66-70: withdraw as scratch cards, to a bank account, to a phone, and the withdraw history. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {
	/** An account whose phone is verified: the server asks an OTP for its card and phone withdrawals. */
	private static GameServer serverWith(String nickName) throws Exception {
		// The verified phone makes the server ask for an OTP on card and phone withdrawals.
		GameServer server = GameServer.start();
		GameServer.Account account = server.register(nickName, "secret1");
		account.phone = "0912345678";
		account.phoneVerified = true;
		return server;
	}

	/** Gets the OTP by the given button of the verification dialog, types what the phone received and confirms it. */
	static void verify(User user, String button) throws InterruptedException {
		// This is kept before the tap, so the wait ends only once the server holds a different OTP
		// object, not the one from an earlier withdrawal.
		String otp = user.server.lastOtp;
		user.tap(button).until(() -> user.server.lastOtp != otp && user.shows("Nhập mã OTP đã gửi tới số điện thoại của bạn."));
		// the OTP field is the last one, on the dialog over the form
		user.fill(user.visible(VisValidatableTextField.class).size() - 1, user.server.lastOtp).tap("Xác thực");
	}

	/** Opens the select box that shows the text and picks the item from its list. */
	private static void choose(User user, String shown, String item) throws InterruptedException {
		user.until(() -> selectBox(user, shown) != null);
		user.tap(selectBox(user, shown)).pick(item).until(() -> user.visible(com.badlogic.gdx.scenes.scene2d.ui.List.class).isEmpty());
	}

	private static SelectBox<?> selectBox(User user, String shown) {
		for(SelectBox<?> box : user.visible(SelectBox.class))
			if(shown.equals(String.valueOf(box.getSelected())))
				return box;
		return null;
	}

	private static int labelsStarting(User user, String text) {
		int n = 0;
		for(Label label : user.visible(Label.class))
			if(label.getText().toString().startsWith(text))
				n++;
		return n;
	}

	@Test
	public void withdrawsAsCardsToABankAndToAPhoneThenSeesTheHistory() throws Exception {
		try(User user = User.startLoggedIn(serverWith("seller"), "seller", "secret1")) {
			GameServer server = user.server;
			// 66: the lobby's centre button opens withdraw at its scratch-card tab
			user.tap("Đổi thưởng").until(() -> user.shows("Giá chip") && user.shows("LỊCH SỬ"));

			// 67: two 20K Mobifone cards, confirmed by an OTP sent by SMS
			choose(user, "VIETTEL", "MOBIFONE");
			choose(user, "10K", "20K");
			choose(user, "1", "2");
			// Two 20,000 cards cost 48,000 chips, so the balance falls from 1,000,000 to 952,000.
			user.until(() -> user.shows("48,000"));
			user.tap("Tiếp tục").until(() -> user.shows("Gửi SMS"));
			verify(user, "Gửi SMS");
			user.until(() -> user.shows("952,000"));
			// The second WITHDRAW_BY_SC the server received carries the chosen cards.
			assertEquals(List.of((byte)1, "MOBIFONE", 20000, (short)2), server.received("WITHDRAW_BY_SC").get(1));
			// The OTP request's first field is 2 for an SMS; the call in step 69 sends 0.
			assertEquals((byte)2, server.received("SMS_PHONE_VERIFY.REQUEST").get(0).get(0));
			assertEquals(952000, server.account("seller").chip);
			user.tap("Thẻ của tôi").until(() -> labelsStarting(user, "Mã thẻ: ") == 2);
			assertEquals(2, labelsStarting(user, "Loại thẻ: [#ffcc00]MOBIFONE"));
			user.tap("close").until(() -> labelsStarting(user, "Mã thẻ: ") == 0);

			// 68: letters in the account number keep the form from going out
			user.tap("NGÂN HÀNG").until(() -> server.received("WITHDRAW_BY_WALLET").size() == 1);
			// run(1) waits a fixed second, since a message that is never sent can't be awaited;
			// the count below is taken after it.
			user.fill(0, "0011ab1234").fill(1, "NGUYEN VAN A").fill(2, "100000").tap("Tiếp tục").run(1);
			assertFalse(user.visible(VisValidatableTextField.class).get(0).isInputValid());
			assertEquals(1, server.received("WITHDRAW_BY_WALLET").size());
			// to a Techcombank account, no OTP (the server doesn't require phone verification)
			user.fill(0, "0011001234567");
			choose(user, "Vietcombank", "Techcombank");
			// A 100,000 transfer costs 120,000 chips: 952,000 minus 120,000 is 832,000.
			user.until(() -> user.shows("120,000"));
			user.tap("Tiếp tục").until(() -> user.shows("832,000"));
			assertEquals(List.of("BANK", (byte)1, "0011001234567", "NGUYEN VAN A", "TCB", 100000L),
					server.received("WITHDRAW_BY_WALLET").get(1));
			// With no verification required, the confirming message carries an empty OTP.
			assertEquals(List.of("BANK", (byte)2, ""), server.received("WITHDRAW_BY_WALLET").get(2));

			// 69: a phone top-up, confirmed by an OTP sent by a call
			user.tap("ĐIỆN THOẠI").until(() -> server.received("WITHDRAW_BY_WALLET").size() == 4);
			user.fill(0, "0987654321").fill(1, "50000").tap("Tiếp tục").until(() -> user.shows("Gọi điện"));
			verify(user, "Gọi điện");
			// The 50,000 top-up costs 62,500 chips: 832,000 minus 62,500 is 769,500.
			user.until(() -> user.shows("769,500"));
			assertEquals((byte)0, server.received("SMS_PHONE_VERIFY.REQUEST").get(1).get(0));

			// 70: the history lists the three withdrawals, the last first
			user.tap("LỊCH SỬ").until(() -> user.shows("PHONE") && user.shows("BANK") && user.shows("SC"));
			assertTrue(user.shows("62,500") && user.shows("120,000") && user.shows("48,000"));
			assertTrue(user.shows("TCB 0011001234567 NGUYEN VAN A"));
		}
	}

	@Test
	public void withdrawsToABankWithAnOtpWhenPhoneVerificationIsRequired() throws Exception {
		GameServer server = serverWith("banker");
		// This makes the bank withdrawal below ask for an OTP, which step 68 did not.
		server.phoneVerificationRequired = true;
		try(User user = User.startLoggedIn(server, "banker", "secret1")) {
			user.tap("Đổi thưởng").tap("NGÂN HÀNG").until(() -> server.received("WITHDRAW_BY_WALLET").size() == 1);
			user.fill(0, "0011001234567").fill(1, "TRAN THI B").fill(2, "200000");
			user.tap("Tiếp tục").until(() -> user.shows("Gửi SMS"));
			verify(user, "Gửi SMS");
			// Sending 200,000 to a bank costs 240,000 chips: 1,000,000 minus 240,000 is 760,000.
			user.until(() -> user.shows("760,000"));
			List<Object> commit = server.received("WITHDRAW_BY_WALLET").get(2);
			assertEquals(List.of("BANK", (byte)2), commit.subList(0, 2));
			// With an SMS OTP the third field starts with "SMS|" instead of being empty.
			assertTrue(((String)commit.get(2)).startsWith("SMS|"));
		}
	}
}
