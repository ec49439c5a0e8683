/*
 * Holds an order as Gson decodes it from the server, with status, order type and creation time
 * mapped from snake_case keys. It has no setters, so its values come from decoding. TriggerType
 * maps the "manual" and "location" strings to constants.
 */
package com.dorrifen.sdk.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * An order placed by the customer, as the server returns it after creating it.
 */
public class Order {

    private long id;
    private String uuid;
    private OrderStatus status;
    @SerializedName("order_type")
    private OrderType orderType;
    @SerializedName("created_at")
    private Date createdAt;

    public long getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public OrderStatus getStatus() {
        return status;
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    /**
     * What sends a smart order to the venue: the customer on arrival, or their location nearing
     * the venue.
     */
    public enum TriggerType {
        @SerializedName("manual")
        MANUAL,
        @SerializedName("location")
        LOCATION
    }
}
