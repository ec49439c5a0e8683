/*
 * Builds SplashViewModel through a factory that passes the application, the core module and a
 * MenuRootCoordinator, and observes two LiveData values before calling init. When
 * skeletonVisibility turns false, the placeholder is hidden and one first-run screen is started
 * over the splash. When allDataLoaded turns true, the tab home opens and the splash finishes.
 * additionalScreenStarted stops repeated false values from stacking the same screen while the
 * splash stays in front. Each resume clears the flag and asks the model to check its state again.
 */
package com.dorrifen.MenuAndroidApplication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.dorrifen.MenuAndroidApplication.viewmodel.SplashViewModel;
import com.dorrifen.menuwhite.activities.BaseActivity;
import com.dorrifen.menuwhite.activities.PermissionsActivity;
import com.dorrifen.menuwhite.activities.PopupActivity;
import com.dorrifen.menuwhite.activities.TabNavigationActivity;
import com.dorrifen.menuwhite.activities.VerificationFlow;
import com.dorrifen.menuwhite.activities.VerifyCustomerDataActivity;
import com.dorrifen.menuwhite.coordinators.MenuRootCoordinator;
import com.dorrifen.menuwhite.flows.PopupFlow;
import com.dorrifen.sdk.modules.MenuCoreModule;
import com.dorrifen.sdk.utils.Preferences;

/**
 * The launcher: starts the app through SplashViewModel, sends the user to the screens that must
 * come first, and opens the tab home once the start and the hero image are done.
 */
public class SplashActivity extends BaseActivity {

    private SplashViewModel viewModel;
    private View skeleton;
    /**
     * Guards startAdditionalScreen from one resume to the next; it is cleared in onResume.
     */
    private boolean additionalScreenStarted;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionBar();
        // frameLayout is set by BaseActivity.onCreate, so super.onCreate must run before this
        // inflate.
        getLayoutInflater().inflate(R.layout.activity_splash, frameLayout, true);
        skeleton = findViewById(R.id.splash_screen);

        // Held in a final local so the anonymous factory below can capture it.
        final MenuCoreModule core = MenuCoreModule.get();
        // A place picked by hand in an earlier session stands for the device location again, as
        // the location module expects while one is saved.
        if (Preferences.getManualLocation(this) != null) {
            // Preferences is read a second time here; the earlier read only decides whether to set
            // it.
            core.setManualLocation(Preferences.getManualLocation(this));
        }
        // ViewModelProvider keeps the model across configuration changes, so the factory runs only
        // when no SplashViewModel is stored for this activity yet.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                // The cast is unchecked because the factory ignores modelClass; it is only ever
                // asked for SplashViewModel.
                return (T) new SplashViewModel(getApplication(), core, new MenuRootCoordinator(core));
            }
        }).get(SplashViewModel.class);
        viewModel.skeletonVisibility.observe(this, visible -> {
            // INVISIBLE rather than GONE keeps the skeleton's layout space while it is hidden.
            skeleton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            if (!visible) {
                startAdditionalScreen();
            }
        });
        viewModel.allDataLoaded.observe(this, loaded -> {
            // Boolean.TRUE.equals treats a null value as not loaded instead of failing on
            // unboxing.
            if (Boolean.TRUE.equals(loaded)) {
                // Finishing the splash keeps back from the tab home from returning to it.
                startActivity(new Intent(this, TabNavigationActivity.class));
                finish();
            }
        });
        // Called after both observers are attached, so values set during init reach them.
        viewModel.init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from a first-run screen clears the guard, so the next false value can start
        // the following screen.
        additionalScreenStarted = false;
        // The check runs on every resume; any change arrives through the observers set in
        // onCreate.
        viewModel.checkInitState();
    }

    @Override
    protected boolean checkPermissions() {
        // The splash itself decides which screen comes first.
        return false;
    }

    private void startAdditionalScreen() {
        if (additionalScreenStarted) {
            return;
        }
        // Set before the start, so a second false value during the same resume is ignored.
        additionalScreenStarted = true;
        Intent intent;
        // Order of checks: missing phone number, then demographic data, then the permission
        // screen. With no brand loaded, the permission screen is always chosen.
        if (coreModule.getBrand() != null && coreModule.shouldAddPhoneNumber()) {
            intent = new Intent(this, VerifyCustomerDataActivity.class);
            // The flow enum writes its own extra into the intent.
            VerificationFlow.PHONE.attachTo(intent);
        } else if (coreModule.getBrand() != null && coreModule.shouldStartDemographic()) {
            intent = new Intent(this, PopupActivity.class);
            PopupFlow.DEMOGRAPHIC_DATA.attachTo(intent);
        } else {
            intent = new Intent(this, PermissionsActivity.class);
            // The first-run steps end with the notification step when notifications are off.
            intent.putExtra("intent_permissions_notification", true);
        }
        // The splash is not finished here. It resumes when that screen closes, and onResume checks
        // again.
        startActivity(intent);
    }
}
