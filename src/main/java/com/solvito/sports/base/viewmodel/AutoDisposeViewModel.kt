package com.solvito.sports.base.viewmodel

import androidx.lifecycle.ViewModel

/**
 * Base of the app's ViewModels (through BaseViewModel).
 */
open class AutoDisposeViewModel : ViewModel(), IViewModel
