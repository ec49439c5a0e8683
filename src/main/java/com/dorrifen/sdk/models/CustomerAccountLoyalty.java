/*
 * Gson fills the balance and the expiration date string; the class only exposes them and does no
 * parsing.
 */
package com.dorrifen.sdk.models;

import com.google.gson.annotations.SerializedName;

/**
 * The customer's loyalty balance. Banked currency is in hundredths; the expiration date is the
 * date string as the server sends it, or null when points do not expire.
 */
public class CustomerAccountLoyalty {

    @SerializedName("banked_currency")
    private double bankedCurrency;
    @SerializedName("points_expiration_date")
    private String pointsExpirationDate;

    public double getBankedCurrency() {
        return bankedCurrency;
    }

    public String getPointsExpirationDate() {
        return pointsExpirationDate;
    }
}
