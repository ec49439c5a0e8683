package com.dorrifen.menuwhite.views.components

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.models.Image
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.viewmodels.branding.AssetsHelper
import com.dorrifen.menuwhite.views.elements.imageview.MenuImageView
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.sdk.brandresources.BrandResourceManager

/**
 * Home tile inviting the user to add a gift card, drawn with the shared card border background.
 */
class GiftCardAddNewItemHomeView @JvmOverloads constructor(
    context: Context,
) : FrameLayout(context) {

    private lateinit var ivAddNewGiftCard: MenuImageView
    private lateinit var tvAddGiftCard: MenuTextView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_item_home_gift_card_add_new, this, true)
        background = ResourceManager.getCardBorderBackground(context)
        ivAddNewGiftCard = findViewById(R.id.iv_add_new_gift_card)
        tvAddGiftCard = findViewById(R.id.tv_add_gift_card)
        tvAddGiftCard.setTextViewStyle(10)
    }

    /**
     * Loads the brand asset for the image, with the themed drawable as fallback.
     *
     * @param image The image to show.
     */
    fun setImage(image: Image){
        // A new AssetsHelper is created on each call; it receives the brand asset looked up by
        // image.assetsResKey together with the theme drawable for image.attrId.
        AssetsHelper().loadRemoteDrawable(
            ivAddNewGiftCard,
            BrandResourceManager.get().getAsset(context, image.assetsResKey),
            ResourceManager.getDrawableResource(context, image.attrId)
        )
    }

    /**
     * Sets the button text view with appropriate details.
     *
     * @param addNewText The button text to set.
     */
    fun setAddNewText(addNewText: String){
        tvAddGiftCard.text = addNewText
    }
}
