/*
 * Creates an AuthViewModel with no constructor arguments whenever a ViewModelProvider asks for
 * one. Reusing an existing instance is left to the provider.
 */
package com.dorrifen.menuwhite.viewmodels.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Used with the activity as the store owner, so every auth screen gets the same AuthViewModel.
 */
class AuthViewModelFactory : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return AuthViewModel() as T
    }
}
