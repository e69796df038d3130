/*
 * Holds a timed promotion and shifts its server start time onto the local clock, so computeState
 * can classify any local timestamp as coming, active or expired.
 */
package com.velvolor.game.core.slot;

import java.util.Date;

public class Promotion {

    public static int STATE_COMING = 0;
    public static int STATE_ACTIVE = 1;
    public static int STATE_EXPIRED = 2;

    public final Date startTime;

    public final long duration;

    public final long localStartTime;
    public final long localEndTime;

    public int lastState;

    public final String title;

    public Promotion(Date startTime, long serverOffset, long duration, String title) {
        this.startTime = startTime;
        this.duration = duration;
        this.title = title;

        // Server start 10000 with offset 500 gives local start 9500; a duration of 2000 then ends
        // at 11500.
        localStartTime = startTime.getTime() - serverOffset;
        localEndTime = localStartTime + duration;
    }

    public int computeState(long localNow) {
        // The end is checked first, so a time equal to the end counts as expired, while one equal
        // to the start counts as active.
        if (localEndTime <= localNow) {
            return STATE_EXPIRED;
        }

        if (localStartTime <= localNow) {
            return STATE_ACTIVE;
        }

        return STATE_COMING;
    }
}
