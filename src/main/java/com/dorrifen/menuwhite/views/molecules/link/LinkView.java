/*
 * Shows one text link row with a divider under it; the owner sets the text and handles clicks.
 */
package com.dorrifen.menuwhite.views.molecules.link;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.views.elements.dividerview.DividerView;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;

/**
 * Row holding a single text link in the accent colour, with a divider below.
 */
public class LinkView extends LinearLayout {

    private MenuTextView textViewLink;
    private DividerView divider;

    public LinkView(Context context) {
        super(context);
        init();
    }

    public LinkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * All three constructors run init, so the view works whether it is built in code or inflated
     * from XML with or without a style attribute.
     */
    public LinkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_link, this);
        textViewLink = findViewById(R.id.text_view_link);
        divider = findViewById(R.id.divider_view);
        textViewLink.setTextViewStyle(22);
        // The divider starts in style 0 and keeps it until setDividerStyle replaces it.
        divider.setStyle(0);
    }

    public void setTitle(@Nullable String title) {
        textViewLink.setText(title);
    }

    public void setDividerStyle(int style) {
        divider.setStyle(style);
    }
}
