/*
 * Builds and returns a fresh AnteaterViewModel on every invoke call; the factory itself keeps no
 * state.
 */
package app.home;

import com.belrorix.android.model.AnteaterViewModel;

import kotlin.jvm.functions.Function0;

public final class AnteaterViewModelFactory implements Function0 {
   public AnteaterViewModelFactory() {}

   @Override
   public final Object invoke() {
      return new AnteaterViewModel();
   }
}
