/*
 * Fills the large, default and delivery venue card views from directory or delivery venue models.
 * Each populate method sets the title, image, distance or delivery time, two description lines, a
 * tag and an active style, all chosen from the venue's open, will-open, ordering-disabled,
 * order-type and in-advance flags. The populate methods share text builders for descriptions,
 * tags, today's working hours and the next opening time. Working hours and opening time both split
 * serving times into today's special and regular entries, sort them by raw start with one static
 * comparator, and use special entries whenever there are any.
 */
package com.dorrifen.menuwhite.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dorrifen.menuwhite.accessibility.AccessibilityHandler;
import com.dorrifen.menuwhite.views.molecules.venueviews.DefaultVenueView;
import com.dorrifen.menuwhite.views.molecules.venueviews.LargeVenueView;
import com.dorrifen.menuwhite.views.molecules.venueviews.VenueView;
import com.dorrifen.sdk.models.DeliveryVenue;
import com.dorrifen.sdk.models.DirectoryType;
import com.dorrifen.sdk.models.DirectoryVenue;
import com.dorrifen.sdk.models.OrderType;
import com.dorrifen.sdk.models.ServingTime;
import com.dorrifen.sdk.models.Venue;
import com.dorrifen.sdk.resources.StringResourceManager;
import com.dorrifen.sdk.resources.StringResourceParameter;
import com.dorrifen.sdk.utils.DateUtils;

import java.time.Instant;
import java.util.TimeZone;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.ArrayUtils;

public class VenueUtils {
    /**
     * Resolved once when the class loads; every localized string in this class is looked up
     * through it by key.
     */
    private static StringResourceManager resources = StringResourceManager.get();
    /**
     * Set once in the static block and shared by getWorkingHoursString and getOpeningAtString,
     * which both sort by it before taking the first matching entry.
     */
    private static Comparator<ServingTime> comparator;

    static {
        comparator = (st0, st1) -> {
            Date leftDate = st0.getRawTimeFrom();
            Date rightDate = st1.getRawTimeFrom();

            // A missing start on either side counts as equal, so those entries gain no order from
            // the sort and keep their input position relative to equal ones, since
            // Collections.sort is stable.
            if (leftDate == null || rightDate == null || leftDate.equals(rightDate)) {
                return 0;
            }

            // Earlier start sorts first: a 08:00 start against a 10:00 start gives -1.
            return leftDate.before(rightDate) ? -1 : 1;
        };
    }

    /**
     * Fills a large card; the title gets one line in the NEAREST_HOME directory and two lines in
     * every other directory type.
     */
    public static void populateLargeVenueView(Context context, DirectoryVenue directoryVenue, LargeVenueView largeVenueView, DirectoryType directoryType) {
        Venue venue = directoryVenue.getVenue();
        largeVenueView.setTitle(venue.getName());
        largeVenueView.setTitleContentDescription(AccessibilityHandler.get().getCallback().getVenueTitleLabel());
        largeVenueView.setTitleMaxLines(directoryType == DirectoryType.NEAREST_HOME ? 1 : 2);
        largeVenueView.setInfoText(Utils.getLocalizedDistance(context, directoryVenue.getDistance()));
        largeVenueView.setInfoTextContentDescription(AccessibilityHandler.get().getCallback().getVenueDescriptionLabel());
        largeVenueView.setDescription(getFirstDescriptionText(venue));
        largeVenueView.setTextviewDescriptionLower(getSecondDescriptionText(directoryVenue.getVenue()));
        largeVenueView.setImageUrl(venue.getImages() != null ? venue.getImages().getThumbnailMedium() : null, true);

        // The curbside tag and accent colour are used only when the venue is open, the directory
        // is TAKEOUT and curbside is enabled; if any of the three fails, the generic tag rules and
        // the muted colour apply.
        if (!venue.isOpen() || directoryType != DirectoryType.TAKEOUT || !venue.isCurbsideEnabled()) {
            setTagValue(venue, resources, largeVenueView);
            largeVenueView.viewIsActive(VenueView.Style.toStyle(venue.isOpen(), venue.isWillOpen(),
                    venue.isOrderingDisabled(), venue.noOrderTypes(), venue.isAvailableOrderingInAdvance()),
                    ResourceManager.getFontDefaultColor60(context));
        } else {
            largeVenueView.setTagText(resources.getString("order_type_curbside"));
            largeVenueView.setTagColor(ResourceManager.getAccentDefault(context));
            largeVenueView.viewIsActive(VenueView.Style.toStyle(venue.isOpen(), venue.isWillOpen(),
                    venue.isOrderingDisabled(), venue.noOrderTypes(), venue.isAvailableOrderingInAdvance()),
                    ResourceManager.getAccentDefault(context));
        }

        // Overlay priority: closed beats ordering disabled, which beats the next opening time. An
        // open venue with ordering enabled gets null, which clears any overlay set before.
        String topImageText = null;
        if (!venue.isOpenOrWillBeOpen()) {
           topImageText = resources.getString("closed");
        } else if (venue.isOrderingDisabled()) {
           topImageText = resources.getString("temporarily_unavailable");
        } else if (!venue.isOpen() && venue.isWillOpen()) {
            topImageText = getOpeningAtString(directoryVenue.getVenue());
        }
        largeVenueView.setImageOverlay(topImageText);
    }

