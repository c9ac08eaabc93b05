/*
 * Dagger module that binds Clock to a new WallClock or ElapsedRealtimeClock, chosen by qualifier,
 * on each provision.
 */
package app.clock;

import dagger.Module;
import dagger.Provides;

@Module
public abstract class Clocks {
    @Provides
    @WallClockQualifier
    public static Clock wallClock() {
        return new WallClock();
    }

    @Provides
    @ElapsedRealtimeQualifier
    public static Clock elapsedClock() {
        return new ElapsedRealtimeClock();
    }
}
