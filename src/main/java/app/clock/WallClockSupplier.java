/*
 * A Dagger factory that returns a new WallClock from get, createWallClock or newWallClock. Only
 * the supplier is shared, as one instance kept in a nested holder.
 */
package app.clock;

import dagger.internal.Factory;

public final class WallClockSupplier implements Factory {

    @Override
    public Object get() {
        return newWallClock();
    }

    public WallClockSupplier() {
    }

    public static WallClockSupplier getInstance() {
        return WallClockSupplier.WallClockHolder.getInstance();
    }

    public static Clock newWallClock() {
        return new WallClock();
    }

    /**
     * INSTANCE is created when this holder is first initialized, which the first getInstance call
     * triggers.
     */
    public static final class WallClockHolder {
        public static final WallClockSupplier INSTANCE = new WallClockSupplier();

        public static WallClockSupplier getInstance() {
            return WallClockSupplier.WallClockHolder.INSTANCE;
        }
    }

    public Clock createWallClock() {
        return newWallClock();
    }
}
