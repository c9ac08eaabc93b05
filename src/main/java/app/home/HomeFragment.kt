/*
 * Drives the home screen: reading stats at the top, an auto-scrolling banner pager of recommended
 * articles with dot indicators, a featured article card, and a two-column paged article list.
 * onViewCreated binds the views, sets up the pager, list and pull-to-refresh, starts collecting
 * three view-model states, then requests page 1 in mode 0. Pulling up increments pageIndex and
 * requests in mode 1, and handleArticlesState uses loadMode to choose between replacing everything
 * and appending to the grid. onResume refetches the stats and starts the 3-second auto-scroll;
 * onPause and onDestroyView cancel it. pageIndex, loadMode and articles are shared state between
 * the request side and the result handlers.
 */
package app.home

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager2.widget.ViewPager2
import com.belrorix.android.R
import com.belrorix.android.model.AnteaterViewModel
import com.belrorix.android.model.UiState
import com.belrorix.android.ui.ArticleDetailActivity
import com.belrorix.android.ui.LeaderboardActivity
import com.belrorix.android.ui.SearchActivity
import com.belrorix.android.widget.SmartRefreshFooter
import com.belrorix.android.widget.SmartRefreshHeader
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import app.model.ArticleModel
import app.model.ArticleResponseModel
import app.model.ReadingRank
import app.model.UserReadingsModel
import app.util.ScreenUtil
import kotlinx.coroutines.launch

class HomeFragment : Fragment() {

    /**
     * Built on first access, which is the first collector launched in observeState during
     * onViewCreated.
     */
    private val viewModel: AnteaterViewModel by lazy { createViewModel() }

    // 顶部区域
    private lateinit var headerView: View
    private lateinit var appBarLayout: AppBarLayout
    private lateinit var llTopStats: LinearLayout
    private lateinit var ivSearch: ImageView

    // 顶部统计数据
    private lateinit var tvReadingTime: TextView        // 阅读时间
    private lateinit var tvArticleCount: TextView      // 文章数量
    private lateinit var tvAccuracy: TextView

    // 统计点击区域
    private lateinit var llReadingTime: LinearLayout   // 阅读榜
    private lateinit var llArticleCount: LinearLayout  // 文章榜
    private lateinit var llAccuracy: LinearLayout      // 正确率榜

    /**
     * Unlike the other views this is nullable, and every use goes through ?., so those calls are
     * skipped when it is null.
     */
    private var refreshLayout: SmartRefreshLayout? = null

    // 排行榜列表
    private lateinit var llLeaderboardTop: LinearLayout
    private lateinit var tvLeaderboardFirst: TextView
    private lateinit var tvLeaderboardSecond: TextView
    private lateinit var tvLeaderboardThird: TextView
    private lateinit var tvLeaderboardFourth: TextView
    private lateinit var tvLeaderboardFifth: TextView
    private lateinit var tvLeaderboardSixth: TextView

    // 自动轮播
    private lateinit var bannerViewPager: ViewPager2
    private lateinit var bannerIndicator: LinearLayout

    private lateinit var bannerAdapter: BannerAdapter
    private lateinit var recyclerView: RecyclerView

    // 今日主推
    private lateinit var ivBannerCover: ImageView
    private lateinit var tvBannerTitle: TextView

    // 文章列表
    private var articleAdapter: ArticleAdapter? = null

    // 保存当前展示的主推文章
    private var bannerArticle: ArticleModel? = null

    // 定时任务
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Re-posts itself on the main handler, so once posted it keeps running until removeCallbacks
     * is called in onPause or onDestroyView.
     */
    private val autoScrollTask = object : Runnable {
        override fun run() {
            val current = bannerViewPager.currentItem
            val total = bannerViewPager.adapter?.itemCount ?: 0
            if (total > 0) {
                // Wraps to the start: with 5 pages and current item 4, (4 + 1) % 5 gives 0. With
                // no adapter or no items it only reschedules.
                bannerViewPager.setCurrentItem((current + 1) % total, true)
            }
            mainHandler.postDelayed(this, 3000)
        }
    }

    // page control
    private var pageIndex: Int = 1
    private val pageSize: Int = 20
    /**
     * 0 means first load or reload and 1 means load more; it is set when a request is made and
     * read when the result arrives, so a result is handled by the mode of the most recent request.
     */
    private var loadMode: Int = 1 // 加载模式：加载更多 加载初始数据

