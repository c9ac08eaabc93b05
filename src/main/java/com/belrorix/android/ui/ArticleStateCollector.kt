/*
 * Copies the main article's load result into ArticleDetailActivity's fields and views. Idle and
 * loading states change nothing, and an error only shows a toast with its message.
 */
package com.belrorix.android.ui

import android.view.View
import android.widget.Toast
import app.dialog.ToastHelper
import app.model.ArticleModel
import com.belrorix.android.R
import com.belrorix.android.model.UiState
import kotlinx.coroutines.flow.FlowCollector

/**
 * The article opened in ArticleDetailActivity: its level selects the tab, its versions are the
 * first entry of the level list, and it is bound through updateMemberOverlay so that the
 * membership cut and overlay apply to it.
 */
class ArticleStateCollector(private val activity: ArticleDetailActivity) : FlowCollector<UiState<ArticleModel>> {
    override suspend fun emit(value: UiState<ArticleModel>) {
        when (value) {
            is UiState.Idle, is UiState.Loading -> {}
            is UiState.Success -> {
                // A success without data is ignored and leaves the screen as it was.
                val article = value.data ?: return
                activity.detailArticle = article
                // The level list restarts with only this article. ArticleVersionsCollector adds
                // the versions for the other levels later.
                activity.articleList = listOf(article)
                // A null difficulty keeps the level chosen before. The tabs are redrawn only after
                // the level is set.
                activity.currentDifficultyLevel = article.difficulty ?: activity.currentDifficultyLevel
                activity.updateDifficultyTabs()
                activity.tabContainer.visibility =
                    if (article.relatedArticles.isNullOrEmpty()) View.GONE else View.VISIBLE
                activity.btnBookmark.setImageResource(if (article.isCollected) R.drawable.o1 else R.drawable.m1)
                activity.currentArticle = article
                activity.updateMemberOverlay()
            }
            is UiState.Error -> ToastHelper.showToastInternal(activity, value.message, Toast.LENGTH_SHORT)
        }
    }
}
