/*
 * RecyclerView adapter that shows each string of a list in a TextView from the item_string layout
 * and reports taps through a callback. onCreateViewHolder inflates a row and keeps its item_text
 * view in an ItemViewHolder; onBindViewHolder writes the string at the given position and installs
 * a click listener that routes through onItemClick to the handler given at construction.
 */
package app.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.recyclerview.widget.RecyclerView;

import com.belrorix.android.R;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

@StabilityInferred(
   parameters = 0
)
public final class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.ItemViewHolder> {
   @NotNull
   public final List<String> items;
   @NotNull
   public final Function1<String, Unit> itemClickHandler;
   public static final int STABILITY_BITS = 8;

   public StringListAdapter(@NotNull List<String> items, @NotNull Function1<? super String, Unit> itemClickHandler) {
      this.items = items;
      // The cast only narrows the wildcard type for storage; a handler accepting any supertype of
      // String still accepts each item.
      this.itemClickHandler = (Function1<String, Unit>) itemClickHandler;
   }

   /**
    * Static bridge with the same effect as onItemClick; the view argument is unused by both.
    */
   public static void handleItemClick(StringListAdapter adapter, String item, View view) {
      onItemClick(adapter, item, view);
   }

   public static final void onItemClick(StringListAdapter adapter, String item, View view) {
      adapter.itemClickHandler.invoke(item);
   }

   @Override
   public int getItemCount() {
      return this.items.size();
   }

   @Override
   public void onBindViewHolder(@NotNull ItemViewHolder holder, int position) {
      // The item is captured here so the listener reports the string bound now; rebinding the
      // holder to another position replaces the listener.
      String item = this.items.get(position);
      holder.textView.setText(item);
      holder.itemView.setOnClickListener(view -> onItemClick(this, item, view));
   }

   @Override
   @NotNull
   public StringListAdapter.ItemViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
      // Passing parent with attachToRoot false lets the row take layout params from the
      // RecyclerView while the RecyclerView attaches it itself.
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_string, parent, false);
      return new ItemViewHolder(view);
   }

   public final class ItemViewHolder extends RecyclerView.ViewHolder {
      @NotNull
      public final TextView textView;

      public ItemViewHolder(@NotNull View view) {
         super(view);
         // The lookup runs once per holder, so later rebinds reuse this TextView instead of
         // searching again.
         this.textView = view.findViewById(R.id.item_text);
      }

      @NotNull
      public final TextView getTextView() {
         return this.textView;
      }
   }
}
