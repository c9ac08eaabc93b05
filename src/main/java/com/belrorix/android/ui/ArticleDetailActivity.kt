/*
 * Shows one article for reading: title, cover, English paragraphs with optional Chinese lines,
 * images, difficulty tabs, a member overlay and a reading quiz. onCreate reads the article id,
 * wires views and collectors in initViews, then asks the view model for detail, vocabulary and
 * quiz; the collectors call back into public members such as bindArticle, setQuizList,
 * showQuizResult and updateMemberOverlay. Taps inside English text become word, phrase or sentence
 * lookups that highlight the text and open a translation sheet. The showTranslation flag is the
 * one switch for every Chinese view, and onPause reports reading time and lookup count.
 */
package com.belrorix.android.ui

import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GravityCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import app.dialog.DismissListener
import app.dialog.ShareImageDialog
import app.dialog.ToastHelper
import app.dialog.TranslationBottomSheet
import app.device.DeviceIdentity
import app.model.ArticleCollectModel
import app.model.ArticleModel
import app.model.ArticleProgressModel
import app.model.ParagraphModel
import app.model.ReadingQuizAnswer
import app.model.ReadingQuizSubmit
import app.model.ReadingQuizOption
import app.model.ReadingQuizQuestion
import app.model.SentenceModel
import app.text.dpToPx
import app.util.BaseClickableSpan
import app.util.LongClickMovementMethod
import app.util.ScreenUtil
import app.util.VocabularyUpdater
import app.util.WxShareUtil
import com.belrorix.android.R
import com.belrorix.android.base.BaseActivity
import com.belrorix.android.model.AnteaterViewModel
import com.belrorix.android.widget.FloatingBall
import com.bumptech.glide.Glide
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.UUID
import kotlin.math.abs

class ArticleDetailActivity : BaseActivity() {
    private lateinit var nestedScrollView: NestedScrollView
    private lateinit var fabTranslate: FloatingActionButton
    /**
     * Shared switch read by bindArticle, makeChineseTextView and updateChineseVisibility, so newly
     * built Chinese views match the current toggle state.
     */
    private var showTranslation = false
    /**
     * Filled from the intent extra in onCreate before initViews runs; share, progress, quiz and
     * vocabulary calls all use it.
     */
    var articleId: Int = 0
    /**
     * Counts every word or phrase lookup started from onWordTapped; it is never reset and is sent
     * with each onPause report.
     */
    private var phraseClickCount: Int = 0
    /**
     * Set only in onCreate, so each onPause measures time from creation, not from the latest
     * resume.
     */
    private var startTimeMillis: Long = 0

    private lateinit var layoutMemberOverlay: View
    private lateinit var btnUnlockMember: View
    var isMember: Boolean = false

    private var sentenceSelected = false
    /**
     * Holds the delayed collapse action so each new scroll event can cancel the previous one
     * before posting again.
     */
    private var pendingScrollRunnable: Runnable? = null
    /**
     * Raised for 300 ms after a translation toggle so the scroll caused by showing or hiding
     * Chinese views does not collapse the button.
     */
    private var ignoreScroll = false

    private var isLoading = false

    private lateinit var tvTitle: TextView
    private lateinit var tvTitleCn: TextView
    private lateinit var tvWordCount: TextView
    private lateinit var coverContainer: View
    private lateinit var ivCover: ImageView
    lateinit var contentLayout: LinearLayout
    lateinit var btnBookmark: ImageButton
    private lateinit var btnShare: ImageButton
    private lateinit var bottomBar: LinearLayout

    lateinit var tabContainer: View
    lateinit var tabLow: TextView
    lateinit var tabMedium: TextView
    lateinit var tabHigh: TextView

    private lateinit var coordinatorLayout: ViewGroup

    private lateinit var quizHeader: View
    lateinit var quizSection: LinearLayout
    private lateinit var quizContainer: LinearLayout
    private lateinit var btnSubmitQuiz: Button
    private var quizQuestions: List<ReadingQuizQuestion> = emptyList()
    private var attemptId: String = ""
    /**
     * Maps question id to option id; a LinkedHashMap keeps the order of the first answer to each
     * question, and a later pick for the same question replaces the value without moving it.
     */
    private val selectedAnswers = linkedMapOf<Int, Int>()
    /**
     * Once true, option clicks are ignored and submitQuiz no longer requires every question to be
     * answered.
     */
    private var quizSubmitted = false
    /**
     * Holds the membership collector so onResume can cancel the previous one before starting
     * another.
     */
    private var membershipJob: Job? = null

    /**
     * Created on first access through provide(); the first access is in initViews, inside
     * observeViewModelState.
     */
    val viewModel: AnteaterViewModel by lazy { provide() }
    var articleList: List<ArticleModel> = ArrayList()
    /**
     * Holds the text of one of the three difficulty string resources; initViews sets it to the low
     * tab's string before anything reads it.
     */
    lateinit var currentDifficultyLevel: String

