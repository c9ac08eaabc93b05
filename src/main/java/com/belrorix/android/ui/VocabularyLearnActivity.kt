/*
 * Runs a vocabulary drill screen. It asks a view model for one word at a time and shows the word
 * with its phonetics and example sentence, plus either four answer choices or a two-button
 * self-check. The user can then move on, mark the word or remove it. Requests go out through the
 * view model and results come back through two collected flows, so a word is drawn in handleState
 * rather than where the request is made. Per-word state lives in currentQuestion, correctIndex and
 * answered, which showQuestion resets before each word and the answer handlers set. After a
 * correct answer, a three-second countdown on the main-thread handler loads the next word unless
 * the user acts first; the Next and mastered buttons cancel it before loading.
 */
package com.belrorix.android.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import app.dialog.ToastHelper
import app.model.QuizVocabularyEntry
import app.model.WordStudyItem
import app.model.WordStudyStatus
import app.util.AudioPlayer
import app.util.ScreenUtil
import com.belrorix.android.R
import com.belrorix.android.base.BaseActivity
import com.belrorix.android.model.AnteaterViewModel
import com.belrorix.android.model.UiState
import kotlinx.coroutines.launch

class VocabularyLearnActivity : BaseActivity() {

    /**
     * Created on first use through provide(), so each activity instance gets its own view model
     * and a recreated activity starts with a fresh one.
     */
    private val viewModel: AnteaterViewModel by lazy { provide() }

    /**
     * level, isReview and startOver are read once from the launching intent. level and isReview go
     * with every vocabulary request, and isReview also picks which action the mark button offers
     * after an answer.
     */
    private var level: Int = 0
    private var isReview: Boolean = false
    /**
     * Only decides whether the very first request asks for the first word or the next one.
     */
    private var startOver: Boolean = false
    /**
     * Zero or less means the back button only closes this screen without opening an article.
     */
    private var articleId: Int = 0
    /**
     * Word on screen, read by the audio buttons, the mark button and the quiz report; stays null
     * until the first word arrives.
     */
    private var currentQuestion: WordStudyItem? = null
    /**
     * Position 0–3 of the correct choice among options A–D, or -1 when none is known.
     */
    private var correctIndex: Int = -1
    /**
     * Set once the user answers and checked by every option listener, so a word is answered at
     * most once; showQuestion clears it.
     */
    private var answered: Boolean = false

    /**
     * Bound to the main looper, so countdown ticks run on the UI thread and may change views.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The pending tick, kept so cancelCountdown can remove it; null when no countdown has been
     * started or after a cancel.
     */
    private var countdownTask: Runnable? = null

    private lateinit var btnClose: ImageView
    private lateinit var tvProgress: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var wordCard: CardView
    private lateinit var tvWord: TextView
    private lateinit var phoneticUkLayout: LinearLayout
    private lateinit var phoneticUsLayout: LinearLayout
    private lateinit var btnPlayUk: ImageView
    private lateinit var btnPlayUs: ImageView
    private lateinit var tvPhoneticUk: TextView
    private lateinit var tvPhoneticUs: TextView
    private lateinit var tvContextSentence: TextView

    private lateinit var optionA: LinearLayout
    private lateinit var optionB: LinearLayout
    private lateinit var optionC: LinearLayout
    private lateinit var optionD: LinearLayout
    private lateinit var tvOptionA: TextView
    private lateinit var tvOptionB: TextView
    private lateinit var tvOptionC: TextView
    private lateinit var tvOptionD: TextView
    private lateinit var iconA: ImageView
    private lateinit var iconB: ImageView
    private lateinit var iconC: ImageView
    private lateinit var iconD: ImageView

    private lateinit var optionE: LinearLayout
    private lateinit var optionF: LinearLayout
    private lateinit var tvOptionE: TextView
    private lateinit var tvOptionF: TextView
    private lateinit var iconE: ImageView
    private lateinit var iconF: ImageView

    private lateinit var btnNext: Button
    private lateinit var btnMastered: Button
    private lateinit var bottomButtonContainer: View

