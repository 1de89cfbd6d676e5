package com.ixrozo.android.arch.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import org.koin.java.KoinJavaComponent

/**
 * The view model factory that Dagger hands to its screens: it takes each view model from its Koin
 * definition.
 */
class KoinViewModelFactory @Inject constructor() : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T = KoinJavaComponent.get(modelClass)
}
