/*
 * Builds a row of order-type filter buttons (dine-in, takeout, delivery, catering, foodspot) from
 * an inflated layout. Each button gets a brand icon pair with a theme drawable, a localized title,
 * and a click handler that forwards to one registered OnFilterClickListener. Callers can show or
 * hide each button, mark dine-in, takeout or delivery as activated, and set weights on the inner
 * LinearLayout. All buttons are kept in the filters array, which both the activation methods and
 * the padding computation in onMeasure walk. So initViews, which every constructor calls, must run
 * before any other method.
 */
package com.dorrifen.menuwhite.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.utils.Utils;
import com.dorrifen.menuwhite.viewmodels.branding.AssetsHelper;
import com.dorrifen.sdk.brandresources.BrandResourceManager;
import com.dorrifen.sdk.resources.StringResourceManager;

import java.util.Arrays;

public class OrderTypeFiltersComponent extends ConstraintLayout {

    /**
     * Titles are read from this only in initViews, so they are not refreshed after construction.
     */
    private StringResourceManager resources = StringResourceManager.get();
    private final BrandResourceManager brandResourceManager = BrandResourceManager.get();

    /**
     * Inner LinearLayout holding the buttons; it receives the background, padding and weight sum,
     * and hiding it hides the whole row.
     */
    private LinearLayout rootFilter;

    /**
     * Null until setOnFilterClickListener is called; every click handler checks for null, so
     * clicks before then do nothing.
     */
    private OnFilterClickListener listener;

    private OrderTypeFilterButton dineInFilter;
    private OrderTypeFilterButton takeoutFilter;
    private OrderTypeFilterButton deliveryFilter;
    private OrderTypeFilterButton cateringDeliveryFilter;
    private OrderTypeFilterButton foodspotFilter;
    /**
     * Walked by the set...Active methods to clear activation and by setFilterWidth, which uses its
     * length as the item count.
     */
    private OrderTypeFilterButton[] filters;

    public OrderTypeFiltersComponent(Context context) {
        super(context);
        initViews(context);
    }

