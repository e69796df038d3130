/*
 * Stands in for com.kotcrab.vis.ui.widget.VisButton of the VisUI build this
 * code was written for (the published VisUI has no such class): a plain
 * scene2d Button used as a container button.
 */
package com.kotcrab.vis.ui.widget;

import com.badlogic.gdx.scenes.scene2d.ui.Button;

public class VisButton extends Button {
	/** A button that draws no background of its own. */
	public VisButton () {
		super(new ButtonStyle());
	}

	public VisButton (ButtonStyle style) {
		super(style);
	}
}
