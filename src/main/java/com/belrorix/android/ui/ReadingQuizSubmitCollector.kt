/*
 * Reacts only to the end states of a quiz submission. The success carries no data, so
 * showQuizResult works from state the activity already holds.
 */
package com.belrorix.android.ui

import android.widget.Toast
import app.dialog.ToastHelper
import com.belrorix.android.model.UiState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Once the answers are taken, the right and wrong options are marked; a refusal toasts.
 */
class ReadingQuizSubmitCollector(private val activity: ArticleDetailActivity) : FlowCollector<UiState<Unit>> {
    override suspend fun emit(value: UiState<Unit>) {
        when (value) {
            is UiState.Idle, is UiState.Loading -> {}
            is UiState.Success -> activity.showQuizResult()
            is UiState.Error -> ToastHelper.showToastInternal(activity, value.message, Toast.LENGTH_SHORT)
        }
    }
}
