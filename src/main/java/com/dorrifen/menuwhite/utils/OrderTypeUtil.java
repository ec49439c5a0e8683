/*
 * Builds the localized text that tells the user when an order will be ready: either an "in_about"
 * string with a number of minutes or an "at_time" string with a clock time.
 * getOrderTypeDescription chooses between them from the selected pickup time, the core module's
 * advance date and the current venue or delivery venue. The private helpers work out the minutes
 * from venue pickup times, delivery times, delivery promises and any calculated preparation time,
 * using -1 to mean not known.
 */
package com.dorrifen.menuwhite.utils;

import com.dorrifen.sdk.models.DeliveryVenue;
import com.dorrifen.sdk.models.OrderType;
import com.dorrifen.sdk.models.PickupTime;
import com.dorrifen.sdk.models.Venue;
import com.dorrifen.sdk.modules.MenuCoreModule;
import com.dorrifen.sdk.resources.StringResourceManager;
import com.dorrifen.sdk.resources.StringResourceParameter;
import com.dorrifen.sdk.utils.DateUtils;

import java.util.Date;

/**
 * Utility class to OrderType
 */
public class OrderTypeUtil {
    public static String getOrderTypeDescription(MenuCoreModule coreModule, OrderType orderType, PickupTime pickupTimeSelected) {
        boolean hasTimeSelected = pickupTimeSelected != null && pickupTimeSelected.getDate() != null;
        Venue venue = coreModule.getCurrentVenue();
        DeliveryVenue deliveryVenue = coreModule.getCurrentDeliveryVenue();
        String timezoneOffset = "";

        // Relative text is considered when an ASAP time is selected and the delivery venue has a
        // promise, or when neither an advance date nor a time is selected; every other case
        // formats an absolute time.
        if ((hasTimeSelected && pickupTimeSelected.isASAP() && VenueUtils.isPromiseAvailable(deliveryVenue))
                || (coreModule.getOrderingAdvanceDate() == null && !hasTimeSelected)) {
            int prepTime = -1;
            // If is delivery and you have a selected delivery venue
            // need to get info from delivery venue else pickup should work
            if (orderType != null && orderType.getType() == OrderType.Type.DELIVERY && deliveryVenue != null) {
                prepTime = getInAboutMinute(deliveryVenue, coreModule);
            } else if (venue != null) {
                int pickUpTimeVenue = venue.getPickupTime();
                int calculatedPreparationTime = getCalculationPreparationTime(pickupTimeSelected);
                prepTime = getPreparationTime(pickUpTimeVenue, calculatedPreparationTime);
            }

            // pickupTimeSelected.getDate() is reached only when an advance date exists, which here
            // means the first condition above held, so the pickup time and its date are non-null;
            // that case falls to the else and shows the selected time instead of minutes.
            if (coreModule.getOrderingAdvanceDate() == null || pickupTimeSelected.getDate() == null) {
                // When no minutes were found, timezoneOffset, which has not been assigned in this
                // branch, is passed as the number.
                String preparationTime = prepTime != -1 ? String.valueOf(prepTime) : timezoneOffset;
                return StringResourceManager.get().getString("in_about",
                        new StringResourceParameter("number_of_minutes", preparationTime));
            } else {
                if (venue != null) {
                    timezoneOffset = venue.getTimezone().getOffset();
                }
                String hourValue = DateUtils.dateToTimeString(pickupTimeSelected.getDateWithTimezone(timezoneOffset));
                return getOrderInAdvanceValue(hourValue);
            }
        } else {
            // Without a selected date, the current moment is formatted.
            Date pickUpDateVenue;
            if (pickupTimeSelected != null && pickupTimeSelected.getDate() != null) {
                if (venue != null) {
                    timezoneOffset = venue.getTimezone().getOffset();
                }
                pickUpDateVenue = pickupTimeSelected.getDateWithTimezone(timezoneOffset);
            } else {
                pickUpDateVenue = new Date();
            }

            String hourValue = DateUtils.dateToTimeString(pickUpDateVenue);
            return getOrderInAdvanceValue(hourValue);
        }
    }

    private static String getOrderInAdvanceValue(String hourValue) {
        return StringResourceManager.get().getString("at_time",
                new StringResourceParameter("time", hourValue));
    }

    private static int getCalculationPreparationTime(PickupTime pickupTimeSelected) {
        int calculatedPreparationTime = -1;
        if (pickupTimeSelected != null) {
            calculatedPreparationTime = pickupTimeSelected.getCalculationPreparationTime();
        }
        return calculatedPreparationTime;
    }

    /**
     * Reads the calculated preparation time from the core module's own selected pickup time, not
     * from a caller argument. With delivery time 20 and calculated time 15 it returns 35; with no
     * calculated time (-1) it returns the relative time.
     */
    private static int getDeliveryPreparationTime(int deliveryVenueRelativeTime, int deliveryVenueDeliveryTime, MenuCoreModule coreModule) {
        int calculatedPreparationTime = -1;
        if (coreModule.getPickupTimeSelected() != null) {
            calculatedPreparationTime = coreModule.getPickupTimeSelected().getCalculationPreparationTime();
        }
        return (calculatedPreparationTime != -1) ? deliveryVenueDeliveryTime + calculatedPreparationTime : deliveryVenueRelativeTime;
    }

    /**
     * The calculated time wins unless it is -1: venue time 20 with calculated time 12 gives 12,
     * and with -1 gives 20.
     */
    private static int getPreparationTime(int pickUpTimeVenue, int calculationPreparationTime) {
        return (calculationPreparationTime != -1) ? calculationPreparationTime : pickUpTimeVenue;
    }

    /**
     * A delivery promise takes precedence and its minutes are narrowed to int by the cast;
     * otherwise the delivery and relative times decide.
     */
    private static int getInAboutMinute(DeliveryVenue deliveryVenue, MenuCoreModule coreModule) {
        return (VenueUtils.isPromiseAvailable(deliveryVenue)) ? (int) VenueUtils.getDeliveryPromiseInMinutes(deliveryVenue)
                : getDeliveryPreparationTime(deliveryVenue.getRelativeTime(), deliveryVenue.getDeliveryTime(), coreModule);
    }
}
