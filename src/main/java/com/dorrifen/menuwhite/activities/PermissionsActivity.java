/*
 * Runs the start-up screen that either loads the brand setup, asks for permissions, or lets the
 * user enter a location by hand, and then closes. onCreate and initViews pick one path from the
 * intent extras, whether a brand is loaded, and the network state. The paths are a brand load that
 * ends by preloading assets, a ManuallyLocationFragment, or a PermissionsFragment. The hosted
 * fragments drive later steps through the PermissionsCoordinator callbacks, such as
 * approveNewPermission and onAllPermissionsApproved. The nested Permissions enum bundles the
 * permission and device-state checks; each constant supplies only the methods it needs.
 */
package com.dorrifen.menuwhite.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import coil.Coil;
import coil.request.ImageRequest;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.coordinators.PermissionsCoordinator;
import com.dorrifen.menuwhite.fragments.BaseFragment;
import com.dorrifen.menuwhite.fragments.onboarding.ManuallyLocationFragment;
import com.dorrifen.menuwhite.fragments.permissions.PermissionsFragment;
import com.dorrifen.menuwhite.fragments.permissions.Style;
import com.dorrifen.menuwhite.utils.DrawablesUtil;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.viewmodels.branding.assets.AssetsLoaderViewModel;
import com.dorrifen.menuwhite.views.Animation;
import com.dorrifen.sdk.brandresources.BrandResourceManager;
import com.dorrifen.sdk.brandresources.assets.AssetsResourceManager;
import com.dorrifen.sdk.models.OptinStatus;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetBrandConfigResponse;
import com.dorrifen.sdk.utils.Preferences;

public class PermissionsActivity extends BaseActivity implements PermissionsCoordinator {
    /**
     * Shared asset cache that receives the preloaded assets before the screen closes.
     */
    private final AssetsResourceManager assetsResourceManager = AssetsResourceManager.Companion.get();
    private AssetsLoaderViewModel assetsLoaderViewModel;
    private boolean isManualLocationRequested;
    private boolean isManualLocationBack;
    private boolean cantFindYou;
    /**
     * True while the first brand load runs; saved in onSaveInstanceState so that a recreation
     * during loading starts the load again.
     */
    private boolean isInitApplicationLoading;

    @Override
    protected boolean checkPermissions() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(Animation.POP.getAnimationEnter(), Animation.POP.getAnimationExit());

        // Computed before super.onCreate because setTheme only applies to views built after it;
        // initViews repeats the same test to choose its path.
        boolean isInitApplicationFlow = coreModule.getBrand() == null && isInternetEnabled() && !isForceUpdate();

        if (isInitApplicationFlow) {
            setTheme(R.style.InitApplicationTheme);
        }

        super.onCreate(savedInstanceState);

        initViews(savedInstanceState);

