package com.velvolor.game.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.util.Base64;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.velvolor.game.GU;
import com.velvolor.game.place.LobbyImpl;
import com.velvolor.standin.GameServer;

import java.security.MessageDigest;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatCommandsTest {
	private static final String PACKAGE = "net.slot.nohu.android_mon79_2406_ver1";

	/** How many labels show this text (a ribbon) or end with it (a chat line after its sender's name). */
	private static int shown(User user, String text) {
		int count = 0;
		for(Label label : user.visible(Label.class))
			count += label.getText().toString().equals(text) || label.getText().toString().endsWith("[]: " + text) ? 1 : 0;
		return count;
	}

	private static User say(User user, String text) throws InterruptedException {
		// Field 0 is the chat box.
		return user.fill(0, text).tap("ic_send");
	}

	/** Job 92 from the High-Low chat box, the one that needs no table, with CHAT.MSG of job 78. */
	@Test
	public void debugAndCheatCommandsTypedInTheChatBox() throws Exception {
		GameServer server = GameServer.start();
		// the phone's copy of the program is signed
		byte[] certificate = {0x30, (byte)0x82, 0x01, 0x0a, 0x02, 0x01, 0x07};
		// The signature is registered before the app starts, so the key hash has something to
		// report.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(PACKAGE).signatures =
				new Signature[] {new Signature(certificate)};
		try(User user = User.startUntil(server, () -> GU.currentPlace instanceof LobbyImpl)) {
			user.tap("zone_hl_bet").tap("hl_bet_chat").until(() -> !server.received("CHAT.LOAD").isEmpty());
			assertEquals(List.of(List.of((byte)101)), server.received("CHAT.SUBS"));

			// a line the server sends to the High-Low channel
			server.messages.chat(101, "Hệ thống", "Chào mừng đến Tài xỉu", 0);
			user.until(() -> shown(user, "Chào mừng đến Tài xỉu") == 1);

			// debug commands, chained with ||, and a bare debug# repeats them
			say(user, "debug#showRibbonMessage,Xin chào cả nhà||displayNotification,Thử").until(() -> shown(user, "Xin chào cả nhà") == 1);
			// The ribbon must be gone first, so the count of 1 afterwards proves debug# showed it
			// again.
			user.until(() -> shown(user, "Xin chào cả nhà") == 0);
			say(user, "debug#").until(() -> shown(user, "Xin chào cả nhà") == 1);

			// the key hashes go to the crash report
			say(user, "debug#sendKeyHash").until(() -> !server.requested("/crash_report.jsp").isEmpty());
			// The expected hash is the Base64 of the SHA digest of those certificate bytes.
			String hash = Base64.encodeToString(MessageDigest.getInstance("SHA").digest(certificate), 0);
			String report = server.requested("/crash_report.jsp").get(0).queryParameter("result");
			assertTrue(report, report.contains("java.lang.Exception: KeyHash: [" + hash + "]"));

			// cheat# goes out as a broadcast, which the server sends to everyone
			int unread = GU.currentPlace.chatUnreadCount;
			say(user, "cheat#Chúc mừng năm mới").until(() -> GU.currentPlace.chatUnreadCount == unread + 1);
			// The broadcast goes out with the text, channel 101, 0 and an empty string, and no
			// chat line is sent.
			assertEquals(List.of("cheat#Chúc mừng năm mới", (byte)101, (byte)0, ""), server.received("BROADCAST").get(0));
			assertEquals(List.of(), server.received("CHAT.SEND"));
		}
	}
}
