/*
 * Inflates a bar holding the reward icon and two texts, the balance and the points used, and
 * exposes setters that forward to them. Text, colour and content description are set separately
 * for each text, so the owner can, for example, recolour the used points without touching the
 * balance. The background is left alone until setComponentDefaultBackground is called. Orientation
 * stays at LinearLayout's default, horizontal.
 */
package com.dorrifen.menuwhite.views.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.views.elements.imageview.MenuImageView;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;

/**
 * Floating bar with the reward icon, the points balance and the points used by the order.
 */
public class PointsBarComponent extends LinearLayout {

    private MenuImageView rewardIcon;
    private MenuTextView numberOfPointsText;
    private MenuTextView pointsUsedText;

    public PointsBarComponent(Context context) {
        super(context);
        init();
    }

    public PointsBarComponent(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PointsBarComponent(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.points_bar_component_view, this);
        rewardIcon = findViewById(R.id.image_view_icon);
        numberOfPointsText = findViewById(R.id.text_view_title);
        pointsUsedText = findViewById(R.id.text_view_info);
        // Balance and used points get different text styles by number, passed unchanged to
        // MenuTextView.
        numberOfPointsText.setTextViewStyle(8);
        pointsUsedText.setTextViewStyle(11);
    }

    /**
     * Takes a CharSequence, so styled text keeps its spans.
     */
    public void setNumberOfPointsText(@Nullable CharSequence text) {
        numberOfPointsText.setText(text);
    }

    public void setPointsUsedText(@Nullable CharSequence text) {
        pointsUsedText.setText(text);
    }

    public void setTitleContentDescription(@Nullable String contentDescription) {
        numberOfPointsText.setContentDescription(contentDescription);
    }

    public void setPointsUsedTextContentDescription(@Nullable String contentDescription) {
        pointsUsedText.setContentDescription(contentDescription);
    }

    /**
     * The URL and the fallback drawable go to MenuImageView.setImage together; this view keeps no
     * copy of either.
     */
    public void setRewardIcon(@Nullable String url, @Nullable Drawable defaultDrawable) {
        rewardIcon.setImage(url, defaultDrawable);
    }

    /**
     * Takes a colour int, not a resource id, since the value goes straight to setTextColor.
     */
    public void setPointsUsedTextColor(int color) {
        pointsUsedText.setTextColor(color);
    }

    public void setNumberOfPointsTextColor(int color) {
        numberOfPointsText.setTextColor(color);
    }

    /**
     * Rounded card in the default background colour with a thin line border.
     */
    public void setComponentDefaultBackground() {
        // A new drawable on every call replaces whatever background was set before.
        GradientDrawable background = new GradientDrawable();
        // Radius and stroke are read in pixels from dimension resources, so they scale with screen
        // density.
        background.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.corner_radius));
        background.setColor(ResourceManager.getBackgroundDefault(getContext()));
        background.setStroke(getResources().getDimensionPixelSize(R.dimen.stroke_height), ResourceManager.getLineDark10(getContext()));
        setBackground(background);
    }
}
