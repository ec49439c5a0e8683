/*
 * A horizontal, scrolling strip of discount conditions built as a RecyclerView. The strip is added
 * only when the list holds something other than specific-venue conditions. setDiscountConditions
 * swaps the list and rebuilds the strip. update pushes the current list to the existing adapter.
 * Spacing between items comes from an item decoration that draws nothing but leaves margin_8 after
 * each item and marginEnd after the last, mirrored for right-to-left layouts.
 */
package com.dorrifen.menuwhite.views.molecules.discount;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.adapters.discounts.DiscountConditionsAdapter;
import com.dorrifen.sdk.models.DiscountCondition;

import java.util.ArrayList;
import java.util.List;

public class DiscountConditionSectionView extends FrameLayout {

    /**
     * Read inside the decoration on every layout pass, so setMarginEnd affects later layouts
     * without rebuilding the strip.
     */
    private int marginEnd = getResources().getDimensionPixelSize(R.dimen.margin_22);
    private RecyclerView recyclerView;
    private DiscountConditionsAdapter discountConditionsAdapter;
    /**
     * Empty until setDiscountConditions is called, so constructing the view adds no strip.
     */
    private List<DiscountCondition> discountConditions = new ArrayList<>();

    public DiscountConditionSectionView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public DiscountConditionSectionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DiscountConditionSectionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The list is filtered in place by initViews, so the caller's list loses specific-venue
     * entries. Each call replaces the strip of the call before.
     */
    public void setDiscountConditions(List<DiscountCondition> discountConditions) {
        this.discountConditions = discountConditions;
        // Removes the previous strip before building a new one, so strips do not pile up.
        removeView(recyclerView);
        initViews();
    }

    public void setMarginEnd(int marginEnd) {
        this.marginEnd = marginEnd;
    }

    protected void initViews() {
        // Type ids are one-based against the enum ordinals: an id of SPECIFIC_VENUE.ordinal() + 1
        // is dropped.
        discountConditions.removeIf(condition -> (condition.getTypeId() - 1) == DiscountCondition.Type.SPECIFIC_VENUE.ordinal());
        // When nothing remains after the filter, no strip is added, and recyclerView still refers
        // to the strip that was last built.
        if (!CollectionUtils.isEmpty(discountConditions)) {
            discountConditionsAdapter = new DiscountConditionsAdapter(getContext(), discountConditions);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView = new RecyclerView(getContext());
            int horizontalPadding = (int) getResources().getDimension(R.dimen.margin_24);
            recyclerView.setPaddingRelative(horizontalPadding, 0, horizontalPadding, 0);
            // Lets items scroll into the 24-unit side padding instead of being clipped at it.
            recyclerView.setClipToPadding(false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(getItemEndDividerDecoration());
            recyclerView.setAdapter(discountConditionsAdapter);
            addView(recyclerView);
        }
    }

    public void setStartPadding(int padding) {
        if (recyclerView != null) {
            // Only the start padding comes from the argument; top, end and bottom are taken from
            // this container's padding, not from the strip's.
            recyclerView.setPaddingRelative(padding, getPaddingTop(), getPaddingEnd(), getPaddingBottom());
        }
    }

    public void update() {
        // Skipped for an empty list; otherwise the adapter built by initViews must exist.
        if (!CollectionUtils.isEmpty(discountConditions)) {
            discountConditionsAdapter.setConditions(discountConditions);
        }
    }

    public boolean isAllConditionsFulFilled() {
        // Returns true for an empty list, since allMatch holds vacuously.
        return discountConditions.stream().allMatch(DiscountCondition::isFulFilled);
    }

    private DividerItemDecoration getItemEndDividerDecoration() {
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                int offset;

                // Example: with 3 items, position 2 gets marginEnd, 22 units by default, and
                // positions 0 and 1 get margin_8.
                if (position == parent.getAdapter().getItemCount() - 1) {
                    offset = marginEnd;
                } else {
                    offset = getResources().getDimensionPixelSize(R.dimen.margin_8);
                }
                // Puts the gap on the left in right-to-left layouts, which is the visual end of
                // the item.
                if (isRTL()) {
                    outRect.left = offset;
                } else {
                    outRect.right = offset;
                }
            }
        };
        // The transparent drawable keeps the spacing but draws no visible divider line.
        dividerItemDecoration.setDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dividerItemDecoration;
    }

    protected boolean isRTL() {
        Configuration config = getResources().getConfiguration();
        return config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
