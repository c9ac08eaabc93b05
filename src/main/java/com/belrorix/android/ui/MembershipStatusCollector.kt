/*
 * Reacts to the membership status request. Idle and loading states are ignored.
 */
package com.belrorix.android.ui

import app.model.UserMembership
import com.belrorix.android.model.UiState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Sets isMember from api/membership/user-status and applies it to the article (cut, overlay).
 * A failed request keeps the last known status and applies that.
 */
class MembershipStatusCollector(private val activity: ArticleDetailActivity) : FlowCollector<UiState<UserMembership>> {
    override suspend fun emit(value: UiState<UserMembership>) {
        when (value) {
            is UiState.Idle, is UiState.Loading -> {}
            is UiState.Success -> {
                // Only an isMember value of exactly 1 makes a member. Null data or any other value
                // gives false.
                activity.isMember = value.data?.isMember == 1
                // The flag is set first so that updateMemberOverlay reads the new value.
                activity.updateMemberOverlay()
                // The vocabulary ball, held back while the status was unknown, shows for a member.
                if (activity.isMember) activity.floatingBall.fadeIn()
            }
            is UiState.Error -> activity.updateMemberOverlay()
        }
    }
}
