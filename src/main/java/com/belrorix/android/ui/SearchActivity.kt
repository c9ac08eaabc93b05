/*
 * Runs a search screen that shows stored history and hot tags until a search starts, then swaps
 * them for a paged two-column article list with pull-to-refresh and load-more. Typing, the
 * keyboard action, tag taps and refresh all go through startSearch, which records searchWord and
 * page, may store the word in AppPrefs and asks the view model for that page. Results come back
 * through the searchArticleState collector, which reads the shared page field to choose between
 * replacing and appending. Load-more raises page before its request, and a failed request lowers
 * it again. resetSearch returns the screen to the tag view.
 */
package com.belrorix.android.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.home.ArticleAdapter
import app.home.StringListAdapter
import app.util.AppPrefs
import app.util.ScreenUtil
import com.belrorix.android.R
import com.belrorix.android.base.BaseActivity
import com.belrorix.android.model.AnteaterViewModel
import com.belrorix.android.model.UiState
import com.belrorix.android.widget.SmartRefreshFooter
import com.belrorix.android.widget.SmartRefreshHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.launch

class SearchActivity : BaseActivity() {

    /**
     * Built through the companion's provide(), which calls the constructor directly, so the view
     * model lives as long as this activity object.
     */
    private val viewModel: AnteaterViewModel by lazy { provide() }

    /**
     * Returns a new AnteaterViewModel on every call.
     */
    companion object { @JvmStatic fun provide() = AnteaterViewModel() }

    // ==================== Views ====================
    private lateinit var searchRootLayout: View
    private lateinit var searchContainer: LinearLayout
    private lateinit var searchHeader: LinearLayout
    private lateinit var backContainer: LinearLayout
    private lateinit var etSearch: EditText
    private lateinit var ivClear: ImageView
    private lateinit var tvCancel: TextView // 取消按钮
    private lateinit var tagsScrollView: ScrollView // 历史和热门标签
    private lateinit var historyHeader: LinearLayout // 搜索历史头部
    private lateinit var ivClearHistory: ImageView // 清空历史
    private lateinit var rvHistoryContainer: RecyclerView // 历史记录
    private lateinit var hotTagsHeader: LinearLayout // 热门标签头部
    private lateinit var rvHotTagsContainer: RecyclerView // 热门标签
    private lateinit var smartRefreshLayout: SmartRefreshLayout // 搜索结果
    private lateinit var recyclerView: RecyclerView // 文章列表
    private lateinit var emptyView: LinearLayout // 空搜索结果提示

    // ==================== Adapters ====================
    private var articleAdapter: ArticleAdapter? = null
    private var historyAdapter: StringListAdapter? = null
    private var hotTagsAdapter: StringListAdapter? = null

    // ==================== Data ====================
    private var searchHistory = mutableListOf<String>()
    /**
     * The hot-tags adapter keeps this exact list, so the collector clears and refills it in place.
     * Assigning a new list here would leave the adapter showing the old one.
     */
    private var hotTags = mutableListOf<String>()
    /**
     * Passed to historyAdapter at setup and only ever cleared and refilled, never reassigned, for
     * the same reason as hotTags.
     */
    private var historyItems = mutableListOf<String>()

    /**
     * Becomes true on the first startSearch and false again only in resetSearch. While true,
     * tapping the root layout no longer closes the screen.
     */
    private var isShowingResults = false
    /**
     * Page of the latest request. The collector treats 1 as a fresh result list and anything
     * higher as a page to append.
     */
    private var page = 1
    private val pageSize = 20
    /**
     * Set to 1 for typed, keyboard and history searches and to 2 for hot-tag taps. Refresh and
     * load-more reuse whatever value is current.
     */
    private var searchType = 1
    /**
     * Empty means no search is active. The refresh listener checks it, and the text watcher
     * compares against it.
     */
    private var searchWord = ""
    private var refreshFooter: SmartRefreshFooter? = null
    private var refreshHeader: SmartRefreshHeader? = null

    // ========================================
    // 生命周期
    // ========================================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.o)

