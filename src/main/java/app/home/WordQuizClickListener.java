package app.home;

import android.view.View;

import com.belrorix.android.ui.WordQuizActivity;

public final class WordQuizClickListener implements View.OnClickListener {
   public WordQuizClickListener() {}

   /**
    * Holds no state; the clicked view goes to WordQuizActivity.onPronunciationClick unchanged.
    */
   @Override
   public final void onClick(View view) {
      WordQuizActivity.onPronunciationClick(view);
   }
}
