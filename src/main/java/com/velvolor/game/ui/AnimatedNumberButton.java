package com.velvolor.game.ui;

import com.kotcrab.vis.ui.widget.VisTextButton;

/**
 * A text button whose caption is a number that counts up or down to each new value (see
 * AnimatedNumber).
 */
public class AnimatedNumberButton extends VisTextButton {
    private final AnimatedNumber animatedNumber;

    public AnimatedNumberButton(long value, VisTextButtonStyle style) {
        super("", style);
        animatedNumber = new AnimatedNumber(value);
        setText(animatedNumber.format(value));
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

    @Override
    public void act(float delta) {
        super.act(delta);
        if (animatedNumber.act(delta)) {
            setText(animatedNumber.format(animatedNumber.getShownValue()));
        }
    }
}
