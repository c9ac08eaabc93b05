/*
 * Exposes VocabularyLearnActivity.provide() as a Function0, calling it on each invoke and keeping
 * nothing.
 */
package app.home;

import com.belrorix.android.ui.VocabularyLearnActivity;

import kotlin.jvm.functions.Function0;

public final class VocabularyLearnActivityProvider implements Function0 {
   public VocabularyLearnActivityProvider() {}

   @Override
   public final Object invoke() {
      return VocabularyLearnActivity.provide();
   }
}
