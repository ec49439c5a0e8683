/*
 * Models one row of an order configuration list. A Builder takes one of its int type constants,
 * plus an optional time slot and order type. build() passes the builder to the Data constructor,
 * which turns that single int into boolean flags, at most one of them true. Callers in the package
 * read the flags directly and use the two getters for the payloads.
 */
package com.dorrifen.menuwhite.adapters.order_configuration;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.dorrifen.sdk.models.OrderType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

class Data {

    /**
     * Set only by the constructor from builder.type; a type matching no constant leaves every flag
     * false.
     */
    boolean isTitle;
    boolean isOrderTypeCheckbox;
    boolean isOrderForSection;
    boolean isTimeSlot;
    private TimeSelectSlotData timeSlot;
    private OrderType orderType;
    boolean isEmptyItem;
    boolean isASAP;
    boolean isAddTable;
    boolean isDateForVisible;
    boolean isNoScheduleAvailable;
    boolean isDatePickerVisible;
    boolean isNoAvailableTableInput;

    /**
     * Time slot and order type are copied as given, so either is null when its builder setter was
     * not called.
     */
    public Data(Builder builder) {
        this.timeSlot = builder.timeSlot;
        this.orderType = builder.orderType;
        this.isOrderTypeCheckbox = builder.type == Builder.CHECKBOX;
        this.isTitle = builder.type == Builder.TITLE;
        this.isOrderForSection = builder.type == Builder.ORDER_FOR_SECTION;
        this.isTimeSlot = builder.type == Builder.TIME_SLOT_ITEM;
        this.isEmptyItem = builder.type == Data.Builder.EMPTY_ITEM;
        this.isASAP = builder.type == Data.Builder.ASAP_ITEM;
        this.isAddTable = builder.type == Data.Builder.INPUT_TABLE_ITEM;
        this.isDateForVisible = builder.type == Data.Builder.IS_DATE_FOR_ITEM;
        this.isDatePickerVisible = builder.type == Data.Builder.IS_DATE_PICKER_ITEM;
        this.isNoAvailableTableInput = builder.type == Data.Builder.IS_NO_AVAILABLE_TABLE_INPUT;
        this.isNoScheduleAvailable = builder.type == Data.Builder.IS_NO_AVAILABLE_SCHEDULE_ORDER;
    }

    public TimeSelectSlotData getTimeSlot() {
        return timeSlot;
    }

    public OrderType getOrderType() {
        return orderType;
    }

    /**
     * The constant values skip 2 and 5, so neither maps to any flag.
     */
    static class Builder {
        static final int CHECKBOX = 0;
        static final int TITLE = 1;
        static final int ORDER_FOR_SECTION = 3;
        static final int TIME_SLOT_ITEM = 4;
        static final int EMPTY_ITEM = 6;
        static final int ASAP_ITEM = 7;
        static final int INPUT_TABLE_ITEM = 8;
        static final int IS_DATE_FOR_ITEM = 9;
        static final int IS_DATE_PICKER_ITEM = 10;
        static final int IS_NO_AVAILABLE_TABLE_INPUT = 11;
        static final int IS_NO_AVAILABLE_SCHEDULE_ORDER = 12;
        private TimeSelectSlotData timeSlot;
        private OrderType orderType;
        private int type;

        /**
         * The annotation only lets lint flag a value outside the constant list; at runtime any int
         * is stored.
         */
        public Builder(@ViewType int type) {
            this.type = type;
        }

        public Builder setTimeSlot(TimeSelectSlotData timeSlot) {
            this.timeSlot = timeSlot;
            return this;
        }

        public Builder setOrderType(@Nullable OrderType orderType) {
            this.orderType = orderType;
            return this;
        }

        /**
         * Each call builds a new Data from the builder's current fields, so one builder can
         * produce several rows.
         */
        public Data build() {
            return new Data(this);
        }

        /**
         * Source retention keeps this check to compile and lint time.
         */
        @IntDef({CHECKBOX,
                TITLE,
                ORDER_FOR_SECTION,
                TIME_SLOT_ITEM,
                EMPTY_ITEM,
                ASAP_ITEM,
                INPUT_TABLE_ITEM,
                IS_DATE_FOR_ITEM,
                IS_DATE_PICKER_ITEM,
                IS_NO_AVAILABLE_TABLE_INPUT,
                IS_NO_AVAILABLE_SCHEDULE_ORDER,
        })
        @Retention(RetentionPolicy.SOURCE)
        @interface ViewType {
        }
    }
}
