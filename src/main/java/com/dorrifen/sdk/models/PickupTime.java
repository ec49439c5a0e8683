/*
 * Describes a chosen pickup or delivery time. Gson decodes it, and callers also build it through
 * the constructors and setters. The two-argument constructor creates a non-ASAP time, so an ASAP
 * time needs the three-argument form. The no-argument constructor lets Gson keep the -1 initial
 * preparation time when the JSON omits it.
 */
package com.dorrifen.sdk.models;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.utils.DateUtils;

import java.util.Date;

/**
 * When an order is to be picked up or delivered and for which order type. An ASAP time has no
 * fixed date. The calculation preparation time is the preparation time in minutes the last
 * calculation returned, -1 while none is known.
 */
public class PickupTime {

    private Date date;
    @SerializedName("pickup_type")
    private OrderType.Type pickupType;
    @SerializedName("is_asap")
    private boolean isASAP;
    @SerializedName("calculation_preparation_time")
    private int calculationPreparationTime = -1;

    public PickupTime() {
    }

    public PickupTime(Date date, OrderType.Type pickupType) {
        this(date, pickupType, false);
    }

    public PickupTime(Date date, OrderType.Type pickupType, boolean isASAP) {
        this.date = date;
        this.pickupType = pickupType;
        this.isASAP = isASAP;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * The date moved into the time zone with this UTC offset, for display in the venue's time.
     */
    public Date getDateWithTimezone(String offset) {
        // Passes the offset string, such as Timezone.getOffset(), and the stored date to
        // DateUtils. The field itself is not reassigned.
        return DateUtils.getDateWithTimezone(offset, date);
    }

    public OrderType.Type getPickupType() {
        return pickupType;
    }

    public void setPickupType(OrderType.Type pickupType) {
        this.pickupType = pickupType;
    }

    public boolean isASAP() {
        return isASAP;
    }

    public void setASAP(boolean ASAP) {
        isASAP = ASAP;
    }

    public int getCalculationPreparationTime() {
        return calculationPreparationTime;
    }

    public void setCalculationPreparationTime(int calculationPreparationTime) {
        this.calculationPreparationTime = calculationPreparationTime;
    }
}
