package app.home;

import com.belrorix.android.ui.MainActivity;

import kotlin.jvm.functions.Function0;

public final class MainActivityRouteProvider implements Function0 {
   public MainActivityRouteProvider() {}

   /**
    * Each invoke asks MainActivity.provideHomeFragment() anew; no value is cached.
    */
   @Override
   public final Object invoke() {
      return MainActivity.provideHomeFragment();
   }
}
