/*
 * Group that times a span in wall-clock milliseconds: start and end bound it, pause() freezes
 * getPassed(), and resume(true) shifts both bounds by the paused time.
 */
package com.velvolor.game.core;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class AbstractCountdown extends Group {
	protected long duration;
	protected long start;
	protected long end;
	protected long pauseTime;

	public void pause() {
		pauseTime = System.currentTimeMillis();
	}

	/**
	 * Expects pause() first; paused at 10000 and resumed at 12500 moves start and end 2500 later.
	 * With false, the pause counts as elapsed.
	 */
	public void resume(boolean overwriteEnd) {
		if (overwriteEnd) {
			long diff = System.currentTimeMillis() - pauseTime;
			start += diff;
			end += diff;
		}
		pauseTime = 0;
	}

	public void restart(long duration) {
		this.duration = duration;
		this.end = (start = System.currentTimeMillis()) + duration;
		this.pauseTime = 0;
	}

	public long getDuration() {
		return duration;
	}

	public long getPassed() {
		return (pauseTime > 0 ? pauseTime : System.currentTimeMillis())
				- start;
	}

	public AbstractCountdown(long duration) {
		super();
		setTouchable(Touchable.disabled);
		this.duration = duration;
		this.end = (start = System.currentTimeMillis()) + duration;
	}
}
