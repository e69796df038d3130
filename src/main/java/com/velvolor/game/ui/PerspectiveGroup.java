/*
 * Renders its children through a perspective camera tilted over the z = 0 plane, giving a
 * 3D-looking view of flat scene2d actors. `updateCamera` rebuilds the camera from the angle, the
 * distance and the client size. `drawChildren` swaps the batch projection in and out around the
 * children. Input points are mapped back onto the plane by casting a pick ray. A static set
 * records each group while it is on a stage.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.velvolor.game.GU;

import java.util.HashSet;
import java.util.Set;

public class PerspectiveGroup extends Group {
	public final static Set<PerspectiveGroup> activePerspectiveGroups = new HashSet<>();
	private static final Plane xyPlane = new Plane(new Vector3(0, 0, 1), Vector3.Zero);

	private float cameraAngle = -25.8f; // Relative to z=0 plane (degree)
	private float cameraDistance = 640f; // Relative to center of screen (viewport)
	private final Camera cam;

	public PerspectiveGroup(){
		this.cam = new PerspectiveCamera(67, GU.clientWidth(), GU.clientHeight());
		activePerspectiveGroups.add(this);
	}

	@Override
	protected void setStage (Stage stage) {
		super.setStage(stage);
		synchronized (activePerspectiveGroups) {
			if (stage != null) {
				activePerspectiveGroups.add(this);
				updateCamera();
			}
			else activePerspectiveGroups.remove(this);
		}
	}

	public void setCameraAngle (float angle) {
		cameraAngle = angle;
		updateCamera();
	}

	public float getCameraAngle () {
		return cameraAngle;
	}

	public void setCameraDistance(float cameraDistance) {
		this.cameraDistance = cameraDistance;
		updateCamera();
	}
	
	public float getCameraDistance() {
		return cameraDistance;
	}

	public void updateCamera () {
		cam.viewportWidth = GU.clientWidth();
		cam.viewportHeight = GU.clientHeight();
		// Limits the angle to `[-45, 45]` degrees and the distance to zero or more.
		cameraAngle = Math.min(Math.max(cameraAngle, -45), 45);
		cameraDistance = Math.max(cameraDistance, 0);
		// With the defaults of -25.8° and 640, the camera sits about 278.5 units below the screen
		// center in y and 576.2 units out in z, looking at the center.
		cam.position.set(GU.clientHW(),
			GU.clientHH() + cameraDistance * MathUtils.sinDeg(cameraAngle),
			cameraDistance * MathUtils.cosDeg(cameraAngle));
		cam.lookAt(GU.clientHW(), GU.clientHH(), 0);
		cam.near = 1f;
		// The far plane scales with distance, for example 2560 at the default 640.
		cam.far = cameraDistance * 4f;
		cam.update();
	}

	@Override
	public Vector2 parentToLocalCoordinates(Vector2 screenPos) {
		// Reinterprets the local position as screen coordinates, then replaces it with the point
		// where the camera's pick ray meets the z = 0 plane.
		return screenToStageCoordinates(localToScreenCoordinates(screenPos));
	}

	public Vector2 screenToStageCoordinates (Vector2 screenCoords) {
		Ray pickRay = cam.getPickRay(screenCoords.x, screenCoords.y);
		Vector3 stagePos = new Vector3(0, 0, 1);
		// The passed vector is overwritten and returned; when the ray misses the plane, both
		// coordinates become `Float.MAX_VALUE`, far outside any actor.
		if (Intersector.intersectRayPlane(pickRay, xyPlane, stagePos)){
			screenCoords.x = stagePos.x;
			screenCoords.y = stagePos.y;
		} else{
			screenCoords.x = Float.MAX_VALUE;
			screenCoords.y = Float.MAX_VALUE;
		}
		return screenCoords;
	}

	@Override
	protected void drawChildren(Batch batch, float parentAlpha) {
		batch.setProjectionMatrix(cam.combined);
		super.drawChildren(batch, parentAlpha);
		// Restores the stage camera's projection so that siblings drawn after this group are
		// unaffected.
		batch.setProjectionMatrix(GU.getStage().getCamera().combined);
	}

	public Camera getCam() {
		return cam;
	}
}
