/*
 * Wraps the static LeaderboardActivity.readingTimeValue as a stateless Kotlin Function1, so it can
 * be supplied wherever a one-argument lambda is taken; the result is returned untouched as an
 * Object.
 */
package app.home;

import app.model.ReadingRank;

import com.belrorix.android.ui.LeaderboardActivity;

import kotlin.jvm.functions.Function1;

public final class LeaderboardReadingTimeMapper implements Function1 {
   public LeaderboardReadingTimeMapper() {}

   /**
    * Any value that is not a ReadingRank throws ClassCastException; null reaches readingTimeValue.
    */
   @Override
   public final Object invoke(Object value) {
      return LeaderboardActivity.readingTimeValue((ReadingRank) value);
   }
}