    /**
     * Same tag and style rules as the large card, but this card uses the small thumbnail, hides
     * the divider, and in the curbside branch sets no tag colour.
     */
    public static void populateDefaultVenueView(Context context, DirectoryVenue directoryVenue, DefaultVenueView defaultVenueView, DirectoryType directoryType) {
        Venue venue = directoryVenue.getVenue();
        defaultVenueView.setTitle(venue.getName());
        defaultVenueView.setTitleContentDescription(AccessibilityHandler.get().getCallback().getMapVenueCardViewTitle());
        String imageUrl = venue.getImages() != null && venue.getImages().getThumbnailSmall() != null ? venue.getImages().getThumbnailSmall() : null;
        defaultVenueView.setImageUrl(imageUrl);
        defaultVenueView.setInfoText(Utils.getLocalizedDistance(context, directoryVenue.getDistance()));

        defaultVenueView.setDividerViewVisible(false);
        defaultVenueView.setDescription(getFirstDescriptionText(venue));
        defaultVenueView.setDescriptionContentDescription(AccessibilityHandler.get().getCallback().getMapVenueCardViewDescription());
        defaultVenueView.setTextViewLowerDescription(getSecondDescriptionText(directoryVenue.getVenue()));

        if (!venue.isOpen() || directoryType != DirectoryType.TAKEOUT || !venue.isCurbsideEnabled()) {
            setTagValue(venue, resources, defaultVenueView);
            defaultVenueView.viewIsActive(VenueView.Style.toStyle(venue.isOpen(), venue.isWillOpen(),
                    venue.isOrderingDisabled(), venue.noOrderTypes(), venue.isAvailableOrderingInAdvance()),
                    ResourceManager.getFontDefaultColor60(context));
        } else {
            defaultVenueView.setTagText(resources.getString("order_type_curbside"));
            defaultVenueView.viewIsActive(VenueView.Style.toStyle(venue.isOpen(), venue.isWillOpen(),
                    venue.isOrderingDisabled(), venue.noOrderTypes(), venue.isAvailableOrderingInAdvance()),
                    ResourceManager.getAccentDefault(context));
        }
        // Set after either branch, so the tag's accessibility label is the same whichever tag text
        // was chosen.
        defaultVenueView.setTagTextContentDescription(AccessibilityHandler.get().getCallback().getMapViewCardViewRefund());
    }

    /**
     * First match wins: no order types, then ordering disabled, then closed but opening later or
     * taking advance orders, then open, will open or taking advance orders (no tag), else closed.
     * Example: a closed venue that will open with ordering enabled gets "closed_order_in_advance".
     */
    private static void setTagValue(Venue venue, StringResourceManager resourceManager, VenueView venueView) {
        if (venue.noOrderTypes()) {
            venueView.setTagText(resourceManager.getString("mobile_ordering_not_available"));
        } else if (venue.isOrderingDisabled()) {
            venueView.setTagText(resourceManager.getString("temporarily_unavailable"));
        } else if (!venue.isOpen() && (venue.isWillOpen() || venue.isAvailableOrderingInAdvance())) {
            venueView.setTagText(resourceManager.getString("closed_order_in_advance"));
        } else if (venue.isOpenOrWillBeOpen() || venue.isAvailableOrderingInAdvance()) {
            venueView.setTagText(null);
        } else {
            venueView.setTagText(resourceManager.getString("closed"));
        }
    }

