package com.dorrifen.menuwhite.views.components

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.models.Image
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.viewmodels.branding.AssetsHelper
import com.dorrifen.menuwhite.views.elements.imageview.MenuImageView
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.sdk.brandresources.BrandResourceManager

/**
 * Home tile shown to signed-out users, with an image, a description and an add-card label on the
 * shared card border background.
 */
class GiftCardNonLoggedInItemHomeView @JvmOverloads constructor(
    context: Context,
) : FrameLayout(context) {

    private lateinit var root: LinearLayout
    private lateinit var ivGiftCard: MenuImageView
    private lateinit var tvDescription: MenuTextView
    private lateinit var tvAddGiftCard: MenuTextView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_item_home_gift_card_non_logged_in, this, true)
        root = findViewById(R.id.root_layout)
        root.background = ResourceManager.getCardBorderBackground(context)
        ivGiftCard = findViewById(R.id.iv_gift_card)
        tvDescription = findViewById(R.id.tv_description)
        tvAddGiftCard = findViewById(R.id.tv_add_gift_card)
        tvDescription.setTextViewStyle(11)
        tvAddGiftCard.setTextViewStyle(13)
    }

    /**
     * Loads the brand asset for the image, with the themed drawable as fallback.
     *
     * @param image The image to show.
     */
     fun setImage(image: Image){
        // The brand asset is looked up by image.assetsResKey and sent with the theme drawable for
        // image.attrId.
        AssetsHelper().loadRemoteDrawable(
            ivGiftCard,
            BrandResourceManager.get().getAsset(context, image.assetsResKey),
            ResourceManager.getDrawableResource(context, image.attrId))
    }

    /**
     * Sets the description text view with appropriate details.
     *
     * @param title The description text to set.
     */
    fun setDescription(title: String){
        tvDescription.text = title
    }

    /**
     * Sets the button text view with appropriate details.
     *
     * @param text The button text to set.
     */
    fun setAddCardText(text: String){
        tvAddGiftCard.text = text
    }

    fun setOnClickListener(onClickListener: () -> Unit) {
        root.setOnClickListener { onClickListener() }
    }
}
