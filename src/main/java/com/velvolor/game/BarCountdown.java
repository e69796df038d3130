/*
 * Shows a countdown as a bar: a background image, a foreground image inside a clip group whose
 * width grows with the fraction of the duration passed, and a centred label on top. Each act
 * passes getPassed() to update until the fraction reaches 1, then onFinished is called and act
 * stops updating.
 */
package com.velvolor.game;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.core.AbstractCountdown;
import com.velvolor.game.ui.ClipGroup;
import com.kotcrab.vis.ui.widget.VisLabel;

public class BarCountdown extends AbstractCountdown {
	private final Image bg, fg;
	private final ClipGroup fgClipGroup = new ClipGroup();
	private final Label label;
	private boolean finished = false;

	public BarCountdown(long duration, Drawable bgDrawable, Drawable fgDrawable) {
		super(duration);
		bg = new Image(bgDrawable);
		fg = new Image(fgDrawable);
		fgClipGroup.addActor(fg);

		label = new VisLabel("", "medium-sr-yellow");
		label.setAlignment(Align.center);

		addActor(bg);
		addActor(fgClipGroup);
		addActor(label);
	}

	public BarCountdown(long duration) {
		this(duration, GU.getDrawable("bar_countdown_bg"), GU.getDrawable("bar_countdown_fg"));
	}

	@Override
	protected void sizeChanged() {
		super.sizeChanged();
		bg.setSize(getWidth(), getHeight());
		fg.setSize(getWidth(), getHeight());
		label.setSize(getWidth(), getHeight());
		// Only the clip height follows the actor here; update sets its width.
		fgClipGroup.setHeight(getHeight());
	}

	@Override
	public void act(float delta) {
		if (finished)
			return;

		update(getPassed());
	}

	protected void update(long passed) {
		// The fraction is clamped, so passed 1500 with duration 1000 gives m = 1, not 1.5.
		float m = passed >= duration ? 1 : ((float) passed / duration);
		if (m == 1) {
			finished = true;
			onFinished();
		}

		float fgWidth = m * getWidth();
		fgClipGroup.setWidth(fgWidth + 1);
	}

	public Label getLabel() {
		return label;
	}

	public Image getBg() {
		return bg;
	}

	public Image getFg() {
		return fg;
	}

	public void onFinished() {
	}
}
