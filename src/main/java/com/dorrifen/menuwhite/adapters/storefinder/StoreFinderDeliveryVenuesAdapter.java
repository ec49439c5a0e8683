/*
 * Shows delivery venues as a list of DefaultVenueView rows in a RecyclerView and reports taps back
 * to its owner. The owner passes a click listener at construction and supplies rows through
 * setVenues. RecyclerView obtains each new row from getVenueView, and the inner ViewHolder fills
 * that row for its position. The venue list and the listener are shared by the adapter and all its
 * holders.
 */
package com.dorrifen.menuwhite.adapters.storefinder;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.utils.VenueUtils;
import com.dorrifen.menuwhite.views.molecules.venueviews.DefaultVenueView;
import com.dorrifen.sdk.models.DeliveryVenue;

import java.util.ArrayList;
import java.util.List;

public class StoreFinderDeliveryVenuesAdapter extends RecyclerView.Adapter<StoreFinderDeliveryVenuesAdapter.ViewHolder> {

    /**
     * Starts empty, so getItemCount returns 0 until the first setVenues call.
     */
    private List<DeliveryVenue> venueList = new ArrayList<>();
    private OnDeliveryVenueClickListener venueClickListener;

    public StoreFinderDeliveryVenuesAdapter(OnDeliveryVenueClickListener venueClickListener) {
        this.venueClickListener = venueClickListener;
    }

    /**
     * A null list is ignored and the old rows stay. Otherwise the given list object itself becomes
     * the backing list, and every row is rebound.
     */
    public void setVenues(List<DeliveryVenue> venueList) {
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
            // Set once, when the holder is created; bind never changes the background.
            venueView.setBackgroundColor(ResourceManager.getBackgroundDefault(venueView.getContext()));
        }

        public void bind(int position, DeliveryVenue venue) {
            Context context = venueView.getContext();
            RecyclerView.LayoutParams viewLayoutParams = new RecyclerView.LayoutParams(venueView.getLayoutParams());
            // Rebuilt on every bind because rows are recycled. Position 0 gets the margin_8 top
            // margin and every other position gets 0, so a view that was once first loses its
            // margin when it is reused lower down.
            viewLayoutParams.topMargin = position == 0 ? context.getResources().getDimensionPixelSize(R.dimen.margin_8) : 0;
            venueView.setLayoutParams(viewLayoutParams);

            VenueUtils.populateDefaultVenueWithDeliveryPromiseView(context, venue, venueView);
            venueView.setImageUrl(null);
            venueView.setDividerStyle(1);
            // The position is turned into a string when the row is bound, and that string is what
            // the listener receives.
            venueView.setOnClickListener(view -> onVenueClick(venue, String.valueOf(position)));
        }

        private void onVenueClick(DeliveryVenue venue, String position) {
            if (venueClickListener != null) {
                venueClickListener.onVenueClicked(position, venue);
            }
        }
    }

    public interface OnDeliveryVenueClickListener {
        void onVenueClicked(String venuePosition, DeliveryVenue venue);
    }

    /**
     * Overridable factory used by onCreateViewHolder. bind copies the layout params set here, so
     * an override should set them too.
     */
    protected DefaultVenueView getVenueView(Context context) {
        DefaultVenueView defaultVenueView = new DefaultVenueView(context);
        defaultVenueView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        return defaultVenueView;
    }
}
