/*
 * Adds side padding and gaps between tiles to the base list. This init runs after ListView's
 * because each class's private init is called from its own constructor. Its gap decoration takes
 * the base class's single decoration slot, so a call to updateDividerItemDecoration would replace
 * it.
 */
package com.dorrifen.menuwhite.views.components;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrifen.menuwhite.R;

/**
 * Home list of medium image tiles (challenges, messages): side padding that the tiles scroll into
 * and a fixed gap between tiles.
 */
public class MediumImageListView extends ListView {

    public MediumImageListView(Context context) {
        super(context);
        init();
    }

    public MediumImageListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        int sidePadding = getResources().getDimensionPixelSize(R.dimen.margin_24);
        int gap = getResources().getDimensionPixelSize(R.dimen.margin_8);
        recyclerView.setPaddingRelative(sidePadding, 0, sidePadding, 0);
        // With clipping off, tiles draw across the padding while scrolling instead of being cut at
        // its edge.
        recyclerView.setClipToPadding(false);
        setItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Every tile but the last gets the gap on its right; with 3 items, positions 0 and
                // 1 get margin_8 and position 2 gets 0, so no gap trails the last tile.
                outRect.right = parent.getChildAdapterPosition(view) < state.getItemCount() - 1 ? gap : 0;
            }
        });
    }
}
