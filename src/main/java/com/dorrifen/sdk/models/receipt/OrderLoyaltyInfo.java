/*
 * Holds points figures that Gson reads from points_spent and points_accrued; an absent key leaves
 * its value at 0, since the class keeps the implicit no-arg constructor.
 */
package com.dorrifen.sdk.models.receipt;

import com.google.gson.annotations.SerializedName;

/**
 * Loyalty points an order spent and earned, shown on its receipt.
 */
public class OrderLoyaltyInfo {

    @SerializedName("points_spent")
    private int pointsSpent;
    @SerializedName("points_accrued")
    private int pointsAccrued;

    public int getPointsSpent() {
        return pointsSpent;
    }

    public int getPointsAccrued() {
        return pointsAccrued;
    }
}
