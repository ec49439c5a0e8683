package com.dorrifen.MenuAndroidApplication;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorrifen.menuwhite.accessibility.AccessibilityHandler;
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback;
import com.dorrifen.menuwhite.callbacks.ApplicationInfoCallback;
import com.dorrifen.menuwhite.callbacks.OptInCallback;
import com.dorrifen.sdk.brandresources.colors.ColorResourceManager;
import com.dorrifen.sdk.models.OptinStatus;
import com.dorrifen.sdk.modules.MenuCoreModule;
import com.dorrifen.sdk.modules.modulescallbacks.CrashlyticsLogCallback;
import com.dorrifen.sdk.modules.modulescallbacks.RadarStatusCallback;
import com.dorrifen.sdk.resources.StringResourceInitializer;

/**
 * The Application: sets up the SDK before the first screen and keeps the activity in front, which
 * push notices read to tell a running app from a closed one.
 */
public class Menu extends Application implements AnalyticsCallback, OptInCallback, ApplicationInfoCallback,
        CrashlyticsLogCallback, RadarStatusCallback, Application.ActivityLifecycleCallbacks {

    private static final String TAG = "Menu";
    public static final String APPLICATION_SCHEME = "shop.example";

    private Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // The brand and asset managers take their context from the core module, so it comes first.
        MenuCoreModule.init(this);
        new StringResourceInitializer().create(this);
        ColorResourceManager.get(this).loadLocalColorResources();
        AccessibilityHandler.init(this);
        registerActivityLifecycleCallbacks(this);
    }

    @Nullable
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public String getApplicationScheme() {
        return APPLICATION_SCHEME;
    }

    @Override
    public void onEmailOptIn(OptinStatus optinStatus) {
        Log.i(TAG, "email opt-in " + optinStatus);
    }

    @Override
    public void onPushNotificationOptIn(OptinStatus optinStatus) {
        Log.i(TAG, "push notification opt-in " + optinStatus);
    }

    @Override
    public void logCrashlyticsAdditionalData(String key, Object value) {
        Log.i(TAG, "crash report data " + key + "=" + value);
    }

    @Override
    public boolean isRadarTrackingAvailable() {
        // No Radar publishable key is configured for this build.
        return false;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
