/*
 * Adapts CollectionsActivity.provide() to Function0; each invoke calls it anew and returns its
 * value unchanged.
 */
package app.home;

import com.belrorix.android.ui.CollectionsActivity;

import kotlin.jvm.functions.Function0;

public final class CollectionsActivityProvider implements Function0 {
   public CollectionsActivityProvider() {}

   @Override
   public final Object invoke() {
      return CollectionsActivity.provide();
   }
}
