/*
 * Shows the details of one venue, picked by the id in the arguments. If the venue already held by
 * coreModule has that id, it is drawn straight away. A fresh copy is then always requested, and it
 * is drawn again when the response arrives. showVenue is the single place that fills the views, so
 * the cached venue and the fetched venue reach the screen the same way. The analytics source
 * attribute is read back from the serialized InitialState argument.
 */
package com.dorrifen.menuwhite.fragments.orderfragments;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorrifen.menuwhite.ErrorHelper;
import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.utils.VenueUtils;
import com.dorrifen.menuwhite.views.MenuProgressBar;
import com.dorrifen.menuwhite.views.elements.imageview.MenuNetworkImageView;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;
import com.dorrifen.menuwhite.views.molecules.headingviews.DefaultHeadingView;
import com.dorrifen.menuwhite.views.molecules.link.LinkView;
import com.dorrifen.menuwhite.fragments.BaseFragment;
import com.dorrifen.sdk.models.Venue;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

/**
 * Information about one venue: its picture, name, address, today's hours, description and a link
 * to directions. The venue is loaded by the id in the arguments.
 */
public class VenueInfoFragment extends BaseFragment {

    /**
     * Read with getInt and a default of 0, so a missing id makes the request ask for venue 0.
     */
    public static final String ARG_VENUE_ID = "bundle_venue_id";
    /**
     * Holds an InitialState enum stored as a Serializable. getInitialState reads it back.
     */
    public static final String ARG_INITIAL_STATE = "bundle_venue_info_initial_state";

    /**
     * Which screen the info was opened from; it is sent with the screen view.
     */
    public enum InitialState {
        MENU,
        ORDER_SUMMARY
    }

    /**
     * The view fields are assigned once in onCreateView and only written to by showVenue.
     */
    private MenuNetworkImageView imageView;
    private DefaultHeadingView headingView;
    private MenuTextView hoursView;
    private MenuTextView descriptionView;
    private LinkView directionsView;
    private MenuProgressBar progressBar;

    @Override
    public int getScreenName() {
        return R.string.analytics_venue_info;
    }

    @Override
    public Map<String, String> getAnalyticsCustomAttributes() {
        // For example, ORDER_SUMMARY becomes {"source": "order_summary"}. Locale.US keeps the
        // lowercasing the same on every device locale. A missing or unrecognised state gives an
        // empty map.
        InitialState state = getInitialState();
        return state == null
                ? Collections.emptyMap()
                : Collections.singletonMap("source", state.name().toLowerCase(Locale.US));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_venue_info, container, false);
        view.setBackgroundColor(ResourceManager.getBackgroundDefault(getContext()));
        imageView = view.findViewById(R.id.venue_info_image);
        headingView = view.findViewById(R.id.venue_info_heading);
        hoursView = view.findViewById(R.id.venue_info_hours);
        descriptionView = view.findViewById(R.id.venue_info_description);
        directionsView = view.findViewById(R.id.venue_info_directions);
        progressBar = view.findViewById(R.id.progress_bar);
        hoursView.setTextViewStyle(7);
        descriptionView.setTextViewStyle(7);
        // The link stays hidden until showVenue has a venue whose coordinates it can use.
        directionsView.setTitle(getString("directions"));
        directionsView.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int venueId = getArguments() != null ? getArguments().getInt(ARG_VENUE_ID, 0) : 0;
        Venue current = coreModule.getCurrentVenue();
        // Drawing the cached venue first fills the screen at once. The async result later
        // overwrites the same views.
        if (current != null && current.getId() == venueId) {
            showVenue(current);
        }
        // The spinner appears even when the cached venue is already showing, because a refresh is
        // still pending.
        progressBar.setVisibility(View.VISIBLE);
        coreModule.getVenueInfoAsync(venueId, response -> {
            progressBar.setVisibility(View.GONE);
            // The isAdded check drops results that arrive after the fragment has left. A null
            // venue leaves the screen as it was, either cached or empty.
            if (isAdded() && response.getVenue() != null) {
                showVenue(response.getVenue());
            }
        }, error -> {
            progressBar.setVisibility(View.GONE);
            // The error dialog needs an attached context, so late errors are ignored apart from
            // hiding the spinner.
            if (isAdded()) {
                ErrorHelper.handleError(getContext(), error);
            }
        });
    }

    private void showVenue(Venue venue) {
        // The URL is set only when images exist. The next line hides the image otherwise.
        if (venue.getImages() != null) {
            imageView.setImageUrl(venue.getImages().getThumbnailMedium());
        }
        imageView.setVisibility(venue.getImages() == null ? View.GONE : View.VISIBLE);
        headingView.setTitle(venue.getName());
        headingView.setDescription(VenueUtils.prepareAddressData(venue));
        // With no active coordinator, the toolbar title is simply left unchanged.
        if (getActiveCoordinator() != null) {
            getActiveCoordinator().setToolbarTitle(venue.getName());
        }
        String hours = VenueUtils.getSecondDescriptionText(venue);
        hoursView.setText(hours);
        // Empty or null hours text hides the whole row instead of leaving a blank gap.
        hoursView.setVisibility(TextUtils.isEmpty(hours) ? View.GONE : View.VISIBLE);
        descriptionView.setText(venue.getDescription());
        descriptionView.setVisibility(TextUtils.isEmpty(venue.getDescription()) ? View.GONE : View.VISIBLE);
        // The listener is replaced on every call, so the directions always use the last venue
        // drawn.
        directionsView.setVisibility(View.VISIBLE);
        directionsView.setOnClickListener(v -> {
            if (getActiveCoordinator() != null) {
                // %f prints six decimals, and Locale.US forces a dot as the separator. For
                // example, latitude 47.5, longitude 8.5 and the name "A B" give
                // "geo:47.500000,8.500000?q=47.500000,8.500000(A%20B)". A null name becomes an
                // empty label.
                getActiveCoordinator().openLinkInBrowser(String.format(Locale.US, "geo:%f,%f?q=%f,%f(%s)",
                        venue.getLatitude(), venue.getLongitude(), venue.getLatitude(), venue.getLongitude(),
                        Uri.encode(venue.getName() != null ? venue.getName() : "")));
            }
        });
    }

    @Nullable
    private InitialState getInitialState() {
        if (getArguments() == null) {
            return null;
        }
        // Any value other than an InitialState, including a missing key, is treated as no state.
        Object state = getArguments().getSerializable(ARG_INITIAL_STATE);
        return state instanceof InitialState ? (InitialState) state : null;
    }
}
