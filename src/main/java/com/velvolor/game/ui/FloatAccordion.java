/*
 * A draggable round button floating above the stage that toggles a content group open and closed,
 * one instance per class in a static registry. The constructor picks Spine art when its JSON
 * exists, else a plain drawable, and wires a drag handler that records start time and position
 * plus a click callback that tells a tap from a drag. Taps flip state and updateState animates the
 * content in or out; drags save the position in Preferences named by key, which applyCloseState
 * reads back. Static show, hide and hideAll manage the registry and stage.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.callback.Callback;
import com.kotcrab.vis.ui.widget.VisImageButton;

import java.util.HashMap;
import java.util.Map;

public abstract class FloatAccordion extends Group implements AppResizeAware{
	public static interface FloatAccordionFactory<T extends FloatAccordion>{
		public T create();
	}
	
	public static final int STATE_CLOSE = 0;
	public static final int STATE_OPEN = 1;
	
	protected int state = STATE_CLOSE;
	protected Button stateButton;
	protected Group content;
	protected String key;
	private long touchStartTime;
	private float lastX;
	private float lastY;
	public static final Map<Class, FloatAccordion> instanceByClass = new HashMap<Class, FloatAccordion>();
	/**
	 * Taken at construction, before show registers the new instance, so the first accordion gets
	 * 0, the next 1, and so on.
	 */
	private final int instanceIndex = instanceByClass.size(); // place among the floats
	
	public FloatAccordion(final String key){
		super();
		
		this.key = key;
		
		// Only queues a move action, so it is safe before stateButton and content exist.
		applyCloseState(0);
		
		final String spinePath = "anim/btn_"+key+".json";
		Drawable drawable;
		if(Gdx.files.internal(spinePath).exists())
			drawable = GU.createSpineDrawable(GU.getAtlas(), spinePath);
		else
			drawable = GU.getDrawable("btn_"+key);
		stateButton = new VisImageButton(drawable){
			@Override
			public Actor hit(float x, float y, boolean touchable){
				// Circular hit test: points farther than getHitRadius (58 by default) from the
				// centre are ignored, so the drawable's corners catch no touches.
				float hitRadius = getHitRadius();
				float cx = getWidth() / 2;
				float cy = getHeight() / 2;
				if(Math.sqrt(Math.pow(x - cx, 2) + Math.pow(y - cy, 2)) > hitRadius)
					return null;
				
				return super.hit(x, y, touchable);
			}
		};
		stateButton.setSize(drawable.getMinWidth(), drawable.getMinHeight());
		GU.applyDragHandler(stateButton, this, new Runnable() {
			@Override
			public void run() {
				// Drag start: these values let the click callback measure how far and how long the
				// touch went.
				touchStartTime = System.currentTimeMillis();
				lastX = getX();
				lastY = getY();
				toFront();
			}
		}, null);
		
		GU.addClickCallback(stateButton, new Callback() {
			@Override
			public void call() {
				float deltaX = getX() - lastX;
				float deltaY = getY() - lastY;
				long touchDuration = System.currentTimeMillis() - touchStartTime;
				// A tap moved under 24 px (576 = 24²) within 1 s, or lasted under 100 ms at any
				// distance. Example: 30 px in 500 ms gives 900 ≥ 576 and 500 ≥ 100, so it is a
				// drag and the position is saved.
				if((deltaX * deltaX + deltaY * deltaY < 576f && touchDuration < 1000) || touchDuration < 100){
					//a click
					state = (state == STATE_CLOSE ? STATE_OPEN : STATE_CLOSE);
					updateState();
				}else {
					//a drag event
					Preferences p = getPreferences();
					p.putInteger("x", (int)getX());
					p.putInteger("y", (int)getY());
					p.flush();
				}
			}
		});
		stateButton.setOrigin(Align.center);
		stateButton.setPosition(0, 0, Align.center);
		
		addActor(stateButton);
		
		content = createContent();
		
		updateState();
	}
	
	protected void applyCloseState(float duration){
		Preferences p = getPreferences();
		
		try{
			if(p.contains("x") && p.contains("y")){
				int x = p.getInteger("x");
				int y = p.getInteger("y");
				
				// The saved position is clamped to 0..clientWidth and 0..clientHeight before
				// moving there.
				addAction(
					Actions.moveTo(
						Math.min(
							Math.max(x, 0), 
							GU.clientWidth()), 
						Math.min(
							Math.max(y, 0), 
							GU.clientHeight()), 
						duration
					)
				);
			}else applyInitPosition(duration);
		}catch(Exception e) {
			// Any exception while reading the stored position falls back to the default spot.
			applyInitPosition(duration);
		}
	}
	
	protected void applyInitPosition(float duration){
		// Each index shifts left by 128 px. Example: index 1, client width 1280 gives x = 1280 -
		// 160 - 128 = 992, y = clientHeight - 160.
		addAction(Actions.moveTo(GU.clientWidth() - 160 - instanceIndex * 128, GU.clientHeight() - 160, duration));
	}
	
	@Override
	public void resize(boolean firstTimeCall){
		// Re-applies the current position through the clamping setPosition after the client size
		// changes.
		setPosition(getX(), getY());
	}
	
	@Override
	public void setPosition(float x, float y){
		// Keeps x within [width, clientWidth - width] and y likewise; if the client is narrower
		// than twice the width, the max wins and x equals width.
		super.setPosition(
			Math.max(getWidth(), Math.min(x, GU.clientWidth() - getWidth())), 
			Math.max(getHeight(), Math.min(y, GU.clientHeight() - getHeight()))
		);
	}
	
	public abstract Group createContent();
	
	public void updateState(){
		// Cancels an unfinished open or close animation so the new one starts from the current
		// scale and rotation.
		content.clearActions();
		if(state == STATE_OPEN){
			// Index 0 draws the content behind the state button.
			addActorAt(0, content);
			content.addAction(
				Actions.parallel(
					Actions.scaleTo(1, 1, 0.3f), 
					Actions.rotateTo(0, 0.3f)
				)
			);
		}else if(state == STATE_CLOSE){
			content.addAction(
				Actions.sequence(
					Actions.parallel(
						Actions.scaleTo(0, 0, 0.3f), 
						Actions.rotateTo(360, 0.3f)
					), 
					Actions.removeActor()
				)
			);
			
			// After closing, the group moves back to its saved or initial position.
			applyCloseState(0.3f);
		}
	}
	
	public void destroyContent() {}
	
	protected float getHitRadius(){
		return 58;
	}
	
	public Preferences getPreferences(){
		return Gdx.app.getPreferences(key);
	}
	
	public static <T extends FloatAccordion> T getInstance(Class<T> key){
		return (T) instanceByClass.get(key);
	}
	
	public static <T extends FloatAccordion> void setInstance(Class<T> key, T instance){
		instanceByClass.put(key, instance);
	}
	
	public static <T extends FloatAccordion> void show(Class<T> key, FloatAccordionFactory factory) throws Exception{
		// An existing instance is only brought forward; the factory is not called.
		if(instanceByClass.get(key) != null){
			instanceByClass.get(key).toFront(); //if the accordion already exist, just bring it to front.
			return;
		}
		
		FloatAccordion instance = factory.create();
		instanceByClass.put(key, instance);
		
		GU.getStage().addActor(getInstance(key));
	}
	
	public static void hide(Class key){
		FloatAccordion instance = getInstance(key);
		if(instance != null){
			getInstance(key).remove();
			instance.destroyContent();
			instanceByClass.remove(key);
		}
	}
	
	public static void hideAll(){
		for(FloatAccordion float_accordion : instanceByClass.values()){
			float_accordion.remove();
			float_accordion.destroyContent();
		}
		
		// Cleared after the loop, not inside it, so the map is not changed while iterating.
		instanceByClass.clear();
	}
}
