/*
 * Shows a countdown as a ring that shrinks as time runs out, and removes itself when the time is
 * used up. Each act call reads the elapsed time from the base countdown and turns it into the
 * fraction left. That fraction sets both the ring's sweep and its colour, which blinks during the
 * second half. draw paints the ring first, then the base class draws any child actors on top.
 */
package com.velvolor.game.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.velvolor.game.GU;
import com.velvolor.game.drawable.RadialSprite;

public class CircleCountdown extends AbstractCountdown {

    private final RadialSprite sprite;

    private static final Color offColor = new Color(0x790808aa);
    private static final Color normalColor = new Color(Color.WHITE);

    public CircleCountdown(long duration) {
        // The skin drawable must be a TextureRegionDrawable, or this cast throws
        // ClassCastException.
        this(duration, ((TextureRegionDrawable) GU.getDrawable("circle104line")).getRegion());
    }

    public CircleCountdown(long duration, TextureRegion ring) {
        super(duration);
        sprite = new RadialSprite(ring, false);
    }

    public void act(float delta) {
        super.act(delta);
        final long passed = getPassed();
        // The fraction still remaining: duration 10000 and 2500 passed gives 0.75.
        final float fractionLeft = (float) (duration - passed) / duration;
        if (fractionLeft > 0) {
            // Milliseconds into the current second. The blink test below uses offColor for 250–499
            // and 750–999, so the ring flashes twice a second: 300 or 800 is off, while 100 or 600
            // is normal.
            final long secondTime = passed % 1000L;
            // Blink during the second half of the countdown
            if (fractionLeft <= 0.5f && (secondTime >= 750L
                    || secondTime < 500L && secondTime >= 250L)) {
                sprite.setColor(offColor);
            } else {
                sprite.setColor(normalColor);
            }
            sprite.setPercent(fractionLeft);
        } else {
            // Runs on the first frame where passed reaches duration, for example 10000 passed of
            // 10000.
            onFinished();
        }
    }

    public void onFinished() {
        remove();
    }

    public void draw(Batch batch, float parentAlpha) {
        sprite.draw(batch, getX(), getY(), getWidth(), getHeight());
        // Drawing the ring before super.draw keeps child actors, such as a label, above it.
        super.draw(batch, parentAlpha);
    }

    public RadialSprite getSprite() {
        return sprite;
    }

}
