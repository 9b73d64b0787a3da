package com.velvolor.game.drawable;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.utils.SkeletonDrawable;

/**
 * A drawable showing an animated Spine skeleton, its origin on an aligned point of the drawn
 * area (the centre by default). Drawables are not acted, so the animation advances by the frame
 * time when drawn, once per frame. Its minimum size is the skeleton data's size.
 */
public class SpineDrawable extends SkeletonDrawable {

    private int align = Align.center;
    private long lastFrameId = -1;

    public SpineDrawable(SkeletonRenderer renderer, Skeleton skeleton, AnimationState state) {
        super(renderer, skeleton, state);
        setMinWidth(skeleton.getData().getWidth());
        setMinHeight(skeleton.getData().getHeight());
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public AnimationState getState() {
        return getAnimationState();
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        if (lastFrameId != Gdx.graphics.getFrameId()) {
            lastFrameId = Gdx.graphics.getFrameId();
            update(Gdx.graphics.getDeltaTime());
        }
        if ((align & Align.right) != 0) x += width;
        else if ((align & Align.left) == 0) x += width / 2;
        if ((align & Align.top) != 0) y += height;
        else if ((align & Align.bottom) == 0) y += height / 2;
        super.draw(batch, x, y, width, height);
    }
}
