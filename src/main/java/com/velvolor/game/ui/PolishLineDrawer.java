package com.velvolor.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;

/**
 * Draws a polyline through points given in the parent's coordinates (x0, y0, x1, y1, ...). Each
 * segment is the drawable stretched along it and rotated, as thick as the drawable's minimum
 * height, lengthened by padLeft at its start and padRight at its end so the joints close. The line
 * takes the tint of its parent, so a button's colour colours its line.
 */
public class PolishLineDrawer extends Actor {

    private final float[] points;
    private final Drawable drawable;
    private float padLeft, padRight;
    private final Color tmp = new Color();

    public PolishLineDrawer(float[] points, Drawable drawable) {
        this.points = points;
        this.drawable = drawable;
    }

    public void setPadLeft(float padLeft) {
        this.padLeft = padLeft;
    }

    public void setPadRight(float padRight) {
        this.padRight = padRight;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        tmp.set(getColor());
        if (getParent() != null) {
            tmp.mul(getParent().getColor());
        }
        tmp.a *= parentAlpha;
        batch.setColor(tmp);
        float thickness = drawable.getMinHeight();
        for (int i = 0; i + 3 < points.length; i += 2) {
            float x0 = points[i], y0 = points[i + 1];
            float dx = points[i + 2] - x0, dy = points[i + 3] - y0;
            float length = (float) Math.sqrt(dx * dx + dy * dy) + padLeft + padRight;
            float rotation = MathUtils.atan2(dy, dx) * MathUtils.radiansToDegrees;
            // The segment is drawn from (x0 - padLeft) along the x axis and turned about (x0, y0).
            ((TransformDrawable) drawable).draw(batch, getX() + x0 - padLeft, getY() + y0 - thickness / 2,
                    padLeft, thickness / 2, length, thickness, 1, 1, rotation);
        }
    }
}
