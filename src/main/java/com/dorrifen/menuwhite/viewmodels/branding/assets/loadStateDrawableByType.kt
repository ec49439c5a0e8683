/*
 * Loads the active and passive images for a TabType on the IO dispatcher and posts a
 * StateListDrawable that shows the active image while pressed or selected and the passive one
 * otherwise; null is posted if either of the type's URLs is empty.
 */
package com.dorrifen.menuwhite.viewmodels.branding.assets

import android.graphics.drawable.StateListDrawable
import android.text.TextUtils

import com.dorrifen.menuwhite.modelenums.TabType

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

private suspend fun CoroutineScope.loadStateDrawableByType(
    tabType: TabType,
    viewModel: AssetsLoaderViewModel
) {
    if (!TextUtils.isEmpty(tabType.urlActive) && !TextUtils.isEmpty(tabType.urlPassive)) {
        val activeDeferred = async(Dispatchers.IO, CoroutineStart.LAZY) {
            viewModel.loadActiveDrawableByType(tabType)
        }
        val passiveDeferred = async(Dispatchers.IO, CoroutineStart.LAZY) {
            viewModel.loadPassiveDrawableByType(tabType)
        }

        val activeDrawable = activeDeferred.await()
        val passiveDrawable = passiveDeferred.await()

        viewModel._stateListDrawableData.postValue(StateListDrawable().apply {
            // Pressed and selected are separate entries, so either state on its own picks the
            // active image; the empty set added last is the fallback.
            addState(intArrayOf(android.R.attr.state_pressed), activeDrawable)
            addState(intArrayOf(android.R.attr.state_selected), activeDrawable)
            addState(intArrayOf(), passiveDrawable)
        })
    } else {
        viewModel._stateListDrawableData.postValue(null)
    }
}
