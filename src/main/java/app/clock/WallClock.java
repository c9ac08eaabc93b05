/*
 * A Clock that returns System.currentTimeMillis, which is wall time and can jump when reset.
 */
package app.clock;

public class WallClock implements Clock {
    public WallClock() {
    }

    @Override public long now() {
        return System.currentTimeMillis();
    }
}
