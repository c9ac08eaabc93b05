package app.home;

import app.model.ReadingRank;

import com.belrorix.android.ui.LeaderboardActivity;

import kotlin.jvm.functions.Function1;

public final class LeaderboardScoreMapper implements Function1 {
   public LeaderboardScoreMapper() {}

   /**
    * A non-ReadingRank value throws ClassCastException; null reaches defaultValue as is.
    */
   @Override
   public final Object invoke(Object value) {
      return LeaderboardActivity.defaultValue((ReadingRank) value);
   }

   public LeaderboardScoreMapper(int i) {}
}
