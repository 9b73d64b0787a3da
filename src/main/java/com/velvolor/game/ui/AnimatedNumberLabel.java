package com.velvolor.game.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.kotcrab.vis.ui.widget.VisLabel;

/**
 * A label showing a number that counts up or down to each new value (see AnimatedNumber).
 * Subclasses change how a value reads by overriding formatValue.
 */
public class AnimatedNumberLabel extends VisLabel {
    private final AnimatedNumber animatedNumber;

    public AnimatedNumberLabel(long value, Label.LabelStyle style) {
        super("", style);
        animatedNumber = new AnimatedNumber(value);
        setText(formatValue(value));
    }

    public AnimatedNumberLabel(long value, String styleName) {
        super("", styleName);
        animatedNumber = new AnimatedNumber(value);
        setText(formatValue(value));
    }

    public AnimatedNumber getAnimatedNumber() {
        return animatedNumber;
    }

    public long getValue() {
        return animatedNumber.getValue();
    }

    public void setValue(long value) {
        animatedNumber.setValue(value);
    }

    /**
     * Jumps to the value without counting.
     */
    public void finishAnimation() {
        animatedNumber.finish();
        setText(formatValue(animatedNumber.getValue()));
    }

    public String formatValue(long value) {
        return animatedNumber.format(value);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (animatedNumber.act(delta)) {
            setText(formatValue(animatedNumber.getShownValue()));
        }
    }
}
