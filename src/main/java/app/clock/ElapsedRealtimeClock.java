/*
 * A Clock that reads Android's milliseconds since boot, which keep counting through deep sleep.
 */
package app.clock;

import android.os.SystemClock;

public class ElapsedRealtimeClock implements Clock {
    public ElapsedRealtimeClock() {
    }

    @Override public long now() {
        return SystemClock.elapsedRealtime();
    }
}
