/*
 * A Dagger factory that returns a new ElapsedRealtimeClock from get, createElapsedClock or
 * newElapsedClock. Only the supplier itself is shared, as one instance kept in a nested holder.
 */
package app.clock;

import dagger.internal.Factory;

public final class ElapsedClockSupplier implements Factory {

    @Override
    public Object get() {
        return newElapsedClock();
    }

    public ElapsedClockSupplier() {
    }

    public static ElapsedClockSupplier getInstance() {
        return ElapsedClockSupplier.ElapsedClockHolder.getInstance();
    }

    public static Clock newElapsedClock() {
        return new ElapsedRealtimeClock();
    }

    /**
     * INSTANCE is built when this holder class is first initialized, which the first getInstance
     * call triggers.
     */
    public static final class ElapsedClockHolder {
        public static final ElapsedClockSupplier INSTANCE = new ElapsedClockSupplier();

        public static ElapsedClockSupplier getInstance() {
            return ElapsedClockSupplier.ElapsedClockHolder.INSTANCE;
        }
    }

    public Clock createElapsedClock() {
        return newElapsedClock();
    }
}
