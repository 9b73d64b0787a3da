package com.velvolor.game.core;

import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * Base of the countdown actors. The time passed is read from the clock, not summed from frames,
 * so a countdown stays right while it is off stage.
 */
public abstract class AbstractCountdown extends Group {
    protected long duration;
    protected long startTime = System.currentTimeMillis();
    /**
     * The clock time the countdown was paused at, or -1 while it runs.
     */
    protected long pausedAt = -1;

    public AbstractCountdown(long duration) {
        this.duration = duration;
    }

    /**
     * Milliseconds since the start, frozen while paused.
     */
    public long getPassed() {
        return (pausedAt >= 0 ? pausedAt : System.currentTimeMillis()) - startTime;
    }
}
