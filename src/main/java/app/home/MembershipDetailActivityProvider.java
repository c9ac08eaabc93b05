/*
 * Wraps MembershipDetailActivity.provide() in a Function0; every invoke repeats the call and
 * returns its value without keeping it.
 */
package app.home;

import com.belrorix.android.ui.MembershipDetailActivity;

import kotlin.jvm.functions.Function0;

public final class MembershipDetailActivityProvider implements Function0 {
   public MembershipDetailActivityProvider() {}

   @Override
   public final Object invoke() {
      return MembershipDetailActivity.provide();
   }
}
