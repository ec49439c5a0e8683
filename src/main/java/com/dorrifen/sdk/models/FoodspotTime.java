/*
 * Gson fills the slot id and its two instants. The object has no setters, so each slot stays as
 * the server sent it.
 */
package com.dorrifen.sdk.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A delivery slot of a foodspot: when orders are delivered there, and until when the slot takes
 * orders.
 */
public class FoodspotTime {

    private long id;
    @SerializedName("delivery_at")
    private Date deliveryAt;
    @SerializedName("finish_at")
    private Date finishAt;

    public long getId() {
        return id;
    }

    public Date getDeliveryAt() {
        return deliveryAt;
    }

    public Date getFinishAt() {
        return finishAt;
    }
}
