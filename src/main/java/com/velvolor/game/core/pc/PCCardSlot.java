/*
 * Lays out a stack of card lines plus an optional icon as one scene2d group, and animates a fold
 * that sends the first line's cards to a trash line. Lines are kept in an ordered list that
 * mirrors the group's children: subclasses place each line through applyPosition using its list
 * index, and reposition reruns that layout. The icon actor is kept as a separate child above the
 * lines. It appears with a scale animation and may fade out, and its position depends on placement
 * and centeredIcon.
 */
package com.velvolor.game.core.pc;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.kotcrab.vis.ui.widget.VisImage;

import java.util.LinkedList;
import java.util.List;

public abstract class PCCardSlot extends Group {

	protected String placement;
	/**
	 * Insertion order is the index passed to applyPosition and used by getCardLine.
	 */
	protected LinkedList<PCCardLine> lines = new LinkedList<PCCardLine>();
	private Actor iconImage;
	private String icon;
	public final PCCardSprite<PCCard> cs;
	/**
	 * centeredIcon pins the icon to the group origin whatever the placement; replaying is only
	 * stored and exposed here.
	 */
	protected boolean centeredIcon, replaying;

	public PCCardSlot(PCCardSprite cs, byte initialLines, boolean centeredIcon, boolean replaying) {
		this.cs = cs;
		// Lines are created before centeredIcon and replaying are assigned, so an overriding
		// createCardLine sees both as false.
		for (byte i = 0; i < initialLines; i++)
			addCardLine(createCardLine());
		this.centeredIcon = centeredIcon;
		this.replaying = replaying;
	}

	public PCCardLine createCardLine() {
		return new PCCardLine(cs);
	}

	public void addCardLine(PCCardLine line) {
		// Removing first means re-adding an existing line moves it to the end instead of holding
		// it twice.
		removeCardLine(line);
		lines.add(line);
		// With an icon present, the line goes just below the last child so that child stays drawn
		// over the lines.
		if (iconImage == null)
			addActor(line);
		else
			addActorAt(getChildren().size - 1, line);
	}

	public PCCard findCard(byte id) {
		PCCard r;
		for (PCCardLine l : lines) {
			// The first match in line order wins; null means no line holds that id.
			r = l.findCard(id);
			if (r != null)
				return r;
		}
		return null;
	}

	public void removeCardLine(PCCardLine line) {
		int index = getCardLineIndex(line);
		if (index >= 0) {
			line.remove();
			lines.remove(line);
		}
	}

	public int getCardLineIndex(PCCardLine line) {
		int index = 0;
		for (PCCardLine l : lines) {
			// Identity comparison, not equals.
			if (line == l)
				return index;
			index++;
		}
		return -1;
	}

	public PCCardLine getCardLine(byte line) {
		// Out-of-range indices, negative bytes included, give null instead of throwing.
		if (line >= 0 && line < lines.size())
			return lines.get(line);
		return null;
	}

	public void clearCardLine() {
		for (PCCardLine l : lines)
			l.remove();
		lines.clear();
	}

	public void clearCards() {
		for (PCCardLine l : lines)
			l.clearCards();
	}

	public void clearFocusedCards() {
		for (PCCardLine l : lines)
			l.clearFocusedCards();
	}

	public void clearCardState() {
		for (PCCardLine l : lines)
			l.clearCardState();
	}

	protected abstract void applyPosition(byte lineIndex, PCCardLine line);

	public void applyIconPosition() {
		// placement is only read when centeredIcon is false, so it must be set by then;
		// non-centered icons sit 36 units below the origin.
		if (centeredIcon || placement.equals("c"))
			iconImage.setPosition(0, 0, Align.center);
		else
			iconImage.setPosition(0, -36f, Align.center);
	}

	public void setIcon(String icon, byte source, boolean background) {
		this.icon = icon;
		// A null or empty name clears the current icon and shows nothing new.
		animateIcon(icon != null && !icon.isEmpty() ? new VisImage(GU.getDrawable(this.icon)) : null, source,
				background);
	}

