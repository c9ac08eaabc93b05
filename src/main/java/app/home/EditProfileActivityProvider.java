/*
 * Exposes EditProfileActivity.provide() as a Function0, forwarding each invoke call and returning
 * the result as is.
 */
package app.home;

import com.belrorix.android.ui.EditProfileActivity;

import kotlin.jvm.functions.Function0;

public final class EditProfileActivityProvider implements Function0 {
   public EditProfileActivityProvider() {}

   @Override
   public final Object invoke() {
      return EditProfileActivity.provide();
   }
}
