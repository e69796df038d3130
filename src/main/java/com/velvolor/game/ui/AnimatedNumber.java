/*
 * Holds a number and, over actDuration milliseconds, counts the shown figure from the old value
 * toward each newly set one. An owning widget drives it by calling act, and subclasses supply
 * setText. textValue remembers what was last written, so an unchanged figure is not written again.
 * Once the shown figure equals the value, act instead runs the animateCompleted callback at random
 * intervals of one to three seconds.
 */
package com.velvolor.game.ui;

import com.velvolor.util.StringUtil;

public abstract class AnimatedNumber
{
	private long value = 0l;
	private long actBeginValue = 0l;
	private long actCurrentValue = 0l;
	private long actTargetValue = 0l;
	private long actStartTime;
	/**
	 * Starts at Long.MIN_VALUE so the first updateText writes text, even for zero.
	 */
	private long textValue = Long.MIN_VALUE;
	private long nextUpdateTime = System.currentTimeMillis();
	private Runnable animateCompleted;
	private long actDuration = 1000;
	private boolean formatLongMoney = false;

	public abstract void setText(String text);

	public long getValue()
	{
		return value;
	}

	public void setValue(long value)
	{
		this.value = value;
	}

	public void act(float delta)
	{
		long currentTime = System.currentTimeMillis();

		if (actCurrentValue != value) // value changed, run animation
		{
			// A new target set mid-animation restarts the timing from the figure now shown, so the
			// count never jumps back to its old start.
			if (actTargetValue != value)
			{
				actStartTime = currentTime;
				actBeginValue = actCurrentValue;
				actTargetValue = value;
			}

			if (currentTime >= actStartTime + actDuration)
				actCurrentValue = value;
			else
			{
				long actElapsed = currentTime - actStartTime;
				long actPoints = 100l; // elapsed time is rounded down to steps of this many ms

				// Example: begin 0, target 1000, duration 1000, elapsed 257 ms rounds down to 200,
				// showing 200, so the figure moves in tenths.
				long actPointElapsed = (actElapsed / actPoints) * actPoints;

				actCurrentValue = actBeginValue
						+ (actTargetValue - actBeginValue) * actPointElapsed / actDuration;
			}

			updateText(false);
		}
		else if (nextUpdateTime < currentTime) // value not changed, run callback every 1~3 seconds
		{
			nextUpdateTime = currentTime + 1000 + (long) (Math.random() * 2000);

			if (animateCompleted != null)
				animateCompleted.run();
		}
	}

	public void updateText(boolean force)
	{
		if (!force && textValue == actCurrentValue)
			return;

		setText(formatValue(actCurrentValue));
		textValue = actCurrentValue;
	}

	public String formatValue(long value)
	{
		return isFormatLongMoney() ? StringUtil.formatLongMoney(value)
				: StringUtil.formatMoney(value);
	}

	public void finishAnimation()
	{
		actCurrentValue = value; // jump to the target value
		updateText(false); // update text
	}

	public boolean isFormatLongMoney()
	{
		return formatLongMoney;
	}

	public void setFormatLongMoney(boolean formatLongMoney)
	{
		this.formatLongMoney = formatLongMoney;
		updateText(true); // force text update
	}

	public Runnable getAnimateCompleted()
	{
		return animateCompleted;
	}

	public void setAnimateCompleted(Runnable animateCompleted)
	{
		this.animateCompleted = animateCompleted;
	}

	public long getActDuration()
	{
		return actDuration;
	}

	public void setActDuration(long actDuration)
	{
		this.actDuration = actDuration;
	}
}
