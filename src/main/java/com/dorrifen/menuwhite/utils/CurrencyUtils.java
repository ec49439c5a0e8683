/*
 * Turns amounts given in hundredths into localized currency strings. Each amount is first rounded
 * to the currency's rounding unit by getFormattedValue. It is then printed with a pattern whose
 * decimal places follow that unit, using the separator characters from the country's
 * CurrencySettings, and the symbol is placed on the side and with the spacing those settings name.
 * The public overloads differ in where the currency data comes from: the current venue, the nearby
 * venue, an explicit venue, or the brand and country held by MenuCoreModule.
 */
package com.dorrifen.menuwhite.utils;

import android.content.Context;

import com.dorrifen.sdk.models.Currency;
import com.dorrifen.sdk.models.CurrencySettings;
import com.dorrifen.sdk.models.Venue;
import com.dorrifen.sdk.models.VenueInfo;
import com.dorrifen.sdk.modules.MenuCoreModule;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CurrencyUtils {

    public static String getFormattedLocalizedCurrency(double currency) {
        Venue currentVenue = MenuCoreModule.get().getCurrentVenue();
        if (currentVenue == null) {
            currentVenue = MenuCoreModule.get().getNearbyVenue();
        }

        // The current venue wins over the nearby one. Formatting needs a venue, its currency and
        // its country; if any of them is missing, the raw number is returned unrounded, for
        // example 1250.0 for 1250.
        if (currentVenue != null && currentVenue.getCurrency() != null && currentVenue.getCountry() != null) {
            return getFormattedLocalizedCurrency(currency, currentVenue.getCurrency(), currentVenue.getCountry().getCurrencySettings());
        } else {
            return String.valueOf(currency);
        }
    }

    public static String getFormattedLocalizedCurrencyWithSpace(double currency) {
        Venue currentVenue = MenuCoreModule.get().getCurrentVenue();
        if (currentVenue == null) {
            currentVenue = MenuCoreModule.get().getNearbyVenue();
        }

        if (currentVenue != null && currentVenue.getCurrency() != null && currentVenue.getCountry() != null) {
            return getFormattedLocalizedCurrencWithSpace(currency, currentVenue.getCurrency(), currentVenue.getCountry().getCurrencySettings());
        } else {
            return String.valueOf(currency);
        }
    }

    public static String getFormattedLocalizedCurrency(int currency) {
        // Boxing to Double makes overload resolution pick the double version by unboxing; passing
        // the int directly would resolve to this method again.
        return getFormattedLocalizedCurrency(new Double(currency));
    }

    /**
     * Uses the given venue instead of looking one up, so the venue and its country must be
     * non-null. The float widens to double.
     */
    public static String getFormattedLocalizedCurrency(float currency, Context applicationContext, Venue venue) {
        return getFormattedLocalizedCurrency(currency, venue.getCurrency(), venue.getCountry().getCurrencySettings());
    }

    public static String getFormattedLocalizedCurrency(float currency, Context applicationContext, VenueInfo venue) {
        return getFormattedLocalizedCurrency(currency, venue.getCurrency(), venue.getCountry().getCurrencySettings());
    }

    public static int getFormattedTip(double tip, Currency currency) {
        // The tip is rounded to the tip rounding unit and then returned in whole hundredths. For
        // example, 1234 with unit 0.5 becomes 12.5 and then 1250.
        return (int) Math.round(getFormattedValue(tip, currency.getRoundingUnitTip()) * 100);
    }

    public static String getFormattedLocalizedCurrency(double currency, Currency currencyModel, CurrencySettings currencySettings) {
        return getFormattedLocalizedCurrency(currency, currencyModel, currencySettings, currencyModel.getRoundingUnit());
    }

    public static String getFormattedLocalizedCurrencWithSpace(double currency, Currency currencyModel, CurrencySettings currencySettings) {
        return getFormattedLocalizedCurrencyWithSpace(currency, currencyModel, currencySettings, currencyModel.getRoundingUnit());
    }

    private static String getFormattedLocalizedCurrency(double currency, Currency currencyModel, CurrencySettings currencySettings, double roundingUnit) {
        double adjustedCurrency = getFormattedValue(currency, roundingUnit);

        String formatter = "###,###";
        // Decimal places follow the rounding unit: below 0.1 gives two (12.50), from 0.1 up to 1
        // gives one (12.5), and 1 or more gives none (13 for 1250 with unit 1).
        if (roundingUnit < 0.1) {
            formatter = "###,##0.00";
        } else if (roundingUnit >= 0.1 && roundingUnit < 1) {
            formatter = "###,##0.0";
        }

        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
        // Only the first character of each separator setting is used, so both settings must be
        // non-empty strings.
        decimalFormatSymbols.setDecimalSeparator(currencySettings.getDecimalSeparator().charAt(0));
        decimalFormatSymbols.setGroupingSeparator(currencySettings.getThousandsSeparator().charAt(0));

        DecimalFormat decimalFormat = new DecimalFormat(formatter, decimalFormatSymbols);

        String currencyText = decimalFormat.format(adjustedCurrency);
        // A left symbol with currencySpace leaves a trailing space, which trim removes. Example:
        // 123450 with unit 0.01, decimal separator "," and grouping separator ".", with the symbol
        // "€" on the right and a space, gives "1.234,50 €".
        currencyText = (currencySettings.getSymbolPosition().equals("left") ? currencyModel.getSymbol() : "") + (currencySettings.getSymbolPosition().equals("left") && currencySettings.isCurrencySpace() ? " " : "") + currencyText + (currencySettings.isCurrencySpace() ? " " : "") + (currencySettings.getSymbolPosition().equals("right") ? currencyModel.getSymbol() : "");

        return currencyText.trim();
    }

    private static String getFormattedLocalizedCurrencyWithSpace(double currency, Currency currencyModel, CurrencySettings currencySettings, double roundingUnit) {
        double adjustedCurrency = getFormattedValue(currency, roundingUnit);

        String formatter = "###,###";
        if (roundingUnit < 0.1) {
            formatter = "###,##0.00";
        } else if (roundingUnit >= 0.1 && roundingUnit < 1) {
            formatter = "###,##0.0";
        }

        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
        decimalFormatSymbols.setDecimalSeparator(currencySettings.getDecimalSeparator().charAt(0));
        decimalFormatSymbols.setGroupingSeparator(currencySettings.getThousandsSeparator().charAt(0));

        DecimalFormat decimalFormat = new DecimalFormat(formatter, decimalFormatSymbols);

        String currencyText = decimalFormat.format(adjustedCurrency);
        // Always puts a space after a left symbol, whatever currencySpace says, and writes a space
        // instead of the symbol when the position is not "right". For example, "$" on the left
        // gives "$ 12.50", and "$" on the right without currencySpace gives "12.50$" once trimmed.
        currencyText = (currencySettings.getSymbolPosition().equals("left") ? currencyModel.getSymbol() : "") + " " + currencyText + (currencySettings.isCurrencySpace() ? " " : "") + (currencySettings.getSymbolPosition().equals("right") ? currencyModel.getSymbol() : " ");

        return currencyText.trim();
    }

    public static String getFormattedLocalizedCurrencyWithoutCurrency(double currency) {
        // Takes the country's currency settings and the brand currency's rounding unit from
        // MenuCoreModule and prints no symbol, for example "12.50" for 1250 with unit 0.01.
        return getFormattedLocalizedCurrencyWithoutCurrency(currency, MenuCoreModule.get().getCountry().getCurrencySettings(), MenuCoreModule.get().getBrand().getCurrency().getRoundingUnit());
    }

    private static String getFormattedLocalizedCurrencyWithoutCurrency(double currency, CurrencySettings currencySettings, double roundingUnit) {
        double adjustedCurrency = getFormattedValue(currency, roundingUnit);

        String formatter = "###,###";
        if (roundingUnit < 0.1) {
            formatter = "###,##0.00";
        } else if (roundingUnit >= 0.1 && roundingUnit < 1) {
            formatter = "###,##0.0";
        }

        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
        decimalFormatSymbols.setDecimalSeparator(currencySettings.getDecimalSeparator().charAt(0));
        decimalFormatSymbols.setGroupingSeparator(currencySettings.getThousandsSeparator().charAt(0));

        DecimalFormat decimalFormat = new DecimalFormat(formatter, decimalFormatSymbols);

        String currencyText = decimalFormat.format(adjustedCurrency);

        return currencyText.trim();
    }

    // Rounds a value given in hundredths to the nearest multiple of roundingUnit; values are scaled up to limit floating-point error.
    public static double getFormattedValue(double value, double roundingUnit) {
        // For 1234 with unit 0.5, the increment is 5e8 and the scaled value 1.234e10 leaves a
        // remainder of 3.4e8. The next multiple up is 1.25e10 and eps is 1.6e8, which is within
        // half an increment, so the result is 12.5.
        double increment = roundingUnit * 1000000000;
        double valueToRoundUp = value * 1000000000 / 100;
        double remainder = valueToRoundUp % increment;
        double roundedValueToRoundUp = valueToRoundUp + (remainder == 0 ? 0 : (increment - remainder));
        double eps = roundedValueToRoundUp - valueToRoundUp;

        // When eps exceeds half an increment, the value rounds down instead. For 1220 with unit
        // 0.5, eps is 3e8 > 2.5e8, giving (1.22e10 - 2e8) / 1e9 = 12.0. An exact half, such as
        // 1225, rounds up.
        return eps <= increment / 2 ? roundedValueToRoundUp / 1000000000 : (valueToRoundUp - (increment - eps)) / 1000000000;
    }
}
