/*
 * Reloads the vocabulary list on every event. The key string is ignored, so any change triggers a
 * reload.
 */
package com.belrorix.android.ui

import kotlinx.coroutines.flow.FlowCollector

/**
 * A change of the vocabulary book reloads it, so the floating ball shows the new count.
 */
class VocabularyUpdateCollector(private val activity: ArticleDetailActivity) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        activity.viewModel.getVocabularyList()
    }
}
