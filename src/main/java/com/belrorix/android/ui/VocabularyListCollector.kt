/*
 * Updates the floating vocabulary ball after each successful load of the vocabulary list. Other
 * states are ignored.
 */
package com.belrorix.android.ui

import app.device.DeviceIdentity
import app.model.VocabularyEntry
import com.belrorix.android.model.UiState
import kotlinx.coroutines.flow.FlowCollector

/**
 * The vocabulary book's size is the count on the floating ball. The ball fades in unless the
 * member overlay is in force (payment on and not a member), which fades it out.
 */
class VocabularyListCollector(private val activity: ArticleDetailActivity) :
    FlowCollector<UiState<List<VocabularyEntry>>> {
    override suspend fun emit(value: UiState<List<VocabularyEntry>>) {
        if (value !is UiState.Success) return
        // A null list counts as zero words. The count is updated even when the ball stays hidden.
        activity.floatingBall.setCount(value.data?.size ?: 0)
        // With no config loaded yet, paymentEnabled does not read as true, so the ball fades in.
        if (DeviceIdentity.config?.paymentEnabled == true && !activity.isMember) return
        activity.floatingBall.fadeIn()
    }
}