        // Has to run first, because every later setup step reads the lateinit views it assigns.
        bindViews()
        setupListeners()
        setupTagLists()
        setupResultList()
        setupRefresh()
        // The collectors are launched before loadHotTags sends its request.
        observeFlows()
        loadHotTags()
    }

    override fun onDestroy() {
        super.onDestroy()
        refreshHeader = null
        refreshFooter = null
        articleAdapter = null
        historyAdapter = null
        hotTagsAdapter = null
    }

    // ========================================
    // 初始化
    // ========================================

    private fun bindViews() {
        searchRootLayout = findViewById(R.id.t3)
        searchContainer = findViewById(R.id.r3)
        searchHeader = findViewById(R.id.s3)
        backContainer = findViewById(R.id.f)
        etSearch = findViewById(R.id.I0)
        ivClear = findViewById(R.id.F1)
        // 取消按钮
        tvCancel = findViewById(R.id.h4)
        tagsScrollView = findViewById(R.id.S3)
        historyHeader = findViewById(R.id.O0)
        ivClearHistory = findViewById(R.id.G1)
        rvHistoryContainer = findViewById(R.id.j3)
        hotTagsHeader = findViewById(R.id.P0)
        rvHotTagsContainer = findViewById(R.id.k3)
        smartRefreshLayout = findViewById(R.id.u3)
        recyclerView = findViewById(R.id.d3)
        // 空搜索结果提示
        emptyView = findViewById(R.id.D0)

        val statusBarInset = ScreenUtil.getStatusBarInset(this)

        // 需要把 searchContainer 的 topMargin 改为状态栏高度
        val params = searchContainer.layoutParams as ViewGroup.MarginLayoutParams
        // setMargins replaces all four margins, so any left, right or bottom margin from the
        // layout becomes 0.
        params.setMargins(0, statusBarInset, 0, 0)
        // Assigning the params back makes the view lay out again with the new margin.
        searchContainer.layoutParams = params
        // 输入框获取焦点
        etSearch.requestFocus()
    }

    private fun setupListeners() {
        // 返回
        backContainer.setOnClickListener {
            finish()
        }

        // 取消 (返回)
        tvCancel.setOnClickListener {
            finish()
        }

        // 未显示搜索结果时，点击根布局返回上页
        searchRootLayout.setOnClickListener {
            if (!isShowingResults) {
                finish()
            }
        }

        // 清除按钮
        ivClear.setOnClickListener {
            // Clearing the text fires afterTextChanged with empty content, which starts no search.
            // resetSearch then empties searchWord and the result list.
            etSearch.setText("")
            ivClear.visibility = View.GONE
            resetSearch()
        }

        // 清空历史
        ivClearHistory.setOnClickListener {
            // Stored history is cleared first, so refreshHistory reloads an empty list and hides
            // the history header.
            AppPrefs.clearSearchHistory()
            searchHistory.clear()
            refreshHistory()
            Toast.makeText(this, getString(R.string.f3), Toast.LENGTH_SHORT).show()
        }

        // 搜索输入变化
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val content = s?.toString() ?: ""
                ivClear.visibility = if (content.isNotEmpty()) View.VISIBLE else View.GONE

                // 输入至少两个字符时自动搜索
                // The word being searched already, as set by a tag tap, starts no second search.
                // The typed text is not stored, so history does not fill with every prefix.
                if (content.isNotEmpty() && content.length >= 2 && content != searchWord) {
                    searchType = 1
                    // For example, typing a, b, c in turn searches for "ab" and then "abc" at page
                    // 1 with type 1. Neither word is stored.
                    startSearch(content, page = 1, saveHistory = false)
                }
            }
        })

        // 键盘搜索按钮
        etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val keyword = etSearch.text.toString()
                if (keyword.isNotEmpty()) {
                    searchType = 1
                    // Uses the default saveHistory, so the word is stored even if it matches the
                    // current searchWord. The action is consumed even when the text is empty.
                    startSearch(keyword, page = 1)
                }
                true
            } else false
        }
    }

    private fun setupRefresh() {
        smartRefreshLayout.setEnableAutoLoadMore(true)
        smartRefreshLayout.setEnableLoadMore(true)
        smartRefreshLayout.setEnableLoadMoreWhenContentNotFull(true)
        smartRefreshLayout.setFooterTriggerRate(0.5f)
        smartRefreshLayout.setFooterMaxDragRate(1f)
        smartRefreshLayout.setOnRefreshListener {
            // With no current word, only finishRefresh is called. Otherwise the search restarts from page 1
            // with the same word and searchType.
            if (searchWord.isNotEmpty()) {
                // Goes through startSearch with its default saveHistory, so a refresh also passes
                // the word to AppPrefs.addSearchHistory again.
                startSearch(searchWord, 1)
            } else {
                smartRefreshLayout.finishRefresh()
            }
        }
        smartRefreshLayout.setOnLoadMoreListener {
            // Skips startSearch, so nothing is stored and the no-more-data flag is left alone.
            // Because page is raised first, the collector appends, for example page 2 after page
            // 1.
            page++
            viewModel.searchArticleList(searchWord, page, searchType)
        }
        refreshFooter = SmartRefreshFooter(applicationContext).apply {
            hideText()
        }
        refreshFooter?.let { smartRefreshLayout.setRefreshFooter(it) }
        refreshHeader = SmartRefreshHeader(applicationContext)
        refreshHeader?.let { smartRefreshLayout.setRefreshHeader(it) }
    }

    private fun setupTagLists() {
        // 历史
        historyAdapter = StringListAdapter(historyItems) { tag ->
            searchWord = tag
            // searchWord was set just before this line, so the watcher sees matching text and does
            // not start a second, unsaved search.
            etSearch.setText(tag)
            etSearch.setSelection(tag.length)
            searchType = 1
            // Stores the tapped word again through startSearch's default saveHistory, and the grid
            // is rebuilt from AppPrefs.
            startSearch(tag, page = 1)
        }
        // Tags are laid out four to a row.
        rvHistoryContainer.layoutManager = GridLayoutManager(this, 4)
        rvHistoryContainer.adapter = historyAdapter

        // 热门
        hotTagsAdapter = StringListAdapter(hotTags) { tag ->
            searchWord = tag
            etSearch.setText(tag)
            etSearch.setSelection(tag.length)
            // Hot-tag searches use type 2. Later load-more and refresh requests keep it until
            // another search sets type 1.
            searchType = 2
            startSearch(tag, page = 1)
        }
        rvHotTagsContainer.layoutManager = GridLayoutManager(this, 4)
        rvHotTagsContainer.adapter = hotTagsAdapter
    }

    private fun setupResultList() {
        // Opens ArticleDetailActivity and passes the article's id, title and summaryCn as extras.
        articleAdapter = ArticleAdapter(
            onItemClick = { article ->
                val intent = Intent(this, ArticleDetailActivity::class.java)
                intent.putExtra("article_id", article.id)
                intent.putExtra("article_title", article.title)
                intent.putExtra("article_author", article.summaryCn)
                startActivity(intent)
            }
        )
        // Starts empty, so nothing shows until the first result arrives.
        articleAdapter?.replaceItems(mutableListOf())
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // Lets the staggered grid move items between its two columns to close gaps left by items
        // of different heights.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = articleAdapter
    }

    // ========================================
    // Flow 监听
    // ========================================

    private fun observeFlows() {
        lifecycleScope.launch {
            viewModel.hotTagsState.collect { state ->
                when (state) {
                    is UiState.Success -> {
                        val tags = state.data
                        if (tags != null) {
                            hotTags.clear()
                            hotTags.addAll(tags)
                            hotTagsAdapter?.notifyDataSetChanged()
                        }
                    }
                    else -> {}
                }
            }
        }

        lifecycleScope.launch {
            viewModel.searchArticleState.collect { state ->
                when (state) {
                    is UiState.Idle -> {}
                    is UiState.Loading -> {}
                    is UiState.Success -> {
                        val result = state.data
                        // A null result and an empty article list are both treated as no results.
                        if (result != null && result.articles.isNotEmpty()) {
                            val articles = result.articles
                            if (page == 1) {
                                articleAdapter?.replaceItems(articles)
                            } else {
                                articleAdapter?.appendItems(articles)
                            }
                            smartRefreshLayout.finishLoadMore()
                            smartRefreshLayout.finishRefresh()
                            // Turns load-more back on in case an earlier empty first page had
                            // turned it off.
                            smartRefreshLayout.setEnableLoadMore(true)
                            recyclerView.visibility = View.VISIBLE
                            emptyView.visibility = View.GONE
                        } else {
                            // An empty first page shows emptyView and hides the list. An empty
                            // later page only calls finishLoadMoreWithNoMoreData and leaves the loaded articles as they are.
                            if (page == 1) {
                                articleAdapter?.replaceItems(listOf())
                                smartRefreshLayout.finishRefresh()
                                // Load-more is disabled so an empty result cannot pull for page 2.
                                smartRefreshLayout.setEnableLoadMore(false)
                                recyclerView.visibility = View.GONE
                                emptyView.visibility = View.VISIBLE
                            } else {
                                // Marks the footer as finished; startSearch clears this flag again
                                // with setNoMoreData(false).
                                smartRefreshLayout.finishLoadMoreWithNoMoreData()
                            }
                        }
                    }
                    is UiState.Error -> {
                        // An error keeps the current list and visibility and only shows the
                        // message. A failed next page is asked for again by the next pull.
                        if (page > 1) page--
                        smartRefreshLayout.finishLoadMore()
                        // Both finish calls run whichever gesture started the request. For
                        // example, if page 3 fails, page drops back to 2, and the next pull raises
                        // it to 3 again.
                        smartRefreshLayout.finishRefresh()
                        Toast.makeText(this@SearchActivity, state.message, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    // ========================================
    // 搜索逻辑
    // ========================================

    private fun startSearch(keyword: String, page: Int, saveHistory: Boolean = true) {
        // An empty keyword returns before any state or view changes.
        if (keyword.isEmpty()) return
        showSearchResults()
        searchWord = keyword
        // searchWord and page are set before the request so the collector and load-more read the
        // values for this search.
        this.page = page

        // Every search but the one the watcher starts while typing, including history and hot-tag
        // taps, is stored. The history grid is then rebuilt from AppPrefs so it follows the stored
        // order.
        if (saveHistory) {
            AppPrefs.addSearchHistory(keyword)
            refreshHistory()
        }

        // Clears the no-more-data state left by an earlier search, so the new word can load more
        // pages.
        smartRefreshLayout.setNoMoreData(false)
        viewModel.searchArticleList(keyword, page, searchType)
    }

    private fun loadHotTags() {
        // Shows stored history right away, before the hot tags arrive.
        refreshHistory()
        viewModel.getHotTags()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun refreshHistory() {
        // Reloaded from AppPrefs each time, so the grid follows the stored order and not the order
        // of local edits.
        searchHistory = AppPrefs.getSearchHistory().toMutableList()
        historyItems.clear()
        historyItems.addAll(searchHistory)

        if (searchHistory.isNotEmpty()) {
            historyHeader.visibility = View.VISIBLE
        } else {
            historyHeader.visibility = View.GONE
        }

        // Called after historyItems is refilled in place, so the adapter redraws the list it
        // already holds.
        historyAdapter?.notifyDataSetChanged()
    }

    private fun showSearchResults() {
        isShowingResults = true
        tagsScrollView.visibility = View.GONE
        // Only the refresh container is shown here. The collector decides between the list and
        // emptyView once a result arrives.
        smartRefreshLayout.visibility = View.VISIBLE
    }

    private fun resetSearch() {
        isShowingResults = false
        // With searchWord empty, retyping the previous word passes the watcher's comparison and
        // searches again.
        searchWord = ""
        tagsScrollView.visibility = View.VISIBLE
        smartRefreshLayout.visibility = View.GONE
        emptyView.visibility = View.GONE
        // Empties the result list so old articles do not show when the next search opens the
        // results view.
        articleAdapter?.replaceItems(mutableListOf())
    }
}
