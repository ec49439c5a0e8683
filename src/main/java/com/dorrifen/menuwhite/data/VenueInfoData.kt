/*
 * An immutable pair of a venue id and the discount, which may be null.
 */
package com.dorrifen.menuwhite.data

import com.dorrifen.sdk.models.Discount

data class VenueInfoData(
    val venueId: Int,
    val discount: Discount?
)
