/*
 * Returns a newly constructed AnteaterViewModel from every invoke call; no instance is cached or
 * shared here.
 */
package app.home;

import com.belrorix.android.model.AnteaterViewModel;

import kotlin.jvm.functions.Function0;

public final class AnteaterViewModelProvider implements Function0 {
   public AnteaterViewModelProvider() {}

   @Override
   public final Object invoke() {
      return new AnteaterViewModel();
   }
}