    var currentArticle: ArticleModel? = null
    var detailArticle: ArticleModel? = null
    private lateinit var btnBack: View
    private lateinit var btnAudio: ImageButton
    private lateinit var btnMic: ImageButton
    private lateinit var btnTranslate: ImageButton
    var searchWord: String = ""
    lateinit var floatingBall: FloatingBall

    /**
     * Must run after articleId is set, since its last step posts a "reading" progress report for
     * that id. It also pushes the content down by the status bar height, wires every button and
     * starts the collectors.
     */
    private fun initViews() {
        coordinatorLayout = findViewById(R.id.q0)
        currentDifficultyLevel = getString(R.string.p0)
        val statusBarHeight = ScreenUtil.getStatusBarHeight(this)
        val layoutParams = coordinatorLayout.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.setMargins(0, statusBarHeight, 0, 0)
        coordinatorLayout.layoutParams = layoutParams
        btnBack = findViewById(R.id.p)
        tvTitle = findViewById(R.id.n5)
        tvTitleCn = findViewById(R.id.o5)
        tvWordCount = findViewById(R.id.A5)
        contentLayout = findViewById(R.id.r0)
        quizHeader = findViewById(R.id.s0)
        layoutMemberOverlay = findViewById(R.id.f2)
        btnUnlockMember = findViewById(R.id.c0)
        nestedScrollView = findViewById(R.id.z2)
        ivCover = findViewById(R.id.I1)
        coverContainer = findViewById(R.id.A0)
        bottomBar = findViewById(R.id.a)
        btnBookmark = findViewById(R.id.r)
        btnShare = findViewById(R.id.W)
        fabTranslate = findViewById(R.id.L0)
        btnAudio = findViewById(R.id.n)
        btnMic = findViewById(R.id.I)
        btnTranslate = findViewById(R.id.b0)
        tabContainer = findViewById(R.id.i2)
        tabLow = findViewById(R.id.A4)
        tabMedium = findViewById(R.id.B4)
        tabHigh = findViewById(R.id.z4)
        setupTabListeners()
        floatingBall = findViewById(R.id.M0)
        quizSection = findViewById(R.id.b3)
        quizContainer = findViewById(R.id.a3)
        btnSubmitQuiz = findViewById<Button>(R.id.Z)
        btnSubmitQuiz.setOnClickListener { submitQuiz() }

        btnBookmark.setOnClickListener { toggleBookmark() }
        btnShare.setOnClickListener { shareArticle() }
        btnBack.setOnClickListener { finish() }
        btnAudio.setOnClickListener { showAudioToast() }
        btnMic.setOnClickListener { showMicToast() }
        btnUnlockMember.setOnClickListener { MembershipActivity.start(this) }
        contentLayout.setOnClickListener { clearHighlights() }

        fabTranslate.setOnClickListener { onTranslateFabClick() }
        btnTranslate.setOnClickListener { onTranslateClick() }

        fabTranslate.setImageResource(R.drawable.v2)
        fabTranslate.backgroundTintList = null

        // Starts the translate button in its expanded position, 4 dp from the edge.
        setTranslateFabMargin(false)

        // Scroll events pass through onContentScrolled, which slides the translate button partly
        // off screen while the user reads.
        nestedScrollView.setOnScrollChangeListener(View.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            onContentScrolled(v, scrollX, scrollY, oldScrollX, oldScrollY)
        })

