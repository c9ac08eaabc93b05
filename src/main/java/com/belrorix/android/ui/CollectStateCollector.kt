/*
 * Reloads the collections list from page 1 after a successful collect operation; all other states
 * are ignored.
 */
package com.belrorix.android.ui

import com.belrorix.android.model.UiState
import kotlinx.coroutines.flow.FlowCollector

class CollectStateCollector(private val activity: CollectionsActivity) : FlowCollector<UiState<Unit>> {
    override suspend fun emit(value: UiState<Unit>) {
        handleCollectState(value)
    }

    private suspend fun handleCollectState(state: UiState<Unit>) {
        // Error leaves the list unchanged, and the reload is skipped when a page load is already
        // running, because loadCollections returns early.
        when(state) {
            is UiState.Idle     -> { /* Idle state */ }
                is UiState.Loading -> { /* Loading state */ }
                    is UiState.Success -> {
                        // 收藏/取消收藏成功，从第一页重新加载
                        activity.loadCollections(true)
                    }
                    is UiState.Error   -> { /* Error state */ }
        }
    }
}
