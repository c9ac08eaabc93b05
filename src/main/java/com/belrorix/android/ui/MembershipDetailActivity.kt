/*
 * Shows a scrollable list of membership history entries fetched through a view model, with a back
 * button and a help link that opens a web page. onCreate binds the views and adapter, installs
 * listeners, starts collecting the view model's history state and then requests the history. The
 * activity owns one mutable list that it shares by reference with the adapter. Each Success state
 * replaces that list's contents and redraws everything, Error shows a toast, and Idle and Loading
 * change nothing.
 */
package com.belrorix.android.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belrorix.android.R
import com.belrorix.android.model.AnteaterViewModel
import com.belrorix.android.model.UiState
import app.model.MembershipDetailItem
import kotlinx.coroutines.launch
import app.net.Net
import app.dialog.ToastHelper

class MembershipDetailActivity : AppCompatActivity() {

    private lateinit var ivBack: ImageView
    private lateinit var tvHelp: TextView
    private lateinit var rvMembershipDetails: RecyclerView
    private lateinit var container: LinearLayout

    /**
     * The adapter keeps this same list instance, so changing it here changes what the RecyclerView
     * shows.
     */
    private val membershipItems = mutableListOf<MembershipDetailItem>()
    private lateinit var adapter: MembershipAdapter

    /**
     * Built on first access by the companion's provide(), which calls the constructor directly, so
     * each activity instance gets its own view model.
     */
    private val viewModel: AnteaterViewModel by lazy { provide() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.k)

        // This must run before observeState, because the Success branch uses the adapter that it
        // creates.
        bindViews()
        setupListeners()
        observeState()
        loadMembershipHistory()
    }

    private fun bindViews() {
        container = findViewById(R.id.q2)
        ivBack = findViewById(R.id.z1)
        rvMembershipDetails = findViewById(R.id.l3)
        tvHelp = findViewById(R.id.t4)

        adapter = MembershipAdapter(membershipItems)
        rvMembershipDetails.layoutManager = LinearLayoutManager(this)
        rvMembershipDetails.adapter = adapter
    }

    private fun setupListeners() {
        ivBack.setOnClickListener { finish() }

        tvHelp.setOnClickListener {
            WebViewActivity().launch(
                this,
                Net.buildWwwUrl("feedback"),
                getString(R.string.a2)
            )
        }
    }

    private fun observeState() {
        // Collection is tied to lifecycleScope, so it ends when the activity is destroyed.
        lifecycleScope.launch {
            viewModel.membershipHistoryState.collect { state ->
                when (state) {
                    is UiState.Idle -> {}
                    is UiState.Loading -> {}
                    is UiState.Success -> {
                        membershipItems.clear()
                        // A Success with null data leaves the list empty, because it was cleared
                        // just above.
                        state.data?.let { membershipItems.addAll(it) }
                        // A full refresh is used because the whole list was replaced.
                        adapter.notifyDataSetChanged()
                    }
                    is UiState.Error -> {
                        ToastHelper.showToastInternal(this@MembershipDetailActivity, state.message, Toast.LENGTH_SHORT)
                    }
                }
            }
        }
    }

    /**
     * This is public, so it can be called again to reload; the results arrive only through the
     * collector in observeState.
     */
    fun loadMembershipHistory() {
        viewModel.getMembershipHistory()
    }

    inner class MembershipViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val nameText: TextView = itemView.findViewById(R.id.G4)
        private val daysText: TextView = itemView.findViewById(R.id.o4)
        private val createdAtText: TextView = itemView.findViewById(R.id.J4)
        private val dateText: TextView = itemView.findViewById(R.id.p4)

        fun bind(item: MembershipDetailItem) {
            nameText.text = item.membershipTypeName ?: ""
            // For example, a durationDays of 30 gives "+30" followed by the day suffix, and null
            // gives "+0".
            daysText.text = "+${item.durationDays ?: 0}天"
            createdAtText.text = item.createdAt ?: ""
            val start = item.startTime ?: ""
            val end = item.endTime ?: ""
            // If the start or end time is missing, that side is empty and only the separator
            // remains.
            dateText.text = "$start 至 $end"
        }
    }

    /**
     * It is declared inner because MembershipViewHolder is inner and can only be built through an
     * activity instance.
     */
    inner class MembershipAdapter(
        private val items: List<MembershipDetailItem>
    ) : RecyclerView.Adapter<MembershipViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MembershipViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.P, parent, false)
            return MembershipViewHolder(view)
        }

        override fun onBindViewHolder(holder: MembershipViewHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount() = items.size
    }

    companion object {
        @JvmStatic fun provide() = AnteaterViewModel()

        fun start(context: Context) {
            val intent = Intent(context, MembershipDetailActivity::class.java)
            context.startActivity(intent)
        }
    }
}
