/*
 * Holds six flags that all start false and can only be switched on: each setter takes no argument
 * and sets its flag to true, and the matching getter reads it back. Nothing here resets a flag, so
 * an instance only gathers availability, and starting over needs a fresh instance.
 */
package com.dorrifen.menuwhite.data;

public class OrderTypesAvailabilityData {

    private boolean dineInAvailable = false;
    private boolean takeoutAvailable = false;
    private boolean deliveryAvailable = false;
    private boolean foodspotAvailable = false;
    private boolean isCateringDeliveryAvailable = false;
    private boolean isRootLayoutVisible = false;

    public void setDineInAvailable() {
        dineInAvailable = true;
    }

    public void setTakeoutAvailable() {
        takeoutAvailable = true;
    }

    public void setDeliveryAvailable() {
        deliveryAvailable = true;
    }

    public void setFoodspotAvailable() {
        foodspotAvailable = true;
    }

    /**
     * The visibility flag is set separately from the order-type flags, and nothing here derives it
     * from them.
     */
    public void setRootLayoutVisible() {
        isRootLayoutVisible = true;
    }

    public boolean isDineInAvailable() {
        return dineInAvailable;
    }

    public boolean isTakeoutAvailable() {
        return takeoutAvailable;
    }

    public boolean isDeliveryAvailable() {
        return deliveryAvailable;
    }

    public boolean isFoodspotAvailable() {
        return foodspotAvailable;
    }

    public boolean isRootLayoutVisible() {
        return isRootLayoutVisible;
    }

    public void setCateringDeliveryAvailable() {
        isCateringDeliveryAvailable = true;
    }

    public boolean isCateringDeliveryAvailable() {
        return isCateringDeliveryAvailable;
    }
}
