package app.home;

import com.belrorix.android.ui.MembershipCenterActivity;

import kotlin.jvm.functions.Function0;

public final class MembershipCenterActivityProvider implements Function0 {
   public MembershipCenterActivityProvider() {}

   /**
    * MembershipCenterActivity.provide() runs on every invoke; this class retains no result.
    */
   @Override
   public final Object invoke() {
      return MembershipCenterActivity.provide();
   }

   public MembershipCenterActivityProvider(int i) {}
}
