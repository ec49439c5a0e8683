package com.dorrifen.menuwhite.fragments.discounts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.activities.BaseActivity
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.menuwhite.views.elements.imageview.MenuNetworkImageView
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.sdk.models.Discount
import com.dorrifen.sdk.utils.DateUtils

/**
 * A tapped reward, coupon, offer or promotion: its image, name, description and expiry, and the
 * button that redeems it at the cash register (a guest is asked to sign in first).
 */
class DiscountDetailsFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_discount_details, container, false)
        view.setBackgroundColor(ResourceManager.getBackgroundDefault(context))
        val discount = arguments?.getParcelable<Discount>(BaseActivity.EXTRA_DISCOUNT) ?: return view

        val image = view.findViewById<MenuNetworkImageView>(R.id.discount_image)
        val imageUrl = discount.image?.original
        image.visibility = if (imageUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
        image.setImageUrl(imageUrl)

        val name = view.findViewById<MenuTextView>(R.id.discount_name)
        name.setTextViewStyle(1)
        name.text = discount.name

        val description = view.findViewById<MenuTextView>(R.id.discount_description)
        description.setTextViewStyle(7)
        description.text = discount.description
        description.visibility = if (discount.description.isNullOrEmpty()) View.GONE else View.VISIBLE

        val validity = view.findViewById<MenuTextView>(R.id.discount_validity)
        validity.setTextViewStyle(16)
        validity.text = "${getString("discount_expires")} ${DateUtils.formatDateWithSlash(discount.dateTo)}"
        validity.visibility = if (discount.dateTo == null) View.GONE else View.VISIBLE

        val useButton = view.findViewById<MenuButton>(R.id.btn_use_at_cash_register)
        useButton.setTitle(getString("use_at_cash_register"))
        useButton.setOnClickListener {
            if (coreModule.isLoggedIn) activeCoordinator.goToRedemptionCodeForDiscount(discount) else activeCoordinator.startAuthProcess()
        }
        return view
    }
}
