/*
 * Sends each click to ProfileFragment.onMembershipClicked through a public final field set once at
 * construction. The clicked view is unused, so one instance can be shared by several views.
 */
package app.home;

import android.view.View;

import com.belrorix.android.ui.ProfileFragment;

public final class ProfileFragmentMembershipClickListener implements View.OnClickListener {
   public final ProfileFragment fragment;

   public ProfileFragmentMembershipClickListener(ProfileFragment fragment) {
      // Keeps the fragment reachable for as long as this listener stays attached.
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      this.fragment.onMembershipClicked();
   }
}
