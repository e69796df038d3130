/*
 * A group that draws its children clipped to its own rectangle and only accepts hits inside that
 * rectangle. sizeChanged keeps a local-space rectangle up to date, and draw turns it into a screen
 * scissor on each frame.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;

public class ClipGroup extends WidgetGroup {

	private final Rectangle widgetBounds = new Rectangle();
	private final Rectangle scissorsBounds = new Rectangle();

	@Override
	protected void sizeChanged() {
		super.sizeChanged();
		this.widgetBounds.set(0, 0, getWidth(), getHeight());
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {

		// Applying Transform
		Matrix4 transform = computeTransform();
		applyTransform(batch, transform);

		// Converts the local rectangle kept by sizeChanged into screen-space scissor bounds.
		getStage().calculateScissors(this.widgetBounds, this.scissorsBounds);

		if(ScissorStack.pushScissors(this.scissorsBounds)) {
			
			drawChildren(batch, parentAlpha);

			// Flushing here renders the buffered children while the scissor is still active.
			batch.flush();
			
			ScissorStack.popScissors();
		}
		
		// Reset Transform
		resetTransform(batch);

	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {

		// Points outside the group's area miss, so children that are clipped away can't be
		// touched.
		if(x < 0 || x > getWidth() || y < 0 || y > getHeight()) {
			return null;
		} else {
			return super.hit(x, y, touchable);
		}

	}
	
	
	
}
