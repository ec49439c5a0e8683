/*
 * Holds the title, description and divider that all headings share, and the setters that fill
 * them. A subclass constructor must call initViews before any other method, because the fields
 * stay null until it inflates the layout and looks them up. Each text setter writes the text and
 * hides the view when the text is null or empty.
 */
package com.dorrifen.menuwhite.views.molecules.headingviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.views.elements.dividerview.DividerView;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;

/**
 * Base of the heading molecules: a title, a description under it and a divider at the bottom.
 * The title and description are hidden while empty. MenuScrollView moves the title of the first
 * heading it finds into the action bar.
 */
public abstract class HeadingView extends LinearLayout {

    /**
     * Set by initViews and protected so subclasses such as DefaultHeadingView can set text and
     * movement methods directly.
     */
    protected MenuTextView textViewTitle;
    protected MenuTextView textViewDescription;
    protected DividerView divider;

    public HeadingView(Context context) {
        super(context);
    }

    public HeadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates the subclass layout, which holds text_view_title, text_view_description and
     * divider_view, and applies the text styles.
     */
    protected void initViews(int layoutId, int titleStyle, int descriptionStyle) {
        setOrientation(VERTICAL);
        // Attaches the inflated layout to this view, so the findViewById calls below search inside
        // it.
        inflate(getContext(), layoutId, this);
        textViewTitle = findViewById(R.id.text_view_title);
        textViewDescription = findViewById(R.id.text_view_description);
        divider = findViewById(R.id.divider_view);
        textViewTitle.setTextViewStyle(titleStyle);
        textViewDescription.setTextViewStyle(descriptionStyle);
        // Clears both texts so a new heading starts with title and description hidden.
        setTitle(null);
        setDescription(null);
    }

    public void setTitle(@Nullable String title) {
        textViewTitle.setText(title);
        textViewTitle.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    /**
     * TextView stores null text as an empty string, so after setTitle(null) this returns "" rather
     * than null.
     */
    public String getTitle() {
        return textViewTitle.getText().toString();
    }

    public void setDescription(@Nullable String description) {
        textViewDescription.setText(description);
        textViewDescription.setVisibility(TextUtils.isEmpty(description) ? GONE : VISIBLE);
    }

    public String getDescription() {
        return textViewDescription.getText().toString();
    }

    public void setTitleContentDescription(@Nullable String contentDescription) {
        textViewTitle.setContentDescription(contentDescription);
    }

    public String getTitleContentDescription() {
        // Unlike the text getters, this returns null when no content description was set.
        return toString(textViewTitle.getContentDescription());
    }

    public void setDescriptionContentDescription(@Nullable String contentDescription) {
        textViewDescription.setContentDescription(contentDescription);
    }

    public String getDescriptionContentDescription() {
        return toString(textViewDescription.getContentDescription());
    }

    public void setDividerStyle(int style) {
        divider.setStyle(style);
    }

    @Nullable
    private static String toString(@Nullable CharSequence text) {
        return text != null ? text.toString() : null;
    }
}
