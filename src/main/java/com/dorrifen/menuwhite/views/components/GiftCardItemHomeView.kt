/*
 * Shows one gift card tile with an image, an amount, a currency, a card number tag and an action
 * button, all inflated into this FrameLayout in init. Also in init, the inner root layout gets the
 * card border background and the child views get their styles. Setters forward values to those
 * views, and only the action button takes a click listener.
 */
package com.dorrifen.menuwhite.views.components

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.views.elements.buttons.ButtonRounded
import com.dorrifen.menuwhite.views.elements.imageview.MenuNetworkImageView
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.menuwhite.views.molecules.discount.PrimaryDiscountTagView
import com.dorrifen.sdk.models.Images

class GiftCardItemHomeView @JvmOverloads constructor(
    context: Context,
) : FrameLayout(context) {

    private lateinit var root: ConstraintLayout
    private lateinit var ivGiftCard: MenuNetworkImageView
    private lateinit var btnAction: ButtonRounded
    private lateinit var tvAmount: MenuTextView
    private lateinit var tvCurrency: MenuTextView
    private lateinit var tagCardNumber: PrimaryDiscountTagView

    init {
        // With attachToRoot true, inflate returns this view itself, so view.findViewById searches
        // the same children that findViewById would.
        val view = LayoutInflater.from(context).inflate(R.layout.view_item_home_gift_card, this, true)
        root = view.findViewById(R.id.root_layout)
        root.background = ResourceManager.getCardBorderBackground(context)
        ivGiftCard = view.findViewById(R.id.iv_gift_card)
        btnAction = view.findViewById(R.id.button_action)
        // The button has a transparent fill. Its second colour comes from
        // ResourceManager.getLineDark15, not the default line colour used by the other home cards.
        btnAction.setButtonBackgroundColor(Color.TRANSPARENT, ResourceManager.getLineDark15(context))
        btnAction.setButtonTextColor(ResourceManager.getFontDefaultColor(context))
        tvAmount = view.findViewById(R.id.tv_amount)
        tvCurrency = view.findViewById(R.id.tv_currency)
        tagCardNumber = view.findViewById(R.id.view_card_number)
        tvAmount.setTextViewStyle(0)
        tvCurrency.setTextViewStyle(11)
    }

    /**
     * Only the medium thumbnail of the image set is loaded.
     */
    fun setImage(image: Images){
        ivGiftCard.setImageUrlWithErrorHandler(image.getThumbnailMedium(), true)
    }

    fun setAmount(amount: String){
        tvAmount.text = amount
    }

    fun setCurrency(currency: String){
        tvCurrency.text = currency
    }

    fun setBtnActionText(buttonText: String){
        btnAction.setButtonText(buttonText)
    }

    fun setCardNumber(cardNumber: String){
        tagCardNumber.setPrimaryTagText(cardNumber)
    }

    fun setOnActionButtonClickListener(clickListener: View.OnClickListener){
        btnAction.setOnClickListener(clickListener)
    }

    /**
     * Takes a View visibility constant. View.GONE also removes the button's space from the layout.
     */
    fun setActionButtonVisibility(visibility: Int){
        btnAction.visibility = visibility
    }
}
