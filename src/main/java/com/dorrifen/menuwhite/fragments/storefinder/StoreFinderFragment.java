/*
 * The adapter is filled at once with the venues coreModule already holds, and a directory search
 * then replaces them under the same NEAREST type. On failure, the spinner is hidden and, if the
 * fragment is still added, the message view asks for location when there is no current location;
 * otherwise the error goes to ErrorHelper. The fragment is the adapter's click listener, so a tap
 * comes back through onVenueClicked.
 */
package com.dorrifen.menuwhite.fragments.storefinder;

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
import com.dorrifen.menuwhite.adapters.storefinder.StoreFinderListAdapter;
import com.dorrifen.menuwhite.fragments.BaseFragment;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.views.MenuProgressBar;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;
import com.dorrifen.sdk.models.DirectoryType;
import com.dorrifen.sdk.models.DirectoryVenue;

/**
 * The order tab: the brand's venues nearest to the customer, the known ones first and then a fresh
 * search; a tap starts an order at that venue. Without a location the customer is asked to turn it
 * on.
 */
public class StoreFinderFragment extends BaseFragment implements StoreFinderListAdapter.OnVenueClickListener {

    /**
     * Created with the fragment rather than the view, so it outlives a destroyed view and is
     * attached to the new list in onCreateView.
     */
    private final StoreFinderListAdapter adapter = new StoreFinderListAdapter(this);
    private MenuTextView message;
    private MenuProgressBar progressBar;

    @Override
    public int getScreenName() {
        return R.string.analytics_store_finder;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store_finder_tab, container, false);
        view.setBackgroundColor(ResourceManager.getBackgroundDefault(getContext()));
        RecyclerView list = view.findViewById(R.id.store_finder_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        message = view.findViewById(R.id.store_finder_message);
        progressBar = view.findViewById(R.id.progress_bar);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cached venues show at once, so the list is not empty while the search runs; a
        // successful search replaces them entirely.
        adapter.setVenues(DirectoryType.NEAREST, coreModule.getNearbyVenues());
        progressBar.setVisibility(View.VISIBLE);
        coreModule.postDirectorySearchAsync(response -> {
            progressBar.setVisibility(View.GONE);
            adapter.setVenues(DirectoryType.NEAREST, response.getVenues());
        }, error -> {
            progressBar.setVisibility(View.GONE);
            if (!isAdded()) {
                return;
            }
            // A missing current location is taken as the cause of the failure, so the customer
            // sees a prompt instead of a generic error.
            if (coreModule.getCurrentLocation() == null) {
                message.setText(getString("turn_on_location_message"));
                message.setVisibility(View.VISIBLE);
            } else {
                ErrorHelper.handleError(getContext(), error);
            }
        });
    }

    @Override
    public void onVenueClicked(String venuePosition, DirectoryVenue venue) {
        // The order starts at the venue's own venue, tagged with NEAREST; the position string is
        // not used.
        getActiveCoordinator().onGoToMenuScreen(venue.getVenue(), DirectoryType.NEAREST);
    }
}
