/*
 * A full-screen scene2d group that slides in over the stage, hides what it covers and restores it
 * when dismissed. show collects the visible root actors other than registered naked dialogs and
 * float accordions, lays out through resize(true), adds itself, raises those overlays, slides in
 * from the right and hides the collected actors once the slide ends. hide, or the exit button,
 * shows those actors again, slides out, removes the dialog and switches music to a restored parent
 * dialog or the current place. Subclasses supply layoutUI and getLogPath.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.Artist;
import com.velvolor.game.GU;
import com.velvolor.game.callback.Callback;

import java.util.ArrayList;
import java.util.LinkedList;

public abstract class ExclusiveDialog extends Group implements AppResizeAware{
	/**
	 * Actors hidden by the last show; null once restored. An ExclusiveDialog among them counts as
	 * the parent whose music resumes.
	 */
	private LinkedList<Actor> hiddenActors;
	public Image bgImage;
	public Button exitButton;
	
	protected Button createExitButton(){
		return Artist.createExclusiveDialogExitButton(this);
	}
	
	@Override
	public void resize(boolean firstTimeCall){
		if(exitButton == null){
			// Built on the first resize only, so later resizes reuse the same single exit button.
			GU.addClickCallback(exitButton = createExitButton(), new Callback() {
				@Override
				public void call() {
					//check whether parent dialogs exist
					ExclusiveDialog parentDialog = null;
					if(hiddenActors != null) {
						for(Actor actor : hiddenActors){
							actor.setVisible(true);
							if(actor instanceof ExclusiveDialog)
								parentDialog = (ExclusiveDialog)actor;
						}
						hiddenActors = null;
					}
					
					// With no current place and no parent dialog there is nothing to return to, so
					// the app exits instead of hiding.
					if(GU.currentPlace == null && parentDialog == null) {
						Gdx.app.exit();
						return;
					}
					
					// hiddenActors was cleared above, so the restore loop inside hide does nothing
					// on this path.
					hide();
				}
			});
			addActor(exitButton);
		}
		
		setSize(GU.clientWidth(), GU.clientHeight());
		setPosition(GU.clientHW(), GU.clientHH(), Align.center);
		
		if(firstTimeCall) {
			if(bgImage == null)
				bgImage = Artist.createExclusiveDialogBgImage(this);
			
			// Index 0 keeps the background behind the exit button and the layoutUI content.
			addActorAt(0, bgImage);
		}
		
		Artist.layoutExclusiveDialog(this);
		
		// A failing layoutUI goes to GU.handleException, so the finishing Artist step still runs.
		try {
			layoutUI(firstTimeCall);
		} catch (Exception e) {
			GU.handleException(e);
		}
		
		Artist.finishLayoutExclusiveDialog(this);
	}
	
	@Override
	protected void setStage(final Stage stage){
		super.setStage(stage);
		if(stage == null) {
			Artist.destroyExclusiveDialogBgImage(this);
		}
	}
	
	public void hide(){
		if(GU.currentPlace != null) 
			GU.getApp().logPlaceChange(GU.currentPlace.getPathAsString(0));
		
		//check whether parent dialogs exist
		ExclusiveDialog parentDialog = null;
		if(hiddenActors != null) {
			for(Actor actor : hiddenActors){
				actor.setVisible(true);
				if(actor instanceof ExclusiveDialog)
					parentDialog = (ExclusiveDialog)actor;
			}
			hiddenActors = null;
		}
		
		// Slides right over 0.5 s, then detaches, which also clears the stage and reaches
		// setStage(null).
		addAction(
			Actions.sequence(
				Actions.moveTo(GU.clientWidth(), 0, 0.5f, Interpolation.sineIn),
				Actions.removeActor()
			)
		);
		
		if(parentDialog != null)
			GU.playMusic(parentDialog.getMusicName());
		else if(GU.currentPlace != null)
			GU.playMusic(GU.currentPlace.getMusicName());
	}
	
	public void show(final Stage st) throws Exception{
		GU.getApp().logPlaceChange(getLogPath());
		
		// A second show without a hide in between first makes the earlier hidden actors visible so
		// they are collected again.
		if(hiddenActors != null){
			//restore the visibility of actors hidden by a previous show, they are hidden again later
			for(Actor actor : hiddenActors)
				actor.setVisible(true);
		}
		
		hiddenActors = new LinkedList<Actor>();
		//collect all visible actors except for naked dialogs and float accordions, they get hidden once the dialog slides in
		for(Actor actor : st.getRoot().getChildren()){
			if(actor.isVisible()) {
				if(!NakedDialog.instanceByClass.containsValue(actor) && !FloatAccordion.instanceByClass.containsValue(actor))
					hiddenActors.add(actor);
			}
		}
		
		// Runs before adding to the stage so the background and layout exist when the dialog
		// appears.
		resize(true);
		
		st.addActor(this);
		
		for(NakedDialog nd : new ArrayList<NakedDialog>(NakedDialog.instanceByClass.values()))
			nd.toFront();
		
		for(FloatAccordion fa : FloatAccordion.instanceByClass.values())
			fa.toFront();
		
		GU.playMusic(getMusicName());
		GU.showProgressBar(0);
		// Jumps to x = client width, then slides to 0 in 0.5 s; covered actors stay visible behind
		// it until it arrives. If hide cleared hiddenActors meanwhile, nothing is hidden.
		addAction(
			Actions.sequence(
				Actions.sequence(
					Actions.moveTo(GU.clientWidth(), 0), 
					Actions.moveTo(0, 0, 0.5f, Interpolation.sineIn),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							if(hiddenActors != null){
								for(Actor actor : hiddenActors)
									actor.setVisible(false);
							}
							GU.hideProgressBar();
						}
					})
				)
			)
		);
	}
	
	/**
	 * Default music key; subclasses may override.
	 */
	public String getMusicName(){
		return "ed_bg_music";
	}
	
	protected abstract void layoutUI(boolean firstTimeCall) throws Exception;
	
	/**
	 * get the log path of current dialog, used to report the browsing history.
	 * 
	 * @return place path
	 */
	public abstract String getLogPath();
}
