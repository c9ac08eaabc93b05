/*
 * Stateless dialog button listener that hands the dialog and the pressed button's which code
 * straight to EditProfileActivity.onDialogClick.
 */
package app.home;

import android.content.DialogInterface;

import com.belrorix.android.ui.EditProfileActivity;

public final class EditProfileDialogClickListener implements DialogInterface.OnClickListener {
   public EditProfileDialogClickListener() {}

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      EditProfileActivity.onDialogClick(dialog, which);
   }
}