        setupFloatingBall()
        observeViewModelState()
        viewModel.postArticleProgress(articleId, ArticleProgressModel("reading", 0, 0, 0f))
    }

    /**
     * Toggles translation without any membership check, keeps the button expanded, and blocks
     * scroll-collapse for 300 ms while the layout changes.
     */
    private fun onTranslateFabClick() {
        setTranslateFabMargin(false)
        ignoreScroll = true
        toggleTranslation()
        nestedScrollView.postDelayed({ ignoreScroll = false }, 300)
    }

    /**
     * Same as onTranslateFabClick, except that when payment is enabled and the user is not a
     * member it opens MembershipActivity and leaves the translation unchanged.
     */
    private fun onTranslateClick() {
        val cfg = DeviceIdentity.config
        if (cfg?.paymentEnabled == true && !isMember) {
            MembershipActivity.start(this)
            return
        }
        setTranslateFabMargin(false)
        ignoreScroll = true
        toggleTranslation()
        nestedScrollView.postDelayed({ ignoreScroll = false }, 300)
    }

    /**
     * Debounces scrolling. Moves of 5 px or less are ignored, and each larger move replaces the
     * pending action, so the button collapses only 50 ms after the last qualifying move.
     */
    private fun onContentScrolled(v: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        if (ignoreScroll || abs(scrollY - oldScrollY) <= 5) return
        pendingScrollRunnable?.let { nestedScrollView.removeCallbacks(it) }
        pendingScrollRunnable = Runnable { setTranslateFabMargin(true) }
        nestedScrollView.postDelayed(pendingScrollRunnable!!, 50)
    }

    /**
     * Starts hidden; clicking it opens the vocabulary summary for this article.
     */
    private fun setupFloatingBall() {
        floatingBall.visibility = View.INVISIBLE
        floatingBall.setOnClickListener {
            val intent = Intent(this, VocabularySummaryActivity::class.java)
            intent.putExtra("article_id", articleId)
            startActivity(intent)
        }
    }

    /**
     * Clears the content first, then binds the local version for the selected level if articleList
     * has one. Otherwise it looks up a related article with that difficulty and requests its
     * versions, and the reply comes through articleVersionsState. If neither is found, the content
     * stays empty.
     */
    private fun loadVersionForDifficulty() {
        contentLayout.removeAllViews()
        val article = findArticleByDifficulty(currentDifficultyLevel)
        if (article == null) {
            val current = currentArticle
            if (current != null) {
                val list = current.relatedArticles
                if (list != null) {
                    val related = list.find { it.difficulty == currentDifficultyLevel }
                    if (related != null) {
                        viewModel.getArticleVersions(related.articleId)
                    }
                }
            }
        } else {
            bindArticle(article)
        }
    }

    /**
     * Matches the level against the three difficulty strings and styles exactly one tab as
     * selected; a value matching none of them leaves the tabs unchanged.
     */
    fun updateDifficultyTabs() {
        val selColor = getColor(R.color.X)
        val unselColor = getColor(R.color.s)
        val selBg = R.drawable.x0
        val unselBg = R.drawable.w0
        when (currentDifficultyLevel) {
            getString(R.string.p0) -> {
                tabLow.setBackgroundResource(selBg)
                tabLow.setTextColor(selColor)
                tabMedium.setBackgroundResource(unselBg)
                tabMedium.setTextColor(unselColor)
                tabHigh.setBackgroundResource(unselBg)
                tabHigh.setTextColor(unselColor)
            }

            getString(R.string.q0) -> {
                tabLow.setBackgroundResource(unselBg)
                tabLow.setTextColor(unselColor)
                tabMedium.setBackgroundResource(selBg)
                tabMedium.setTextColor(selColor)
                tabHigh.setBackgroundResource(unselBg)
                tabHigh.setTextColor(unselColor)
            }

            getString(R.string.o0) -> {
                tabLow.setBackgroundResource(unselBg)
                tabLow.setTextColor(unselColor)
                tabMedium.setBackgroundResource(unselBg)
                tabMedium.setTextColor(unselColor)
                tabHigh.setBackgroundResource(selBg)
                tabHigh.setTextColor(selColor)
            }
        }

    }

    private fun findArticleByDifficulty(difficulty: String): ArticleModel? {
        return if (articleList.isEmpty()) null else articleList.find { it.difficulty == difficulty }
    }

    private fun setDifficulty(difficulty: String) {
        // Tapping the tab that is already selected does nothing, so the content is not cleared and
        // rebuilt.
        if (currentDifficultyLevel == difficulty) return
        currentDifficultyLevel = difficulty
        updateDifficultyTabs()
        loadVersionForDifficulty()
    }

    /**
     * Rebuilds the whole content column. Each "text" block adds an English view tagged "en"
     * followed by a Chinese view tagged "zh", so the children alternate; each "image" block with a
     * URL adds an image and, if present, a caption. Any other block type adds nothing.
     */
    fun bindArticle(article: ArticleModel) {
        contentLayout.removeAllViews()
        currentArticle = article
        tvTitle.text = article.title

        val titleCn = article.titleCn
        // When the article has no Chinese title, tvTitleCn keeps whatever text it had before.
        if (!titleCn.isNullOrEmpty()) {
            tvTitleCn.text = titleCn
            tvTitleCn.tag = "zh"
            tvTitleCn.visibility = if (showTranslation) View.VISIBLE else View.GONE
        }

        val wordCount = article.wordCount
        // A missing or zero word count hides the label instead of showing 0.
        if (wordCount != null && wordCount > 0) {
            tvWordCount.text = getString(R.string.K, wordCount)
            tvWordCount.visibility = View.VISIBLE
        } else {
            tvWordCount.visibility = View.GONE
        }

        val coverUrl = article.coverImage
        if (coverUrl.isNullOrBlank()) {
            coverContainer.visibility = View.GONE
        } else {
            coverContainer.visibility = View.VISIBLE
            Glide.with(this).load(coverUrl).into(ivCover)
        }

        // Non-members only see the first paragraph of premium articles
        val items = article.paragraphs?.let {
            val cfg = DeviceIdentity.config
            if (cfg?.paymentEnabled == true && !isMember && article.isPremium == true) it.take(1) else it
        }
        items?.forEach { item ->
            when (item.blockType) {
                "text" -> {
                    val viewEn = makeEnglishTextView(item.contentEn ?: "")
                    // Clickable sentence spans are attached only when English text exists; the
                    // empty-string fallback view stays plain.
                    if (item.contentEn != null) bindInlineTerms(item, viewEn)
                    contentLayout.addView(viewEn)

                    val viewCn = makeChineseTextView(item.contentZh ?: "")
                    contentLayout.addView(viewCn)
                }

                "image" -> {
                    val url = item.mediaUrl
                    if (url != null) {
                        val imageView = ImageView(this)
                        Glide.with(this).load(url).into(imageView)
                        contentLayout.addView(imageView)
                        item.mediaCaption?.let { caption ->
                            if (caption.isNotBlank()) {
                                val tvCaption = TextView(this)
                                tvCaption.text = caption
                                tvCaption.gravity = Gravity.CENTER
                                tvCaption.setTextColor(getColor(R.color.v))
                                tvCaption.textSize = 12f
                                val param = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                                param.topMargin = 5.dpToPx()
                                tvCaption.layoutParams = param
                                contentLayout.addView(tvCaption)
                            }
                        }
                    }
                }
            }
        }
        // Applies the current translation flag again to every view just built.
        updateChineseVisibility()

        // Posted so the overlay is placed after the new text views are laid out, since
        // refreshMemberOverlay needs their layout objects.
        if (layoutMemberOverlay.visibility == View.VISIBLE) {
            contentLayout.post { refreshMemberOverlay() }
        }
    }

    /**
     * Rebinds the article so the one-paragraph limit follows the current membership. For
     * non-members it then places the overlay once, after the next layout pass; the listener
     * removes itself so it runs a single time.
     */
    fun updateMemberOverlay() {
        val cfg = DeviceIdentity.config
        if (cfg?.paymentEnabled == true && !isMember) {
            layoutMemberOverlay.visibility = View.VISIBLE
            floatingBall.fadeOut()
            currentArticle?.let { bindArticle(it) }
            contentLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    contentLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    refreshMemberOverlay()
                }
            })
        } else {
            layoutMemberOverlay.visibility = View.GONE
            currentArticle?.let { bindArticle(it) }
        }
    }

    // Places the member overlay below the first five lines of English text
    fun refreshMemberOverlay() {
        // accTop is the top of the first English view counted, and lastBottom is measured from it.
        // For English views of 3 and 4 lines, the first adds 3 lines. In the second, extraLines is
        // 2, so the overlay's top lands at the top of that view's third line.
        var accTop = 0
        var accLines = 0
        var lastBottom = 0
        for (i in 0 until contentLayout.childCount) {
            // Images, captions, hidden Chinese views and views not yet laid out are skipped and do
            // not count toward the five lines.
            val child = contentLayout.getChildAt(i) as? TextView ?: continue
            if (child.visibility == View.GONE || child.tag != "en") continue
            val layout = child.layout ?: continue
            val vLines = layout.lineCount
            if (accLines == 0) accTop = child.top
            if (accLines + vLines > 5) {
                val extraLines = 5 - accLines
                lastBottom = child.top + layout.getLineTop(extraLines) - accTop
                accLines = 5
                break
            }
            accLines += vLines
            lastBottom = child.bottom - accTop
        }
        // Text shorter than five lines hides the overlay altogether.
        if (accLines < 5) {
            layoutMemberOverlay.visibility = View.GONE
            return
        }
        val params = layoutMemberOverlay.layoutParams as FrameLayout.LayoutParams
        params.topMargin = accTop + lastBottom
        layoutMemberOverlay.layoutParams = params
    }

    /**
     * The "en" tag is how refreshMemberOverlay finds English views; line height is set only on API
     * 28 and up, and if the font fails to load the default typeface is kept.
     */
    private fun makeEnglishTextView(text: String): TextView {
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(0, 0, 0, 15.dpToPx())
        return TextView(this).apply {
            this.text = text
            tag = "en"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) setLineHeight(24.dpToPx())
            this.layoutParams = layoutParams
            setTextColor(getColor(R.color.a))
            textSize = 18f
            gravity = GravityCompat.START
            try {
                this.typeface = resources.getFont(R.font.a)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Same styling as the English view but tagged "zh", which updateChineseVisibility uses to show
     * or hide it.
     */
    private fun makeChineseTextView(text: String): TextView {
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(0, 0, 0, 15.dpToPx())
        return TextView(this).apply {
            this.text = text
            tag = "zh"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) setLineHeight(24.dpToPx())
            this.layoutParams = layoutParams
            setTextColor(getColor(R.color.a))
            textSize = 18f
            gravity = GravityCompat.START
            visibility = if (showTranslation) View.VISIBLE else View.GONE
            try {
                this.typeface = resources.getFont(R.font.a)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Each sentence is located by the first occurrence of its text in the paragraph, so a repeated
     * sentence always maps to the first copy, and a sentence not found gets no span. onClick turns
     * the last touch-down point recorded by LongClickMovementMethod into a word lookup;
     * onSpanClick treats the span as a whole sentence.
     */
    private fun bindInlineTerms(item: ParagraphModel, view: TextView) {
        val en = item.contentEn ?: return
        val spannable = SpannableString(en)
        item.sentences?.forEach { sentence ->
            val sentenceText = sentence.contentEn ?: return@forEach
            val idx = item.contentEn!!.indexOf(sentenceText)
            if (idx >= 0) {
                val clickable = object : BaseClickableSpan(0) {
                    override fun onClick(widget: View) {
                        val x = LongClickMovementMethod.downX
                        val y = LongClickMovementMethod.downY
                        onWordTapped(x, y, view, item)
                    }

                    override fun onSpanClick(widget: View) {
                        onSentenceTapped(sentence, view)
                    }
                }
                spannable.setSpan(
                    clickable,
                    item.contentEn!!.indexOf(sentenceText),
                    item.contentEn!!.indexOf(sentenceText) + sentenceText.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
        }

        view.text = spannable
        view.movementMethod = LongClickMovementMethod.obtain()
    }

    /**
     * Returns -1 before the view has a layout; otherwise it maps the touch point to the character
     * offset on the line at that height.
     */
    private fun getCharOffset(view: TextView, x: Float, y: Float): Int {
        val layout = view.layout ?: return -1
        return layout.getOffsetForHorizontal(layout.getLineForVertical(y.toInt()), x)
    }

    /**
     * Tapping just after a word still selects it. In "Hi, there", offset 2 is the comma,
     * findWordStart walks back to 0 and findWordEnd stays at 2, so the word is "Hi" with index 0.
     * An offset equal to the text length is rejected.
     */
    private fun onWordTapped(x: Float, y: Float, tv: TextView, paragraph: ParagraphModel) {
        if (tv.layout == null) return
        val paraText = tv.text.toString()
        var offset = getCharOffset(tv, x, y)
        if (offset >= 0 && offset < paraText.length) {
            val wordStart = findWordStart(paraText, offset)
            val wordEnd = findWordEnd(paraText, offset)
            if (wordStart < wordEnd) {
                var word = paraText.substring(wordStart, wordEnd).trim()
                if (word.isEmpty()) return
                val wordIndex = countWordIndex(paraText, offset)
                clearHighlights()
                highlightSpan(wordStart, wordEnd, 0x33FF9800, tv)

                // When several wordMaps contain the index, each one is highlighted, and the last
                // one decides the lookup type, id and word.
                var isPhrase = false
                var ref = -1
                paragraph.wordMaps?.forEach { wordMap ->
                    if (wordMap.wordIndices.contains(wordIndex)) {
                        isPhrase = wordMap.type == "phrases"
                        ref = wordMap.dictionaryEntryId
                        word = wordMap.wordText ?: word

                        // 遍历高亮所有命中的位置
                        wordMap.wordIndices.forEach { idx ->
                            val span = findWordAt(paraText, idx) ?: return@forEach
                            highlightSpan(span.first, span.second, 0x33FF9800, tv)
                        }
                    }
                }

                phraseClickCount++
                if (isPhrase) {
                    // A phrase is looked up by its dictionary entry id; a plain word is looked up
                    // by its text.
                    viewModel.getPhraseInfo(ref)
                } else {
                    viewModel.getWordInfo(word)
                }
            }
        }
    }

    /**
     * Words are runs of letters or digits, the same rule findWordAt uses, so this index lines up
     * with the indices in wordMaps. For "Hi, there" at offset 4 or 5 it counts "Hi" and "there"
     * and returns 1: the word starting at the offset counts too.
     */
    private fun countWordIndex(text: String, offset: Int): Int {
        if (offset < 0 || offset > text.length) return -1
        val end = minOf(offset + 1, text.length)
        var i = 0
        var count = 0
        while (i < end) {
            while (i < end && !text[i].isLetterOrDigit()) i++
            if (i >= end) break
            count++
            while (i < end && text[i].isLetterOrDigit()) i++
        }
        return count - 1
    }

    /**
     * Returns the [start, end) bounds of the word with that index, counting letter-or-digit runs
     * from 0; it returns null when the text has fewer words or the index is negative.
     */
    private fun findWordAt(text: String, wordIndex: Int): Pair<Int, Int>? {
        var i = 0
        var count = 0
        while (i < text.length) {
            while (i < text.length && !text[i].isLetterOrDigit()) i++
            if (i >= text.length) return null
            val start = i
            while (i < text.length && text[i].isLetterOrDigit()) i++
            if (count == wordIndex) return start to i
            count++
        }
        return null
    }

    /**
     * Walks left over letters and digits. Starting on punctuation just after a word, it still
     * moves back to that word's first character.
     */
    private fun findWordStart(text: String, offset: Int): Int {
        if (offset < 0 || offset > text.length) return offset
        var i = offset
        while (i > 0 && text[i - 1].isLetterOrDigit()) i--
        return i
    }

    /**
     * Walks right over letters and digits; starting on a non-word character returns the offset
     * unchanged.
     */
    private fun findWordEnd(text: String, offset: Int): Int {
        if (offset < 0 || offset > text.length) return offset
        var i = offset
        while (i < text.length && text[i].isLetterOrDigit()) i++
        return i
    }

    /**
     * Removes only background highlights; the clickable sentence spans stay, so the text remains
     * tappable.
     */
    fun clearHighlights() {
        for (i in 0 until contentLayout.childCount) {
            val child = contentLayout.getChildAt(i)
            val tv = child as? TextView ?: continue
            val spannable = tv.text as? Spannable ?: continue
            spannable.getSpans(0, spannable.length, BackgroundColorSpan::class.java).forEach {
                spannable.removeSpan(it)
            }
        }
    }

    /**
     * End includes the terminator when one is found, and start sits just after the previous
     * terminator. For "Hi. Yes!" at offset 5 it returns 3 to 8, which includes the leading space.
     */
    private fun findSentenceBounds(text: String, offset: Int): Pair<Int, Int> {
        if (offset < 0 || offset > text.length) return -1 to -1
        val seps = charArrayOf('.', '!', '?', '。', '！', '？')
        var start = offset
        var end = offset
        while (end < text.length && !(text[end] in seps)) end++
        if (end < text.length) end++

        while (start > 0 && !(text[start - 1] in seps)) start--

        return start to end
    }

    /**
     * Flips the shared flag, swaps the button icon, and applies the new state to every Chinese
     * view and to the Chinese title.
     */
    private fun toggleTranslation() {
        showTranslation = !showTranslation
        if (!showTranslation) {
            fabTranslate.setImageResource(R.drawable.v2)
        } else {
            fabTranslate.setImageResource(R.drawable.x2)
        }
        updateChineseVisibility()
    }

    private fun updateChineseVisibility() {
        for (i in 0 until contentLayout.childCount) {
            val child = contentLayout.getChildAt(i)
            if (child is TextView && child.tag == "zh") {
                child.visibility = if (showTranslation) View.VISIBLE else View.GONE
            }
        }

        tvTitleCn.visibility = if (showTranslation) View.VISIBLE else View.GONE
    }

    /**
     * Collapsed is -28 dp, which pushes the button partly past the edge; expanded is 4 dp. The
     * running animator is kept in the button's tag so a new call cancels it and continues from the
     * current margin, and a call for the margin already in place does nothing.
     */
    private fun setTranslateFabMargin(collapsed: Boolean) {
        val target = (if (collapsed) -28 else 4).dpToPx()
        val params = fabTranslate.layoutParams as ConstraintLayout.LayoutParams
        if (params.marginEnd == target) return
        val tag = fabTranslate.tag
        if (tag is ValueAnimator) tag.cancel()
        val animator = ValueAnimator.ofInt(params.marginEnd, target)
        animator.duration = 200
        animator.addUpdateListener { animation ->
            params.marginEnd = animation.animatedValue as Int
            fabTranslate.layoutParams = params
        }
        fabTranslate.tag = animator
        animator.start()
    }

    /**
     * Flips the local flag and icon before the request is sent, and does not wait for its reply.
     */
    private fun toggleBookmark() {
        if (currentArticle?.isCollected == true) {
            btnBookmark.setImageDrawable(getDrawable(R.drawable.m1))
            currentArticle?.isCollected = false
        } else {
            btnBookmark.setImageDrawable(getDrawable(R.drawable.o1))
            currentArticle?.isCollected = true
        }
        val op = ArticleCollectModel(
            currentArticle?.id ?: 0,
            currentArticle?.isCollected ?: false
        )
        viewModel.collectArticleOp(op)
    }

    /**
     * Without WeChat installed it only shows a toast. Otherwise it shares a web page link built
     * from articleId, with the article title as description, on the IO dispatcher.
     */
    private fun shareArticle() {
        val article = currentArticle ?: return
        val shareTitle = getString(
            R.string.G,
            article.title
        )
        if (!WxShareUtil.isWeChatInstalled(this)) {
            Toast.makeText(
                this,
                getString(R.string.I), Toast.LENGTH_SHORT
            ).show()
        } else {
            val shareUrl = "https://m.reader.example/shard/?id=${articleId}&pf=wechat"
            val description = article.title ?: ""
            lifecycleScope.launch(Dispatchers.IO) {
                WxShareUtil.shareWebpage(
                    shareUrl,
                    shareTitle,
                    description,
                    null
                )
            }
        }
    }

    fun shareArticleImage(text: String, pwd: String, url: String, logoBitmap: Bitmap) {
        val shareDialog = ShareImageDialog(this)
        shareDialog.setContent(articleId.toString(), pwd, url, logoBitmap)
        shareDialog.show()
    }

    /**
     * A null word becomes an empty string, and dismissing the sheet clears every highlight, so a
     * word or sentence stays marked only while the sheet is open.
     */
    fun showTranslationDialog(word: String?, content: String? = null, orderIndex: Int? = null) {
        val translationDialog = TranslationBottomSheet(word ?: "", content, orderIndex)
        translationDialog.setDismissListener(object : DismissListener {
            override fun onDismiss() {
                clearHighlights()
            }

            override fun onCancel() {
            }

            override fun onConfirm() {

            }
        })
        translationDialog.show(supportFragmentManager, "TranslationBottomDialogFragment")
    }

    private fun setupTabListeners() {
        tabLow.setOnClickListener { selectTab(R.string.p0) }
        tabMedium.setOnClickListener { selectTab(R.string.q0) }
        tabHigh.setOnClickListener { selectTab(R.string.o0) }
    }

    private fun selectTab(resId: Int) {
        setDifficulty(getString(resId))
    }

    private fun startMembershipCollection() {
        // Runs on every resume, so the status is fetched again after the user returns from
        // MembershipActivity.
        viewModel.getMembershipStatus()
        // The collector of the previous resume is replaced, not joined by a second one.
        membershipJob?.cancel()
        membershipJob = lifecycleScope.launch {
            viewModel.membershipStatusState.collect(MembershipStatusCollector(this@ArticleDetailActivity))
        }
    }

    /**
     * Called once from initViews; each collector runs in lifecycleScope until the activity is
     * destroyed and hands results to the matching collector class.
     */
    private fun observeViewModelState() {
        lifecycleScope.launch {
            viewModel.wordQueryState.collect(WordQueryCollector(this@ArticleDetailActivity))
        }
        lifecycleScope.launch {
            viewModel.phrasesQueryState.collect(PhrasesQueryCollector(this@ArticleDetailActivity))
        }
        lifecycleScope.launch {
            viewModel.articleState.collect(ArticleStateCollector(this@ArticleDetailActivity))
        }
        lifecycleScope.launch {
            viewModel.vocabularyListState.collect(VocabularyListCollector(this@ArticleDetailActivity))
        }
        lifecycleScope.launch {
            // Only events whose first value is "vocabularyUpdate" pass, and only their second
            // value reaches the collector.
            VocabularyUpdater.events
                .filter { it.first == "vocabularyUpdate" }
                .map { it.second }
                .collect(VocabularyUpdateCollector(this@ArticleDetailActivity))
        }
        lifecycleScope.launch {
            viewModel.readingQuizState.collect(ReadingQuizCollector(this@ArticleDetailActivity))
        }
        lifecycleScope.launch {
            viewModel.readingQuizSubmitState.collect(ReadingQuizSubmitCollector(this@ArticleDetailActivity))
        }
        lifecycleScope.launch {
            viewModel.articleVersionsState.collect(ArticleVersionsCollector(this@ArticleDetailActivity))
        }
    }

    private fun showMicToast() {
        Toast.makeText(this, getString(R.string.J), Toast.LENGTH_SHORT).show()
    }

    fun setQuizList(list: List<ReadingQuizQuestion>) {
        // An empty list hides the quiz section but leaves earlier question views and quizQuestions
        // as they were.
        if (list.isEmpty()) {
            quizSection.visibility = View.GONE
            return
        }
        // Kept in orderIndex, the order of the views, so showQuizResult pairs each view with its
        // question.
        quizQuestions = list.sortedBy { it.orderIndex }
        // Clears old question views so a repeated delivery does not duplicate them.
        quizContainer.removeAllViews()

        // Questions are shown in orderIndex and numbered from 1.
        quizQuestions.forEachIndexed { i, q ->
            val qView = createQuizView(q, i + 1)
            quizContainer.addView(qView)
        }
        quizSection.visibility = View.VISIBLE
    }

    private fun submitQuiz() {
        // With no questions loaded, submitting only shows a toast.
        if (quizQuestions.isEmpty()) {
            ToastHelper.showToastInternal(this, getString(R.string.F), Toast.LENGTH_SHORT)
            return
        }
        // A question counts as answered when selectedAnswers has an entry for its id.
        val unanswered = quizQuestions.filter { q ->
            selectedAnswers.filterKeys { it == q.id }.isEmpty()
        }
        if (unanswered.isNotEmpty() && !quizSubmitted) {
            ToastHelper.showToastInternal(
                this,
                getString(R.string.D),
                Toast.LENGTH_SHORT
            )
            return
        }

        // One attempt id is made on the first submission and reused for every later one from this
        // screen.
        if (attemptId.isEmpty()) {
            attemptId = UUID.randomUUID().toString()
        }

        val answers = selectedAnswers.map { (questionId, optionId) ->
            ReadingQuizAnswer(questionId = questionId, selectedOptionId = optionId)
        }

        viewModel.submitReadingQuiz(ReadingQuizSubmit(sessionId = attemptId, answers = answers))
    }

    /**
     * Pairs each child view of quizContainer with the question at the same position in
     * quizQuestions. The correct option always gets the correct style, filled only if it was
     * picked; a wrong pick gets the wrong style, and other options are left as they are.
     */
    fun showQuizResult() {
        quizSubmitted = true
        btnSubmitQuiz.visibility = View.GONE
        for (i in 0 until quizContainer.childCount) {
            val radioGroup = quizContainer.getChildAt(i).findViewById<RadioGroup>(R.id.g3)
            val question = quizQuestions.getOrNull(i) ?: continue
            val selectedId = selectedAnswers[question.id]
            for (j in 0 until radioGroup.childCount) {
                val optionView = radioGroup.getChildAt(j)
                val rb = optionView.findViewById<RadioButton>(R.id.c3)
                // The option id stored in the radio button's tag in createOptionView links the
                // view back to its option.
                val optionId = rb.tag as? Int ?: continue
                val option = question.options.find { it.id == optionId } ?: continue
                val isSelected = selectedId != null && optionId == selectedId
                if (isSelected) {
                    optionView.isSelected = true
                    rb.isChecked = true
                }
                if (option.isCorrect) {
                    styleOptionView(optionView, true, isSelected)
                } else if (isSelected) {
                    styleOptionView(optionView, false, true)
                }
            }
        }
    }

    /**
     * num is the 1-based position shown to the user; options are added in their orderIndex order.
     */
    private fun createQuizView(question: ReadingQuizQuestion, num: Int): View {
        val view = LayoutInflater.from(this).inflate(R.layout.S, quizContainer, false)
        val tvNum = view.findViewById<TextView>(R.id.b5)
        val tvQ = view.findViewById<TextView>(R.id.c5)
        val radioGroup = view.findViewById<RadioGroup>(R.id.g3)

        tvNum.text = getString(R.string.E, num)
        tvQ.text = question.text

        question.options.sortedBy { it.orderIndex }.forEach { option ->
            val optionView = createOptionView(option, question.id, radioGroup)
            radioGroup.addView(optionView)
        }
        return view
    }

    private fun createOptionView(
        option: ReadingQuizOption, questionId: Int,
        radioGroup: RadioGroup
    ): View {
        val view = LayoutInflater.from(this).inflate(R.layout.R, radioGroup, false)
        val rb = view.findViewById<RadioButton>(R.id.c3)
        val tvTxt = view.findViewById<TextView>(R.id.Q4)
        // showQuizResult reads this tag to find the option again.
        rb.tag = option.id
        tvTxt.tag = "option_${questionId}_${option.id}"
        tvTxt.text = option.text

        // Clearing isSelected on every child of the group first means only the clicked option
        // stays marked; the latest click for a question overwrites its stored answer.
        view.setOnClickListener {
            if (quizSubmitted) return@setOnClickListener
            for (i in 0 until radioGroup.childCount) {
                radioGroup.getChildAt(i).isSelected = false
            }
            view.isSelected = true
            rb.isChecked = true
            selectedAnswers[questionId] = option.id
        }
        return view
    }

    private fun toDp(value: Int) = value.dpToPx()

    /**
     * Rounded 8 dp rectangle with a 2 dp border in the correct or wrong color; the fill is tinted
     * only for the option the user picked and has no fill otherwise.
     */
    private fun styleOptionView(view: View, isCorrect: Boolean, isSelected: Boolean) {
        val background: Int
        val strokeColor: Int
        if (isCorrect) {
            background = if (isSelected) 0x1A4CAF50 else 0x00000000
            strokeColor = getColor(R.color.q)
        } else {
            background = if (isSelected) 0x1AFF6B5A else 0x00000000
            strokeColor = getColor(R.color.J)
        }

        val drawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = toDp(8).toFloat()
            setColor(background)
            setStroke(toDp(2), strokeColor)
        }
        view.background = drawable
    }

    /**
     * Does nothing when the view's text is not Spannable; the range is [start, end).
     */
    fun highlightSpan(start: Int, end: Int, color: Int, tv: TextView) {
        val spannable = tv.text as? Spannable ?: return
        val span = BackgroundColorSpan(color)
        spannable.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Uses the sentence's own offsets and defaults to the whole paragraph when they are missing.
     * The end is clamped to the text length, and an empty or inverted range gets no highlight. The
     * sheet is given the English sentence, or the highlighted substring if the English is missing.
     */
    private fun onSentenceTapped(sentence: SentenceModel, tv: TextView) {
        sentenceSelected = true
        clearHighlights()

        val text = tv.text.toString()
        val start = sentence.charStart ?: 0
        val end = sentence.charEnd ?: text.length
        val safeEnd = minOf(end, text.length)

        if (start < safeEnd) {
            highlightSpan(start, safeEnd, 0x33FF9800, tv)
        }
        searchWord = sentence.contentEn ?: text.substring(start, safeEnd)
        showTranslationDialog(searchWord, sentence.contentZh, sentence.orderIndex)
    }

    private fun showAudioToast() {
        Toast.makeText(
            this,
            getString(R.string.A),
            Toast.LENGTH_SHORT
        ).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initViews looks up views, and articleId must be read
        // before initViews posts progress.
        setContentView(R.layout.a)
        articleId = intent.getIntExtra("article_id", 0)
        initViews()
        viewModel.getArticleDetail(articleId)
        viewModel.getVocabularyList()
        viewModel.getReadingQuiz(articleId)
        startTimeMillis = System.currentTimeMillis()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Whole seconds with a minimum of 1: 2500 ms reports 2, and 400 ms rounds to 0 and is
        // raised to 1.
        val elapsedSeconds = (System.currentTimeMillis() - startTimeMillis) / 1000
        val readSeconds = if (elapsedSeconds < 1) 1 else elapsedSeconds
        // Sent on every pause with the running lookup count, so one visit can report "completed"
        // several times.
        viewModel.postArticleProgress(
            articleId,
            ArticleProgressModel("completed", phraseClickCount, readSeconds.toInt(), 0f)
        )
    }

    override fun onResume() {
        super.onResume()
        startMembershipCollection()
    }

    companion object {
        /**
         * Builds a new view model instance on each call; the lazy viewModel property calls it once
         * per activity.
         */
        @JvmStatic fun provide() = AnteaterViewModel()
    }
}
