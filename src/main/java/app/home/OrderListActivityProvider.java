/*
 * Stateless Function0 whose invoke forwards to OrderListActivity.provide() and returns that result
 * directly.
 */
package app.home;

import com.belrorix.android.ui.OrderListActivity;

import kotlin.jvm.functions.Function0;

public final class OrderListActivityProvider implements Function0 {
   public OrderListActivityProvider() {}

   @Override
   public final Object invoke() {
      return OrderListActivity.provide();
   }
}
