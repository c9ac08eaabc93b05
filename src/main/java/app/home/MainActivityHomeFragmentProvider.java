/*
 * Presents the static MainActivity.provideHomeFragment as a Kotlin Function0, so the call runs
 * only when invoked and its result is returned as an Object.
 */
package app.home;

import com.belrorix.android.ui.MainActivity;

import kotlin.jvm.functions.Function0;

public final class MainActivityHomeFragmentProvider implements Function0 {
   public MainActivityHomeFragmentProvider() {}

   /**
    * Each invoke asks MainActivity.provideHomeFragment() anew; no value is cached.
    */
   @Override
   public final Object invoke() {
      return MainActivity.provideHomeFragment();
   }
}
