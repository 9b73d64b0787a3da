package com.velvolor.game.core.slot;

import java.util.Date;

/**
 * A timed slot event (for example "x2" winnings) announced by SLOT_GAME.GET_PROMOTION. Its window
 * is kept in local time: the server's start less the server-minus-local clock offset, plus the
 * duration.
 */
public class Promotion {
    public static final int STATE_COMMING = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_EXPIRED = 2;

    public final String title;
    public final Date startTime;
    public final long localStartTime;
    public final long localEndTime;
    /** The state last shown, kept by the promotion's presenter. */
    public int lastState;

    public Promotion(Date startTime, long serverTimeOffset, long duration, String title) {
        this.startTime = startTime;
        this.title = title;
        this.localStartTime = startTime.getTime() - serverTimeOffset;
        this.localEndTime = localStartTime + duration;
    }

    public int computeState(long now) {
        if (now < localStartTime) {
            return STATE_COMMING;
        }
        return now < localEndTime ? STATE_ACTIVE : STATE_EXPIRED;
    }
}
