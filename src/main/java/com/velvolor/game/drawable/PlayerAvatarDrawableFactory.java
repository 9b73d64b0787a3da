/*
 * Wraps an avatar drawable in a new BaseDrawable. When drawn, it paints the optional background
 * over the whole area, draws the avatar inside the background's padding, then paints the optional
 * outline over the whole area. For the round style it swaps in one shared, lazily compiled shader
 * that drops the pixels outside the circle inscribed in the region, then restores the batch's
 * previous shader.
 */
package com.velvolor.game.drawable;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.velvolor.game.ui.ShaderImpl;

/**
 * Frames an avatar: the background, the avatar inside the background's padding, then the outline
 * on top, each optional but the avatar. Style 2 clips a texture-region avatar to a circle; any
 * other style draws it as it is.
 */
public class PlayerAvatarDrawableFactory implements DrawableFactory {

    private static final int STYLE_ROUND = 2;

    /**
     * The region's texture coordinates are mapped to 0..1 and then recentred, so p runs from -0.5
     * to 0.5; dot(p, p) > 0.25 is outside radius 0.5, which is an ellipse when the draw area is
     * not square.
     */
    private static final String ROUND_FRAGMENT = "#ifdef GL_ES\n"
            + "precision mediump float;\n"
            + "#endif\n"
            + "varying vec4 v_color;\n"
            + "varying vec2 v_texCoords;\n"
            + "uniform sampler2D u_texture;\n"
            + "uniform vec4 u_region;\n"
            + "void main() {\n"
            + "    vec2 p = (v_texCoords - u_region.xy) / (u_region.zw - u_region.xy) - 0.5;\n"
            + "    if (dot(p, p) > 0.25) discard;\n"
            + "    gl_FragColor = v_color * texture2D(u_texture, v_texCoords);\n"
            + "}\n";

    /**
     * Static, so every factory shares it; it is compiled on the first round draw.
     */
    private static ShaderProgram roundShader;

    private final Drawable background;
    private final Drawable outline;
    private final int style;

    public PlayerAvatarDrawableFactory(Drawable background, Drawable outline, int style) {
        this.background = background;
        this.outline = outline;
        this.style = style;
    }

    @Override
    public Drawable create(final Drawable avatar) {
        BaseDrawable drawable = new BaseDrawable() {
            @Override
            public void draw(Batch batch, float x, float y, float width, float height) {
                float ax = x, ay = y, aw = width, ah = height;
                if (background != null) {
                    background.draw(batch, x, y, width, height);
                    // For example, a 100x100 area with a padding of 8 on each side puts the avatar
                    // at (x + 8, y + 8) with a size of 84x84.
                    ax += background.getLeftWidth();
                    ay += background.getBottomHeight();
                    aw -= background.getLeftWidth() + background.getRightWidth();
                    ah -= background.getBottomHeight() + background.getTopHeight();
                }
                // Avatars that are not texture regions are drawn as rectangles even with the round
                // style.
                if (style == STYLE_ROUND && avatar instanceof TextureRegionDrawable) {
                    drawRound(batch, ((TextureRegionDrawable) avatar).getRegion(), ax, ay, aw, ah);
                } else {
                    avatar.draw(batch, ax, ay, aw, ah);
                }
                if (outline != null) {
                    outline.draw(batch, x, y, width, height);
                }
            }
        };
        // The minimum size comes from the avatar alone and ignores the background's padding and
        // the outline.
        drawable.setMinWidth(avatar.getMinWidth());
        drawable.setMinHeight(avatar.getMinHeight());
        return drawable;
    }

    private static void drawRound(Batch batch, TextureRegion region, float x, float y, float width, float height) {
        if (roundShader == null) {
            roundShader = new ShaderProgram(ShaderImpl.VERTEX, ROUND_FRAGMENT);
        }
        ShaderProgram previous = batch.getShader();
        // While the batch is drawing, setShader flushes the pending sprites and binds the new
        // program, so the uniform set next applies only to this region; switching back flushes it
        // before other draws.
        batch.setShader(roundShader);
        roundShader.setUniformf("u_region", region.getU(), region.getV(), region.getU2(), region.getV2());
        batch.draw(region, x, y, width, height);
        batch.setShader(previous);
    }
}
