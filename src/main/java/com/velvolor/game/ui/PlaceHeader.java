/*
 * Shows a header made of a looping Spine animation and, only when the lobby config's ShowHeadLine
 * value equals "true" ignoring case, a headline strip. The caller must call layoutUI to size and
 * place both parts; pushHeadLine passes lines to the strip.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;

public class PlaceHeader extends Group {
	private final HeadLineImpl headLine;
	private final SpineActor headerSpineActor;
	
	public PlaceHeader(String title) {
		headerSpineActor = GU.createSpineActor(GU.getAtlas(),"anim/lobby_header.json");
		headerSpineActor.getAnimationState().setAnimation(0, 
				headerSpineActor.getSkeleton().getData().getAnimations().get(0), true);
		headLine = new HeadLineImpl(title);
		// Inserting at index 0 puts an actor at the back of the draw order, so the headline added
		// next is drawn behind the animation.
		addActorAt(0, headerSpineActor);
		if (GU.getApp().lobbyConfig.getString("ShowHeadLine").equalsIgnoreCase("true")) {
			addActorAt(0, headLine);
		}
	}
	
	public void layoutUI() {
		this.setSize(GU.clientWidth(), 89);
		headerSpineActor.setPosition(GU.clientHW(), 94, Align.top);
		headLine.setSize(1200, 46);
		headLine.setPosition(GU.clientHW(), 57, Align.top);
	}
	
	public void pushHeadLine (String content, String url) {
		headLine.pushLine(content, url);
	}
}
