package max

import androidx.lifecycle.ViewModel

/**
 * Common base of the app's view models (androidx ViewModel, so viewModelScope applies).
 */
abstract class BaseViewModel : ViewModel()
