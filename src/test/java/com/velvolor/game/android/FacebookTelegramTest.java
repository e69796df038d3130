package com.velvolor.game.android;

import static com.velvolor.game.android.LoginTest.lobby;
import static com.velvolor.game.android.LoginTest.newLobby;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.AccessToken;
import com.velvolor.game.GU;
import com.velvolor.game.place.Gate;
import com.velvolor.standin.Accounts;
import com.velvolor.standin.GameServer;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 9 and 21: logging in with Facebook, and the Telegram OTP bot before and after the account is linked. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTelegramTest {
	/**
	 * The access token is static, so it is cleared after each test, or the next start would find
	 * Facebook signed in.
	 */
	@After
	public void signOutOfFacebook() {
		AccessToken.setCurrentAccessToken(null);
	}

	/** The address the phone was last asked to open, or null. */
	private static String opened(User user) {
		// The intent is taken off the queue, so each call sees only what was started since the
		// last one.
		Intent intent = shadowOf(user.controller.get()).getNextStartedActivity();
		return intent == null ? null : intent.getAction() + " " + intent.getDataString();
	}

	@Test
	public void facebookAccountOpensTheTelegramBot() throws Exception {
		GameServer server = GameServer.start();
		try(User user = User.startUntil(server, () -> lobby(true))) {
			// nobody is signed in to Facebook: the login is cancelled, the guest stays
			user.tap("btn_menu").tap("Đăng nhập Facebook").run(1);
			// Only the guest's login at start: no Facebook login was sent.
			assertEquals(1, server.received("LOGIN_EX").size());
			assertTrue(lobby(true));

			// signed in, the chooser's FACEBOOK sends the token and the player's lobby opens
			AccessToken.setCurrentAccessToken(new AccessToken("fb-token-7"));
			BooleanSupplier player = newLobby(false);
			user.tap("btn_menu").tap("Đăng nhập").tap("FACEBOOK").until(player);
			// Index 1 follows the guest's login; fields 2 and 3 are the login type, 12, and the
			// token.
			assertEquals(List.of((byte)12, "fb-token-7"), server.received("LOGIN_EX").get(1).subList(2, 4));
			GameServer.Account account = server.account(GU.getCPlayer().getNickName());

			// not linked yet: the guide, whose REGISTER opens the bot
			user.tap("Hỗ trợ").tap("Telegram").until(() -> user.shows("Nhận mã OTP qua Telegram"));
			// Opening the guide starts no activity; only "Mở Telegram" does.
			assertNull(opened(user));
			user.tap("Mở Telegram");
			assertEquals(Intent.ACTION_VIEW + " https://t.me/velvolor_otp_bot", opened(user));

			// once the account is linked in Telegram, the bot opens at once
			Accounts.linkTelegram(server, account);
			// The wait lets the link reach the phone before the support dialog's button is tapped.
			user.run(0.5f).tap("Bot OTP").run(0.5f); // in the support dialog, still open
			assertEquals(Intent.ACTION_VIEW + " https://t.me/velvolor_otp_bot", opened(user));
			assertFalse(user.shows("Nhận mã OTP qua Telegram"));

			// the next start logs in with Facebook again, to the same account
			user.restart().until(() -> lobby(false));
			// Index 2: the guest's, the chooser's and this restart's login.
			assertEquals(List.of((byte)12, "fb-token-7"), server.received("LOGIN_EX").get(2).subList(2, 4));
			assertEquals(account.id, GU.getCPlayer().getId());

			// locked by the operator, the Facebook login is refused: the Gate reconnects the guest
			account.locked = true;
			user.tap("btn_menu").tap("Đăng xuất").tap("Xác nhận").until(() -> lobby(true));
			AccessToken.setCurrentAccessToken(new AccessToken("fb-token-7")); // signing out signed out of Facebook too
			user.tap("btn_menu").tap("Đăng nhập Facebook").until(() -> user.shows("Tài khoản đã bị khóa"));
			user.tap("Đồng ý").until(() -> GU.currentPlace instanceof Gate);
			user.tap("Kết nối lại").until(() -> lobby(true));
			// a second refusal in the run shows its message over the Gate as well
			AccessToken.setCurrentAccessToken(new AccessToken("fb-token-7")); // the refusal signed out of Facebook
			user.tap("btn_menu").tap("Đăng nhập Facebook").until(() -> GU.currentPlace instanceof Gate && user.shows("Tài khoản đã bị khóa"));
			user.tap("Đồng ý").tap("Kết nối lại").until(() -> lobby(true));
		}
	}
}
