package app.home;

import app.model.ReadingRank;

import com.belrorix.android.ui.LeaderboardActivity;

import kotlin.jvm.functions.Function1;

public final class LeaderboardScoreMapper implements Function1 {
   public LeaderboardScoreMapper() {}

   /**
    * A non-ReadingRank value throws ClassCastException; null reaches rankScore as is.
    */
   @Override
   public final Object invoke(Object value) {
      return LeaderboardActivity.rankScore((ReadingRank) value);
   }

   public LeaderboardScoreMapper(int i) {}
}
