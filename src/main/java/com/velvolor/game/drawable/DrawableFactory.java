package com.velvolor.game.drawable;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * Builds the drawable that shows a given image, for example framed as an avatar.
 */
public interface DrawableFactory {

    Drawable create(Drawable drawable);
}
