/*
 * Abstract base for the order summary screen's view models. It holds the dependencies they are
 * built with and the events every part of the screen reacts to. Subclasses write to the protected
 * mutable fields, while the screen observes only the read-only LiveData views of the same objects.
 * The queries here read the core module's current venue, order type, foodspot and payment choice
 * each time they are called, so their answers follow whatever the customer last selected.
 * buildNotificationText turns a pickup time into the localized text shown at the bottom of the
 * screen.
 */
package com.dorrifen.menuwhite.viewmodels;

import android.app.Application;

import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.VolleyError;
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback;
import com.dorrifen.menuwhite.common.SingleLiveEvent;
import com.dorrifen.menuwhite.data.NotificationLinkData;
import com.dorrifen.menuwhite.helper.OrderHelper;
import com.dorrifen.sdk.models.AvailablePaymentMethod;
import com.dorrifen.sdk.models.Foodspot;
import com.dorrifen.sdk.models.OrderType;
import com.dorrifen.sdk.models.PaymentMethod;
import com.dorrifen.sdk.models.PickupTime;
import com.dorrifen.sdk.models.Venue;
import com.dorrifen.sdk.models.items.DiscountItem;
import com.dorrifen.sdk.modules.MenuCoreModule;
import com.dorrifen.sdk.resources.StringResourceManager;
import com.dorrifen.sdk.resources.StringResourceParameter;
import com.dorrifen.sdk.utils.DateUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Shared state of the order summary screen's view models: the core module, the order helper they
 * share, and the events every part of the screen can raise (back to the menu, errors, progress).
 */
public abstract class BaseOrderViewModel extends AndroidViewModel {

    /**
     * Source of the current venue, order type, foodspot and payment choices read by every query
     * below.
     */
    protected final MenuCoreModule coreModule;
    /**
     * Passed in from outside so sibling view models can work on the same helper; this class never
     * replaces it.
     */
    protected final OrderHelper helper;
    protected final StringResourceManager resources;
    protected final AnalyticsCallback analyticsCallback;

    /**
     * Each event is a protected writable field beside a public LiveData that points to the same
     * object, so only subclasses can raise it and the screen can only observe it.
     */
    protected final SingleLiveEvent _goToMenuScreen = new SingleLiveEvent();
    public final LiveData goToMenuScreen = _goToMenuScreen;
    /**
     * A plain MutableLiveData, so the last value is kept and handed to observers that attach
     * later.
     */
    protected final MutableLiveData<NotificationLinkData> _notificationLinkData = new MutableLiveData<>();
    public final LiveData<NotificationLinkData> notificationLinkData = _notificationLinkData;
    protected final SingleLiveEvent<VolleyError> _showResponseErrorMessage = new SingleLiveEvent<>();
    public final LiveData<VolleyError> showResponseErrorMessage = _showResponseErrorMessage;
    protected final SingleLiveEvent _showFoodspotClosedMessage = new SingleLiveEvent();
    public final LiveData showFoodspotClosedMessage = _showFoodspotClosedMessage;
    /**
     * Written by subclasses whenever work starts or stops; true shows the progress indicator.
     */
    protected final MutableLiveData<Boolean> _progressVisibility = new MutableLiveData<>();
    public final LiveData<Boolean> progressVisibility = _progressVisibility;

    public BaseOrderViewModel(Application application, MenuCoreModule coreModule, OrderHelper helper,
                              StringResourceManager resources, AnalyticsCallback analyticsCallback) {
        super(application);
        this.coreModule = coreModule;
        this.helper = helper;
        this.resources = resources;
        this.analyticsCallback = analyticsCallback;
    }

    /**
     * The first discount in the cart, or null when there is none.
     */
    @Nullable
    public DiscountItem getDiscountInCart() {
        // Goes through OrderHelper's static method, not through the helper instance held here.
        return OrderHelper.getDiscountInCart();
    }

    /**
     * The map with the route to the venue is shown for orders picked up at a venue that has a
     * location: takeout, curbside and dine-in quick service.
     */
    public boolean shouldShowMap() {
        Venue venue = coreModule.getCurrentVenue();
        OrderType orderType = coreModule.getCurrentOrderType();
        // Coordinates of exactly (0, 0) count as no location; (0, 13.4) passes because only one
        // coordinate needs to be non-zero.
        return venue != null && orderType != null && orderType.isSmartOrderType()
                && (venue.getLatitude() != 0 || venue.getLongitude() != 0);
    }

