/*
 * Draws a player avatar as three stacked layers: a background, the avatar itself, and a border
 * that is enlarged and centred over the same box. The constructor works out the border's scale
 * from its aspect ratio and the requested border size, so draw only multiplies the box size by
 * stored factors.
 */
package com.velvolor.game.drawable;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class PlayerAvatarDrawable extends BaseDrawable {

	private final Drawable bg;
	private final Drawable avatar;
	private final Drawable border;
	private final float borderScale;
	private final float borderScaleX;
	private final float borderScaleY;

	public PlayerAvatarDrawable(Drawable avatar, Drawable bg, Drawable border, float borderSize) {
		super(avatar);
		this.avatar = avatar;
		this.bg = bg;
		this.border = border;
		// borderSize is the fraction added on each side; 0.1 gives 1.2, so the border reaches 10%
		// of the box past each edge.
		borderScale = 1 + 2 * borderSize;

		// Stretches the border along its longer side so it keeps its own proportions; a 60x40
		// border gives borderScaleX 1.5.
		if (border.getMinWidth() > border.getMinHeight()) {
			borderScaleY = 1;
			borderScaleX = border.getMinWidth() / border.getMinHeight();
		} else {
			borderScaleX = 1;
			borderScaleY = border.getMinHeight() / border.getMinWidth();
		}
	}

	@Override
	public void draw(Batch batch, float x, float y, float width, float height) {
		if (bg != null) {
			bg.draw(batch, x, y, width, height);
		}

		if (avatar != null) {
			avatar.draw(batch, x, y, width, height);
		}

		if (border != null) {
			float borderWidth = width * borderScaleX * borderScale;
			float borderHeight = height * borderScaleY * borderScale;
			// Shifting back by half the extra size centres the border on the box.
			border.draw(batch, x - (borderWidth - width) / 2, y - (borderHeight - height) / 2, borderWidth, borderHeight);
		}
	}

}
