/*
 * Image that loops an animation, advancing its clock by each frame's delta and swapping in the
 * current frame before the normal actions run.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class AnimatedActor<T extends TextureRegion> extends Image
{
	private final Animation<T> animation;
	private float stateTime = 0f;

	public AnimatedActor(Animation<T> animation)
	{
		super(animation.getKeyFrame(0f));
		this.animation = animation;
	}

	@Override
	public void act(float delta)
	{
		stateTime += delta;

		((TextureRegionDrawable) getDrawable()).setRegion(animation.getKeyFrame(stateTime, true));
		super.act(delta);
	}
}