    /**
     * True when cash is the chosen payment method and the venue takes cash, so the order is placed
     * without being paid in the app and is paid at the venue.
     */
    public boolean isCashEnabledAndAcceptingOrdersThatAreNotPaid() {
        // The preselected method must be cash; any other type, or no method at all, ends the
        // check.
        PaymentMethod paymentMethod = coreModule.getPreselectedPaymentMethod();
        if (paymentMethod == null || paymentMethod.getPaymentMethodType() != PaymentMethod.Type.CASH_PAYMENT) {
            return false;
        }
        AvailablePaymentMethod[] available = coreModule.getAvailablePaymentMethodsForVenue();
        // Here a venue with no list is treated as not taking cash, so a null list gives false.
        if (available == null) {
            return false;
        }
        // One cash entry anywhere in the venue's list is enough.
        for (AvailablePaymentMethod method : available) {
            if (method.getPaymentMethodType() == PaymentMethod.Type.CASH_PAYMENT) {
                return true;
            }
        }
        return false;
    }

    /**
     * The bottom notification text of a foodspot order: the foodspot and when the order is ready.
     * A null pickup time gives a null text.
     */
    @Nullable
    public String getFoodspotNotificationLinkText(@Nullable PickupTime pickupTime) {
        Foodspot foodspot = coreModule.getCurrentFoodspot();
        // Falls back to the localized text for the "foodspot" key when no foodspot or foodspot
        // name is known.
        String orderTypeName = foodspot != null && foodspot.getName() != null
                ? foodspot.getName()
                : resources.getString("foodspot");
        return buildNotificationText(orderTypeName, pickupTime);
    }

    /**
     * "Today, as soon as possible", "today at 12:30" or "on a later date at 12:30", for the given
     * order type name. The ASAP text shows the calculated preparation minutes when there are some,
     * otherwise the venue default.
     */
    @Nullable
    protected String buildNotificationText(String orderTypeName, @Nullable PickupTime pickupTime) {
        Venue venue = coreModule.getCurrentVenue();
        // Both are needed, because the venue supplies the time zone and the default preparation
        // time.
        if (pickupTime == null || venue == null) {
            return null;
        }
        // Without a venue time zone, the device's own times are used unchanged.
        String offset = venue.getTimezone() != null ? venue.getTimezone().getOffset() : null;
        if (pickupTime.isASAP()) {
            // The current moment is shifted into the venue's time zone, so the date text matches
            // the venue's day.
            Date now = offset != null
                    ? DateUtils.getDateWithTimezone(offset, Calendar.getInstance().getTime())
                    : Calendar.getInstance().getTime();
            // -1 marks a preparation time that was not calculated. A calculated 20 shows "20"; an
            // uncalculated one with a venue default of 15 shows "15".
            int minutes = pickupTime.getCalculationPreparationTime() != -1
                    ? pickupTime.getCalculationPreparationTime()
                    : venue.getPickupTime();
            return resources.getString("snack_bar_order_settings_today_asap",
                    new StringResourceParameter("order_type", orderTypeName),
                    new StringResourceParameter("date", DateUtils.formatStatusOrderingInAdvanceHeader(now, true)),
                    new StringResourceParameter("time", String.valueOf(minutes)));
        } else if (pickupTime.getDate() != null) {
            Date pickupDate = offset != null
                    ? DateUtils.getDateWithTimezone(offset, pickupTime.getDate())
                    : pickupTime.getDate();
            // "Today" compares the device's current time with the shifted pickup date; the answer
            // picks both the text key and the date format.
            boolean today = DateUtils.compareDates(Calendar.getInstance().getTime(), pickupDate);
            // The clock time uses the device locale's short time style, e.g. "12:30" or "12:30
            // PM".
            return resources.getString(today ? "snack_bar_order_settings_today_scheduled" : "snack_bar_order_settings_date_scheduled",
                    new StringResourceParameter("order_type", orderTypeName),
                    new StringResourceParameter("date", DateUtils.formatStatusOrderingInAdvanceHeader(pickupDate, today)),
                    new StringResourceParameter("time", DateFormat.getTimeInstance(DateFormat.SHORT).format(pickupDate)));
        }
        // A pickup time that is neither ASAP nor carries a date gives no text.
        return null;
    }
}
