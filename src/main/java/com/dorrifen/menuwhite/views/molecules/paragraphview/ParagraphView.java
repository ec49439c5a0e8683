/*
 * Inflates view_paragraph into a vertical LinearLayout and keeps references to its container,
 * title text and divider so that the setters can reach each child directly. Every constructor runs
 * init before returning, so the children exist before any setter is called. The setters hold no
 * state of their own. Each one writes to exactly one child, so the text, the colour and the
 * content descriptions live only in those child views.
 */
package com.dorrifen.menuwhite.views.molecules.paragraphview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.views.elements.dividerview.DividerView;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;

/**
 * Block of body text with a divider below; setError shows the text in the error colour.
 */
public class ParagraphView extends LinearLayout {

    private LinearLayout container;
    private MenuTextView textViewTitle;
    private DividerView divider;

    public ParagraphView(Context context, int style) {
        super(context);
        init();
    }

    public ParagraphView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ParagraphView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflation must come before the findViewById lookups, because the children exist only once
     * view_paragraph is attached to this view; without it the lookups return null and the first
     * setter throws.
     */
    private void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_paragraph, this);
        container = findViewById(R.id.container);
        textViewTitle = findViewById(R.id.text_view_title);
        divider = findViewById(R.id.divider_view);
        textViewTitle.setTextViewStyle(7);
    }

    public void setTitle(@Nullable String title) {
        textViewTitle.setText(title);
    }

    /**
     * TextView.getText never returns null, so an unset title comes back as an empty string;
     * converting to String drops any styling spans.
     */
    public String getTitle() {
        return textViewTitle.getText().toString();
    }

    public void setTitleContentDescription(@Nullable String contentDescription) {
        textViewTitle.setContentDescription(contentDescription);
    }

    /**
     * Sets the description on the inner container, separate from the title's own description, so
     * the two can be read out differently.
     */
    public void setLayoutContentDescription(@Nullable String contentDescription) {
        container.setContentDescription(contentDescription);
    }

    /**
     * The previous text colour is not stored anywhere in this class, so nothing here can put it
     * back after this call.
     */
    public void setError() {
        textViewTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.menu_input_error));
    }

    public void setDividerStyle(int style) {
        divider.setStyle(style);
    }
}