	public void animateIcon(Actor i, byte source, boolean background) {
		if (iconImage != null) {
			iconImage.remove();
			iconImage = null;
		}
		if (i == null)
			return;
		iconImage = i;
		iconImage.setTouchable(Touchable.disabled);
		iconImage.setOrigin(Align.center);
		applyIconPosition();
		addActor(iconImage);
		SequenceAction sa = new SequenceAction();
		// Source 1 grows from 0.2 to full size in half a second; any other value drops from 4x to
		// full size with a bounce.
		if (source == 1) {
			sa.addAction(scaleTo(0.2f, 0.2f));
			sa.addAction(scaleTo(1f, 1f, 0.5f));
		} else {
			sa.addAction(scaleTo(4f, 4f));
			sa.addAction(scaleTo(1f, 1f, 0.5f, Interpolation.bounceOut));
		}
		// Transient icons wait 1.5s after scaling, fade over 1s and remove themselves; a
		// background icon outside placement "c" stays.
		if (placement.equals("c") || !background) {
			sa.addAction(delay(1.5f));
			sa.addAction(alpha(0, 1f));
			sa.addAction(Actions.removeActor());
		}
		iconImage.addAction(sa);
	}

	public float getAngle(float ax, float ay) {
		// x goes first to atan2, so 0 degrees points along +y and positive angles turn toward +x.
		return (float) (((float) Math.atan2(ax, ay)) * 180f / Math.PI);
	}

	public void animateFold(final PCCardLine trashLine) {
		Vector2 trashLinePosition = trashLine.localToStageCoordinates(new Vector2(0, 0));
		// Needs at least one line; get(0) throws on an empty list.
		final PCCardLine line = lines.get(0);
		final List<PCCard> cards = line.getCards();
		Vector2 v = line.stageToLocalCoordinates(trashLinePosition);
		// calculate angle
		float angle2 = getAngle(v.x, -v.y);
		// Folds the direction into [-90, 90] as an undirected axis, e.g. 135 becomes -45 and -120
		// becomes 60.
		if (angle2 > 270)
			angle2 -= 360;
		else if (angle2 > 90)
			angle2 -= 180;
		else if (angle2 < -270)
			angle2 += 360;
		else if (angle2 < -90)
			angle2 += 180;
		final float angle = angle2;

		Runnable toDo = new Runnable() {
			@Override
			public void run() {
				Runnable toDo = new Runnable() {
					@Override
					public void run() {
						for (PCCard c : cards)
							trashLine.addCard(c, -1, false);
						trashLine.alignElements(false);
						for (PCCard c : cards)
							c.targetR = angle + (float) (Math.random() * 16) - 8;
						trashLine.animateReturn(PCTable.moveDuration);
					}
				};
				for (PCCard c : cards) {
					// Jitter is in [-8, 8); with angle 10 and no jitter, targetR is -110, beyond
					// 90, so it becomes -65; angle 40 gives -80, kept.
					float rot = angle + (float) (Math.random() * 16) - 8;
					if (angle >= 0) {
						c.targetR = rot - 120f;
						if (Math.abs(c.targetR) > 90f)
							c.targetR += 45f;
					} else {
						c.targetR = rot + 120f;
						if (Math.abs(c.targetR) > 90f)
							c.targetR -= 45f;
					}
					// Only the first card carries the callback, since all cards share the 0.2s
					// duration; with no cards it runs directly below.
					c.animateReturn(0.2f, toDo);
					toDo = null;
				}
				if (toDo != null)
					toDo.run();
			}
		};
		// Phase one slides every card to x 0; its callback tilts them, and that callback moves
		// them into trashLine near the fold angle.
		for (PCCard c : cards) {
			c.targetX = 0;
			c.animateReturn(0.2f, toDo);
			toDo = null;
		}
		if (toDo != null)
			toDo.run();
	}

	public LinkedList<PCCardLine> getLines() {
		return lines;
	}

	public String getIcon() {
		return icon;
	}

	public String getPlacement() {
		return placement;
	}

	public void reposition() {
		byte index = 0;
		for (PCCardLine c : lines) {
			// Each line is detached and handed to applyPosition with its index, so the subclass
			// decides where it goes back.
			c.remove();
			applyPosition(index, c);
			index++;
		}
		if (iconImage != null) {
			applyIconPosition();
		}
	}

	public void setPlacement(String placement) {
		this.placement = placement;
		reposition();
	}

	public boolean isCenteredIcon() {
		return centeredIcon;
	}

	public Actor getIconImage() {
		return iconImage;
	}

	public boolean isReplaying() {
		return replaying;
	}

}
