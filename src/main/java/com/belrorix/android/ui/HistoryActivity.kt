/*
 * Shows a paged list of history articles with pull-to-refresh and load-more. onCreate binds the
 * views, wires the listeners, starts collecting the ViewModel's history state and asks for page 1.
 * Each request sets a loading flag, and its result comes back only through historyState, where
 * handleState clears the flag, stops both refresh indicators and either replaces or appends
 * adapter rows. page and hasMore change only there, so a page is requested first and the counter
 * moves forward only after a successful response that reports more data. Deleting a row removes it
 * from the adapter and nowhere else.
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
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belrorix.android.R
import com.belrorix.android.base.BaseActivity
import com.belrorix.android.model.AnteaterViewModel
import com.belrorix.android.model.UiState
import com.bumptech.glide.Glide
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.launch
import app.model.ArticleModel
import app.model.ArticleResponseModel
import app.util.ScreenUtil

class HistoryActivity : BaseActivity() {
    // 视图引用
    private lateinit var rootLayout: LinearLayout
    private lateinit var rvHistory: RecyclerView
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var ivBack: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var tvEmpty: TextView

    // 状态
    // Kept by the activity's ViewModelStore across recreation and cleared when it finishes.
    private val viewModel: AnteaterViewModel by lazy { ViewModelProvider(this)[AnteaterViewModel::class.java] }
    private lateinit var adapter: HistoryAdapter

    // 分页相关
    private var page = 1
    private val pageSize = 20
    private var loading = false
    /**
     * Becomes false as soon as a success response lacks a true hasMore; from then on, load-more
     * only closes the indicator until a refresh resets it.
     */
    private var hasMore = true


    // 初始化视图引用
    private fun initViews() {
        // 动态为根布局设置顶部margin
        rootLayout = findViewById(R.id.coordinatorLayout)
        // The status-bar inset is applied as a top margin on the root view; the cast needs the
        // root's parent to supply MarginLayoutParams.
        val statusBarHeight = ScreenUtil.getStatusBarInset(this)
        val params = rootLayout.layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(0, statusBarHeight, 0, 0)
        rootLayout.layoutParams = params

        // 绑定
        ivBack = findViewById(R.id.ivBack)
        tvTitle = findViewById(R.id.tvTitle)
        rvHistory = findViewById(R.id.rvHistory)
        refreshLayout = findViewById(R.id.refreshLayout)
        tvEmpty = findViewById(R.id.tvEmpty)

        // 标题文本
        tvTitle.text = getString(R.string.history_title)

        // The callbacks send row clicks to openArticle and delete taps to onDeleteRequested.
        adapter = HistoryAdapter(
            onItemClick = { article -> openArticle(article) },
            onDeleteClick = { article -> onDeleteRequested(article) }
        )
        rvHistory.layoutManager = LinearLayoutManager(this)
        rvHistory.adapter = adapter
    }

    // 打开文章详情
    private fun openArticle(article: ArticleModel) {
        val intent = Intent(this, ArticleDetailActivity::class.java)
        // Only the id is passed, under the "article_id" key.
        intent.putExtra("article_id", article.id)
        startActivity(intent)
    }


    // 加载历史
    private fun loadHistory(reset: Boolean) {
        // Drops a request while one is in flight, including a pull-to-refresh; the flag is cleared
        // only in handleState on Error or Success.
        if (loading) return
        loading = true
        // A refresh restarts at page 1, which makes handleState replace the list instead of
        // appending.
        if (reset) {
            page = 1
            hasMore = true
        }
        // Returns nothing here; the result arrives through historyState.
        viewModel.getHistory(page, pageSize)
    }

    // 观察VM
    private fun observeHistory() {
        // The collection runs in lifecycleScope, so it stops when the activity is destroyed.
        lifecycleScope.launch {
            viewModel.historyState.collect { state -> handleState(state) }
        }
    }

    // 绑定监听
    private fun bindListeners() {
        ivBack.setOnClickListener { onBackClicked() }

        // 刷新
        refreshLayout.setOnRefreshListener { onRefresh() }
        // 加载更多
        refreshLayout.setOnLoadMoreListener { onLoadMore() }
    }



    private fun onRefresh() {
        loadHistory(reset = true)

    }

    private fun onLoadMore() {
        // When there is nothing more or a load is already running, the footer indicator is closed
        // at once so it does not keep spinning.
        if (hasMore && !loading) {
            loadHistory(reset = false)
        } else {
            refreshLayout.finishLoadMore()
        }

    }

    // 返回
    private fun onBackClicked() { finish() }

    // 删除触发（本地移除）
    fun onDeleteRequested(article: ArticleModel) {
        adapter.removeItem(article)

    }

    // 生命周期
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        // initViews has to run first, because the listeners and handleState use the lateinit views
        // and adapter it assigns.
        initViews()
        bindListeners()
        observeHistory()
        loadHistory(true)
    }

    // ===== 适配器 =====
    class HistoryAdapter(
        private val onItemClick: (ArticleModel) -> Unit,
        private val onDeleteClick: (ArticleModel) -> Unit
    ) : RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder>() {
        /**
         * Holds the rows shown and belongs to the adapter; the activity changes it only through
         * replaceItems, appendItems and removeItem.
         */
        private val items = mutableListOf<ArticleModel>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_history, parent, false)
            return HistoryViewHolder(view, onItemClick, onDeleteClick)
        }

        override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount(): Int = items.size

        fun replaceItems(newItems: List<ArticleModel>) {
            items.clear()
            items.addAll(newItems)
            notifyDataSetChanged()
        }

        /**
         * start is read before adding, so with 20 rows and 20 new ones the range inserted is
         * positions 20 to 39.
         */
        fun appendItems(newItems: List<ArticleModel>) {
            val start = items.size
            items.addAll(newItems)
            notifyItemRangeInserted(start, newItems.size)
        }

        fun removeItem(article: ArticleModel) {
            // Removes the first row that equals the article and does nothing if none does; the
            // empty-state text is not updated here.
            val index = items.indexOf(article)
            if (index != -1) {
                items.removeAt(index)
                notifyItemRemoved(index)
            }
        }

        class HistoryViewHolder(
            itemView: View,
            private val onItemClick: (ArticleModel) -> Unit,
            private val onDeleteClick: (ArticleModel) -> Unit
        ) : RecyclerView.ViewHolder(itemView) {
            private val tvTags: TextView = itemView.findViewById(R.id.tvTags)
            private val ivCover: ImageView = itemView.findViewById(R.id.ivCover)
            private val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
            private val tvHashtag: TextView = itemView.findViewById(R.id.tvHashtag)
            private val tvLikes: TextView = itemView.findViewById(R.id.tvLikes)
            private val ivDelete: TextView = itemView.findViewById(R.id.ivDelete)

            fun bind(article: ArticleModel) {
                // 标签（标签列表 List<String>）
                val tagsStr = article.tags?.joinToString(" ") ?: ""
                tvTags.text = tagsStr
                // Null or empty tag lists hide the tag view, so no blank gap is left.
                tvTags.visibility = if (tagsStr.isEmpty()) View.GONE else View.VISIBLE

                // 封面图
                Glide.with(itemView.context)
                    .load(article.coverImage)
                    .placeholder(R.drawable.cover_placeholder)
                    .error(R.drawable.cover_placeholder)
                    .centerCrop()
                    .into(ivCover)

                // 标题
                tvTitle.text = article.title ?: ""

                // 收藏数
                tvHashtag.text = article.collectionCount.toString() + " " + itemView.context.getString(R.string.collection_suffix)

                // 阅读数
                tvLikes.text = article.readingCount.toString() + " " + itemView.context.getString(R.string.reading_suffix)

                // 点击事件
                itemView.setOnClickListener { onItemClick(article) }
                // Listeners are set again on every bind, so a recycled holder reports the article
                // it currently shows.
                ivDelete.setOnClickListener { onDeleteClick(article) }
            }
        }
    }

    // 状态处理
    private fun handleState(state: UiState<ArticleResponseModel>) {
        // Idle and Loading change nothing; the loading flag and indicators are handled only on
        // Error and Success.
        when (state) {
            is UiState.Idle -> {}
            is UiState.Loading -> {}
            is UiState.Error -> {
                loading = false
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
            }
            is UiState.Success -> {
                loading = false
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
                val data = state.data
                // Null data counts as an empty page, and hasMore is true only when the response
                // says so explicitly.
                val items = data?.articles ?: emptyList()
                hasMore = data?.hasMore == true
                // page still holds the number that was requested, since it only moves forward
                // afterwards: the first load is page 1 and replaces the rows, and after that page
                // is 2 and the next load appends.
                if (page == 1) {
                    adapter.replaceItems(items)
                    // 空状态
                    tvEmpty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
                } else {
                    adapter.appendItems(items)
                }
                // The page advances only when more data is reported, so a later refresh or load
                // asks for the next page that has not been loaded.
                if (hasMore) page += 1
            }
        }
    }

    companion object {
        /**
         * Builds a new AnteaterViewModel on each call, separate from the instance the activity
         * gets from ViewModelProvider.
         */
        @JvmStatic fun provide() = AnteaterViewModel()
        fun launch(context: Context) {
            val intent = Intent(context, HistoryActivity::class.java)
            context.startActivity(intent)
        }
    }
}
