package com.velvolor.game.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A nine-patch drawn mirrored left to right. The split widths are those of the unmirrored region,
 * so on screen the left split shows on the right.
 */
public class HFlipNinePatch extends NinePatch {

    public HFlipNinePatch(TextureRegion region, int left, int right, int top, int bottom) {
        super(region, left, right, top, bottom);
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        draw(batch, x, y, width / 2, height / 2, width, height, -1, 1, 0);
    }
}
