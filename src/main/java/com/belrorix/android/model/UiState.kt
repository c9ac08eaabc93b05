/*
 * Request states shared by the login flows; because T is covariant, Idle, Loading and Error as
 * UiState<Nothing> fit any UiState<T>, while Success allows null data.
 */
package com.belrorix.android.model

sealed class UiState<out T> {
    data object Idle: UiState<Nothing>() {
        override fun toString(): String = "Idle"
    }

    data object Loading : UiState<Nothing>() {
        override fun toString(): String = "Loading"
    }

    data class Success<T>(val data: T?) : UiState<T>() {
        override fun toString(): String = "Success(data=$data)"
    }

    data class Error(val message: String, val error: Throwable? = null) : UiState<Nothing>() {
        override fun toString(): String = "Error(message=$message, error=$error)"
    }
}
