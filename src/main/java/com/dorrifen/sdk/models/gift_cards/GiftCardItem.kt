/*
 * Pairs an entry type with an optional GiftCard; the card constructor always sets the type to
 * GIFT_CARD.
 */
package com.dorrifen.sdk.models.gift_cards

class GiftCardItem {

    var giftCardType: GiftCardHomeAdapterType
    var giftCard: GiftCard? = null


    constructor(giftCard: GiftCard) {
        this.giftCardType = GiftCardHomeAdapterType.GIFT_CARD
        this.giftCard = giftCard
    }

    /**
     * Leaves giftCard null, even when passed GIFT_CARD.
     */
    constructor(giftCardType: GiftCardHomeAdapterType) {
        this.giftCardType = giftCardType
    }


}
