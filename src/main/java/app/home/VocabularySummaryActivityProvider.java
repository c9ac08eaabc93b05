/*
 * Wraps VocabularySummaryActivity.provide() as a no-argument function; the static call is repeated
 * each time invoke runs.
 */
package app.home;

import com.belrorix.android.ui.VocabularySummaryActivity;

import kotlin.jvm.functions.Function0;

public final class VocabularySummaryActivityProvider implements Function0 {
   public VocabularySummaryActivityProvider() {}

   @Override
   public final Object invoke() {
      return VocabularySummaryActivity.provide();
   }
}
