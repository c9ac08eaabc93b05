/*
 * Packages the static LoginActivity.afterAppleAgreement as a no-argument Kotlin Function0, so the
 * call can be handed over as a callback; its result is returned as it is.
 */
package app.home;

import com.belrorix.android.ui.LoginActivity;

import kotlin.jvm.functions.Function0;

public final class LoginActivityAppleAgreementAction implements Function0 {
   public LoginActivityAppleAgreementAction() {}

   /**
    * LoginActivity.afterAppleAgreement() runs on every invoke; no value is retained.
    */
   @Override
   public final Object invoke() {
      return LoginActivity.afterAppleAgreement();
   }
}
