/*
 * Turns a view click into a call to ProfileFragment.onVersionCheckClicked with a fixed argument.
 * The fragment sits in a public final field set once, and the listener keeps no other state, so
 * one instance may serve any number of views.
 */
package app.home;

import android.view.View;

import com.belrorix.android.ui.ProfileFragment;

public final class ProfileFragmentVersionCheckClickListener implements View.OnClickListener {
   public final ProfileFragment fragment;

   public ProfileFragmentVersionCheckClickListener(ProfileFragment fragment) {
      this.fragment = fragment;
   }

   /**
    * Always passes true, and the clicked view itself is never forwarded.
    */
   @Override
   public final void onClick(View view) {
      this.fragment.onVersionCheckClicked(true);
   }
}
