/*
 * Every invoke forwards to VocabularyListActivity.provide() and hands back its result without
 * storing it.
 */
package app.home;

import com.belrorix.android.ui.VocabularyListActivity;

import kotlin.jvm.functions.Function0;

public final class VocabularyListActivityProvider implements Function0 {
   public VocabularyListActivityProvider() {}

   @Override
   public final Object invoke() {
      return VocabularyListActivity.provide();
   }
}
