/*
 * Turns HistoryActivity.provide() into a Function0 that calls it afresh on each invoke.
 */
package app.home;

import com.belrorix.android.ui.HistoryActivity;

import kotlin.jvm.functions.Function0;

public final class HistoryActivityProvider implements Function0 {
   public HistoryActivityProvider() {}

   @Override
   public final Object invoke() {
      return HistoryActivity.provide();
   }
}
