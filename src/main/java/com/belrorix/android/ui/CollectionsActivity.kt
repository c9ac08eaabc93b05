/*
 * Shows collected articles as a paged list with pull-to-refresh and load-more, and lets each row
 * be removed from the collection. Page requests go to the view model, and two collector objects
 * observe its state flows and write back into this activity's public fields. loadCollections sets
 * loading and the page, then the collection-state collector clears loading, replaces or appends
 * rows and advances the page. A successful removal triggers a reload from page 1.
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
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.ArticleCollectModel
import app.model.ArticleModel
import app.util.ScreenUtil
import com.belrorix.android.R
import com.belrorix.android.base.BaseActivity
import com.belrorix.android.model.AnteaterViewModel
import com.bumptech.glide.Glide
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.launch

class CollectionsActivity : BaseActivity() {
    /**
     * Created directly through provide() on first use, so each activity instance gets its own view
     * model object.
     */
    private val viewModel: AnteaterViewModel by lazy { provide() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.b)
        // Order matters here: bindViews initialises the lateinit views and the adapter, and the
        // listeners and both collectors use them.
        bindViews()
        bindListeners()
        startCollecting()
        loadCollections(true)
    }
    
    private lateinit var rootLayout: LinearLayout
    private lateinit var ivBack: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var rvCollections: RecyclerView
    /**
     * The fields from here on are public because CollectionsStateCollector reads and updates them
     * when results arrive.
     */
    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var tvEmpty: TextView

    lateinit var adapter: CollectionsAdapter
    /**
     * This is the next page to request. It starts at 1 and only the state collector advances it,
     * after a Success whose hasMore is true.
     */
    var page = 1
    private val pageSize = 20
    var hasMore = true
    /**
     * Guards against overlapping requests. It is set true in loadCollections and cleared only when
     * a Success or Error state is handled.
     */
    var loading = false

    private fun bindViews() {
        // 适配状态栏
        rootLayout = findViewById(R.id.q2)
        val statusBarHeight = ScreenUtil.getStatusBarInset(this)
        val params = rootLayout.layoutParams as ViewGroup.MarginLayoutParams
        // Sets the top margin to the status-bar inset so the content sits below the bar; the other
        // three margins become 0.
        params.setMargins(0, statusBarHeight, 0, 0)
        rootLayout.layoutParams = params

        ivBack = findViewById(R.id.z1)
        tvTitle = findViewById(R.id.n5)
        rvCollections = findViewById(R.id.h3)
        refreshLayout = findViewById(R.id.f3)
        tvEmpty = findViewById(R.id.q4)
        tvTitle.text = getString(R.string.U1)
        // A row tap opens ArticleDetailActivity with the article id under "article_id", and the
        // row's action button removes the article from the collection.
        adapter = CollectionsAdapter(openListener = { article ->
            val intent = Intent(this, ArticleDetailActivity::class.java)
            intent.putExtra("article_id", article.id)
            startActivity(intent)
        }, collectListener = { article ->
            onCollectClick(article)
        })

        rvCollections.layoutManager = LinearLayoutManager(this)
        rvCollections.adapter = adapter
    }

    private fun startCollecting() {
        lifecycleScope.launch { viewModel.collectionsState.collect(CollectionsStateCollector(this@CollectionsActivity)) }
        lifecycleScope.launch { viewModel.collectState.collect(CollectStateCollector(this@CollectionsActivity)) }
    }

    private fun bindListeners() {
        ivBack.setOnClickListener { finish() }
        // 下拉刷新
        refreshLayout.setOnRefreshListener { loadCollections(true) }
        // 上拉加载
        refreshLayout.setOnLoadMoreListener { 
            // When nothing more can load or a request is running, finishLoadMore is still called
            // so the footer indicator does not keep spinning.
            if (hasMore && !loading) loadCollections(false) 
            else refreshLayout.finishLoadMore() 
        }
    }

    /**
     * Always sends isCollect = false, so this only removes; on success CollectStateCollector
     * reloads from page 1.
     */
    fun onCollectClick(article: ArticleModel) {
        // 取消收藏
        val req = ArticleCollectModel(
            articleId = article.id,
            isCollect = false
        )
        viewModel.collectArticleOp(req)
    }

    fun loadCollections(reset: Boolean) {
        // A call made while a request is in flight has no effect, even with reset set to true.
        if (loading) return
        loading = true
        // A reset rewinds to page 1 so the collector replaces the list instead of appending. For
        // example, after page 3 was loaded, page becomes 1 and hasMore becomes true again.
        if (reset) {
            page = 1
            hasMore = true
        }
        // The result is not returned here; it arrives later through collectionsState.
        viewModel.getCollections(page, pageSize)
    }

    companion object {
        @JvmStatic fun provide() = AnteaterViewModel()
        fun start(context: Context) {
            context.startActivity(Intent(context, CollectionsActivity::class.java))
        }
    }

    class CollectionsAdapter(
        private val openListener: (ArticleModel) -> Unit,
        private val collectListener: (ArticleModel) -> Unit
    ) : RecyclerView.Adapter<CollectionsAdapter.CollectionViewHolder>() {
        /**
         * Rows in display order, changed only through replaceItems and appendItems.
         */
        private val items = mutableListOf<ArticleModel>()

        fun replaceItems(list: List<ArticleModel>) {
            items.clear()
            items.addAll(list)
            // A full rebind, because the old and new lists may differ at every position.
            notifyDataSetChanged()
        }

        fun appendItems(list: List<ArticleModel>) {
            val start = items.size
            items.addAll(list)
            // Notifies only the new tail. For example, with 20 rows present and 20 appended,
            // positions 20 to 39 are reported as inserted.
            notifyItemRangeInserted(start, list.size)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectionViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.K, parent, false)
            return CollectionViewHolder(view, openListener, collectListener)
        }

        override fun onBindViewHolder(holder: CollectionViewHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount(): Int = items.size

        class CollectionViewHolder(
            view: View,
            private val onItemClick: (ArticleModel) -> Unit,
            private val onActionClick: (ArticleModel) -> Unit
        ) : RecyclerView.ViewHolder(view) {
            private val tvTags = itemView.findViewById<TextView>(R.id.l5)
            private val ivCover = itemView.findViewById<ImageView>(R.id.I1)
            private val tvName = itemView.findViewById<TextView>(R.id.n5)
            private val tvCollectionCount = itemView.findViewById<TextView>(R.id.j4)
            private val tvReadingCount = itemView.findViewById<TextView>(R.id.e5)
            private val btnCollect = itemView.findViewById<TextView>(R.id.t)
            fun bind(article: ArticleModel) {
                // Null or empty tags produce an empty string, which hides the tag view.
                val tagsText = article.tags?.joinToString(" ") ?: ""
                tvTags.text = tagsText
                tvTags.visibility = if (tagsText.isEmpty()) View.GONE else View.VISIBLE
                
                // The same drawable is shown while the cover loads and when loading fails.
                Glide.with(itemView.context)
                    .load(article.coverImage)
                    .placeholder(R.drawable.K2)
                    .error(R.drawable.K2)
                    .centerCrop()
                    .into(ivCover)
                tvName.text = article.title ?: ""
                tvCollectionCount.text = "${article.collectionCount} ${itemView.context.getString(R.string.t)}"
                tvReadingCount.text = "${article.readingCount} ${itemView.context.getString(R.string.U2)}"
                // Listeners are reassigned on every bind because recycled holders show different
                // articles.
                itemView.setOnClickListener { onItemClick(article) }
                btnCollect.setOnClickListener { onActionClick(article) }
            }
        }
    }
}
