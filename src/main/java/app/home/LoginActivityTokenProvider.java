package app.home;

import com.belrorix.android.ui.LoginActivity;

import kotlin.jvm.functions.Function0;

public final class LoginActivityTokenProvider implements Function0 {
   public LoginActivityTokenProvider() {}

   /**
    * The token is fetched on every invoke, never stored by this class.
    */
   @Override
   public final Object invoke() {
      return LoginActivity.provideToken();
   }

   public LoginActivityTokenProvider(int i) {}
}
