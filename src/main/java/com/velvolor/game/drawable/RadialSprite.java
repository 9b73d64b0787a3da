package com.velvolor.game.drawable;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Draws a texture region as a pie: only the sector that sweeps the given fraction of a full turn
 * from twelve o'clock shows, clockwise or counter-clockwise. The sector is cut from the
 * rectangle, so the region itself gives the shape (a ring image gives a ring).
 */
public class RadialSprite {

    // Corners of the unit square in sweep order, starting after the top middle (clockwise).
    private static final float[] CORNERS = {1, 1, 1, 0, 0, 0, 0, 1};

    private final TextureRegion region;
    private final boolean clockwise;
    private final float[] vertices = new float[20 * 5];
    private float color = Color.WHITE_FLOAT_BITS;
    private float percent = 1;

    public RadialSprite(TextureRegion region, boolean clockwise) {
        this.region = region;
        this.clockwise = clockwise;
    }

    public void setColor(Color color) {
        this.color = color.toFloatBits();
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public void draw(Batch batch, float x, float y, float width, float height) {
        float angle = Math.max(0, Math.min(1, percent)) * 360;
        if (angle <= 0) {
            return;
        }
        // Points on the square's edge in unit coordinates, from the top middle to the end angle;
        // each pair with the centre makes one triangle, sent as a quad with a repeated corner.
        float px = 0.5f, py = 1;
        int count = 0;
        for (int i = 0; i <= 4; i++) {
            float cornerAngle = 45 + 90 * i;
            float nx, ny;
            if (i < 4 && cornerAngle < angle) {
                nx = CORNERS[i * 2];
                ny = CORNERS[i * 2 + 1];
            } else {
                float rad = (float) Math.toRadians(angle);
                float dx = (float) Math.sin(rad), dy = (float) Math.cos(rad);
                float scale = 0.5f / Math.max(Math.abs(dx), Math.abs(dy));
                nx = 0.5f + dx * scale;
                ny = 0.5f + dy * scale;
            }
            int o = count * 20;
            put(o, 0.5f, 0.5f, x, y, width, height);
            put(o + 5, px, py, x, y, width, height);
            put(o + 10, nx, ny, x, y, width, height);
            put(o + 15, nx, ny, x, y, width, height);
            count++;
            px = nx;
            py = ny;
            if (i == 4 || cornerAngle >= angle) {
                break;
            }
        }
        batch.draw(region.getTexture(), vertices, 0, count * 20);
    }

    private void put(int o, float ux, float uy, float x, float y, float width, float height) {
        if (!clockwise) {
            ux = 1 - ux;
        }
        vertices[o] = x + ux * width;
        vertices[o + 1] = y + uy * height;
        vertices[o + 2] = color;
        vertices[o + 3] = region.getU() + ux * (region.getU2() - region.getU());
        vertices[o + 4] = region.getV2() + uy * (region.getV() - region.getV2());
    }
}
