/*
 * Turns each one-key login state into UI. Error shows its message, or E3 when the message is
 * empty. Success passes non-null data to LoginActivity.handleLoginResult, or shows E3 when it is
 * null. Error and Success both then quit the SDK auth page and detach its listener. onTokenSuccess
 * leaves that page open while the request runs.
 */
package com.belrorix.android.ui

import android.widget.Toast

import app.dialog.ToastHelper
import app.model.UserResponseModel

import com.belrorix.android.model.UiState

import kotlinx.coroutines.flow.FlowCollector

class OneKeyStateCollector(private val activity: LoginActivity) : FlowCollector<UiState<UserResponseModel>> {
    override suspend fun emit(state: UiState<UserResponseModel>) {
        when (state) {
            is UiState.Idle,
            is UiState.Loading -> {}
            is UiState.Error -> {
                if (state.message.isNotEmpty()) {
                    ToastHelper.showToastInternal(activity, state.message, Toast.LENGTH_SHORT)
                } else {
                    ToastHelper.showToastInternal(activity, activity.getString(com.belrorix.android.ResourceIds.string.E3), Toast.LENGTH_SHORT)
                }
                // getAuthHelper returns null after onDestroy, and the ?. calls then do nothing.
                LoginActivity.getAuthHelper(activity)?.quitLoginPage()
                LoginActivity.getAuthHelper(activity)?.setAuthListener(null)
            }
            is UiState.Success -> {
                state.data?.let { LoginActivity.handleLoginResult(activity, it)
                } ?: ToastHelper.showToastInternal(activity, activity.getString(com.belrorix.android.ResourceIds.string.E3), Toast.LENGTH_SHORT)
                LoginActivity.getAuthHelper(activity)?.quitLoginPage()
                LoginActivity.getAuthHelper(activity)?.setAuthListener(null)
            }
        }
    }
}
