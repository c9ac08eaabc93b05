/*
 * Shows a tabbed reading leaderboard with a pinned bottom row for the current user when they are
 * missing from the list. onCreate reads the starting tab, binds views, adds tabs, starts
 * collecting the view model's rank state and then requests that tab's data. tabIndex is shared:
 * the tab listener writes it, and submitRankings reads it to pick the value formatter. Each
 * emission passes through RankingCollector, where Success feeds submitRankings, Error shows a
 * toast and Idle or Loading change nothing.
 */
package com.belrorix.android.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.device.DeviceIdentity
import app.dialog.ToastHelper
import app.home.LeaderboardAdapter
import app.home.LeaderboardItem
import app.home.RankItemDecoration
import app.model.ReadingRank
import app.model.RankUser
import app.util.ScreenUtil
import com.belrorix.android.R
import com.belrorix.android.base.BaseActivity
import com.belrorix.android.model.AnteaterViewModel
import com.belrorix.android.model.UiState
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class LeaderboardActivity : BaseActivity() {

    companion object {
        const val EXTRA_TAB_INDEX = "tab_index"

        /**
         * Returns a new instance on every call; the lazy viewModel calls it once per activity, so
         * a recreated activity gets a fresh one.
         */
        @JvmStatic fun provide() = AnteaterViewModel()

        // The value shown per tab: 0 reading minutes, 1 article count, 2 accuracy, other tabs the article count.
        @JvmStatic fun readingTimeValue(rankItem: ReadingRank) = "${rankItem.totalMin}\u5206\u949f"
        @JvmStatic fun articleCountValue(rankItem: ReadingRank) = rankItem.articleSum.toString()
        /**
         * The fraction is scaled and truncated, e.g. 0.875 becomes 87.5, then 87, shown as "87%".
         */
        @JvmStatic fun accuracyValue(rankItem: ReadingRank) = "${(rankItem.accuracy * 100).toInt()}%"
        @JvmStatic fun defaultValue(rankItem: ReadingRank) = rankItem.articleSum.toString()
    }

    private val viewModel: AnteaterViewModel by lazy { provide() }

    private lateinit var btnBack: View
    private lateinit var topBar: View
    private lateinit var tabLayout: TabLayout
    private lateinit var rvRank: RecyclerView
    private lateinit var bottomUserContainer: View
    private lateinit var tvBottomRank: TextView
    private lateinit var ivBottomAvatar: ShapeableImageView
    private lateinit var tvBottomNickname: TextView
    private lateinit var tvBottomValue: TextView

    private lateinit var adapter: LeaderboardAdapter
    /**
     * Read when results arrive, so a result that lands after a tab switch is formatted with the
     * new tab's formatter.
     */
    private var tabIndex = 0
    /**
     * Stays -1 when no user info exists, leaving the isSelf flag as the only way to find the
     * current user's entry.
     */
    private var currentUserId = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.f)

        // Defaults to 0 when the extra is absent.
        tabIndex = intent.getIntExtra(EXTRA_TAB_INDEX, 0)
        currentUserId = DeviceIdentity.userInfo?.id ?: -1

        bindViews()
        setupTabs()
        observeReadingRank()
        // The request follows observeReadingRank so its result reaches a collector that is already
        // launched.
        loadTabData(tabIndex)
    }

    private fun bindViews() {
        btnBack = findViewById(R.id.p)
        topBar = findViewById(R.id.Y3)

        // Handle status bar inset
        val statusBarHeight = ScreenUtil.getStatusBarInset(this)
        // Assumes margin layout params and throws ClassCastException otherwise; reassigning
        // layoutParams applies the new top margin, and the other margins are set to 0.
        topBar.layoutParams = (topBar.layoutParams as ViewGroup.MarginLayoutParams).apply {
            setMargins(0, statusBarHeight, 0, 0)
        }

        tabLayout = findViewById(R.id.H3)
        rvRank = findViewById(R.id.n3)
        bottomUserContainer = findViewById(R.id.l)
        tvBottomRank = findViewById(R.id.f4)
        ivBottomAvatar = findViewById(R.id.C1)
        tvBottomNickname = findViewById(R.id.e4)
        tvBottomValue = findViewById(R.id.g4)

        btnBack.setOnClickListener { finish() }

        adapter = LeaderboardAdapter(tabIndex)
        rvRank.layoutManager = LinearLayoutManager(this)
        rvRank.adapter = adapter
        rvRank.addItemDecoration(RankItemDecoration(this))
    }

    private fun setupTabs() {
        tabLayout.addTab(
            tabLayout.newTab().setText(getString(R.string.l0))
        )
        tabLayout.addTab(
            tabLayout.newTab().setText(getString(R.string.k0))
        )
        val tabCount = tabLayout.tabCount
        // An out-of-range index skips selection, but tabIndex keeps that value.
        if (tabIndex in 0 until tabCount) {
            // This runs before the listener below is registered, so it cannot trigger
            // loadTabData; onCreate loads the first tab itself.
            tabLayout.getTabAt(tabIndex)?.select()
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    val pos = it.position
                    // Skips reloading when the selected position equals tabIndex, such as the tab
                    // selected during setup.
                    if (pos != tabIndex) {
                        tabIndex = pos
                        adapter.currentSortState = pos
                        loadTabData(pos)
                    }
                }
            }
        })
    }

    private fun loadTabData(index: Int) {
        // Indexes without a branch make no request, so the previous list stays.
        when (index) {
            0 -> viewModel.getReadingTimesRank()
            1 -> viewModel.getReadingArticlesRank()
            2 -> viewModel.getReadingAccuracyRank()
        }
    }

    private fun observeReadingRank() {
        lifecycleScope.launch {
            // Collection is cancelled with lifecycleScope when the activity is destroyed.
            viewModel.readingRankState.collect(RankingCollector(this@LeaderboardActivity))
        }
    }

    private fun submitRankings(rankItems: List<ReadingRank>?) {
        // A null payload is treated as an empty list.
        val items = rankItems ?: emptyList()
        val getValue: (ReadingRank) -> String = when (tabIndex) {
            0 -> ::readingTimeValue
            1 -> ::articleCountValue
            2 -> ::accuracyValue
            else -> ::defaultValue
        }

        // Entries with rank 0 or below are dropped, and the rest are sorted ascending, e.g. ranks
        // [3, 0, 1] become [1, 3].
        val filtered = items
            .filter { it.rank > 0 }
            .sortedBy { it.rank }
            .map { rankItem ->
                LeaderboardItem(
                    rank = rankItem.rank,
                    user = rankItem.user,
                    value = getValue(rankItem),
                    isSelf = rankItem.user.isSelf
                )
            }

        adapter.submitList(filtered)

        // Check if current user is in the shown list
        val isInList = filtered.any { it.user.id == currentUserId }
        if (isInList) {
            bottomUserContainer.visibility = View.GONE
        } else {
            // Otherwise fall back to the entry flagged as the current user
            val selfItem = items.firstOrNull { it.user.id == currentUserId || it.user.isSelf }
            if (selfItem != null) {
                showBottomUser(selfItem.rank, selfItem.user, getValue(selfItem))
            } else {
                // No entry for the current user: the previous tab's row must not stay.
                bottomUserContainer.visibility = View.GONE
            }
        }
    }

    private fun showBottomUser(rank: Int, user: RankUser, value: String) {
        bottomUserContainer.visibility = View.VISIBLE
        tvBottomRank.text = rank.toString()
        // Falls back to username when nickname is empty.
        tvBottomNickname.text = user.nickname.ifEmpty { user.username }
        tvBottomValue.text = value

        // The placeholder replaces any avatar left from an earlier tab when the new entry has
        // none.
        if (user.avatar.isNotEmpty()) {
            Glide.with(this)
                .load(user.avatar)
                .into(ivBottomAvatar)
        } else {
            ivBottomAvatar.setImageResource(R.drawable.E3)
        }
    }

    /**
     * Runs inside the lifecycleScope coroutine, which dispatches on the main thread, so it updates
     * views directly.
     */
    private class RankingCollector(
        private val activity: LeaderboardActivity
    ) : FlowCollector<UiState<List<ReadingRank>>> {

        override suspend fun emit(value: UiState<List<ReadingRank>>) {
            when (value) {
                is UiState.Idle -> {}
                is UiState.Loading -> {}
                is UiState.Error -> {
                    // The list and bottom row keep their previous content on error.
                    ToastHelper.showToastInternal(
                        activity,
                        value.message,
                        Toast.LENGTH_SHORT
                    )
                }
                is UiState.Success -> {
                    // submitRankings handles null data.
                    activity.submitRankings(value.data)
                }
            }
        }
    }
}
