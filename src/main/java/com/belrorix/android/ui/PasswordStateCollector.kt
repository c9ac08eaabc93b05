/*
 * Turns each password-login state into UI and drives the login button. Loading disables the button
 * so it can't submit again, and Error and Success enable it again. Errors show the server message,
 * or I3 when it is empty. Success passes non-null data to LoginActivity.handleLoginResult, or
 * shows I3 when it is null.
 */
package com.belrorix.android.ui

import android.widget.Toast

import app.dialog.ToastHelper
import app.model.UserResponseModel

import com.belrorix.android.model.UiState

import kotlinx.coroutines.flow.FlowCollector

class PasswordStateCollector(private val activity: LoginActivity) : FlowCollector<UiState<UserResponseModel>> {
    override suspend fun emit(state: UiState<UserResponseModel>) {
        when (state) {
            is UiState.Idle -> {}
            is UiState.Loading -> {
                LoginActivity.getLoginButton(activity).isEnabled = false
            }
            is UiState.Error -> {
                LoginActivity.getLoginButton(activity).isEnabled = true
                if (state.message.isNotEmpty()) {
                    ToastHelper.showToastInternal(activity, state.message, Toast.LENGTH_SHORT)
                } else {
                    ToastHelper.showToastInternal(activity, activity.getString(com.belrorix.android.ResourceIds.string.I3), Toast.LENGTH_SHORT)
                }
            }
            is UiState.Success -> {
                // Enabled again before handleLoginResult runs, which then finishes the activity.
                LoginActivity.getLoginButton(activity).isEnabled = true
                state.data?.let { LoginActivity.handleLoginResult(activity, it)
                } ?: ToastHelper.showToastInternal(activity, activity.getString(com.belrorix.android.ResourceIds.string.I3), Toast.LENGTH_SHORT)
            }
        }
    }
}
