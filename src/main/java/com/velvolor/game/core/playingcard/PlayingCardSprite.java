package com.velvolor.game.core.playingcard;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.velvolor.game.core.pc.PCCardSprite;

/**
 * The playing card deck of deck.atlas: regions card@0 .. card@51 are the faces by client card id
 * (see CardUtil) and card@52 is the back.
 */
public class PlayingCardSprite extends PCCardSprite {

    public PlayingCardSprite(TextureAtlas deck, float lScale, float nScale, float sScale, float xsScale, float xxsScale) {
        super(load(deck), lScale, nScale, sScale, xsScale, xxsScale);
    }

    private static Drawable[] load(TextureAtlas deck) {
        Drawable[] drawables = new Drawable[CardUtil.CLOSED_CARD_ID + 1];
        for (int id = 0; id < drawables.length; id++) {
            drawables[id] = new TextureRegionDrawable(deck.findRegion("card@" + id));
        }
        return drawables;
    }
}
