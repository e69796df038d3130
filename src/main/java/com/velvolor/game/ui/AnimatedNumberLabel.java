/*
 * Label that shows an AnimatedNumber ticked from the label's act, with formatting routed through
 * the label's own overridable formatValue. The constructors do not finish the animation, so the
 * label first shows zero and counts up to a nonzero starting value over the first acts.
 */
package com.velvolor.game.ui;

import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisLabel;

public class AnimatedNumberLabel extends VisLabel
{
	private final AnimatedNumber animatedNumber = new AnimatedNumber()
	{
		@Override
		public void setText(String text)
		{
			AnimatedNumberLabel.this.setText(text);
		}

		@Override
		public String formatValue(long value)
		{
			// Delegating here lets subclasses of the label change how numbers are displayed.
			return AnimatedNumberLabel.this.formatValue(value);
		}
	};

	public AnimatedNumberLabel(long value)
	{
		super();
		setValue(value);
		getAnimatedNumber().updateText(false);
	}

	public AnimatedNumberLabel(long value, LabelStyle labelStyle)
	{
		super("", labelStyle);
		setValue(value);
		getAnimatedNumber().updateText(false);
	}

	public AnimatedNumberLabel(long value, String styleName)
	{
		super("", styleName);
		setValue(value);
		getAnimatedNumber().updateText(false);
	}

	public String formatValue(long value)
	{
		// Reads the counter's long-money flag, so setFormatLongMoney on the counter still switches
		// the format here.
		return animatedNumber.isFormatLongMoney() ? StringUtil.formatLongMoney(value)
				: StringUtil.formatMoney(value);
	}

	public long getValue()
	{
		return getAnimatedNumber().getValue();
	}

	public void setValue(long value)
	{
		getAnimatedNumber().setValue(value);
	}

	public void finishAnimation()
	{
		getAnimatedNumber().finishAnimation();
	}

	@Override
	public void act(float delta)
	{
		super.act(delta);
		getAnimatedNumber().act(delta);
	}

	public AnimatedNumber getAnimatedNumber()
	{
		return animatedNumber;
	}
}
