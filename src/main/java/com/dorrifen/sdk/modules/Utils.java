/*
 * Static helpers that describe the running app and device. getAppVersion reads the installed
 * version name, and buildXDeviceInfo packs it with the stored device id and OS and device details
 * into one encoded string.
 */
package com.dorrifen.sdk.modules;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.dorrifen.sdk.utils.Preferences;

import java.nio.charset.StandardCharsets;

/**
 * Helpers shared by the SDK modules.
 */
public final class Utils {

    private static final String PLATFORM = "android";

    /**
     * Only static helpers; the class is never instantiated.
     */
    private Utils() {
    }

    /**
     * Describes this installation (its id, the OS, the device and the app version) as URL-safe
     * Base64 of its JSON, for pages opened outside the app's own requests.
     */
    public static String buildXDeviceInfo(Context context) {
        JsonObject deviceInfo = new JsonObject();
        deviceInfo.addProperty("device_uuid", Preferences.getUUID(context));
        deviceInfo.addProperty("platform", PLATFORM);
        deviceInfo.addProperty("os_version", Build.VERSION.RELEASE);
        // Manufacturer and model are joined with one space into a single property.
        deviceInfo.addProperty("device_model", Build.MANUFACTURER + " " + Build.MODEL);
        deviceInfo.addProperty("app_version", getAppVersion(context));
        // URL_SAFE writes '-' and '_' instead of '+' and '/', and NO_WRAP leaves out line breaks,
        // so the string fits in one header or query value. '=' padding is still added.
        return Base64.encodeToString(deviceInfo.toString().getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // When the own package cannot be found the version is an empty string, so the device
            // info still carries an app_version property.
            return "";
        }
    }
}