    // 保存文章列表
    private var articles: MutableList<ArticleModel> = mutableListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.F, container, false)
    }

    /**
     * bindViews must run first because every setup method reads lateinit views. observeState runs
     * before the first request so the collectors are active when the result is emitted.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        setupBannerPager()
        setupArticleList()
        setupRefreshLayout()

        observeState()
        loadRecommendArticles(0)
    }

    /**
     * Runs on every resume, so returning from another screen refreshes the stats; the first
     * auto-scroll step happens 3000 ms later.
     */
    override fun onResume() {
        super.onResume()
        // 拉取最新统计数据并等待页面用于展示

        viewModel.getUserReadings();
        viewModel.getReadingAccuracyRank();
        mainHandler.postDelayed(autoScrollTask, 3000)
    }

    override fun onPause() {
        super.onPause()
        mainHandler.removeCallbacks(autoScrollTask)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mainHandler.removeCallbacks(autoScrollTask)
    }

    private fun createViewModel(): AnteaterViewModel {
        return AnteaterViewModel()
    }

    private fun bindViews(view: View) {
        headerView = view.findViewById(R.id.t0)

        // Pads the header by the status bar height so its content sits below the status bar.
        ScreenUtil.setStatusBarTopPadding(
            activity = requireActivity(), view = headerView
        )

        appBarLayout = view.findViewById(R.id.d)

        llTopStats = view.findViewById(R.id.A3)
        ivSearch = view.findViewById(R.id.N1)

        tvReadingTime = view.findViewById(R.id.g5)
        tvArticleCount = view.findViewById(R.id.a4)
        tvAccuracy = view.findViewById(R.id.Z3)

        llReadingTime = view.findViewById(R.id.m2)
        llArticleCount = view.findViewById(R.id.k2)
        llAccuracy = view.findViewById(R.id.j2)

        refreshLayout = view.findViewById(R.id.u3)

        llReadingTime.setOnClickListener { openReadingLeaderboard() }
        llArticleCount.setOnClickListener { openArticleLeaderboard() }
        llAccuracy.setOnClickListener { openAccuracyLeaderboard() }

        ivSearch.setOnClickListener { openSearch() }

        llLeaderboardTop = view.findViewById(R.id.g0)
        tvLeaderboardFirst = view.findViewById(R.id.e0)
        tvLeaderboardSecond = view.findViewById(R.id.i0)
        tvLeaderboardThird = view.findViewById(R.id.j0)
        tvLeaderboardFourth = view.findViewById(R.id.f0)
        tvLeaderboardFifth = view.findViewById(R.id.h0)
        tvLeaderboardSixth = view.findViewById(R.id.k0)

        bannerViewPager = view.findViewById(R.id.h)
        bannerIndicator = view.findViewById(R.id.g)

        // 文章列表
        recyclerView = view.findViewById(R.id.d3)

        ivBannerCover = view.findViewById(R.id.B1)
        tvBannerTitle = view.findViewById(R.id.c4)

        ivBannerCover.setOnClickListener { openBannerArticle() }
        tvBannerTitle.setOnClickListener { openBannerArticle() }
    }

    private fun setupBannerPager() {
        bannerAdapter = BannerAdapter { openArticleDetail(it) }
        bannerViewPager.adapter = bannerAdapter
        bannerViewPager.offscreenPageLimit = 1
        bannerViewPager.registerOnPageChangeCallback(bannerPageChangeCallback)
        // articles is still empty here, so this only clears the indicator container and adds no
        // dots.
        refreshIndicators()
    }

    private val bannerPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            updateIndicatorSelection(position)
        }
    }

    /**
     * Rebuilds one dot per item in articles, each with 4 px side margins, and selects the first.
     * For example, a 20-article first page gives 20 dots with dot 0 highlighted.
     */
    private fun refreshIndicators() {
        bannerIndicator.removeAllViews()
        val count = articles.size
        for (i in 0 until count) {
            val dot = ImageView(requireContext())
            val lp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            lp.setMargins(4, 0, 4, 0)
            dot.layoutParams = lp
            dot.setImageDrawable(resources.getDrawable(R.drawable.G, null))
            bannerIndicator.addView(dot)
        }
        if (count > 0) {
            updateIndicatorSelection(0)
        }
    }

    /**
     * An index outside the child range leaves every dot unselected; children that are not
     * ImageView are skipped by the safe cast.
     */
    private fun updateIndicatorSelection(index: Int) {
        val childCount = bannerIndicator.childCount
        for (i in 0 until childCount) {
            val child = bannerIndicator.getChildAt(i) as? ImageView
            if (i == index) {
                child?.setImageDrawable(resources.getDrawable(R.drawable.H, null))
            } else {
                child?.setImageDrawable(resources.getDrawable(R.drawable.G, null))
            }
        }
    }

    /**
     * Load-more fires automatically near the bottom and also when the list is shorter than the
     * screen, and a small footer trigger rate needs only a short pull. Refresh is handled by the
     * listener set below.
     */
    private fun setupRefreshLayout() {
        refreshLayout?.setEnableAutoLoadMore(true) // 开启加载更多
        refreshLayout?.setEnableLoadMore(true)
        refreshLayout?.setEnableLoadMoreWhenContentNotFull(true)
        refreshLayout?.setFooterTriggerRate(0.1f)
        refreshLayout?.setFooterMaxDragRate(1.0f)

        refreshLayout?.setOnRefreshListener(ForwardingListener(this))

        refreshLayout?.setOnLoadMoreListener { onLoadMore() }

        refreshLayout?.setRefreshFooter(SmartRefreshFooter(activity).apply {
            hideText()
        })

        refreshLayout?.setRefreshHeader(SmartRefreshHeader(activity))

    }

    /**
     * pageIndex is raised before the request; the Error branch of handleArticlesState lowers it
     * again if this page fails.
     */
    private fun onLoadMore() {
        pageIndex++;
        // 有加载更多则代表已经有了主推 不需要创建
        loadRecommendArticles(1)
    }

    private fun setupArticleList() {
        articleAdapter = ArticleAdapter { item -> openArticleFromList(item) }
        // Starts the grid empty until the first page arrives.
        articleAdapter!!.replaceItems(mutableListOf())

        // 瀑布流形式
        val sglManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // Lets the layout manager move items between the two columns to close gaps left by items
        // of different heights.
        sglManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS)
        recyclerView.layoutManager = sglManager
        recyclerView.adapter = articleAdapter
    }

    private fun observeState() {
        // 推荐文章列表. The collectors end with the view, so a recreated view starts one set again.
        viewLifecycleOwner.lifecycleScope.launch { viewModel.articlesRecommendState.collect { handleArticlesState(state = it) } }
        viewLifecycleOwner.lifecycleScope.launch { viewModel.readingsState.collect { handleReadingsState(state = it) } }
        viewLifecycleOwner.lifecycleScope.launch { viewModel.readingRankState.collect { handleRankState(state = it) } }
    }

    // 处理新获取的推荐文章
    private fun handleArticlesState(state: UiState<ArticleResponseModel>) {
        when (state) {
            is UiState.Idle -> {}
            is UiState.Loading -> {}
            is UiState.Error -> {
                // For example, if the load of page 3 fails, pageIndex goes from 3 back to 2.
                refreshLayout?.finishLoadMore()
                // The failed page is asked for again by the next load-more.
                if (loadMode == 1) pageIndex--
                if (articleAdapter?.getItems()?.isEmpty() == true) { }
            }
            is UiState.Success -> {
                val data = state.data
                // An empty first page turns load-more off entirely, while an empty later page
                // shows the footer's no-more-data state.
                if (data == null || data.articles.isEmpty()) {
                    // 加载更多且无数据
                    if (pageIndex == 1) {
                        refreshLayout?.setEnableLoadMore(false)
                    } else {
                        refreshLayout?.finishLoadMoreWithNoMoreData()
                    }

                }else {
                    // The cast keeps the same list object, so the removeAt(0) below also shortens
                    // data.articles. For example, 20 articles give 20 banner pages, item 0 on the
                    // featured card and 19 grid items.
                    val list: MutableList<ArticleModel> = data.articles as MutableList<ArticleModel>
                    if (this.loadMode == 1) { // 加载更多
                        articleAdapter?.appendItems(list)
                        refreshLayout?.finishLoadMore()
                    } else { // 首次加载
                        // The copy is taken before the first item is removed, so the banner pager
                        // and the dots keep all items.
                        articles = list.toMutableList()
                        bannerAdapter.replaceItems(articles)
                        refreshIndicators()
                        val first: ArticleModel = list[0]
                        this.updateBannerArticle(first)
                        list.removeAt(0)
                        articleAdapter?.replaceItems(data.articles)
                        refreshLayout?.finishRefresh()
                    }
                    recyclerView.visibility = View.VISIBLE
                    // Called on both paths, so the footer is also reset after a first load.
                    refreshLayout?.finishLoadMore()

                    // 控制分页加载
                            // 继续加载
                    refreshLayout?.setEnableLoadMore(true)
                }

            }
        }
    }

    private fun handleReadingsState(state: UiState<UserReadingsModel>) {
        when (state) {
            is UiState.Success -> {
                val data = state.data
                if (data != null) {
                    // Integer division by 60 drops the remainder: totalMin 135 shows "2".
                    tvReadingTime.text = (data.totalMin / 60).toString() // 输出分钟
                    tvArticleCount.text = data.articleSum.toString()     // 输出文章数量
                }
            }

            else -> {}
        }
    }

    private fun handleRankState(state: UiState<List<ReadingRank>>) {
        when (state) {
            is UiState.Idle -> {}
            is UiState.Loading -> {}
            is UiState.Error -> {}
            is UiState.Success -> {
                val data = state.data
                if (data != null) {
                    // 提取当前用户的正确率数据
                    for (item in data) {
                        if (item.user.isSelf) {
                            // Uses the first entry whose user is the current user. An accuracy of
                            // 0.873 becomes 87 (toInt truncates) and shows "87%"; if no entry
                            // matches, the text stays unchanged.
                            val acc = (item.accuracy * 100).toInt()
                            tvAccuracy.text =  acc.toString() + "%";
                            break
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the featured card and records the article for clicks on its cover or title.
     */
    private fun updateBannerArticle(article: ArticleModel) {
        bannerArticle = article
        tvBannerTitle.text = article.title
        // 封面图加载
        Glide.with(this).load(article.coverImage).into(ivBannerCover)
    }

    /**
     * Mode 0 restarts at page 1 and clears the no-more-data flag; mode 1 reuses the pageIndex that
     * onLoadMore has already raised.
     */
    fun loadRecommendArticles(mode: Int) {
        this.loadMode = mode
        // 首次加载 或 重新加载
        if (mode == 0) {
            this.pageIndex = 1
            refreshLayout?.setNoMoreData(false) // 重置加载更多
        }
        // The result comes back through articlesRecommendState and is handled in
        // handleArticlesState.
        viewModel.getRecommendArticleList(page = pageIndex, size = pageSize)
    }

    // ------------------- Navigation -------------------
    private fun openReadingLeaderboard() {
        // tab_index 0, 1 and 2 are sent by the reading-time, article-count and accuracy entries
        // respectively.
        val intent = Intent(requireContext(), LeaderboardActivity::class.java)
        intent.putExtra(
            "tab_index", 0
        )
        startActivity(intent)
    }

    private fun openArticleLeaderboard() {
        val intent = Intent(requireContext(), LeaderboardActivity::class.java)
        intent.putExtra(
            "tab_index", 1
        )
        startActivity(intent)
    }

    private fun openAccuracyLeaderboard() {
        val intent = Intent(requireContext(), LeaderboardActivity::class.java)
        intent.putExtra(
            "tab_index", 2
        )
        startActivity(intent)
    }

    private fun openSearch() {
        val intent = Intent(requireContext(), SearchActivity::class.java)
        startActivity(intent)
    }

    /**
     * Does nothing until the first page has been loaded and bannerArticle is set.
     */
    private fun openBannerArticle() {
        if (this.bannerArticle != null) {
            openArticleDetail(bannerArticle!!)
        }
    }

    /**
     * Used by banner pager clicks; summaryCn is sent under the "article_author" key.
     * openArticleFromList builds the same intent for grid clicks.
     */
    private fun openArticleDetail(article: ArticleModel) {
        val intent = Intent(requireContext(), ArticleDetailActivity::class.java)
        intent.putExtra("article_id", article.id)
        intent.putExtra("article_title", article.title)
        intent.putExtra("article_author", article.summaryCn)
        startActivity(intent)
    }

    private fun openArticleFromList(article: ArticleModel) {
        val intent = Intent(requireContext(), ArticleDetailActivity::class.java)
        intent.putExtra("article_id", article.id)
        intent.putExtra("article_title", article.title)
        intent.putExtra("article_author", article.summaryCn)
        startActivity(intent)
    }
}
