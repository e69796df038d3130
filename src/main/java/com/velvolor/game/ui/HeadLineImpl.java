/*
 * Scrolls headline labels right to left across the group, preferring lines queued by pushLine over
 * the cached rotation. startAnimation is entered from setStage, from the base class after a first
 * load, from pushLine, and from each label's own action once it has cleared enough room. isRunning
 * keeps a second label from starting while one is still entering.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.callback.OpenCustomizedUriCallback;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.LinkedList;

public class HeadLineImpl extends HeadLine {
	private static final float SPACING = 64;
	private static final float SPEED = 160f;
	
	private VisImage background;
	private boolean isRunning = false;
	
	protected final LinkedList<Line> immediateLines = new LinkedList<Line>();
	
	public HeadLineImpl(final String path) {
		super(path);
		background = new VisImage("bg_headline");
		addActor(background);
	}
	
	@Override
	protected void sizeChanged() {
		super.sizeChanged();
		
		background.setSize(getWidth(), getHeight());
	}
	
	@Override
	protected void setStage(Stage stage) {
		super.setStage(stage);
		if(stage != null)
			startAnimation();
	}

	@Override
	protected void startAnimation() {
		if(isRunning) return;
		if(getStage() == null) return;
		
		line = null;
		
		synchronized(immediateLines){
			if(!immediateLines.isEmpty())
				line = immediateLines.pollFirst();
		}
		
		if(line == null){
			if(linesCache == null || linesCache.lines == null || linesCache.lines.isEmpty())
				return;
			
			// Wraps to the first cached line after the last, and also when a reload has shortened
			// the list.
			if(lineIndex >= linesCache.lines.size()){
				lineIndex = 0;
			}
			
			line = linesCache.lines.get(lineIndex);
			lineIndex++;
		}
		
		isRunning = true;
		
		VisLabel label = new VisLabel(line.content, "m-medium");
		label.setName("headlineLabel");
		label.setWrap(false);
		addActor(label);
		
		GU.addClickCallback(label, new OpenCustomizedUriCallback(line.url));
		
		float climit = getWidth();
		float ch = getHeight();
		
		// Example: width 800 and a label 200 wide. The label moves 264 px in 1.65 s, leaving its
		// tail SPACING from the right edge when the next label starts. It then moves 736 px more,
		// ending with its right edge at x 0, before removal.
		float far = label.getWidth() + SPACING;
		label.setPosition(climit, ch / 2, Align.left);
		label.addAction(
			Actions.sequence(
				Actions.moveBy(-far, 0, far / SPEED), 
				Actions.run(new Runnable() {
					@Override
					public void run() {
						isRunning = false;
						startAnimation();
					}
				}),
				Actions.moveBy(-(climit - SPACING), 0, (climit - SPACING) / SPEED),
				Actions.removeActor()
			)
		);
	}
	
	public void pushLine(String text, String url){
		synchronized(immediateLines){
			Line line = new Line();
			line.content = text;
			line.url = url;
			immediateLines.add(line);
		}
		
		// Shows the line at once only when no label is entering; otherwise it waits for the
		// current label's run step.
		startAnimation();
	}

}//end class
