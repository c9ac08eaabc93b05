package com.belrorix.android.ui

import android.widget.Toast

import app.dialog.ToastHelper
import app.model.UserResponseModel

import com.belrorix.android.model.UiState

import kotlinx.coroutines.flow.FlowCollector

/**
 * The login button is disabled while loading and re-enabled on error or success, which blocks
 * repeated taps during a request. An empty error message or null data both fall back to the same
 * string.
 */
class PasswordStateCollector(private val activity: LoginActivity) : FlowCollector<UiState<UserResponseModel>> {
    override suspend fun emit(state: UiState<UserResponseModel>) {
        when (state) {
            is UiState.IdleState -> {}
            is UiState.LoadingState -> {
                LoginActivity.getLoginButton(activity).isEnabled = false
            }
            is UiState.ErrorState -> {
                LoginActivity.getLoginButton(activity).isEnabled = true
                if (state.message.isNotEmpty()) {
                    ToastHelper.showToast(activity, state.message, Toast.LENGTH_SHORT)
                } else {
                    ToastHelper.showToast(activity, activity.getString(com.belrorix.android.ResourceIds.string.I3), Toast.LENGTH_SHORT)
                }
            }
            is UiState.SuccessState -> {
                LoginActivity.getLoginButton(activity).isEnabled = true
                state.data?.let { LoginActivity.handleLoginResult(activity, it)
                } ?: ToastHelper.showToast(activity, activity.getString(com.belrorix.android.ResourceIds.string.I3), Toast.LENGTH_SHORT)
            }
        }
    }
}
