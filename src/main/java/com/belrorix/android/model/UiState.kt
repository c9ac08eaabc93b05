package com.belrorix.android.model

/**
 * Idle, Loading and Error extend UiState<Nothing>, so with covariant T they fit any UiState<T>.
 */
sealed class UiState<out T> {
    data object IdleState: UiState<Nothing>() {
        override fun toString(): String = "Idle"
    }

    data object LoadingState : UiState<Nothing>() {
        override fun toString(): String = "Loading"
    }

    data class SuccessState<T>(val data: T?) : UiState<T>() {
        override fun toString(): String = "Success(data=$data)"
    }

    data class ErrorState(val message: String, val error: Throwable? = null) : UiState<Nothing>() {
        override fun toString(): String = "Error(message=$message, error=$error)"
    }
}
