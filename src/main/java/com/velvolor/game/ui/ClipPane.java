/*
 * Wraps one actor, stretches it over the pane's whole area, and clips both its drawing and its hit
 * testing to that area. The preferred size comes from the child, but the minimum is zero, so a
 * parent layout may shrink the pane and hide part of the child. layout records the pane's local
 * rectangle, and draw later converts it into scissors.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;

/**
 * A simple container that draws a single child widget and sizes it to the container's content area. The child widget will be clipped.
 * 
 */
public class ClipPane extends WidgetGroup {

	private final Rectangle widgetBounds = new Rectangle();
	private final Rectangle scissorsBounds = new Rectangle();

	private final Actor widget;

	/**
	 * Creates a container for the given widget.
	 */
	public ClipPane(final Actor widget) {
		this.widget = widget;
		super.addActor(widget);
		// The pane starts at the child's preferred size, or at the child's current size if the
		// child isn't a Layout.
		invalidate();
		setSize(getPrefWidth(), getPrefHeight());
	}

	@Override
	public void layout() {
		widgetBounds.set(0, 0, getWidth(), getHeight());
		widget.setBounds(widgetBounds.x, widgetBounds.y, widgetBounds.width, widgetBounds.height);

		// Validating here lays the child out at its new bounds right away, instead of waiting for
		// a later pass.
		if(widget instanceof Layout) {
			((Layout) widget).validate();
		}

	}

	@Override
	public float getPrefWidth() {
		if(widget instanceof Layout) {
			return ((Layout) widget).getPrefWidth();
		} else {
			return widget.getWidth();
		}
	}

	@Override
	public float getPrefHeight() {
		if(widget instanceof Layout) {
			return ((Layout) widget).getPrefHeight();
		} else {
			return widget.getHeight();
		}
	}

	@Override
	public void draw(final Batch batch, final float parentAlpha) {

		Color color = getColor();

		// Applying Transform
		Matrix4 transform = computeTransform();
		applyTransform(batch, transform);

		getStage().calculateScissors(widgetBounds, scissorsBounds);

		if(ScissorStack.pushScissors(this.scissorsBounds)) {

			if(widget.isVisible()) {
				// Only the single child is drawn, and its alpha is scaled by the pane's alpha. For
				// example, a parent alpha of 0.5 and a pane alpha of 0.5 give 0.25.
				widget.draw(batch, parentAlpha * color.a);
			}

			batch.flush();

			ScissorStack.popScissors();

		}

		// Reset Transform
		resetTransform(batch);

	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {

		if(x < 0 || x > getWidth() || y < 0 || y > getHeight()) {
			return null;
		} else {
			return super.hit(x, y, touchable);
		}

	}

	@Override
	public float getMinWidth() {
		return 0;
	}

	@Override
	public float getMinHeight() {
		return 0;
	}
	
}
