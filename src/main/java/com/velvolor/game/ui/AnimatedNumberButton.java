/*
 * Text button whose caption is an AnimatedNumber ticked from the button's act, so setting a value
 * counts the caption toward it.
 */
package com.velvolor.game.ui;

import com.kotcrab.vis.ui.widget.VisTextButton;

public class AnimatedNumberButton extends VisTextButton
{
	private final AnimatedNumber animatedNumber = new AnimatedNumber()
	{
		@Override
		public void setText(String text)
		{
			// Routes the counter's formatted text into the button caption.
			AnimatedNumberButton.this.setText(text);
		}
	};

	public AnimatedNumberButton(long value, VisTextButtonStyle style)
	{
		super("", style);
		setValue(value);
		// Skips the count-up, so a new button shows its starting value at once.
		finishAnimation();
		getAnimatedNumber().updateText(false);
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
