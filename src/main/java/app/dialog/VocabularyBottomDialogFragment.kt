/*
 * Shows one dictionary word in a bottom sheet with its UK and US phonetics, its definitions,
 * pronunciation playback and a button that adds the word to the vocabulary list or removes it.
 * onViewCreated binds the views, wires the click handlers, starts three collectors on the view
 * model's add, check and delete states, and only then asks the view model to check the word. The
 * check result sets the button's text and tag through updateAddButton, and the click handler reads
 * that tag to choose between delete and add. A companion reference keeps at most one such sheet
 * open: creating a new one dismisses the previous one.
 */
package app.dialog

import app.model.AddVocabularyEntry
import app.model.VocabularyCheck
import app.model.WordDetail
import app.text.ViewPaddingHelper
import app.util.AudioPlayer
import app.util.VocabularyUpdater
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.belrorix.android.R
import com.belrorix.android.model.AnteaterViewModel
import com.belrorix.android.model.UiState
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.launch

/**
 * When vocabulary is null, no text is filled in and no click handlers are set, but the collectors
 * still start; articleId is copied into every add request.
 */
class VocabularyBottomDialogFragment(private val vocabulary: WordDetail? = null, private val articleId: Int = 0) : BottomSheetDialogFragment() {
    // 视图引用
     lateinit var vocabularyTitle: TextView
     lateinit var tvUkPhoneticTitle: TextView
     lateinit var vocabularyPhoneticUk: TextView
     lateinit var vocabularyPronunciationUk: ImageView
     lateinit var vocabularyPhoneticUs: TextView
     lateinit var tvUsPhoneticTitle: TextView
     lateinit var vocabularyPronunciationUs: ImageView
     lateinit var vocabularyDefinition: TextView
     lateinit var vocabularyAdd: TextView
    
    // ViewModel by lazy 委托（延迟初始化）
    private val viewModel: AnteaterViewModel by lazy {
        AnteaterViewModel()
    }

    // 检查结果（用于判断是添加还是删除）
    private var checkResult: VocabularyCheck? = null

    // 关闭监听器
     var dismissListener: DismissListener? = null

