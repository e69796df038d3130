/*
 * Declares one hook that builds a new drawable from a given drawable.
 */
package com.velvolor.game.drawable;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public interface DrawableFactory {

	Drawable create(Drawable drawable);

}
