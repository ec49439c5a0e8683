/*
 * Loads checked and unchecked checkbox images from two URLs on the IO dispatcher and posts them as
 * a StateListDrawable keyed on state_checked, or posts null when either URL is empty.
 */
package com.dorrifen.menuwhite.viewmodels.branding.assets

import android.graphics.drawable.StateListDrawable
import android.text.TextUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

private suspend fun CoroutineScope.loadCheckboxStateDrawable(
    activeUrl: String,
    passiveUrl: String,
    viewModel: AssetsLoaderViewModel
) {
    if (!TextUtils.isEmpty(activeUrl) && !TextUtils.isEmpty(passiveUrl)) {
        val activeDeferred = async(Dispatchers.IO, CoroutineStart.LAZY) {
            viewModel.loadActiveCheckboxDrawable(activeUrl)
        }
        val passiveDeferred = async(Dispatchers.IO, CoroutineStart.LAZY) {
            viewModel.loadPassiveCheckboxDrawable(passiveUrl)
        }

        // Each lazy load starts at its own await, so the active image finishes before the passive
        // one begins.
        val activatedDrawable = activeDeferred.await()
        val passiveDrawable = passiveDeferred.await()

        viewModel._stateListDrawableData.postValue(StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_checked), activatedDrawable)
            // The empty state set is the fallback for unchecked views and must be added last.
            addState(intArrayOf(), passiveDrawable)
        })
    } else {
        viewModel._stateListDrawableData.postValue(null)
    }
}
