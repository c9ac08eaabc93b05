/*
 * Connects a view click to ProfileFragment.onEditProfileClicked. The target is a public final
 * field set by the only constructor, so a null fragment throws NullPointerException only when a
 * click arrives.
 */
package app.home;

import android.view.View;

import com.belrorix.android.ui.ProfileFragment;

public final class ProfileFragmentEditProfileClickListener implements View.OnClickListener {
   public final ProfileFragment fragment;

   public ProfileFragmentEditProfileClickListener(ProfileFragment fragment) {
      // Holds the fragment strongly; every click calls it, ignoring which view fired.
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      this.fragment.onEditProfileClicked();
   }
}
