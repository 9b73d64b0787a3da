/*
 * Draws its children on the z = 0 plane as seen through a tilted perspective camera, and maps
 * touch positions back onto that plane. updateCamera places the camera from the clamped angle and
 * distance around the client centre. drawChildren switches the batch projection to that camera and
 * then back to the stage camera. parentToLocalCoordinates casts a pick ray so that hits land where
 * the children appear.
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

    /**
     * Holds the groups currently on a stage; setStage adds and removes entries under a lock on
     * this set.
     */
    public final static Set<PerspectiveGroup> activePerspectiveGroups = new HashSet<PerspectiveGroup>();
    private static final Plane xyPlane = new Plane(new Vector3(0, 0, 1), Vector3.Zero);
    private final Camera cam;
    private float cameraAngle = -20;
    private float cameraDistance = 640f;

    public PerspectiveGroup() {
        super();
        cam = new PerspectiveCamera(67, GU.clientWidth(), GU.clientHeight());
        activePerspectiveGroups.add(this);
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        synchronized (activePerspectiveGroups) {
            if (stage != null) {
                activePerspectiveGroups.add(this);
                updateCamera();
            } else {
                activePerspectiveGroups.remove(this);
            }
        }
    }

    public void setCameraAngle(float cameraAngle) {
        this.cameraAngle = cameraAngle;
        updateCamera();
    }

    public float getCameraAngle() {
        return cameraAngle;
    }

    public void setCameraDistance(float cameraDistance) {
        this.cameraDistance = cameraDistance;
        updateCamera();
    }

    public float getCameraDistance() {
        return cameraDistance;
    }

    public void updateCamera() {
        cam.viewportWidth = GU.clientWidth();
        cam.viewportHeight = GU.clientHeight();
        // The angle is clamped to -45..45 degrees and the distance to zero or more, and the fields
        // keep the clamped values.
        cameraAngle = Math.min(Math.max(cameraAngle, -45), 45);
        cameraDistance = Math.max(cameraDistance, 0);
        // With the defaults of -20 degrees and 640, the camera sits about 219 below the centre in
        // y and about 601 above the plane in z.
        cam.position.set(GU.clientHW(), GU.clientHH() + cameraDistance * MathUtils.sinDeg(cameraAngle), cameraDistance * MathUtils.cosDeg(cameraAngle));
        cam.lookAt(GU.clientHW(), GU.clientHH(), 0);
        cam.near = 1;
        // The far plane is four times the distance, so 2560 with the default.
        cam.far = cameraDistance * 4;
        cam.update();
    }

    @Override
    public Vector2 parentToLocalCoordinates(Vector2 parentCoords) {
        return screenToStageCoordinates(localToScreenCoordinates(parentCoords));
    }

    /**
     * Writes the result into the given vector and returns it. A ray that misses the plane yields
     * Float.MAX_VALUE in both coordinates.
     */
    public Vector2 screenToStageCoordinates(Vector2 screenCoords) {
        Ray pickRay = cam.getPickRay(screenCoords.x, screenCoords.y);
        // v only receives the intersection point, and a hit overwrites its starting value.
        Vector3 v = new Vector3(0, 0, 1);
        if (Intersector.intersectRayPlane(pickRay, xyPlane, v)) {
            screenCoords.x = v.x;
            screenCoords.y = v.y;
        } else {
            screenCoords.x = Float.MAX_VALUE;
            screenCoords.y = Float.MAX_VALUE;
        }
        return screenCoords;
    }

    @Override
    protected void drawChildren(Batch batch, float parentAlpha) {
        // Children are projected through the tilted camera, and the stage camera is restored
        // afterwards for whatever the batch draws next.
        batch.setProjectionMatrix(cam.combined);
        super.drawChildren(batch, parentAlpha);
        batch.setProjectionMatrix(GU.getStage().getCamera().combined);
    }

    public Camera getCam() {
        return cam;
    }

}
