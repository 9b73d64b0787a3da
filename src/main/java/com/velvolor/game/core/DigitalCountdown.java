package com.velvolor.game.core;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.kotcrab.vis.ui.widget.VisLabel;

/**
 * Countdown shown as digits: "H:MM:SS" with hours, "MM:SS" by default, or the plain number of
 * seconds when minutes are hidden too. The optional background is drawn under the label.
 */
public class DigitalCountdown extends AbstractCountdown {
    protected Label label;
    private boolean showHour = false;
    private boolean showMinute = true;
    /**
     * The seconds the label shows; -1 until the first act.
     */
    private long remainSeconds = -1;

    public DigitalCountdown(long duration) {
        this(duration, null, new VisLabel("", "medium"));
        label.setAlignment(Align.center);
    }

    public DigitalCountdown(long duration, Actor bg, Label label) {
        super(duration);
        this.label = label;
        if (bg != null) {
            addActor(bg);
        }
        addActor(label);
        setSize(label.getWidth(), label.getHeight());
    }

    public void setShowHour(boolean showHour) {
        this.showHour = showHour;
        remainSeconds = -1;
    }

    public void setShowMinute(boolean showMinute) {
        this.showMinute = showMinute;
        remainSeconds = -1;
    }

    public void restart(long duration) {
        this.duration = duration;
        startTime = System.currentTimeMillis();
        pausedAt = -1;
        remainSeconds = -1;
    }

    public void pause() {
        if (pausedAt < 0) {
            pausedAt = System.currentTimeMillis();
        }
    }

    /**
     * Whole seconds left, rounded up, so a fresh 10 s countdown reads 10; never below 0.
     */
    public long getRemainSeconds() {
        return Math.max(0, (duration - getPassed() + 999) / 1000);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        long seconds = getRemainSeconds();
        if (seconds != remainSeconds) {
            setRemainSeconds(seconds);
        }
    }

    /**
     * Called on every change of the whole seconds left, 0 included.
     */
    protected void setRemainSeconds(long remainSeconds) {
        this.remainSeconds = remainSeconds;
        if (showHour) {
            label.setText(String.format("%d:%02d:%02d", remainSeconds / 3600, remainSeconds / 60 % 60, remainSeconds % 60));
        } else if (showMinute) {
            label.setText(String.format("%02d:%02d", remainSeconds / 60, remainSeconds % 60));
        } else {
            label.setText(String.valueOf(remainSeconds));
        }
    }

    public Label getLabel() {
        return label;
    }
}
