/*
 * Builds a three-state checkbox drawable by loading three images on the IO dispatcher, each
 * started by its own await in turn, so that checked-and-enabled, checked-but-disabled and
 * unchecked views each get their own image; null is posted instead if any URL is empty.
 */
package com.dorrifen.menuwhite.viewmodels.branding.assets

import android.graphics.drawable.StateListDrawable
import android.text.TextUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

private suspend fun CoroutineScope.loadCheckboxFullStateDrawable(
    activeUrl: String,
    activeDisabledUrl: String,
    passiveUrl: String,
    viewModel: AssetsLoaderViewModel
) {
    if (
        !TextUtils.isEmpty(activeUrl) &&
        !TextUtils.isEmpty(activeDisabledUrl) &&
        !TextUtils.isEmpty(passiveUrl)
    ) {
        val activeDeferred = async(Dispatchers.IO, CoroutineStart.LAZY) {
            viewModel.loadActiveCheckboxDrawable(activeUrl)
        }
        val activeDisabledDeferred = async(Dispatchers.IO, CoroutineStart.LAZY) {
            viewModel.loadActiveDisabledCheckboxDrawable(activeDisabledUrl)
        }
        val passiveDeferred = async(Dispatchers.IO, CoroutineStart.LAZY) {
            viewModel.loadPassiveCheckboxDrawable(passiveUrl)
        }

        val activeDrawable = activeDeferred.await()
        val activeDisabledDrawable = activeDisabledDeferred.await()
        val passiveDrawable = passiveDeferred.await()

        viewModel._stateListDrawableData.postValue(StateListDrawable().apply {
            addState(
                intArrayOf(
                    android.R.attr.state_checked,
                    android.R.attr.state_enabled
                ), activeDrawable
            )
            // States are matched in the order they were added, so this checked-only entry catches
            // only checked views that failed the enabled test above, which are the disabled ones.
            addState(
                intArrayOf(
                    android.R.attr.state_checked,
                ), activeDisabledDrawable
            )
            // An empty state set matches every view, so it must stay last or it would hide the
            // entries above.
            addState(intArrayOf(), passiveDrawable)
        })
    } else {
        viewModel._stateListDrawableData.postValue(null)
    }
}
