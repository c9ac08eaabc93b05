/*
 * Runs five login-related network calls on viewModelScope and publishes each one's progress
 * through its own state flow, which moves from Idle to Loading and then to Success or Error. Every
 * public method follows the same order: drop the call if its flow already shows Loading, set
 * Loading, await the Net.api request, then map the response's success flag to Success or Error,
 * catching any exception as Error. The flows are independent of each other, so, for example,
 * sendCode and codeLogin can run at the same time. Nothing in this class sets a flow back to Idle
 * after its first call.
 */
package com.belrorix.android.model

import androidx.lifecycle.viewModelScope
import app.model.CheckCodeRequestModel
import app.model.OneKeyRequestModel
import app.model.PasswordLoginRequestModel
import app.model.SendCodeRequestModel
import app.model.UserResponseModel
import app.net.Net
import com.belrorix.android.model.UiState.Error as ErrorState
import com.belrorix.android.model.UiState.Idle as IdleState
import com.belrorix.android.model.UiState.Loading as LoadingState
import com.belrorix.android.model.UiState.Success as SuccessState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class LoginViewModel : BaseViewModel() {
    /**
     * Each mutable flow is written only by its matching method below and starts at Idle until that
     * method first runs.
     */
    private val _oneKeyState = MutableStateFlow<UiState<UserResponseModel>>(IdleState)
    private val _codeState = MutableStateFlow<UiState<UserResponseModel>>(IdleState)
    private val _sendCodeState = MutableStateFlow<UiState<Unit>>(IdleState)
    private val _passwordLoginState = MutableStateFlow<UiState<UserResponseModel>>(IdleState)
    private val _tokenRefreshState = MutableStateFlow<UiState<UserResponseModel>>(IdleState)

    /**
     * The getter returns the private flow typed as read-only StateFlow, so observers see each
     * update without being able to assign values.
     */
    val oneKeyState: StateFlow<UiState<UserResponseModel>> get() = _oneKeyState
    val codeState: StateFlow<UiState<UserResponseModel>> get() = _codeState
    val sendCodeState: StateFlow<UiState<Unit>> get() = _sendCodeState
    val passwordLoginState: StateFlow<UiState<UserResponseModel>> get() = _passwordLoginState
    val tokenRefreshState: StateFlow<UiState<UserResponseModel>> get() = _tokenRefreshState

    fun userOneKeyLogin(requestModel: OneKeyRequestModel) {
        viewModelScope.launch {
            // No suspension point falls between this check and the Loading assignment, so a repeat
            // call while a request is in flight is dropped, not queued.
            if(_oneKeyState.value is LoadingState) return@launch
            _oneKeyState.value = LoadingState

            try {
                val response = Net.api.getMobile(requestModel)

                // A reply that arrives but has success false becomes Error carrying the server's
                // message, not an exception.
                if(response.success) {
                    _oneKeyState.value = SuccessState(data = response.result)
                } else {
                    _oneKeyState.value = ErrorState(response.message)
                }
            } catch (e: Exception) {
                // The error field is left null, so only the message text reaches observers, and an
                // exception with no message shows the fixed fallback text.
                _oneKeyState.value = ErrorState(
                    message = e.message ?: "unknown error!",
                )
            }
        }
    }

    fun codeLogin(requestModel: CheckCodeRequestModel) {
        viewModelScope.launch {
            if(_codeState.value is LoadingState) return@launch
            _codeState.value = LoadingState

            try {
                val response = Net.api.verifySmsCode(requestModel)

                if(response.success) {
                    _codeState.value = SuccessState(data = response.result)
                } else {
                    _codeState.value = ErrorState(response.message)
                }
            } catch (e: Exception) {
                _codeState.value = ErrorState(
                    message = e.message ?: "unknown error!",
                )
            }
        }
    }

    fun sendCode(requestModel: SendCodeRequestModel) {
        viewModelScope.launch {
            if(_sendCodeState.value is LoadingState) return@launch
            _sendCodeState.value = LoadingState

            try {
                val response = Net.api.sendSmsCode(requestModel)

                if(response.success) {
                    // This call's result is not read: success carries only Unit, so observers
                    // learn that the code was sent, not anything the server returned.
                    _sendCodeState.value = SuccessState(data = Unit)
                } else {
                    _sendCodeState.value = ErrorState(response.message)
                }
            } catch (e: Exception) {
                _sendCodeState.value = ErrorState(
                    message = e.message ?: "unknown error!",
                )
            }
        }
    }

    fun passwordLogin(requestModel: PasswordLoginRequestModel) {
        viewModelScope.launch {
            if(_passwordLoginState.value is LoadingState) return@launch
            _passwordLoginState.value = LoadingState

            try {
                val response = Net.api.loginWithPassword(requestModel)

                if(response.success) {
                    _passwordLoginState.value = SuccessState(data = response.result)
                } else {
                    _passwordLoginState.value = ErrorState(response.message)
                }
            } catch (e: Exception) {
                _passwordLoginState.value = ErrorState(
                    message = e.message ?: "unknown error!",
                )
            }
        }
    }

    /**
     * It takes the same request type as one-key login but reports through its own flow, so a
     * refresh never changes oneKeyState.
     */
    fun tokenRefresh(requestModel: OneKeyRequestModel) {
        viewModelScope.launch {
            if(_tokenRefreshState.value is LoadingState) return@launch
            _tokenRefreshState.value = LoadingState

            try {
                val response = Net.api.refreshToken(requestModel)

                if(response.success) {
                    _tokenRefreshState.value = SuccessState(data = response.result)
                } else {
                    _tokenRefreshState.value = ErrorState(response.message)
                }
            } catch (e: Exception) {
                _tokenRefreshState.value = ErrorState(
                    message = e.message ?: "unknown error!",
                )
            }
        }
    }

}
