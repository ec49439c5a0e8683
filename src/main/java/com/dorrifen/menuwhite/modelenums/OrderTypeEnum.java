/*
 * Pairs each selectable SDK order type with the string key of its label. getTypeByEnum maps an SDK
 * type back to its constant with a linear scan of values().
 */
package com.dorrifen.menuwhite.modelenums;

import androidx.annotation.Nullable;

import com.dorrifen.sdk.models.OrderType;
import com.dorrifen.sdk.resources.StringResourceKeys;
import com.dorrifen.sdk.resources.StringResourceManager;

/**
 * The order types the customer can pick, each with its localized name.
 */
public enum OrderTypeEnum {
    DINE_IN(OrderType.Type.DINEIN, StringResourceKeys.DINE_IN),
    DINEIN_QS(OrderType.Type.DINEIN_QS, StringResourceKeys.DINE_IN_QS),
    TAKEOUT(OrderType.Type.TAKEOUT, StringResourceKeys.TAKEOUT),
    DELIVERY(OrderType.Type.DELIVERY, StringResourceKeys.DELIVERY),
    CURBSIDE(OrderType.Type.CURBSIDE, StringResourceKeys.ORDER_TYPE_CURBSIDE),
    FOODSPOT(OrderType.Type.FOODSPOT, StringResourceKeys.FOODSPOT);

    /**
     * Unique per constant, so the scan in getTypeByEnum finds at most one match.
     */
    private final OrderType.Type type;
    private final String nameKey;

    OrderTypeEnum(OrderType.Type type, String nameKey) {
        this.type = type;
        this.nameKey = nameKey;
    }

    public OrderType.Type getType() {
        return type;
    }

    /**
     * The name in the current language, read from the string resources on every call.
     */
    public String getName() {
        return StringResourceManager.get().getString(nameKey);
    }

    /**
     * Null for order types without an entry here, such as catering.
     */
    public static OrderTypeEnum getTypeByEnum(@Nullable OrderType.Type type) {
        for (OrderTypeEnum orderTypeEnum : values()) {
            // Reference comparison is enough for enum values; a null argument matches nothing, so
            // the method returns null.
            if (orderTypeEnum.type == type) {
                return orderTypeEnum;
            }
        }
        return null;
    }
}
