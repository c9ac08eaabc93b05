/*
 * Each invoke delegates to InterestsActivity.provide() and returns its result; nothing is stored
 * between calls.
 */
package app.home;

import com.belrorix.android.ui.InterestsActivity;

import kotlin.jvm.functions.Function0;

public final class InterestsActivityProvider implements Function0 {
   public InterestsActivityProvider() {}

   @Override
   public final Object invoke() {
      return InterestsActivity.provide();
   }
}
