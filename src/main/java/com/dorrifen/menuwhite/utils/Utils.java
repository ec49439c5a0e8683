/*
 * Static helpers used across screens. They cover screen metrics and dp-to-pixel conversion, the
 * soft keyboard, analytics attribute maps for venues and items, the time-of-day greeting, the
 * country calling code and locale-aware distance text. Nothing is stored between calls: each
 * method reads the system, the default locale, the clock or the core module's shared instance at
 * the moment it runs. The private constructor means the class is only used through its static
 * methods.
 */
package com.dorrifen.menuwhite.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dorrifen.sdk.models.Country;
import com.dorrifen.sdk.models.Venue;
import com.dorrifen.sdk.models.VenueInfo;
import com.dorrifen.sdk.models.items.ItemInterface;
import com.dorrifen.sdk.modules.MenuCoreModule;
import com.dorrifen.sdk.resources.StringResourceKeys;
import com.dorrifen.sdk.resources.StringResourceManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Utils {

    /**
     * Keys of the analytics maps; both venue overloads write the same two keys, so either overload
     * yields maps of the same shape.
     */
    private static final String ATTRIBUTE_VENUE_ID = "venue_id";
    private static final String ATTRIBUTE_VENUE_NAME = "venue_name";
    private static final String ATTRIBUTE_ITEM_ID = "item_id";
    private static final String ATTRIBUTE_ITEM_NAME = "item_name";

    /**
     * Length of the international mile in meters, used to turn a meter distance into miles.
     */
    private static final double METERS_PER_MILE = 1609.344;

    private Utils() {
    }

    public static int getScreenWidth() {
        // Reads the system resources rather than a context's, so it needs no context and reports
        // the display as the system sees it.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static float convertDpToPx(Context context, float dp) {
        // applyDimension multiplies by the display density of the given context, e.g. 16 dp at
        // density 2.75 gives 44.0 px; the result is not rounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float convertDpToPx(Context context, int dp) {
        // Widens the int and delegates, so int and float callers get the same value.
        return convertDpToPx(context, (float) dp);
    }

    /**
     * Focuses the view and opens the soft keyboard for it.
     */
    public static void showKeyboard(Context context, View view) {
        // A null context or view makes the call do nothing rather than throw.
        if (context == null || view == null) {
            return;
        }
        // Focus comes first so the input method has a focused view to attach to when it is asked
        // to show.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT asks for the keyboard without forcing it; a missing input method
            // service is skipped without error.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Closes the soft keyboard of the activity's focused view (or its window when nothing has
     * focus).
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // The decor view always belongs to the activity's window, so there is still a window
            // token to close the keyboard against.
            view = activity.getWindow().getDecorView();
        }
        hideKeyboardFrom(activity, view);
    }

    public static void hideKeyboardFrom(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The keyboard is closed for the whole window the view sits in, found through its
            // token; flags 0 adds no conditions.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * True when the whole view lies above a soft keyboard of the given height, measured from the
     * bottom of the screen.
     */
    public static boolean isVisibleWhileSoftKeyboardShowing(View view, int keyboardHeight) {
        int[] location = new int[2];
        // After this call location[1] holds the view's top edge in screen pixels.
        view.getLocationOnScreen(location);
        int viewBottom = location[1] + view.getHeight();
        // Example: screen 2000 px, keyboard 800 px, view top 1000 and height 150 give bottom 1150
        // <= 1200, so true; a bottom exactly on the keyboard's top edge still counts as visible.
        return viewBottom <= getScreenHeight() - keyboardHeight;
    }

    public static Map<String, String> getAnalyticsAttributesForVenue(Context context, Venue venue) {
        // A null venue gives an empty, modifiable map rather than null, so callers can still add
        // their own attributes.
        Map<String, String> attributes = new HashMap<>();
        if (venue != null) {
            attributes.put(ATTRIBUTE_VENUE_ID, String.valueOf(venue.getId()));
            // String.valueOf turns a null name into the text "null" instead of storing a null
            // value.
            attributes.put(ATTRIBUTE_VENUE_NAME, String.valueOf(venue.getName()));
        }
        return attributes;
    }

    public static Map<String, String> getAnalyticsAttributesForVenue(Context context, VenueInfo venueInfo) {
        Map<String, String> attributes = new HashMap<>();
        if (venueInfo != null) {
            attributes.put(ATTRIBUTE_VENUE_ID, String.valueOf(venueInfo.getId()));
            attributes.put(ATTRIBUTE_VENUE_NAME, String.valueOf(venueInfo.getName()));
        }
        return attributes;
    }

    public static Map<String, String> getAnalyticsAttributesForItem(Context context, ItemInterface item) {
        Map<String, String> attributes = new HashMap<>();
        if (item != null) {
            attributes.put(ATTRIBUTE_ITEM_ID, String.valueOf(item.getId()));
            // Unlike the venue maps, the item name is stored as it is, so a null name becomes a
            // null value in the map.
            attributes.put(ATTRIBUTE_ITEM_NAME, item.getName());
        }
        return attributes;
    }

    /**
     * Greeting for the time of day: morning from 5 to 12, afternoon from 12 to 18, evening
     * otherwise.
     */
    public static String getCurrentPartOfDay(StringResourceManager resources) {
        // Hour of the device clock, 0 to 23; hours 0 to 4 and 18 to 23 both reach evening, e.g. 17
        // gives afternoon and 3 gives evening.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour >= 5 && hour < 12) {
            return resources.getString(StringResourceKeys.GOOD_MORNING);
        } else if (hour >= 12 && hour < 18) {
            return resources.getString(StringResourceKeys.GOOD_AFTERNOON);
        }
        return resources.getString(StringResourceKeys.GOOD_EVENING);
    }

    /**
     * Calling code of the brand's country, used to prefill phone number fields; empty when the
     * country is not known yet.
     */
    public static String getPhoneNumberCode(Context context) {
        // The country comes from the core module's shared instance, not from the given context.
        Country country = MenuCoreModule.get().getCountry();
        return country != null && country.getCallingCode() != null ? country.getCallingCode() : "";
    }

    /**
     * Distance in meters as the user's locale writes it: miles where they are the road unit,
     * otherwise meters below one kilometre and kilometres above.
     */
    public static String getLocalizedDistance(Context context, double distanceInMeters) {
        Locale locale = Locale.getDefault();
        // Only the country of the default locale decides, not its language.
        if (usesMiles(locale)) {
            // Example in a US locale: 1500 m / 1609.344 is about 0.93, printed as "0.9 mi"; the
            // locale also picks the decimal separator.
            return String.format(locale, "%.1f mi", distanceInMeters / METERS_PER_MILE);
        }
        if (distanceInMeters < 1000) {
            // Math.round returns a long, which %d accepts, e.g. 850.4 m prints as "850 m".
            return String.format(locale, "%d m", Math.round(distanceInMeters));
        }
        // Reached from exactly 1000 m upward, e.g. 2345 m prints as "2.3 km", or "2,3 km" in a
        // locale with a decimal comma.
        return String.format(locale, "%.1f km", distanceInMeters / 1000);
    }

    private static boolean usesMiles(Locale locale) {
        String country = locale.getCountry();
        // Comparing from the constant side keeps this from throwing; any country outside these
        // four codes gets meters and kilometres.
        return "US".equals(country) || "GB".equals(country) || "LR".equals(country) || "MM".equals(country);
    }
}
