/*
 * Function0 whose invoke returns the current result of SplashActivity.provide(), with no caching.
 */
package app.home;

import com.belrorix.android.ui.SplashActivity;

import kotlin.jvm.functions.Function0;

public final class SplashActivityProvider implements Function0 {
   public SplashActivityProvider() {}

   @Override
   public final Object invoke() {
      return SplashActivity.provide();
   }
}
