/*
 * Shows a looping frame animation as a VisImage: it starts on the first key frame, and each act
 * call advances the elapsed time and swaps in that time's frame.
 */
package com.velvolor.game.core.slot;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.kotcrab.vis.ui.widget.VisImage;

public class AnimatedImage extends VisImage {

    protected Animation animation =null;

    public AnimatedImage(Animation a) {
        super((TextureRegion) a.getKeyFrame(0));
        animation = a;
    }

    private float stateTime = 0;

    @Override
    public void act(float delta) {
        stateTime += delta;

        // The cast holds because the image was built from a TextureRegion, so its region can be
        // replaced in place.
        TextureRegionDrawable d = (TextureRegionDrawable) getDrawable();
        d.setRegion((TextureRegion) animation.getKeyFrame(stateTime, true));

        super.act(delta);
    }
}
