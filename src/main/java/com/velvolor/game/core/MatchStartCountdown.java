/*
 * Seconds-only countdown shown at match start: a large number centred above the actor's origin and
 * a caption on a headline background below it.
 */
package com.velvolor.game.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.kotcrab.vis.ui.widget.VisLabel;

public class MatchStartCountdown extends DigitalCountdown {

    public MatchStartCountdown(long duration, String text) {
        // label is the inherited field that DigitalCountdown receives here.
        super(duration, null, new VisLabel("", "n-b-xx-large"));
        label.setAlignment(Align.center);
        label.setSize(240, 240);
        // The digits sit 48 above the origin and the caption sits 40 below it, both centred
        // horizontally on the origin.
        label.setPosition(0, 48, Align.center);

        // Only seconds are shown.
        setShowHour(false);
        setShowMinute(false);

        final Label.LabelStyle textStyle = new Label.LabelStyle();
        textStyle.background = GU.tint("bg_headline", Color.WHITE);
        // These widths act as padding, so the caption has 64 px on each side and 4 px above and
        // below inside the background.
        textStyle.background.setLeftWidth(64);
        textStyle.background.setRightWidth(64);
        textStyle.background.setTopHeight(4);
        textStyle.background.setBottomHeight(4);
        textStyle.font = GU.getFont("large");

        final Label textLabel = new Label(text, textStyle);
        textLabel.setPosition(0, -40, Align.center);
        addActor(textLabel);
    }

}
