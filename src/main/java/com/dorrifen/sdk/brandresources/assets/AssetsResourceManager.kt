/*
 * Keeps the brand's image assets in one map keyed by internal name, touched only under the map's
 * lock so any thread can call in. updateCache swaps the whole map and writes the list to the local
 * DB on a background thread. The first getAsset call, when no updateCache came before it, fills
 * the map from the DB first. All callers share the one instance from get().
 */
package com.dorrifen.sdk.brandresources.assets

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.dorrifen.sdk.data.local.AssetsResource
import com.dorrifen.sdk.data.local.MenuDatabase
import com.dorrifen.sdk.modules.MenuCoreModule
import java.util.concurrent.Executors

/**
 * The brand's image assets by internal name (see AssetsResourceKeys), held in memory and kept in
 * the local DB so they are known on the next launch before the brand config is loaded again.
 */
class AssetsResourceManager private constructor() {

    private val cache = HashMap<String, AssetsResource>()
    private var loadedFromDb = false

    /**
     * Replaces the known assets with the given ones and stores them.
     */
    fun updateCache(assets: List<AssetsResource>) {
        synchronized(cache) {
            cache.clear()
            assets.forEach { cache[it.internalName] = it }
            // Counts as loaded, so a later getAsset never mixes in DB rows from an earlier list,
            // such as an asset the new list dropped.
            loadedFromDb = true
        }
        val context = MenuCoreModule.get()?.context ?: return
        val database = MenuDatabase.getInstance(context)
        // The single worker thread runs writes in call order, so the last list given is the last
        // one stored.
        DB_EXECUTOR.execute {
            try {
                // The copy keeps the background write from seeing later changes to the caller's
                // list.
                database.assetsResourceDao().replaceAssetsResources(ArrayList(assets))
            } catch (e: RuntimeException) {
                Log.e(TAG, "Could not store the brand assets", e)
            }
        }
    }

    /**
     * The address of the asset, its right-to-left variant when the layout runs right to left and
     * the brand has one; an empty string for an unknown asset.
     */
    fun getAsset(context: Context, key: String?): String {
        if (key.isNullOrEmpty()) {
            return ""
        }
        loadFromDbIfNeeded(context)
        val asset = synchronized(cache) { cache[key] } ?: return ""
        val isRtl = context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
        // The elvis binds to the else branch only: pathRtl when the layout is RTL and it is
        // non-empty, otherwise path, or "" when path is null.
        return if (isRtl && !TextUtils.isEmpty(asset.pathRtl)) asset.pathRtl else asset.path ?: ""
    }

    private fun loadFromDbIfNeeded(context: Context) {
        synchronized(cache) {
            if (loadedFromDb) {
                return
            }
            // Set before the read and under the lock, so only one caller ever reads the DB.
            loadedFromDb = true
        }
        val stored = try {
            MenuDatabase.getInstance(context).assetsResourceDao().assetsResources
        } catch (e: RuntimeException) {
            Log.e(TAG, "Could not read the brand assets", e)
            emptyList()
        }
        synchronized(cache) {
            // putIfAbsent lets entries from an updateCache that ran during the read win over the
            // stored ones.
            stored.forEach { cache.putIfAbsent(it.internalName, it) }
        }
    }

    companion object {
        private const val TAG = "AssetsResourceManager"
        private val DB_EXECUTOR = Executors.newSingleThreadExecutor()
        private var instance: AssetsResourceManager? = null

        @Synchronized
        fun get(): AssetsResourceManager {
            return instance ?: AssetsResourceManager().also { instance = it }
        }
    }
}
