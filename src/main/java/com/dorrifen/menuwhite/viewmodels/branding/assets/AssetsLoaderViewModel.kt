/*
 * All loads funnel into loadDrawable, which builds a request from the shared builder and runs it
 * on the injected ImageLoader. It gives null for empty URLs and for failed fetches. The state-list
 * methods launch in viewModelScope, fetch their images one after another and post one
 * StateListDrawable, or null. They all post to one LiveData, so an observer sees whichever call
 * finished last. preloadAssets starts one IO fetch per image and posts the asset list once all are
 * over. preloadHeroImage reports instead through a LiveData that the caller owns.
 */
package com.dorrifen.menuwhite.viewmodels.branding.assets

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import coil.ImageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult

import com.google.gson.JsonElement
import com.dorrifen.menuwhite.modelenums.TabType
import com.dorrifen.sdk.data.local.AssetsResource

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

/**
 * Loads the brand's remote images with Coil: state-list drawables for tabs, filter buttons and
 * checkboxes, the home hero image, and the preloading of every brand asset into Coil's caches.
 * Built directly by its callers, so its scope lives as long as the object.
 */
class AssetsLoaderViewModel(
    private val imageLoader: ImageLoader,
    private val requestBuilder: ImageRequest.Builder
) : ViewModel() {

    /**
     * Shared by all three state-list loaders; when calls overlap, the last one to post wins.
     */
    val _stateListDrawableData = MutableLiveData<StateListDrawable?>()

    /**
     * Filled once per preloadAssets run with each asset's name, path and optional right-to-left
     * path.
     */
    val _assetsList = MutableLiveData<List<AssetsResource>>()

    fun getStateListDrawableData(): LiveData<StateListDrawable?> = _stateListDrawableData

    fun getAssetsList(): LiveData<List<AssetsResource>> = _assetsList

    /**
     * The named variants all delegate to loadDrawable unchanged and differ only in where they are
     * called.
     */
    suspend fun loadActiveDrawable(url: String): Drawable? = loadDrawable(url)

    suspend fun loadPassiveDrawable(url: String): Drawable? = loadDrawable(url)

    suspend fun loadActiveCheckboxDrawable(url: String): Drawable? = loadDrawable(url)

    suspend fun loadActiveDisabledCheckboxDrawable(url: String): Drawable? = loadDrawable(url)

    suspend fun loadPassiveCheckboxDrawable(url: String): Drawable? = loadDrawable(url)

    /**
     * A null URL on the tab type becomes empty, so loadDrawable returns null without making a
     * request.
     */
    suspend fun loadActiveDrawableByType(tabType: TabType): Drawable? = loadDrawable(tabType.urlActive.orEmpty())

    suspend fun loadPassiveDrawableByType(tabType: TabType): Drawable? = loadDrawable(tabType.urlPassive.orEmpty())

    /**
     * Fetching an asset once puts it in Coil's memory and disk caches for later screens.
     */
    suspend fun loadPreloadedAsset(url: String): Drawable? = loadDrawable(url)

    suspend fun loadPreloadedRtlAsset(url: String): Drawable? = loadDrawable(url)

    /**
     * Activated shows the active image, every other state the passive one; null is posted when
     * either URL is empty.
     */
    fun loadActivatedStateDrawable(activeUrl: String, passiveUrl: String) {
        viewModelScope.launch {
            // Both URLs are required. If either is empty, nothing is fetched and null is posted.
            if (!TextUtils.isEmpty(activeUrl) && !TextUtils.isEmpty(passiveUrl)) {
                // The images are fetched in sequence, so the drawable is posted only after both
                // fetches end; either may be null after a failed fetch.
                val activeDrawable = loadActiveDrawable(activeUrl)
                val passiveDrawable = loadPassiveDrawable(passiveUrl)
                _stateListDrawableData.postValue(StateListDrawable().apply {
                    addState(intArrayOf(android.R.attr.state_activated), activeDrawable)
                    // The empty state set matches every state, so it must come last as the
                    // fallback.
                    addState(intArrayOf(), passiveDrawable)
                })
            } else {
                _stateListDrawableData.postValue(null)
            }
        }
    }

    fun loadCheckboxStateDrawable(activeUrl: String, passiveUrl: String) {
        viewModelScope.launch {
            if (!TextUtils.isEmpty(activeUrl) && !TextUtils.isEmpty(passiveUrl)) {
                val activeDrawable = loadActiveCheckboxDrawable(activeUrl)
                val passiveDrawable = loadPassiveCheckboxDrawable(passiveUrl)
                _stateListDrawableData.postValue(StateListDrawable().apply {
                    // state_checked selects the active image; the empty set below covers unchecked
                    // views.
                    addState(intArrayOf(android.R.attr.state_checked), activeDrawable)
                    addState(intArrayOf(), passiveDrawable)
                })
            } else {
                _stateListDrawableData.postValue(null)
            }
        }
    }

    /**
     * Checked and enabled, checked but disabled, and unchecked, in that order, since the first
     * matching entry wins.
     */
    fun loadCheckboxFullStateDrawable(activeUrl: String, activeDisabledUrl: String, passiveUrl: String) {
        viewModelScope.launch {
            if (!TextUtils.isEmpty(activeUrl) && !TextUtils.isEmpty(activeDisabledUrl) && !TextUtils.isEmpty(passiveUrl)) {
                val activeDrawable = loadActiveCheckboxDrawable(activeUrl)
                val activeDisabledDrawable = loadActiveDisabledCheckboxDrawable(activeDisabledUrl)
                val passiveDrawable = loadPassiveCheckboxDrawable(passiveUrl)
                _stateListDrawableData.postValue(StateListDrawable().apply {
                    // A checked view that is not enabled fails this entry and matches the next
                    // one, which needs only state_checked.
                    addState(intArrayOf(android.R.attr.state_checked, android.R.attr.state_enabled), activeDrawable)
                    addState(intArrayOf(android.R.attr.state_checked), activeDisabledDrawable)
                    addState(intArrayOf(), passiveDrawable)
                })
            } else {
                _stateListDrawableData.postValue(null)
            }
        }
    }

    /**
     * The hero image is fetched before the splash ends. True is posted once the attempt is over,
     * also after a failure, so a missing image never holds the splash.
     */
    fun preloadHeroImage(context: Context, url: String, imageLoaded: MutableLiveData<Boolean>) {
        // This request builds its own context and target instead of using the shared builder.
        // enqueue returns at once, and the outcome arrives through imageLoaded.
        imageLoader.enqueue(
            ImageRequest.Builder(context)
                .data(url)
                .target(
                    onSuccess = { imageLoaded.postValue(true) },
                    onError = { imageLoaded.postValue(true) }
                )
                .build()
        )
    }

    /**
     * Every JSON-object entry with an "internal_name" and a "path" becomes an asset; its images,
     * and its right-to-left variant when given, are fetched in parallel. The list is posted once
     * all fetches are over, whatever their outcome.
     */
    fun preloadAssets(icons: Map<String, JsonElement>?) {
        viewModelScope.launch {
            val assets = mutableListOf<AssetsResource>()
            val downloads = mutableListOf<Deferred<Drawable?>>()
            // A null map posts an empty list; entries that are not JSON objects are skipped.
            icons?.values?.forEach { element ->
                if (element.isJsonObject) {
                    val asset = element.asJsonObject
                    // A missing or JSON-null field gives null, and the entry is dropped unless it
                    // has both a name and a path. For example, {"internal_name":"x"} with no path
                    // is skipped.
                    val name = asset.get("internal_name")?.takeUnless { it.isJsonNull }?.asString
                    val path = asset.get("path")?.takeUnless { it.isJsonNull }?.asString
                    if (name != null && path != null) {
                        // Each fetch starts at once on the IO dispatcher, so downloads run while
                        // the loop goes on parsing.
                        downloads.add(async(Dispatchers.IO) { loadPreloadedAsset(path) })
                        val rtlPath = asset.get("path_rtl")?.takeUnless { it.isJsonNull }?.asString
                        rtlPath?.let { downloads.add(async(Dispatchers.IO) { loadPreloadedRtlAsset(it) }) }
                        // The asset is listed whether or not its fetch succeeds, since the fetch
                        // results are never read.
                        assets.add(AssetsResource(name, path, rtlPath))
                    }
                }
            }
            // Waiting here keeps the list from being posted before every fetch has ended.
            downloads.awaitAll()
            _assetsList.postValue(assets)
        }
    }

    /**
     * An empty URL or a failed fetch gives null. The shared builder is used under its own lock,
     * since preloading fetches from several threads.
     */
    private suspend fun loadDrawable(url: String): Drawable? {
        // Returning early means an empty URL never reaches the builder or the loader.
        if (TextUtils.isEmpty(url)) return null
        // Setting data and building under one lock stops another thread from changing the URL
        // between those two calls.
        val request = synchronized(requestBuilder) {
            requestBuilder.data(url).build()
        }
        val result = imageLoader.execute(request)
        // Any result other than a SuccessResult becomes null.
        return (result as? SuccessResult)?.drawable
    }
}
