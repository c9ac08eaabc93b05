/*
 * Hands every phrase lookup state to a fresh WordQueryCollector, so phrases and words share one
 * dialog, one highlight rule and one way of handling errors.
 */
package com.belrorix.android.ui

import app.model.WordDetail
import com.belrorix.android.model.UiState
import kotlinx.coroutines.flow.FlowCollector

/**
 * A tapped phrase is shown as a tapped word is.
 */
class PhrasesQueryCollector(private val activity: ArticleDetailActivity) : FlowCollector<UiState<WordDetail>> {
    override suspend fun emit(value: UiState<WordDetail>) {
        WordQueryCollector(activity).emit(value)
    }
}
