/*
 * Exposes the static MainActivity.provideApi as a Kotlin Function0, so whoever invokes it decides
 * when the call runs; the result passes back unchanged.
 */
package app.home;

import com.belrorix.android.ui.MainActivity;

import kotlin.jvm.functions.Function0;

public final class MainActivityApiProvider implements Function0 {
   public MainActivityApiProvider() {}

   /**
    * Builds the result through MainActivity.provideApi() on every single invoke.
    */
   @Override
   public final Object invoke() {
      return MainActivity.provideApi();
   }
}
