/*
 * Holds the addresses, the selected address, the delivery times, whether "as soon as possible" is
 * offered and the selected time; every setter stores its input and calls buildRows, which rebuilds
 * a flat list of typed rows and redraws all of them. onCreateViewHolder turns title types into
 * SectionView and the rest into CheckboxSelectView, and onBindViewHolder hands address and time
 * rows to bindAddress and bindTime. A tap on a checkbox replaces the selection and redraws
 * everything, so only the new choice stays checked. Address taps are also reported to the
 * listener, while the chosen time is only read back through getSelectedTime.
 */
package com.dorrifen.menuwhite.adapters.order_configuration;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.views.molecules.sectionsview.SectionView;
import com.dorrifen.menuwhite.views.molecules.selectviews.CheckboxSelectView;
import com.dorrifen.sdk.models.DeliveryAddress;
import com.dorrifen.sdk.models.DeliveryVenue;
import com.dorrifen.sdk.models.OrderType;
import com.dorrifen.sdk.models.PickupTime;
import com.dorrifen.sdk.modules.MenuCoreModule;
import com.dorrifen.sdk.resources.StringResourceManager;
import com.dorrifen.sdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Rows of the delivery configuration: the customer's addresses, then the delivery times with
 * "as soon as possible" first when it is offered. One address and one time are checked.
 */
public class DeliveryConfigAdapter extends RecyclerView.Adapter<DeliveryConfigAdapter.Holder> {

    /**
     * These values are both the view types and the types stored in each DeliveryConfigData row;
     * the two title types get a SectionView, the other two a CheckboxSelectView.
     */
    private static final int TYPE_ADDRESS_TITLE = 0;
    private static final int TYPE_ADDRESS = 1;
    private static final int TYPE_TIME_TITLE = 2;
    private static final int TYPE_TIME = 3;

    private final OnAddressSelectedListener listener;
    private final MenuCoreModule coreModule = MenuCoreModule.get();
    private final StringResourceManager resources = StringResourceManager.get();
    private final List<DeliveryConfigData> rows = new ArrayList<>();
    private List<DeliveryAddress> addresses = new ArrayList<>();
    private DeliveryAddress selectedAddress;
    private List<Date> deliveryTimes = new ArrayList<>();
    private boolean asapAvailable;
    /**
     * Starts as "as soon as possible" with no date, so before any times arrive the "as soon as
     * possible" row is the checked one.
     */
    private PickupTime selectedTime = new PickupTime(null, OrderType.Type.DELIVERY, true);

