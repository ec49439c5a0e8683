/*
 * Shows directory venues as a list of DefaultVenueView rows in a RecyclerView, all drawn for one
 * directory type, and reports taps to its owner. The owner gives a click listener at construction
 * and calls setVenues with a type and a list. RecyclerView gets new rows from getVenueView, and
 * the inner ViewHolder fills each row using the adapter-wide directoryType. A tap sends back the
 * row's position as text together with its venue.
 */
package com.dorrifen.menuwhite.adapters.storefinder;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.utils.VenueUtils;
import com.dorrifen.menuwhite.views.molecules.venueviews.DefaultVenueView;
import com.dorrifen.sdk.models.DirectoryType;
import com.dorrifen.sdk.models.DirectoryVenue;

import java.util.ArrayList;
import java.util.List;

public class StoreFinderListAdapter extends RecyclerView.Adapter<StoreFinderListAdapter.ViewHolder> {

    private List<DirectoryVenue> venueList = new ArrayList<>();
    private OnVenueClickListener venueClickListener;
    /**
     * Defaults to NEAREST and is read by every bind, so all rows share one type.
     */
    private DirectoryType directoryType = DirectoryType.NEAREST;

    public StoreFinderListAdapter(OnVenueClickListener venueClickListener) {
        this.venueClickListener = venueClickListener;
    }

    /**
     * A null type falls back to NEAREST. The type is stored before the list check, so it changes
     * even when a null list is ignored, but only a non-null list calls notifyDataSetChanged.
     */
    public void setVenues(DirectoryType directoryType, List<DirectoryVenue> venueList) {
        this.directoryType = directoryType != null ? directoryType : DirectoryType.NEAREST;
        if (venueList != null) {
            this.venueList = venueList;
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(getVenueView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(position, venueList.get(position));
    }

    @Override
    public int getItemCount() {
        return venueList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private DefaultVenueView venueView;

        public ViewHolder(DefaultVenueView venueView) {
            super(venueView);
            this.venueView = venueView;
            venueView.setBackgroundColor(ResourceManager.getBackgroundDefault(venueView.getContext()));
        }

        public void bind(int position, DirectoryVenue venue) {
            Context context = venueView.getContext();
            RecyclerView.LayoutParams viewLayoutParams = new RecyclerView.LayoutParams(venueView.getLayoutParams());
            // Reset on every bind because views are recycled. Position 0 gets margin_8 and all
            // other positions get 0, so a reused first-row view loses its extra margin.
            viewLayoutParams.topMargin = position == 0 ? context.getResources().getDimensionPixelSize(R.dimen.margin_8) : 0;
            venueView.setLayoutParams(viewLayoutParams);

            // Reads the adapter-wide directoryType. This is why setVenues stores the type before
            // notifyDataSetChanged rebinds the rows.
            VenueUtils.populateDefaultVenueView(context, venue, venueView, directoryType);
            venueView.setImageUrl(null);
            venueView.setDividerStyle(1);
            // The position string is fixed at bind time and is what the listener receives.
            venueView.setOnClickListener(view -> onVenueClick(venue, String.valueOf(position)));
        }

        private void onVenueClick(DirectoryVenue venue, String position) {
            if (venueClickListener != null) {
                venueClickListener.onVenueClicked(position, venue);
            }
        }
    }

    public interface OnVenueClickListener {
        void onVenueClicked(String venuePosition, DirectoryVenue venue);
    }

    /**
     * Overridable row factory. bind copies these layout params, so a replacement view needs them
     * set.
     */
    protected DefaultVenueView getVenueView(Context context) {
        DefaultVenueView defaultVenueView = new DefaultVenueView(context);
        defaultVenueView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        return defaultVenueView;
    }
}
