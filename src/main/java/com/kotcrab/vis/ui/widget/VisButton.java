package com.kotcrab.vis.ui.widget;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.kotcrab.vis.ui.VisUI;

/**
 * A Button whose style comes from the VisUI skin unless one is given (the served VisUI has none).
 */
public class VisButton extends Button {
    public VisButton() {
        super(VisUI.getSkin());
    }

    public VisButton(String styleName) {
        super(VisUI.getSkin(), styleName);
    }

    public VisButton(ButtonStyle style) {
        super(style);
    }
}