    /**
     * Fills a default card for delivery lists, using the delivery promise or relative time for the
     * info text and the delivery-now flags for the tag.
     */
    public static void populateDefaultVenueWithDeliveryPromiseView(Context context, DeliveryVenue deliveryVenue, DefaultVenueView defaultVenueView) {
        Venue venue = deliveryVenue.getVenue();

        defaultVenueView.setTitle(venue.getName());
        defaultVenueView.setTitleContentDescription(AccessibilityHandler.get().getCallback().getMapVenueCardViewTitle());
        String imageUrl = venue.getImages() != null && venue.getImages().getThumbnailSmall() != null ? venue.getImages().getThumbnailSmall() : null;
        defaultVenueView.setImageUrl(imageUrl);

        // A time is shown when a promise exists, or when the venue has no delivery integration, in
        // which case the relative time is used; an integrated venue without a promise has its info
        // text hidden.
        if (isPromiseAvailable(deliveryVenue) || !deliveryVenue.getVenue().isHasDeliveryIntegration()) {
            long deliveryPromiseInMinutes = isPromiseAvailable(deliveryVenue) ? getDeliveryPromiseInMinutes(deliveryVenue)
                    : deliveryVenue.getRelativeTime();

            // A value of -1 is sent as an empty string, so the "in_about" text gets no number; 25
            // is sent as "25".
            defaultVenueView.setInfoText(StringResourceManager.get().getString("in_about",
                    new StringResourceParameter("number_of_minutes",
                            String.valueOf(deliveryPromiseInMinutes != -1 ? deliveryPromiseInMinutes : ""))));
        } else {
            defaultVenueView.getInfoTextView().setVisibility(View.GONE);
        }

        defaultVenueView.setDividerViewVisible(false);
        // Uses the same condition as the info text: fee and minimum text when a time can be shown,
        // otherwise the plain address.
        defaultVenueView.setDescription(isPromiseAvailable(deliveryVenue) || !deliveryVenue.getVenue().isHasDeliveryIntegration() ? getDeliveryPromiseValueText(context, deliveryVenue) :
                prepareAddressData(deliveryVenue.getVenue()));

        defaultVenueView.setDescriptionContentDescription(AccessibilityHandler.get().getCallback().getMapVenueCardViewDescription());

        // Only these five cases touch the tag and lower description; any other state, such as
        // closed with no later opening and no advance ordering, leaves both as they were set
        // before the call.
        if  (venue.isOpen() && deliveryVenue.isDeliverNow()) {
            defaultVenueView.setTextViewLowerDescription(getDeliveryVenueDescription(deliveryVenue));
            defaultVenueView.setTagText(null);
        } else if (venue.isOpen() && !deliveryVenue.isDeliverNow()) {
            if (venue.isAvailableOrderingInAdvance()) {
                defaultVenueView.setTagText(resources.getString("closed_order_in_advance"));
            } else {
                defaultVenueView.setTagText(resources.getString("delivery_closed"));
            }
            defaultVenueView.setTextViewLowerDescription(null);
        } else if (!venue.isOpen() && venue.isWillOpen() && deliveryVenue.isDeliverNowOrWillDeliver()) {
            defaultVenueView.setTagText(resources.getString("closed_order_in_advance"));
            defaultVenueView.setTextViewLowerDescription(null);
        } else if (!venue.isOpen() && venue.isWillOpen() && !deliveryVenue.isDeliverNowOrWillDeliver() && venue.isAvailableOrderingInAdvance()) {
            defaultVenueView.setTagText(resources.getString("closed_order_in_advance"));
            defaultVenueView.setTextViewLowerDescription(null);
        } else if (!venue.isOpen() && !venue.isWillOpen() && venue.isAvailableOrderingInAdvance()) {
            defaultVenueView.setTagText(resources.getString("closed_order_in_advance"));
            defaultVenueView.setTextViewLowerDescription(null);
        }

        // Unlike the other cards, this style also takes whether a time can be shown and whether
        // the venue delivers now, will deliver later or takes advance orders.
        defaultVenueView.viewIsActive(VenueView.Style.toStyle(venue.isOpen(), venue.isWillOpen(),
                        venue.isOrderingDisabled(), venue.noOrderTypes(), isPromiseAvailable(deliveryVenue) || !deliveryVenue.getVenue().isHasDeliveryIntegration(),
                deliveryVenue.isDeliverNowOrWillDeliver() || venue.isAvailableOrderingInAdvance()),
                ResourceManager.getFontDefaultColor60(context));

        defaultVenueView.setTagTextContentDescription(AccessibilityHandler.get().getCallback().getMapViewCardViewRefund());
    }

