/*
 * Draws a two-colour progress bar inside a padded box, filling along the longer axis: bottom-up
 * when the box is taller than wide, left to right otherwise. The padding and fill fraction are
 * fixed at construction, and both colour layers are tinted copies of the "rect" drawable from GU.
 */
package com.velvolor.game.drawable;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.velvolor.game.GU;

public class ProgressBarDrawable extends BaseDrawable {

	private final int padding;
	private final int paddingX2;
	private final float progressValue;
	private final Drawable bg;
	private final Drawable fg;

	public ProgressBarDrawable(int padding, float progressValue) {
		this.padding = padding;
		// Padding applies on both sides, so the inner size is the outer size minus twice the
		// padding.
		this.paddingX2 = padding << 1;
		this.progressValue = progressValue;

		bg = GU.tint("rect", new Color((0x1f << 24) + (0x54 << 16) + (0x51 << 8) + 0xff));
		fg = GU.tint("rect", new Color((0x3c << 24) + (0x96 << 16) + (0x9a << 8) + 0xff));
	}

	@Override
	public void draw(Batch batch, float x, float y, float width, float height) {
		if (height > width) {
			// A fraction of exactly 0 or 1 draws one full layer instead of two pieces.
			if (progressValue == 0) {
				bg.draw(batch, x + padding, y + padding, width - paddingX2, height - paddingX2);
			} else if (progressValue == 1) {
				fg.draw(batch, x + padding, y + padding, width - paddingX2, height - paddingX2);
			} else {
				float top = height - paddingX2;
				// Rounding keeps the split on whole pixels; with progress 0.3 and inner height 50,
				// the fill gets 15 and the track the remaining 35 above it.
				float w0 = Math.round(progressValue * top);
				float h0 = top - w0;
				fg.draw(batch, x + padding, y + padding, width - paddingX2, w0);
				bg.draw(batch, x + padding, y + padding + w0, width - paddingX2, h0);
			}
		} else {
			if (progressValue == 0) {
				bg.draw(batch, x + padding, y + padding, width - paddingX2, height - paddingX2);
			} else if (progressValue == 1) {
				fg.draw(batch, x + padding, y + padding, width - paddingX2, height - paddingX2);
			} else {
				float left = width - paddingX2;
				// Same split across the width: the fill starts at the left and the track begins w0
				// further right.
				float w0 = Math.round(progressValue * left);
				float w1 = left - w0;
				fg.draw(batch, x + padding, y + padding, w0, height - paddingX2);
				bg.draw(batch, x + padding + w0, y + padding, w1, height - paddingX2);
			}
		}
	}

}
