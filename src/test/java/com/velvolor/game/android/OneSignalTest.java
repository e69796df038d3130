package com.velvolor.game.android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.velvolor.game.GU;
import com.velvolor.game.place.LobbyImpl;
import com.velvolor.standin.GameServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OneSignalTest {
	/** What the OneSignal stand-in was told. */
	private static List<String> oneSignal() {
		// The client's OneSignal calls are read back from Robolectric's log under that tag.
		List<String> said = new ArrayList<>();
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag("OneSignal"))
			said.add(item.msg);
		return said;
	}

	/** Job 90: a push's link waits for a real login, which also gives OneSignal the player's id; the link sets a tag. */
	@Test
	public void pushLinkOpensAfterTheLoginAndSetsATag() throws Exception {
		GameServer server = GameServer.start();
		GameServer.Account account = server.register("dayso", "matkhau1");
		Intent push = new Intent(Intent.ACTION_VIEW, Uri.parse("oneSignal://sendTag/vip,gold"));
		try(User user = User.start(server, push)) {
			// Two more seconds in the guest lobby show that the link waits: nothing is told to
			// OneSignal before the login.
			user.until(() -> GU.currentPlace instanceof LobbyImpl).run(2);
			assertEquals(List.of(), oneSignal());

			user.login("dayso", "matkhau1").until(() -> oneSignal().size() == 2);
			// The player's id comes first, then the tag; the link's "vip,gold" becomes {vip=gold}.
			assertEquals(List.of("external user id " + account.id, "tags {vip=gold} of " + account.id), oneSignal());
		}
	}
}
