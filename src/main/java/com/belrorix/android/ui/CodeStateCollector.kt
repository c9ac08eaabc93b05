/*
 * Turns each SMS-code login state into UI. Idle and Loading do nothing, and an Error shows a toast
 * only when its message is non-empty. A Success passes its user data to
 * LoginActivity.handleLoginResult, or shows the w3 toast when that data is null.
 * LoginActivity.observeStates collects this flow for as long as the activity lives.
 */
package com.belrorix.android.ui

import android.widget.Toast

import app.dialog.ToastHelper
import app.model.UserResponseModel

import com.belrorix.android.model.UiState

import kotlinx.coroutines.flow.FlowCollector

class CodeStateCollector(private val activity: LoginActivity) : FlowCollector<UiState<UserResponseModel>> {
    override suspend fun emit(state: UiState<UserResponseModel>) {
        when (state) {
            is UiState.Idle,
            is UiState.Loading -> {}
            is UiState.Error -> {
                if (state.message.isNotEmpty()) {
                    ToastHelper.showToastInternal(activity, state.message, Toast.LENGTH_SHORT)
                }
            }
            is UiState.Success -> {
                state.data?.let { LoginActivity.handleLoginResult(activity, it)
                } ?: ToastHelper.showToastInternal(activity, activity.getString(com.belrorix.android.ResourceIds.string.w3), Toast.LENGTH_SHORT)
            }
        }
    }
}
