package com.velvolor.game.drawable;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;

/**
 * Draws a region clipped to a radial sector that starts at twelve o'clock and
 * covers <code>percent</code> of the full turn, tinted by its colour.
 */
public class RadialSprite extends BaseDrawable {

	private final TextureRegion region;
	private final boolean clockwise;
	private final Color color = new Color(Color.WHITE);
	private float percent = 1;
	// one triangle per 45 degrees at most, each sent as a quad of 4 vertices (x, y, color, u, v)
	private final float[] vertices = new float[8 * 20];

	/**
	 * @param region    the region to draw.
	 * @param clockwise whether the sector grows clockwise from twelve o'clock.
	 */
	public RadialSprite(TextureRegion region, boolean clockwise) {
		this.region = region;
		this.clockwise = clockwise;
		setMinWidth(region.getRegionWidth());
		setMinHeight(region.getRegionHeight());
	}

	public void setColor(Color color) {
		this.color.set(color);
	}

	public void setPercent(float percent) {
		this.percent = percent;
	}

	@Override
	public void draw(Batch batch, float x, float y, float width, float height) {
		float sweep = Math.min(Math.max(percent, 0), 1) * 360;
		float packedColor = color.toFloatBits();
		int count = 0;
		for (float from = 0; from < sweep; ) {
			float to = Math.min(sweep, (float) Math.floor(from / 45 + 1) * 45);
			count = vertex(count, x, y, width, height, Float.NaN, packedColor);
			count = vertex(count, x, y, width, height, from, packedColor);
			count = vertex(count, x, y, width, height, to, packedColor);
			count = vertex(count, x, y, width, height, to, packedColor);
			from = to;
		}
		if (count > 0) batch.draw(region.getTexture(), vertices, 0, count);
	}

	/**
	 * Puts the vertex where the ray at <code>swept</code> degrees from twelve
	 * o'clock leaves the rectangle (the centre for NaN).
	 */
	private int vertex(int i, float x, float y, float width, float height, float swept, float packedColor) {
		float px = 0, py = 0;
		if (!Float.isNaN(swept)) {
			double angle = Math.toRadians(clockwise ? 90 - swept : 90 + swept);
			double dx = Math.cos(angle), dy = Math.sin(angle);
			double k = Math.max(Math.abs(dx), Math.abs(dy));
			px = (float) (dx / k);
			py = (float) (dy / k);
		}
		float fx = (px + 1) / 2, fy = (py + 1) / 2;
		vertices[i++] = x + fx * width;
		vertices[i++] = y + fy * height;
		vertices[i++] = packedColor;
		vertices[i++] = region.getU() + fx * (region.getU2() - region.getU());
		vertices[i++] = region.getV2() + fy * (region.getV() - region.getV2());
		return i;
	}
}
