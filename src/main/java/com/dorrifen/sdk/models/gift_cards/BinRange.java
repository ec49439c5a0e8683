/*
 * Holds one gift card number range and its PIN flag as Gson reads them; the bounds sit in the
 * nested Range as strings, so a value such as "0042" keeps its leading zeros.
 */
package com.dorrifen.sdk.models.gift_cards;

import com.google.gson.annotations.SerializedName;

/**
 * A range of gift card numbers, given by its first and last number prefix, and whether cards in it
 * need a PIN.
 */
public class BinRange {

    private Range range;
    @SerializedName("is_pin_required")
    private boolean isPinRequired;

    public Range getRange() {
        return range;
    }

    public boolean isPinRequired() {
        return isPinRequired;
    }

    /**
     * Static, so Gson can create a Range without an enclosing BinRange.
     */
    public static class Range {
        @SerializedName("start_of_range")
        private String startOfRange;
        @SerializedName("end_of_range")
        private String endOfRange;

        public String getStartOfRange() {
            return startOfRange;
        }

        public String getEndOfRange() {
            return endOfRange;
        }
    }
}
