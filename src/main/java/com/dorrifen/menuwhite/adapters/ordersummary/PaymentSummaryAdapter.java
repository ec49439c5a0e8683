/*
 * Each row is a CheckboxSelectView that shows quantity and name, such as "2x Soup", with the
 * subtotal as its info text and its box set from the ListItem. Checking or unchecking writes the
 * state into that ListItem and then calls the OnUnpaidItemChanged listener, which learns of a
 * change but not which row changed, so it reads the current choice from the ListItems.
 */
package com.dorrifen.menuwhite.adapters.ordersummary;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.utils.CurrencyUtils;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.views.molecules.selectviews.CheckboxSelectView;

import java.util.ArrayList;
import java.util.List;

/**
 * Unpaid items of a table bill, each with a checkbox that includes it in this payment.
 */
public class PaymentSummaryAdapter extends RecyclerView.Adapter<PaymentSummaryAdapter.Holder> {

    private final Context context;
    /**
     * The list is copied, but the ListItem objects are shared with the caller, so selections made
     * here show up in the caller's ListItems.
     */
    private final List<ListItem> items = new ArrayList<>();
    private final OnUnpaidItemChanged listener;

    public PaymentSummaryAdapter(Context context, List<ListItem> items, OnUnpaidItemChanged listener) {
        this.context = context;
        this.listener = listener;
        if (items != null) {
            this.items.addAll(items);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Views are built with the adapter's own context rather than the parent's.
        CheckboxSelectView view = new CheckboxSelectView(context);
        view.setBackground(ResourceManager.getBackgroundDefaultToColorPressed(context));
        view.setMinHeight(context.getResources().getDimensionPixelSize(R.dimen.small_checkbox_select_view_min_height));
        view.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final ListItem listItem = items.get(position);
        final CheckboxSelectView view = (CheckboxSelectView) holder.itemView;
        // The old listener is removed first, so restoring the checked state of a recycled view
        // does not fire the listener of the row it showed before and flip that row's ListItem.
        view.setOnCheckChangedListener(null);
        view.setTitle(listItem.getItem().getQuantity() + "x " + listItem.getItem().getName());
        view.setInfoText(CurrencyUtils.getFormattedLocalizedCurrency((double) listItem.getItem().getSubtotalPrice()));
        view.setChecked(listItem.isSelected());
        view.setDividerStyle(2);
        // The selection is stored before the listener runs, so the listener already reads the new
        // state.
        view.setOnCheckChangedListener((buttonView, isChecked) -> {
            listItem.setSelected(isChecked);
            listener.onUnpaidItemSelectionChanged();
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnUnpaidItemChanged {
        void onUnpaidItemSelectionChanged();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(CheckboxSelectView itemView) {
            super(itemView);
        }
    }
}
