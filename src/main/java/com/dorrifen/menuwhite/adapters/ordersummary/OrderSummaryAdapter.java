/*
 * Inflates view_item_order_summary for every row and binds an item's quantity, name, description
 * and subtotal, with the description built by getDescription from modifiers, the comment or combo
 * choices. The holder paints the background layer with the accent colour and the "remove" text,
 * and the foreground with the default background. It exposes both through public fields so other
 * code can move the foreground. notifyCustomDataChanged replaces all rows, removeItem drops one
 * row with a removal animation, and getListData hands out the live row list. Taps on a row's
 * foreground go to the OnItemClickListener with that row's OrderSummaryAdapterItem.
 */
package com.dorrifen.menuwhite.adapters.ordersummary;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.adapters.data.OrderSummaryAdapterItem;
import com.dorrifen.menuwhite.utils.CurrencyUtils;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;
import com.dorrifen.sdk.models.ComboGroup;
import com.dorrifen.sdk.models.MainComboItem;
import com.dorrifen.sdk.models.Modifier;
import com.dorrifen.sdk.models.items.Item;
import com.dorrifen.sdk.models.items.ItemInterface;
import com.dorrifen.sdk.resources.StringResourceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Cart rows of the order summary. Each row has a foreground with the item and a background with
 * the remove hint that shows while the row is swiped away.
 */
public class OrderSummaryAdapter extends RecyclerView.Adapter<OrderSummaryAdapter.Holder> {

    private final FragmentActivity activity;
    /**
     * The adapter's own list: the constructor copies the given rows into it, and a null list
     * leaves it empty.
     */
    private final List<OrderSummaryAdapterItem> items = new ArrayList<>();
    private final OnItemClickListener listener;

    public OrderSummaryAdapter(FragmentActivity activity, List<OrderSummaryAdapterItem> items, OnItemClickListener listener) {
        this.activity = activity;
        this.listener = listener;
        if (items != null) {
            this.items.addAll(items);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_order_summary, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final OrderSummaryAdapterItem adapterItem = items.get(position);
        final ItemInterface item = adapterItem.getItem();
        // A quantity of 2 shows as "2x".
        holder.textViewQuantity.setText(item.getQuantity() + "x");
        holder.textViewTitle.setText(item.getName());
        String description = getDescription(item);
        holder.textViewDescription.setText(description);
        // An empty or null description hides the line, so the row shrinks instead of keeping a
        // blank gap.
        holder.textViewDescription.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
        holder.textViewPrice.setText(CurrencyUtils.getFormattedLocalizedCurrency((double) item.getSubtotalPrice()));
        // The listener gets the row object captured at bind time rather than a position, so after
        // removeItem shifts later rows without rebinding them their taps still report the right
        // item.
        holder.foregroundView.setOnClickListener(v -> listener.onItemClick(adapterItem));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the live list, not a copy; changes made through it alter the rows without any notify
     * call.
     */
    public List<OrderSummaryAdapterItem> getListData() {
        return items;
    }

    /**
     * A null list clears all rows. The whole list is redrawn without animation.
     */
    public void notifyCustomDataChanged(List<OrderSummaryAdapterItem> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    /**
     * Positions outside the list are ignored. Only the removed row is announced, so rows below
     * slide up and their positions shift down by one.
     */
    public void removeItem(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * The selected modifiers of an item, then its comment; for a combo, the modifiers of its main
     * item, then the item chosen in each of its groups; other cart entries have none.
     */
    private String getDescription(ItemInterface item) {
        List<String> parts = new ArrayList<>();
        if (item instanceof MainComboItem) {
            MainComboItem combo = (MainComboItem) item;
            if (combo.getMenuItem() != null) {
                for (Modifier modifier : combo.getMenuItem().getSelectedModifiers()) {
                    parts.add(modifier.getName());
                }
            }
            if (combo.getComboMeal() != null) {
                for (ComboGroup group : combo.getComboMeal().getComboGroups()) {
                    // Groups where nothing is chosen add nothing, so they leave no empty entries
                    // between commas.
                    if (group.getMenuItemSelected() != null) {
                        parts.add(group.getMenuItemSelected().getName());
                    }
                }
            }
            return TextUtils.join(", ", parts);
        }
        if (!(item instanceof Item)) {
            return "";
        }
        for (Modifier modifier : ((Item) item).getSelectedModifiers()) {
            parts.add(modifier.getName());
        }
        if (!TextUtils.isEmpty(((Item) item).getComment())) {
            parts.add(((Item) item).getComment());
        }
        return TextUtils.join(", ", parts);
    }

    public interface OnItemClickListener {
        void onItemClick(OrderSummaryAdapterItem item);
    }

    /**
     * An inner class so the constructor can read the adapter's activity when it sets colours.
     */
    public class Holder extends RecyclerView.ViewHolder {

        public final LinearLayout foregroundView;
        public final MenuTextView textviewBackgroundText;
        final MenuTextView textViewQuantity;
        final MenuTextView textViewTitle;
        final MenuTextView textViewDescription;
        final MenuTextView textViewPrice;

        Holder(View itemView) {
            super(itemView);
            foregroundView = itemView.findViewById(R.id.layout_foreground);
            textviewBackgroundText = itemView.findViewById(R.id.text_view_background);
            textViewQuantity = itemView.findViewById(R.id.text_view_quantity);
            textViewTitle = itemView.findViewById(R.id.text_view_title);
            textViewDescription = itemView.findViewById(R.id.text_view_description);
            textViewPrice = itemView.findViewById(R.id.text_view_price);

            // The accent layer behind the foreground carries the "remove" text and only shows
            // where the foreground has moved aside.
            itemView.findViewById(R.id.layout_background).setBackgroundColor(ResourceManager.getAccentDefault(activity));
            foregroundView.setBackgroundColor(ResourceManager.getBackgroundDefault(activity));
            textviewBackgroundText.setTextViewStyle(6);
            textviewBackgroundText.setText(StringResourceManager.get().getString("remove"));
            textViewQuantity.setTextViewStyle(6);
            textViewTitle.setTextViewStyle(6);
            textViewDescription.setTextViewStyle(11);
            textViewPrice.setTextViewStyle(6);
        }
    }
}
