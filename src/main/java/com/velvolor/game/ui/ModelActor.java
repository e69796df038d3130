/*
 * Draws a list of 3D model instances inside the on-screen rectangle covered by this actor in a
 * scene2d stage. Whenever the actor moves, resizes or joins a stage, the rectangle is recomputed
 * in screen pixels and a new perspective camera is built to match it. During draw the 2D batch is
 * paused and the GL viewport is narrowed to that rectangle for the model pass. The viewport is
 * then restored before the 2D batch resumes.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.PointLight;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.velvolor.game.GU;

import java.util.LinkedList;

public class ModelActor extends Actor {
    protected PerspectiveCamera camera;
    private Environment environment;
    private Rectangle localViewport;
    private ModelBatch modelBatch;
    /**
     * Rendered in list order on every draw; callers add and remove instances directly.
     */
    public final LinkedList<ModelInstance> models = new LinkedList<>();

    @Override
    protected void positionChanged() {
        super.positionChanged();
        updateLocalViewPort();
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        updateLocalViewPort();
    }

    public void updateLocalViewPort() {
        Stage stage = getStage();
        if (stage != null) {
            // Both corners are mapped to stage space, mirrored in y against GU.clientHeight(),
            // converted to screen space and shifted by the combined top and bottom gutter height
            // before they become the rectangle.
            Vector2 newPos = localToStageCoordinates(new Vector2(0.0f, 0.0f));
            Vector2 rightTop = localToStageCoordinates(new Vector2(getWidth(), getHeight()));
            newPos.y = GU.clientHeight() - newPos.y;
            rightTop.y = GU.clientHeight() - rightTop.y;
            newPos = stage.stageToScreenCoordinates(newPos);
            rightTop = stage.stageToScreenCoordinates(rightTop);
            Viewport viewport = stage.getViewport();
            float gutterHeight = viewport.getTopGutterHeight() + viewport.getBottomGutterHeight();
            newPos.y += gutterHeight;
            rightTop.y += gutterHeight;
            // The corners can come out in either order after the y mirroring, so min picks the
            // origin and abs gives positive sizes. For example, corners at x 300 and 100 give x
            // 100 and width 200.
            this.localViewport = new Rectangle(Math.min(newPos.x, rightTop.x), Math.min(newPos.y, rightTop.y), Math.abs(rightTop.x - newPos.x), Math.abs(rightTop.y - newPos.y));
            // Building the camera from the rectangle's size keeps its aspect ratio matched to the
            // pixels it draws into.
            this.camera = new PerspectiveCamera(67.0f, this.localViewport.getWidth(), this.localViewport.getHeight());
            updateCamera();
        }
    }

    /**
     * Subclasses may override this to place the camera differently. This default looks from z 10
     * toward the origin and clips between 1 and 300.
     */
    protected void updateCamera() {
        this.camera.position.set(0.0f, 0.0f, 10.0f);
        this.camera.lookAt(0.0f, 0.0f, 0.0f);
        this.camera.near = 1.0f;
        this.camera.far = 300.0f;
        this.camera.update();
    }

    @Override
    protected void setStage(Stage stage) {
        // The base call comes first so that updateLocalViewPort sees the new stage. Any previous
        // ModelBatch is disposed on every stage change, including removal.
        super.setStage(stage);
        if (this.modelBatch != null) {
            this.modelBatch.dispose();
            this.modelBatch = null;
        }
        if (stage != null) {
            this.environment = createEnvironment();
            this.modelBatch = new ModelBatch();
            updateLocalViewPort();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // camera stays null until the actor has been on a stage, so no 3D pass runs before then.
        if (this.camera != null) {
            // The 2D batch is ended so that its pending sprites are flushed under the full
            // viewport before the viewport is narrowed.
            batch.end();
            Gdx.gl.glViewport((int) this.localViewport.getX(), (int) this.localViewport.getY(), (int) this.localViewport.getWidth(), (int) this.localViewport.getHeight());
            this.modelBatch.begin(this.camera);
            for (ModelInstance instance : this.models) {
                this.modelBatch.render(instance, this.environment);
            }
            this.modelBatch.end();
            Viewport viewport = GU.getStage().getViewport();
            Gdx.gl.glViewport(viewport.getScreenX(), viewport.getScreenY(), viewport.getScreenWidth(), viewport.getScreenHeight());
            batch.begin();
        }
    }

    public Environment createEnvironment() {
        Environment environment = new Environment();
        environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.8f, 0.8f, 0.8f, 1.0f));
        // A near-white point light sits at the camera's default position with intensity 25, on top
        // of a 0.8 grey ambient light.
        environment.add(new PointLight().set(0.95f, 0.95f, 0.95f, 0.0f, 0.0f, 10.0f, 25.0f));
        return environment;
    }
}
