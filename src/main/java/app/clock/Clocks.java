package app.clock;

import y3.h_2;
import y3.i_2;

@h_2
public abstract class Clocks {
    /**
     * Each call builds a new WallClock; the qualifier separates it from elapsedClock.
     */
    @i_2
    @WallClockQualifier
    public static Clock wallClock() {
        return new WallClock();
    }

    @i_2
    @ElapsedRealtimeQualifier
    public static Clock elapsedClock() {
        return new ElapsedRealtimeClock();
    }
}
