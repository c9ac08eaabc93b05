package app.clock;

import X6.d_2;

/**
 * Marks the Clock from Clocks.elapsedClock, keeping it apart from the wall-clock one.
 */
@d_2
public @interface ElapsedRealtimeQualifier {
}