        if (isInitApplicationFlow) {
            setToolbarDividerVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        // Built anew on each initViews call; once preloadAssets delivers the asset list, the
        // observer stores it in the cache and calls finishActivity.
        assetsLoaderViewModel = new AssetsLoaderViewModel(Coil.imageLoader(this), new ImageRequest.Builder(this));
        assetsLoaderViewModel.getAssetsList().observe(this, assets -> {
            assetsResourceManager.updateCache(assets);
            finishActivity();
        });

        // The flags and the first fragment are only set up on a fresh start, or when a recreation
        // interrupted the initial load. Otherwise, after recreation the fragment manager restores
        // the fragment, and these fields keep their default false values.
        boolean restartInitApplication = savedInstanceState != null && savedInstanceState.getBoolean("init_application_loading", false);
        if (savedInstanceState == null || restartInitApplication) {
            // Both flags default to false when the intent is missing or lacks the extra; either
            // one opens the manual location screen when no brand load is needed.
            isManualLocationRequested = getIntent() != null && getIntent().getBooleanExtra("MANUAL_LOCATION_FLAG", false);
            cantFindYou = getIntent() != null && getIntent().getBooleanExtra("cant_find_you", false);

            // A restart from saved state runs the load again without retesting the brand, the
            // network or force update.
            if (restartInitApplication || (coreModule.getBrand() == null && isInternetEnabled() && !isForceUpdate())) {
                isInitApplicationLoading = true;
                // The steps run in a chain: initApplication, then the brand resources for the
                // brand's customization set, then preloadAssets on every asset of the returned
                // config. getBrand() is read only after initApplication has reported success.
                coreModule.initApplication(initApplication -> BrandResourceManager.get().loadBrandResourcesByTime(coreModule.getBrand().getCustomizationSetId(), value -> {
                            GetBrandConfigResponse getBrandConfigResponse = (GetBrandConfigResponse) value;
                            assetsLoaderViewModel.preloadAssets(getBrandConfigResponse.getAllAssets());
                        }, error -> {
                            // When loading the brand resources fails, the saved update time is
                            // reset to 0 and the stored config is cleared before finishActivity; a
                            // failure of initApplication itself only calls finishActivity.
                            Preferences.setLastDateUpdateBrandResources(getApplication(), 0L);
                            Preferences.saveBrandConfig(getApplication(), null);
                            this.finishActivity();
                        }), error -> this.finishActivity());

            } else if (isManualLocationRequested || cantFindYou) {
                // Going back is allowed unless the intent sets manual_location_can_back to false.
                isManualLocationBack = getIntent() != null && getIntent().getBooleanExtra("manual_location_can_back", true);

                addLocationManually();

                // When going back is not allowed, the left button gets the default background
                // color as its overlay; otherwise 0 is passed.
                setLeftActionbarButtonColorOverlay(!isManualLocationBack ? ResourceManager.getBackgroundDefault(this) : 0);
            } else {
                frameLayout.setBackgroundColor(ResourceManager.getBackgroundDefault(this));

                startPermissionsFragment();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in initViews as restartInitApplication.
        outState.putBoolean("init_application_loading", isInitApplicationLoading);
    }

    /**
     * An outdated app is refused its start too, so the update screen doesn't wait for it.
     */
    private boolean isForceUpdate() {
        return getIntent() != null && getIntent().getBooleanExtra("force_update", false);
    }

    /**
     * Delegates to the INTERNET_CONNECTION constant; any other Permissions constant would throw
     * here.
     */
    private boolean isInternetEnabled() {
        return PermissionsActivity.Permissions.INTERNET_CONNECTION.isInternetEnabled(this);
    }

    /**
     * Passes two intent flags on to the fragment: intent_permissions_notification under the key
     * bundle_permission_notification, and force_update under its own name. Afterwards both
     * actionbar buttons are hidden from accessibility services.
     */
    private void startPermissionsFragment() {
        setActionbarStyle(0);

        PermissionsFragment permissionsFragment = new PermissionsFragment();
        Bundle args = new Bundle();
        args.putBoolean("bundle_permission_notification", getIntent() != null && getIntent().getBooleanExtra("intent_permissions_notification", false));
        args.putBoolean("force_update", getIntent().getBooleanExtra("force_update", false));
        permissionsFragment.setArguments(args);
        replaceFragment(permissionsFragment);

        setStatusbarColor(0);
        setActionbarColor(0);
        getActionbarBackButton().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        getActionbarRightButton().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @Override
    protected void replaceFragment(BaseFragment fragment, Animation animation) {
        super.replaceFragment(fragment, animation);
    }

    @Override
    protected void addFragment(BaseFragment fragment, Animation animation) {
        super.addFragment(fragment, animation);
    }

    /**
     * The POP exit transition is set after super.finish, so every finish call on this screen,
     * including the close icon and onAllPermissionsApproved, uses the same animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(Animation.POP.getAnimationPopEnter(), Animation.POP.getAnimationPopExit());
    }

    /**
     * Left empty so the back key does nothing; the screen closes through calls to finish or
     * finishActivity instead.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Forwards a connectivity change to the fragment on top of the back stack, found by using the
     * entry name as its tag. Nothing happens when the back stack is empty or no fragment has that
     * tag.
     */
    @Override
    public void onConnectivityStateChangedReceived(Context context, Intent intent) {
        BaseFragment fragment = null;
        FragmentManager.BackStackEntry backStackEntry = null;

        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            backStackEntry = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1);

        if (backStackEntry != null)
            fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(backStackEntry.getName());

        if (fragment != null) fragment.onConnectivityStateChanged();
    }

    @Override
    public void onAllPermissionsApproved() {
        finish();
    }

    @Override
    public void approveNewPermission() {
        // The next step keeps the flags that the activity was started with.
        PermissionsFragment permissionsFragment = new PermissionsFragment();
        permissionsFragment.setArguments(getActiveFragment().getArguments());
        replaceFragment(permissionsFragment, Animation.POP_NO_BACKSTACK);
    }

    @Override
    public void onStyleInit(Style style) {
        // Only the notification style gets a close icon on the left, built from the local close
        // icon id and the brand's close asset; tapping it finishes the screen.
        if (style == Style.NOTIFICATION) {
            setActionbarIconLeft(false, DrawablesUtil.iconCloseResId(this), BrandResourceManager.get().getAsset(this, "close"), view -> finish());
        }
    }

    @Override
    public void addLocationManually() {
        // Added on top rather than replacing, without animation, with cantFindYou passed on as
        // cant_find_you. The actionbar then gets style 1, and both the actionbar and the status
        // bar get the default background.
        final ManuallyLocationFragment manuallyLocationFragment = new ManuallyLocationFragment();
        Bundle args = new Bundle();
        args.putBoolean("cant_find_you", cantFindYou);
        manuallyLocationFragment.setArguments(args);

        addFragment(manuallyLocationFragment, Animation.NO_ANIMATION);

        setActionbarStyle(1);
        setActionbarColor(ResourceManager.getBackgroundDefault(this));
        setStatusbarColor(ResourceManager.getBackgroundDefault(this));
        setToolbarDividerVisibility(View.GONE);
    }

    @Override
    public Activity getActivityContext() {
        return this;
    }

    /**
     * Each constant overrides only the methods that fit it; any other call falls through to a base
     * version that throws RuntimeException, so CAMERA.isLocationEnabled, for example, fails at
     * runtime. The checkSelfPermission results differ in sense: LOCATION_PERMISSION, CAMERA and
     * PHONE return true when access is missing, while BG_LOCATION_PERMISSION returns true when it
     * is granted.
     */
    public enum Permissions {
        ONBOARD {
            @Override
            public boolean isOnboardShowed(Context context) {
                return Preferences.isOnboardShown(context);
            }
        },
        LOCATION_PERMISSION {
            @Override
            public String[] getPermissions() {
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            }

            @Override
            public boolean checkSelfPermission(Context context) {
                // True only when neither coarse nor fine location is granted. Granting coarse
                // alone gives false, while checkPreciseLocationPermission still reports fine as
                // missing.
                return ((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) && checkPreciseLocationPermission(context));
            }

            @Override
            public boolean checkPreciseLocationPermission(Context context) {
                return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
            }

            @Override
            public boolean shouldShowRequestPermissionRationale(Activity activity) {
                // A rationale is due if the system asks for one on either of the two permissions.
                boolean showFineLocationRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION);
                boolean showCoarseLocationRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION);

                return showFineLocationRationale || showCoarseLocationRationale;
            }

            @Override
            public int getPermissionRequestCode() {
                // Request codes 109 to 112 differ per constant, so a permission result can be
                // matched to its request.
                return 110;
            }
        },
        BG_LOCATION_PERMISSION {
            @Override
            public String[] getPermissions() {
                return new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION};
            }

            @Override
            public boolean checkSelfPermission(Context context) {
                // Background location is a separate permission only from Android 10 (Q) on
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return true;

                return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
            }

            @Override
            public boolean shouldShowRequestPermissionRationale(Activity activity) {
                return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            }

            @Override
            public int getPermissionRequestCode() {
                return 109;
            }
        },
        CAMERA {
            @Override
            public String[] getPermissions() {
                return new String[]{Manifest.permission.CAMERA};
            }

            @Override
            public boolean checkSelfPermission(Context context) {
                return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
            }

            @Override
            public boolean shouldShowRequestPermissionRationale(Activity activity) {
                return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);
            }

