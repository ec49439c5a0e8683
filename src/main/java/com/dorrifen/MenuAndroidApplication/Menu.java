/*
 * Sets up the core module, string, colour and accessibility resources and the bundled config in
 * onCreate, then registers itself for activity lifecycle callbacks. currentActivity follows
 * resumes and pauses. Terms updates wait in termsUpdatePending until a BaseCoordinator other than
 * the splash or permission screen resumes. Force updates open PermissionsActivity at most once per
 * process. The remaining SDK callbacks only log or return fixed answers.
 */
package com.dorrifen.MenuAndroidApplication;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.Configuration;

import com.dorrifen.menuwhite.accessibility.AccessibilityHandler;
import com.dorrifen.menuwhite.utils.ConfigUtils;
import com.dorrifen.menuwhite.activities.PermissionsActivity;
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback;
import com.dorrifen.menuwhite.callbacks.ApplicationInfoCallback;
import com.dorrifen.menuwhite.callbacks.OptInCallback;
import com.dorrifen.menuwhite.coordinators.BaseCoordinator;
import com.dorrifen.sdk.brandresources.colors.ColorResourceManager;
import com.dorrifen.sdk.models.OptinStatus;
import com.dorrifen.sdk.modules.MenuCoreModule;
import com.dorrifen.sdk.modules.modulescallbacks.CrashlyticsLogCallback;
import com.dorrifen.sdk.modules.modulescallbacks.ForceUpdateCallback;
import com.dorrifen.sdk.modules.modulescallbacks.RadarStatusCallback;
import com.dorrifen.sdk.modules.modulescallbacks.TermsUpdateCallback;
import com.dorrifen.sdk.resources.StringResourceInitializer;

/**
 * The Application: sets up the SDK before the first screen and keeps the activity in front, which
 * push notices read to tell a running app from a closed one.
 */
public class Menu extends Application implements AnalyticsCallback, OptInCallback, ApplicationInfoCallback,
        CrashlyticsLogCallback, RadarStatusCallback, TermsUpdateCallback, ForceUpdateCallback, Application.ActivityLifecycleCallbacks,
        Configuration.Provider {

    private static final String TAG = "Menu";
    /**
     * Returned to the SDK through getApplicationScheme.
     */
    public static final String APPLICATION_SCHEME = "shop.example";

    private Activity currentActivity;
    /**
     * Set by showTermsUpdate and cleared by the first qualifying screen that resumes. Several
     * calls before then still give one dialog.
     */
    private boolean termsUpdatePending;
    /**
     * Never reset while the process lives, so repeated refusals open the update screen only once;
     * a new process starts at false.
     */
    private boolean forceUpdateShown;

    @Override
    public void onCreate() {
        super.onCreate();
        // The brand and asset managers take their context from the core module, so it comes first.
        MenuCoreModule.init(this);
        MenuCoreModule.get().setTermsUpdateCallback(this);
        MenuCoreModule.get().setForceUpdateCallback(this);
        new StringResourceInitializer().create(this);
        ColorResourceManager.get(this).loadLocalColorResources();
        AccessibilityHandler.init(this);
        // The bundled app config is read once here; the menu screens read it without a context.
        ConfigUtils.getConfig(this);
        // Registered last, so currentActivity stays null until the first activity resumes. A terms
        // update found before then only sets the flag.
        registerActivityLifecycleCallbacks(this);
    }

    /**
     * WorkManager, which follows a smart order's customer to the venue, starts on its first use.
     */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // A fresh configuration with library defaults is built on every call.
        return new Configuration.Builder().build();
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
        // The opt-in changes are only logged; nothing is stored or sent.
        Log.i(TAG, "email opt-in " + optinStatus);
    }

    @Override
    public void onPushNotificationOptIn(OptinStatus optinStatus) {
        Log.i(TAG, "push notification opt-in " + optinStatus);
    }

    @Override
    public void logCrashlyticsAdditionalData(String key, Object value) {
        // String concatenation turns a null value into the text "null" instead of failing.
        Log.i(TAG, "crash report data " + key + "=" + value);
    }

    @Override
    public boolean isRadarTrackingAvailable() {
        // No Radar publishable key is configured for this build.
        return false;
    }

    /**
     * The start finds new terms while the splash or the permission screen is in front, which close
     * as soon as the start is done, so the screen after them asks for them.
     */
    @Override
    public void showTermsUpdate() {
        termsUpdatePending = true;
        // Runs the resume check again on the screen already in front. A qualifying screen shows
        // the dialog at once; otherwise the flag waits for the next resume.
        if (currentActivity != null) {
            onActivityResumed(currentActivity);
        }
    }

    /**
     * Every call of an outdated app is refused, so the update screen, which cannot be left, opens
     * once over whatever is in front.
     */
    @Override
    public void showForceUpdate() {
        if (!forceUpdateShown) {
            forceUpdateShown = true;
            // NEW_TASK is needed because the start comes from the application context, not from an
            // activity.
            startActivity(new Intent(this, PermissionsActivity.class).putExtra("force_update", true)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Every resumed activity becomes current, whatever its type, so push handling sees the
        // real front screen.
        currentActivity = activity;
        // Example: terms are found while the splash is in front, so the flag survives the splash's
        // and the permission screen's resumes. The next BaseCoordinator that resumes, such as any
        // BaseActivity subclass other than those two, consumes the flag and shows the dialog.
        if (termsUpdatePending && activity instanceof BaseCoordinator && !(activity instanceof SplashActivity)
                && !(activity instanceof PermissionsActivity)) {
            // Cleared before the call, so a later resume of the same screen does not show the
            // dialog a second time.
            termsUpdatePending = false;
            ((BaseCoordinator) activity).onGoToTermsUpdate();
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        // Only clears when the paused activity is still the current one, so a pause reported after
        // another activity resumed does not wipe the newer reference.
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
