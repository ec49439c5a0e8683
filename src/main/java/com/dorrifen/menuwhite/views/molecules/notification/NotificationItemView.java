/*
 * Shows the notice that floats over the bottom of the menu and item screens. Each showNotification
 * overload picks at most one message key from its flags, in a fixed order of priority, and passes
 * the resolved text to show. show hides both this view and the inner box when there is no text,
 * and reports whether a notice is visible. The outer view carries an optional fade gradient, while
 * the inner box holds the rounded notice with its text and icon. Margins and the icon are changed
 * on the inner box alone.
 */
package com.dorrifen.menuwhite.views.molecules.notification;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.views.elements.imageview.MenuImageView;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;
import com.dorrifen.sdk.models.ItemValid;
import com.dorrifen.sdk.models.OrderType;
import com.dorrifen.sdk.models.Venue;
import com.dorrifen.sdk.resources.StringResourceManager;

/**
 * Notice floating at the bottom of the menu and item screens, telling why ordering is limited
 * (venue closed or closing soon, delivery not available now, item not served). The showNotification
 * methods pick the notice, show it and report whether one is shown.
 */
public class NotificationItemView extends LinearLayout {

    private LinearLayout notificationItemLayout;
    private MenuTextView notificationTextBody;
    private MenuImageView notificationIcon;

    public NotificationItemView(Context context) {
        super(context);
        init();
    }

    public NotificationItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NotificationItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.notification_item_view, this);
        notificationItemLayout = findViewById(R.id.layout_notification_item);
        notificationTextBody = findViewById(R.id.notification_text_body);
        notificationIcon = findViewById(R.id.image_view_icon);

        notificationTextBody.setTextViewStyle(6);
        notificationTextBody.setTextColor(ResourceManager.getLightFontColor(getContext()));
        // The box gets rounded corners and the dark system-info colour, with light text set just
        // above so it stays readable.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.corner_radius));
        background.setColor(ResourceManager.getSystemInfoDarkColor(getContext()));
        notificationItemLayout.setBackground(background);
        setNotificationIconVisibility(false);
        // The fade gradient is on by default and the box starts hidden, so until a notice is
        // chosen only the outer view and its background remain.
        setBackgroundGradiented(true);
        notificationItemLayout.setVisibility(GONE);
    }

    /**
     * Item screen: the item is not served now, or delivery is off and cannot be ordered ahead.
     */
    public boolean showNotification(@Nullable Boolean isDeliveringNow, @Nullable ItemValid itemValid,
                                    boolean isDeliveryAdvanced, boolean isDisabledDeliveryPromise) {
        StringResourceManager resources = StringResourceManager.get();
        String message = null;
        // Checks run in order and the first match wins. For example, an item that is not served
        // shows item_not_served even while delivery is closed.
        if (itemValid == ItemValid.ITEM_IS_NOT_SERVED) {
            message = resources.getString("item_not_served");
        } else if (Boolean.FALSE.equals(isDeliveringNow) && !isDeliveryAdvanced) {
            message = resources.getString("delivery_closed");
        } else if (isDisabledDeliveryPromise) {
            message = resources.getString("delivery_not_available");
        }
        return show(message);
    }

    /**
     * Menu screen: closed venue (or one taking orders in advance), closing soon, delivery or
     * foodspot not available now. force shows the closed notice even for an open venue.
     */
    public boolean showNotification(@Nullable Venue venue, boolean isVenueClosingSoon, @Nullable Boolean isDeliveringNow,
                                    @Nullable OrderType currentOrderType, boolean isDeliveryLater, boolean isFoodspotOpen,
                                    boolean isDisabledDeliveryPromise, boolean force) {
        StringResourceManager resources = StringResourceManager.get();
        // Without an order type, type is null and the foodspot and delivery branches can never
        // match.
        OrderType.Type type = currentOrderType != null ? currentOrderType.getType() : null;
        String message = null;
        // Priority order: venue closed (or forced), foodspot closed, delivery closed, delivery not
        // available, closing soon. For example, an open venue that is closing soon, with a
        // delivery order, isDeliveringNow false and isDeliveryLater true, shows
        // closed_order_in_advance and not it_is_closing_time.
        if (venue != null && (force || !venue.isOpen())) {
            // A closed venue that takes orders ahead or will open later gets the order-in-advance
            // text; otherwise it gets the plain closed text.
            message = resources.getString(venue.isAvailableOrderingInAdvance() || venue.isWillOpen() ? "closed_order_in_advance" : "closed");
        } else if (type == OrderType.Type.FOODSPOT && !isFoodspotOpen) {
            message = resources.getString("foodspot_closed");
        } else if ((type == OrderType.Type.DELIVERY || type == OrderType.Type.CATERING_DELIVERY) && Boolean.FALSE.equals(isDeliveringNow)) {
            message = resources.getString(isDeliveryLater ? "closed_order_in_advance" : "delivery_closed");
        } else if (isDisabledDeliveryPromise) {
            message = resources.getString("delivery_not_available");
        } else if (isVenueClosingSoon) {
            message = resources.getString("it_is_closing_time");
        }
        return show(message);
    }

    private boolean show(@Nullable String message) {
        // The notice shows only when the resolved string is non-empty, so a key that resolves to
        // an empty string hides the notice just like no match.
        boolean visible = !TextUtils.isEmpty(message);
        notificationTextBody.setText(message);
        notificationItemLayout.setVisibility(visible ? VISIBLE : GONE);
        // The outer view is hidden too, so the gradient behind the box does not stay on screen
        // with nothing in front of it.
        setVisibility(visible ? VISIBLE : GONE);
        return visible;
    }

    public boolean isNotificationItemLayoutVisible() {
        // Both views must be visible. setNotificationBodyText changes only the inner box, so it
        // can be visible while this view is still gone.
        return getVisibility() == VISIBLE && notificationItemLayout.getVisibility() == VISIBLE;
    }

    /**
     * The notice box itself, for click handling.
     */
    public View getRoot() {
        return notificationItemLayout;
    }

    /**
     * Only the inner box follows the text; the outer view's visibility is left as it is, so it may
     * need to be shown separately.
     */
    public void setNotificationBodyText(@Nullable String text) {
        notificationTextBody.setText(text);
        notificationItemLayout.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public MenuImageView getNotificationIcon() {
        return notificationIcon;
    }

    public void setNotificationIconVisibility(boolean visible) {
        notificationIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * A gradient behind the box fades the list scrolling under it.
     */
    public void setBackgroundGradiented(boolean gradiented) {
        if (gradiented) {
            int background = ResourceManager.getBackgroundDefault(getContext());
            // The gradient runs from transparent at the top to the screen background at the
            // bottom, under the whole view and not just the box.
            setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{Color.TRANSPARENT, background}));
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void setBottomMargin(int margin) {
        // The cast assumes the box's layout params are LinearLayout params; reassigning them makes
        // the new margin apply on the next layout.
        LayoutParams params = (LayoutParams) notificationItemLayout.getLayoutParams();
        params.bottomMargin = margin;
        notificationItemLayout.setLayoutParams(params);
    }

    /**
     * Start and end margins follow the layout direction, so they swap sides in right-to-left
     * layouts.
     */
    public void setSideMargins(int start, int end) {
        LayoutParams params = (LayoutParams) notificationItemLayout.getLayoutParams();
        params.setMarginStart(start);
        params.setMarginEnd(end);
        notificationItemLayout.setLayoutParams(params);
    }
}