            @Override
            public int getPermissionRequestCode() {
                return 111;
            }
        },
        PHONE {
            @Override
            public String[] getPermissions() {
                return new String[]{Manifest.permission.CALL_PHONE};
            }

            @Override
            public boolean checkSelfPermission(Context context) {
                return ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED;
            }

            @Override
            public boolean shouldShowRequestPermissionRationale(Activity activity) {
                return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE);
            }

            @Override
            public int getPermissionRequestCode() {
                return 112;
            }
        },
        LOCATION {
            @Override
            public boolean isLocationEnabled(Context context) {
                // Starts at 0, the value of LOCATION_MODE_OFF, so a missing setting makes the
                // method return false after printing the exception.
                int locationMode = 0;
                try {
                    locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }

                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            }
        }, NOTIFICATION {
            @Override
            public boolean areNotificationsEnabled(Context context) {
                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);

                return notificationManagerCompat.areNotificationsEnabled();
            }
        }, INTERNET_CONNECTION {
            @Override
            public boolean isInternetEnabled(Context context) {
                // Stays false when there is no ConnectivityManager, no active network or no
                // connection, or when the lookup throws.
                boolean connected = false;
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                try {
                    if (connectivityManager != null)
                        connected = connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
                } catch (Exception e) {
                    // Ignored to avoid a crash
                }
                return connected;
            }
        }, GDPR {
            @Override
            public boolean isAppOptedIn(Context context) {
                OptinStatus optinPush = Preferences.getPushNotificationOptInStatus(context);
                OptinStatus optinEmail = Preferences.getEmailOptInStatus(context);

                // Opted in here means that neither the push status nor the email status is
                // PENDING; any other status counts.
                return optinPush != OptinStatus.PENDING && optinEmail != OptinStatus.PENDING;
            }
        };

        public String[] getPermissions() {
            throw new RuntimeException("Method not override in enum!");
        }

        public int getPermissionRequestCode() {
            throw new RuntimeException("Method not override in enum!");
        }

        public boolean checkSelfPermission(Context context) {
            throw new RuntimeException("Method not override in enum!");
        }

        public boolean checkPreciseLocationPermission(Context context) {
            throw new RuntimeException("Method not override in enum!");
        }

        public boolean shouldShowRequestPermissionRationale(Activity activity) {
            throw new RuntimeException("Method not override in enum!");
        }

        /**
         * Works only for the constants that override both getPermissions and
         * getPermissionRequestCode: LOCATION_PERMISSION, BG_LOCATION_PERMISSION, CAMERA and PHONE.
         * On the others, getPermissions throws before any request is made.
         */
        public void requestPermission(Activity activity) {
            ActivityCompat.requestPermissions(activity, getPermissions(), getPermissionRequestCode());
        }

        public boolean isLocationEnabled(Context context) {
            throw new RuntimeException("This method is override only in Location!");
        }

        public boolean isOnboardShowed(Context context) {
            throw new RuntimeException("This method is override only in Onboard");
        }

        public boolean areNotificationsEnabled(Context context) {
            throw new RuntimeException("This method is override only in Notifications");
        }

        public boolean isInternetEnabled(Context context) {
            throw new RuntimeException("This method is override only in InternetConnection");
        }

        public boolean isAppOptedIn(Context context) {
            throw new RuntimeException("This method needs to be override in GDPR");
        }
    }
}
