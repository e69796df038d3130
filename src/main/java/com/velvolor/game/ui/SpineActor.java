/*
 * Wraps a Spine skeleton in a scene2d actor that places the skeleton's origin at an aligned point
 * of the actor's bounds, copies actor scale onto the root bone and can restrict hits to a circle.
 * setAlign and sizeChanged recompute an offset from the alignment and current size, and draw adds
 * that offset to the actor position before rendering. The first draw call only positions the
 * skeleton and renders nothing.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.utils.SkeletonActor;

public class SpineActor extends SkeletonActor {

    private int align = Align.center;
    /**
     * Local offset from the actor's bottom-left corner to the skeleton origin; both stay 0 until
     * setAlign or a size change runs, even though align starts as center.
     */
    private float deltaX, deltaY;
    boolean firstDraw = true;
    /**
     * Null disables the circular hit test.
     */
    private Float hitRadius;

    public SpineActor() {
    }

    public SpineActor(SkeletonRenderer renderer, Skeleton skeleton, AnimationState state) {
        super(renderer, skeleton, state);
    }

    public void setAlign(int alignment) {
        align = alignment;
        updateDeltaPosition();
    }

    private void updateDeltaPosition() {
        float deltaX = 0;
        float deltaY = 0;
        // Any alignment value not matched below, including center, uses the middle of the bounds.
        // Example: for a 100 by 60 actor, Align.top gives (50, 60).
        switch (align) {
            case Align.top: {
                deltaX = getWidth() / 2;
                deltaY = getHeight();
                break;
            }
            case Align.bottom: {
                deltaX = getWidth() / 2;
                deltaY = 0;
                break;
            }
            case Align.left: {
                deltaX = 0;
                deltaY = getHeight() / 2;
                break;
            }
            case Align.right: {
                deltaX = getWidth();
                deltaY = getHeight() / 2;
                break;
            }
            case Align.topLeft: {
                deltaX = 0;
                deltaY = getHeight();
                break;
            }
            case Align.topRight: {
                deltaX = getWidth();
                deltaY = getHeight();
                break;
            }
            case Align.bottomLeft: {
                deltaX = 0;
                deltaY = 0;
                break;
            }
            case Align.bottomRight: {
                deltaX = getWidth();
                deltaY = 0;
                break;
            }
            default: {
                deltaX = getWidth() / 2;
                deltaY = getHeight() / 2;
                break;
            }
        }

        // An offset set directly through setDeltaPosition lasts only until the next setAlign or
        // size change.
        setDeltaPosition(deltaX, deltaY);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        updateDeltaPosition();
    }

    public void setDeltaPosition(float x, float y) {
        deltaX = x;
        deltaY = y;
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        // The root bone gets the same scale so the rendered skeleton follows the actor's scale.
        getSkeleton().getRootBone().setScale(scale);
    }

    @Override
    public void setScaleX(float scaleX) {
        super.setScaleX(scaleX);
        getSkeleton().getRootBone().setScaleX(scaleX);
    }

    @Override
    public void setScaleY(float scaleY) {
        super.setScaleY(scaleY);
        getSkeleton().getRootBone().setScaleY(scaleY);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Skeleton skeleton = getSkeleton();
        // The position is set before the first-draw check, so the skipped frame still leaves the
        // skeleton placed correctly.
        skeleton.setPosition(getX() + deltaX, getY() + deltaY);
        if (firstDraw) {
            firstDraw = false;
            return;
        }

        int blendSrcFunc = batch.getBlendSrcFunc();
        int blendDstFunc = batch.getBlendDstFunc();
        int blendSrcFuncAlpha = batch.getBlendSrcFuncAlpha();
        int blendDstFuncAlpha = batch.getBlendDstFuncAlpha();
        Color color = skeleton.getColor();
        float oldAlpha = color.a;
        // Parent alpha is applied temporarily and restored below, so fading does not compound
        // across frames.
        skeleton.getColor().a *= parentAlpha;

        // Bones are recomputed after the new position so rendering uses it.
        skeleton.updateWorldTransform();
        getRenderer().draw(batch, skeleton);

        if (getResetBlendFunction()) {
            batch.setBlendFunctionSeparate(blendSrcFunc, blendDstFunc, blendSrcFuncAlpha, blendDstFuncAlpha);
        }

        color.a = oldAlpha;

    }

    public Float getHitRadius() {
        return hitRadius;
    }

    public void setHitRadius(Float hitRadius) {
        this.hitRadius = hitRadius;
    }

    /**
     * Returns null if the hit radius is set and (x, y) lies outside the circle
     * around the actor's center.
     */
    @Override
    public Actor hit(float x, float y, boolean touchable) {
        if (hitRadius != null) {
            float radius = hitRadius;
            float centerX = getWidth() / 2;
            float centerY = getHeight() / 2;
            // x and y are local, so the center is half the size. Example: a 100 by 100 actor with
            // radius 30 rejects (90, 50), since its distance of 40 exceeds 30.
            double distance = Math.sqrt(Math.pow(x - centerX, 2) + Math.pow(y - centerY, 2));
            if (distance > radius) {
                return null;
            }
        }

        // Points inside the circle still go through the normal bounds and touchable checks.
        return super.hit(x, y, touchable);
    }
}
