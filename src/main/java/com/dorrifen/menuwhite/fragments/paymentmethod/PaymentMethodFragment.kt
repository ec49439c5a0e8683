/*
 * Shows the details of one stored payment method and deletes it after the customer confirms.
 * onCreate looks up the method in the core module's list by the id in the bundle. initView draws
 * the icon, the label and the expiry line, and shows the delete button only when the method has an
 * id. Delete opens a two-button dialog. Its callback calls deletePaymentMethod, which shows a
 * processing state until the core module reports back. paymentMethod may be null all the way
 * through, and every view step allows for that.
 */
package com.dorrifen.menuwhite.fragments.paymentmethod

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.dorrifen.menuwhite.ErrorHelper
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.AlertDialogUtils
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.menuwhite.views.elements.imageview.MenuImageView
import com.dorrifen.menuwhite.views.molecules.headingviews.DefaultHeadingView
import com.dorrifen.menuwhite.views.molecules.input.cardvalidation.CardType
import com.dorrifen.menuwhite.views.molecules.paragraphview.ParagraphView
import com.dorrifen.sdk.brandresources.BrandResourceManager
import com.dorrifen.sdk.models.PaymentMethod
import com.dorrifen.sdk.resources.StringResourceParameter

/**
 * Details of one stored payment method, found by the id in bundle_payment_method_id, with the
 * option to delete it.
 */
class PaymentMethodFragment : BaseFragment() {

    /**
     * Both fields are set in initView and used only by deletePaymentMethod to switch the
     * processing state on and off.
     */
    private lateinit var layoutContainer: LinearLayout
    private lateinit var deleteButton: MenuButton
    /**
     * This stays null when the list is null or no stored method has a matching id.
     */
    private var paymentMethod: PaymentMethod? = null

    override fun getScreenName(): Int {
        return R.string.analytics_payment_method_details
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments the id is null. With the key missing it is 0. Methods whose id is null
        // never match. For example, an id of 42 selects the first stored method with id 42.
        val paymentMethodId = arguments?.getLong(BUNDLE_PAYMENT_METHOD_ID)
        paymentMethod = coreModule.paymentMethods?.firstOrNull { it.id != null && it.id == paymentMethodId }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return initView(inflater.inflate(R.layout.fragment_payment_method, container, false))
    }

    override fun onResume() {
        super.onResume()
        authCoordinator.setToolbarTitle(getString("payment_method"))
    }

    /**
     * With no method, the title is empty, the expiry line is hidden and the delete button is
     * hidden.
     */
    private fun initView(root: View): View {
        root.findViewById<View>(R.id.payment_method_layout)
            .setBackgroundColor(ResourceManager.getBackgroundDefault(context))
        layoutContainer = root.findViewById(R.id.layout_container)
        val method = paymentMethod
        val type = method?.paymentMethodType

        root.findViewById<MenuImageView>(R.id.card_icon_item).setImage(
            BrandResourceManager.get().getAsset(context, CardType.getFrontResourceUrlFromPMId(context, type)),
            CardType.getFrontResourceFromPMId(context, type)
        )
        root.findViewById<DefaultHeadingView>(R.id.header).apply {
            // The label text comes from the CardType name first, then the type's name, then an
            // empty string, so a type that CardType does not recognise is labelled by its own
            // name.
            title = method?.getCardLabel(CardType.getCardType(type)?.name ?: type?.typeName ?: "") ?: ""
            setTitleContentDescription(AccessibilityHandler.get().callback.paymentMethodType)
            setDividerStyle(2)
        }
        // The expiry line is only for cards with a stored expiry; an expired card says so.
        root.findViewById<ParagraphView>(R.id.view_card_exp_date).apply {
            // The title and the error state are set even when the line is hidden. Only the
            // visibility depends on the card kind and the stored date.
            val expirationDate = method?.properties?.expirationDate ?: ""
            visibility = if (method != null && method.isCreditCardType && expirationDate.isNotEmpty()) View.VISIBLE else View.GONE
            title = if (method?.isExpired == true) getString("expired")
            else getString("valid_until", StringResourceParameter("date", expirationDate))
            if (method?.isExpired == true) setError()
            setTitleContentDescription(AccessibilityHandler.get().callback.paymentMethodDescription)
            setDividerStyle(2)
        }

        deleteButton = root.findViewById<MenuButton>(R.id.btnDelete).apply {
            setButtonSecondary()
            title = getString("delete")
            buttonContentDescription = AccessibilityHandler.get().callback.paymentMethodDeleteButton
            // The button shows under the same condition that deletePaymentMethod needs, a non-null
            // id, so a visible button can always start a delete.
            visibility = if (method?.id != null) View.VISIBLE else View.GONE
            setOnClickListener { confirmDelete() }
        }
        return root
    }

    /**
     * deletePaymentMethod is reached only through this dialog's callback.
     */
    private fun confirmDelete() {
        AlertDialogUtils.TWO_BUTTONS.showAlertDialogTwo(
            context,
            getString("delete_payment_method_dialog_title"),
            getString("delete_payment_method_message"),
            getString("delete"),
            getString("cancel"),
            { deletePaymentMethod() }
        )
    }

    /**
     * The button shows "just_a_moment" while the request runs. Both callbacks first put back the
     * "delete" title and end the processing state, then either notify the coordinator or show the
     * error.
     */
    private fun deletePaymentMethod() {
        val id = paymentMethod?.id ?: return
        setProcessingBackground(deleteButton, true, getString("just_a_moment"), layoutContainer)
        coreModule.deletePaymentMethod(id, {
            setProcessingBackground(deleteButton, false, getString("delete"), layoutContainer)
            authCoordinator.onPaymentMethodDeleted()
        }, { error ->
            setProcessingBackground(deleteButton, false, getString("delete"), layoutContainer)
            ErrorHelper.handleError(context, error)
        })
    }

    companion object {
        /**
         * PaymentMethodsFragment writes this key when a row is tapped, and onCreate reads it, so
         * both sides must keep using the same constant.
         */
        const val BUNDLE_PAYMENT_METHOD_ID = "bundle_payment_method_id"
    }
}