    public static boolean isPromiseAvailable(DeliveryVenue deliveryVenue) {
        // False for a null delivery venue; otherwise it needs both delivery integration and a
        // non-null promise.
        return deliveryVenue != null && deliveryVenue.getVenue().isHasDeliveryIntegration() && deliveryVenue.getDeliveryPromise() != null;
    }

    public static long getDeliveryPromiseInMinutes(DeliveryVenue deliveryVenue) {
        // Builds the current moment by parsing Instant's UTC ISO-8601 text back through DateUtils,
        // so it compares on the same basis as the estimated time.
        Date now = DateUtils.getDateForISO8601String(Instant.now().toString());
        return getDeliveryPromiseInMinutes(deliveryVenue.getDeliveryPromise().getEstimatedTime(), now);
    }

    /**
     * The difference truncates toward zero: 90,000 ms ahead gives 1 minute and 90,000 ms past
     * gives -1. If either date is null, the result is 0.
     */
    public static long getDeliveryPromiseInMinutes(Date estimated, Date now) {
        if (estimated != null && now != null) {
            long diff  = estimated.getTime() - now.getTime();
            return  TimeUnit.MILLISECONDS.toMinutes(diff);
        }
        return 0;
    }

    /**
     * A venue that is open or will open and delivers now or later, or that takes advance orders,
     * gets the promise description; every other venue gets "delivery_closed".
     */
    public static String getDeliveryVenueDescription(DeliveryVenue deliveryVenue) {
        if (deliveryVenue.getVenue().isOpenOrWillBeOpen() && deliveryVenue.isDeliverNowOrWillDeliver()) {
            return getFirstDescriptionDeliveryPromise(deliveryVenue);
        } else if (deliveryVenue.getVenue().isAvailableOrderingInAdvance()) {
            return getFirstDescriptionDeliveryPromise(deliveryVenue);
        } else {
            return resources.getString("delivery_closed");
        }
    }

