/*
 * Loads an active and a passive image from two URLs on the IO dispatcher and publishes them as one
 * StateListDrawable keyed on the activated state, or publishes null when either URL is empty.
 */
package com.dorrifen.menuwhite.viewmodels.branding.assets

import android.graphics.drawable.StateListDrawable
import android.text.TextUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

private suspend fun CoroutineScope.loadActivatedStateDrawable(
    activeUrl: String,
    passiveUrl: String,
    viewModel: AssetsLoaderViewModel
) {
    if (!TextUtils.isEmpty(activeUrl) && !TextUtils.isEmpty(passiveUrl)) {
        // LAZY start means this load begins only when it is awaited below, so the two loads run
        // one after the other.
        val activeDeferred = async(Dispatchers.IO, CoroutineStart.LAZY) {
            viewModel.loadActiveDrawable(activeUrl)
        }
        val passiveDeferred = async(Dispatchers.IO, CoroutineStart.LAZY) {
            viewModel.loadPassiveDrawable(passiveUrl)
        }

        val activatedDrawable = activeDeferred.await()
        val passiveDrawable = passiveDeferred.await()

        viewModel._stateListDrawableData.postValue(StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_activated), activatedDrawable)
            addState(intArrayOf(), passiveDrawable)
        })
    } else {
        viewModel._stateListDrawableData.postValue(null)
    }
}
