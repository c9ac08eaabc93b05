package app.home;

import com.belrorix.android.ui.LoginActivity;

import kotlin.jvm.functions.Function0;

public final class LoginActivityThirdProvider implements Function0 {
   public LoginActivityThirdProvider() {}

   /**
    * LoginActivity.provideThird() runs on every invoke; no value is retained.
    */
   @Override
   public final Object invoke() {
      return LoginActivity.provideThird();
   }

   public LoginActivityThirdProvider(int i) {}
}
