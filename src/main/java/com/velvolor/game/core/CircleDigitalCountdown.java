/*
 * Adds a centred seconds readout to the ring countdown. The label only changes when the
 * whole-second value changes, so text is not rebuilt every frame.
 */
package com.velvolor.game.core;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.kotcrab.vis.ui.widget.VisLabel;

public class CircleDigitalCountdown extends CircleCountdown {

    private final VisLabel label = new VisLabel("", "utm-neutra-large");
    private int remainSeconds;

    public CircleDigitalCountdown(long duration) {
        super(duration);
        init();
    }

    public CircleDigitalCountdown(long duration, TextureRegion ring) {
        super(duration, ring);
        init();
    }

    protected void init() {
        label.setAlignment(Align.center);
        // With zero size, the label's centre is a single point that sizeChanged pins to the middle
        // of the ring.
        label.setSize(0, 0);
        addActor(label);
    }

    protected void sizeChanged() {
        super.sizeChanged();
        label.setPosition(getWidth() * 0.5f, getHeight() * 0.5f, Align.center);
    }

    public void act(float delta) {
        super.act(delta);
        // Integer division truncates: 4999 ms left gives 4, and 999 ms gives 0.
        final int newSeconds = (int) ((duration - getPassed()) / 1000L);
        // remainSeconds starts at 0, so the first update happens once the computed value differs
        // from 0.
        if (remainSeconds != newSeconds) {
            remainSeconds = newSeconds;
            updateText(newSeconds);
        }
    }

    protected void updateText(int seconds) {
        label.setText(String.valueOf(seconds));
    }

}
