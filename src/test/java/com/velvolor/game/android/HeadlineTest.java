package com.velvolor.game.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.velvolor.game.GU;
import com.velvolor.game.place.LobbyImpl;
import com.velvolor.standin.GameServer;
import com.velvolor.standin.Messages;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HeadlineTest {
	/** The app events the Facebook stand-in logged. */
	private static List<String> appEvents() {
		List<String> events = new ArrayList<>();
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEventsLogger"))
			events.add(item.msg);
		return events;
	}

	/** Waits (at most 40 s) until the moving headline line is inside the ticker, a tap on its middle reaching it, and taps it. */
	private static User tapLine(User user, String text) throws InterruptedException {
		// Up to 400 steps of 0.05 s each, then the test fails.
		for(int i = 0; i < 400; i++) {
			Actor line = user.find(text);
			if(line != null) {
				Vector2 middle = line.localToStageCoordinates(new Vector2(line.getWidth() / 2, line.getHeight() / 2));
				// The line must be wholly in the ticker, 64 px clear of its right end, and the hit
				// test must return the line itself, so nothing covers its middle.
				if(line.getX() > 0 && line.getX() + line.getWidth() < line.getParent().getWidth() - 64
						&& GU.getStage().hit(middle.x, middle.y, true) == line)
					return user.tap(line);
			}
			user.run(0.05f);
		}
		throw new AssertionError("no headline shows " + text);
	}

	/** Jobs 89 (an app event, and one with a value that is no number), 6 (its alert and crash report), 88 (asset update). */
	@Test
	public void headlinesLogAppEventsAndUpdateTheAssets() throws Exception {
		GameServer server = GameServer.start();
		try(User user = User.startUntil(server, () -> GU.currentPlace instanceof LobbyImpl)) {
			tapLine(user, "Sự kiện: nhận quà mỗi ngày").until(() -> appEvents().contains("dailyGift 2.0"));

			tapLine(user, "Sự kiện đặc biệt").until(() -> user.shows("For input string: \"abc\""));
			// The crash report goes out after the alert shows, so the test waits for it.
			user.until(() -> !server.requested("/crash_report.jsp").isEmpty());
			String report = server.requested("/crash_report.jsp").get(0).queryParameter("result");
			assertTrue(report, report.contains("java.lang.NumberFormatException: For input string: \"abc\""));
			assertTrue(report, report.contains("NickName: " + GU.getCPlayer().getNickName()));
			assertTrue(report, report.contains("Place: Lobby"));
			user.tap("Đồng ý");

			// the zip replaces a sound; the program reloads its assets and logs in again
			tapLine(user, "Cập nhật giao diện mới").until(() -> server.received("LOGIN_EX").size() == 2);
			// The lobby must be rebuilt, with its UI, before the file is read.
			user.until(() -> GU.currentPlace instanceof LobbyImpl && GU.currentPlace.getUI() != null);
			assertEquals(1, server.requested("/assets.zip").size());
			// The replaced asset is kept under tmp/ as the md5 of its path plus ".local".
			FileHandle replaced = Gdx.files.local("tmp/" + GU.getApp().getCrypto().md5(Messages.ASSET) + ".local");
			assertArrayEquals(Files.readAllBytes(Paths.get(Messages.ASSET_SOURCE)), replaced.readBytes());
		}
	}
}
