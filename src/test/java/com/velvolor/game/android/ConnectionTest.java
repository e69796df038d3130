package com.velvolor.game.android;

import static com.velvolor.game.android.LoginTest.lobby;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.kotcrab.vis.ui.widget.VisTextField;
import com.velvolor.game.GU;
import com.velvolor.game.place.Gate;
import com.velvolor.game.place.LobbyImpl;
import com.velvolor.standin.GameServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 2, 3 and 5: the Gate after a lost connection, the notice when the network is off, BACK and quitting. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
	@Test
	public void lostConnectionReconnectsOrLogsInAgain() throws Exception {
		GameServer server = GameServer.start();
		server.register("bob", "secret1");
		try(User user = User.startLoggedIn(server, "bob", "secret1")) {
			// the server restarts: the Gate; RECONNECT logs in again as before
			server.dropSockets();
			user.until(() -> GU.currentPlace instanceof Gate && user.shows("Mất kết nối tới máy chủ"));
			user.tap("Kết nối lại").until(() -> lobby(false));
			// Index 2 is the reconnect's login, after the two the start made; fields 2 to 4 are
			// the login type, nickname and password.
			assertEquals(List.of((byte)0, "bob", "secret1"), server.received("LOGIN_EX").get(2).subList(2, 5));

			// LOGIN opens the chooser; the password login shows the saved nickname and password
			server.dropSockets();
			user.until(() -> GU.currentPlace instanceof Gate);
			user.tap("Đăng nhập").tap("ĐĂNG NHẬP").until(() -> user.visible(VisTextField.class).size() == 2);
			List<VisTextField> fields = user.visible(VisTextField.class);
			assertEquals("bob", fields.get(0).getText());
			assertEquals("secret1", fields.get(1).getText());
			user.tap("ĐĂNG NHẬP").until(() -> lobby(false));
			// Four logins: the two at start, the reconnect and the chooser's password login.
			assertEquals(4, server.received("LOGIN_EX").size());

			// the phone loses its network: RECONNECT shows the notice, whose buttons open the settings and turn Wi-Fi on
			ConnectivityManager connectivity = (ConnectivityManager)user.controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
			WifiManager wifi = (WifiManager)user.controller.get().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// Kept so the network can be given back at 66 and 72.
			NetworkInfo network = connectivity.getActiveNetworkInfo();
			wifi.setWifiEnabled(false);
			// With no active network the phone counts as offline; Wi-Fi is turned off too, so "Bật
			// Wi-Fi" has something to turn on at 64.
			shadowOf(connectivity).setActiveNetworkInfo(null);
			server.dropSockets();
			user.until(() -> GU.currentPlace instanceof Gate);
			user.tap("Kết nối lại").until(() -> user.shows("Không có kết nối mạng."));
			user.tap("Cài đặt mạng");
			// getNextStartedActivity takes the intent off the queue, so it only sees what "Cài đặt
			// mạng" started.
			assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(user.controller.get()).getNextStartedActivity().getAction());
			user.tap("Kết nối lại").tap("Bật Wi-Fi");
			assertTrue(wifi.isWifiEnabled());
			// Still four: no login goes out while the phone is offline.
			assertEquals(4, server.received("LOGIN_EX").size());
			shadowOf(connectivity).setActiveNetworkInfo(network);
			user.tap("Kết nối lại").until(() -> lobby(false));

			// a login started from the lobby with the network off (the guest's, on signing out): the notice over the Gate
			shadowOf(connectivity).setActiveNetworkInfo(null);
			user.tap("btn_menu").tap("Đăng xuất").tap("Xác nhận").until(() -> GU.currentPlace instanceof Gate && user.shows("Không có kết nối mạng."));
			shadowOf(connectivity).setActiveNetworkInfo(network);
			// BACK closes the notice first, so the Gate's RECONNECT can be tapped.
			user.back().tap("Kết nối lại").until(() -> lobby(false));

			// BACK closes the open dialog first; with none open it closes the program
			user.tap("Hỗ trợ").until(() -> user.shows("Góp ý"));
			// Half a second lets the dialog finish closing before the checks.
			user.back().run(0.5f);
			assertFalse(user.shows("Góp ý"));
			assertTrue(GU.currentPlace instanceof LobbyImpl);
			assertFalse(user.controller.get().isFinishing());
			// With no dialog left, BACK finishes the activity.
			user.back().run(0.5f);
			assertTrue(user.controller.get().isFinishing());
		}
	}
}
