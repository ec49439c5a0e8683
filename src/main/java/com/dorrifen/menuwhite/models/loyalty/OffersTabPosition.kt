package com.dorrifen.menuwhite.models.loyalty

/**
 * Position of the offers tab in the rewards pager and whether it opens selected.
 */
data class OffersTabPosition(val position: Int, val selected: Boolean)
