package app.clock;

import X6.d_2;

/**
 * Marks the Clock from Clocks.wallClock, keeping it apart from the elapsed-time one.
 */
@d_2
public @interface WallClockQualifier {
}
