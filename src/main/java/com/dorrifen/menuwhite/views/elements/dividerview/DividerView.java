/*
 * Vertical layout holding one line view in the default line colour, menu_divider_height tall,
 * whose start and end margins make up the style. The int constructor takes a style, while both XML
 * constructors always use the full-width style. setStyle may be called again at any time. A hiding
 * style sets this view GONE and leaves the margins as they were, and a showing style makes it
 * VISIBLE again.
 */
package com.dorrifen.menuwhite.views.elements.dividerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.utils.ResourceManager;

/**
 * Thin horizontal line under a row. Styles: 0 hides it, 1 indents it from the start, 2 runs it
 * across the full width, 3 indents it from both sides. Any other value hides it as well.
 */
public class DividerView extends LinearLayout {

    private static final int STYLE_NONE = 0;
    private static final int STYLE_INSET_START = 1;
    private static final int STYLE_FULL = 2;
    private static final int STYLE_INSET = 3;

    private View line;

    public DividerView(Context context, int style) {
        super(context);
        init();
        setStyle(style);
    }

    public DividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        setStyle(STYLE_FULL);
    }

    public DividerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        setStyle(STYLE_FULL);
    }

    private void init() {
        setOrientation(VERTICAL);
        line = new View(getContext());
        line.setBackgroundColor(ResourceManager.getLineDefault(getContext()));
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.menu_divider_height)));
    }

    public void setStyle(int style) {
        int inset = getResources().getDimensionPixelSize(R.dimen.margin_24);
        LayoutParams params = (LayoutParams) line.getLayoutParams();
        switch (style) {
            case STYLE_INSET_START:
                params.setMarginStart(inset);
                params.setMarginEnd(0);
                break;
            case STYLE_FULL:
                params.setMarginStart(0);
                params.setMarginEnd(0);
                break;
            case STYLE_INSET:
                params.setMarginStart(inset);
                params.setMarginEnd(inset);
                break;
            default:
                // Returns before setLayoutParams, so the earlier margins stay in place if a later
                // style shows the line again.
                setVisibility(GONE);
                return;
        }
        line.setLayoutParams(params);
        setVisibility(VISIBLE);
    }
}
