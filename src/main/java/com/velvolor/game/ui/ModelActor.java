/*
 * Renders 3D model instances inside the rectangle of a scene2d actor. Whenever the actor's
 * position, size or stage changes, its corners are mapped to screen pixels, which gives the GL
 * viewport and a perspective camera sized to it. draw pauses the 2D batch, renders the models list
 * through a ModelBatch in that viewport, then restores the stage viewport and resumes the batch.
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

    /**
     * Rendered in list order on each draw; callers add and remove instances directly.
     */
    public final LinkedList<ModelInstance> models = new LinkedList<ModelInstance>();
    protected PerspectiveCamera camera;
    private Environment environment;
    private ModelBatch modelBatch;
    private Rectangle localViewport;

    public ModelActor() {
        super();
    }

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

    /**
     * Maps the lower-left and upper-right corners to screen pixels to build the rectangle passed
     * to glViewport. The y values are flipped against the client height before
     * stageToScreenCoordinates, and the top and bottom gutter heights are added back. min and abs
     * keep the rectangle valid whichever corner ends up lower. Each call replaces the camera, so
     * its settings come only from updateCamera.
     */
    public void  updateLocalViewPort() {
        Stage stage = getStage();
        if (stage == null) return;

        Vector2 lb = localToStageCoordinates(new Vector2(0, 0));
        Vector2 rt = localToStageCoordinates(new Vector2(getWidth(), getHeight()));
        lb.y = GU.clientHeight() - lb.y;
        rt.y = GU.clientHeight() - rt.y;
        lb = stage.stageToScreenCoordinates(lb);
        rt = stage.stageToScreenCoordinates(rt);
        Viewport viewport = stage.getViewport();
        float gap = viewport.getTopGutterHeight() + viewport.getBottomGutterHeight();
        lb.y += gap;
        rt.y += gap;

        localViewport = new Rectangle(
                Math.min(lb.x, rt.x),
                Math.min(lb.y, rt.y),
                Math.abs(rt.x - lb.x),
                Math.abs(rt.y - lb.y)
        );

        // The field of view is 67 degrees, and the aspect ratio comes from the pixel rectangle.
        camera = new PerspectiveCamera(67, localViewport.getWidth(), localViewport.getHeight());
        updateCamera();
    }

    /**
     * Subclasses can override this to place the camera; by default it sits at z 10 looking at the
     * origin, with near 1 and far 300.
     */
    protected void updateCamera() {
        camera.position.set(0f, 0f, 10f);
        camera.lookAt(0, 0, 0f);
        camera.near = 1f;
        camera.far = 300f;
        camera.update();
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // A batch from an earlier stage is disposed before a new one is made, and removing the
        // actor from its stage leaves no batch.
        if (modelBatch != null) {
            modelBatch.dispose();
            modelBatch = null;
        }
        if (stage == null) return;
        environment = createEnvironment();
        modelBatch = new ModelBatch();
        updateLocalViewPort();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // camera stays null until the actor has been on a stage, so no 3D drawing happens before
        // then.
        if (camera == null) return;
        // The 2D batch must be ended before ModelBatch changes GL state, and begun again
        // afterwards, because the caller expects it to be open.
        batch.end();
        Gdx.gl.glViewport((int)localViewport.getX(), (int)localViewport.getY(), (int)localViewport.getWidth(), (int)localViewport.getHeight());
        modelBatch.begin(camera);
        for (ModelInstance model : models) modelBatch.render(model, environment);
        modelBatch.end();
        Viewport viewport = GU.getStage().getViewport();
        Gdx.gl.glViewport(viewport.getScreenX(), viewport.getScreenY(), viewport.getScreenWidth(), viewport.getScreenHeight());
        batch.begin();
    }

    public Environment createEnvironment() {
        Environment environment = new Environment();
        environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.8f, 0.8f, 0.8f, 1f));
        environment.add(
                new PointLight().set(0.95f, 0.95f, 0.95f, 0f, 0f, 10f, 25f));
        return environment;
    }

}
