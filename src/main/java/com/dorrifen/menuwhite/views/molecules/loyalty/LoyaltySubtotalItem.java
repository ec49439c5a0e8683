/*
 * Shows the loyalty points in a checkout summary: an icon, a title and the points, plus two
 * optional lines. One line says the maximum has been reached and the other covers cash payments.
 * Both lines start hidden. Their text setters never change visibility, so the caller sets the text
 * and then calls the matching show method. The style setters for these lines keep the current text
 * colour, so style and colour can be set in any order.
 */
package com.dorrifen.menuwhite.views.molecules.loyalty;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.views.elements.dividerview.DividerView;
import com.dorrifen.menuwhite.views.elements.imageview.MenuImageView;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;

/**
 * Checkout row with the points the order will earn, a note when the maximum is reached and a
 * message for cash payments.
 */
public class LoyaltySubtotalItem extends LinearLayout {

    private MenuImageView icon;
    private MenuTextView textViewTitle;
    private MenuTextView textViewPoints;
    private MenuTextView textViewMaximumPoints;
    private MenuTextView textViewCashMessage;
    private DividerView divider;

    public LoyaltySubtotalItem(Context context) {
        super(context);
        init();
    }

    public LoyaltySubtotalItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Every constructor runs init, so inflating from XML and building in code give the same
     * starting state.
     */
    public LoyaltySubtotalItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_loyalty_subtotal, this);
        icon = findViewById(R.id.image_view_icon);
        textViewTitle = findViewById(R.id.text_view_title);
        textViewPoints = findViewById(R.id.text_view_points);
        textViewMaximumPoints = findViewById(R.id.text_view_maximum_points);
        textViewCashMessage = findViewById(R.id.text_view_cash_message);
        divider = findViewById(R.id.divider_view);

        textViewTitle.setTextViewStyle(9);
        textViewPoints.setTextViewStyle(6);
        textViewMaximumPoints.setTextViewStyle(7);
        textViewCashMessage.setTextViewStyle(7);
        // Starting with both optional lines hidden means a plain points row takes no extra height
        // unless the caller opts in.
        hideMaximumPointsReached();
        showTextCashPaymentLoyaltyMessage(false);
    }

    public void setTitle(@Nullable String title) {
        textViewTitle.setText(title);
    }

    public void setTitleContentDescription(@Nullable String contentDescription) {
        textViewTitle.setContentDescription(contentDescription);
    }

    public void setNumberOfPoints(@Nullable CharSequence points) {
        textViewPoints.setText(points);
    }

    public void setNumberOfPointsContentDescription(@Nullable String contentDescription) {
        textViewPoints.setContentDescription(contentDescription);
    }

    /**
     * A resource id of 0 means no fallback drawable, and null is passed instead.
     */
    public void setImageViewIcon(@Nullable String url, int defaultResId) {
        icon.setImage(url, defaultResId != 0 ? ContextCompat.getDrawable(getContext(), defaultResId) : null);
    }

    /**
     * Only the title and points are recoloured; the maximum-points and cash lines keep their own
     * colours, set through their own setters.
     */
    public void setTextColor(int color) {
        textViewTitle.setTextColor(color);
        textViewPoints.setTextColor(color);
    }

    public void showMaximumPointsReached() {
        textViewMaximumPoints.setVisibility(VISIBLE);
    }

    public void hideMaximumPointsReached() {
        textViewMaximumPoints.setVisibility(GONE);
    }

    /**
     * Setting the text does not show the line; showMaximumPointsReached must also be called.
     */
    public void setMaximumPointsReachedText(@Nullable String text) {
        textViewMaximumPoints.setText(text);
    }

    /**
     * Changes size and font; the colour set with setTextColorMaximumPoints is kept.
     */
    public void setMaximumPointsReachedTextStyle(int style) {
        // The colour is read before setTextViewStyle and written back after it, so a colour set
        // earlier with setTextColorMaximumPoints survives the style change.
        int color = textViewMaximumPoints.getCurrentTextColor();
        textViewMaximumPoints.setTextViewStyle(style);
        textViewMaximumPoints.setTextColor(color);
    }

    public void setMaximumPointsReachedTextContentDescription(@Nullable String contentDescription) {
        textViewMaximumPoints.setContentDescription(contentDescription);
    }

    public void setTextColorMaximumPoints(int color) {
        textViewMaximumPoints.setTextColor(color);
    }

    /**
     * Visibility is separate from setTextCashPaymentLoyaltyMessage, so an empty message can still
     * be shown as an empty line if this is passed true.
     */
    public void showTextCashPaymentLoyaltyMessage(boolean show) {
        textViewCashMessage.setVisibility(show ? VISIBLE : GONE);
    }

    public void setTextCashPaymentLoyaltyMessage(@Nullable String message) {
        textViewCashMessage.setText(message);
    }

    /**
     * Changes size and font; the colour set with setTextColorCashPaymentLoyaltyMessage is kept.
     */
    public void setCashPaymentLoyaltyMessageTextStyle(int style) {
        // Same save-and-restore as the maximum-points style: the current colour is read before
        // restyling and applied again afterwards.
        int color = textViewCashMessage.getCurrentTextColor();
        textViewCashMessage.setTextViewStyle(style);
        textViewCashMessage.setTextColor(color);
    }

    public void setTextColorCashPaymentLoyaltyMessage(int color) {
        textViewCashMessage.setTextColor(color);
    }

    public void setDividerViewStyle(int style) {
        divider.setStyle(style);
    }
}
