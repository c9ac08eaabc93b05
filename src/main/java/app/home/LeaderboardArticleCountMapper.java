/*
 * Exposes the static LeaderboardActivity.articleCountValue as a stateless Kotlin Function1,
 * passing its result back as an Object, for code that takes a one-argument lambda.
 */
package app.home;

import app.model.ReadingRank;

import com.belrorix.android.ui.LeaderboardActivity;

import kotlin.jvm.functions.Function1;

public final class LeaderboardArticleCountMapper implements Function1 {
   public LeaderboardArticleCountMapper() {}

   /**
    * Values other than ReadingRank fail the cast; null goes to articleCountValue.
    */
   @Override
   public final Object invoke(Object value) {
      return LeaderboardActivity.articleCountValue((ReadingRank) value);
   }
}
