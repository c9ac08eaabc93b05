/*
 * Turns a word lookup result into the vocabulary bottom sheet. The article's word highlight stays
 * until the sheet closes.
 */
package com.belrorix.android.ui

import android.widget.Toast
import app.dialog.DismissListener
import app.dialog.ToastHelper
import app.dialog.VocabularyBottomDialogFragment
import app.model.WordDetail
import com.belrorix.android.model.UiState
import kotlinx.coroutines.flow.FlowCollector

/**
 * The dictionary entry of a tapped word opens VocabularyBottomDialogFragment for this article;
 * closing it removes the highlight. A word the dictionary lacks toasts the server's message.
 */
class WordQueryCollector(private val activity: ArticleDetailActivity) : FlowCollector<UiState<WordDetail>> {
    override suspend fun emit(value: UiState<WordDetail>) {
        when (value) {
            is UiState.Idle, is UiState.Loading -> {}
            is UiState.Success -> {
                // The dialog is built with this article's id. Its listener acts only on dismissal;
                // cancel and confirm do nothing here.
                VocabularyBottomDialogFragment.newInstance(value.data, activity.articleId)
                    .setDismissListener(object : DismissListener {
                        override fun onDismiss() {
                            // Runs once the sheet is gone and removes the highlight left by the
                            // tap.
                            activity.clearHighlights()
                        }

                        override fun onCancel() {
                        }

                        override fun onConfirm() {
                        }
                    })
                    .show(activity.supportFragmentManager, VocabularyBottomDialogFragment.TAG)
            }
            is UiState.Error -> {
                // A failed lookup clears the highlight here too, because no sheet opens to clear
                // it on dismissal.
                activity.clearHighlights()
                ToastHelper.showToastInternal(activity, value.message, Toast.LENGTH_SHORT)
            }
        }
    }
}
