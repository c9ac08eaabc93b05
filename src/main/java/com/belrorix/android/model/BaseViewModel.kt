package com.belrorix.android.model

import androidx.lifecycle.ViewModel

/**
 * Base of the app's view models; each runs its requests in viewModelScope.
 */
open class BaseViewModel : ViewModel()
