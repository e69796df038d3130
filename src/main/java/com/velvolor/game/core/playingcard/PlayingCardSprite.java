/*
 * Supplies playing-card images from a texture atlas whose regions are named "pc" plus the index
 * formatted with the pattern "00". The constructor measures region 0 and passes its size with the
 * five scales to init. createCard returns cards whose drawable falls back to the CLOSED_ID region
 * when face down.
 */
package com.velvolor.game.core.playingcard;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.velvolor.game.core.pc.PCCard;
import com.velvolor.game.core.pc.PCCardSprite;
import com.velvolor.util.StringUtil;

public class PlayingCardSprite extends PCCardSprite<PCCard> {

    /**
     * Region index of the card back; CardUtil pairs it with -1 and "BACK".
     */
    public static byte CLOSED_ID = 52;

    public final TextureAtlas atlas;

    public PlayingCardSprite(TextureAtlas atlas, float lScale, float nScale, float sScale, float xsScale, float xxsScale) {
        this.atlas = atlas;
        TextureRegion region = getRegion(0);
        init(region.getRegionWidth(), region.getRegionHeight(), lScale, nScale, sScale, xsScale, xxsScale);
    }

    @Override
    public TextureRegion getRegion(int i) {
        return this.atlas.findRegion("pc" + StringUtil.format(i, "00"));
    }

    @Override
    public PCCard createCard(byte cardId, boolean faceup) {
        return new PCCard(cardId, faceup) {
            @Override
            protected TextureRegionDrawable getDrawable(byte faceId, boolean faceup) {
                // A negative face id, such as the -1 sentinel, also shows the back even when face
                // up.
                int id = faceup && faceId >= 0 ? faceId : CLOSED_ID;
                return new TextureRegionDrawable(PlayingCardSprite.this.getRegion(id));
            }
        };
    }

    public Drawable[] getDrawables() {
        // Holds only the 52 face regions 0 to 51; the back at CLOSED_ID is left out.
        Drawable[] drawables = new Drawable[52];
        for (int i = 0; i < drawables.length; i++) {
            drawables[i] = new TextureRegionDrawable(getRegion(i));
        }
        return drawables;
    }
}
