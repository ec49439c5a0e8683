/*
 * Predicate accepting delivery venues whose isDeliverNowOrWillDeliver check returns true, usable
 * to filter venue collections or streams.
 */
package com.dorrifen.sdk.modules;

import com.dorrifen.sdk.models.DeliveryVenue;

import java.util.function.Predicate;

public final class MenuCoreModuleDeliverNowPredicate implements Predicate<DeliveryVenue> {

    @Override
    public final boolean test(DeliveryVenue deliveryVenue) {
        return deliveryVenue.isDeliverNowOrWillDeliver();
    }

}
