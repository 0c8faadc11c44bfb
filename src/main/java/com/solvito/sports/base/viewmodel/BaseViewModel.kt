package com.solvito.sports.base.viewmodel

/**
 * 所有ViewModel都可继承自它
 */
open class BaseViewModel : AutoDisposeViewModel()
