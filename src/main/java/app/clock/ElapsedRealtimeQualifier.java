/*
 * An injection qualifier that selects the since-boot Clock binding in Clocks.
 */
package app.clock;

import javax.inject.Qualifier;

@Qualifier
public @interface ElapsedRealtimeQualifier {
}
