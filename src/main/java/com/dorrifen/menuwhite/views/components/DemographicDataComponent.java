/*
 * A vertical row whose inflated layout supplies a label, a value and a divider. init looks the
 * three up once, and every setter just forwards to one of them. Every constructor runs init, so
 * the setters can rely on the views having been found as long as the layout keeps those ids.
 */
package com.dorrifen.menuwhite.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.views.elements.dividerview.DividerView;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;

/**
 * Row with a demographic field's label above its current value and a divider below.
 */
public class DemographicDataComponent extends LinearLayout {

    private MenuTextView titleText;
    private MenuTextView valueText;
    private DividerView divider;

    public DemographicDataComponent(Context context) {
        super(context);
        init();
    }

    public DemographicDataComponent(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DemographicDataComponent(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_demographic_data_component, this);
        titleText = findViewById(R.id.text_view_title);
        valueText = findViewById(R.id.text_view_description);
        divider = findViewById(R.id.divider_view);
        // Label and value get different text styles by number, passed on unchanged to
        // MenuTextView.
        titleText.setTextViewStyle(11);
        valueText.setTextViewStyle(4);
    }

    public void setTitle(@Nullable String title) {
        titleText.setText(title);
    }

    public void setValue(@Nullable String value) {
        valueText.setText(value);
    }

    /**
     * Label and value carry separate content descriptions, so each can be announced on its own.
     */
    public void setLabelContentDescription(@Nullable String contentDescription) {
        titleText.setContentDescription(contentDescription);
    }

    public void setValueContentDescription(@Nullable String contentDescription) {
        valueText.setContentDescription(contentDescription);
    }

    /**
     * The style number goes to DividerView unchanged.
     */
    public void setDividerViewStyle(int style) {
        divider.setStyle(style);
    }
}
