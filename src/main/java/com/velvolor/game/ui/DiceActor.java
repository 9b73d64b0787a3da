package com.velvolor.game.ui;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.velvolor.game.GU;

/**
 * 3D dice: cubes whose faces are the skin atlas regions "dice@1" to "dice@6", set in a ring. The
 * value of each die is the face turned to the viewer; dice(true, ...) first tumbles them for two
 * seconds, slowing down onto those faces.
 */
public class DiceActor extends ModelActor {

    private static final float SIZE = 2.4f;
    private static final float ROLL_TIME = 2f;
    // Per face value: the outward normal, then the face's right and up directions.
    private static final int[][] FACE_AXES = {
            {0, 0, 1, 1, 0, 0, 0, 1, 0},
            {0, 1, 0, 1, 0, 0, 0, 0, -1},
            {1, 0, 0, 0, 0, -1, 0, 1, 0},
            {-1, 0, 0, 0, 0, 1, 0, 1, 0},
            {0, -1, 0, 1, 0, 0, 0, 0, 1},
            {0, 0, -1, -1, 0, 0, 0, 1, 0}};
    // Per face value: the turn that brings that face to +z, facing the camera.
    private static final Quaternion[] FACE_TURNS = {
            new Quaternion(Vector3.Y, 0), new Quaternion(Vector3.X, 90), new Quaternion(Vector3.Y, -90),
            new Quaternion(Vector3.Y, 90), new Quaternion(Vector3.X, -90), new Quaternion(Vector3.Y, 180)};
    // A slight tilt so the top and a side show too.
    private static final Quaternion TILT = new Quaternion(Vector3.X, 20).mul(new Quaternion(Vector3.Y, -20));

    private final Model model;
    private final byte[] values;
    private final Vector3[] positions;
    private final Vector3[] spinAxes;
    private final Quaternion rotation = new Quaternion();
    private final Quaternion spin = new Quaternion();
    private float rollTime;

    public DiceActor(int diceCount) {
        model = createModel();
        values = new byte[diceCount];
        positions = new Vector3[diceCount];
        spinAxes = new Vector3[diceCount];
        for (int i = 0; i < diceCount; i++) {
            float angle = 90 + 360f * i / diceCount;
            float radius = diceCount > 1 ? SIZE * 0.85f : 0;
            positions[i] = new Vector3(MathUtils.cosDeg(angle) * radius, MathUtils.sinDeg(angle) * radius, 0);
            spinAxes[i] = new Vector3();
            values[i] = 1;
            models.add(new ModelInstance(model));
        }
        placeDice();
    }

    /**
     * Shows the given values, one a die; a value out of 1..6 (no result yet) shows face 1.
     */
    public void dice(boolean animate, byte... values) {
        for (int i = 0; i < this.values.length; i++) {
            this.values[i] = values[i] >= 1 && values[i] <= 6 ? values[i] : 1;
            spinAxes[i].setToRandomDirection();
        }
        rollTime = animate ? ROLL_TIME : 0;
        placeDice();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (rollTime > 0) {
            rollTime = Math.max(0, rollTime - delta);
            placeDice();
        }
    }

    public void dispose() {
        model.dispose();
    }

    private void placeDice() {
        float left = rollTime / ROLL_TIME;
        for (int i = 0; i < values.length; i++) {
            rotation.set(TILT);
            if (left > 0) {
                rotation.mul(spin.setFromAxis(spinAxes[i], 720 * left * left));
            }
            rotation.mul(FACE_TURNS[values[i] - 1]);
            models.get(i).transform.set(positions[i], rotation);
        }
    }

    private static Model createModel() {
        float h = SIZE / 2;
        ModelBuilder builder = new ModelBuilder();
        builder.begin();
        for (int v = 1; v <= 6; v++) {
            int[] a = FACE_AXES[v - 1];
            Material material = new Material(TextureAttribute.createDiffuse(GU.getAtlas().findRegion("dice@" + v)));
            MeshPartBuilder part = builder.part("face" + v, GL20.GL_TRIANGLES,
                    Usage.Position | Usage.Normal | Usage.TextureCoordinates, material);
            // Corners: centre of the face -/+ right -/+ up, counter-clockwise from the bottom left.
            float[] c = new float[12];
            int[][] signs = {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}};
            for (int k = 0; k < 4; k++) {
                for (int d = 0; d < 3; d++) {
                    c[k * 3 + d] = (a[d] + signs[k][0] * a[3 + d] + signs[k][1] * a[6 + d]) * h;
                }
            }
            part.rect(c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7], c[8], c[9], c[10], c[11], a[0], a[1], a[2]);
        }
        return builder.end();
    }
}
