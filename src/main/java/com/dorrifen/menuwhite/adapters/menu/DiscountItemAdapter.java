/*
 * Builds the RecyclerView rows for one discount: an optional hero image, a heading with name,
 * description and an info line, then, for each discount group, a section row followed by one
 * checkable row per discount object, and a blank spacer at the end. The rows live in `data` as
 * DataItem entries whose equality compares only the view type, so `indexOf` or `remove` with a
 * fresh DataItem finds the first row of that kind. `updateItems` swaps the group rows, always
 * inserting them before the spacer. Checking an item runs `updateSelection`, which unchecks the
 * group's other checked rows it passes and clears the section error. The Interaction callback is
 * told about check changes, customize taps and error scroll targets.
 */
package com.dorrifen.menuwhite.adapters.menu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler;
import com.dorrifen.menuwhite.utils.DiscountUtils;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.utils.Utils;
import com.dorrifen.menuwhite.views.MenuProgressBar;
import com.dorrifen.menuwhite.views.elements.imageview.MenuNetworkImageView;
import com.dorrifen.menuwhite.views.molecules.combo.CheckComboView;
import com.dorrifen.menuwhite.views.molecules.discount.DiscountConditionSectionView;
import com.dorrifen.menuwhite.views.molecules.headingviews.DefaultHeadingView;
import com.dorrifen.menuwhite.views.molecules.sectionsview.SectionView;
import com.dorrifen.menuwhite.views.molecules.selectviews.CheckboxSelectView;
import com.dorrifen.sdk.models.DiscountCondition;
import com.dorrifen.sdk.models.DiscountGroup;
import com.dorrifen.sdk.models.DiscountObject;
import com.dorrifen.sdk.models.DiscountType;
import com.dorrifen.sdk.models.Promotion;
import com.dorrifen.sdk.models.Reward;
import com.dorrifen.sdk.models.items.DiscountItem;
import com.dorrifen.sdk.models.items.ItemInterface;
import com.dorrifen.sdk.modules.MenuCoreModule;
import com.dorrifen.sdk.resources.StringResourceManager;
import com.dorrifen.sdk.resources.StringResourceParameter;
import com.dorrifen.sdk.utils.DateUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DiscountItemAdapter extends RecyclerView.Adapter {
    private Context context;
    private RecyclerView recyclerView;
    private DiscountItem discountItem;
    /**
     * Ordered row models; a row's index here is its adapter position. The EMPTY spacer must stay
     * in the list, because `addItems` inserts in front of it.
     */
    private List<DataItem> data;
    private Interaction interaction;
    /**
     * The string resource singleton is fetched once, when the adapter is created.
     */
    private StringResourceManager resources = StringResourceManager.get();

    /**
     * Rows are built straight away. The RecyclerView is kept only so the PROGRESS row can measure
     * the space left below it.
     */
    public DiscountItemAdapter(Context context, DiscountItem discountItem, Interaction interaction,
                               RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.discountItem = discountItem;
        this.interaction = interaction;
        setData();
    }

    /**
     * Starting order is IMAGE (only if `hasImage`), HEADING, PROGRESS, EMPTY. If groups are
     * already present, `updateItems` at once drops PROGRESS and adds the group rows. Example: an
     * image plus two groups with 3 and 1 objects gives IMAGE, HEADING, SECTION, ITEM, ITEM, ITEM,
     * SECTION, ITEM, EMPTY.
     */
    private void setData() {
        if (this.data == null)
            this.data = new ArrayList<>();

        if (hasImage())
            this.data.add(new DataItem(ViewType.IMAGE));

        this.data.add(new DataItem(ViewType.HEADING));
        // Shown as a loading placeholder until `updateItems` runs and removes it.
        this.data.add(new DataItem(ViewType.PROGRESS)); //To be removed
        this.data.add(new DataItem(ViewType.EMPTY)); //Extra space at the bottom

        if (discountItem.getDiscountGroups() != null)
            updateItems(discountItem.getDiscountGroups());
    }

    /**
     * Walks the groups in order. It adds one SECTION row, then one ITEM row per object, each
     * placed just before the spacer. It re-reads the spacer's index on every insert, because each
     * insert moves the spacer one place down. The group list and each group's item list must be
     * non-null, or the loops throw NullPointerException. Returns how many rows were added.
     */
    private int addItems() {
        int counter = 0;
        for (DiscountGroup group : discountItem.getDiscountGroups()) {
            // If the EMPTY row were absent, `indexOf` would return -1 and `add(-1, ...)` would
            // throw IndexOutOfBoundsException.
            this.data.add(this.data.indexOf(new DataItem(ViewType.EMPTY)), new DataItem(ViewType.SECTION).
                    addDiscountObject(group));
            counter++;
            for (DiscountObject object : group.getItems()) {
                this.data.add(this.data.indexOf(new DataItem(ViewType.EMPTY)),
                        new DataItem(ViewType.ITEM).addItem(object, group.getId()));
                counter++;
            }
        }
        return counter;
    }

    /**
     * For each group id, scans from the top for a SECTION row of that group. On a match it sets
     * the error flag, redraws that row and asks the callback to scroll there. It then stops
     * scanning for that id. Ids with no matching section are skipped. With several ids, the
     * callback fires once per id found, in the order the ids are given.
     */
    public void comboItemSelectionError(boolean isError, List<Long> discountGroupIds) {
        boolean isFound;
        for (Long currentId : discountGroupIds) {
            isFound = false;
            for (int i = 0; i < data.size(); i++) {
                DataItem item = data.get(i);
                if (item.viewType == ViewType.SECTION) {
                    if (item.discountGroup.getId() == currentId) {
                        item.isSectionWithError = isError;
                        notifyItemChanged(i);
                        isFound = true;
                        if (interaction != null)
                            interaction.onSlideToErrorPosition(i);
                    }
                }
                if (isFound)
                    break;
            }
        }
    }

    /**
     * Stores the new groups on the discount item, then replaces the rows from the first SECTION
     * through the last ITEM with freshly built ones. Removing PROGRESS has no effect once it is
     * already gone, because `remove(Object)` just returns false.
     */
    public void updateItems(List<DiscountGroup> discountGroups) {
        this.discountItem.setDiscountGroups(discountGroups);

        //remove progress bar
        this.data.remove(new DataItem(ViewType.PROGRESS));

        final int firstSectionIndex = this.data.indexOf(new DataItem(ViewType.SECTION));
        final int lastItemIndex = this.data.lastIndexOf(new DataItem(ViewType.ITEM));

        // Both indices are -1 only when no group rows exist yet, for example on the first load, so
        // rows are only added.
        if ((firstSectionIndex == lastItemIndex) && (lastItemIndex == -1))
            addItems();
        else {
            // Removing at the same index repeatedly deletes a contiguous run of lastItemIndex -
            // firstSectionIndex + 1 rows. Example: HEADING, SECTION, ITEM, ITEM, EMPTY gives
            // first=1 and last=3, so three removals at index 1 leave HEADING, EMPTY.
            for (int i = firstSectionIndex; i <= lastItemIndex; i++) {
                this.data.remove(firstSectionIndex);
            }
            addItems();
        }

        // Rows were removed and added, so their number may have changed: the whole list is redrawn.
        notifyDataSetChanged();
    }

    /**
     * True only when a medium thumbnail URL exists and is non-empty. It is checked only in
     * `setData`, so whether the IMAGE row exists is fixed when the adapter is created.
     */
    private boolean hasImage() {
        return (this.discountItem.getImages() != null) &&
                (this.discountItem.getImages().getThumbnailMedium() != null) &&
                (!this.discountItem.getImages().getThumbnailMedium().isEmpty());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any unknown int maps to EMPTY in `toViewType`. ITEM is served by the default branch.
        ViewType type = ViewType.toViewType(viewType);
        switch (type) {
            case IMAGE:
                return new ImageViewHolder();
            case HEADING:
                return new HeadingViewHolder();
            case SECTION:
                return new SectionViewHolder();
            // PROGRESS and EMPTY rows have no holder class of their own. Their views are built in
            // code and wrapped in anonymous holders.
            case PROGRESS: //Progress view size has to be adjusted programmatically
                return new RecyclerView.ViewHolder(getProgressView()) {
                    @NonNull
                    @Override
                    public String toString() {
                        return super.toString();
                    }
                };
            case EMPTY: //Extra blank view has to be added programmatically here
                return new RecyclerView.ViewHolder(getEmptyItemView()) {
                    @NonNull
                    @Override
                    public String toString() {
                        return super.toString();
                    }
                };
            default:
                return new ItemViewHolder();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // EMPTY rows need no binding, so they have no case here.
        int viewType = holder.getItemViewType();
        ViewType type = ViewType.toViewType(viewType);
        switch (type) {
            case IMAGE:
                handleCouponImage((ImageViewHolder) holder);
                break;
            case HEADING:
                handleCouponHeading((HeadingViewHolder) holder);
                break;
            case SECTION:
                handleSection((SectionViewHolder) holder, position);
                break;
            case PROGRESS:
                handleProgress(holder);
                break;
            case ITEM:
                handleItem((ItemViewHolder) holder, position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 when the row list is null or empty, otherwise its size.
        return this.data != null && !this.data.isEmpty() ? this.data.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Sends the enum's int code to RecyclerView; `onCreateViewHolder` and `onBindViewHolder`
        // turn it back into a ViewType.
        return this.data.get(position).viewType.toInt();
    }

    private void handleCouponImage(ImageViewHolder holder) {
        holder.setImageUrl(this.discountItem.getImages().getThumbnailMedium());
    }

    /**
     * The info line comes from the first branch that matches. Under the punch loyalty program,
     * PROMOTION gets expiry and availability text, REWARD gets a point cost, and PROMO_CODE gets
     * the core module's direct promo. Otherwise the tracking code is used when a direct promo
     * exists, and the reduction info as a last resort.
     */
    private void handleCouponHeading(HeadingViewHolder holder) {
        holder.setTitle(discountItem.getName());
        holder.setDescription(discountItem.getDescription());

        if (MenuCoreModule.get().isPunchLoyaltyProgram() && (discountItem.getType() == DiscountType.PROMOTION)) {
            holder.setInfo(handlePromotionDiscount(discountItem));
        } else if (MenuCoreModule.get().isPunchLoyaltyProgram() && (discountItem.getType() == DiscountType.REWARD)) {
            holder.setInfo(handleRewardDiscount(discountItem));
        } else if (MenuCoreModule.get().isPunchLoyaltyProgram() && (discountItem.getType() == DiscountType.PROMO_CODE)) {
            holder.setInfo(MenuCoreModule.get().getDirectPromo());
        } else if (MenuCoreModule.get().hasDirectPromo()) {
            holder.setInfo(discountItem.getTrackingCode());
        } else {
            holder.setInfo(DiscountUtils.getDiscountReductionInfo(discountItem));
        }
        // Both sections are set or cleared on every bind, because a recycled heading holder may
        // still show the previous discount's conditions or tag.
        holder.updateDiscountConditionSection(discountItem);
        holder.updateDiscountTagSection(discountItem);
    }

    /**
     * Casts `toDiscount()` to Reward, which is only called for the REWARD type. The "points"
     * parameter becomes an empty string when the core module reports no loyalty.
     */
    private String handleRewardDiscount(DiscountItem discountItem) {
        Reward reward = (Reward) discountItem.toDiscount();
        return resources.getString("number_of_points",
                new StringResourceParameter("number", Integer.toString(reward.getPointCost())),
                new StringResourceParameter("points", (MenuCoreModule.get().hasLoyalty() ?
                        resources.getString("points_plural") : "")));
    }

    /**
     * Uses `getExpireDate()` when it is set, otherwise `getDateTo()`. With an expiry, it returns
     * availability text, a bullet, then an expiration phrase. Without one, it returns availability
     * and a no-expiry phrase. A null redemption count yields "unlimited" only under the menu
     * loyalty program; otherwise the availability part stays empty and no bullet is added.
     */
    private String handlePromotionDiscount(DiscountItem discountItem) {
        Promotion promotion = (Promotion) discountItem.toPromotion();

        Date expiryDate = promotion.getDateTo();
        if (promotion.getExpireDate() != null) {
            expiryDate = promotion.getExpireDate();
        }

        String availability = "";
        String expiration = "";

        if (expiryDate != null) {
            // Both instants are shifted by the brand's timezone offset before they are subtracted.
            Date dateOfExpiry = DateUtils.getDateWithTimezone(MenuCoreModule.get().getBrand().getTimezone().getOffset(), expiryDate);
            Date now = DateUtils.getDateWithTimezone(MenuCoreModule.get().getBrand().getTimezone().getOffset(), new Date());
            long timeDiffInMillis = dateOfExpiry.getTime() - now.getTime();

            if (promotion.getRedemptionAvailability() == null) {
                if (MenuCoreModule.get().isMenuLoyaltyProgram()) {
                    availability = resources.getString("unlimited");
                }
            } else {
                availability = resources.getString("number_of_coupons_left",
                        new StringResourceParameter("number", Integer
                                .toString(promotion.getRedemptionAvailability())));
            }

            if (!TextUtils.isEmpty(availability)) {
                availability += " \u2022 ";
            }

            // The day count is 1 plus whole days left, and `convert` truncates toward zero.
            // Example: 36 hours left gives 1, shown as 2. Ten hours already past gives 0, shown as
            // 1.
            if (MenuCoreModule.get().isMenuLoyaltyProgram()) {
                StringResourceParameter parameter = new StringResourceParameter("number",
                        String.format("%d", 1 + TimeUnit.DAYS.convert(timeDiffInMillis, TimeUnit.MILLISECONDS)));

                // The time is formatted from the unshifted expiry date, in the device's default
                // locale and timezone, using the short time style.
                String hourMinuteTime = DateFormat.getTimeInstance(DateFormat.SHORT).format(expiryDate);

                expiration = resources.getString("offer_expires_days_time", parameter,
                        new StringResourceParameter("time", hourMinuteTime));
            } else {
                expiration = resources.getString("offer_expires_days",
                        new StringResourceParameter("number", String.format("%d", 1 + TimeUnit.DAYS.convert(timeDiffInMillis,
                                TimeUnit.MILLISECONDS))));
            }
        } else {
            if (promotion.getRedemptionAvailability() == null) {
                if (MenuCoreModule.get().isMenuLoyaltyProgram()) {
                    availability = resources.getString("unlimited");
                }
            } else {
                // Here the raw count is appended with no resource text. Example: 3 becomes "3 • "
                // followed by the no-expiry string.
                availability += promotion.getRedemptionAvailability();
            }

            if (!TextUtils.isEmpty(availability)) {
                availability += " \u2022 ";
            }

            availability += resources.getString("no_expiry_date");
        }

        // In the no-expiry branch `expiration` stays empty, so the result is just the availability
        // text.
        return availability + expiration;
    }


    /**
     * Stretches the PROGRESS row so it fills the RecyclerView below its top. After each layout
     * pass, if the row's bottom is above the list's bottom, its minimum height grows by the gap.
     * Example: list height 1800 and row bottom 1200 give height + 600. A new listener is added on
     * every bind.
     */
    private void handleProgress(final RecyclerView.ViewHolder holder) {
        final View lastItemView = holder.itemView;
        lastItemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int newDiscountHeight = recyclerView.getHeight() - lastItemView.getBottom();
                if (newDiscountHeight > 0) {
                    lastItemView.setMinimumHeight(lastItemView.getHeight() + newDiscountHeight);
                }
            }
        });
    }

    private void handleSection(SectionViewHolder holder, int position) {
        holder.setTitle(data.get(position).discountGroup.getName());
        // The rule number is always "1", whatever the group contains.
        holder.setDescription(resources.getString("select_rule",
                new StringResourceParameter("rule_number", "1")));
        holder.setError(data.get(position).isSectionWithError);
    }

    /**
     * Binds one discount object row. The old check listener is removed before `setChecked`, so
     * restoring a recycled row's state does not run the listener left over from the row it last
     * showed. The new listener and the customize handler both take the DiscountObject from the
     * clicked view's tag, not from the variable captured here.
     */
    private void handleItem(ItemViewHolder holder, int position) {
        DiscountObject discountObject = data.get(position).object;
        ItemInterface item = discountObject.getItem();
        holder.itemView.setContentDescription(AccessibilityHandler.get().getCallback().getCouponItemCell());
        holder.setData(discountObject);
        holder.setTitle(item.getName());
        holder.setTitleContentDescription(AccessibilityHandler.get().getCallback().getCouponItemNameLabel());
        // Passes null when the item has no images.
        holder.setImageUrl(item.getImages() != null ? item.getImages().getThumbnailSmall() : null);
        holder.setOnCheckChanged(null);
        holder.setChecked(discountObject.isChecked());

        holder.setOnCheckChanged(new CheckboxSelectView.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(View view, boolean isChecked) {
                DiscountObject discountObject = (DiscountObject) view.getTag();
                discountObject.setChecked(isChecked);
                updateSelection(discountObject);
                if (interaction != null)
                    interaction.onItemCheckChanged();
            }
        });

        holder.setOnCustomizeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (interaction != null)
                    interaction.onCustomizeItem((DiscountObject) view.getTag());
            }
        });
        holder.setCustomizeButtonContentDescription(AccessibilityHandler.get().getCallback().getCouponItemCustomizeButton());
        holder.setCheckBoxContentDescription(AccessibilityHandler.get().getCallback().getCouponItemCheckboxImage());
    }

    /**
     * Scans from the first SECTION up to the spacer, not including it. The matching group's
     * section gets its error cleared and its index kept. Other checked objects in the same group
     * are unchecked, and the object with the tapped id is set checked even if the event said
     * unchecked, so a group behaves like radio buttons. The section comes before its items, so its
     * index is known before the early break.
     */
    private void updateSelection(DiscountObject discountObject) {
        int oldIndexToBeUnSelected = -1;
        int newIndexToBeSelected = -1;
        int sectionIndex = -1;
        final int firstSectionIndex = data.indexOf(new DataItem(ViewType.SECTION));
        final int lastItemIndex = data.indexOf(new DataItem(ViewType.EMPTY));

        for (int i = firstSectionIndex; i < lastItemIndex; i++) {
            DataItem current = data.get(i);

            if (current.viewType == ViewType.SECTION) {
                if (current.discountGroup.getId() == discountObject.getDiscountGroupId()) {
                    current.isSectionWithError = false;
                    sectionIndex = i;
                }
            }

            if (current.viewType != ViewType.SECTION) {
                if ((current.object.getId() != discountObject.getId()) &&
                        (current.object.getDiscountGroupId() == discountObject.getDiscountGroupId())) {
                    if (current.object.isChecked()) {
                        current.object.setChecked(false);
                        oldIndexToBeUnSelected = i;
                    }
                }

                if ((current.object.getDiscountGroupId() == discountObject.getDiscountGroupId()) &&
                        (current.object.getId() == discountObject.getId())) {
                    current.object.setChecked(true);
                    newIndexToBeSelected = i;
                }

                // The scan stops once one unchecked row and the tapped row have both been found.
                if ((oldIndexToBeUnSelected != -1) && (newIndexToBeSelected != -1))
                    break;
            }
        }

        // Each changed index, including -1 when nothing was found, is redrawn by a separate posted
        // notification.
        notifyChange(oldIndexToBeUnSelected);
        notifyChange(newIndexToBeSelected);
        notifyChange(sectionIndex);
    }

    /**
     * Posting runs `notifyItemChanged` in a later main-thread message, outside the current
     * check-change callback. RecyclerView rejects change notifications while it is computing a
     * layout or scrolling.
     */
    private void notifyChange(int index) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> notifyItemChanged(index));
    }

    /**
     * The bottom spacer is full width and twice the `item_view_image_60x60` dimension tall.
     */
    private View getEmptyItemView() {
        View view = new View(context);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.item_view_image_60x60) * 2);
        view.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * A full-width LinearLayout holding one centered MenuProgressBar. Its height is later
     * stretched by `handleProgress`.
     */
    private View getProgressView() {
        LinearLayout itemView = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(layoutParams);

        MenuProgressBar menuProgressBar = new MenuProgressBar(context);
        menuProgressBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) menuProgressBar.getLayoutParams()).gravity = Gravity.CENTER;

        itemView.addView(menuProgressBar);
        return itemView;
    }

    /**
     * The hero image row. Its height is two thirds of the screen width; for example, a width of
     * 1080 gives 720.
     */
    private class ImageViewHolder extends RecyclerView.ViewHolder {

        public ImageViewHolder() {
            super(new MenuNetworkImageView(context));
            int height = (Utils.getScreenWidth() * 2) / 3;
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    height);
            itemView.setLayoutParams(layoutParams);
            ((MenuNetworkImageView) itemView).setRectangleShapeImage();
            ((MenuNetworkImageView) itemView).useHeroOverlay();
        }

        public void setImageUrl(String imageUrl) {
            this.setImageUrl(imageUrl, false);
        }

        public void setImageUrl(String imageUrl, boolean focusAnimation) {
            ((MenuNetworkImageView) itemView).setImageUrl(imageUrl, focusAnimation);
        }
    }

    private class HeadingViewHolder extends RecyclerView.ViewHolder {

        /**
         * Replaced with a new view each time conditions are set up.
         */
        private DiscountConditionSectionView discountConditionSectionView;

        HeadingViewHolder() {
            super(new DefaultHeadingView(context));
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(layoutParams);
            ((DefaultHeadingView) itemView).setBackgroundColor(ResourceManager.getBackgroundDefault(context));
        }

        public void setTitle(String title) {
            ((DefaultHeadingView) itemView).setTitle(title);
        }

        public void setDescription(String description) {
            ((DefaultHeadingView) itemView).setDescription(description);
        }

        public void setInfo(String info) {
            ((DefaultHeadingView) itemView).setInfo(info);
        }

        public void updateDiscountConditionSection(DiscountItem discountItem) {
            // Clears the extra info on a null item or an empty condition list, so recycled holders
            // do not keep old conditions.
            if (discountItem == null || CollectionUtils.isEmpty(discountItem.getDiscountConditions())) {
                removeDiscountConditionView();
            } else {
                setupDiscountConditionView(discountItem);
            }
        }

        private void updateDiscountTagSection(DiscountItem discountItem) {
            if (discountItem != null && discountItem.getDiscountPrimaryTag() != null) {
                ((DefaultHeadingView) itemView).setPrimaryTag(discountItem.getDiscountPrimaryTag());
            } else {
                ((DefaultHeadingView) itemView).removePrimaryTag();
            }
        }

        /**
         * Marks every condition fulfilled on the model objects themselves, so the flag stays set
         * after this view is gone. A new DiscountConditionSectionView is then attached as the
         * heading's additional info.
         */
        private void setupDiscountConditionView(DiscountItem discountItem) {
            // All conditions are shown as fulfilled
            for (DiscountCondition discountCondition : discountItem.getDiscountConditions()) {
                discountCondition.setFulFilled(true);
            }
            discountConditionSectionView = new DiscountConditionSectionView(context);
            discountConditionSectionView.setMarginEnd(0);
            discountConditionSectionView.setDiscountConditions(discountItem.getDiscountConditions());
            ((DefaultHeadingView) itemView).setAdditionalInfo(discountConditionSectionView);
        }

        private void removeDiscountConditionView() {
            ((DefaultHeadingView) itemView).removeAdditionalInfo();
        }
    }

    /**
     * Group header row, with a top margin taken from `R.dimen.margin_8` and the default
     * background.
     */
    private class SectionViewHolder extends RecyclerView.ViewHolder {

        SectionViewHolder() {
            super(new SectionView(context, 0));
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(layoutParams);
            ((RecyclerView.LayoutParams) itemView.getLayoutParams()).topMargin =
                    context.getResources().getDimensionPixelSize(R.dimen.margin_8);
            itemView.setBackgroundColor(ResourceManager.getBackgroundDefault(context));

            ((SectionView) itemView).setDividerStyle(1);
        }

        public void setTitle(String title) {
            ((SectionView) itemView).setTitle(title);
        }

        public void setDescription(String description) {
            ((SectionView) itemView).setDescription(description);
        }

        public void setError(boolean hasError) {
            ((SectionView) itemView).setError(hasError);
        }
    }

    /**
     * Wraps a CheckComboView. Every setter forwards to that view.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        ItemViewHolder() {
            super(new CheckComboView(context));
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(layoutParams);
            itemView.setBackgroundColor(ResourceManager.getBackgroundDefault(context));
            ((CheckComboView) itemView).setDividerStyle(2);
        }

        public void setTitle(String title) {
            ((CheckComboView) itemView).setTitle(title);
        }

        public void setTitleContentDescription(String contentDescription) {
            ((CheckComboView) itemView).setTitleContentDescription(contentDescription);
        }

        public void setDescription(String description) {
            ((CheckComboView) itemView).setDescription(description);
        }

        public void setImageUrl(String imageUrl) {
            ((CheckComboView) itemView).setImageUrl(imageUrl);
        }

        public void setOnCheckChanged(CheckboxSelectView.OnCheckChangedListener onCheckChanged) {
            ((CheckComboView) itemView).setOnCheckChanged(onCheckChanged);
        }

        public void setOnCustomizeClickListener(View.OnClickListener onCustomizeClickListener) {
            ((CheckComboView) itemView).setOnCustomizeClickListener(onCustomizeClickListener);
        }

        public void setCustomizeButtonContentDescription(String contentDescription) {
            ((CheckComboView) itemView).setCustomizeButtonContentDescription(contentDescription);
        }

        public void setCheckable(boolean isCheckable) {
            ((CheckComboView) itemView).setCheckable(isCheckable);
        }

        public void setChecked(boolean isChecked) {
            ((CheckComboView) itemView).setChecked(isChecked);
        }

        public void setData(DiscountObject discountObject) {
            ((CheckComboView) itemView).setData(discountObject);
        }

        public void setCheckBoxContentDescription(String contentDescription) {
            ((CheckComboView) itemView).setCheckBoxContentDescription(contentDescription);
        }
    }

    /**
     * Int codes for `getItemViewType`. They must be distinct, because `toViewType` returns the
     * first enum whose code matches.
     */
    private enum ViewType {
        IMAGE(0),
        HEADING(1),
        SECTION(2),
        ITEM(3),
        EMPTY(4),
        PROGRESS(5);

        int type;

        ViewType(int type) {
            this.type = type;
        }

        public int toInt() {
            return this.type;
        }

        /**
         * Unknown codes fall back to EMPTY, so they get a blank spacer holder.
         */
        public static ViewType toViewType(int value) {
            for (ViewType viewType : values()) {
                if (viewType.type == value)
                    return viewType;
            }
            return EMPTY;
        }
    }


    /**
     * One row model. SECTION rows carry a group, and ITEM rows carry an object plus its group id.
     */
    private class DataItem {
        private long discountGroupId;
        private ViewType viewType;
        private DiscountGroup discountGroup;
        private DiscountObject object;
        private boolean isSectionWithError;

        public DataItem(ViewType viewType) {
            this.viewType = viewType;
        }

        public DataItem addDiscountObject(DiscountGroup discountGroup) {
            this.discountGroup = discountGroup;
            return this;
        }

        /**
         * Also writes the group id onto the DiscountObject itself. `updateSelection` relies on
         * that id to find an object's siblings and its section.
         */
        public DataItem addItem(DiscountObject object, long discountGroupId) {
            this.object = object;
            this.object.setDiscountGroupId(discountGroupId);
            this.discountGroupId = discountGroupId;
            return this;
        }

        public DataItem setSectionWithError(boolean error) {
            this.isSectionWithError = error;
            return this;
        }

        /**
         * Only the view type is compared, so every SECTION row equals every other one. This is
         * what lets `indexOf(new DataItem(...))` find the first row of a kind.
         */
        @Override
        public boolean equals(Object object) {
            return (object instanceof DataItem) && (this.viewType == ((DataItem) object).viewType);
        }
    }

    /**
     * Callbacks to the host. The adapter checks for null before each call, so passing null turns
     * them off.
     */
    public interface Interaction {
        void onCustomizeItem(DiscountObject discountObject);

        void onItemCheckChanged();

        void onSlideToErrorPosition(int position);
    }
}
