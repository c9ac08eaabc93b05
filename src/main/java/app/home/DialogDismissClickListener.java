/*
 * Click listener that dismisses the Dialog given at construction whenever it is clicked, whichever
 * view triggered the click.
 */
package app.home;

import android.app.Dialog;
import android.view.View;

public final class DialogDismissClickListener implements View.OnClickListener {
   public final Dialog dialog;

   public DialogDismissClickListener(Dialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      this.dialog.dismiss();
   }
}