    private lateinit var completeContainer: ViewGroup
    private lateinit var btnBackToRead: Button
    private lateinit var scrollContent: ScrollView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.s)

        // Missing extras fall back to level 0, no review, continuing rather than starting over,
        // and no article.
        level = intent.getIntExtra("level", 0)
        isReview = intent.getBooleanExtra("isReview", false)
        startOver = intent.getBooleanExtra("startOver", false)
        articleId = intent.getIntExtra("article_id", 0)

        // Views are bound before listeners are set and before any state reaches handleState, since
        // both use the lateinit fields.
        bindViews()
        setClickListeners()
        loadVocabulary()
        // Collection starts after the first request is sent; what it sees first depends on how the
        // view model holds its state.
        observeStates()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes a pending tick so it cannot request a word after the screen is gone.
        cancelCountdown()
        AudioPlayer.release()
    }

    private fun bindViews() {
        val statusBarHeight = ScreenUtil.getStatusBarInset(this)
        btnClose = findViewById(R.id.u)
        findViewById<View>(R.id.Y3).apply {
            // The header gets a top margin equal to the status bar inset so it sits below the
            // status bar; the cast needs the view's parent to be a ConstraintLayout.
            val lp = layoutParams as ConstraintLayout.LayoutParams
            lp.setMargins(0, statusBarHeight, 0, 0)
            layoutParams = lp
        }
        tvProgress = findViewById(R.id.a5)
        progressBar = findViewById(R.id.W2)
        wordCard = findViewById(R.id.Z5)
        tvWord = findViewById(R.id.z5)
        phoneticUkLayout = findViewById(R.id.O2)
        phoneticUsLayout = findViewById(R.id.P2)
        btnPlayUk = findViewById(R.id.L)
        btnPlayUs = findViewById(R.id.M)
        tvPhoneticUk = findViewById(R.id.V4)
        tvPhoneticUs = findViewById(R.id.W4)
        tvContextSentence = findViewById(R.id.l4)

        optionA = findViewById(R.id.B2)
        optionB = findViewById(R.id.C2)
        optionC = findViewById(R.id.D2)
        optionD = findViewById(R.id.E2)
        tvOptionA = findViewById(R.id.K4)
        tvOptionB = findViewById(R.id.L4)
        tvOptionC = findViewById(R.id.M4)
        tvOptionD = findViewById(R.id.N4)
        iconA = findViewById(R.id.Q0)
        iconB = findViewById(R.id.R0)
        iconC = findViewById(R.id.S0)
        iconD = findViewById(R.id.T0)

        optionE = findViewById(R.id.F2)
        optionF = findViewById(R.id.G2)
        tvOptionE = findViewById(R.id.O4)
        tvOptionF = findViewById(R.id.P4)
        iconE = findViewById(R.id.U0)
        iconF = findViewById(R.id.V0)

        btnNext = findViewById(R.id.J)
        btnMastered = findViewById(R.id.H)
        bottomButtonContainer = findViewById(R.id.i)

        completeContainer = findViewById(R.id.p0)
        btnBackToRead = findViewById(R.id.q)
        scrollContent = findViewById(R.id.o3)
    }

    private fun setClickListeners() {
        btnClose.setOnClickListener { finish() }

        btnPlayUk.setOnClickListener {
            // Does nothing when there is no word yet, no dictionary entry or no URL for that
            // accent.
            currentQuestion?.dictionaryEntry?.audioUkUrl?.let { playAudio(it) }
        }
        btnPlayUs.setOnClickListener {
            currentQuestion?.dictionaryEntry?.audioUsUrl?.let { playAudio(it) }
        }

        // Options A–D pass their position, which onOptionSelected compares with correctIndex.
        optionA.setOnClickListener { if (!answered) onOptionSelected(0) }
        optionB.setOnClickListener { if (!answered) onOptionSelected(1) }
        optionC.setOnClickListener { if (!answered) onOptionSelected(2) }
        optionD.setOnClickListener { if (!answered) onOptionSelected(3) }

        // E and F are the self-check pair shown when a word has fewer than four choices; the
        // user's own pick decides the result, and nothing is reported to the server on this path.
        optionE.setOnClickListener { if (!answered) revealAnswer(correct = true) }
        optionF.setOnClickListener { if (!answered) revealAnswer(correct = false) }

        btnNext.setOnClickListener {
            // Cancelling first means a tick still pending cannot load a second word after this
            // one.
            cancelCountdown()
            loadNextVocabulary()
        }

        btnBackToRead.setOnClickListener {
            // Opens the article only for a positive id; the screen closes in either case.
            if (articleId > 0) {
                val intent = Intent(this, ArticleDetailActivity::class.java)
                intent.putExtra("article_id", articleId)
                startActivity(intent)
            }
            finish()
        }

        btnMastered.setOnClickListener {
            // The id stays 0 when no word is on screen.
            val status = WordStudyStatus(0, "")
            currentQuestion?.let { status.id = it.id }
            // The action is chosen by matching the button's label, which the answer handlers set:
            // h1 after a correct answer outside review, u0 after a correct answer in review, t0
            // after a wrong answer in review. A label matching none of them sends nothing but
            // still moves on.
            if (btnMastered.text == getString(R.string.h1)) {
                // Mark as mastered
                status.status = "mastered"
                viewModel.markVocabularyMastered(status)
            } else if (btnMastered.text == getString(R.string.u0)) {
                // Remove
                viewModel.deleteVocabulary(status.id)
            } else if (btnMastered.text == getString(R.string.t0)) {
                // Continue training
                status.status = "learning"
                viewModel.markVocabularyMastered(status)
            }

            // Moves on at once without waiting for the mark result; handleMarkState only reports
            // failures.
            cancelCountdown()
            loadNextVocabulary()
        }
    }

    /**
     * Only the first load can use getVocabularyFirst. Every later load, from any path, uses
     * getVocabularyNext.
     */
    private fun loadVocabulary() {
        if (startOver) {
            viewModel.getVocabularyFirst(level, isReview)
        } else {
            viewModel.getVocabularyNext(level, isReview)
        }
    }

    private fun loadNextVocabulary() {
        viewModel.getVocabularyNext(level, isReview)
    }

    private fun observeStates() {
        lifecycleScope.launch {
            viewModel.vocabularyLearnState.collect { state ->
                handleState(state)
            }
        }
        lifecycleScope.launch {
            viewModel.markMasteredState.collect { state ->
                handleMarkState(state)
            }
        }
    }

    private fun handleState(state: UiState<WordStudyItem>) {
        when (state) {
            is UiState.Idle -> {}
            is UiState.Loading -> {}
            is UiState.Success -> {
                // A null payload means there are no more words, so the completion panel is shown.
                val data = state.data
                if (data != null) {
                    showQuestion(data)
                } else {
                    showCompletion()
                }
            }
            is UiState.Error -> {
                // Any non-empty message shows a toast and leaves the screen as it is; a null or
                // empty message shows the completion panel instead.
                if (state.message == "获取数据失败" || !state.message.isNullOrEmpty()) {
                    // A failed load keeps the current word; the user can tap to try again.
                    ToastHelper.showToastInternal(this, state.message, Toast.LENGTH_SHORT)
                } else {
                    showCompletion()
                }
            }
        }
    }

    private fun handleMarkState(state: UiState<Unit>) {
        when (state) {
            is UiState.Idle -> {}
            is UiState.Loading -> {}
            is UiState.Success -> {
                // The button's click has already moved on to the next word.
            }
            is UiState.Error -> {
                // A null message falls back to a fixed text.
                ToastHelper.showToastInternal(this, state.message ?: "操作失败", Toast.LENGTH_SHORT)
            }
        }
    }

    private fun showQuestion(item: WordStudyItem) {
        // An id of 0 is treated as the end of the list, the same as a null payload.
        if (item.id == 0) {
            showCompletion()
            return
        }
        currentQuestion = item
        answered = false

        // Example: learned 3 of total 8 shows 3/8 and sets the bar to 300 / 8 = 37 by integer
        // division. With total 0 the text updates but the bar keeps its previous value; a missing
        // progress leaves both unchanged.
        item.progress?.let {
            tvProgress.text = "${it.learned}/${it.total}"
            if (it.total > 0) {
                progressBar.progress = (it.learned * 100) / it.total
            }
        }

        tvWord.text = item.word

        // Each accent row shows only when its phonetic text is non-empty; a missing dictionary
        // entry hides both.
        item.dictionaryEntry?.let { dict ->
            if (dict.phoneticUk.isNotEmpty()) {
                phoneticUkLayout.visibility = View.VISIBLE
                tvPhoneticUk.text = dict.phoneticUk
            } else {
                phoneticUkLayout.visibility = View.GONE
            }
            if (dict.phoneticUs.isNotEmpty()) {
                phoneticUsLayout.visibility = View.VISIBLE
                tvPhoneticUs.text = dict.phoneticUs
            } else {
                phoneticUsLayout.visibility = View.GONE
            }
        } ?: run {
            phoneticUkLayout.visibility = View.GONE
            phoneticUsLayout.visibility = View.GONE
        }

        val dict = item.dictionaryEntry
        val sentence = dict?.exampleEn
        if (!sentence.isNullOrEmpty()) {
            tvContextSentence.visibility = View.VISIBLE
            tvContextSentence.text = sentence
        } else {
            tvContextSentence.visibility = View.GONE
        }

        val assessment = item.assessment
        // Four or more choices show options A–D, using only the first four; otherwise the E/F
        // self-check pair replaces them.
        if (assessment != null && assessment.options.size >= 4) {
            val opts = assessment.options
            tvOptionA.text = opts[0].text
            tvOptionB.text = opts[1].text
            tvOptionC.text = opts[2].text
            tvOptionD.text = opts[3].text
            // Reset so the previous word's answer never carries over. It stays -1 when none of the
            // four shown options is marked correct; then every pick counts as wrong and no correct
            // option is highlighted.
            correctIndex = -1
            // The scan covers only the four shown options.
            for (i in 0 until 4) {
                if (opts[i].isCorrect) {
                    correctIndex = i
                    break
                }
            }
            optionA.visibility = View.VISIBLE
            optionB.visibility = View.VISIBLE
            optionC.visibility = View.VISIBLE
            optionD.visibility = View.VISIBLE
            optionE.visibility = View.GONE
            optionF.visibility = View.GONE
        } else {
            optionA.visibility = View.GONE
            optionB.visibility = View.GONE
            optionC.visibility = View.GONE
            optionD.visibility = View.GONE
            optionE.visibility = View.VISIBLE
            optionF.visibility = View.VISIBLE
            tvOptionE.text = getString(R.string.b4)
            tvOptionF.text = getString(R.string.a4)
        }

        // Clears the previous word's highlights and icons and makes every option clickable again.
        resetOptionStyles()
        // Bottom buttons stay hidden until an answer is given, and Next loses any countdown suffix
        // left from the last word.
        bottomButtonContainer.visibility = View.GONE
        btnMastered.visibility = View.GONE
        btnNext.text = getString(R.string.b3)
        scrollContent.visibility = View.VISIBLE
        completeContainer.visibility = View.GONE
    }

    private fun onOptionSelected(index: Int) {
        // With correctIndex at -1 no index matches, so the pick counts as wrong.
        val correct = (index == correctIndex)
        answered = true

        // Highlight selected option
        val selectedLayout = getOptionLayout(index)
        val selectedIcon = getIconForOption(index)
        highlightOption(selectedLayout, selectedIcon, correct)

        // Highlight correct option if user chose wrong
        if (!correct && correctIndex >= 0) {
            val correctLayout = getOptionLayout(correctIndex)
            val correctIcon = getIconForOption(correctIndex)
            highlightCorrectOption(correctLayout, correctIcon)
        }

        // Disable all options
        setOptionsClickable(false)

        // Correct answers start the three-second auto-advance; wrong answers wait for the user to
        // press Next or the mark button.
        if (correct) {
            bottomButtonContainer.visibility = View.VISIBLE
            btnNext.visibility = View.VISIBLE
            if (isReview) {
                btnMastered.text = getString(R.string.u0)
            } else {
                btnMastered.text = getString(R.string.h1)
            }
            btnMastered.visibility = View.VISIBLE
            startCountdown(3)
        } else {
            bottomButtonContainer.visibility = View.VISIBLE
            btnNext.visibility = View.VISIBLE
            btnNext.text = getString(R.string.b3)
            if (isReview) {
                btnMastered.text = getString(R.string.t0)
                btnMastered.visibility = View.VISIBLE
            } else {
                // With an empty label, the mark button's click would match none of its actions.
                btnMastered.text = ""
                btnMastered.visibility = View.GONE
            }
        }

        // Report quiz result
        currentQuestion?.let { item ->
            val quizEntry = QuizVocabularyEntry(item.id, item.assessment?.wordId, item.assessment?.let { it.options[index]?.text }, correct)
            // Sends the word id, the assessment's word id, the chosen option's text and the
            // result. index is in range because A–D are shown only when there are at least four
            // options.
            viewModel.postVocabularyQuiz(quizEntry)
        }
    }

    private fun revealAnswer(correct: Boolean) {
        // Mirrors onOptionSelected for the self-check pair, except that only the picked button is
        // highlighted and no result is posted.
        answered = true
        setOptionsClickable(false)

        if (correct) {
            optionE.setBackgroundResource(R.drawable.Z)
            iconE.setImageResource(R.drawable.w1)
            iconE.visibility = View.VISIBLE
            bottomButtonContainer.visibility = View.VISIBLE
            btnNext.visibility = View.VISIBLE
            if (isReview) {
                btnMastered.text = getString(R.string.u0)
            } else {
                btnMastered.text = getString(R.string.h1)
            }
            btnMastered.visibility = View.VISIBLE
            startCountdown(3)
        } else {
            optionF.setBackgroundResource(R.drawable.c0)
            iconF.setImageResource(R.drawable.E2)
            iconF.visibility = View.VISIBLE
            bottomButtonContainer.visibility = View.VISIBLE
            btnNext.visibility = View.VISIBLE
            btnNext.text = getString(R.string.b3)
            if (isReview) {
                btnMastered.text = getString(R.string.t0)
                btnMastered.visibility = View.VISIBLE
            } else {
                btnMastered.visibility = View.GONE
            }
        }
    }

    /**
     * One background and icon pair marks a correct pick and another marks a wrong one;
     * highlightCorrectOption reuses the correct pair.
     */
    private fun highlightOption(layout: LinearLayout, icon: ImageView, correct: Boolean) {
        if (correct) {
            layout.setBackgroundResource(R.drawable.Z)
            icon.setImageResource(R.drawable.w1)
        } else {
            layout.setBackgroundResource(R.drawable.c0)
            icon.setImageResource(R.drawable.E2)
        }
        icon.visibility = View.VISIBLE
    }

    private fun highlightCorrectOption(layout: LinearLayout, icon: ImageView) {
        layout.setBackgroundResource(R.drawable.Z)
        icon.setImageResource(R.drawable.w1)
        icon.visibility = View.VISIBLE
    }

    /**
     * b0 is the neutral background shared by all six options.
     */
    private fun resetOptionStyles() {
        optionA.setBackgroundResource(R.drawable.b0)
        optionB.setBackgroundResource(R.drawable.b0)
        optionC.setBackgroundResource(R.drawable.b0)
        optionD.setBackgroundResource(R.drawable.b0)
        optionE.setBackgroundResource(R.drawable.b0)
        optionF.setBackgroundResource(R.drawable.b0)
        iconA.visibility = View.GONE
        iconB.visibility = View.GONE
        iconC.visibility = View.GONE
        iconD.visibility = View.GONE
        iconE.visibility = View.GONE
        iconF.visibility = View.GONE
        setOptionsClickable(true)
    }

    /**
     * Applies to all six options at once, whichever set is visible; the answered flag in the
     * listeners is checked as well.
     */
    private fun setOptionsClickable(clickable: Boolean) {
        optionA.isClickable = clickable
        optionB.isClickable = clickable
        optionC.isClickable = clickable
        optionD.isClickable = clickable
        optionE.isClickable = clickable
        optionF.isClickable = clickable
    }

    /**
     * Any index other than 0–2 maps to D, and callers only pass 0–3.
     */
    private fun getOptionLayout(index: Int): LinearLayout {
        return when (index) {
            0 -> optionA
            1 -> optionB
            2 -> optionC
            else -> optionD
        }
    }

    private fun getIconForOption(index: Int): ImageView {
        return when (index) {
            0 -> iconA
            1 -> iconB
            2 -> iconC
            else -> iconD
        }
    }

    /**
     * Hides the word and buttons and stops any countdown, so no later tick requests another word.
     */
    private fun showCompletion() {
        scrollContent.visibility = View.GONE
        bottomButtonContainer.visibility = View.GONE
        completeContainer.visibility = View.VISIBLE
        cancelCountdown()
    }

    private fun playAudio(url: String) {
        // The coroutine belongs to lifecycleScope, so it is cancelled when the screen is
        // destroyed; a false result shows a toast.
        lifecycleScope.launch {
            val success = AudioPlayer.playUrl(this@VocabularyLearnActivity, url)
            if (!success) {
                ToastHelper.showToastRes(this@VocabularyLearnActivity, R.string.k)
            }
        }
    }

    private fun startCountdown(seconds: Int) {
        // Cancelling first keeps at most one countdown pending.
        cancelCountdown()
        var remaining = seconds

        // Ticks once per second; loads the next word when the countdown runs out
        val task = object : Runnable {
            override fun run() {
                // Example with 3: the label shows 3s at once, 2s after one second and 1s after
                // two. The third tick loads the next word without updating the label.
                remaining--
                if (remaining > 0) {
                    updateCountdown(remaining)
                    handler.postDelayed(this, 1000)
                } else {
                    loadNextVocabulary()
                }
            }
        }

        updateCountdown(seconds)
        countdownTask = task
        // The first tick waits a full second so the starting number stays visible that long.
        handler.postDelayed(task, 1000)
    }

    private fun updateCountdown(seconds: Int) {
        // The suffix disappears when showQuestion resets the label for the next word.
        btnNext.text = getString(R.string.b3) + " (${seconds}s)"
    }

    private fun cancelCountdown() {
        // Does nothing when no tick is pending, so any path may call it.
        countdownTask?.let { handler.removeCallbacks(it) }
        countdownTask = null
    }

    companion object {
        /**
         * Builds a plain instance with no arguments; the lazy viewModel field is the only caller
         * here.
         */
        @JvmStatic fun provide() = AnteaterViewModel()
    }
}
