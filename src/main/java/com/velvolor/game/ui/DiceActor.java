/*
 * Shows a set of 3D dice from a model file loaded when the actor is built, with one model instance
 * per die placed on a circle. Each instance keeps its own DiceAnimation in userData. dice() sets
 * the target faces for all dice, and act() moves each one a step toward its target on every frame.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;

public class DiceActor extends ModelActor implements Disposable {

	/**
	 * Holds one die's rotation and position, moving from the previous face (current) to the new
	 * one (target) over a timed hop.
	 */
	static class DiceAnimation {

		public Vector3 position = new Vector3(0, 0, 0);
		public Vector3 targetRotation = new Vector3(0, 0, 0);
		public byte targetNumber = 0;

		public Vector3 currentRotation = new Vector3(0, 0, 0);
		/**
		 * The face this die starts from before its first target is set.
		 */
		public byte currentNumber = 4;

		public long start;
		public long duration;
		public boolean finished;

		/**
		 * 
		 * 
		 * @param instance
		 */
		public void applyTarget(ModelInstance instance) {

			// Places the die on its target face at rest, with no hop.
			instance.transform.setFromEulerAngles(targetRotation.x, targetRotation.y, targetRotation.z);
			instance.transform.trn(position);

		}

		/**
		 * 
		 * @param instance
		 */
		public void update(ModelInstance instance) {

			// Progress is elapsed time over duration, capped at 1. The Euler angles blend linearly
			// from current to target, and the height above the die's spot rises and falls as 5 −
			// 5p², where p is the distance from the midpoint scaled to 0..1: z is 0 at the start,
			// 5 halfway, and 0 again at the end.
			if(finished) return;

			float progress = (float) (System.currentTimeMillis() - start) / duration ;
			if(progress > 1) {
				finished = true;
				progress = 1;
			}

			// Apply rotation
			instance.transform.setFromEulerAngles(
					targetRotation.x * progress + currentRotation.x * (1 - progress), 
					targetRotation.y * progress + currentRotation.y * (1 - progress), 
					targetRotation.z * progress + currentRotation.z * (1 - progress));

			// Determine Position
			if(progress > 0.5) {
				progress = (progress - 0.5f) * 2;
				instance.transform.trn(position.x, position.y, 5f - progress * progress * 5);
			} else {
				progress = (0.5f  - progress) * 2;
				instance.transform.trn(position.x, position.y, 5f - progress * progress * 5);
			}
		}

		/**
		 * 
		 * @param n
		 * @param node 
		 * @param animate 
		 */
		public void setTargetNumber(final byte n, final ModelInstance node, final boolean animate) {

			// A two-second hop when animated; otherwise the die is marked finished and jumps to
			// the target.
			if(animate) {
				start = System.currentTimeMillis();
				duration = 2000l;
				finished = false;
			} else {
				start = 0;
				finished = true;
			}

			// The old target becomes the start, so a new roll carries on from the face now
			// showing.
			this.currentNumber		= this.targetNumber;
			this.currentRotation.set(this.targetRotation);

			// Reduce the angles to within 360 degrees
			this.currentRotation.x %= 360f;
			this.currentRotation.y %= 360f;
			this.currentRotation.z %= 360f;

			this.targetNumber = n;

			float rX = 180f;
			float rY = (float) Math.random() * 180;
			float rZ = 90f;
			// Rotation of the root node around the y axis
			float nodeY;

			// Each face value maps to a base rotation and a root-node y turn; 3 and any value not
			// listed use the default branch. For faces 1 and 6 and the default, the random angle
			// becomes the z spin.
			switch(n) {
			case 1:
				rZ = rY;
				nodeY = 0;
				rY = 0;
				break;
			case 2:
				nodeY = 0;
				rX = 90;
				rZ = 180;
				break;
			case 4:
				nodeY = 0;
				rX = -90f;
				break;
			case 5:
				nodeY = 0;
				rX = 90f;
				rZ = 0;
				break;
			case 6:
				rZ = rY;
				nodeY = 0;
				rY = 180;
				break;
			default:
				rZ = rY;
				nodeY = 90;
				rY = 90;
				rX = 0;
				break;
			}

			// One randomly chosen axis gets two full turns in a random direction, so the die
			// visibly tumbles even when the face stays the same.
			switch((int) (Math.random() * 3)) {
			case 0:
				rX += (int) (2 * Math.random()) != 0 ? -720f : 720f;
				break;
			case 1:
				rY += (int) (2 * Math.random()) != 0 ? -720f : 720f;
				break;
			case 2:
				rZ += (int) (2 * Math.random()) != 0 ? -720f : 720f;
				break;
			}

			// Rotate the root node around the y axis
			Node rootNode = node.nodes.get(0);
			// The root node takes the y turn, and targetRotation subtracts that turn from its y
			// angle.
			rootNode.rotation.setEulerAngles(0, nodeY, 0);
			rootNode.calculateTransforms(true);

			this.targetRotation.set(rX, rY - nodeY, rZ);

			if(!animate) {
				applyTarget(node);
			}
		}

	}

	/**
	 * Assets
	 */
	private Model /*--------*/ model;

	/**
	 * The last faces set, used to skip calls that change nothing.
	 */
	private byte[] /*-------*/ diceValues;

	/**
	 * 
	 * @param numOfDice
	 */
	public DiceActor(final int numOfDice) {

		// Create the Asset Manager
		AssetManager assetManager = new AssetManager();

		// Queue the asset to be loaded
		assetManager.load("data/dice.g3db", Model.class);

		// Blocks until the model is loaded, so the model is ready before the instances are
		// created.
		assetManager.finishLoading();

		this.model = assetManager.get("data/dice.g3db", Model.class);

		float startDeg = 90;

		// The dice are spread evenly on a circle of radius 1.6 starting at 90 degrees; with two
		// dice they sit at (0, 1.6) and (0, −1.6).
		float unitDeg = (float)360 / numOfDice;

		for(int i=0; i<numOfDice; i++) {
			ModelInstance modelInstance = new ModelInstance(this.model);

			// Create Dice Animation
			DiceAnimation diceAnimation = new DiceAnimation();
			diceAnimation.position.set(MathUtils.cosDeg(startDeg) * 1.6f, MathUtils.sinDeg(startDeg) * 1.6f, 0);
			modelInstance.userData = diceAnimation;

			// Add the modelInstance
			models.add(modelInstance);

			// Increase Deg by the unit
			startDeg += unitDeg;
		}
	}

	@Override
	protected void updateCamera() {
		// The camera looks down the z axis from 10 units away, above the top of the hop, which
		// peaks at z = 5.
		camera.position.set(0, 0, 10);
		camera.lookAt(0, 0, 0);
		camera.near = 1;
		camera.far = 300f;
		camera.update();
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);

		if(visible) {
			// The viewport is refreshed each time the actor is shown.
			updateLocalViewPort();
		}

	}

	@Override
	public void dispose() {

		// Clearing the field makes a second dispose call do nothing.
		if(this.model != null) {
			this.model.dispose();
			this.model = null;
		}

	}

	/**
	 * 
	 * @param animate
	 * @param numbers
	 */
	public void dice(final boolean animate, final byte ...numbers) {

		// The first call always counts as a change. After that the values are compared by index,
		// so numbers must have at least as many entries as the last call and as there are dice.
		boolean diceValuesChanged = diceValues == null;

		if(diceValues != null) {
			for(int n=0; n<diceValues.length; n++) {
				if(diceValues[n] != numbers[n]) {
					diceValuesChanged = true;
					break;
				}
			}
		}

		// Nothing to do unless animating or a value changed
		if(!animate && !diceValuesChanged) {
			return;
		}
		/** else we need to set the dice rotation as specified below **/

		this.diceValues = numbers;

		for(int n=0; n<models.size(); n++) {
			ModelInstance modelInstance = models.get(n);

			DiceAnimation diceAnimation = (DiceAnimation) modelInstance.userData;
			diceAnimation.setTargetNumber(numbers[n], modelInstance, animate);
		}

	}

	@Override
	public void act(final float delta) {
		super.act(delta);

		for(ModelInstance modelInstance : models) {
			DiceAnimation diceAnimation = (DiceAnimation) modelInstance.userData;
			// Each die moves on its own clock, so the dice can finish at different times.
			diceAnimation.update(modelInstance);
		}

	}

}
