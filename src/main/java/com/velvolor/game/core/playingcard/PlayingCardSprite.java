package com.velvolor.game.core.playingcard;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.velvolor.game.core.pc.PCCard;
import com.velvolor.game.core.pc.PCCardSprite;
import com.velvolor.util.StringUtil;

public class PlayingCardSprite extends PCCardSprite<PCCard> {

    public static byte CLOSED_ID = 52;

    public final TextureAtlas atlas;

    public PlayingCardSprite(TextureAtlas atlas, float avatarWidth, float avatarHeight, float wOverlapRatio, float hOverlapRatio, float heightOverWidth) {
        this.atlas = atlas;
        TextureRegion region = getRegion(0);
        init(region.getRegionWidth(), region.getRegionHeight(), avatarWidth, avatarHeight, wOverlapRatio, hOverlapRatio, heightOverWidth);
    }

    @Override
    public TextureRegion getRegion(int i) {
        return this.atlas.findRegion("pc" + StringUtil.format(i, "00"));
    }

    @Override
    public PCCard createCard(byte cardId, boolean faceup) {
        PCCard c = new PCCard(cardId, faceup) {
            @Override
            protected TextureRegionDrawable getDrawable(byte faceId, boolean faceup) {
                int id = faceup && faceId >= 0 ? faceId : CLOSED_ID;
                TextureRegionDrawable region = new TextureRegionDrawable(PlayingCardSprite.this.getRegion(id));
                return region;
            }
        };
        return c;
    }

    public Drawable[] getDrawables() {
        Drawable[] drawables = new Drawable[52];
        for (int i = 0; i < drawables.length; i++) {
            drawables[i] = new TextureRegionDrawable(getRegion(i));
        }
        return drawables;
    }
}
