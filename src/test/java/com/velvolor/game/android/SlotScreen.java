package com.velvolor.game.android;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.velvolor.game.core.slot.Reel;
import com.velvolor.game.core.slot.SlotMachine;
import com.velvolor.game.core.slot.SlotPanel;
import com.velvolor.standin.GameServer;
import com.velvolor.standin.Slots;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;

/** What a slot player sees and taps: the lobby's game tiles, a machine's buttons and what its reels show. */
final class SlotScreen {
	private SlotScreen() {
	}

	/** Taps the lobby tile of the game: its button, since the pot amounts lie over the picture. */
	static User tapTile(User user, String game) throws InterruptedException {
		user.until(() -> user.find("zone_" + game) != null);
		return user.tap(user.find("zone_" + game).getParent());
	}

	/**
	 * Taps the headline once it has moved well into the ticker (a label entering at the edge may be clipped); the
	 * ticker shows its lines in turn, so this waits up to 40 s.
	 */
	static User tapHeadline(User user, String text) throws InterruptedException {
		for(int i = 0; i < 2400 && !inTicker(user, text); i++) {
			user.device.frame();
			Thread.sleep(16);
		}
		return user.tap(text);
	}

	private static boolean inTicker(User user, String text) {
		Actor line = user.find(text);
		if(line == null || line.getStage() == null)
			return false;
		float x = line.localToStageCoordinates(new Vector2(line.getWidth() / 2, 0)).x;
		return x > line.getStage().getWidth() / 4 && x < line.getStage().getWidth() * 3 / 4;
	}

	/** Waits until the actor stops moving (a dialog slides in or out), so that a tap lands where it was aimed. */
	static Actor settle(User user, Supplier<Actor> actor) throws InterruptedException {
		Vector2[] last = {null};
		user.until(() -> {
			Actor found = actor.get();
			Vector2 at = found == null || found.getStage() == null ? null : found.localToStageCoordinates(new Vector2());
			boolean still = at != null && at.equals(last[0]);
			last[0] = at;
			return still;
		});
		return actor.get();
	}

	/** Taps the visible button drawn with this background (a slot's own buttons carry no caption or icon). */
	static User tapButton(User user, String background) throws InterruptedException {
		user.until(() -> button(user, background) != null);
		return user.tap(button(user, background));
	}

	static Button button(User user, String background) {
		List<Button> buttons = user.visible(Button.class);
		for(int i = buttons.size() - 1; i >= 0; i--) {
			Button.ButtonStyle style = buttons.get(i).getStyle();
			if(style != null && style.up instanceof BaseDrawable && background.equals(((BaseDrawable)style.up).getName()))
				return buttons.get(i);
		}
		return null;
	}

	/**
	 * The symbols the reels of the topmost machine show, row by row from the top (the number after '@' in each
	 * symbol's name); null while the reels spin or show other than whole rows.
	 */
	static byte[] shown(User user) {
		List<Drawable> drawables = shownDrawables(user);
		if(drawables == null)
			return null;
		byte[] symbols = new byte[drawables.size()];
		for(int i = 0; i < symbols.length; i++) {
			String name = ((BaseDrawable)drawables.get(i)).getName();
			symbols[i] = Byte.parseByte(name.substring(name.lastIndexOf('@') + 1));
		}
		return symbols;
	}

	/** What the reels of the topmost machine show, row by row from the top; null while they spin. */
	static List<Drawable> shownDrawables(User user) {
		List<SlotMachine> machines = user.visible(SlotMachine.class);
		if(machines.isEmpty() || machines.get(machines.size() - 1).isSpinning())
			return null;
		SlotMachine machine = machines.get(machines.size() - 1);
		Reel[] reels = machine.getReels();
		List<List<Actor>> columns = new ArrayList<>();
		for(Reel reel : reels) {
			List<Actor> visible = new ArrayList<>();
			for(Actor image : reel.getChildren()) {
				Vector2 centre = image.localToActorCoordinates(machine, new Vector2(image.getWidth() / 2, image.getHeight() / 2));
				if(centre.y > 0 && centre.y < machine.getHeight())
					visible.add(image);
			}
			visible.sort(Comparator.comparingDouble((Actor image) -> image.getY()).reversed());
			if(!columns.isEmpty() && visible.size() != columns.get(0).size())
				return null;
			columns.add(visible);
		}
		List<Drawable> shown = new ArrayList<>();
		for(int y = 0; y < columns.get(0).size(); y++)
			for(List<Actor> column : columns)
				shown.add(((Image)column.get(y)).getDrawable());
		return shown;
	}

	/**
	 * Taps the spin button of the topmost slot (its art may be an animation with no name) and waits until the reels
	 * stop on what the stand-in drew for that spin; answers the spin.
	 */
	static Slots.Play spin(User user, String account) throws InterruptedException {
		GameServer.Account player = user.server.account(account);
		int before = player.slotPlays.size();
		user.tap(settle(user, () -> {
			List<SlotPanel> panels = user.visible(SlotPanel.class);
			return panels.isEmpty() ? null : panels.get(panels.size() - 1).spinButton;
		}));
		user.until(() -> player.slotPlays.size() > before);
		Slots.Play play = player.slotPlays.get(before);
		user.until(() -> Arrays.equals(play.drawn, shown(user)));
		return play;
	}
}
