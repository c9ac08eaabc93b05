package app.home;

import com.belrorix.android.ui.LoginActivity;

import kotlin.jvm.functions.Function0;

public final class LoginActivitySecondaryProvider implements Function0 {
   public LoginActivitySecondaryProvider() {}

   /**
    * Calls LoginActivity.provideSecondary() freshly each time invoke runs.
    */
   @Override
   public final Object invoke() {
      return LoginActivity.provideSecondary();
   }

   public LoginActivitySecondaryProvider(int i) {}
}
