package app.home;

import android.view.View;

import com.belrorix.android.ui.WordQuizActivity;

public final class WordQuizClickListener implements View.OnClickListener {
   public WordQuizClickListener() {}

   /**
    * Holds no state; the clicked view goes to WordQuizActivity.handleClick unchanged.
    */
   @Override
   public final void onClick(View view) {
      WordQuizActivity.handleClick(view);
   }

   public WordQuizClickListener(int i) {}
}
