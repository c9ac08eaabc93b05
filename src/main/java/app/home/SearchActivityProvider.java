/*
 * Lets SearchActivity.provide() be passed around as a Function0, evaluated again on each invoke.
 */
package app.home;

import com.belrorix.android.ui.SearchActivity;

import kotlin.jvm.functions.Function0;

public final class SearchActivityProvider implements Function0 {
   public SearchActivityProvider() {}

   @Override
   public final Object invoke() {
      return SearchActivity.provide();
   }
}
