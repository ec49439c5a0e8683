/*
 * Sends the user to this app's store listing. openAppInStore builds both URIs from the package
 * name and from the platform that MobileServicePlatform reports, then tries the store app's URI
 * and, if nothing opens it, the web page. startView makes each attempt and turns a missing handler
 * into false. rateApp adds a null check and reports the outcome through its callback, once and
 * synchronously.
 */
package com.dorrifen.sdk.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity

/**
 * Opens the app's page in the store of the device's platform (Google Play or Huawei AppGallery),
 * falling back to the store's web page.
 */
object AppStoreResolver {

    private const val PLAY_STORE_URI = "market://details?id="
    private const val PLAY_STORE_WEB_URL = "https://play.google.com/store/apps/details?id="
    private const val APP_GALLERY_URI = "appmarket://details?id="
    private const val APP_GALLERY_WEB_URL = "https://appgallery.huawei.com/app/"

    /**
     * Opens the store page so the customer can rate the app; onResult gets whether a store page
     * could be opened.
     */
    fun rateApp(activity: FragmentActivity?, onResult: (Boolean) -> Unit) {
        if (activity == null) {
            onResult(false)
            return
        }
        onResult(openAppInStore(activity))
    }

    fun openAppInStore(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        val packageName = context.packageName
        // Google services are checked first, so a device with both platforms opens Play, and a
        // device with neither also gets the Play links.
        val isHuawei = MobileServicePlatform.getServiceType(context) == MobileServicePlatform.Type.HUAWEI
        val storeUri = (if (isHuawei) APP_GALLERY_URI else PLAY_STORE_URI) + packageName
        val webUrl = (if (isHuawei) APP_GALLERY_WEB_URL else PLAY_STORE_WEB_URL) + packageName
        // || stops at the first success, so the web page opens only when no app handles the store
        // URI.
        return startView(context, storeUri) || startView(context, webUrl)
    }

    private fun startView(context: Context, uri: String): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        if (context !is Activity) {
            // Starting an activity from a non-Activity context, such as the application context,
            // needs a new task, or Android refuses the start.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
