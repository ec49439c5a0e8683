/*
 * Shows the loyalty section of a receipt. init inflates the layout, looks up the views and styles
 * the text. The caller then fills the titles, point counts and icons and chooses which rows,
 * divider and message to show. Nothing is hidden at start, so every part shows until the caller
 * hides it. Icons load from a URL, with an optional drawable resource as the fallback.
 */
package com.dorrifen.menuwhite.views.molecules.loyalty;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.views.elements.dividerview.DividerView;
import com.dorrifen.menuwhite.views.elements.imageview.MenuImageView;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;

/**
 * Loyalty block of a receipt: a row for the points earned and one for the points used, each with
 * the coin icon, and a message about when cash or scheduled orders add their points.
 */
public class LoyaltyReceiptItem extends LinearLayout {

    private LinearLayout earnedLayout;
    private LinearLayout usedLayout;
    private MenuImageView earnedIcon;
    private MenuImageView usedIcon;
    private MenuTextView titleEarned;
    private MenuTextView titleUsed;
    private MenuTextView pointsEarned;
    private MenuTextView pointsUsed;
    private MenuTextView cashPaymentMessage;
    private DividerView dividerCash;

    public LoyaltyReceiptItem(Context context) {
        super(context);
        init();
    }

    public LoyaltyReceiptItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_loyalty_receipt, this);
        earnedLayout = findViewById(R.id.layout_points_earned);
        usedLayout = findViewById(R.id.layout_points_used);
        earnedIcon = findViewById(R.id.image_view_earned_icon);
        usedIcon = findViewById(R.id.image_view_used_icon);
        titleEarned = findViewById(R.id.text_view_title_earned);
        titleUsed = findViewById(R.id.text_view_title_used);
        pointsEarned = findViewById(R.id.text_view_points_earned);
        pointsUsed = findViewById(R.id.text_view_points_used);
        cashPaymentMessage = findViewById(R.id.text_view_cash_message);
        dividerCash = findViewById(R.id.divider_view);

        titleEarned.setTextViewStyle(9);
        titleUsed.setTextViewStyle(9);
        pointsEarned.setTextViewStyle(6);
        pointsUsed.setTextViewStyle(6);
        cashPaymentMessage.setTextViewStyle(7);
        dividerCash.setStyle(3);
    }

    /**
     * Takes a raw View visibility constant (VISIBLE, INVISIBLE or GONE) for the whole earned row,
     * while the divider and message setters take a boolean and choose between VISIBLE and GONE.
     */
    public void setVisibilityPointsEarned(int visibility) {
        earnedLayout.setVisibility(visibility);
    }

    public void setVisibilityPointsUsed(int visibility) {
        usedLayout.setVisibility(visibility);
    }

    /**
     * The divider above the cash message is controlled apart from the message, so the caller must
     * keep the two in step.
     */
    public void setDividerCashVisibility(boolean visible) {
        dividerCash.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setVisibilityPaymentLoyaltyMessage(boolean visible) {
        cashPaymentMessage.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTitleLoyaltyEarned(@Nullable String title) {
        titleEarned.setText(title);
    }

    public void setTitleLoyaltyUsed(@Nullable String title) {
        titleUsed.setText(title);
    }

    /**
     * Points arrive as ready-made text, so formatting and units are the caller's job.
     */
    public void setNumberOfPointsEarned(@Nullable String points) {
        pointsEarned.setText(points);
    }

    public void setNumberOfPointsUsed(@Nullable String points) {
        pointsUsed.setText(points);
    }

    /**
     * Loads the brand asset from the URL, with the drawable resource as fallback.
     */
    public void setImageViewEarnedIcon(@Nullable String url, int defaultResId) {
        // A resource id of 0 means no fallback, and null is passed instead of looking up the
        // resource.
        earnedIcon.setImage(url, defaultResId != 0 ? ContextCompat.getDrawable(getContext(), defaultResId) : null);
    }

    public void setImageViewUsedIcon(@Nullable String url, int defaultResId) {
        usedIcon.setImage(url, defaultResId != 0 ? ContextCompat.getDrawable(getContext(), defaultResId) : null);
    }

    /**
     * Unlike the style setters in LoyaltySubtotalItem, this one does not save and restore the text
     * colour around setTextViewStyle, so set the colour after the style.
     */
    public void setCashPaymentLoyaltyMessageStyle(int style) {
        cashPaymentMessage.setTextViewStyle(style);
    }

    public void setCashPaymentLoyaltyMessageTextColor(int color) {
        cashPaymentMessage.setTextColor(color);
    }

    /**
     * An empty message hides the message line.
     */
    public void setCashPaymentLoyaltyMessage(@Nullable String message) {
        // The text is always written, but visibility changes only when the message is empty. After
        // an empty message hid the line, a later non-empty one stays hidden until
        // setVisibilityPaymentLoyaltyMessage(true) is called.
        cashPaymentMessage.setText(message);
        if (TextUtils.isEmpty(message)) {
            cashPaymentMessage.setVisibility(GONE);
        }
    }
}
