/*
 * Lists the states an order passes through while being sent. Gson decodes the snake_case strings
 * and leaves the field null for any other value.
 */
package com.dorrifen.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Status of an order on its way to the venue; Gson maps the "status" values onto these constants.
 */
enum class OrderStatus {
    @SerializedName("send_tried")
    SEND_TRIED,
    @SerializedName("send_delayed")
    SEND_DELAYED,
    @SerializedName("sent")
    SENT,
    @SerializedName("canceled")
    CANCELED
}
