/*
 * Reacts to delete results from the view model. Idle and loading states are ignored, and an error
 * shows its message as a short toast. On success it shows a confirmation, asks the activity to
 * reload its list, and then sends an update notice through VocabularyUpdater inside the activity's
 * lifecycle scope.
 */
package com.belrorix.android.ui

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.dialog.ToastHelper
import app.util.VocabularyUpdater
import com.belrorix.android.R
import com.belrorix.android.model.UiState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * 删除生词状态收集器
 */
class VocabularyDeleteCollector(
    private val activity: VocabularyListActivity,
) : FlowCollector<UiState<Unit>> {

    override suspend fun emit(value: UiState<Unit>) {
        when (value) {
            is UiState.Idle, is UiState.Loading -> {}
            is UiState.Error ->
                ToastHelper.showToastInternal(activity, value.message, Toast.LENGTH_SHORT)
            is UiState.Success -> {
                ToastHelper.showToastRes(activity, R.string.delete_success)
                activity.loadVocabularyList()
                activity.lifecycleScope.launch {
                    VocabularyUpdater.update("vocabularyUpdate", "ok")
                }
            }
        }
    }
}
