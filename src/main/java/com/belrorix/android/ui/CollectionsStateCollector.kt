/*
 * Applies the results of collection-page requests to CollectionsActivity. On Success or Error it
 * clears the loading flag and ends both the refresh and load-more indicators. On Success it also
 * replaces or appends rows and advances the page.
 */
package com.belrorix.android.ui

import app.model.ArticleResponseModel
import com.belrorix.android.model.UiState
import kotlinx.coroutines.flow.FlowCollector

class CollectionsStateCollector(
    private val activity: CollectionsActivity
) : FlowCollector<UiState<ArticleResponseModel>> {
    override suspend fun emit(value: UiState<ArticleResponseModel>) = handleState(value)

    private suspend fun handleState(state: UiState<ArticleResponseModel>) {
        when (state) {
            is UiState.Idle -> { /* Idle state */ }
            is UiState.Loading -> { /* Loading state */ }

            is UiState.Success -> {
                activity.loading = false
                activity.refreshLayout.finishRefresh()
                activity.refreshLayout.finishLoadMore()
                
                // Missing data counts as an empty page with nothing more to load.
                val list = state.data?.articles ?: emptyList()
                activity.hasMore = state.data?.hasMore ?: false
                
                // page still holds the number that was requested, so 1 means a fresh load; the
                // empty view is updated only in that case.
                if (activity.page == 1) {
                    activity.adapter.replaceItems(list)
                    activity.tvEmpty.visibility = if (list.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
                } else {
                    activity.adapter.appendItems(list)
                }
                
                // For example, page 1 with hasMore true makes the next load-more ask for page 2;
                // when hasMore is false the page stays and load-more is refused.
                if (activity.hasMore) activity.page++
            }

            is UiState.Error -> {
                // page is left unchanged, so the next attempt requests the same page again.
                activity.loading = false
                activity.refreshLayout.finishRefresh()
                activity.refreshLayout.finishLoadMore()
            }
        }
    }
}
