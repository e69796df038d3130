/*
 * Models one seat at a game table as a scene2d Group. It holds the seated Player actor, a point
 * label, status and client-mode images, an attribute container, and match and turn countdowns.
 * setPlayer swaps the occupant: it clears per-player state on replacement and strips player
 * visuals when the seat empties. Subclasses supply the visuals through the abstract methods.
 * pointLabel and matchCountdown are used without null checks, so subclasses must create them
 * before setPlayer, setMatchDuration or stopCountdown are called.
 */
package com.velvolor.game.core;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.ui.Player;
import com.kotcrab.vis.ui.widget.VisLabel;

public abstract class AbstractTableSlot extends Group {
	protected Player player = null;
	protected VisLabel pointLabel;
	protected Image clientModeImage;
	protected Image statusImage;
	protected Group attrContainer;
	protected AbstractCountdown matchCountdown;
	protected AbstractCountdown turnCountdown;
	protected byte id;
	protected boolean inviteMode;
	protected String status;
	protected Byte clientMode;

	public void setMatchDuration(long duration) {
		// A negative duration hides the match countdown. Zero or more shows it and restarts it.
		if (duration < 0) {
			matchCountdown.setVisible(false);
		} else {
			matchCountdown.setVisible(true);
			matchCountdown.restart(duration);
		}
	}

	public void setTurnDuration(long duration) {
		// Each call replaces any previous turn countdown. Without a seated player, the new
		// countdown is created but never attached.
		if (turnCountdown != null) {
			turnCountdown.remove();
		}

		turnCountdown = createTurnCountdown(duration);
		final Player player = getPlayer();
		if (player != null) {
			// Centers the countdown on the slot's origin expressed in the player's coordinates.
			// Index 1 places it just above the player's first child.
			final Vector2 pos = player.parentToLocalCoordinates(new Vector2(0,
					0));
			turnCountdown.setPosition(pos.x, pos.y, Align.center);
			player.addActorAt(1, turnCountdown);
		}
	}

	public abstract AbstractCountdown createTurnCountdown(long duration);

	public void stopCountdown() {
		if (turnCountdown != null) {
			turnCountdown.remove();
			turnCountdown = null;
		}

		// Unlike the turn countdown, the match countdown is only paused, not removed.
		matchCountdown.pause();
	}

	public abstract void setStatus(String status, float duration);

	public Player getPlayer() {
		return player;
	}

	public void setPosition(float x, float y, boolean animate) {
		if (animate) {
			// Animation moves the slot over half a second instead of jumping.
			addAction(Actions.moveTo(x, y, .5f));
		} else {
			setPosition(x, y);
		}
	}

	public Player setPlayer(Player player) throws Exception {
		// The point label is shown only while someone is seated, even on the early return below.
		pointLabel.setVisible(player != null);

		if (this.player != null) {
			// Re-seating the same player changes nothing else.
			if (player == this.player) {
				return this.player;
			}
			// Status and client mode belong to the departing player, so they are reset.
			status = null;
			clientMode = null;
			this.player.remove();
		}

		this.player = player;
		if (this.player != null) {
			// Index 0 draws the player behind the slot's other children.
			addActorAt(0, player);

			updatePlayerPosition();
		} else {
			if (statusImage != null) {
				statusImage.remove();
				statusImage = null;
			}

			if (clientModeImage != null) {
				clientModeImage.remove();
				clientModeImage = null;
			}

			if (attrContainer != null) {
				attrContainer.remove();
				attrContainer = null;
			}

			stopCountdown();
		}
		return this.player;
	}

	public void setPoint(int point) {
		this.pointLabel.setText(String.valueOf(point));
	}

	public byte getId() {
		return id;
	}

	public VisLabel getPointLabel() {
		return pointLabel;
	}

	public abstract void setAttr(String attrType, String value,
			String tmpContent, String newContent);

	public abstract Player updatePlayer(long playerId, String fullName,
			boolean male, String avatar, short avatarId, long score, byte level,
			long chipBalance, long starBalance, boolean owner) throws Exception;

	public abstract void setClientMode(Byte clientMode);

	public abstract void updatePlayerPosition();

	public abstract void animateEarned(long amount);

	public abstract void throwItem(AbstractTableSlot targetSlot, byte itemId);

	public abstract void displayCallOut(String text);

	public abstract void displayEmoticon(String name);

	public AbstractCountdown getMatchCountdown() {
		return matchCountdown;
	}

	public AbstractTableSlot(byte id) {
		super();

		this.id = id;
		player = null;
	}
}
