/*
 * Function0 wrapper whose invoke simply returns whatever LoginActivity.provide() yields at that
 * moment.
 */
package app.home;

import com.belrorix.android.ui.LoginActivity;

import kotlin.jvm.functions.Function0;

public final class LoginActivityProvider implements Function0 {
   public LoginActivityProvider() {}

   @Override
   public final Object invoke() {
      return LoginActivity.provide();
   }
}
