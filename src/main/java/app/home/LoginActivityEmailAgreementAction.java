/*
 * Presents the static LoginActivity.afterEmailAgreement as a Kotlin Function0, letting the call be
 * passed around as a no-argument callback and run later, with its result returned unchanged.
 */
package app.home;

import com.belrorix.android.ui.LoginActivity;

import kotlin.jvm.functions.Function0;

public final class LoginActivityEmailAgreementAction implements Function0 {
   public LoginActivityEmailAgreementAction() {}

   /**
    * LoginActivity.afterEmailAgreement() runs on every invoke; this class stores nothing.
    */
   @Override
   public final Object invoke() {
      return LoginActivity.afterEmailAgreement();
   }
}
