/*
 * Builds a flat, mixed-type row list for a filter-and-sort panel shown in a RecyclerView. The list
 * holds a sort heading, sort option rows, and, for each visible tag group, a divider, a group
 * heading and one toggle button per tag. An optional bottom spacer ends the list. Tag selection is
 * kept in two places, the local id list and the MenuCoreModule's selected filter list; each toggle
 * updates both, recounts the matching promotions and coupons, and reports the count through
 * IButtonUpdateListener. View type integers and the stored sort index are ViewType ordinals,
 * turned back into enum values by indexing values().
 */
package com.dorrifen.menuwhite.adapters.discounts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.common.util.CollectionUtils;
import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler;
import com.dorrifen.menuwhite.accessibility.AccessibilityUtilKt;
import com.dorrifen.menuwhite.utils.DrawablesUtil;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.utils.Utils;
import com.dorrifen.menuwhite.views.elements.buttons.ButtonFilter;
import com.dorrifen.menuwhite.views.molecules.sectionsview.SectionView;
import com.dorrifen.menuwhite.views.molecules.selectviews.IconSelectView;
import com.dorrifen.sdk.brandresources.BrandResourceManager;
import com.dorrifen.sdk.models.DiscountTag;
import com.dorrifen.sdk.models.DiscountTagGroup;
import com.dorrifen.sdk.modules.MenuCoreModule;
import com.dorrifen.sdk.resources.StringResourceManager;

import java.util.ArrayList;
import java.util.List;

