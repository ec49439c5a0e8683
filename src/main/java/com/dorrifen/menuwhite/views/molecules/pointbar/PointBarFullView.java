/*
 * Inflates view_point_bar_full into a LinearLayout and keeps references to two images and two
 * texts so that callers can fill them. init runs from every constructor before any setter. Each
 * setter forwards to exactly one child, so the bar keeps no state besides those children. Both
 * images load from a URL with a drawable fallback through MenuImageView.setImage. The points text
 * gets a starting style in init that setNumberOfPointsTextStyle can later replace.
 */
package com.dorrifen.menuwhite.views.molecules.pointbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.views.elements.imageview.MenuImageView;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;

/**
 * Full-width loyalty bar: coin image, a title over the points balance, and a disclosure image at
 * the end.
 */
public class PointBarFullView extends LinearLayout {

    private MenuImageView coinImage;
    private MenuImageView pointBarImage;
    private MenuTextView textViewTitle;
    private MenuTextView textViewPoints;

    public PointBarFullView(Context context) {
        super(context);
        init();
    }

    public PointBarFullView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PointBarFullView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * No setOrientation call is made, so the LinearLayout default of horizontal applies to the
     * inflated content.
     */
    private void init() {
        inflate(getContext(), R.layout.view_point_bar_full, this);
        coinImage = findViewById(R.id.image_view_icon);
        pointBarImage = findViewById(R.id.image_view_arrow);
        textViewTitle = findViewById(R.id.text_view_title);
        textViewPoints = findViewById(R.id.text_view_points);
        // The title and the points text start with different styles; only the points style has a
        // public setter to change it afterwards.
        textViewTitle.setTextViewStyle(11);
        textViewPoints.setTextViewStyle(1);
    }

    /**
     * Takes a CharSequence rather than a String, so spans such as bold parts of the title are
     * kept.
     */
    public void setTitle(@Nullable CharSequence title) {
        textViewTitle.setText(title);
    }

    public void setTitleContentDescription(@Nullable String contentDescription) {
        textViewTitle.setContentDescription(contentDescription);
    }

    /**
     * Accepts a CharSequence, so a formatted points balance with spans is shown as given.
     */
    public void setNumberOfPointsText(@Nullable CharSequence points) {
        textViewPoints.setText(points);
    }

    public void setNumberOfPointsContentDescription(@Nullable String contentDescription) {
        textViewPoints.setContentDescription(contentDescription);
    }

    public void setNumberOfPointsTextStyle(int style) {
        textViewPoints.setTextViewStyle(style);
    }

    public void setCoinImage(@Nullable String url, @Nullable Drawable defaultDrawable) {
        coinImage.setImage(url, defaultDrawable);
    }

    /**
     * The colour filter applies only to the coin image; the image at the end of the bar keeps its
     * own colours.
     */
    public void setCoinImageColor(int color) {
        coinImage.setColorFilter(color);
    }

    /**
     * Uses the same URL-plus-fallback loading as setCoinImage, but for the image at the end of the
     * bar.
     */
    public void setPointBarImage(@Nullable String url, @Nullable Drawable defaultDrawable) {
        pointBarImage.setImage(url, defaultDrawable);
    }
}
