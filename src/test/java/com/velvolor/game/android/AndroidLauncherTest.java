/*
 * Starts the launcher under Robolectric, gives it a 1280x720 surface and runs frames until the
 * assets are loaded, then checks the app's stage, translator, skin and atlases.
 */
package com.velvolor.game.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.kotcrab.vis.ui.VisUI;
import com.velvolor.game.GU;
import com.velvolor.standin.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
	@Test
	public void launcherStartsTheGame() throws Exception {
		ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
		Device device = new Device(controller.get());
		device.surface(1280, 720);
		// The cast holds because onCreate passes an AndroidApp to initialize.
		AndroidApp app = (AndroidApp)Gdx.app.getApplicationListener();
		assertSame(controller.get(), app.activity);
		assertSame(app, GU.getApp()); // create()
		assertNotNull(app.stage); // resize()
		// render() loads the assets, then initAsset builds the command table, the skin, VisUI and the atlases
		for(int i = 0; i < 600 && app.effectAtlas == null; i++) {
			// This loop allows at most 600 frames with 10 ms sleeps, about six seconds, and stops
			// as soon as effectAtlas is set.
			device.frame();
			Thread.sleep(10);
		}
		assertNotNull(app.commandTranslator);
		assertTrue(VisUI.isLoaded());
		assertNotNull(app.deckAtlas);
		assertNotNull(app.effectAtlas);
		device.end(controller);
	}
}
