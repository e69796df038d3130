/*
 * Wraps a Spine skeleton and its animation state as a scene2d drawable whose minimum size is the
 * skeleton data's width and height. An offset, set directly or from an Align constant, places the
 * skeleton origin inside the drawn box. Each draw scales the skeleton to the box, advances the
 * animation at most once per frame, and restores the batch blend functions afterwards.
 */
package com.velvolor.game.drawable;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;

public class SpineDrawable extends BaseDrawable {

	private final SkeletonRenderer renderer;
	private final Skeleton skeleton;
	private final AnimationState state;
	private long lastFrameId;
	private float deltaX;
	private float deltaY;

	public SpineDrawable(SkeletonRenderer renderer, Skeleton skeleton, AnimationState state) {
		// Starting from the current frame id means a draw in the same frame does not advance the
		// animation.
		lastFrameId = Gdx.graphics.getFrameId();

		this.renderer = renderer;
		this.skeleton = skeleton;
		this.state = state;

		setMinSize(getSkeleton().getData().getWidth(), getSkeleton().getData().getHeight());
	}

	public Skeleton getSkeleton() {
		return skeleton;
	}

	public AnimationState getState() {
		return state;
	}

	/**
	 * Converts an Align constant into an unscaled offset; e.g. with a 200x100 minimum size,
	 * topLeft gives (0, 100) and the default center gives (100, 50).
	 */
	public void setAlign(int align) {
		float alignX;
		float alignY;
		switch (align) {
			case Align.top:
				alignX = getMinWidth() / 2;
				alignY = getMinHeight();
				break;
			case Align.bottom:
				alignX = getMinWidth() / 2;
				alignY = 0;
				break;
			case Align.left:
				alignX = 0;
				alignY = getMinHeight() / 2;
				break;
			case Align.topLeft:
				alignX = 0;
				alignY = getMinHeight();
				break;
			case Align.bottomLeft:
				alignX = 0;
				alignY = 0;
				break;
			case Align.right:
				alignX = getMinWidth();
				alignY = getMinHeight() / 2;
				break;
			case Align.topRight:
				alignX = getMinWidth();
				alignY = getMinHeight();
				break;
			case Align.bottomRight:
				alignX = getMinWidth();
				alignY = 0;
				break;
			default:
				// Any other value is treated as center
				alignX = getMinWidth() / 2;
				alignY = getMinHeight() / 2;
				break;
		}
		setDeltaPosition(alignX, alignY);
	}

	public void setDeltaPosition(float deltaX, float deltaY) {
		this.deltaX = deltaX;
		this.deltaY = deltaY;
	}

	@Override
	public void draw(Batch batch, float x, float y, float width, float height) {
		// Scale factors relative to the minimum size; e.g. a 200x100 skeleton drawn into 400x50
		// gives 2 and 0.5.
		float w0 = width / getMinWidth();
		float h0 = height / getMinHeight();
		getSkeleton().getRootBone().setScale(w0, h0);
		// The offset is scaled too, so offset (100, 50) with those factors puts the origin at (x +
		// 200, y + 25).
		skeleton.setPosition(x + deltaX * w0, y + deltaY * h0);

		int blendSrcFuncColor = batch.getBlendSrcFunc();
		int blendDstFuncColor = batch.getBlendDstFunc();
		int blendSrcFuncAlpha = batch.getBlendSrcFuncAlpha();
		int blendDstFuncAlpha = batch.getBlendDstFuncAlpha();
		long frameId = Gdx.graphics.getFrameId();
		// Only the first draw in a frame advances the animation, so several draws per frame do not
		// speed it up.
		if (lastFrameId != frameId) {
			state.update(Gdx.graphics.getDeltaTime());
			state.apply(skeleton);
			lastFrameId = frameId;
		}
		skeleton.updateWorldTransform();
		renderer.draw(batch, skeleton);
		batch.setBlendFunctionSeparate(blendSrcFuncColor, blendDstFuncColor, blendSrcFuncAlpha, blendDstFuncAlpha);
	}

}
