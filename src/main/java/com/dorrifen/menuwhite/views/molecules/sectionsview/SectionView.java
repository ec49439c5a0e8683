/*
 * Inflates view_section into a vertical LinearLayout with a title, a description and a divider.
 * init applies one of two title styles, depending on the constructor's style value, and pads the
 * content for style 1. init then records the resulting title colour in titleColor. That stored
 * colour is shared by setTitleTextColor, which updates it, and by setError, which restores it when
 * the error is cleared. The description is hidden whenever it is empty, so the header shrinks to
 * its title.
 */
package com.dorrifen.menuwhite.views.molecules.sectionsview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.views.elements.dividerview.DividerView;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;

/**
 * Section header of a list: an upper-case title with an optional description and a divider
 * below. Style 1 is the compact form used for filter chips. setError colours the texts red.
 */
public class SectionView extends LinearLayout {

    private LinearLayout contentContainer;
    private MenuTextView textViewTitle;
    private MenuTextView textViewDescription;
    private DividerView divider;
    /**
     * Holds the title's normal colour. init captures it after the style is applied, and
     * setTitleTextColor replaces it. setError(false) reads it back.
     */
    private int titleColor;

    public SectionView(Context context, int style) {
        super(context);
        init(style);
    }

    public SectionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(0);
    }

    public SectionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(0);
    }

    private void init(int style) {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_section, this);
        contentContainer = findViewById(R.id.layout_content_container);
        textViewTitle = findViewById(R.id.text_view_title);
        textViewDescription = findViewById(R.id.text_view_description);
        divider = findViewById(R.id.divider_view);

        // Any style other than 1 gets the second title style. The AttributeSet constructors always
        // pass 0, so a section declared in a layout file never gets the compact form.
        textViewTitle.setTextViewStyle(style == 1 ? 12 : 13);
        textViewTitle.setAllCaps(true);
        textViewDescription.setTextViewStyle(11);
        // Must run after setTextViewStyle so that the captured colour is the one the style
        // produced; it is also read before any error colour could be applied.
        titleColor = textViewTitle.getCurrentTextColor();
        if (style == 1) {
            // Style 1 pads all four sides of the content container by margin_8.
            int padding = getResources().getDimensionPixelSize(R.dimen.margin_8);
            contentContainer.setPadding(padding, padding, padding, padding);
        }
        // Hides the description until a non-empty one is set.
        setDescription(null);
    }

    public void setTitle(@Nullable String title) {
        textViewTitle.setText(title);
    }

    public void setTitleContentDescription(@Nullable String contentDescription) {
        textViewTitle.setContentDescription(contentDescription);
    }

    public void setTitleTextAllCaps(boolean allCaps) {
        textViewTitle.setAllCaps(allCaps);
    }

    /**
     * Storing the colour as well as applying it means a later setError(false) returns to this
     * colour rather than the one from init.
     */
    public void setTitleTextColor(int color) {
        titleColor = color;
        textViewTitle.setTextColor(color);
    }

    public void setTitleNumberOfLines(int lines) {
        textViewTitle.setMaxLines(lines);
    }

    public void setTitleEllipsize() {
        textViewTitle.setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setDescription(@Nullable String description) {
        textViewDescription.setText(description);
        // Null and empty strings both collapse the view to GONE, so no blank line is left under
        // the title.
        textViewDescription.setVisibility(TextUtils.isEmpty(description) ? GONE : VISIBLE);
    }

    public void setDescriptionContentDescription(@Nullable String contentDescription) {
        textViewDescription.setContentDescription(contentDescription);
    }

    /**
     * Marks the section, for example a required choice not yet made; false restores the colours.
     */
    public void setError(boolean hasError) {
        // The title toggles between the error colour and titleColor. The description style is
        // reapplied on every call, but a description colour is set here only when hasError is
        // true; with false, no description colour is set.
        int errorColor = ContextCompat.getColor(getContext(), R.color.menu_input_error);
        textViewTitle.setTextColor(hasError ? errorColor : titleColor);
        textViewDescription.setTextViewStyle(11);
        if (hasError) {
            textViewDescription.setTextColor(errorColor);
        }
    }

    public void setDividerStyle(int style) {
        divider.setStyle(style);
    }
}
