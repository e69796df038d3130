/*
 * Builds player avatar drawables that share one background, border and border size, so each create
 * call needs only the avatar and returns a new drawable.
 */
package com.velvolor.game.drawable;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class PlayerAvatarDrawableFactory implements DrawableFactory {

	private final Drawable bg;
	private final Drawable border;
	private final float borderSize;

	public PlayerAvatarDrawableFactory(Drawable bg, Drawable border, float borderSize) {
		this.bg = bg;
		this.border = border;
		this.borderSize = borderSize;
	}

	@Override
	public Drawable create(Drawable avatar) {
		return new PlayerAvatarDrawable(avatar, bg, border, borderSize);
	}

}
