/*
 * Passes loaded quiz questions to the activity. Idle and loading states change nothing.
 */
package com.belrorix.android.ui

import android.view.View
import app.model.ReadingQuizQuestion
import com.belrorix.android.model.UiState
import kotlinx.coroutines.flow.FlowCollector

/**
 * The article's quiz questions; none, or a failed load, hides the quiz section.
 */
class ReadingQuizCollector(private val activity: ArticleDetailActivity) :
    FlowCollector<UiState<List<ReadingQuizQuestion>>> {
    /**
     * A success without data passes an empty list, and setQuizList decides how an empty quiz
     * looks. Only an error hides the section here.
     */
    override suspend fun emit(value: UiState<List<ReadingQuizQuestion>>) {
        when (value) {
            is UiState.Idle, is UiState.Loading -> {}
            is UiState.Success -> activity.setQuizList(value.data ?: emptyList())
            is UiState.Error -> activity.quizSection.visibility = View.GONE
        }
    }
}
