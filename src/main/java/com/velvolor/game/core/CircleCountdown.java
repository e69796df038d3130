package com.velvolor.game.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.velvolor.game.GU;
import com.velvolor.game.drawable.RadialSprite;

/**
 * Circle countdown. At the end of countdown, it is removed from owner
 * <code>Table</code> by default.
 */
public class CircleCountdown extends AbstractCountdown {

	private static final Color offColor = new Color(Color.BLACK);
	private static final Color normalColor = new Color(Color.WHITE);

	private final RadialSprite sprite;

	/**
	 * Constructor using <code>circle104line</code> as the circle region.
	 *
	 * @param duration the duration in millisecond.
	 */
	public CircleCountdown(long duration) {
		this(duration, ((TextureRegionDrawable) GU.getDrawable("circle104line")).getRegion());
	}

	/**
	 * Constructor.
	 *
	 * @param duration the duration in millisecond.
	 * @param region   the texture region of circle.
	 */
	public CircleCountdown(long duration, TextureRegion region) {
		super(duration);
		sprite = new RadialSprite(region, false);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		long p = getPassed();
		float percent = (duration - p) / (float) duration;
		if (percent > 0) {
			long s = p % 1000;
			// blink during the second half of the countdown
			if (percent <= 0.5 && (s >= 750 || s < 500 && s >= 250)) {
				sprite.setColor(offColor);
			} else {
				sprite.setColor(normalColor);
			}
			sprite.setPercent(percent);
		} else {
			onFinished();
		}
	}

	/**
	 * Called when countdown is finished.
	 */
	public void onFinished() {
		remove();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		sprite.draw(batch, getX(), getY(), getWidth(), getHeight());
		super.draw(batch, parentAlpha);
	}

	public RadialSprite getSprite() {
		return sprite;
	}
}
