/*
 * Adapts SocialLocationActivity.provide() to Function0, calling it on every invoke and returning
 * the value unchanged.
 */
package app.home;

import com.belrorix.android.ui.SocialLocationActivity;

import kotlin.jvm.functions.Function0;

public final class SocialLocationActivityProvider implements Function0 {
   public SocialLocationActivityProvider() {}

   @Override
   public final Object invoke() {
      return SocialLocationActivity.provide();
   }
}
