/*
 * Shows word-study counts per vocabulary level and opens the learning or review list for the
 * selected level. onCreate reads article_id, maps the views, builds five tabs, requests level 0,
 * then starts collecting the ViewModel's summary state. Each Success reaches bindSummary through
 * SummaryStateCollector, which fills the tab badges and both progress bars. Selecting a tab stores
 * its position in level and requests that level. Both buttons pass level, a review flag and
 * articleId to VocabularyListActivity.
 */
package com.belrorix.android.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import app.model.WordLearningSummary
import app.util.ScreenUtil
import com.belrorix.android.R
import com.belrorix.android.base.BaseActivity
import com.belrorix.android.model.AnteaterViewModel
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.launch

/**
 * 文件名-----: VocabularySummaryActivity
 * 功能-------: 背单词汇总页面
 */
class VocabularySummaryActivity : BaseActivity() {

    private lateinit var btnBack: View
    private lateinit var tabLayout: TabLayout
    private lateinit var tvLearningCount: TextView
    private lateinit var tvLearningProgress: TextView
    private lateinit var progressLearning: ProgressBar
    private lateinit var tvMasteredCount: TextView
    private lateinit var tvMasteredProgress: TextView
    private lateinit var progressMastered: ProgressBar
    private lateinit var btnContinueLearning: Button
    private lateinit var btnContinueReview: Button

    /**
     * Position of the selected tab, 0 to 4 in tabTitles order. Both buttons read it at click time,
     * so they follow the current tab.
     */
    private var level = 0
    private var summary: WordLearningSummary? = null
    /**
     * Taken from the "article_id" extra, 0 when absent, and passed on unchanged to the list
     * screen.
     */
    private var articleId: Int = 0

    /**
     * Tab position doubles as the level number, so this order must match tabCounts and the indices
     * used in bindSummary.
     */
    private val tabTitles = listOf(
        "全部",
        "中考词汇",
        "高考词汇",
        "四级词汇",
        "六级词汇"
    )

    /**
     * Badge count per tab, indexed like tabTitles. All start at zero, so every badge is hidden
     * until the first summary arrives.
     */
    private val tabCounts = mutableListOf(0, 0, 0, 0, 0)

    /**
     * Built on first access by provide(), which constructs a new AnteaterViewModel directly.
     */
    private val viewModel: AnteaterViewModel by lazy { provide() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.t)

        // 从Intent获取 article_id
        articleId = intent.getIntExtra("article_id", 0)

