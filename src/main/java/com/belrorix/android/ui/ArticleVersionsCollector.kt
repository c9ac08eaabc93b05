/*
 * Merges each loaded difficulty version into the activity's level list. Errors show a toast, and
 * other states are ignored.
 */
package com.belrorix.android.ui

import android.widget.Toast
import app.dialog.ToastHelper
import app.model.ArticleModel
import com.belrorix.android.model.UiState
import kotlinx.coroutines.flow.FlowCollector

/**
 * A version fetched for a difficulty tab: kept in the level list and shown if its level is still
 * the chosen one.
 */
class ArticleVersionsCollector(private val activity: ArticleDetailActivity) : FlowCollector<UiState<ArticleModel>> {
    override suspend fun emit(value: UiState<ArticleModel>) {
        when (value) {
            is UiState.Idle, is UiState.Loading -> {}
            is UiState.Success -> {
                val article = value.data ?: return
                // Any entry with the same id is removed before appending, so each id appears once.
                // A reloaded version replaces the old entry and moves to the end.
                activity.articleList = activity.articleList.filter { it.id != article.id } + article
                // A version whose level is no longer the chosen one is stored but not shown.
                if (article.difficulty == activity.currentDifficultyLevel) activity.bindArticle(article)
            }
            is UiState.Error -> ToastHelper.showToastInternal(activity, value.message, Toast.LENGTH_SHORT)
        }
    }
}
