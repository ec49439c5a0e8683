/*
 * Inflates view_large_venue through VenueView.initViews and adds the info, lower description and
 * tag rows, each of which collapses when given null or empty text. The overlay text goes straight
 * to the inherited image view. viewIsActive applies the base style before writing the tag colour,
 * so the tag ends in the given colour.
 */
package com.dorrifen.menuwhite.views.molecules.venueviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;

/**
 * Large venue or article card: a wide image that can carry an overlay text (e.g. "closed"),
 * then title, info, two description lines and a status tag.
 */
public class LargeVenueView extends VenueView {

    private MenuTextView textViewInfo;
    private MenuTextView textViewDescriptionLower;
    private MenuTextView textViewTag;

    public LargeVenueView(Context context) {
        super(context);
        init();
    }

    public LargeVenueView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        // Orientation is set first, and initViews runs before the lookups below, since those
        // children exist only once the layout is inflated.
        initViews(R.layout.view_large_venue);
        textViewInfo = findViewById(R.id.text_view_info);
        textViewDescriptionLower = findViewById(R.id.text_view_description_lower);
        textViewTag = findViewById(R.id.tag_text);

        textviewTitle.setTextViewStyle(1);
        textviewDescription.setTextViewStyle(7);
        textViewInfo.setTextViewStyle(11);
        textViewDescriptionLower.setTextViewStyle(7);
        textViewTag.setTextViewStyle(12);
        // Lower description and tag start hidden; info stays visible until setInfoText is given
        // null or empty text.
        setTextviewDescriptionLower(null);
        // The cast makes the call resolve to the String parameter form of setTagText.
        setTagText((String) null);
    }

    public void setInfoText(@Nullable String info) {
        textViewInfo.setText(info);
        textViewInfo.setVisibility(TextUtils.isEmpty(info) ? GONE : VISIBLE);
    }

    public void setInfoTextContentDescription(@Nullable String contentDescription) {
        textViewInfo.setContentDescription(contentDescription);
    }

    public void setTextviewDescriptionLower(@Nullable String description) {
        textViewDescriptionLower.setText(description);
        textViewDescriptionLower.setVisibility(TextUtils.isEmpty(description) ? GONE : VISIBLE);
    }

    /**
     * Text drawn over the image, such as "closed"; null removes it.
     */
    public void setImageOverlay(@Nullable String text) {
        imageview.setOverlayWithText(text);
    }

    /**
     * The status tag under the title; null or empty hides it.
     */
    @Override
    public void setTagText(String tagText) {
        textViewTag.setText(tagText);
        textViewTag.setVisibility(TextUtils.isEmpty(tagText) ? GONE : VISIBLE);
    }

    @Override
    public String getTagText() {
        // Returns an empty string after setTagText(null), since TextView keeps a null text as
        // empty.
        return textViewTag.getText().toString();
    }

    public void setTagColor(int color) {
        textViewTag.setTextColor(color);
    }

    /**
     * Dims the texts for a closed venue and colours the tag with the given colour.
     */
    public void viewIsActive(Style style, int tagColor) {
        viewIsActive(style);
        // Written after the base style so this colour replaces any tag colour it set; unlike
        // DefaultVenueView, info and lower description keep the base colours.
        textViewTag.setTextColor(tagColor);
    }
}
