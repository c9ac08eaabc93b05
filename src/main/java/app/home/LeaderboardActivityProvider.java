/*
 * Presents LeaderboardActivity.provide() as a Function0, repeating the call on every invoke and
 * caching nothing.
 */
package app.home;

import com.belrorix.android.ui.LeaderboardActivity;

import kotlin.jvm.functions.Function0;

public final class LeaderboardActivityProvider implements Function0 {
   public LeaderboardActivityProvider() {}

   @Override
   public final Object invoke() {
      return LeaderboardActivity.provide();
   }
}