        // Views must be found before setupTabs and bindSummary touch them, because lateinit fields
        // throw if read earlier.
        initViews()
        setupTabs()
        // TabLayout selects the first tab added before the listener is attached, so no callback
        // fires for it; this explicit request covers level 0.
        loadSummary(0)
        observeState()
    }

    /**
     * 功能:初始化视图控件 用于将布局文件中的视图控件映射到类成员变量,方便后续操作
     * 说明:初始化关闭按钮的margin.
     * 输入参数:无
     * 返回值:无
     */
    private fun initViews() {
        btnBack = findViewById(R.id.p)

        // 设置关闭按钮的topMargin为状态栏高度
        val statusBarHeight = ScreenUtil.getStatusBarInset(this)
        // The cast requires btnBack's parent to be a ConstraintLayout. setMargins also resets
        // left, right and bottom to 0, so an inset of 72 px gives margins (0, 72, 0, 0).
        val lp = btnBack.layoutParams as ConstraintLayout.LayoutParams
        lp.setMargins(0, statusBarHeight, 0, 0)
        // Reassigning layoutParams requests a new layout so the margin takes effect.
        btnBack.layoutParams = lp
        tabLayout = findViewById(R.id.H3)
        tvLearningCount = findViewById(R.id.x4)
        tvLearningProgress = findViewById(R.id.y4)
        progressLearning = findViewById(R.id.Y2)
        tvMasteredCount = findViewById(R.id.D4)
        tvMasteredProgress = findViewById(R.id.E4)
        progressMastered = findViewById(R.id.Z2)
        btnContinueLearning = findViewById(R.id.x)
        btnContinueReview = findViewById(R.id.y)

        btnBack.setOnClickListener { finish() }
        // Both buttons open the same list screen and differ only in isReview: false here, true
        // below.
        btnContinueLearning.setOnClickListener {
            val intent = Intent(this, VocabularyListActivity::class.java).apply {
                putExtra("level", level)
                putExtra("isReview", false)
                putExtra("article_id", articleId)
            }
            startActivity(intent)
        }
        btnContinueReview.setOnClickListener {
            val intent = Intent(this, VocabularyListActivity::class.java).apply {
                putExtra("level", level)
                putExtra("isReview", true)
                putExtra("article_id", articleId)
            }
            startActivity(intent)
        }
    }

    /**
     * 功能:关闭按钮点击事件处理方法
     * 说明:关闭当前Activity
     * 输入参数:view - 被点击的视图
     * 返回值:无
     */
    private fun onCloseClick(view: View) {
        finish()
    }

    private fun setupTabs() {
        tabTitles.forEachIndexed { index, title ->
            val tab = tabLayout.newTab()
            // Each tab gets its own inflated view; updateTabCount later finds the badge in it by
            // the same id i5.
            val tabView = LayoutInflater.from(this).inflate(R.layout.Z, null)
            val tvTabTitle: TextView = tabView.findViewById(R.id.j5)
            val tvTabCount: TextView = tabView.findViewById(R.id.i5)
            tvTabTitle.text = title
            tvTabCount.text = tabCounts[index].toString()
            // GONE hides a zero badge without leaving space for it.
            tvTabCount.visibility = if (tabCounts[index] > 0) View.VISIBLE else View.GONE
            tab.customView = tabView
            tabLayout.addTab(tab)
        }

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Runs only when the selection changes. Tapping the current tab calls onTabReselected,
            // which does nothing, so no reload happens then.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    level = it.position
                    // 重新加载当前档位的汇总数据
                    loadSummary(level)
                }
            }
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
    }

    /**
     * 功能:加载指定档位的汇总数据
     * 说明:调用ViewModel的getVocabularySummary方法,传入当前档位等级,获取对应的词汇学习汇总信息
     * 输入参数:level - 词汇档位等级,0-全部,1-中考,2-高考,3-四级,4-六级
     * 返回值:无
     */
    fun loadSummary(level: Int) {
        // Nothing is returned here; the result arrives through vocabularySummaryState. The launch
        // is cancelled if the activity is destroyed first.
        lifecycleScope.launch {
            viewModel.getVocabularySummary(level)
        }
    }

    /**
     * 功能:更新标签页的数量显示
     * 说明:更新指定标签页的数量显示,并控制数量显示的可见性
     * 输入参数:index:标签页索引
     *         count:要显示的数量
     * 返回值:无
     */
    fun updateTabCount(index: Int, count: Int) {
        // If the index is out of range or the tab has no custom view, neither the badge nor
        // tabCounts changes.
        val tab = tabLayout.getTabAt(index)
        tab?.customView?.let { view ->
            val tvTabCount: TextView = view.findViewById(R.id.i5)
            tabCounts[index] = count
            tvTabCount.text = count.toString()
            tvTabCount.visibility = if (count > 0) View.VISIBLE else View.GONE
        }
    }

    /**
     * 功能:绑定汇总数据到UI
     * 说明:将汇总数据绑定到UI,更新各个标签页的数量显示
     * 输入参数:summary:汇总数据
     * 返回值:无
     */
    fun bindSummary(summary: WordLearningSummary) {
        this.summary = summary

        // 更新各个标签页的数量
        updateTabCount(0, summary.totalCount)
        // Indices follow tabTitles, with totalCount on tab 0 and the four exam counts on tabs 1 to
        // 4.
        updateTabCount(1, summary.zhongkaoCount)
        updateTabCount(2, summary.gaokaoCount)
        updateTabCount(3, summary.cet4Count)
        updateTabCount(4, summary.cet6Count)

        // 更新学习进度
        tvLearningCount.text = "共${summary.learningTotal}个"
        tvLearningProgress.text = "${summary.learningCurrent}/${summary.learningTotal}"
        // Integer percentage truncated toward zero: 7 of 30 gives 700 / 30 = 23. The total > 0
        // check avoids division by zero and leaves the bar at 0.
        val learningProgress = if (summary.learningTotal > 0) {
            (summary.learningCurrent * 100 / summary.learningTotal)
        } else 0
        progressLearning.progress = learningProgress

        // 更新已掌握进度
        tvMasteredCount.text = "共${summary.masteredTotal}个"
        tvMasteredProgress.text = "${summary.masteredCurrent}/${summary.masteredTotal}"
        // Same rule for mastered words: 45 of 50 gives 90, and a total of 0 gives 0.
        val masteredProgress = if (summary.masteredTotal > 0) {
            (summary.masteredCurrent * 100 / summary.masteredTotal)
        } else 0
        progressMastered.progress = masteredProgress
    }

    /**
     * 功能:刷新汇总数据
     * 说明:重新加载当前选中档位的汇总数据
     * 输入参数:level:词汇档位等级
     * 返回值:无
     */
    private fun reloadSummary(level: Int) {
        loadSummary(level)
    }

    /**
     * 功能:观察ViewModel状态变化
     * 说明:监听ViewModel状态变化,并根据状态变化更新UI
     * 输入参数:无
     * 返回值:无
     */
    private fun observeState() {
        lifecycleScope.launch {
            // collect suspends until lifecycleScope is cancelled, and this scope runs on the main
            // thread. So bindSummary updates views on the main thread for as long as the activity
            // lives.
            viewModel.vocabularySummaryState.collect(SummaryStateCollector(this@VocabularySummaryActivity))
        }
    }

    companion object {
        /**
         * Each call returns a new instance rather than one held by a ViewModelProvider.
         */
        @JvmStatic fun provide() = AnteaterViewModel()
    }
}
