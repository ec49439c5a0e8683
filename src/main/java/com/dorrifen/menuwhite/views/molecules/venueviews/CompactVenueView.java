/*
 * Sets vertical orientation before calling VenueView.initViews with the compact layout, so the
 * image and title stack, then styles the title and caps it at one line through setMaxLines.
 */
package com.dorrifen.menuwhite.views.molecules.venueviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.dorrifen.menuwhite.R;

/**
 * Small home tile: an image above a one-line title.
 */
public class CompactVenueView extends VenueView {

    public CompactVenueView(Context context) {
        super(context);
        init();
    }

    public CompactVenueView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        initViews(R.layout.view_compact_venue);
        textviewTitle.setTextViewStyle(6);
        setMaxLines(1);
    }
}
