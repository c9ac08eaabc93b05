/*
 * Routes each summary UiState emitted by a flow to the activity. A Success with non-null data is
 * bound through bindSummary, an Error shows a short toast that falls back to a fixed message when
 * none is given, and Idle and Loading change nothing.
 */
package com.belrorix.android.ui

import android.widget.Toast
import app.dialog.ToastHelper
import app.model.WordLearningSummary
import com.belrorix.android.model.UiState
import kotlinx.coroutines.flow.FlowCollector

/**
 * VocabularySummaryActivity 的 summary 状态收集器
 */
class SummaryStateCollector(private val activity: VocabularySummaryActivity) :
    FlowCollector<UiState<WordLearningSummary>> {

    override suspend fun emit(value: UiState<WordLearningSummary>) {
        handleState(value)
    }

    private fun handleState(state: UiState<WordLearningSummary>) {
        when (state) {
            is UiState.Idle -> { }
            is UiState.Loading -> { }
            is UiState.Success -> {
                // A Success whose data is null leaves the screen unchanged.
                state.data?.let { activity.bindSummary(it) }
            }
            is UiState.Error -> {
                ToastHelper.showToastInternal(activity, state.message ?: "加载失败", Toast.LENGTH_SHORT)
            }
        }
    }
}
