/*
 * Adapts the static LeaderboardActivity.defaultValue into a stateless Kotlin Function1, so it can
 * stand in for a one-argument lambda; the return value is passed through as an Object.
 */
package app.home;

import app.model.ReadingRank;

import com.belrorix.android.ui.LeaderboardActivity;

import kotlin.jvm.functions.Function1;

public final class LeaderboardDefaultMapper implements Function1 {
   public LeaderboardDefaultMapper() {}

   /**
    * A non-ReadingRank value throws ClassCastException; null reaches defaultValue as is.
    */
   @Override
   public final Object invoke(Object value) {
      return LeaderboardActivity.defaultValue((ReadingRank) value);
   }
}
