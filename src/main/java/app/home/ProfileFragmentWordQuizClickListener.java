/*
 * Binds clicks to ProfileFragment.onWordQuizClicked through a public final field fixed at
 * construction. Other code can read which fragment it targets, and a null fragment fails only when
 * clicked.
 */
package app.home;

import android.view.View;

import com.belrorix.android.ui.ProfileFragment;

public final class ProfileFragmentWordQuizClickListener implements View.OnClickListener {
   public final ProfileFragment fragment;

   public ProfileFragmentWordQuizClickListener(ProfileFragment fragment) {
      // Every click goes to the fragment; the clicked view is never passed on.
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      this.fragment.onWordQuizClicked();
   }
}
