/*
 * Accepts a delivery venue only when MenuCoreModule reports it enabled and open; short-circuiting
 * skips the open check for disabled venues.
 */
package com.dorrifen.sdk.modules;

import com.dorrifen.sdk.models.DeliveryVenue;

import java.util.function.Predicate;

public final class MenuCoreModuleActiveDeliveryVenuePredicate implements Predicate<DeliveryVenue> {

    @Override
    public final boolean test(DeliveryVenue deliveryVenue) {
        return MenuCoreModule.isDeliveryVenueEnabled(deliveryVenue) && MenuCoreModule.isDeliveryVenueOpen(deliveryVenue);
    }

}
