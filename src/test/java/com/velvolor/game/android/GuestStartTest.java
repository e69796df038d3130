package com.velvolor.game.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.place.Gate;
import com.velvolor.game.place.LobbyImpl;
import com.velvolor.standin.GameServer;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuestStartTest {
	/** The game tiles LobbyImpl knows. */
	private static final String[] TILES = {"hl_bet", "sesku", "klaklouk", "olympus_slot", "aladdin_slot", "one_piece_slot",
			"avenger_slot", "lady_slot", "vampire_slot", "0", "1", "sam", "maubinh", "poker", "chuong", "lieng",
			"mini_poker", "mario_slot"};

	/**
	 * Walks depth-first; the TreeSet sorts and drops repeats, so a game drawn twice counts once.
	 */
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
		try(User user = User.startUntil(GameServer.start(), () -> GU.currentPlace instanceof LobbyImpl)) {
			App app = user.app();
			assertTrue(app.isLoggedInAnonymous());
			TreeSet<String> tiles = new TreeSet<>();
			collectTiles(app.stage.getRoot(), tiles);
			// Set equality fails on a missing tile and on an extra one.
			assertEquals(new TreeSet<>(Arrays.asList(TILES)), tiles);
		}
	}

	@Test
	public void unreachableServerShowsTheGate() throws Exception {
		GameServer server = GameServer.start();
		// Marked down before the start, so the first connection already fails.
		server.setAlive(false);
		User.startUntil(server, () -> GU.currentPlace instanceof Gate).close();
	}
}