    /**
     * The previous instance is read before currentInstance is overwritten, and it is dismissed
     * only if it is a different object. dismissAllowingStateLoss lets this work even after the
     * host has saved its state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 关闭上一个弹框（如果存在）
        currentInstance?.let {
            if (it != this) {
                it.dismissAllowingStateLoss()
            }
        }
        currentInstance = this
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_vocabulary_bottom, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 设置背景透明
        dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.setBackgroundColor(Color.TRANSPARENT)

        // 设置 contentContainer 的内边距
        val contentContainer = view.findViewById<View>(R.id.content_container)
        ViewPaddingHelper.setPadding(contentContainer, 16, 16, 16, 16)

        // 初始化视图
        vocabularyTitle = view.findViewById(R.id.vocabulary_title)
        val ukPhoneticLayout = view.findViewById<View>(R.id.vocabulary_phonetic_uk_layout)
        val usPhoneticLayout = view.findViewById<View>(R.id.vocabulary_phonetic_us_layout)
        tvUkPhoneticTitle = view.findViewById(R.id.vocabulary_phonetic_uk_title)
        vocabularyPhoneticUk = view.findViewById(R.id.vocabulary_phonetic_uk)
        vocabularyPronunciationUk = view.findViewById(R.id.vocabulary_pronunciation_uk)
        tvUsPhoneticTitle = view.findViewById(R.id.vocabulary_phonetic_us_title)
        vocabularyPhoneticUs = view.findViewById(R.id.vocabulary_phonetic_us)
        vocabularyPronunciationUs = view.findViewById(R.id.vocabulary_pronunciation_us)
        vocabularyDefinition = view.findViewById(R.id.vocabulary_definition)
        vocabularyAdd = view.findViewById(R.id.vocabulary_add)


        // 设置数据
        vocabulary?.let { v ->
            vocabularyTitle.text = v.word
            // A phonetic row is hidden when its text is null or empty, so a word with only a US
            // phonetic shows only the US row.
            if (!v.phoneticUk.isNullOrEmpty()) {
                ukPhoneticLayout.visibility=View.VISIBLE
                vocabularyPhoneticUk.text = v.phoneticUk
            } else {
                ukPhoneticLayout.visibility=View.GONE
            }
            if (!v.phoneticUs.isNullOrEmpty()) {
                usPhoneticLayout.visibility=View.VISIBLE
                vocabularyPhoneticUs.text = v.phoneticUs
            } else {
                usPhoneticLayout.visibility=View.GONE
            }
            // Each part of speech becomes one line: its pos followed directly by its senses joined
            // with ";". For example, pos "n." with senses ["cat", "pet"] appends "n.cat;pet".
            v.partsOfSpeech.forEach { item ->
                vocabularyDefinition.append(item.pos+ item.senses.joinToString(";")+"\n")

            }



            // 设置按钮点击事件
            vocabularyAdd.setOnClickListener {
                // 根据检查结果决定是添加还是删除
                if (vocabularyAdd.tag == "1" && checkResult?.entry != null) {
                    // 删除操作（已添加，点击删除）
                    viewModel.deleteVocabulary(checkResult!!.entry!!.id)
                } else {
                    // 添加操作（未添加，点击添加）
                    val addEntry = AddVocabularyEntry(
                        dictionaryEntryId = v.dictionaryEntryId,
                        articleId = articleId,
                        contextSentence = "",
                        note = ""
                    )
                    // 调用添加接口
                    viewModel.addVocabulary(addEntry)
                }
            }

            // Playback runs in lifecycleScope, so the coroutine is cancelled when the fragment's
            // lifecycle is destroyed. The URL is captured from the word at click time.
            vocabularyPronunciationUk.setOnClickListener {
                // UK 发音：播放 audioUkUrl
                val audioUrl = v.audioUkUrl
                lifecycleScope.launch {
                    AudioPlayer.playUrl(requireContext(), audioUrl)
                }
            }

            vocabularyPronunciationUs.setOnClickListener {
                // US 发音：播放 audioUsUrl
                val audioUrl = v.audioUsUrl
                lifecycleScope.launch {
                    AudioPlayer.playUrl(requireContext(), audioUrl)
                }
            }

        }

        // 点击内容区域关闭弹框
        view.findViewById<View>(R.id.content_container)?.setOnClickListener(CancelClickListener(this))
        
        // 展开弹框
        val bottomSheet = view.parent as? View
        bottomSheet?.let { sheet ->
            val behavior = BottomSheetBehavior.from(sheet)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.skipCollapsed = true
            behavior.isHideable = false
        }


        // 观察添加结果
        lifecycleScope.launch {
            // On a successful add the user sees a toast, listeners are told the vocabulary
            // changed, the button switches to the added state and the sheet closes. Loading and
            // error states are ignored.
            viewModel.addVocabularyState.collect { state ->
                when (state) {
                    is UiState.Success -> {
                        ToastHelper.showToastRes(requireContext(), R.string.vocabulary_add_success)
                        // 通知词汇表已更新
                        VocabularyUpdater.update("vocabularyUpdate", "ok")
                        // 更新按钮状态为"已添加，点击删除"
                        updateAddButton(true)
                        // 关闭弹框
                        dismiss()
                    }
                    else -> {}
                }
            }
        }

        // 观察检查结果（用于设置按钮状态）
        lifecycleScope.launch {
            // A null result and an error are both treated as "not added", so adding stays
            // possible. States other than success and error leave the button as it was.
            viewModel.vocabularyCheckState.collect { state ->
                when (state) {
                    is UiState.Success -> {
                        checkResult = state.data
                        state.data?.let { check ->
                            // 根据检查结果设置按钮状态
                            updateAddButton(check.inVocabulary)
                        } ?: run {
                            // 如果返回 null，按未添加处理
                            updateAddButton(false)
                        }
                    }
                    is UiState.Error -> {
                        // 检查失败，按未添加处理（允许添加）
                        updateAddButton(false)
                    }
                    else -> {}
                }
            }
        }

        // 观察删除结果
        lifecycleScope.launch {
            // On a successful delete the sheet always closes, but the button is reset only when
            // the result carries data.
            viewModel.deleteVocabularyState.collect { state ->
                when (state) {
                    is UiState.Success -> {
                        ToastHelper.showToastRes(requireContext(), R.string.vocabulary_delete_success)
                        // 通知词汇表已更新
                        VocabularyUpdater.update("vocabularyUpdate", "ok")
                        // 更新按钮状态为未添加（点击添加）
                        if (state.data != null) {
                            updateAddButton(false)
                        }
                        // 关闭弹框
                        dismiss()
                    }
                    else -> {}
                }
            }
        }

        // 检查单词是否在词汇表中
        vocabulary?.word?.let { wordText ->
            viewModel.checkVocabulary(wordText)
        }
    }



    /**
     * Text and tag are always set together. The tag, "1" for added and "0" for not added, is the
     * only thing the click handler reads to decide whether to delete or add.
     */
    private fun updateAddButton(isAdded: Boolean) {
        if (isAdded) {
            // 已添加，点击删除
            vocabularyAdd.text = getString(R.string.vocabulary_button_added)
            vocabularyAdd.tag = "1"  // 标记为已添加，用于后续点击判断
        } else {
            // 未添加，点击添加
            vocabularyAdd.text = getString(R.string.vocabulary_button_add)
            vocabularyAdd.tag = "0"  // 标记为未添加，用于后续点击判断
        }
    }

    /**
     * AudioPlayer.release is called on every dismiss. The shared reference is cleared only if it
     * still points here. For example, when B's onCreate dismisses A, currentInstance is already B
     * by the time A's onDismiss runs, so B stays registered.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismiss()
        AudioPlayer.release()
        
        // 清除当前引用
        if (currentInstance == this) {
            currentInstance = null
        }
    }


    /**
     * Returns this so the call can be chained after construction.
     */
    fun setDismissListener(listener: DismissListener?): VocabularyBottomDialogFragment {
        this.dismissListener = listener
        return this
    }

     fun getArticleId(): Int = articleId

     fun getVocabulary() = vocabulary

    companion object {
        const val TAG = "VocabularyBottomDialogFragment"
        
        // 保存当前唯一的弹框实例
        private var currentInstance: VocabularyBottomDialogFragment? = null
        
        /**
         * This is false when no instance is registered, or when the registered instance has not
         * created its dialog yet.
         */
        fun isDialogShowing(): Boolean {
            return currentInstance?.dialog?.isShowing == true
        }
        
        /**
         * Passes both arguments straight to the constructor.
         */
        fun newInstance(vocabulary: WordDetail?, articleId: Int): VocabularyBottomDialogFragment {
            return VocabularyBottomDialogFragment(vocabulary, articleId)
        }
    }
}
