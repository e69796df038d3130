package com.velvolor.game.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.velvolor.game.GU;
import com.velvolor.game.place.LobbyImpl;
import com.velvolor.game.ui.LobbyPlayer;
import com.velvolor.standin.GameServer;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Jobs 60-65 and the ways into recharge (61): the market, scratch card, gift code, payment packages, Google Play. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
	private static int count(GameServer server, String code) {
		return server.received(code).size();
	}

	/** The text of the captcha the panel shows, once more than the given number of captchas have been sent. */
	private static String captcha(User user, int sent) throws InterruptedException {
		user.until(() -> count(user.server, "GET_CAPTCHA_IMAGE") > sent);
		return user.server.lastCaptcha;
	}

	/** Taps the alert's button, waiting until the alert is gone. */
	static void dismiss(User user) throws InterruptedException {
		user.tap("Đồng ý").until(() -> !user.shows("Đồng ý"));
	}

	@After
	public void unpaid() {
		PurchaseManagerGoogleBilling.setPaid(false);
	}

	@Test
	public void guestGetsTheLoginThenRechargesFromEachPanel() throws Exception {
		GameServer server = GameServer.start();
		server.register("buyer", "secret1");
		try(User user = User.startUntil(server, () -> GU.currentPlace instanceof LobbyImpl)) {
			// a guest asking for the merchants (money) gets the login dialog
			user.tap("Hỗ trợ").tap("Đại lý").until(() -> user.shows("Chọn cách đăng nhập"));
			assertEquals(0, count(server, "LIST_MERCHANT"));
			user.back().until(() -> !user.shows("Chọn cách đăng nhập")).run(1);
			if(user.shows("Đại lý"))
				user.back().until(() -> !user.shows("Đại lý"));
			user.login("buyer", "secret1");

			// 60: the market's tabs; 61: its recharge tab
			user.tap("Cửa hàng").until(() -> user.shows("RÚT TIỀN") && user.shows("CHUYỂN KHOẢN"));
			user.tap("NẠP TIỀN").until(() -> user.shows("card_mobifone") && user.shows("GOOGLE PLAY"));

			// 62: without a card type the form says so and sends nothing
			String captcha = captcha(user, 0);
			user.fill(0, "1234567890123").fill(1, "123456789012345").fill(2, captcha).tap("NẠP THẺ");
			user.until(() -> user.shows("Hãy chọn loại thẻ."));
			assertEquals(0, count(server, "RECHARGE_BY_SC"));
			dismiss(user);
			// a Mobifone card: its PIN has 12 digits, its serial 15 (the first type, Viettel, wants a PIN of 13 to 15)
			user.tap("card_mobifone").fill(0, "123456789012").tap("50,000").tap("NẠP THẺ");
			user.until(() -> user.shows("Nạp thẻ thành công, bạn nhận 40,000 chip."));
			assertEquals(List.of("MOBIFONE", "123456789012", "123456789012345", captcha),
					server.received("RECHARGE_BY_SC").get(0).subList(0, 4));
			user.until(() -> user.shows("1,040,000"));
			dismiss(user);

			// 63: a gift code credits once
			int shown = count(server, "GET_CAPTCHA_IMAGE");
			user.tap("MÃ QUÀ TẶNG").fill(0, "VELVOLOR100K").fill(1, captcha(user, shown)).tap("NHẬN QUÀ");
			user.until(() -> user.shows("Bạn đã nhận 100,000 chip.") && user.shows("1,140,000"));
			dismiss(user);
			user.fill(0, "VELVOLOR100K").fill(1, captcha(user, shown + 1)).tap("NHẬN QUÀ")
					.until(() -> user.shows("Mã quà tặng đã được sử dụng"));
			dismiss(user);
			assertEquals(1140000, server.account("buyer").chip);

			// 64: a bank package shows the QR code from the server; the buttons copy the number and the order code
			user.tap("NGÂN HÀNG").until(() -> user.shows("+5%") && user.shows("210,000 chip")); // 200,000 and its bonus
			user.tap("MUA").until(() -> user.shows("Chuyển khoản 500,000 đ"));
			String order = server.requested("/qr.png").get(0).queryParameter("order");
			user.tap("Chép số").until(() -> user.shows("Đã chép số điện thoại."));
			assertEquals("0901000009", Gdx.app.getClipboard().getContents());
			user.tap("Chép mã").until(() -> user.shows("Đã chép mã."));
			assertEquals(order, Gdx.app.getClipboard().getContents());
			user.tap("close").until(() -> !user.shows("Chép mã"));
			// an e-wallet package opens its payment page
			user.tap("VÍ MOMO").tap("MUA").until(() -> count(server, "RECHARGE_BY_URL") == 2);
			user.run(1);
			Intent browser = Shadows.shadowOf(user.controller.get()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertTrue(browser.getDataString(), browser.getDataString().matches("https://.*/pay\\.jsp\\?order=NAP\\d+"));
			assertEquals(List.of("MOMO_100K", "MOMO"), server.received("RECHARGE_BY_URL").get(1));

			// 65: Google Play lists its packages; the store answers unpaid, so nothing is credited
			user.tap("GOOGLE PLAY").until(() -> user.shows("Gói 109,000"));
			user.tap("MUA").run(2);
			assertEquals(0, count(server, "RECHARGE_BY_GOOGLE"));
			assertTrue(user.shows("1,140,000"));
			assertFalse(user.shows("Đồng ý"));
			// paid (by the test's own call), the package's chips with its bonus are credited
			PurchaseManagerGoogleBilling.setPaid(true);
			user.tap("MUA").until(() -> user.shows("Bạn đã nhận 110,000 chip.") && user.shows("1,250,000"));
			assertEquals("chip_109k", server.received("RECHARGE_BY_GOOGLE").get(0).get(0));
			dismiss(user);

			// 61: the player bar's recharge button opens recharge at the tab used last
			user.back().until(() -> !user.shows("GOOGLE PLAY"));
			int google = count(server, "GET_GOOGLE_RECHARGE_DATA");
			Actor bar = user.visible(LobbyPlayer.class).get(0);
			for(Actor child : ((LobbyPlayer)bar).getChildren())
				if(child instanceof Button && !"cplayerAvatar".equals(child.getName()))
					user.tap(child);
			user.until(() -> count(server, "GET_GOOGLE_RECHARGE_DATA") == google + 1).back().until(() -> !user.shows("GOOGLE PLAY"));
			// the lobby's centre button opens it at the scratch-card tab
			int sc = count(server, "GET_SC_RECHARGE_DATA");
			user.tap("Nạp").until(() -> count(server, "GET_SC_RECHARGE_DATA") == sc + 1 && user.shows("card_viettel"));
			user.back().until(() -> !user.shows("GOOGLE PLAY"));
			// and the profile's recharge button beside the chips opens it
			user.tap("btn_menu").tap("Hồ sơ").until(() -> user.shows("ic_safe"));
			user.tap("btn_recharge").until(() -> count(server, "GET_SC_RECHARGE_DATA") == sc + 2);
		}
	}
}