public class DiscountTagAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Static, so it is shared by every adapter instance and by the static getSortNameByViewTypeId.
     */
    private static StringResourceManager resources = StringResourceManager.get();
    private MenuCoreModule coreModule;
    /**
     * One entry per row; adapter positions index straight into this list, and setDiscountTagGroups
     * rebuilds it from scratch.
     */
    private List<Data> dataList;
    /**
     * Ids of the selected tags, seeded from the core module at construction and kept in step with
     * it on every toggle.
     */
    private List<Integer> selectedDiscountTags = new ArrayList<>();
    private IButtonUpdateListener buttonUpdateListener;
    /**
     * Count of promotions and coupons matching the current filters, as returned by
     * filterListOfPromotionsAndCoupons; it stays 0 until the first toggle or clear.
     */
    private int numberOfItems;
    /**
     * Null means no sort option is chosen; otherwise it holds the ViewType of the picked sort row.
     */
    private ViewType selectedSortOption;

    /**
     * Ordinals double as RecyclerView view type ids and as the sort index passed in and out of the
     * adapter, so reordering constants changes both. Ordinal 0 is SORT_BY_TITLE, which lets 0 act
     * as "no sort".
     */
    public enum ViewType {
        SORT_BY_TITLE, SORT_BY_OPTION_RECENTLY_ADDED, SORT_BY_PRICE_LOW_TO_HIGH, SORT_BY_PRICE_HIGH_TO_LOW,
        SORT_BY_OPTION_EXPIRY_DATE, SECTION_TITLE, SECTION_OPTION, DIVIDER, DIVIDER_BOTTOM
    }

    public DiscountTagAdapter(Context context, int selectedSortOptionIndex, IButtonUpdateListener buttonUpdateListener) {
        this.coreModule = MenuCoreModule.get();
        this.context = context;
        this.buttonUpdateListener = buttonUpdateListener;
        // Index 0 maps to null because ordinal 0 is the heading, not an option; for example 4 maps
        // to SORT_BY_OPTION_EXPIRY_DATE. An index at or above the number of constants throws
        // ArrayIndexOutOfBoundsException.
        this.selectedSortOption = selectedSortOptionIndex == 0 ? null : ViewType.values()[selectedSortOptionIndex];
        this.dataList = new ArrayList<>();
        // Must run after coreModule is assigned, since it reads the module's selected filters.
        setClickedItems();
        numberOfItems = 0;
    }

    /**
     * Inverse of the constructor mapping: it returns 0 when nothing is chosen, so the result can
     * be passed to a new adapter to restore the same sort.
     */
    public int getSelectedSortOption() {
        if (selectedSortOption == null) {
            return 0;
        }
        return selectedSortOption.ordinal();
    }

    /**
     * A null or empty filter list in the core module leaves the local selection empty.
     */
    private void setClickedItems() {
        if (CollectionUtils.isEmpty(coreModule.getListOfSelectedFilters()))
            return;

        for (DiscountTag discountTag : coreModule.getListOfSelectedFilters()) {
            selectedDiscountTags.add(discountTag.getId());
        }
    }

    public void setButtonUpdateListener(IButtonUpdateListener buttonUpdateListener){
        this.buttonUpdateListener = buttonUpdateListener;
    }

    /**
     * The filters are cleared and the count recomputed only when something was selected; the sort
     * choice is reset in every case, and a full rebind hides all check marks and active buttons.
     */
    public void clearAllSelectedItems(){
        if(!selectedDiscountTags.isEmpty()) {
            selectedDiscountTags.clear();
            coreModule.getListOfSelectedFilters().clear();
            // Counting against the now-empty filter list, so the listener receives the unfiltered
            // item count with a filter count of 0.
            numberOfItems = coreModule.filterListOfPromotionsAndCoupons(
                    coreModule.getListOfSelectedFilters()).size();
            buttonUpdateListener.onButtonUpdated(numberOfItems, coreModule.getListOfSelectedFilters().size());
        }
        selectedSortOption = null;
        notifyDataSetChanged();
    }

    /**
     * Row order example: one visible group with two tags and showDividerBottom true gives 3 sort
     * rows, a divider, a title, 2 option rows and a bottom spacer, 8 rows in all. Groups whose
     * isVisible is false add no rows.
     */
    public void setDiscountTagGroups(List<DiscountTagGroup> discountTagGroups, boolean showDividerBottom) {
        dataList.clear();
        dataList.add(new Data(ViewType.SORT_BY_TITLE));
        dataList.add(new Data(ViewType.SORT_BY_OPTION_RECENTLY_ADDED));
        dataList.add(new Data(ViewType.SORT_BY_OPTION_EXPIRY_DATE));

        for (DiscountTagGroup discountTagGroup : discountTagGroups) {
            if (!discountTagGroup.isVisible())
                continue;
            dataList.add(new Data(ViewType.DIVIDER));
            Data sectionTitle = new Data(ViewType.SECTION_TITLE);
            sectionTitle.setDiscountTagGroup(discountTagGroup);
            dataList.add(sectionTitle);
            for (DiscountTag discountTag : discountTagGroup.getDiscountTagList()) {
                Data sectionOption = new Data(ViewType.SECTION_OPTION);
                sectionOption.setDiscountTag(discountTag);
                dataList.add(sectionOption);
            }
        }
        if(showDividerBottom)
            dataList.add(new Data(ViewType.DIVIDER_BOTTOM));

        notifyDataSetChanged();
    }

    public List<Data> getDataList() {
        return dataList;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the current row list.
     */
    public ViewType getViewType(int position) {
        return getDataList().get(position).viewType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the ordinal returned by getItemViewType, so indexing values() recovers the
        // enum.
        ViewType localViewType = ViewType.values()[viewType];
        if (localViewType == ViewType.SECTION_OPTION) {
            return new ButtonFilterHolder();
        } else if (localViewType == ViewType.SECTION_TITLE) {
            return new SectionViewHolder();
        } else if (localViewType == ViewType.SORT_BY_TITLE) {
            return new SectionViewHolder();
        }else if(isSortSectionView(localViewType)){
            return new IconSelectViewHolder();
        }else if (localViewType == ViewType.DIVIDER) {
            // Divider rows differ only in height: margin_8 between groups, margin_90 for the
            // bottom spacer.
            return new DividerLayout(context.getResources().getDimensionPixelOffset(R.dimen.margin_8));
        }else if (localViewType == ViewType.DIVIDER_BOTTOM) {
            return new DividerLayout(context.getResources().getDimensionPixelOffset(R.dimen.margin_90));
        }else {
            return new SectionViewHolder();
        }
    }

    /**
     * Holder for a tag toggle button that fills its column width; its starting background follows
     * the button's initial active state and is replaced on each bind.
     */
    private class ButtonFilterHolder extends RecyclerView.ViewHolder {

        ButtonFilterHolder() {
            super(new ButtonFilter(context));
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(layoutParams);
            itemView.setBackground(getBackgroundDrawable(((ButtonFilter)itemView).isButtonActive()));
        }

        /**
         * Rounded rectangle: accent-light fill with an accent 1dp stroke when active, default
         * background with a line-colored 1dp stroke otherwise.
         */
        private Drawable getBackgroundDrawable(boolean active) {
            GradientDrawable backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
            backgroundDrawable.setCornerRadius(context.getResources().getDimensionPixelSize(R.dimen.margin_8));
            backgroundDrawable.setColor(active ? ResourceManager.getAccentLight(context) : ResourceManager.getBackgroundDefault(context));
            backgroundDrawable.setStroke((int) Utils.convertDpToPx(context, 1), active ?
                    ResourceManager.getAccentDefault(context) : ResourceManager.getLineDark15(context));

            return backgroundDrawable;
        }
    }

    /**
     * Full-width heading row used for the sort heading and for group titles.
     */
    private class SectionViewHolder extends RecyclerView.ViewHolder {
        SectionViewHolder() {
            super(new SectionView(context, 0));
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            itemView.setBackgroundColor(ResourceManager.getBackgroundDefault(context));
            ((SectionView) itemView).setDividerStyle(1);
        }
    }

    /**
     * Sort option row with 4dp top and 18dp bottom padding; the existing start and end padding is
     * kept.
     */
    private class IconSelectViewHolder extends RecyclerView.ViewHolder {
        IconSelectViewHolder() {
            super(new IconSelectView(context, 0));
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            int paddingTop = (int) Utils.convertDpToPx(context, 4);
            int paddingBot = (int) Utils.convertDpToPx(context, 18);
            itemView.setPaddingRelative(itemView.getPaddingStart(), paddingTop, itemView.getPaddingEnd(),paddingBot);
            itemView.setBackgroundColor(ResourceManager.getBackgroundDefault(context));
            ((IconSelectView) itemView).setTitleViewStyle(8);
            ((IconSelectView) itemView).setDividerStyle(3);
        }
    }
    /**
     * An empty LinearLayout used only for its fixed pixel height and background color.
     */
    private class DividerLayout extends RecyclerView.ViewHolder {

        DividerLayout(int height) {
            super(new LinearLayout(context));
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, height);
            itemView.setLayoutParams(layoutParams);
            itemView.setBackgroundColor(ResourceManager.getBackgroundPoop(context));
        }
    }

    /**
     * True for the four sort option types; the SORT_BY_TITLE heading is excluded.
     */
    public boolean isSortSectionView(ViewType localViewType){
        return localViewType == ViewType.SORT_BY_OPTION_EXPIRY_DATE || localViewType == ViewType.SORT_BY_OPTION_RECENTLY_ADDED ||
                localViewType == ViewType.SORT_BY_PRICE_LOW_TO_HIGH || localViewType == ViewType.SORT_BY_PRICE_HIGH_TO_LOW;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewType viewType = dataList.get(position).viewType;
        if (viewType == ViewType.SECTION_TITLE || viewType == ViewType.SORT_BY_TITLE || isSortSectionView(viewType)
                ||  viewType==ViewType.DIVIDER || viewType==ViewType.DIVIDER_BOTTOM ) {
            // Every row except tag buttons is made full span, so in a staggered grid only the tag
            // buttons share a line across columns. Copying the existing params keeps the height,
            // including each divider's fixed height.
            StaggeredGridLayoutManager.LayoutParams layoutParams =
                    new StaggeredGridLayoutManager.LayoutParams(holder.itemView.getLayoutParams());
            layoutParams.setFullSpan(true);
            holder.itemView.setLayoutParams(layoutParams);
        }

        if (viewType == ViewType.SECTION_TITLE) {
            SectionView sectionView = (SectionView) holder.itemView;
            sectionView.setTitle(dataList.get(position).getDiscountTagGroup().getName());
            sectionView.setTitleContentDescription(AccessibilityHandler.get().getCallback().getFilterOverlayTagGroups());
        } else if (viewType == ViewType.SECTION_OPTION) {
            updateSectionOptionItem(holder, position);
        }else if(viewType == ViewType.SORT_BY_TITLE){
            SectionView sectionView = (SectionView) holder.itemView;
            sectionView.setTitle(resources.getString("sort_by"));
            sectionView.setContentDescription(AccessibilityHandler.get().getCallback().getSortHeadingCell());
            sectionView.setTitleContentDescription(AccessibilityHandler.get().getCallback().getSortHeadingLabel());
        }else if(viewType == ViewType.SORT_BY_OPTION_RECENTLY_ADDED){
            // Each sort row passes a brand asset name plus a built-in fallback icon; the price
            // rows pass an empty asset name.
            updateSortItem(holder, getSortNameByViewTypeId(viewType.ordinal()),
                    BrandResourceManager.get().getAsset(context, "clock"),
                    DrawablesUtil.getIconClock(context));
        }else if (viewType == ViewType.SORT_BY_OPTION_EXPIRY_DATE){
            updateSortItem(holder, getSortNameByViewTypeId(viewType.ordinal()),
                    BrandResourceManager.get().getAsset(context, "calendar"),
                    DrawablesUtil.getIconCalender(context));
        }else if (viewType == ViewType.SORT_BY_PRICE_LOW_TO_HIGH){
            updateSortItem(holder, getSortNameByViewTypeId(viewType.ordinal()),
                    "",
                    DrawablesUtil.getIconSortLowToHigh(context));
        }else if (viewType == ViewType.SORT_BY_PRICE_HIGH_TO_LOW){
            updateSortItem(holder, getSortNameByViewTypeId(viewType.ordinal()),
                    "",
                    DrawablesUtil.getIconSortHighToLow(context));
        }
    }

    /**
     * Binds a tag button: text, active state, background and accessibility description follow
     * isItemSelected. The position is stored as the view tag and read back when clicked, and the
     * listener is replaced on every bind so it always matches the row last bound.
     */
    private void updateSectionOptionItem(@NonNull RecyclerView.ViewHolder holder, int position) {
        ButtonFilter buttonView = (ButtonFilter) holder.itemView;
        String name = getDataList().get(position).getDiscountTag().getName();
        buttonView.setButtonText(name);
        boolean selected = isItemSelected(position);
        buttonView.setBackground(getButtonBackground(selected));
        buttonView.setButtonActiveState(selected);
        buttonView.setTag(position);
        String description = AccessibilityHandler.get().getCallback().getFilterOverlayTag(name);
        buttonView.setContentDescription(description);
        AccessibilityUtilKt.setSelectedStateDescription(buttonView, selected, description);
        buttonView.setOnClickListener(v -> {
            int viewPosition = (int) buttonView.getTag();
            DiscountTag discountTag = dataList.get(viewPosition).discountTag;
            // Toggle: a selected tag is removed from both the core list and the local id list, and
            // an unselected one is added to both. onFilterOptionSelected fires only when a tag is
            // selected.
            if (isItemSelected(viewPosition)) {
                coreModule.removeFromListOfSelectedFilters(discountTag.getId());
                // The Integer cast selects List.remove(Object); with a plain int the id would be
                // taken as an index.
                selectedDiscountTags.remove((Integer) discountTag.getId());
                buttonView.setButtonActiveState(false);
                AccessibilityUtilKt.setSelectedStateDescription(buttonView, false, description);
            } else {
                coreModule.getListOfSelectedFilters().add(discountTag);
                selectedDiscountTags.add(discountTag.getId());
                buttonView.setButtonActiveState(true);
                AccessibilityUtilKt.setSelectedStateDescription(buttonView, true, description);
                if(buttonUpdateListener!=null)
                {
                    buttonUpdateListener.onFilterOptionSelected(discountTag.getName());
                }
            }
            // Recounted after every toggle so the listener always receives the count for the
            // updated filter set.
            numberOfItems = coreModule.filterListOfPromotionsAndCoupons(
                    coreModule.getListOfSelectedFilters()).size();
            buttonUpdateListener.onButtonUpdated(numberOfItems, coreModule.getListOfSelectedFilters().size());

            // Read from the button after setButtonActiveState, so the background matches the new
            // state without a rebind.
            buttonView.setBackground(getButtonBackground(buttonView.isButtonActive()));
        });
    }

    /**
     * Binds a sort option row; the check mark is shown only on the row whose type equals
     * selectedSortOption.
     */
    private void updateSortItem(@NonNull RecyclerView.ViewHolder holder, String title,
                                String brandIconName, Drawable defaultIcon) {
        IconSelectView sectionView = (IconSelectView) holder.itemView;
        TypedValue outValue = new TypedValue();
        // The theme's selectableItemBackground replaces the plain color set in the holder, giving
        // the row touch feedback.
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        sectionView.setBackgroundResource(outValue.resourceId);

        sectionView.setTitle(title);
        sectionView.setIconDrawable(brandIconName, defaultIcon);
        sectionView.setDividerStyle(3);
        // The row's type comes from the holder's view type ordinal, which matches the ViewType of
        // its row.
        boolean selected = selectedSortOption == ViewType.values()[holder.getItemViewType()];
        sectionView.updateImageCheckView(selected ? View.VISIBLE : View.GONE);
        sectionView.setContentDescription(AccessibilityHandler.get().getCallback().getSortOverlayCell());
        String titleContentDescription = AccessibilityHandler.get().getCallback().getSortOverlayNameLabel(title);
        sectionView.setTitleContentDescription(titleContentDescription);
        AccessibilityUtilKt.setSelectedStateDescription(sectionView, selected, titleContentDescription);
        sectionView.setOnClickListener(v -> {
            // A full rebind lets the previously checked row hide its mark; the listener receives
            // the enum name, such as "SORT_BY_OPTION_EXPIRY_DATE".
            selectedSortOption = ViewType.values()[holder.getItemViewType()];
            notifyDataSetChanged();
            if(buttonUpdateListener!=null){
                buttonUpdateListener.onSortOptionSelected(selectedSortOption.name());
            }
        });
    }

    /**
     * Returns false as soon as the local id list is empty, without looking at the core list;
     * otherwise it checks local ids first, then the core module's filters. It must be called only
     * for SECTION_OPTION rows, because other rows have no DiscountTag and the lookup would throw
     * NullPointerException.
     */
    private boolean isItemSelected(int position) {
        if (selectedDiscountTags.isEmpty()) {
            return false;
        }
        for (int tagId : selectedDiscountTags) {
            if (tagId == dataList.get(position).getDiscountTag().getId()) {
                return true;
            }
        }
        for (DiscountTag dataTag :coreModule.getListOfSelectedFilters()) {
            if (dataList.get(position).getDiscountTag().getId() == dataTag.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A fresh drawable is built on each call, so no two buttons share one background instance.
     */
    private GradientDrawable getButtonBackground(boolean active) {
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        backgroundDrawable.setCornerRadius(context.getResources().getDimensionPixelSize(R.dimen.margin_8));
        backgroundDrawable.setColor(active ? ResourceManager.getAccentLight(context) : ResourceManager.getBackgroundDefault(context));
        backgroundDrawable.setStroke((int) Utils.convertDpToPx(context, 1), active ?
                ResourceManager.getAccentDefault(context) : ResourceManager.getLineDark15(context));

        return backgroundDrawable;
    }

    @Override
    public int getItemViewType(int position) {
        // Ordinals are the view type ids decoded again in onCreateViewHolder and updateSortItem.
        return dataList.get(position).viewType.ordinal();
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Maps a sort ordinal to its localized label: 1 gives "recently_added", 2 and 3 the price
     * labels, 4 "expiry_date". Any other value, including 0, falls back to the "sort_by" heading
     * text.
     */
    public static String getSortNameByViewTypeId(int sortBy)
    {
        String sortName = resources.getString("sort_by");
        if(sortBy == ViewType.SORT_BY_OPTION_RECENTLY_ADDED.ordinal()){
            sortName = resources.getString("recently_added");
        } else if (sortBy == ViewType.SORT_BY_PRICE_LOW_TO_HIGH.ordinal()) {

            sortName = resources.getString("price_low_to_high");
        } else if (sortBy == ViewType.SORT_BY_PRICE_HIGH_TO_LOW.ordinal()) {

            sortName = resources.getString("price_high_to_low");
        } else if (sortBy == ViewType.SORT_BY_OPTION_EXPIRY_DATE.ordinal()) {

            sortName = resources.getString("expiry_date");
        }
        return sortName;
    }

    /**
     * Row model: discountTag is set only on SECTION_OPTION rows and discountTagGroup only on
     * SECTION_TITLE rows; on every other row both stay null.
     */
    public class Data {
        private ViewType viewType;
        private DiscountTag discountTag;
        private DiscountTagGroup discountTagGroup;
        private boolean isDiscountTagClicked;

        private Data(ViewType viewType) {
            this.viewType = viewType;
        }

        private void setDiscountTag(DiscountTag discountTag) {
            this.discountTag = discountTag;
        }

        private void setDiscountTagGroup(DiscountTagGroup discountTagGroup) {
            this.discountTagGroup = discountTagGroup;
        }

        public DiscountTag getDiscountTag() {
            return discountTag;
        }

        public DiscountTagGroup getDiscountTagGroup() {
            return discountTagGroup;
        }

        public boolean isDiscountTagClicked() {
            return isDiscountTagClicked;
        }

        public void setDiscountTagClicked(boolean discountTagClicked) {
            isDiscountTagClicked = discountTagClicked;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Callbacks to the host: onButtonUpdated carries the matching item count and the number of
     * selected filters, onSortOptionSelected carries the chosen ViewType's name, and
     * onFilterOptionSelected carries a tag's name when that tag is selected.
     */
    public interface IButtonUpdateListener {
        void onButtonUpdated(int newNumberOfItems, int selectedFilterCount);
        void onSortOptionSelected(String enumName);
        void onFilterOptionSelected(String description);
    }
}
