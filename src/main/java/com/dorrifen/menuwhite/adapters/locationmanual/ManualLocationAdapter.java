/*
 * Shows manual locations as tappable rows and hands the tapped ManualLocation to a listener that
 * the caller sets. Each row is a SimpleItemView built in the holder, titled and tagged with the
 * location's name and given cell and title descriptions from the AccessibilityHandler callback.
 * The listener is read at click time, so a listener set after binding still receives clicks.
 */
package com.dorrifen.menuwhite.adapters.locationmanual;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrifen.menuwhite.accessibility.AccessibilityHandler;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.views.molecules.simpleitemviews.SimpleItemView;
import com.dorrifen.sdk.modules.modulesmodels.locationmodels.ManualLocation;

import java.util.List;

/**
 * Adapter class to handle manual location cell
 */

public class ManualLocationAdapter extends RecyclerView.Adapter<ManualLocationAdapter.ManualLocationViewHolder> {
    /**
     * The list is stored without copying and must not be null, because getItemCount and binding
     * read it directly.
     */
    private List<ManualLocation> locations;
    private Context context;
    private ManualLocationListener listener;

    public ManualLocationAdapter(List<ManualLocation> locations, Context context) {
        this.locations = locations;
        this.context = context;
    }

    @NonNull
    @Override
    public ManualLocationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ManualLocationViewHolder();
    }

    @Override
    public void onBindViewHolder(@NonNull ManualLocationViewHolder holder, int position) {
        handleLocations(holder, locations.get(position));
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    private void handleLocations(ManualLocationViewHolder holder, ManualLocation location){
        holder.setCityName(location.getName());
        holder.setTag(location.getName());
        holder.setContentDescription(AccessibilityHandler.get().getCallback().getSelectLocationManualLocationCell());
        holder.setTitleContentDescription(AccessibilityHandler.get().getCallback().getSelectLocationManualLocationTitleLabel());
        // The lambda captures the location for this position, so a recycled holder reports the
        // location it was last bound to.
        holder.setOnClickListener(view -> safeTriggerListener(location));
    }

    public void setManualLocationListener(ManualLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Clicks that arrive before a listener is set, or after it is set to null, are ignored.
     */
    private void safeTriggerListener(ManualLocation location) {
        if (listener != null)
            listener.selectManualLocation(location);
    }

    public interface ManualLocationListener {
        void selectManualLocation(ManualLocation location);
    }

    /**
     * An inner class, so its constructor can use the adapter's context. The private constructor
     * means only this adapter creates holders, all with the same view setup, which is why viewType
     * is not used.
     */
    class ManualLocationViewHolder extends RecyclerView.ViewHolder {
        private ManualLocationViewHolder() {
            super(new SimpleItemView(context, 3));
            ((SimpleItemView)itemView).setDividerStyle(2);
            itemView.setBackground(ResourceManager.getBackgroundDefaultToColorPressed(context));
        }

        void setCityName(String cityName) {
            ((SimpleItemView)itemView).setTitle(cityName);
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            itemView.setOnClickListener(onClickListener);
        }

        /**
         * The tag is the location's name, so two rows with the same name carry equal tags.
         */
        public void setTag(Object tag) {
            itemView.setTag(tag);
        }

        public void setContentDescription(String contentDescription) {
            itemView.setContentDescription(contentDescription);
        }

        public void setTitleContentDescription(String contentDescription) {
            ((SimpleItemView)itemView).setTitleContentDescription(contentDescription);
        }
    }
}
