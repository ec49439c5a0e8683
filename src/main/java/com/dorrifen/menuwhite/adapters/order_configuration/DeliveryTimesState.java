/*
 * Enum constants are single shared instances, so the times and date set on a constant are seen by
 * every user of that constant until the next set overwrites them.
 */
package com.dorrifen.menuwhite.adapters.order_configuration;

import java.util.Date;
import java.util.List;

/**
 * State of the delivery times list. Each constant carries the times and the selected date it was
 * last posted with.
 */
public enum DeliveryTimesState {
    VENUES_AVAILABLE,
    NO_VENUES_WITH_MESSAGE,
    NO_VENUES_WITHOUT_MESSAGE,
    DELIVERY_CLOSED,
    NO_SCHEDULED_ORDER;

    /**
     * Null until a setter is called.
     */
    private List<Date> deliveryTimes;
    private Date selectedDate;

    public List<Date> getDeliveryTimes() {
        return deliveryTimes;
    }

    public void setDeliveryTimes(List<Date> deliveryTimes) {
        this.deliveryTimes = deliveryTimes;
    }

    public Date getSelectedDate() {
        return selectedDate;
    }

    public void setSelectedDate(Date selectedDate) {
        this.selectedDate = selectedDate;
    }
}
