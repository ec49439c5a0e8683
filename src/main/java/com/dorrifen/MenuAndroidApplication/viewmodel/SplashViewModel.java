/*
 * Runs the splash screen's start-up logic. It either sends the user to an extra screen first or
 * shows a skeleton while start-up data loads. checkInitState hides the skeleton when any
 * onboarding, permission or profile step is pending. Otherwise it shows the skeleton and, if the
 * stored home config is over an hour old, fetches a fresh one before loading the hero image. init
 * starts the RootCoordinator and feeds a second flag. allDataLoaded turns true only after both the
 * image flag and the init flag are true, in whichever order they arrive.
 */
package com.dorrifen.MenuAndroidApplication.viewmodel;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.dorrifen.menuwhite.activities.PermissionsActivity;
import com.dorrifen.menuwhite.coordinators.RootCoordinator;
import com.dorrifen.menuwhite.utils.ConfigUtils;
import com.dorrifen.menuwhite.utils.HomeConfig;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.viewmodels.branding.AssetsHelper;
import com.dorrifen.sdk.models.Brand;
import com.dorrifen.sdk.models.OptinType;
import com.dorrifen.sdk.modules.MenuCoreModule;
import com.dorrifen.sdk.modules.volley.VolleySingleton;
import com.dorrifen.sdk.modules.volley.comrequests.GetHomeConfigRequest;
import com.dorrifen.sdk.utils.Preferences;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class SplashViewModel extends AndroidViewModel {

    private static final String TAG = "SplashViewModel";

    /**
     * Passed to AssetsHelper.loadHeroImage as its target, or set true directly when no hero image
     * exists.
     */
    private final MutableLiveData<Boolean> _imageLoaded = new MutableLiveData<>();
    private final MutableLiveData<Boolean> _initDone = new MutableLiveData<>();
    /**
     * Recomputed whenever either source changes; it stays false until both sources hold true.
     */
    private final MediatorLiveData<Boolean> _allDataLoaded = new MediatorLiveData<>();
    private final MutableLiveData<Boolean> _skeletonVisibility = new MutableLiveData<>();

    public final LiveData<Boolean> allDataLoaded = _allDataLoaded;
    public final LiveData<Boolean> skeletonVisibility = _skeletonVisibility;

    private final MenuCoreModule menuCoreModule;
    private final RootCoordinator rootCoordinator;
    private final boolean isPoweredByMenuVisible;

    /**
     * Measured in hours by shouldUpdateStrings.
     */
    private static final int UPDATE_PERIOD = 1;

    private static final int DEBUG_UPDATE_PERIOD = 5;

    public SplashViewModel(@NonNull final Application application,
                           final MenuCoreModule menuCoreModule,
                           final RootCoordinator rootCoordinator) {
        super(application);
        this.menuCoreModule = menuCoreModule;
        this.rootCoordinator = rootCoordinator;
        this.isPoweredByMenuVisible = ResourceManager.isPoweredByMenuEnabled(application);
        // Both sources are registered here, so a value posted before observers attach is still
        // folded in once the mediator becomes active.
        _allDataLoaded.addSource(_imageLoaded, v -> _allDataLoaded.setValue(isAllDataLoaded()));
        _allDataLoaded.addSource(_initDone, v -> _allDataLoaded.setValue(isAllDataLoaded()));
    }

    public void init() {
        // postValue is used because it works from any thread, whatever thread the coordinator
        // calls back on.
        rootCoordinator.init(initApplicationResponse -> _initDone.postValue(true));
    }

    public void checkInitState() {
        // Only the skeleton is hidden on this path and no image or config loading starts, so
        // allDataLoaded gets no image flag from here.
        if (shouldStartAnyAdditionalScreen()) {
            _skeletonVisibility.postValue(false);
        } else {
            _skeletonVisibility.postValue(true);
            // Both branches reach loadHeroImage, either at once or after the config request
            // finishes or fails.
            if (shouldUpdateStrings()) {
                loadHomeConfig(menuCoreModule.getBrand());
            } else {
                loadHeroImage();
            }
        }
    }

    /**
     * Each value is null until its first post, so the null checks keep unboxing from throwing.
     */
    private boolean isAllDataLoaded() {
        return _imageLoaded.getValue() != null && _imageLoaded.getValue() &&
                _initDone.getValue() != null && _initDone.getValue();
    }

    private void loadHeroImage() {
        // Takes the first HERO entry that has an image from the stored home config; entries
        // without one are skipped.
        final HomeConfig config = Arrays.stream(ConfigUtils.getHomeConfig(getApplication()))
                .filter(c -> c.getType() == HomeConfig.Type.HERO)
                .filter(c -> c.getImage() != null)
                .findFirst().orElse(null);

        if (config != null) {
            final AssetsHelper assetsHelper = new AssetsHelper();
            assetsHelper.loadHeroImage(getApplication().getApplicationContext(),
                    config.getImage().getString(), _imageLoaded);
        } else {
            // With no hero image there is nothing to wait for, so the image flag is set at once.
            _imageLoaded.postValue(true);
        }

    }

    private boolean shouldStartAnyAdditionalScreen() {
        // The null brand check runs first, so the later getBrand().getOptinType() call
        // short-circuits instead of throwing. The location step counts only while it is not marked
        // done and checkSelfPermission returns true.
        return menuCoreModule.getBrand() == null ||
                !PermissionsActivity.Permissions.ONBOARD.isOnboardShowed(getApplication()) ||
                !PermissionsActivity.Permissions.INTERNET_CONNECTION.isInternetEnabled(getApplication()) ||
                (menuCoreModule.getBrand().getOptinType() == OptinType.GDPR &&
                        !PermissionsActivity.Permissions.GDPR.isAppOptedIn(getApplication())) ||
                ((!Preferences.isLocationPermissionDone(getApplication())) &&
                        PermissionsActivity.Permissions.LOCATION_PERMISSION.checkSelfPermission(getApplication())) ||
                menuCoreModule.shouldAddPhoneNumber() ||
                menuCoreModule.shouldStartDemographic();
    }

    private void loadHomeConfig(final Brand brand) {
        final String customizationSetId; // Falls back to a default customization set when the brand has none
        if (TextUtils.isEmpty(brand.getCustomizationSetId())) {
            customizationSetId = "4JSfOdgjmH5xXv";
        } else {
            customizationSetId = brand.getCustomizationSetId();
        }
        VolleySingleton.getInstance(getApplication())
                .addToRequestQueue(
                        new GetHomeConfigRequest(getApplication(), customizationSetId, homeConfig -> {
                            // On a null response the stored config and timestamp stay as they
                            // were, so the next check fetches again.
                            if (homeConfig != null) {
                                Preferences.saveHomeConfig(getApplication(), homeConfig);
                                Preferences.setLastDateUpdateHomeConfig(getApplication(), System.currentTimeMillis());
                            }
                            loadHeroImage();
                        }, error -> {
                            // Failure is logged, and the hero image is still loaded from the
                            // config already stored.
                            Log.e(TAG, "Can't load HomeConfig for customizationSetId: " + customizationSetId);
                            loadHeroImage();
                        })
                );

    }

    private boolean shouldUpdateStrings() {
        final long lastDateUpdateHomeConfig = Preferences.getLastDateUpdateHomeConfig(getApplication());
        // Example: an update 90 minutes ago gives 5,400,000 ms, which is over 3,600,000, so a
        // refresh runs; 30 minutes ago gives none.
        return System.currentTimeMillis() - lastDateUpdateHomeConfig > TimeUnit.HOURS.toMillis(UPDATE_PERIOD);
    }

    /**
     * Read once in the constructor, so later resource changes are not seen.
     */
    public boolean isPoweredByMenuVisible() {
        return isPoweredByMenuVisible;
    }

}
