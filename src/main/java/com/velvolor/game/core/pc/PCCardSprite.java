package com.velvolor.game.core.pc;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * The faces of a card deck, indexed by card id (the last one is the back), with the card size at
 * each display scale: large (l), normal (n), small (s), tiny (xs) and extra tiny (xxs). Sizes
 * without a prefix are those of the unscaled face.
 */
public class PCCardSprite {
    protected final Drawable[] drawables;
    public float w, hw, h, hh;
    public float lScale, nScale, sScale, xsScale, xxsScale;
    public float lW, nH, sHW, sHH, xsW, xsHH;

    public PCCardSprite(Drawable[] drawables, float lScale, float nScale, float sScale, float xsScale, float xxsScale) {
        this.drawables = drawables;
        this.lScale = lScale;
        this.nScale = nScale;
        this.sScale = sScale;
        this.xsScale = xsScale;
        this.xxsScale = xxsScale;
        w = drawables[0].getMinWidth();
        h = drawables[0].getMinHeight();
        hw = w / 2;
        hh = h / 2;
        lW = w * lScale;
        nH = h * nScale;
        sHW = hw * sScale;
        sHH = hh * sScale;
        xsW = w * xsScale;
        xsHH = hh * xsScale;
    }

    public Drawable[] getDrawables() {
        return drawables;
    }

    public Drawable getBackDrawable() {
        return drawables[drawables.length - 1];
    }

    /**
     * A card that is not open shows the back whatever its id.
     */
    public PCCard createCard(byte id, boolean open) {
        return new PCCard(this, id, open);
    }
}
