/*
 * Lets the static LoginActivity.afterGoogleAgreement be handed over as a no-argument Kotlin
 * Function0 callback; the wrapper holds nothing and returns whatever the call gives.
 */
package app.home;

import com.belrorix.android.ui.LoginActivity;

import kotlin.jvm.functions.Function0;

public final class LoginActivityGoogleAgreementAction implements Function0 {
   public LoginActivityGoogleAgreementAction() {}

   /**
    * Calls LoginActivity.afterGoogleAgreement() freshly each time invoke runs.
    */
   @Override
   public final Object invoke() {
      return LoginActivity.afterGoogleAgreement();
   }
}
