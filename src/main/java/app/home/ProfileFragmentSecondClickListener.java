package app.home;

import android.view.View;

import com.belrorix.android.ui.ProfileFragment;

public final class ProfileFragmentSecondClickListener implements View.OnClickListener {
   public final ProfileFragment fragment;

   public ProfileFragmentSecondClickListener(ProfileFragment fragment) {
      // Keeps the fragment reachable for as long as this listener stays attached.
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      this.fragment.onSecondEntryClicked();
   }
}
