/*
 * Adds snapping to the base list by attaching a LinearSnapHelper in init. Each instance attaches
 * exactly one helper, once; attaching a second helper to the same RecyclerView throws.
 */
package com.dorrifen.menuwhite.views.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSnapHelper;

/**
 * Home list of wide cards (receipts, gift cards) that snaps to the nearest card after a swipe.
 */
public class VenueListView extends ListView {

    public VenueListView(Context context) {
        super(context);
        init();
    }

    public VenueListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        new LinearSnapHelper().attachToRecyclerView(recyclerView);
    }
}
