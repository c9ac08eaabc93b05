package app.home;

import com.belrorix.android.ui.MembershipDetailActivity;

import kotlin.jvm.functions.Function0;

public final class MembershipCenterActivityProvider implements Function0 {
   public MembershipCenterActivityProvider() {}

   /**
    * MembershipDetailActivity.provide() runs on every invoke; this class retains no result.
    */
   @Override
   public final Object invoke() {
      return MembershipDetailActivity.provide();
   }
}
