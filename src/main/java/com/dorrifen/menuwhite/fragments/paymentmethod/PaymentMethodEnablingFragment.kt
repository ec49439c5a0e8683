/*
 * Shows one payment method type that needs no card entry and lets the customer turn it on.
 * onCreate turns the bundle's ordinal back into a PaymentMethod.Type, and initView uses that type
 * for the image, the heading, the disclaimer and the button. Tapping the button calls
 * enablePaymentMethod, which registers the type with the core module, logs a success event and
 * hands control to the auth coordinator. The fragment reads paymentMethodType from onCreate
 * onward, so nothing that uses it may run before onCreate.
 */
package com.dorrifen.menuwhite.fragments.paymentmethod

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.models.analytics.AnalyticsCustomAttributes
import com.dorrifen.menuwhite.models.analytics.EventData
import com.dorrifen.menuwhite.models.analytics.LinkLocations
import com.dorrifen.menuwhite.models.analytics.attributes.Attributes
import com.dorrifen.menuwhite.models.analytics.type.ProfileType
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.menuwhite.views.elements.imageview.MenuImageView
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.menuwhite.views.molecules.headingviews.DefaultHeadingView
import com.dorrifen.menuwhite.views.molecules.input.cardvalidation.CardType
import com.dorrifen.sdk.brandresources.BrandResourceManager
import com.dorrifen.sdk.models.PaymentMethod
import com.dorrifen.sdk.resources.StringResourceParameter

/**
 * Turns on a payment method that needs no card details (PayPal, Mercado Pago, iDEAL, wallets,
 * transfers...). The type arrives as its ordinal in bundle_payment_type. Enabling makes it the
 * default method on this device.
 */
class PaymentMethodEnablingFragment : BaseFragment() {

    /**
     * Set once in onCreate and read by initView, enablePaymentMethod and
     * getEnableButtonContentDescription. The lifecycle runs onCreate before onCreateView, so the
     * field is always set before any of these read it.
     */
    private lateinit var paymentMethodType: PaymentMethod.Type

    /**
     * This resource id is also turned into text in enablePaymentMethod and sent as the analytics
     * source page, so changing it changes that attribute too.
     */
    override fun getScreenName(): Int {
        return R.string.analytics_payment_method_types
    }

    /**
     * If the argument is missing, Bundle.getInt returns 0 and the first enum constant is chosen. A
     * value outside the enum's range throws when the array is indexed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The sender puts the ordinal of PaymentMethod.Type, so the same enum order maps it back.
        paymentMethodType = PaymentMethod.Type.values()[requireArguments().getInt("bundle_payment_type")]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout is inflated with attachToRoot false, because the fragment manager adds the
        // returned view to the container itself.
        return initView(inflater.inflate(R.layout.fragment_payment_method_enabling, container, false))
    }

    override fun onResume() {
        super.onResume()
        // The title is set on every resume rather than once, so it comes back when the customer
        // returns to this screen.
        authCoordinator.setToolbarTitle(getString("add_payment_method"))
    }

    /**
     * Everything on this screen comes from paymentMethodType. setImage receives both the brand
     * asset and a local resource for that type.
     */
    private fun initView(root: View): View {
        root.findViewById<View>(R.id.enable_payment_layout)
            .setBackgroundColor(ResourceManager.getBackgroundDefault(context))
        val typeName = paymentMethodType.typeName

        root.findViewById<MenuImageView>(R.id.image).setImage(
            BrandResourceManager.get().getAsset(context, CardType.getFrontResourceUrlFromPMId(context, paymentMethodType)),
            CardType.getFrontResourceFromPMId(context, paymentMethodType)
        )
        root.findViewById<DefaultHeadingView>(R.id.header).apply {
            title = typeName
            // The description, the disclaimer and the button title all fill the same
            // "payment_method" parameter with the type's name.
            description = getString("enable_payment_method_description", StringResourceParameter("payment_method", typeName))
            setDividerStyle(2)
        }
        root.findViewById<MenuTextView>(R.id.text_view_disclaimer).apply {
            setTextViewStyle(16)
            text = getString("enable_payment_method_disclaimer", StringResourceParameter("payment_method", typeName))
            // The screen reader gets a fixed callback text here, not the formatted disclaimer that
            // is shown on screen.
            contentDescription = AccessibilityHandler.get().callback.disclaimerText
        }
        root.findViewById<MenuButton>(R.id.button_confirm).apply {
            title = getString("enable_payment_method", StringResourceParameter("payment_method", typeName))
            buttonContentDescription = getEnableButtonContentDescription()
            setOnClickListener { enablePaymentMethod() }
        }
        return root
    }

    /**
     * The steps run in a fixed order: add the type to the core module, log the event, then notify
     * the coordinator. The shown call takes no callback, so this method has no failure branch.
     */
    private fun enablePaymentMethod() {
        coreModule.addPaymentMethod(paymentMethodType)
        analyticsCallback.logEventData(
            EventData.Builder(ProfileType.ADD_PAYMENT_METHOD_SUCCESS)
                .addCustomAttribute(getString(AnalyticsCustomAttributes.SOURCE_PAGE), getString(getScreenName()))
                .addCustomAttribute(Attributes.LINK_LOCATION.value(applicationContext), LinkLocations.ADD_BUTTON.value(applicationContext))
                .addCustomAttribute(getString(AnalyticsCustomAttributes.PAYMENT_METHOD_TYPE), paymentMethodType.typeName)
                .build()
        )
        authCoordinator.onPaymentMethodAdded()
    }

    /**
     * Returns a per-type accessibility label for the button. BANK, TRANSFER, USSD and VISAQR all
     * share the PayStack label. Any type not listed, such as a card type, gets null.
     */
    private fun getEnableButtonContentDescription(): String? {
        val callback = AccessibilityHandler.get().callback
        return when (paymentMethodType) {
            PaymentMethod.Type.PAY_PAL -> callback.enablePayPalButton
            PaymentMethod.Type.MERCADO_PAGO -> callback.enableMercadoPagoButton
            PaymentMethod.Type.IDEAL -> callback.enableIdealButton
            PaymentMethod.Type.PAYMAYA -> callback.enablePayMayaButton
            PaymentMethod.Type.GCASH -> callback.enableGcashButton
            PaymentMethod.Type.BANK, PaymentMethod.Type.TRANSFER,
            PaymentMethod.Type.USSD, PaymentMethod.Type.VISAQR -> callback.enablePayStackButton
            PaymentMethod.Type.GOOGLE_PAY -> callback.enableGooglePayButton
            PaymentMethod.Type.MOBILE_PAYMENT_P2C -> callback.enableMobilePaymentP2CButton
            PaymentMethod.Type.MOBILE_PAYMENT_C2P -> callback.enableMobilePaymentC2PButton
            PaymentMethod.Type.ZELLE -> callback.enableZelleButton
            PaymentMethod.Type.IMMEDIATE_CREDIT -> callback.enableImmediateCreditButton
            PaymentMethod.Type.BANPLUS_PAY -> callback.enableBanPlusButton
            PaymentMethod.Type.DEPOSIT -> callback.enableDepositButton
            else -> null
        }
    }
}
