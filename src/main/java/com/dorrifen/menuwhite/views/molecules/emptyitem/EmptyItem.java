/*
 * Builds an empty full-width row for a RecyclerView, with the height the caller gives in pixels;
 * it draws nothing and holds no children.
 */
package com.dorrifen.menuwhite.views.molecules.emptyitem;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Blank list row of a fixed height, so the last rows can scroll above a floating button.
 */
public class EmptyItem extends LinearLayout {

    public EmptyItem(Context context, int height) {
        super(context);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }
}
