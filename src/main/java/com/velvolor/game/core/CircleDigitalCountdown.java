package com.velvolor.game.core;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.kotcrab.vis.ui.widget.VisLabel;

/**
 * <code>Table</code> to count down and contain a circle to show remain seconds.
 */
public class CircleDigitalCountdown extends CircleCountdown {

	private int remainSeconds;
	private final VisLabel label = new VisLabel("", "n-b-large-red");

	/**
	 * Constructor.
	 *
	 * @param duration the duration in milliseconds.
	 */
	public CircleDigitalCountdown(long duration) {
		super(duration);
		init();
	}

	/**
	 * Constructor.
	 *
	 * @param duration the duration in milliseconds.
	 * @param region   the texture region of circle.
	 */
	public CircleDigitalCountdown(long duration, TextureRegion region) {
		super(duration, region);
		init();
	}

	/**
	 * Initialization.
	 */
	protected void init() {
		label.setAlignment(Align.center);
		label.setSize(0, 0);
		addActor(label);
	}

	@Override
	protected void sizeChanged() {
		super.sizeChanged();
		label.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		int seconds = (int) ((duration - getPassed()) / 1000);
		if (remainSeconds != seconds) {
			remainSeconds = seconds;
			updateText(seconds);
		}
	}

	/**
	 * Update label text. This is called after <code>remainSeconds</code> is changed.
	 *
	 * @param remainSeconds remain seconds since last operation.
	 */
	protected void updateText(int remainSeconds) {
		label.setText(String.valueOf(remainSeconds));
	}
}