    public OrderTypeFiltersComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public OrderTypeFiltersComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Inflating with this as root attaches the layout's children to this component, so the
     * returned view is this component and the lookups below search those new children.
     */
    private void initViews(Context context) {
        View view = inflate(context, R.layout.view_order_type_filters, this);
        rootFilter = view.findViewById(R.id.order_type_filter_component_root);
        rootFilter.setBackgroundColor(ResourceManager.getBackgroundDefault(getContext()));

        final AssetsHelper assetsHelper = new AssetsHelper();

        dineInFilter = view.findViewById(R.id.dine_in_filter);
        // Each button is given two brand assets looked up by name, the second with an _inactive
        // suffix, plus a drawable resolved from a theme attribute.
        assetsHelper.loadRemoteDrawable(
                dineInFilter,
                getExternalIcon("dinein"),
                getExternalIcon("dinein_inactive"),
                ResourceManager.getDrawableResource(getContext(), R.attr.iconLargeDineInFilter)
        );

        dineInFilter.setTitle(resources.getString("dine_in"));
        // The listener field is read at click time, so a listener set after construction still
        // receives clicks.
        dineInFilter.setOnClickListener(view1 -> {
            if (null != listener)
                listener.onDineInFilterClick();
        });

        // The content description is set on the title text view rather than on the button itself.
        dineInFilter.getTitleTextView().setContentDescription(context.getString(R.string.content_order_type_dine_in));

        takeoutFilter = view.findViewById(R.id.takeout_filter);
        assetsHelper.loadRemoteDrawable(
                takeoutFilter,
                getExternalIcon("takeout"),
                getExternalIcon("takeout_inactive"),
                ResourceManager.getDrawableResource(getContext(), R.attr.iconLargeTakeoutFilter)
        );
        takeoutFilter.setTitle(resources.getString("takeout"));
        takeoutFilter.setOnClickListener(view1 -> {
            if (null != listener)
                listener.onTakeoutFilterClick();
        });

        takeoutFilter.getTitleTextView().setContentDescription(context.getString(R.string.content_order_type_takeout));

        deliveryFilter = view.findViewById(R.id.delivery_filter);
        assetsHelper.loadRemoteDrawable(
                deliveryFilter,
                getExternalIcon("delivery"),
                getExternalIcon("delivery_inactive"),
                ResourceManager.getDrawableResource(getContext(), R.attr.iconLargeDeliveryFilter)
        );
        deliveryFilter.setTitle(resources.getString("delivery"));
        deliveryFilter.setOnClickListener(view1 -> {
            if (null != listener)
                listener.onDeliveryFilterClick();
        });

        deliveryFilter.getTitleTextView().setContentDescription(context.getString(R.string.content_order_type_delivery));

        cateringDeliveryFilter = view.findViewById(R.id.delivery_catering_filter);
        assetsHelper.loadRemoteDrawable(
                cateringDeliveryFilter,
                getExternalIcon("catering"),
                getExternalIcon("catering_inactive"),
                ResourceManager.getDrawableResource(getContext(), R.attr.iconLargeCateringDeliveryFilter)
        );
        cateringDeliveryFilter.setTitle(resources.getString("order_type_cta_catering"));
        cateringDeliveryFilter.setOnClickListener(view1 -> {
            if (null != listener)
                listener.onCateringDeliveryClick();
        });

        foodspotFilter = view.findViewById(R.id.foodspot_filter);
        assetsHelper.loadRemoteDrawable(
                foodspotFilter,
                getExternalIcon("foodspot"),
                getExternalIcon("foodspot_inactive"),
                ResourceManager.getDrawableResource(getContext(), R.attr.iconLargeFoodspotFilter)
        );
        foodspotFilter.setTitle(resources.getString("foodspot"));
        foodspotFilter.setOnClickListener(view1 -> {
            if (null != listener)
                listener.onFoodspotFilterClick();
        });

        foodspotFilter.getTitleTextView().setContentDescription(context.getString(R.string.content_order_type_foodspot));


        cateringDeliveryFilter = view.findViewById(R.id.delivery_catering_filter);
        assetsHelper.loadRemoteDrawable(
                cateringDeliveryFilter,
                getExternalIcon("catering"),
                getExternalIcon("catering_inactive"),
                ResourceManager.getDrawableResource(getContext(), R.attr.iconLargeCateringDeliveryFilter)
        );
        cateringDeliveryFilter.setTitle(resources.getString("order_type_cta_catering"));
        cateringDeliveryFilter.setOnClickListener(view1 -> {
            if (null != listener)
                listener.onCateringDeliveryClick();
        });

        cateringDeliveryFilter.getTitleTextView().setContentDescription(context.getString(R.string.content_order_type_catering));

        // Built last, after every button field is assigned, so the array holds the final
        // references.
        filters = new OrderTypeFilterButton[] {
                dineInFilter,
                takeoutFilter,
                deliveryFilter,
                cateringDeliveryFilter,
                foodspotFilter,
                cateringDeliveryFilter
        };
    }

