/*
 * Holds the venue details of a receipt as Gson reads them from JSON; with only getters, every
 * value comes from deserialization, and any nested object is null when its key is absent.
 */
package com.dorrifen.sdk.models;

import com.google.gson.annotations.SerializedName;

/**
 * The venue as recorded on an order receipt.
 */
public class VenueInfo {

    private long id;
    private String name;
    private String phone;
    @SerializedName("tax_number")
    private String taxNumber;
    private Images image;
    /**
     * Receipt.getCreatedAtFormatted uses this timezone's offset to show the creation time in venue
     * time.
     */
    private Timezone timezone;
    private Currency currency;
    private Country country;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getTaxNumber() {
        return taxNumber;
    }

    public Images getImage() {
        return image;
    }

    public Timezone getTimezone() {
        return timezone;
    }

    public Currency getCurrency() {
        return currency;
    }

    public Country getCountry() {
        return country;
    }
}
