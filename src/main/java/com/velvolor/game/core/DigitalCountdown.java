package com.velvolor.game.core;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;

/**
 * An ordinary countdown showing remain seconds in a label.
 */
public class DigitalCountdown extends AbstractCountdown {

	protected Label label;
	protected long remainSeconds;

	private boolean showMinute = true;
	private boolean showHour = false;

	/**
	 * Constructor.
	 *
	 * @param duration the duration in milliseconds.
	 */
	public DigitalCountdown(long duration) {
		super(duration);
		VisImage i = new VisImage("bg_headline");
		VisLabel l = new VisLabel("", "medium");
		l.setSize(i.getWidth(), i.getHeight());
		l.getColor().set(701105407);
		l.setAlignment(Align.center);
		init(i, l);
	}

	/**
	 * Constructor.
	 *
	 * @param duration  the duration in milliseconds.
	 * @param image     the background, if it is <code>null</code>, it is ignored.
	 * @param countdown the label which shows remain seconds.
	 */
	public DigitalCountdown(long duration, VisImage image, Label countdown) {
		super(duration);
		init(image, countdown);
	}

	/**
	 * Initialization.
	 *
	 * @param image     the background, it is ignored if it is <code>null</code>.
	 * @param countdown the label which shows remain seconds.
	 */
	public void init(VisImage image, Label countdown) {
		this.label = countdown;
		if (image != null) {
			image.setPosition(0, 0, Align.center);
			addActor(image);
		}
		countdown.setPosition(0, 0, Align.center);
		addActor(countdown);

		setRemainSeconds(duration / 1000);
	}

	/**
	 * Set remain seconds and update label.
	 *
	 * @param remainSeconds remain seconds to display.
	 */
	protected void setRemainSeconds(long remainSeconds) {
		this.remainSeconds = remainSeconds;
		String str;
		if (shouldShowHour())
			str = StringUtil.formatDurationWithHour(remainSeconds);
		else if (shouldShowMinute())
			str = StringUtil.formatDuration(remainSeconds);
		else
			str = String.valueOf(remainSeconds);
		label.setText(str);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (pauseTime > 0)
			return;
		updateText(false);
	}

	/**
	 * Update text when remain seconds since last operation is different from
	 * <code>remainSeconds</code>.
	 *
	 * @param force <code>true</code> to update text.
	 */
	protected void updateText(boolean force) {
		long remainSeconds = Math.max(0, (duration - getPassed()) / 1000);
		if (force || this.remainSeconds != remainSeconds) {
			setRemainSeconds(remainSeconds);
		}
	}

	public long getRemainSeconds() {
		return remainSeconds;
	}

	public Label getLabel() {
		return label;
	}

	public boolean shouldShowMinute() {
		return showMinute;
	}

	public void setShowMinute(boolean showMinute) {
		this.showMinute = showMinute;
		updateText(true);
	}

	public boolean shouldShowHour() {
		return showHour;
	}

	public void setShowHour(boolean showHour) {
		this.showHour = showHour;
		updateText(true);
	}

}
