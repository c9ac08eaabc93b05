/*
 * Applies list results to the activity. Idle and loading do nothing, and an error shows its
 * message as a short toast. On success it writes the learned and total counts into tvProgress when
 * progress is present, then hands the word list to the adapter, where a null list clears the rows.
 */
package com.belrorix.android.ui

import android.widget.Toast
import app.dialog.ToastHelper
import app.model.WordLearnResponse
import com.belrorix.android.model.UiState
import kotlinx.coroutines.flow.FlowCollector

/**
 * 词汇列表状态收集器
 */
class VocabularyStateCollector(
    private val activity: VocabularyListActivity,
) : FlowCollector<UiState<WordLearnResponse>> {

    override suspend fun emit(value: UiState<WordLearnResponse>) {
        when (value) {
            is UiState.Idle, is UiState.Loading -> {}
            is UiState.Error ->
                ToastHelper.showToastInternal(activity, value.message, Toast.LENGTH_SHORT)
            is UiState.Success -> {
                // With no progress the previous text stays; e.g. learned 12 and total 40 put 12
                // and 40 into the text.
                val progress = value.data?.progress
                if (progress != null) {
                    activity.tvProgress.text =
                        "已学习 ${progress.learned}词/共${progress.total}词"
                }
                activity.adapter.setItems(value.data?.words)
            }
        }
    }
}
