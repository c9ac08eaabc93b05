/*
 * Turns the static MainActivity.provideGson into a no-argument Kotlin Function0, deferring the
 * call to its invoker and returning the result unchanged.
 */
package app.home;

import com.belrorix.android.ui.MainActivity;

import kotlin.jvm.functions.Function0;

public final class MainActivityGsonProvider implements Function0 {
   public MainActivityGsonProvider() {}

   /**
    * MainActivity.provideGson() runs per invoke; this class keeps no state.
    */
   @Override
   public final Object invoke() {
      return MainActivity.provideGson();
   }
}
