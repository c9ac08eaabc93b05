/*
 * Routes away from the splash screen based on each token refresh result. Idle and Loading are
 * ignored and an Error opens MainActivity. A Success with data saves the session, then sends the
 * user to MainActivity if the profile has interests and to SocialLocationActivity if not. A
 * Success with null data goes to login. Every routing branch finishes the splash.
 */
package com.belrorix.android.ui

import android.content.Intent
import com.belrorix.android.model.UiState
import app.device.DeviceIdentity
import kotlinx.coroutines.flow.FlowCollector
import app.model.UserResponseModel

// ─── Collector for token refresh flow ───────────────────────────────────────

class TokenRefreshCollector(private val context: SplashActivity) : FlowCollector<UiState<UserResponseModel>> {
    override suspend fun emit(value: UiState<UserResponseModel>) {
        when(value) {
            is UiState.Idle, is UiState.Loading -> { }
            is UiState.Error -> {
                context.startActivity(Intent(context, MainActivity::class.java))
                context.finish()
            }
            is UiState.Success -> {
                val response = value.data
                if (response != null) {
                    // The returned user id and access token are stored before navigating, so the
                    // next screen already has the refreshed session.
                    DeviceIdentity.saveSession(response.userId, response.accessToken)
                    // A null profile or null interests list counts as no interests, so either case
                    // opens SocialLocationActivity.
                    val hasInterests = !response.profile?.interests.isNullOrEmpty()
                    if (hasInterests) {
                        context.startActivity(Intent(context, MainActivity::class.java))
                    } else {
                        context.startActivity(Intent(context, SocialLocationActivity::class.java))
                    }
                    context.finish()
                } else {
                    context.startActivity(Intent(context, LoginActivity::class.java))
                    context.finish()
                }
            }
        }
    }
}
