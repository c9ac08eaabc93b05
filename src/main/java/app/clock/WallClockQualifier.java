/*
 * An injection qualifier that selects the wall-time Clock binding in Clocks.
 */
package app.clock;

import javax.inject.Qualifier;

@Qualifier
public @interface WallClockQualifier {
}
