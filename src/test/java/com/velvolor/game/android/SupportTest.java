/*
 * Robolectric tests drive the game client against a GameServer that each test starts, through a
 * User helper that taps captions or actors, fills fields, runs the client and waits on conditions.
 * The first test walks the support menu: it sends feedback that is accepted and feedback that is
 * refused, fetches the guide, checks the hotline intent, closes the server status web view dialog
 * by its image and then by a page navigation, and opens the UI example. The second test changes
 * settings, restarts the user, and checks that the switches and managers kept their states and
 * that music turned off and on plays again.
 */
package com.velvolor.game.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.velvolor.game.GU;
import com.velvolor.game.MusicManager;
import com.velvolor.game.place.LobbyImpl;
import com.velvolor.standin.GameServer;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {
	@SuppressWarnings("unchecked")
	private static <T extends View> T view(View view, Class<T> type) {
		if(type.isInstance(view))
			return (T)view;
		if(view instanceof ViewGroup)
			for(int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				T found = view(((ViewGroup)view).getChildAt(i), type);
				if(found != null)
					return found;
			}
		return null;
	}

	/** The switch on the settings row with this caption. */
	private static TextButton settingSwitch(User user, String caption) {
		Actor label = user.find(caption);
		// The switch is taken as the sibling right after the caption in its parent's children,
		// found by identity; a caption at child index 2 gives its switch at index 3.
		return (TextButton)label.getParent().getChildren().get(label.getParent().getChildren().indexOf(label, true) + 1);
	}

	/** Jobs 77 (support entries), 76 (feedback), 84 (guide), 91 (UI example), 87 (external link), 86 (web view). */
	@Test
	public void eachSupportEntryOpensItsUri() throws Exception {
		GameServer server = GameServer.start();
		try(User user = User.startUntil(server, () -> GU.currentPlace instanceof LobbyImpl)) {
			user.tap("Hỗ trợ").tap("Góp ý");
			user.fill(0, "Trò chơi rất hay").tap("Đồng ý").until(() -> user.shows("Cảm ơn bạn đã góp ý."));
			// Each FEEDBACK message the server received is one list of its arguments, so one
			// message with one text gives a single inner list.
			assertEquals(List.of(List.of("Trò chơi rất hay")), server.received("FEEDBACK"));
			assertEquals(1, server.messages.feedback.size());
			user.tap("Đồng ý");
			// empty feedback is sent as it is; the server refuses it
			user.tap("Góp ý").tap("Đồng ý").until(() -> user.shows("Vui lòng nhập nội dung góp ý"));
			// The second FEEDBACK message carried the empty text, yet the server's feedback store
			// still holds only the first entry.
			assertEquals(List.of(""), server.received("FEEDBACK").get(1));
			assertEquals(1, server.messages.feedback.size());
			user.tap("Đồng ý").tap("Hủy");

			user.tap("Hướng dẫn").until(() -> user.shows("Đánh hết bài trước thì thắng."));
			assertEquals(List.of(List.of("1")), server.received("GET_GAME_GUIDE"));
			user.tap("close");

			user.tap("Hotline");
			// The hotline opens a VIEW intent on a tel address instead of placing a call.
			Intent call = shadowOf(user.controller.get()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, call.getAction());
			assertEquals("tel:19001000", call.getDataString());

			// the server status page in the web view, closed by its button
			user.tap("Trạng thái máy chủ").run(0.2f);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			WebView web = view(dialog.getWindow().getDecorView(), WebView.class);
			String status = "https://client2020.server1.example/status.jsp";
			assertEquals(status, shadowOf(web).getLastLoadedUrl());
			assertTrue(web.getSettings().getJavaScriptEnabled());
			// The first ImageView in the dialog's tree serves as its close button.
			view(dialog.getWindow().getDecorView(), ImageView.class).performClick();
			assertFalse(dialog.isShowing());

			// opened again, it closes when its page goes to /closeWebView.jsp?msg=
			user.tap("Trạng thái máy chủ").run(0.2f);
			Dialog again = ShadowDialog.getLatestDialog();
			// Each tap builds a new dialog rather than showing the closed one again.
			assertTrue(again != dialog && again.isShowing());
			web = view(again.getWindow().getDecorView(), WebView.class);
			assertNotNull(shadowOf(web).getWebViewClient());
			// the page navigates: the web view hands the new address to its client, as its browser engine does
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://client2020.server1.example/closeWebView.jsp?msg=OK");
			assertFalse(again.isShowing());

			user.tap("Giao diện mẫu").until(() -> user.shows("UI Example"));
		}
	}

	/** Job 85: the sound, music and vibration switches are kept after a restart, and music turned on again plays. */
	@Test
	public void settingsAreKeptAfterARestart() throws Exception {
		// The first user is closed only if something fails before the restart; otherwise the
		// restarted user is closed by the try-with-resources below.
		User first = User.startUntil(GameServer.start(), () -> GU.currentPlace instanceof LobbyImpl), again;
		try {
			first.tap("Hỗ trợ").tap("Cài đặt").until(() -> first.shows("Âm thanh"));
			assertEquals("Bật", settingSwitch(first, "Âm thanh").getText().toString());
			first.tap(settingSwitch(first, "Âm thanh")).tap(settingSwitch(first, "Rung"));
			assertEquals("Tắt", settingSwitch(first, "Âm thanh").getText().toString());
			assertFalse(GU.getSoundManager().isEnabled());
			again = first.restart();
		} catch(Throwable t) {
			first.close();
			throw t;
		}
		try(User user = again.until(() -> GU.currentPlace instanceof LobbyImpl)) {
			user.tap("Hỗ trợ").tap("Cài đặt").until(() -> user.shows("Âm thanh"));
			assertEquals("Tắt", settingSwitch(user, "Âm thanh").getText().toString());
			// Music was not switched in the first run, so it stays on.
			assertEquals("Bật", settingSwitch(user, "Nhạc nền").getText().toString());
			assertEquals("Tắt", settingSwitch(user, "Rung").getText().toString());
			assertFalse(GU.getSoundManager().isEnabled() || GU.getVibrationManager().isEnabled());
			assertTrue(GU.getMusicManager().isEnabled());

			// music switched off and on again plays its track anew
			user.tap(settingSwitch(user, "Nhạc nền")).run(1).tap(settingSwitch(user, "Nhạc nền")).run(1);
			// The track sits in a private field, so it is read by reflection to check that it
			// plays.
			Field music = MusicManager.class.getDeclaredField("animationMusic");
			music.setAccessible(true);
			assertTrue(((Music)music.get(GU.getMusicManager())).isPlaying());
		}
	}
}
