/*
 * Inflates view_icon_select and fills a row made of an icon, texts, an extra-information area and
 * a check mark. init starts every optional part hidden, and each part reappears only through its
 * own setter. The extra information comes in two forms: a text, and optionally a view placed in a
 * container above that text. Both go through setAdditionalInfo(String), which clears the earlier
 * content first. Colour and opacity changes touch only the children named in each method.
 */
package com.dorrifen.menuwhite.views.molecules.selectviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.views.elements.dividerview.DividerView;
import com.dorrifen.menuwhite.views.elements.imageview.MenuImageView;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;

/**
 * Row with an icon, a title over a description and an info link at the end (for example
 * "change"). Below it can show extra information (a text or a view) and a warning style for that
 * information, and at the end a check mark for a selected row. Style 2 gives a lighter title.
 */
public class IconSelectView extends LinearLayout {

    private MenuImageView icon;
    private MenuImageView checkImage;
    private MenuTextView textViewTitle;
    private MenuTextView textViewDescription;
    private MenuTextView textViewInfo;
    private MenuTextView textViewAdditionalInfo;
    private FrameLayout additionalInfoContainer;
    private DividerView divider;

    public IconSelectView(Context context, int style) {
        super(context);
        init(style);
    }

    public IconSelectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(0);
    }

    public IconSelectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(0);
    }

    private void init(int style) {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_icon_select, this);
        icon = findViewById(R.id.image_view_icon);
        checkImage = findViewById(R.id.image_view_check);
        textViewTitle = findViewById(R.id.text_view_title);
        textViewDescription = findViewById(R.id.text_view_description);
        textViewInfo = findViewById(R.id.text_view_info);
        textViewAdditionalInfo = findViewById(R.id.text_view_additional_info);
        additionalInfoContainer = findViewById(R.id.additional_info_container);
        divider = findViewById(R.id.divider_view);

        // Style 2 picks a different title style than every other value; the AttributeSet
        // constructors pass 0.
        textViewTitle.setTextViewStyle(style == 2 ? 4 : 3);
        textViewDescription.setTextViewStyle(7);
        textViewInfo.setTextViewStyle(22);
        textViewAdditionalInfo.setTextViewStyle(11);
        // The check mark uses the accent colour and stays hidden until updateImageCheckView shows
        // it.
        checkImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.view_check_mark));
        checkImage.setColorFilter(ResourceManager.getAccentDefault(getContext()));
        // Running the public setters with null empties the description, the info link and the
        // extra information, and hides each of them, so a fresh row shows only the icon and the
        // title.
        setDescriptionText(null);
        setInfoText(null);
        removeAdditionalInfo();
        updateImageCheckView(GONE);
    }

    public void setTitle(@Nullable String title) {
        textViewTitle.setText(title);
    }

    public void setTitleMaxLines(int maxLines) {
        textViewTitle.setMaxLines(maxLines);
        textViewTitle.setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setTitleViewStyle(int style) {
        textViewTitle.setTextViewStyle(style);
    }

    public void setTitleContentDescription(@Nullable String contentDescription) {
        textViewTitle.setContentDescription(contentDescription);
    }

    public void setDescriptionText(@Nullable String description) {
        textViewDescription.setText(description);
        textViewDescription.setVisibility(TextUtils.isEmpty(description) ? GONE : VISIBLE);
    }

    public void setDescriptionContentDescription(@Nullable String contentDescription) {
        textViewDescription.setContentDescription(contentDescription);
    }

    /**
     * Limits the description, not the title; combine it with setEllipsize to end cut-off text with
     * an ellipsis.
     */
    public void setNumberOfLines(int lines) {
        textViewDescription.setMaxLines(lines);
    }

    public void setEllipsize() {
        textViewDescription.setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setInfoText(@Nullable String info) {
        textViewInfo.setText(info);
        textViewInfo.setVisibility(TextUtils.isEmpty(info) ? GONE : VISIBLE);
    }

    /**
     * Returns an empty string, never null, when no info is set.
     */
    public String getInfoText() {
        return textViewInfo.getText().toString();
    }

    public void setInfoContentDescription(@Nullable String contentDescription) {
        textViewInfo.setContentDescription(contentDescription);
    }

    /**
     * Loads the brand asset from the URL, with the drawable as fallback.
     */
    public void setIconDrawable(@Nullable String url, @Nullable Drawable defaultDrawable) {
        icon.setImage(url, defaultDrawable);
        // Hidden only when there is neither a URL nor a fallback; for example, a null URL with a
        // drawable still shows the icon.
        icon.setVisibility(TextUtils.isEmpty(url) && defaultDrawable == null ? GONE : VISIBLE);
    }

    public void setAdditionalInfo(@Nullable String info) {
        // Empties and hides the view container first, so a text-only call also removes a view
        // added earlier.
        additionalInfoContainer.removeAllViews();
        additionalInfoContainer.setVisibility(GONE);
        textViewAdditionalInfo.setText(info);
        textViewAdditionalInfo.setVisibility(TextUtils.isEmpty(info) ? GONE : VISIBLE);
    }

    /**
     * Shows the view below the row, with the text under it; replaces earlier extra information.
     */
    public void setAdditionalInfo(View view, @Nullable String info) {
        // The text overload runs first because it empties and hides the container; the new view is
        // added after it, so the view survives.
        setAdditionalInfo(info);
        // A View can have only one parent, and addView throws if the view still has one, so the
        // view is detached first; this lets the same view be passed again or moved here from
        // elsewhere.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        additionalInfoContainer.addView(view);
        additionalInfoContainer.setVisibility(VISIBLE);
    }

    public void removeAdditionalInfo() {
        setAdditionalInfo(null);
    }

    public void showWarningMessage() {
        // Colours only the extra-information text, not a view in the container.
        textViewAdditionalInfo.setTextColor(ContextCompat.getColor(getContext(), R.color.menu_input_error));
    }

    public void hideWarningMessage() {
        // Applies the font default 60 colour from ResourceManager instead of a colour saved
        // earlier.
        textViewAdditionalInfo.setTextColor(ResourceManager.getFontDefaultColor60(getContext()));
    }

    /**
     * Expects a View visibility constant such as VISIBLE, INVISIBLE or GONE.
     */
    public void updateImageCheckView(int visibility) {
        checkImage.setVisibility(visibility);
    }

    /**
     * Greys the texts and icon, for example for an expired card.
     */
    public void setDisabledLook(boolean disabled) {
        // The info link, the extra information and the check mark keep full opacity; for example,
        // true sets the icon, title and description to 0.4.
        float alpha = disabled ? 0.4f : 1f;
        icon.setAlpha(alpha);
        textViewTitle.setAlpha(alpha);
        textViewDescription.setAlpha(alpha);
    }

    public void setDividerStyle(int style) {
        divider.setStyle(style);
    }
}