    /**
     * Replaces any previous listener; passing null stops clicks from being forwarded.
     */
    public void setOnFilterClickListener(OnFilterClickListener listener) {
        this.listener = listener;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden button frees its space in the row; the other
     * visibility setters follow the same rule.
     */
    public void setDineInFilterVisible(boolean visible) {
        dineInFilter.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTakeoutFilterVisible(boolean visible) {
        takeoutFilter.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setDeliveryFilterVisible(boolean visible) {
        deliveryFilter.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setFoodspotFilterVisible(boolean visible) {
        foodspotFilter.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setCateringDeliveryFilterVisible(boolean visible) {
        cateringDeliveryFilter.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Hides or shows the inner LinearLayout and with it every button at once.
     */
    public void setRootFilterSectionVisible(boolean visible) {
        rootFilter.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Clears activation on every entry in filters, then activates dine-in only when isActive is
     * true. After this call at most one button is activated, and passing false leaves none
     * activated.
     */
    public void setDineInActive(boolean isActive) {

        Arrays.stream(filters).forEach(filter -> setActivated(filter, false));

        if (isActive)
            setActivated(dineInFilter, true);
    }

    /**
     * Same clear-then-set pattern as setDineInActive, applied to takeout.
     */
    public void setTakeoutActive(boolean isActive) {
        Arrays.stream(filters).forEach(filter -> setActivated(filter, false));

        if (isActive)
            setActivated(takeoutFilter, true);
    }

    /**
     * Same clear-then-set pattern as setDineInActive, applied to delivery.
     */
    public void setDeliveryActive(boolean isActive) {
        Arrays.stream(filters).forEach(filter -> setActivated(filter, false));

        if (isActive)
            setActivated(deliveryFilter, true);
    }


    /**
     * Uses View.setActivated, which switches the button's activated state used by state-list
     * resources.
     */
    private void setActivated(OrderTypeFilterButton filterButton, boolean isActive) {
        filterButton.setActivated(isActive);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Padding is recomputed after the normal measure on every pass; it uses the screen width
        // rather than the measure specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        setFilterWidth();
    }

    /**
     * Spreads the width left over after count icons across count + 1 gaps and uses half a gap as
     * start and end padding. For example, with a 1080 px screen, a 120 px icon and count 6: 1080 -
     * 720 = 360, and 360 / 7 = 51 after integer division. Each side then gets 25 px, and the top
     * and bottom both use margin_16.
     */
    private void setFilterWidth() {
        int itemSize = getContext().getResources().getDimensionPixelSize(R.dimen.order_type_filter_image_size);
        int count = filters.length;

        int availableSpace = Utils.getScreenWidth() - (itemSize * count);
        int spaceForMargins = availableSpace / (count + 1);

        int verticalPadding = getContext().getResources().getDimensionPixelSize(R.dimen.margin_16);

        rootFilter.setPaddingRelative(
                spaceForMargins / 2,
                verticalPadding,
                spaceForMargins / 2,
                verticalPadding
        );
    }

    /**
     * Looks up a brand asset by name for this context; the result goes straight to AssetsHelper.
     */
    private String getExternalIcon(final String iconName) {
        return brandResourceManager.getAsset(getContext(), iconName);
    }

    /**
     * One callback per button, each fired only from that button's click handler; the catering
     * button calls onCateringDeliveryClick.
     */
    public interface OnFilterClickListener {
        void onDineInFilterClick();
        void onTakeoutFilterClick();
        void onDeliveryFilterClick();
        void onFoodspotFilterClick();
        void onCateringDeliveryClick();
    }

    /**
     * Sets the weight sum of the inner LinearLayout; use it together with setViewWeight on its
     * children.
     */
    public void setRootWeight(int weightSum) {
        rootFilter.setWeightSum(weightSum);
    }

    /**
     * Replaces the view's layout params with new WRAP_CONTENT LinearLayout params carrying the
     * weight, so any margins or sizes set earlier are dropped. The weight only takes effect when
     * the view's parent is a LinearLayout such as rootFilter.
     */
    public void setViewWeight(View view, float weight) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.weight = weight;

        view.setLayoutParams(layoutParams);
    }

    /**
     * These getters expose the button instances so callers can change them directly.
     */
    public OrderTypeFilterButton getDineInFilter() {
        return dineInFilter;
    }

    public OrderTypeFilterButton getTakeoutFilter() {
        return takeoutFilter;
    }

    public OrderTypeFilterButton getDeliveryFilter() {
        return deliveryFilter;
    }

    public OrderTypeFilterButton getFoodspotFilter() {
        return foodspotFilter;
    }

    public OrderTypeFilterButton getCateringDeliveryFilter() {
        return cateringDeliveryFilter;
    }
}
