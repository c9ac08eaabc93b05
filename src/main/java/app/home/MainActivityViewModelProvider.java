/*
 * Wraps the static MainActivity.provideViewModel as a no-argument Kotlin Function0, leaving the
 * timing of the call to whoever invokes it and returning its result as given.
 */
package app.home;

import com.belrorix.android.ui.MainActivity;

import kotlin.jvm.functions.Function0;

public final class MainActivityViewModelProvider implements Function0 {
   public MainActivityViewModelProvider() {}

   /**
    * MainActivity.provideViewModel() is called again each time; nothing is held.
    */
   @Override
   public final Object invoke() {
      return MainActivity.provideViewModel();
   }
}
