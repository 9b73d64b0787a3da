package com.velvolor.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.utils.SkeletonActor;

/**
 * A Spine skeleton actor whose skeleton origin sits on an aligned point of the actor's bounds,
 * the centre by default. act() advances and applies the animation state.
 */
public class SpineActor extends SkeletonActor {

    private int align = Align.center;

    public void setAlign(int align) {
        this.align = align;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Skeleton skeleton = getSkeleton();
        float x = getX(), y = getY();
        if ((align & Align.right) != 0) x += getWidth();
        else if ((align & Align.left) == 0) x += getWidth() / 2;
        if ((align & Align.top) != 0) y += getHeight();
        else if ((align & Align.bottom) == 0) y += getHeight() / 2;

        int src = batch.getBlendSrcFunc(), dst = batch.getBlendDstFunc();
        int srcAlpha = batch.getBlendSrcFuncAlpha(), dstAlpha = batch.getBlendDstFuncAlpha();
        Color color = skeleton.getColor();
        float alpha = color.a;
        color.a *= getColor().a * parentAlpha;
        skeleton.setPosition(x, y);
        skeleton.updateWorldTransform();
        getRenderer().draw(batch, skeleton);
        color.a = alpha;
        // The renderer switches the blend mode per slot; the batch gets its own back.
        batch.setBlendFunctionSeparate(src, dst, srcAlpha, dstAlpha);
    }
}