    public DeliveryConfigAdapter(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    public void setAddresses(List<DeliveryAddress> addresses, @Nullable DeliveryAddress selectedAddress) {
        // A null list is treated as empty, which leaves out the whole address section, title
        // included.
        this.addresses = addresses != null ? addresses : new ArrayList<>();
        this.selectedAddress = selectedAddress;
        buildRows();
    }

    /**
     * Only redraws; the listener is told only when the customer taps an address.
     */
    public void setSelectedAddress(@Nullable DeliveryAddress selectedAddress) {
        this.selectedAddress = selectedAddress;
        buildRows();
    }

    /**
     * A null list shows no times. Without "as soon as possible" a selection of it moves to the
     * first time.
     */
    public void setDeliveryTimes(@Nullable List<Date> deliveryTimes, boolean asapAvailable) {
        this.deliveryTimes = deliveryTimes != null ? deliveryTimes : new ArrayList<>();
        // Without a list nothing is offered, not even "as soon as possible":
        // setDeliveryTimes(null, true) leaves asapAvailable false and no time section at all.
        this.asapAvailable = asapAvailable && deliveryTimes != null;
        // Example: the selection is "as soon as possible" and times 10:00 and 10:30 arrive with
        // asapAvailable false, so the selection becomes 10:00 with isASAP false. With an empty
        // list the selection stays "as soon as possible".
        if (!this.asapAvailable && selectedTime.isASAP() && !this.deliveryTimes.isEmpty()) {
            selectedTime = new PickupTime(this.deliveryTimes.get(0), OrderType.Type.DELIVERY, false);
        }
        buildRows();
    }

    /**
     * A null argument is ignored. The copy always has the delivery order type and drops the date
     * of an "as soon as possible" time, so bindTime's matching sees either an ASAP selection or a
     * dated one.
     */
    public void setSelectedTime(@Nullable PickupTime selectedTime) {
        if (selectedTime != null) {
            this.selectedTime = new PickupTime(selectedTime.isASAP() ? null : selectedTime.getDate(), OrderType.Type.DELIVERY, selectedTime.isASAP());
            buildRows();
        }
    }

    public PickupTime getSelectedTime() {
        return selectedTime;
    }

    /**
     * Rows in order: address title and one row per address when there are addresses, then the time
     * title, the "as soon as possible" row as a null-dated time and one row per time.
     */
    private void buildRows() {
        rows.clear();
        if (!addresses.isEmpty()) {
            rows.add(new DeliveryConfigData(TYPE_ADDRESS_TITLE, null));
            for (DeliveryAddress address : addresses) {
                rows.add(new DeliveryConfigData(TYPE_ADDRESS, new DeliveryAddressData(address)));
            }
        }
        // The time section appears when "as soon as possible" is offered or at least one time
        // exists; with neither, the list holds only addresses or nothing.
        if (asapAvailable || !deliveryTimes.isEmpty()) {
            rows.add(new DeliveryConfigData(TYPE_TIME_TITLE, null));
            if (asapAvailable) {
                rows.add(new DeliveryConfigData(TYPE_TIME, new DeliveryTimeData(null)));
            }
            for (Date date : deliveryTimes) {
                rows.add(new DeliveryConfigData(TYPE_TIME, new DeliveryTimeData(date)));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = viewType == TYPE_ADDRESS_TITLE || viewType == TYPE_TIME_TITLE
                ? new SectionView(parent.getContext(), 0)
                : new CheckboxSelectView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        view.setBackgroundColor(ResourceManager.getBackgroundDefault(parent.getContext()));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        DeliveryConfigData row = rows.get(position);
        switch (row.getType()) {
            case TYPE_ADDRESS_TITLE:
                ((SectionView) holder.itemView).setTitle(resources.getString("delivery_address"));
                break;
            case TYPE_TIME_TITLE:
                ((SectionView) holder.itemView).setTitle(resources.getString("section_order_time"));
                break;
            case TYPE_ADDRESS:
                bindAddress((CheckboxSelectView) holder.itemView, row.getDeliveryAddressData().getDeliveryAddress());
                break;
            // Every other row type reaching here is TYPE_TIME; a null date from DeliveryTimeData
            // is the "as soon as possible" row.
            default:
                bindTime((CheckboxSelectView) holder.itemView, row.getDeliveryTime().getDate());
                break;
        }
    }

    private void bindAddress(CheckboxSelectView view, DeliveryAddress address) {
        view.setTitle(address.getFormattedAddress());
        // The checked address is matched through getId rather than by object, so the saved
        // selection still matches when the address list is set again with new objects.
        view.setChecked(selectedAddress != null && selectedAddress.getId() == address.getId());
        // Any check change, including unchecking, selects this address; the full redraw then
        // unchecks the previous one before the listener hears of it.
        view.setOnCheckChangedListener((checkbox, checked) -> {
            selectedAddress = address;
            notifyDataSetChanged();
            if (listener != null) {
                listener.onAddressSelected(address);
            }
        });
    }

    /**
     * A null date is the "as soon as possible" row; times are shown in the delivering venue's
     * time zone.
     */
    private void bindTime(CheckboxSelectView view, @Nullable Date date) {
        DeliveryVenue deliveryVenue = coreModule.getCurrentDeliveryVenue();
        // The offset is null when there is no current delivery venue or its venue has no time
        // zone, and it is passed on as null in that case.
        String offset = deliveryVenue != null && deliveryVenue.getVenue().getTimezone() != null
                ? deliveryVenue.getVenue().getTimezone().getOffset() : null;
        view.setTitle(date == null ? resources.getString("asap") : DateUtils.dateToTimeString(DateUtils.getDateWithTimezone(offset, date)));
        // The "as soon as possible" row is checked only for an ASAP selection; a time row is
        // checked only for a dated selection whose Date equals it, which Date.equals decides by
        // the millisecond value.
        view.setChecked(date == null ? selectedTime.isASAP() : !selectedTime.isASAP() && date.equals(selectedTime.getDate()));
        view.setOnCheckChangedListener((checkbox, checked) -> {
            // The new selection is ASAP exactly when this row's date is null; nothing is notified
            // besides the redraw, so callers pick it up through getSelectedTime.
            selectedTime = new PickupTime(date, OrderType.Type.DELIVERY, date == null);
            notifyDataSetChanged();
        });
    }

    /**
     * A plain holder; onBindViewHolder casts its itemView to the view class of the row's type.
     */
    static class Holder extends RecyclerView.ViewHolder {

        Holder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public interface OnAddressSelectedListener {
        void onAddressSelected(DeliveryAddress address);
    }
}