    /**
     * Builds the fee line. A zero fee gives the free-delivery text, and any other fee gives the
     * "delivery" label plus the localized amount. A positive minimum order is appended after a
     * bullet, as in "free delivery • minimum 10".
     */
    public static String getDeliveryPromiseValueText(Context context, DeliveryVenue deliveryVenue) {
        String deliveryValue;
        if (deliveryVenue.getDeliveryFee() == 0) {
            deliveryValue = resources.getString("free_delivery");
        } else {
            String deliveryFeeString = CurrencyUtils.getFormattedLocalizedCurrency(deliveryVenue.getDeliveryFee(), context, deliveryVenue.getVenue());
            deliveryValue = resources.getString("delivery") + " " + deliveryFeeString;
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(deliveryValue);

        if (deliveryVenue.getMinimalOrderAmount() > 0) {
            String minimumDelivery = resources.getString("minimum_delivery_amount", new StringResourceParameter("minimum_amount",
                    CurrencyUtils.getFormattedLocalizedCurrency(deliveryVenue.getMinimalOrderAmount(), context, deliveryVenue.getVenue())));
            stringBuilder.append(" \u2022 ");
            stringBuilder.append(minimumDelivery);
        }

        return stringBuilder.toString();
    }

    /**
     * For venues with no order types, a closed venue returns "closed" and an open one returns
     * today's hours, or non-stop hours when there are no serving times. An integrated venue
     * without a promise returns "delivery_closed"; every other venue returns its address.
     */
    public static String getFirstDescriptionDeliveryPromise(DeliveryVenue deliveryVenue) {
        Venue venue = deliveryVenue.getVenue();
        if (venue.noOrderTypes()) {
            if (!venue.isOpen()) {
                return resources.getString("closed");
            } else if (!venue.isOpen() && venue.isWillOpen()) {
                return getOpeningAtString(venue);
            } else {
                if (ArrayUtils.isEmpty(venue.getServingTimes())) {
                    return resources.getString("today_with_working_hours",
                            new StringResourceParameter("working_hours", resources.getString("non_stop_working_hours")));
                } else {
                    return getWorkingHoursString(venue);
                }
            }
        } else if (deliveryVenue.getVenue().isHasDeliveryIntegration() && deliveryVenue.getDeliveryPromise() == null) {
            return resources.getString("delivery_closed");
        } else {
            String placeAddress = TextUtils.concat(venue.getAddress(), ", ", venue.getCity()).toString();
            // If address and city are both empty, the joined ", " trims to "," and null is
            // returned so no blank line is shown.
            return placeAddress.trim().equals(",") ? null : placeAddress;
        }
    }


    /**
     * Unlike the description builders, this keeps the bare ", " when both parts are empty.
     */
    public static String prepareAddressData(Venue venue) {
        return TextUtils.concat(venue.getAddress(), ", ", venue.getCity()).toString();
    }

    /**
     * For venues with no order types, shows the advance-order text when closed but opening later
     * or taking advance orders, and today's hours otherwise; all other venues show their address.
     */
    public static String getFirstDescriptionText(Venue venue) {
        if (venue.noOrderTypes()) {
            if (!venue.isOpen() && (venue.isWillOpen() || venue.isAvailableOrderingInAdvance())) {
                return resources.getString("closed_order_in_advance");
            } else {
                if (ArrayUtils.isEmpty(venue.getServingTimes())) {
                    return resources.getString("today_with_working_hours",
                            new StringResourceParameter("working_hours", resources.getString("non_stop_working_hours")));
                } else {
                    return getWorkingHoursString(venue);
                }
            }
        } else {
            String placeAddress = TextUtils.concat(venue.getAddress(), ", ", venue.getCity()).toString();
            return placeAddress.trim().equals(",") ? null : placeAddress;
        }
    }

    /**
     * With no serving times this always gives non-stop hours. A closed venue that has order types
     * and ordering enabled gets null, so no second line is shown.
     */
    public static String getSecondDescriptionText(Venue venue) {
        if (ArrayUtils.isEmpty(venue.getServingTimes())) {
            return resources.getString("today_with_working_hours",
                    new StringResourceParameter("working_hours", resources.getString("non_stop_working_hours")));
        }

        if ((venue.isOpen() || venue.noOrderTypes() || venue.isOrderingDisabled())) {
            return getWorkingHoursString(venue);
        }
        return null;
    }

    /**
     * Returns the hours of the first entry in start order, so with regular entries for 09:00-12:00
     * and 14:00-18:00 only "09:00 - 12:00" is shown.
     */
    private static String getWorkingHoursString(Venue venue) {
        List<ServingTime> regularServingTimes = new ArrayList<>();
        List<ServingTime> specialServingTimes = new ArrayList<>();

        // Special entries count when their special date is today. Regular entries count only when
        // served today and not special dated.
        for (ServingTime servingTime : venue.getServingTimes()) {
            if (servingTime.isSpecialDateToday()) {
                specialServingTimes.add(servingTime);
            } else if (servingTime.isServedToday() && !servingTime.isSpecialDate()) {
                regularServingTimes.add(servingTime);
            }
        }
        Collections.sort(regularServingTimes, VenueUtils.comparator);
        Collections.sort(specialServingTimes, VenueUtils.comparator);
        List<ServingTime> servingTimes = specialServingTimes.isEmpty() ? regularServingTimes : specialServingTimes;

        for (ServingTime servingTime : servingTimes) {
            // The regular branch runs only when there are no special entries today. Empty from and
            // to times, or equal ones ignoring case, are shown as non-stop hours.
            if (specialServingTimes.isEmpty() && servingTime.isServedToday() && !servingTime.isSpecialDate()) {
                // Regular working hour
                if ((servingTime.getTimeFromShow().isEmpty() && servingTime.getTimeToShow().isEmpty()) ||
                        servingTime.getTimeFromShow().equalsIgnoreCase(servingTime.getTimeToShow())) {
                    String workingHours = resources.getString("non_stop_working_hours");
                    return resources.getString("today_with_working_hours", new StringResourceParameter("working_hours", workingHours));
                } else {
                    String workingHours = String.format("%s - %s", servingTime.getTimeFromShow(), servingTime.getTimeToShow());
                    return resources.getString("today_with_working_hours", new StringResourceParameter("working_hours", workingHours));
                }
            } else if (servingTime.isSpecialDate() && servingTime.isSpecialDateServingTimeServedToday()) {
                // Special Date working hour
                if (specialServingTimes.isEmpty() && servingTime.isServedToday() && !servingTime.isSpecialDate()
                        && (servingTime.getTimeFromShow().isEmpty() && servingTime.getTimeToShow().isEmpty() ||
                        servingTime.getTimeFromShow().equalsIgnoreCase(servingTime.getTimeToShow()))) {
                    String workingHours = resources.getString("non_stop_working_hours");
                    return resources.getString("today_with_working_hours", new StringResourceParameter("working_hours", workingHours));
                } else {
                    // Special hours are shown as the entry's from and to text joined by a dash.
                    String workingHours = String.format("%s - %s", servingTime.getTimeFromShow(), servingTime.getTimeToShow());
                    return resources.getString("today_with_working_hours", new StringResourceParameter("working_hours", workingHours));
                }
            }
        }

        // Reached when no entry qualified. With no entries for today at all, the result is
        // non-stop hours; if entries exist but none produced text, the hours text is empty.
        if (regularServingTimes.isEmpty() && specialServingTimes.isEmpty()) {
            String workingHours = resources.getString("non_stop_working_hours");
            return resources.getString("today_with_working_hours", new StringResourceParameter("working_hours", workingHours));
        } else {
            return resources.getString("today_with_working_hours", new StringResourceParameter("working_hours", ""));
        }
    }

    /**
     * Finds the first of today's entries whose raw start is at or after the venue's current local
     * time, and returns null when none is found.
     */
    public static String getOpeningAtString(Venue venue) {
        List<ServingTime> regularServingTimes = new ArrayList<>();
        List<ServingTime> specialServingTimes = new ArrayList<>();

        for (ServingTime servingTime : venue.getServingTimes()) {
            if (servingTime.isSpecialDateToday()) {
                specialServingTimes.add(servingTime);
            } else if (servingTime.isServedToday() && !servingTime.isSpecialDate()) {
                regularServingTimes.add(servingTime);
            }
        }

        Collections.sort(regularServingTimes, VenueUtils.comparator);
        Collections.sort(specialServingTimes, VenueUtils.comparator);

        ServingTime openingTime = null;
        Calendar now = Calendar.getInstance();
        now.setTime(venue.getServerDate());
        // The venue's offset is appended to "GMT" to form a zone id, and its raw offset moves the
        // server time into venue-local time. For example, an offset of "+02:00" adds 7,200,000 ms.
        // An id Java cannot parse yields plain GMT, which adds nothing.
        java.util.TimeZone tz = TimeZone.getTimeZone("GMT" + venue.getTimezone().getOffset());
        now.add(Calendar.MILLISECOND, tz.getRawOffset());

        // Regular entries are searched only when there are no special entries today, as in
        // getWorkingHoursString.
        if (specialServingTimes.isEmpty()) {
            for (ServingTime servingTime : regularServingTimes) {
                // The lists are sorted by start, so the first start at or after now is the
                // next opening. An exact match counts as opening now; entries with no raw start
                // are skipped.
                ServingTime newOpeningTime = servingTime.getRawTimeFrom() != null && servingTime.getRawTimeFrom().after(now.getTime()) ||
                        servingTime.getRawTimeFrom() != null && servingTime.getRawTimeFrom().equals(now.getTime()) ? servingTime : null;

                if (newOpeningTime != null) {
                    openingTime = newOpeningTime;
                    break;
                }
            }
        } else {
            for (ServingTime servingTime : specialServingTimes) {
                // Special entries with no raw start are skipped, as regular ones.
                ServingTime newOpeningTime = servingTime.getRawTimeFrom() != null && servingTime.getRawTimeFrom().after(now.getTime()) ||
                        servingTime.getRawTimeFrom() != null && servingTime.getRawTimeFrom().equals(now.getTime()) ? servingTime : null;

                if (newOpeningTime != null) {
                    openingTime = newOpeningTime;
                    break;
                }
            }
        }

        if (openingTime == null) {
            return null;
        }

        // Venues offering takeout, quick-service dine-in or curbside get the opening time wrapped
        // in the order-in-advance text; other venues get only the plain opening time.
        boolean isAvailableOrderTypes = venue.contains(OrderType.Type.TAKEOUT, OrderType.Type.DINEIN_QS, OrderType.Type.CURBSIDE);
        String openAtTimeString = resources.getString("opens_at", new StringResourceParameter("time", openingTime.getTimeFromShow()));
        return isAvailableOrderTypes ? resources.getString("order_in_advance", new StringResourceParameter("opens_at", openAtTimeString))
                : resources.getString("opens_at", new StringResourceParameter("time", openingTime.getTimeFromShow()));
    }
}
