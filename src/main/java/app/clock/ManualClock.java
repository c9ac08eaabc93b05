/*
 * A Clock that returns a stored time moved forward by advance or tick. The AtomicLong keeps reads
 * and additions from several threads consistent.
 */
package app.clock;

import java.util.concurrent.atomic.AtomicLong;

public class ManualClock implements Clock {
    public final AtomicLong time;

    public ManualClock(long initialTime) {
        time = new AtomicLong(initialTime);
    }

    @Override public long now() {
        return time.get();
    }

    public void advance(long delta) {
        // A delta of zero passes and leaves the time unchanged. Sums past Long.MAX_VALUE wrap
        // negative.
        if (delta < 0) {
            throw new IllegalArgumentException("cannot advance time backwards.");
        }
        time.addAndGet(delta);
    }

    public void tick() {
        advance(1);
    }
}
