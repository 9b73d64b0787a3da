package com.velvolor.game.ui;

import com.velvolor.util.StringUtil;

/**
 * A number shown by a label or button that runs from the value it shows to a new value over a
 * short time (1 s unless set), and the money format it is shown in.
 */
public class AnimatedNumber {
    private long value;
    private long from;
    private long shown;
    private long actDuration = 1000;
    private float elapsed;
    private boolean formatLongMoney;

    public AnimatedNumber(long value) {
        this.value = from = shown = value;
    }

    public void setActDuration(long milliseconds) {
        actDuration = milliseconds;
    }

    public void setFormatLongMoney(boolean formatLongMoney) {
        this.formatLongMoney = formatLongMoney;
    }

    public long getValue() {
        return value;
    }

    /**
     * The run starts from the value shown now, so a change during a run carries on from there.
     */
    public void setValue(long value) {
        from = shown;
        this.value = value;
        elapsed = 0;
    }

    public void finish() {
        from = shown = value;
    }

    public long getShownValue() {
        return shown;
    }

    /**
     * Advances the run; true when the shown value changed.
     */
    public boolean act(float delta) {
        if (shown == value) return false;
        elapsed += delta * 1000;
        shown = elapsed >= actDuration ? value : from + Math.round((value - from) * (double) (elapsed / actDuration));
        return true;
    }

    public String format(long v) {
        return formatLongMoney ? StringUtil.formatLongMoney(v) : StringUtil.formatMoney(v);
    }
}
