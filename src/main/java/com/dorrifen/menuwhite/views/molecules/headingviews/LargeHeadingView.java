/*
 * Builds a heading from view_large_heading with title style 2 and description style 7. Every
 * constructor inflates it the same way, so a view made in code matches one made from XML.
 */
package com.dorrifen.menuwhite.views.molecules.headingviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.dorrifen.menuwhite.R;

/**
 * Large screen heading: a big title over its description. Style 0 is the only style so far.
 */
public class LargeHeadingView extends HeadingView {

    public LargeHeadingView(Context context, int style) {
        super(context);
        initViews(R.layout.view_large_heading, 2, 7);
    }

    public LargeHeadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(R.layout.view_large_heading, 2, 7);
    }

    public LargeHeadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(R.layout.view_large_heading, 2, 7);
    }
}
