/*
 * Payload of a DeliveryConfigAdapter time row; a null date marks the "as soon as possible" row.
 */
package com.dorrifen.menuwhite.adapters.order_configuration;

import java.util.Date;

class DeliveryTimeData implements DeliveryData {

    private final Date date;

    DeliveryTimeData(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }
}
