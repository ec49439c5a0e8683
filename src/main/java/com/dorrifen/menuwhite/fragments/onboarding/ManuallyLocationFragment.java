/*
 * Shows the manual location list fetched from the core module. The title and description depend on
 * a boolean argument: a prompt to choose, or a can't-find-you notice. Picking a row stores the
 * location on the core module and in preferences. Control then passes to the permissions
 * coordinator, or the activity closes when there is none.
 */
package com.dorrifen.menuwhite.fragments.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrifen.menuwhite.ErrorHelper;
import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.adapters.locationmanual.ManualLocationAdapter;
import com.dorrifen.menuwhite.fragments.BaseFragment;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.views.MenuProgressBar;
import com.dorrifen.menuwhite.views.molecules.headingviews.DefaultHeadingView;
import com.dorrifen.sdk.modules.modulesmodels.locationmodels.ManualLocation;
import com.dorrifen.sdk.resources.StringResourceKeys;
import com.dorrifen.sdk.utils.Preferences;

/**
 * Lets the customer pick a city when the device location is off or could not be found. The
 * chosen place stands in for the device location, and the permission flow goes on.
 */
public class ManuallyLocationFragment extends BaseFragment {

    /**
     * Boolean argument key. When it is absent, or the fragment has no arguments, the screen shows
     * the select-your-location texts.
     */
    public static final String ARG_CANT_FIND_YOU = "cant_find_you";

    private RecyclerView recyclerView;
    private MenuProgressBar progressBar;

    @Override
    public int getScreenName() {
        return R.string.analytics_manual_location;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manually_location, container, false);
        view.setBackgroundColor(ResourceManager.getBackgroundDefault(getContext()));
        boolean cantFindYou = getArguments() != null && getArguments().getBoolean(ARG_CANT_FIND_YOU, false);
        DefaultHeadingView heading = view.findViewById(R.id.manual_location_heading);
        heading.setTitle(getString(cantFindYou ? StringResourceKeys.WE_CANT_FIND_YOU : StringResourceKeys.SELECT_YOUR_LOCATION));
        heading.setDescription(getString(cantFindYou ? "cant_find_you_description" : "select_location_description"));
        recyclerView = view.findViewById(R.id.manual_location_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        progressBar = view.findViewById(R.id.progress_bar);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The spinner is shown before the request and hidden first in both callbacks, so it goes
        // away even when the result is then dropped.
        progressBar.setVisibility(View.VISIBLE);
        coreModule.getManualLocationsObject(response -> {
            progressBar.setVisibility(View.GONE);
            // The reply can arrive after the fragment is detached, when requireContext would
            // throw. A missing list leaves the screen empty with no error shown.
            if (!isAdded() || response.getManualLocations() == null) {
                return;
            }
            ManualLocationAdapter adapter = new ManualLocationAdapter(response.getManualLocations(), requireContext());
            adapter.setManualLocationListener(this::onLocationSelected);
            recyclerView.setAdapter(adapter);
        }, error -> {
            progressBar.setVisibility(View.GONE);
            if (isAdded()) {
                ErrorHelper.handleError(getContext(), error);
            }
        });
    }

    private void onLocationSelected(ManualLocation location) {
        // The location is kept both on the core module and in preferences, before any navigation
        // happens.
        coreModule.setManualLocation(location);
        Preferences.saveManualLocation(requireContext(), location);
        // Exactly one follow-up runs: the permissions coordinator goes on if set, otherwise the
        // activity closes. With neither coordinator, the choice is only stored.
        if (permissionsCoordinator != null) {
            permissionsCoordinator.onAllPermissionsApproved();
        } else if (getActiveCoordinator() != null) {
            getActiveCoordinator().finishActivity();
        }
    }
}
