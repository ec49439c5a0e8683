/*
 * Builds the horizontal chip row for filtering offers and reports every tap to a Listener without
 * changing its own state. Callers push the selected tags with the sort option, and the available
 * tags, through the two setters. Each setter copies its list and rebuilds a flat row list: filter
 * chip, sort chip, selected tags, then the available tags not already selected. Binding turns each
 * row into a ButtonFilter whose text, active state, click target and background follow its row
 * kind.
 */
package com.dorrifen.menuwhite.adapters.discounts;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.views.elements.buttons.ButtonFilter;
import com.dorrifen.sdk.models.DiscountTag;
import com.dorrifen.sdk.resources.StringResourceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The chip row above the offers: the filter chip, the sort chip, the selected tags (a tap removes
 * one) and the other quick tags (a tap selects one). The sort option is a DiscountTagAdapter
 * view type ordinal, 0 when none is chosen.
 */
public class OffersFilterAdapter extends RecyclerView.Adapter<OffersFilterAdapter.Holder> {

    /**
     * Row kinds, also returned as view types. Every kind is drawn by the same ButtonFilter, so the
     * type only steers binding.
     */
    private static final int TYPE_FILTER = 0;
    private static final int TYPE_SORT = 1;
    private static final int TYPE_SELECTED_TAG = 2;
    private static final int TYPE_ACCESSIBLE_TAG = 3;

    private final Context context;
    private final Listener listener;
    private final StringResourceManager resources = StringResourceManager.get();
    /**
     * These are the adapter's own copies, refilled by the setters. Later changes to the caller's
     * lists do not reach the rows until a setter runs again.
     */
    private final List<DiscountTag> selectedTags = new ArrayList<>();
    private final List<DiscountTag> accessibleTags = new ArrayList<>();
    /**
     * Derived from selectedTags, accessibleTags and sortOption by buildRows. Every position-based
     * method reads this list, so it must be rebuilt after any change to those fields.
     */
    private final List<Row> rows = new ArrayList<>();
    private int sortOption;

    public OffersFilterAdapter(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
        // Builds the two fixed chips at once, so the row shows filter and sort even before any
        // tags arrive.
        buildRows();
    }

    public void setListOfDiscountTags(List<DiscountTag> selectedTags, int sortOption) {
        this.selectedTags.clear();
        // A null list is treated as no selection.
        if (selectedTags != null) {
            this.selectedTags.addAll(selectedTags);
        }
        this.sortOption = sortOption;
        buildRows();
    }

    public void setListOfAccessibleTags(ArrayList<DiscountTag> accessibleTags) {
        this.accessibleTags.clear();
        if (accessibleTags != null) {
            this.accessibleTags.addAll(accessibleTags);
        }
        buildRows();
    }

    public int getSortOption() {
        return sortOption;
    }

    /**
     * Example: selected [A] and available [A, B] give filter, sort, A with its remove mark, then
     * B. A is not repeated as an available chip.
     */
    private void buildRows() {
        rows.clear();
        rows.add(new Row(TYPE_FILTER, null));
        rows.add(new Row(TYPE_SORT, null));
        for (DiscountTag tag : selectedTags) {
            rows.add(new Row(TYPE_SELECTED_TAG, tag));
        }
        for (DiscountTag tag : accessibleTags) {
            if (!isSelected(tag)) {
                rows.add(new Row(TYPE_ACCESSIBLE_TAG, tag));
            }
        }
        // Rows can be added, removed or shifted at once, so the whole list is redrawn rather than
        // single positions.
        notifyDataSetChanged();
    }

    private boolean isSelected(DiscountTag tag) {
        for (DiscountTag selected : selectedTags) {
            // Tags match by id, not by instance, so an equal tag from another list still counts as
            // selected.
            if (selected.getId() == tag.getId()) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ButtonFilter button = new ButtonFilter(context);
        button.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new Holder(button);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final Row row = rows.get(position);
        final ButtonFilter button = (ButtonFilter) holder.itemView;
        switch (row.type) {
            case TYPE_FILTER:
                String filterText = resources.getString("filter");
                // With two selected tags the label reads the filter text followed by " (2)"; with
                // none it is the bare text.
                button.setButtonText(selectedTags.isEmpty() ? filterText : filterText + " (" + selectedTags.size() + ")");
                button.setButtonActiveState(!selectedTags.isEmpty());
                // The lambda reads the sortOption field when tapped, so it passes the value
                // current at that moment, not at bind time.
                button.setOnClickListener(v -> listener.onFilterClick(sortOption));
                break;
            case TYPE_SORT:
                // sortOption is a DiscountTagAdapter view type ordinal. 0 counts as no sort and
                // leaves the chip inactive.
                button.setButtonText(DiscountTagAdapter.getSortNameByViewTypeId(sortOption));
                button.setButtonActiveState(sortOption != 0);
                button.setOnClickListener(v -> listener.onSortFilterClick(sortOption));
                break;
            case TYPE_SELECTED_TAG:
                button.setButtonText(row.tag.getName() + "  ✕");
                button.setButtonActiveState(true);
                // The adapter does not drop the tag itself; the listener must call
                // setListOfDiscountTags for the chip to move.
                button.setOnClickListener(v -> listener.onRemoveTagClick(row.tag));
                break;
            default:
                button.setButtonText(row.tag.getName());
                button.setButtonActiveState(false);
                button.setOnClickListener(v -> listener.onAccessibleTagClicked(row.tag));
                break;
        }
        // Runs after the switch because the background follows the active state each case has just
        // set.
        button.setBackground(getBackground(button.isButtonActive()));
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).type;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * Creates a new drawable per bind, rounded by margin_16. When active it is filled with the
     * light accent and outlined with the default accent; otherwise it uses the default background
     * with the faint line color.
     */
    private GradientDrawable getBackground(boolean active) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(context.getResources().getDimensionPixelSize(R.dimen.margin_16));
        drawable.setColor(active ? ResourceManager.getAccentLight(context) : ResourceManager.getBackgroundDefault(context));
        drawable.setStroke(context.getResources().getDimensionPixelSize(R.dimen.stroke_height),
                active ? ResourceManager.getAccentDefault(context) : ResourceManager.getLineDark15(context));
        return drawable;
    }

    public interface Listener {
        void onFilterClick(int sortOption);

        void onSortFilterClick(int sortOption);

        void onRemoveTagClick(DiscountTag discountTag);

        void onAccessibleTagClicked(DiscountTag discountTag);
    }

    private static class Row {
        final int type;
        final DiscountTag tag;

        Row(int type, DiscountTag tag) {
            this.type = type;
            this.tag = tag;
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(ButtonFilter itemView) {
            super(itemView);
        }
    }
}
