/*
 * Wraps a TransformDrawable so it is drawn turned a quarter turn clockwise, and reports itself to
 * layouts with width and height swapped. Each edge and minimum-size getter or setter is passed to
 * the wrapped drawable's member on the other axis.
 */
package com.velvolor.game.drawable;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;

public class R90Drawable implements Drawable {

	private final TransformDrawable drawable;

	public R90Drawable(TransformDrawable drawable) {
		this.drawable = drawable;
	}

	@Override
	public void draw(Batch batch, float x, float y, float width, float height) {
		// The wrapped drawable is given a height by width box anchored at the top-left corner (x,
		// y + height) and turned -90 degrees about that corner, so it covers exactly the requested
		// x, y, width, height box.
		drawable.draw(batch, x, y + height, 0, 0, height, width, 1, 1, -90);
	}

	/**
	 * Edges map across axes: left uses top, right uses bottom, top uses left and bottom uses
	 * right, for reads and writes alike.
	 */
	@Override
	public float getLeftWidth() {
		return drawable.getTopHeight();
	}

	@Override
	public void setLeftWidth(float leftWidth) {
		drawable.setTopHeight(leftWidth);
	}

	@Override
	public float getRightWidth() {
		return drawable.getBottomHeight();
	}

	@Override
	public void setRightWidth(float rightWidth) {
		drawable.setBottomHeight(rightWidth);
	}

	@Override
	public float getTopHeight() {
		return drawable.getLeftWidth();
	}

	@Override
	public void setTopHeight(float topHeight) {
		drawable.setLeftWidth(topHeight);
	}

	@Override
	public float getBottomHeight() {
		return drawable.getRightWidth();
	}

	@Override
	public void setBottomHeight(float bottomHeight) {
		drawable.setRightWidth(bottomHeight);
	}

	/**
	 * Minimum sizes swap too, so a layout reserves the turned footprint.
	 */
	@Override
	public float getMinWidth() {
		return drawable.getMinHeight();
	}

	@Override
	public void setMinWidth(float minWidth) {
		drawable.setMinHeight(minWidth);
	}

	@Override
	public float getMinHeight() {
		return drawable.getMinWidth();
	}

	@Override
	public void setMinHeight(float minHeight) {
		drawable.setMinWidth(minHeight);
	}

}
