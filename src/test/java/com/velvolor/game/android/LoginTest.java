package com.velvolor.game.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.place.Gate;
import com.velvolor.game.place.LobbyImpl;
import com.velvolor.game.place.Place;
import com.velvolor.game.place.ResetPasswordDialog;
import com.velvolor.standin.GameServer;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 7, 8, 12 and 18: choosing a login method, logging in with a password, signing out to the guest lobby. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/** A condition: a lobby other than the place shown now, of a guest or of a player, faded in. */
	static BooleanSupplier newLobby(boolean guest) {
		// The place is captured when the condition is made, so it must be made before the action
		// that leaves that place, as at the sign-in and sign-out below.
		Place shown = GU.currentPlace;
		return () -> GU.currentPlace != shown && lobby(guest);
	}

	/** The lobby of a guest or of a player, faded in. */
	static boolean lobby(boolean guest) {
		Group ui = GU.currentPlace instanceof LobbyImpl ? GU.currentPlace.getUI() : null;
		// Alpha 1 means the fade-in has finished, and the anonymous flag must match the kind of
		// lobby asked for.
		return ui != null && ui.getStage() != null && ui.getColor().a == 1 && ((App)GU.getApp()).isLoggedInAnonymous() == guest;
	}

	@Test
	public void passwordLoginIsRememberedUntilSignOut() throws Exception {
		GameServer server = GameServer.start();
		server.register("alice", "secret1");
		try(User user = User.startUntil(server, () -> lobby(true))) {
			// the chooser offers each way to log in
			user.tap("btn_menu").tap("Đăng nhập").until(() -> user.shows("Chọn cách đăng nhập"));
			for(String method : new String[] {"FACEBOOK", "ĐĂNG KÝ", "CHƠI NGAY"})
				assertTrue(method, user.shows(method));
			user.tap("ĐĂNG NHẬP");

			// an empty nickname turns the field red and sends nothing
			user.fill(0, "").fill(1, "secret1").tap("ĐĂNG NHẬP").run(0.5f);
			assertFalse(((VisValidatableTextField)user.visible(VisTextField.class).get(0)).isInputValid());
			// The one LOGIN_EX so far is the guest login at start, so the empty nickname sent
			// nothing.
			assertEquals(1, server.received("LOGIN_EX").size());

			// the reset icon beside "remember me" opens the reset dialog for the nickname typed
			user.fill(0, "alice").tap("btn_reset_password").until(() -> !user.visible(ResetPasswordDialog.class).isEmpty());
			List<VisTextField> typed = user.visible(VisTextField.class);
			// The reset dialog opens over the login form, so its field is the last visible one.
			assertEquals("alice", typed.get(typed.size() - 1).getText());
			user.back().until(() -> user.visible(ResetPasswordDialog.class).isEmpty());

			// "remember me" is on: the next start logs in with the saved nickname and password
			BooleanSupplier player = newLobby(false);
			user.fill(0, "alice").tap("ĐĂNG NHẬP").until(player);
			// The first five arguments are version, language, mode byte, nickname and password;
			// mode 0 is a password login.
			assertEquals(List.of("mon.net-5.0.5", "vi", (byte)0, "alice", "secret1"), server.received("LOGIN_EX").get(1).subList(0, 5));
			user.restart().until(() -> lobby(false) && "alice".equals(GU.getCPlayer().getNickName()));
			// The remembered start repeats the same mode, nickname and password.
			assertEquals(List.of((byte)0, "alice", "secret1"), server.received("LOGIN_EX").get(2).subList(2, 5));

			// signing out asks first, then the guest lobby; the saved login is gone at the next start
			BooleanSupplier guest = newLobby(true);
			user.tap("btn_menu").tap("Đăng xuất").tap("Xác nhận").until(guest);
			// Signing out logs in again with mode -1, and so does the next start (index 4), so the
			// saved login is not used.
			assertEquals((byte)-1, server.received("LOGIN_EX").get(3).get(2));
			user.restart().until(() -> lobby(true));
			assertEquals((byte)-1, server.received("LOGIN_EX").get(4).get(2));
			user.tap("btn_menu").tap("Đăng nhập bằng mật khẩu").until(() -> user.visible(VisTextField.class).size() == 2);
			List<VisTextField> fields = user.visible(VisTextField.class);
			// Empty fields confirm that the saved nickname and password were cleared.
			assertEquals("", fields.get(0).getText());
			assertEquals("", fields.get(1).getText());

			// a wrong password: the server's refusal shows, over the Gate that offers to reconnect, and the guest
			// lobby that follows answers the next tap
			user.fill(0, "alice").fill(1, "secret2").tap("ĐĂNG NHẬP").until(() -> user.shows("Sai tên đăng nhập hoặc mật khẩu"));
			user.tap("Đồng ý").until(() -> GU.currentPlace instanceof Gate);
			user.tap("Kết nối lại").until(() -> lobby(true));
			// a second refusal in the run shows its message over the Gate as well
			user.tap("btn_menu").tap("Đăng nhập bằng mật khẩu").until(() -> user.visible(VisTextField.class).size() == 2);
			user.fill(0, "alice").fill(1, "secret2").tap("ĐĂNG NHẬP")
				.until(() -> GU.currentPlace instanceof Gate && user.shows("Sai tên đăng nhập hoặc mật khẩu"));
			user.tap("Đồng ý").tap("Kết nối lại").until(() -> lobby(true));
			// One QUICK_PLAY after two refusals shows that the lobby still answers taps.
			user.tap("Bầu cua").until(() -> server.received("QUICK_PLAY").size() == 1);
		}
	}
}
