/*
 * Builds a seconds-only countdown shown in a large centered label, with a title label drawn on a
 * tinted headline background beneath it.
 */
package com.velvolor.game.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.kotcrab.vis.ui.widget.VisLabel;

/**
 * Countdown start match.
 */
public class MatchStartCountdown extends DigitalCountdown {

	public MatchStartCountdown(long duration, String title) {
		// Passes null as the second argument and supplies its own styled label, which the
		// following lines size to 240 by 240 and center.
		super(duration, null, new VisLabel("", "n-b-xx-large-yellow"));
		label.setAlignment(Align.center);
		label.setSize(240, 240);
		label.setPosition(0, 48, Align.center);
		setShowHour(false);
		setShowMinute(false);

		Label.LabelStyle style = new Label.LabelStyle();
		style.background = GU.tint("bg_headline", Color.WHITE);
		// The padding widens the background 64 units on each side of the title text and 4 units
		// above and below it.
		style.background.setLeftWidth(64);
		style.background.setRightWidth(64);
		style.background.setTopHeight(4);
		style.background.setBottomHeight(4);
		style.font = GU.getFont("xx-large");
		Label labelTitle = new Label(title, style);
		// The title is centered at y -32 and the count at y 48, so the two are 80 units apart.
		labelTitle.setPosition(0, -32, Align.center);
		addActor(labelTitle);
	}

}
