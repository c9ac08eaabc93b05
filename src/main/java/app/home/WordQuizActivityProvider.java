/*
 * Function0 adapter that returns WordQuizActivity.provide() afresh on every invoke.
 */
package app.home;

import com.belrorix.android.ui.WordQuizActivity;

import kotlin.jvm.functions.Function0;

public final class WordQuizActivityProvider implements Function0 {
   public WordQuizActivityProvider() {}

   @Override
   public final Object invoke() {
      return WordQuizActivity.provide();
   }
}
