package com.velvolor.standin;

import com.velvolor.game.android.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the program the way the phone does: the launcher activity, a 1280x720 surface, then frames for
 * -Dstart.seconds (default 30), with the game server stand-in running and the program's log on the console.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		GameServer server = GameServer.start();
		try {
			ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
			Device device = new Device(controller.get());
			device.surface(1280, 720);
			device.run(Float.parseFloat(System.getProperty("start.seconds", "30")));
			device.end(controller);
		} finally {
			server.shutdown();
		}
	}
}
