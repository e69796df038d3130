/*
 * Plays a particle effect loaded from an internal file, starting it when the actor joins a stage
 * and stepping it each frame. Once the effect completes, the actor removes itself from the stage
 * and disposes of the effect.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

public class ParticleEffectActor extends Actor {
	private ParticleEffect effect;
	
	public ParticleEffectActor(String effectFile, TextureAtlas atlas) {
		effect = new ParticleEffect();
		effect.load(Gdx.files.internal(effectFile), atlas);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Draws at the effect's own emitter positions; the actor's x and y are not applied.
		effect.draw(batch);
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		if (effect == null) return;
		
		effect.update(delta);
		
		if (effect.isComplete()){
			remove();
		}
	}
	
	@Override
	protected void setStage(Stage stage) {
		super.setStage(stage);
		if (stage != null){
			effect.start();
		}
	}
	
	@Override
	public boolean remove() {
		// Disposing and nulling here makes later `act` calls return early and `getEffect` return
		// null.
		if (effect != null){
			effect.dispose();
			effect = null;
		}
		return super.remove();
	}

	public ParticleEffect getEffect() {
		return effect;
	}
}
