/*
 * Turns the static LeaderboardActivity.accuracyValue into a stateless Kotlin Function1, so it can
 * be passed as a one-argument lambda; its result comes back unchanged as an Object.
 */
package app.home;

import app.model.ReadingRank;

import com.belrorix.android.ui.LeaderboardActivity;

import kotlin.jvm.functions.Function1;

public final class LeaderboardAccuracyMapper implements Function1 {
   public LeaderboardAccuracyMapper() {}

   /**
    * Non-ReadingRank input throws ClassCastException before accuracyValue runs; null passes through
    * unchanged.
    */
   @Override
   public final Object invoke(Object value) {
      return LeaderboardActivity.accuracyValue((ReadingRank) value);
   }
}
