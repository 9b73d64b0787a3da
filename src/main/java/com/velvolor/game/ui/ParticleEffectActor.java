package com.velvolor.game.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Plays a particle effect file whose images come from an atlas. The effect starts at once, is
 * positioned through getEffect() in the parent's coordinates, and the actor removes itself when
 * the effect has completed.
 */
public class ParticleEffectActor extends Actor {

    private final ParticleEffect effect = new ParticleEffect();

    public ParticleEffectActor(String pFile, TextureAtlas atlas) {
        effect.load(Gdx.files.internal(pFile), atlas);
        effect.start();
    }

    public ParticleEffect getEffect() {
        return effect;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        effect.update(delta);
        if (effect.isComplete()) {
            remove();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        effect.draw(batch);
    }
}
