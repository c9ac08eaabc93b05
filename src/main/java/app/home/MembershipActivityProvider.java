/*
 * Delegates every invoke to MembershipActivity.provide(), giving that static call a no-argument
 * function shape.
 */
package app.home;

import com.belrorix.android.ui.MembershipActivity;

import kotlin.jvm.functions.Function0;

public final class MembershipActivityProvider implements Function0 {
   public MembershipActivityProvider() {}

   @Override
   public final Object invoke() {
      return MembershipActivity.provide();
   }
}
