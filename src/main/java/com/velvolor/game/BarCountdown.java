/*
 * A timed progress bar widget that stacks three layers: a background image, a foreground image
 * inside a clipping group, and a centred label. On each act tick it asks the base countdown how
 * much time has passed and widens the clip group in proportion to the elapsed share of the
 * duration, so more of the foreground shows over time. Once the elapsed time reaches the duration,
 * it marks itself finished and calls onFinished, and act stops updating after that.
 */
package com.velvolor.game;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.core.AbstractCountdown;
import com.velvolor.game.ui.ClipGroup;
import com.kotcrab.vis.ui.widget.VisLabel;

public class BarCountdown extends AbstractCountdown {

    private final Image bg, fg;
    private final ClipGroup fgClipGroup = new ClipGroup();
    private boolean finished = false;
    private final Label label;

    public BarCountdown(long duration, Drawable bg, Drawable fg) {
        super(duration);
        this.bg = new Image(bg);
        this.fg = new Image(fg);

        fgClipGroup.addActor(this.fg);
        label = new VisLabel("", "n-b-medium-yellow");
        label.setAlignment(Align.center);

        this.addActor(this.bg);
        this.addActor(fgClipGroup);
        this.addActor(label);
    }

    public BarCountdown(long duration) {
        this(duration,GU.getDrawable("bar_countdown_bg"), GU.getDrawable("bar_countdown_fg"));
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        bg.setSize(getWidth(), getHeight());
        fg.setSize(getWidth(), getHeight());
        label.setSize(getWidth(), getHeight());
        // Only the clip group's height follows the bar here, because update owns its width and
        // sets it from progress on every tick.
        fgClipGroup.setHeight(this.getHeight());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (finished) return;
        update(getPassed());
    }

    protected void update(long passed) {
        float progress;
        // Elapsed time at or past the duration is capped at full progress, so the clip never grows
        // wider than the bar plus one pixel.
        if (passed >= duration) {
            progress = 1;
        } else {
            // Example: duration 4000 and passed 1000 give progress 0.25.
            progress = (float) passed / (float) duration;
        }
        // Setting finished here makes act skip update from then on, so onFinished runs once
        // through that path.
        if (progress == 1) {
            finished = true;
            this.onFinished();
        }
        float clipWidth = progress * this.getWidth();
        // With progress 0.25 and width 200, the clip width is 50 + 1 = 51.
        fgClipGroup.setWidth(clipWidth + 1);
    }

    public Label getLabel() {
        return label;
    }

    public Image getBg() {
        return bg;
    }

    public Image getFg() {
        return fg;
    }

    /**
     * Empty hook for subclasses, called when progress first reaches 1.
     */
    public void onFinished() {
    }


}
