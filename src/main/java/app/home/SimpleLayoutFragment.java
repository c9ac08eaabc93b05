/*
 * Fragment whose view is just the inflated fragment_simple_layout resource; onViewCreated adds
 * nothing, so the screen shows only what that layout declares.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.fragment.app.Fragment;

import com.belrorix.android.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 1)
public final class SimpleLayoutFragment extends Fragment {
   public static final int STABILITY_FLAGS = 0;

   @Override
   @Nullable
   public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup group, @Nullable Bundle bundle) {
      // attachToRoot is false because the fragment manager adds the returned view to the container
      // itself; passing true would attach it twice.
      return inflater.inflate(R.layout.fragment_simple_layout, group, false);
   }

   @Override
   public void onViewCreated(@NotNull View view, @Nullable Bundle bundle) {}
}
