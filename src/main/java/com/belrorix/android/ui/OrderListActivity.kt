/*
 * Lists membership orders. onCreate wires the views, starts collecting the view model's order
 * state and then requests the orders. Each successful state replaces the whole list in
 * OrderAdapter. Non-success states are ignored, so a failed load leaves the list and the empty
 * label unchanged.
 */
package com.belrorix.android.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.MembershipOrder
import app.model.OrderStatusHelper
import com.belrorix.android.R
import com.belrorix.android.base.BaseActivity
import com.belrorix.android.model.AnteaterViewModel
import com.belrorix.android.model.UiState
import kotlinx.coroutines.launch

/**
 * The user's membership orders (api/membership/orders), each with its status label and colour.
 */
class OrderListActivity : BaseActivity() {

    /**
     * The view model is built directly through provide() on first use, not through a
     * ViewModelProvider.
     */
    private val viewModel by lazy { provide() }
    private val adapter = OrderAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_list)
        findViewById<View>(R.id.order_back).setOnClickListener { finish() }
        val list = findViewById<RecyclerView>(R.id.order_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        val empty = findViewById<TextView>(R.id.order_empty)
        lifecycleScope.launch {
            viewModel.membershipOrdersState.collect { state ->
                if (state is UiState.Success) {
                    // A null list is shown as an empty one.
                    adapter.items = state.data.orEmpty()
                    adapter.notifyDataSetChanged()
                    // The empty label shows exactly when the new list has no orders.
                    empty.visibility = if (adapter.items.isEmpty()) View.VISIBLE else View.GONE
                }
            }
        }
        viewModel.getMembershipOrders()
    }

    private class OrderAdapter : RecyclerView.Adapter<OrderAdapter.Holder>() {
        /**
         * The activity replaces this list as a whole. Each assignment must be followed by
         * notifyDataSetChanged, since the adapter does not notify itself.
         */
        var items: List<MembershipOrder> = emptyList()

        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val name: TextView = view.findViewById(R.id.order_name)
            val amount: TextView = view.findViewById(R.id.order_amount)
            val time: TextView = view.findViewById(R.id.order_time)
            val status: TextView = view.findViewById(R.id.order_status)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_order, parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val order = items[position]
            holder.name.text = order.membershipTypeName
            // A null amount shows as "¥0.0". The Double uses Kotlin's default formatting, so 30
            // shows as "¥30.0".
            holder.amount.text = "¥" + (order.amount ?: 0.0)
            holder.time.text = order.createdAt
            // A null status returns here, after name, amount and time are bound, so the row's
            // status text and colour are not set.
            val status = order.status ?: return
            holder.status.text = OrderStatusHelper.getStatusLabel(status)
            // getStatusColor gives a colour resource id, which is resolved here through the row's
            // context.
            holder.status.setTextColor(holder.itemView.context.getColor(OrderStatusHelper.getStatusColor(status)))
        }
    }

    companion object {
        @JvmStatic fun provide() = AnteaterViewModel()

        /**
         * Opens the list with no extras, since the screen reads none.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, OrderListActivity::class.java))
        }
    }
}
