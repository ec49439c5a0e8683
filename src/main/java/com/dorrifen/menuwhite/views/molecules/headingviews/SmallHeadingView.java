/*
 * Builds a heading from view_small_heading with title style 3 and description style 7. Both
 * constructors inflate it the same way, so code and XML give the same view.
 */
package com.dorrifen.menuwhite.views.molecules.headingviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.dorrifen.menuwhite.R;

/**
 * Small heading for a block inside a screen, such as an address: a short title over its
 * description.
 */
public class SmallHeadingView extends HeadingView {

    public SmallHeadingView(Context context) {
        super(context);
        initViews(R.layout.view_small_heading, 3, 7);
    }

    public SmallHeadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(R.layout.view_small_heading, 3, 7);
    }
}
