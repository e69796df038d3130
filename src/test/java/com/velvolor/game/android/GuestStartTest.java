package com.velvolor.game.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.place.Gate;
import com.velvolor.game.place.LobbyImpl;
import com.velvolor.standin.Device;
import com.velvolor.standin.GameServer;

import java.util.Arrays;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GuestStartTest {
	/** The game tiles LobbyImpl knows. */
	private static final String[] TILES = {"hl_bet", "sesku", "klaklouk", "olympus_slot", "aladdin_slot", "one_piece_slot",
			"avenger_slot", "lady_slot", "vampire_slot", "0", "1", "sam", "maubinh", "poker", "chuong", "lieng",
			"mini_poker", "mario_slot"};

	/**
	 * Starts the program as the phone does, runs frames until the condition holds (at most 20 s) and half a second
	 * more, then runs the check and closes the program.
	 */
	private static void startUntil(GameServer server, BooleanSupplier condition, Runnable check) throws Exception {
		// a new process on the phone; here an earlier test's places remain in GU's static fields
		GU.currentPlace = null;
		GU.currentVisiblePlace = null;
		ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
		Device device = new Device(controller.get());
		device.surface(1280, 720);
		for(int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
			device.frame();
			Thread.sleep(16);
		}
		device.run(0.5f);
		try {
			assertTrue(condition.getAsBoolean());
			check.run();
		} finally {
			device.end(controller);
			server.shutdown();
		}
	}

	private static void collectTiles(Actor actor, TreeSet<String> tiles) {
		if(actor instanceof Image && ((Image)actor).getDrawable() instanceof BaseDrawable) {
			String name = ((BaseDrawable)((Image)actor).getDrawable()).getName();
			if(name != null && name.startsWith("zone_"))
				tiles.add(name.substring(5));
		}
		if(actor instanceof Group)
			for(Actor child : ((Group)actor).getChildren())
				collectTiles(child, tiles);
	}

	@Test
	public void guestLobbyShowsATileForEachVisibleGame() throws Exception {
		startUntil(GameServer.start(), () -> GU.currentPlace instanceof LobbyImpl, () -> {
			App app = (App)Gdx.app.getApplicationListener();
			assertTrue(app.isLoggedInAnonymous());
			TreeSet<String> tiles = new TreeSet<>();
			collectTiles(app.stage.getRoot(), tiles);
			assertEquals(new TreeSet<>(Arrays.asList(TILES)), tiles);
		});
	}

	@Test
	public void unreachableServerShowsTheGate() throws Exception {
		GameServer server = GameServer.start();
		server.setAlive(false);
		startUntil(server, () -> GU.currentPlace instanceof Gate, () -> {});
	}
}
