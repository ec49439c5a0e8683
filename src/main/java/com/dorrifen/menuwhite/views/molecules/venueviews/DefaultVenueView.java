/*
 * Inflates view_default_venue through VenueView.initViews, which fills the inherited image, title
 * and description fields, then looks up the extra rows this layout adds. Most setters pair the
 * text with visibility, so null or empty text collapses the row. The exceptions are the phone
 * number and the optional link, whose setters change only the text; the phone row is shown or
 * hidden only by setPhoneNumberContainerVisibility. viewIsActive writes its colours after the base
 * styling, so they are the last ones applied.
 */
package com.dorrifen.menuwhite.views.molecules.venueviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.views.elements.dividerview.DividerView;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;

/**
 * Venue or receipt row: small image, title, info (distance, order type and price), two
 * description lines and a status tag, with an optional action link, an optional phone row and a
 * divider. An empty image URL hides the image.
 */
public class DefaultVenueView extends VenueView {

    private MenuTextView textViewInfo;
    private MenuTextView textViewLowerDescription;
    private MenuTextView textViewTag;
    private MenuTextView textViewButtonLink;
    private MenuTextView textViewPhoneNumber;
    private MenuTextView textViewOptionalLink;
    private LinearLayout phoneNumberContainer;
    /**
     * Divider under the row; its style and visibility are set only by callers.
     */
    private DividerView divider;

    public DefaultVenueView(Context context) {
        super(context);
        init();
    }

    public DefaultVenueView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        // initViews must run before the findViewById calls below, since those children exist only
        // after this layout is inflated into the view.
        initViews(R.layout.view_default_venue);
        textViewInfo = findViewById(R.id.text_view_info);
        textViewLowerDescription = findViewById(R.id.text_view_description_lower);
        textViewTag = findViewById(R.id.tag_text);
        textViewButtonLink = findViewById(R.id.text_view_link);
        textViewPhoneNumber = findViewById(R.id.text_view_phone_number);
        textViewOptionalLink = findViewById(R.id.text_view_optional_link);
        phoneNumberContainer = findViewById(R.id.phone_number_container);
        divider = findViewById(R.id.divider_view);

        textviewTitle.setTextViewStyle(3);
        textviewDescription.setTextViewStyle(7);
        textViewInfo.setTextViewStyle(11);
        textViewLowerDescription.setTextViewStyle(7);
        textViewTag.setTextViewStyle(12);
        textViewButtonLink.setTextViewStyle(22);
        textViewPhoneNumber.setTextViewStyle(9);
        textViewOptionalLink.setTextViewStyle(22);
        // A row that is never filled shows no lower description, tag, link or phone row.
        setTextViewLowerDescription(null);
        // The cast makes the call resolve to the String parameter form of setTagText.
        setTagText((String) null);
        setButtonLinkText(null);
        setPhoneNumberContainerVisibility(false);
    }

    @Override
    public void setImageUrl(String url, boolean usesTransparency) {
        super.setImageUrl(url, usesTransparency);
        // Runs after the base call so the image it has just been given is hidden again when the
        // URL is null or empty.
        imageview.setVisibility(TextUtils.isEmpty(url) ? GONE : VISIBLE);
    }

    public void setInfoText(@Nullable String info) {
        textViewInfo.setText(info);
        textViewInfo.setVisibility(TextUtils.isEmpty(info) ? GONE : VISIBLE);
    }

    public MenuTextView getInfoTextView() {
        return textViewInfo;
    }

    public void setInfoTextContentDescription(@Nullable String contentDescription) {
        textViewInfo.setContentDescription(contentDescription);
    }

    public void setTextViewLowerDescription(@Nullable String description) {
        textViewLowerDescription.setText(description);
        textViewLowerDescription.setVisibility(TextUtils.isEmpty(description) ? GONE : VISIBLE);
    }

    /**
     * The status tag at the end of the title row; null or empty hides it.
     */
    @Override
    public void setTagText(String tagText) {
        textViewTag.setText(tagText);
        textViewTag.setVisibility(TextUtils.isEmpty(tagText) ? GONE : VISIBLE);
    }

    @Override
    public String getTagText() {
        // TextView stores a null text as empty, so after setTagText(null) this returns an empty
        // string rather than null.
        return textViewTag.getText().toString();
    }

    public void setTagColor(int color) {
        textViewTag.setTextColor(color);
    }

    public void setTagTextContentDescription(@Nullable String contentDescription) {
        textViewTag.setContentDescription(contentDescription);
    }

    /**
     * Dims the texts for a closed venue and colours the info and tag with the given colour.
     */
    public void viewIsActive(Style style, int infoColor) {
        // Applies VenueView's style first, then overwrites info and tag with infoColor, so these
        // two always end in the given colour whatever the style chose.
        viewIsActive(style);
        textViewInfo.setTextColor(infoColor);
        textViewTag.setTextColor(infoColor);
        // Copies the upper description's current colour, so the lower line matches whatever the
        // base style just set.
        textViewLowerDescription.setTextColor(textviewDescription.getCurrentTextColor());
    }

    public MenuTextView getTextViewButtonLink() {
        return textViewButtonLink;
    }

    public void setButtonLinkText(@Nullable String text) {
        textViewButtonLink.setText(text);
        textViewButtonLink.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setPhoneNumberText(@Nullable String phoneNumber) {
        // Text only: the phone row stays hidden until setPhoneNumberContainerVisibility(true).
        textViewPhoneNumber.setText(phoneNumber);
    }

    public void setOptionalLinkText(@Nullable String text) {
        // Unlike setButtonLinkText, this leaves visibility alone, so an empty text leaves the view
        // in place.
        textViewOptionalLink.setText(text);
    }

    public void setPhoneNumberContainerVisibility(boolean visible) {
        phoneNumberContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    public View getPhoneNumberContainer() {
        return phoneNumberContainer;
    }

    public void setPhoneContainerContentDescription(@Nullable String contentDescription) {
        phoneNumberContainer.setContentDescription(contentDescription);
    }

    public void setDividerStyle(int style) {
        divider.setStyle(style);
    }

    public void setDividerViewVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden divider takes no space.
        divider.setVisibility(visible ? VISIBLE : GONE);
    }
}
