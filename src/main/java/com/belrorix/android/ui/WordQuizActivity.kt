/*
 * Runs a single-choice word quiz. It loads a question list through the view model, shows the
 * questions one at a time and marks each tap as right or wrong. After the last question it offers
 * to submit the collected answers or to start another round. onCreate binds views, then listeners,
 * then requests data and starts two flow collectors; the user-info collector can trigger the
 * word-list request, and the quiz collector resets currentIndex and calls showNextQuestion. Each
 * option tap goes through onAnswerSelected, which schedules showNextQuestion one second later, so
 * currentIndex, correctAnswer and userAnswers are shared state changed along this loop.
 */
package com.belrorix.android.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import app.device.DeviceIdentity
import app.dialog.ToastHelper
import app.model.QuizAnswerModel
import app.model.QuizModel
import app.model.QuizSubmitModel
import app.model.UserInfoModel
import app.model.WordQuizModel
import app.util.ScreenUtil
import com.belrorix.android.R
import com.belrorix.android.base.BaseActivity
import com.belrorix.android.model.AnteaterViewModel
import com.belrorix.android.model.UiState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * 单词测验页面
 *
 * 包含：题目展示、音标和词性、答题选择、进度追踪。
 */
class WordQuizActivity : BaseActivity() {

    // ===== 题目数据 Model =====
    var quizData: QuizModel? = null
    /**
     * Assigned only when a Success with non-null questions arrives; showNextQuestion reads it, so
     * that method must not run before the first list is loaded.
     */
    lateinit var wordData: List<WordQuizModel>


    // ===== 当前状态 =====
    var userAnswers: MutableList<QuizAnswerModel> = ArrayList()
    /**
     * Created on first access through provide(), so the requests and both collected flows share
     * one instance.
     */
    private val viewModel by lazy {
        provide()
    }

    companion object {
        @JvmStatic fun provide() = AnteaterViewModel()

        /** The pronunciation button's click: it plays nothing. */
        @JvmStatic fun onPronunciationClick(view: View) {}
    }

    /**
     * Index of the next question to show, not of the one on screen: showNextQuestion reads
     * wordData at this index and then increments it.
     */
    private var currentIndex: Int = 0

    /**
     * Size of the current question list, used as the denominator of the progress text and bar.
     */
    private var totalCount: Int = 0
    /**
     * Letter of the option flagged isCorrect in the shown question; onAnswerSelected compares the
     * tapped letter with it.
     */
    var correctAnswer: String = "A"             // 当前题的正确选项标识

    lateinit var rootLayout: ConstraintLayout
    lateinit var btnClose: ImageView
    lateinit var tvProgress: TextView
    lateinit var progressBar: ProgressBar
    lateinit var btnSkip: TextView
    lateinit var cardWord: CardView
    lateinit var tvWord: TextView
    lateinit var btnPronunciation: ImageView
    lateinit var tvPhonetic: TextView
    lateinit var tvWordType: TextView
    lateinit var tvHint: TextView
    lateinit var optionA: LinearLayout
    lateinit var optionB: LinearLayout
    lateinit var optionC: LinearLayout
    lateinit var optionD: LinearLayout
    lateinit var optionE: LinearLayout
    lateinit var tvOptionA: TextView
    lateinit var tvOptionB: TextView
    lateinit var tvOptionC: TextView
    lateinit var tvOptionD: TextView
    lateinit var tvOptionE: TextView
    lateinit var iconA: ImageView
    lateinit var iconB: ImageView
    lateinit var iconC: ImageView
    lateinit var iconD: ImageView
    lateinit var iconE: ImageView
    lateinit var btnQuizSubmit: Button
    lateinit var btnQuizAgain: Button
    /**
     * Filled from the "from" extra; the value "interests_activity" shows the skip button and makes
     * submit open MainActivity instead of returning a result.
     */
    var fromScreen: String? = ""

