/*
 * Walks an icon map and starts one IO download for each asset path and each non-null right-to-left
 * path, while recording each icon's name and URLs as an AssetsResource in the caller's list. Once
 * every download completes, that same list is posted to the view model's assets value.
 */
package com.dorrifen.menuwhite.viewmodels.branding.assets

import com.google.gson.JsonElement
import com.dorrifen.sdk.data.local.AssetsResource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

private suspend fun CoroutineScope.preloadAssets(
    icons: Map<String, JsonElement>,
    assets: MutableList<AssetsResource>,
    viewModel: AssetsLoaderViewModel
) {
    val downloadDeferredList = mutableListOf<Deferred<Any?>>()

    icons.forEach { icon ->
        val element = icon.value

        when {
            // Entries that are not JSON objects are skipped, and the map keys are never read.
            element.isJsonObject -> {
                val pathName: String = element.asJsonObject["internal_name"].asString
                var pathURL: String = element.asJsonObject["path"].asString

                downloadDeferredList.add(
                    async(Dispatchers.IO) {
                        viewModel.loadPreloadedAsset(pathURL)
                    }
                )

                // A path_rtl key that holds JSON null gives a null rtlUrl, so no RTL download
                // starts, but the resource is still added with a null RTL URL.
                if (element.asJsonObject.get("path_rtl") != null) {
                    val rtlUrl = element.asJsonObject.get("path_rtl").let {
                        if (it.isJsonNull) null else it.asString
                    }

                    rtlUrl?.let {
                        downloadDeferredList.add(
                            async(Dispatchers.IO) {
                                viewModel.loadPreloadedRtlAsset(it)
                            }
                        )
                    }

                    assets.add(AssetsResource(pathName, pathURL, rtlUrl))
                } else {
                    assets.add(AssetsResource(pathName, pathURL))
                }
            }
        }
    }

    // Wait all task done
    downloadDeferredList.awaitAll()
    // If any download failed, awaitAll has already rethrown its exception, so this post is reached
    // only when all of them succeed.
    viewModel._assetsList.postValue(assets)
}
