/*
 * A bottom-sheet fragment that shows the original text and its translation. onViewCreated binds
 * the views and expands the sheet. It then asks the view model to translate originalText, shows
 * initialTranslation or the failure message, and collects translateState to switch between
 * progress and result. Closing by any route notifies the optional DismissListener.
 */
package app.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.belrorix.android.R
import androidx.lifecycle.lifecycleScope
import com.belrorix.android.model.AnteaterViewModel
import com.belrorix.android.model.UiState
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.launch

/**
 * 底部翻译Dialog Fragment
 * 显示原始文字和其翻译结果
 */
class TranslationBottomSheet(
    val originalText: String = "",
    val initialTranslation: String? = null,
    val sourceId: Int? = null
 ) : BottomSheetDialogFragment() {

    /**
     * The view model is created on first access, which is the call from requestTranslation.
     */
    private val viewModel: AnteaterViewModel by lazy { AnteaterViewModel() }
    lateinit var containerLayout: LinearLayout
    lateinit var tvOriginalText: TextView
    lateinit var tvTranslatedText: TextView
    lateinit var progressBar: ProgressBar
    lateinit var ivClose: ImageView
    private var dismissListener: DismissListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_translation_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Clears the background of the Material sheet container so that the inflated layout's own
        // background shows through.
        dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            ?.setBackgroundColor(Color.TRANSPARENT)

        bindViews(view)
        initSheet()
        // The request goes out before collection starts. Collection runs in the view lifecycle
        // scope, so it is cancelled when the view is destroyed.
        requestTranslation()
        // A null or empty initialTranslation shows the failure message until a translation arrives.
        showTranslatedText(initialTranslation)
        viewLifecycleOwner.lifecycleScope.launch {
            // Error only swaps visibility, so the text on screen stays whatever was set earlier:
            // initialTranslation or the failure message. Success with null data shows the failure
            // message.
            viewModel.translateState.collect { state ->
                when (state) {
                    is UiState.Loading -> showProgress()
                    is UiState.Success -> { showTranslation(); setTranslatedText(state.data) }
                    is UiState.Error -> showTranslation()
                    is UiState.Idle -> {}
                }
            }
        }

    }

    fun bindViews(view: View) {
        tvOriginalText = view.findViewById(R.id.tv_original_text)
        tvTranslatedText = view.findViewById(R.id.tv_translated_text)
        progressBar = view.findViewById(R.id.progress_bar)
        ivClose = view.findViewById(R.id.iv_close)
        containerLayout = view.findViewById(R.id.ll_container)
        ivClose.setOnClickListener { dismiss()}
    }

    fun setDismissListener(dismissListener: DismissListener?): TranslationBottomSheet {
        this.dismissListener = dismissListener
        return this
    }

    fun initSheet() {
        tvOriginalText.text = originalText

        // The fragment's root sits inside the sheet container whose behavior is adjusted here. The
        // sheet opens fully expanded, skips the collapsed state and cannot be dragged down to
        // hidden, so the close icon is the visible way out.
        view
            ?.let { it.parent as? View }
            ?.let { parent ->
                val behavior = BottomSheetBehavior.from(parent)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                behavior.skipCollapsed = true
                behavior.isHideable = false
            }

    }

    fun setTranslatedText(translation: String?) {
        // Only null falls back to the failure message. An empty string is shown as blank, unlike
        // in showTranslatedText.
        tvTranslatedText.text = translation ?: "翻译失败，请重试"
    }

    fun showProgress() {
        progressBar.visibility = View.VISIBLE
        tvTranslatedText.visibility = View.GONE
    }

    fun showTranslation() {
        progressBar.visibility = View.GONE
        tvTranslatedText.visibility = View.VISIBLE
    }

    fun showTranslatedText(text: String?) {
        // Null and empty are treated alike here, and both show the failure message.
        if (text != null && text.isNotEmpty()) {
            tvTranslatedText.text = text
        } else {
            tvTranslatedText.text = "翻译失败，请重试"
        }
    }

    fun requestTranslation() {
        viewModel.translate(originalText)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The listener is called after the base dismissal for every dismiss, including the close
        // icon.
        dismissListener?.onDismiss()
    }

    companion object {
        const val TAG = "TranslationBottomDialogFragment"

        /**
         * Equivalent to the constructor, with sourceId defaulting to null.
         */
        fun create(originalText: String, initialTranslation: String?, sourceId: Int? = null): TranslationBottomSheet {
            return TranslationBottomSheet(originalText, initialTranslation, sourceId)
        }
    }
}
