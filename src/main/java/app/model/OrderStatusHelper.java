/*
 * Maps an OrderStatus to a colour resource id and to a fixed Chinese display label, with one
 * switch for each. Both switches cover the order stages and the payment results.
 */
package app.model;

import kotlin.NoWhenBranchMatchedException;
import org.jetbrains.annotations.NotNull;
import com.belrorix.android.R;

public final class OrderStatusHelper {
    public static final int getStatusColor(@NotNull OrderStatus orderStatus) {
        // A null status throws NullPointerException when the switch reads it.
        switch (orderStatus) {
            case PENDING_PAYMENT:
                return R.color.status_pending;
            case PENDING_SHIPMENT:
                return R.color.status_in_transit;
            case PENDING_RECEIPT:
                return R.color.status_in_transit;
            case COMPLETED:
                return R.color.status_success;
            case CANCELLED:
                return R.color.status_failed;
            case PENDING:
                return R.color.status_pending;
            case SUCCESS:
                return R.color.status_success;
            case FAILED:
                return R.color.status_failed;
            // ALL, and any constant not listed above, gets the neutral colour. PENDING_PAYMENT and
            // PENDING share one colour, and so do shipment and receipt.
            default:
                return R.color.status_neutral;
        }
    }

    @NotNull
    public static final String getStatusLabel(@NotNull OrderStatus orderStatus) {
        switch (orderStatus) {
            case ALL:
                return "全部";
            case PENDING_PAYMENT:
                return "待付款";
            case PENDING_SHIPMENT:
                return "待发货";
            case PENDING_RECEIPT:
                return "待收货";
            case COMPLETED:
                return "已完成";
            case CANCELLED:
                return "已取消";
            case PENDING:
                return "待支付";
            case SUCCESS:
                return "支付成功";
            case FAILED:
                return "支付失败";
            default:
                // Only a constant with no label above reaches this branch, and it throws instead
                // of returning any text.
                throw new NoWhenBranchMatchedException();
        }
    }
}