    lateinit var loadingView: View


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.v)
        // Read before bindViews because that method uses it to set the skip button's visibility.
        fromScreen = intent.getStringExtra("from")
        bindViews()

        bindListeners()
        // Without a cached user the profile is fetched first, and UserInfoCollector requests the
        // word list once it arrives. If eduStage is null, no list is requested.
        if(DeviceIdentity.userInfo==null){
            viewModel.getUserProfile()
        }else{
            DeviceIdentity.userInfo?.profile?.eduStage?.let {
                viewModel.getQuizWordList(it)
            }

        }
        // Both collectors run in lifecycleScope, so they are cancelled when the activity is
        // destroyed.
        observeFlows()
    }


    /**
     * 绑定所有 View
     */
    private fun bindViews() {

        rootLayout = findViewById(R.id.t0)

        // 状态栏适配

        ScreenUtil.getStatusBarInset(this)

        btnClose = findViewById(R.id.u)
        tvProgress = findViewById(R.id.a5)
        progressBar = findViewById(R.id.W2)
        btnSkip = findViewById(R.id.X)
        // Skipping is offered only when the screen is reached from the interests flow.
        btnSkip.visibility = if (fromScreen == "interests_activity") View.VISIBLE else View.GONE
        cardWord = findViewById(R.id.Z5)
        tvWord = findViewById(R.id.z5)
        btnPronunciation = findViewById(R.id.O)
        tvPhonetic = findViewById(R.id.U4)
        tvWordType = findViewById(R.id.B5)
        tvHint = findViewById(R.id.u4)
        optionA = findViewById(R.id.B2)
        optionB = findViewById(R.id.C2)
        optionC = findViewById(R.id.D2)
        optionD = findViewById(R.id.E2)
        optionE = findViewById(R.id.F2)
        tvOptionA = findViewById(R.id.K4)
        tvOptionB = findViewById(R.id.L4)
        tvOptionC = findViewById(R.id.M4)
        tvOptionD = findViewById(R.id.N4)
        tvOptionE = findViewById(R.id.O4)
        iconA = findViewById(R.id.Q0)
        iconB = findViewById(R.id.R0)
        iconC = findViewById(R.id.S0)
        iconD = findViewById(R.id.T0)
        iconE = findViewById(R.id.U0)
        btnQuizSubmit = findViewById(R.id.Q)
        btnQuizAgain = findViewById(R.id.P)
        loadingView = findViewById(R.id.c)

    }

    private fun observeFlows() {
        lifecycleScope.launch {
            viewModel.wordQuizState.collect(QuizResultCollector(this@WordQuizActivity))
        }
        lifecycleScope.launch {
            viewModel.userInfoState.collect(UserInfoCollector(this@WordQuizActivity))
        }
    }
    private class QuizResultCollector(
        private val activity: WordQuizActivity
    ) : FlowCollector<UiState<QuizModel>> {

        /**
         * Loading shows the loading view; Error hides it and toasts the message; Success stores
         * the quiz and starts it from the first question.
         */
        override suspend fun emit(value: UiState<QuizModel>) {
            when (value) {
                UiState.Idle -> Unit
                UiState.Loading -> {
                    activity.loadingView.visibility = View.VISIBLE
                }

                is UiState.Success -> {
                    activity.loadingView.visibility = View.GONE
                    value.data?.let {
                        activity.quizData = it
                        // If questions is null the quiz is still stored, but nothing new is shown
                        // and wordData keeps any earlier list.
                        it.questions?.let {
                            activity.currentIndex = 0
                            activity.wordData = it
                            activity.totalCount = it.size

                            // For an empty list this goes straight to the submit and retry
                            // buttons, since index 0 is already not below size 0.
                            activity.showNextQuestion()
                        }


                    }



                }


                is UiState.Error -> {
                    activity.loadingView.visibility = View.GONE
                    ToastHelper.showToastInternal(activity, value.message, Toast.LENGTH_SHORT)
                }
            }

        }
    }
    private class UserInfoCollector(
        private val activity: WordQuizActivity
    ) : FlowCollector<UiState<UserInfoModel>> {

        /**
         * Same loading and error handling as the quiz collector; on Success it caches the profile
         * and requests the word list for its eduStage.
         */
        override suspend fun emit(value: UiState<UserInfoModel>) {
            when (value) {
                UiState.Idle -> Unit
                UiState.Loading -> {
                    activity.loadingView.visibility = View.VISIBLE
                }

                is UiState.Success -> {
                    activity.loadingView.visibility = View.GONE
                    value.data?.let {
                        // Cached globally so that the retry button and onCreate can read eduStage
                        // without fetching the profile again.
                        DeviceIdentity.userInfo=it
                        DeviceIdentity.userInfo?.profile?.eduStage?.let {
                            activity.viewModel.getQuizWordList(it)
                        }
                    }



                }


                is UiState.Error -> {
                    activity.loadingView.visibility = View.GONE
                    ToastHelper.showToastInternal(activity, value.message, Toast.LENGTH_SHORT)
                }
            }

        }
    }


    /**
     * 重置所有选项为默认状态
     */
    private fun resetOptionStyles() {

        optionA.setBackgroundResource(R.drawable.b0)
        optionB.setBackgroundResource(R.drawable.b0)
        optionC.setBackgroundResource(R.drawable.b0)
        optionD.setBackgroundResource(R.drawable.b0)
        optionE.setBackgroundResource(R.drawable.b0)

        iconA.visibility = View.GONE
        iconB.visibility = View.GONE
        iconC.visibility = View.GONE
        iconD.visibility = View.GONE
        iconE.visibility = View.GONE
        // Re-enables taps on all five options for the new question.
        setOptionsClickable(true)
    }

    /**
     * 设置选项是否可点击
     */
    private fun setOptionsClickable(clickable: Boolean) {
        optionA.isClickable = clickable
        optionB.isClickable = clickable
        optionC.isClickable = clickable
        optionD.isClickable = clickable
        optionE.isClickable = clickable

    }

    /**
     * 绑定交互监听
     */
    private fun bindListeners() {
        // 关闭按钮
        btnClose.setOnClickListener { finish() }

        // 发音按钮
        btnPronunciation.setOnClickListener { onPronunciationClick(it) }

        // 跳过按钮
        btnSkip.setOnClickListener {

            // Leaves the quiz for the main screen without submitting anything.
            val navIntent = Intent(this, MainActivity::class.java)

            startActivity(navIntent)
            this.finish()
        }

        btnQuizSubmit.setOnClickListener {

            quizData?.let {
                // The request is issued and the activity finishes a few lines later without
                // waiting for a result; nothing is sent if no quiz has loaded.
                viewModel.submitQuizWord(QuizSubmitModel(it.sessionId,userAnswers))
            }

            if(fromScreen=="interests_activity"){
                val navIntent = Intent(this, MainActivity::class.java)


                startActivity(navIntent)

            }else{
                // Outside the interests flow the caller receives RESULT_OK with modified_data set
                // to "ok".
                val resultIntent = Intent()
                resultIntent.putExtra("modified_data", "ok")
                setResult(RESULT_OK, resultIntent)
            }





            this.finish()
        }
        btnQuizAgain.setOnClickListener{
            // The new round is submitted with its own answers only.
            userAnswers.clear()
            // Without a cached eduStage no new list is requested, yet both buttons are still
            // hidden.
            DeviceIdentity.userInfo?.profile?.eduStage?.let {
                viewModel.getQuizWordList(it)
            }
            // The buttons come back once the new list's last question has been answered.
            btnQuizSubmit.visibility = View.GONE
            btnQuizAgain.visibility = View.GONE
        }
    }



    /**
     * 显示下一道题
     */
    private fun showNextQuestion() {
        // Reached after the last question's delayed call, and at once for an empty list.
        if (currentIndex >= wordData.size) {
            // 所有题目完成，显示提交和再来一次按钮
            btnQuizSubmit.visibility = View.VISIBLE
            btnQuizAgain.visibility = View.VISIBLE


        } else {


            val question = wordData[currentIndex]


            // Incremented before display, so the text shows a 1-based position: with 10 questions
            // the first shows "1 / 10".
            currentIndex++

            // 更新进度
            tvProgress.text = "$currentIndex / $totalCount"
            // Integer percent, rounded down: question 3 of 8 gives 3 * 100 / 8 = 37. totalCount is
            // non-zero here because the index was below the list size.
            progressBar.progress = (currentIndex * 100 / totalCount)

            // 题目信息
            tvWord.text = question.word
            tvPhonetic.text = question.phonetic
            tvWordType.text = question.wordType

            // 选项文本
            tvOptionA.text = question.options[0].text
            // Options are read by position, so each question needs at least four options, indexed
            // 0 to 3.
            tvOptionB.text = question.options[1].text
            tvOptionC.text = question.options[2].text
            tvOptionD.text = question.options[3].text
                   // Maps the index of the option flagged isCorrect to its letter; if several are
                   // flagged, the last one wins.
                   for (i in question.options.indices) {
                if (question.options[i].isCorrect) {
                    when (i) {
                        0 -> correctAnswer = "A"
                        1 -> correctAnswer = "B"
                        2 -> correctAnswer = "C"
                        3 -> correctAnswer = "D"
                    }
                }
            }

            // 选项点击事件
            optionA.setOnClickListener { onAnswerSelected("A");userAnswers.add(QuizAnswerModel(question.wordId,question.options.get(0).text)) }
            // Each listener records the tapped option's text with the question's wordId, after
            // onAnswerSelected has already detached all listeners; option E records an empty text.
            optionB.setOnClickListener { onAnswerSelected("B"); userAnswers.add(QuizAnswerModel(question.wordId,question.options.get(1).text)) }
            optionC.setOnClickListener { onAnswerSelected("C");userAnswers.add(QuizAnswerModel(question.wordId,question.options.get(2).text)) }
            optionD.setOnClickListener { onAnswerSelected("D");userAnswers.add(QuizAnswerModel(question.wordId,question.options.get(3).text)) }
            optionE.setOnClickListener { onAnswerSelected("E"); userAnswers.add(QuizAnswerModel(question.wordId,"")) }




            // 重置选项样式和状态
            resetOptionStyles()
        }

    }

    /**
     * 继续下一道题
     */
    private fun continueToNextQuestion() {
        showNextQuestion()
    }


    /**
     * 选项点击
     *
     * @param identifier "A"/"B"/"C"/"D"/"E"
     */
    fun onAnswerSelected(identifier: String) {

        // The tapped option is styled right or wrong, then the option matching correctAnswer is
        // styled right; with a wrong pick both are marked, and with a right pick the same option
        // is styled twice identically.
        val isCorrect = identifier == correctAnswer
        // One answer per question: the options take taps again once the next question sets them.
        listOf(optionA, optionB, optionC, optionD, optionE).forEach { it.setOnClickListener(null) }



        // 设置选中选项的样式

        when (identifier) {
            "A" -> applyAnswerState(optionA,iconA, isCorrect)
            "B" -> applyAnswerState(optionB,iconB, isCorrect)
            "C" -> applyAnswerState(optionC,iconC, isCorrect)
            "D" -> applyAnswerState(optionD,iconD, isCorrect)
            "E" -> applyAnswerState(optionE,iconE, isCorrect)
        }

        // 同时高亮正确答案
        when (correctAnswer) {
            "A" -> applyCorrectState(optionA,iconA)
            "B" -> applyCorrectState(optionB,iconB)
            "C" -> applyCorrectState(optionC,iconC)
            "D" -> applyCorrectState(optionD,iconD)
            "E" -> applyCorrectState(optionE,iconE)
        }
        // The view only supplies the main-thread queue; after 1000 ms the next question, or the
        // submit and retry buttons, appear.
        btnQuizAgain.postDelayed({
            continueToNextQuestion()
        }, 1000)


    }

    /**
     * Sets the background and a visible icon for the tapped option, with one pair of drawables for
     * a right answer and another for a wrong one.
     */
    private fun applyAnswerState(option: LinearLayout,icon:ImageView, isCorrect: Boolean) {
        if (isCorrect) {
            option.setBackgroundResource(R.drawable.Z)
            icon.setImageResource(R.drawable.w1)
            icon.visibility=View.VISIBLE

        } else {
            option.setBackgroundResource(R.drawable.c0)
            icon.setImageResource(R.drawable.E2)
            icon.visibility=View.VISIBLE
        }
    }

    /**
     * Gives the option the same look as a right pick in applyAnswerState, whichever option was
     * tapped.
     */
    private fun applyCorrectState(option: LinearLayout,icon:ImageView) {
        option.setBackgroundResource(R.drawable.Z)
        icon.setImageResource(R.drawable.w1)
        icon.visibility=View.VISIBLE
    }
}
