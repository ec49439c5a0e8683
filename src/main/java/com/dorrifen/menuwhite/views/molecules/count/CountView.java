/*
 * Builds a receipt line from view_count, styles its children once in init, and leaves the content
 * to the setters. Tag, discount icon and points start hidden and appear only when given content or
 * switched on, while the description hides itself when its text is empty. setEnabled dims the
 * counter, title, description and info; the tag, points and discount icon keep their opacity.
 */
package com.dorrifen.menuwhite.views.molecules.count;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.views.elements.dividerview.DividerView;
import com.dorrifen.menuwhite.views.elements.imageview.MenuImageView;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;
import com.dorrifen.sdk.resources.StringResourceManager;
import com.dorrifen.sdk.resources.StringResourceParameter;

/**
 * Receipt line: quantity, title with a description under it, and the price at the end. A discount
 * line can show a discount icon or the points spent on it; a disabled line is dimmed.
 */
public class CountView extends LinearLayout {

    private MenuTextView textViewCounter;
    private MenuTextView textViewTitle;
    private MenuTextView textViewDescription;
    private MenuTextView textViewInfo;
    private MenuTextView textViewTag;
    private MenuTextView textViewPoints;
    private MenuImageView discountIcon;
    private DividerView divider;

    public CountView(Context context) {
        super(context);
        init();
    }

    public CountView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_count, this);
        textViewCounter = findViewById(R.id.text_view_counter);
        textViewTitle = findViewById(R.id.text_view_title);
        textViewDescription = findViewById(R.id.text_view_description);
        textViewInfo = findViewById(R.id.text_view_info);
        textViewTag = findViewById(R.id.tag_text);
        textViewPoints = findViewById(R.id.text_view_points);
        discountIcon = findViewById(R.id.image_view_icon);
        divider = findViewById(R.id.divider_view);

        // Counter and title use style 6 (14sp semibold), the description uses style 7 (14sp
        // regular, COLOR_60) and info uses style 9 (14sp regular).
        textViewCounter.setTextViewStyle(6);
        textViewTitle.setTextViewStyle(6);
        textViewDescription.setTextViewStyle(7);
        textViewInfo.setTextViewStyle(9);
        // Tag and points share style 24, which is 12sp semibold in the accent colour, the same
        // accent used to tint the discount icon.
        textViewTag.setTextViewStyle(24);
        textViewPoints.setTextViewStyle(24);
        discountIcon.setColorFilter(ResourceManager.getAccentDefault(getContext()));
        setTagText(null);
        setDiscountIcon(false);
        // Passing false hides the points view; the 0 is ignored because the text is only set when
        // the view is visible.
        setUsePointsComponent(false, 0);
    }

    public void setCounterText(int quantity) {
        // e.g. 3 is shown as "3"; no formatting or grouping is applied.
        textViewCounter.setText(String.valueOf(quantity));
    }

    public void setCounterTextContentDescription(@Nullable String contentDescription) {
        textViewCounter.setContentDescription(contentDescription);
    }

    public void setTitle(@Nullable String title) {
        textViewTitle.setText(title);
    }

    public void setTitleContentDescription(@Nullable String contentDescription) {
        textViewTitle.setContentDescription(contentDescription);
    }

    public void setDescription(@Nullable CharSequence description) {
        textViewDescription.setText(description);
        // Taking a CharSequence lets callers pass styled text; null or empty text hides the line.
        textViewDescription.setVisibility(TextUtils.isEmpty(description) ? GONE : VISIBLE);
    }

    public void setDescriptionContentDescription(@Nullable CharSequence contentDescription) {
        textViewDescription.setContentDescription(contentDescription);
    }

    public void setDescriptionTextColor(int color) {
        // Overrides the style 7 colour; nothing in this class resets it.
        textViewDescription.setTextColor(color);
    }

    public void setInfo(@Nullable CharSequence info) {
        // Unlike the description, info stays visible when empty.
        textViewInfo.setText(info);
    }

    public void setInfoContentDescription(@Nullable String contentDescription) {
        textViewInfo.setContentDescription(contentDescription);
    }

    public void setTagText(@Nullable String tag) {
        textViewTag.setText(tag);
        textViewTag.setVisibility(TextUtils.isEmpty(tag) ? GONE : VISIBLE);
    }

    public void setDiscountIcon(boolean visible) {
        discountIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Shows the points spent on this line, e.g. "-200 points".
     */
    public void setUsePointsComponent(boolean visible, int points) {
        // When the view is hidden, its old text is kept, because the text is only replaced on the
        // visible branch.
        textViewPoints.setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            textViewPoints.setText(StringResourceManager.get().getString("points_used",
                    new StringResourceParameter("number", points)));
        }
    }

    public void setDividerStyle(int style) {
        divider.setStyle(style);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled line is shown at 0.4 alpha; tag, points, discount icon and divider are not
        // touched and stay as they were.
        float alpha = enabled ? 1f : 0.4f;
        textViewCounter.setAlpha(alpha);
        textViewTitle.setAlpha(alpha);
        textViewDescription.setAlpha(alpha);
        textViewInfo.setAlpha(alpha);
    }
}
