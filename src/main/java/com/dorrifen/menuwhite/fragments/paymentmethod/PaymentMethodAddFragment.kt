/*
 * Entry form for a new payment method. onCreate builds the view model with a custom factory and
 * starts the card SDK setup only for new cards. initView configures every input but shows only the
 * section for the current mode. The add button routes to a validator for that mode, and that
 * validator hands storing to the view model. onViewCreated subscribes to the view model's
 * LiveData, and those results come back to onPaymentMethodStored, onStoringError or the
 * tokenization handlers. Each of these resets the button through showProcessing. The 3-D Secure
 * components report back to the view model in the same way.
 */
package com.dorrifen.menuwhite.fragments.paymentmethod

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.android.volley.VolleyError
import com.dorrifen.menuwhite.ErrorHelper
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.activities.AuthActivity
import com.dorrifen.menuwhite.callbacks.ThreeDRedirectCallback
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.menuwhite.viewmodels.payment.AddPaymentMethodViewModel
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.menuwhite.views.molecules.headingviews.DefaultHeadingView
import com.dorrifen.menuwhite.views.molecules.input.DefaultInputView
import com.dorrifen.menuwhite.views.molecules.input.cardvalidation.CardValidationUtil
import com.dorrifen.sdk.models.payment_processors.PaymentToken
import com.dorrifen.sdk.resources.StringResourceKeys
import com.dorrifen.sdk.utils.Preferences
import java.util.Calendar
import java.util.Locale

/**
 * Form for adding a card, a gift card or a lunch check card, chosen by the arguments:
 * bundle_gift_card for a gift card, otherwise bundle_payment_type true for a card and false for a
 * lunch check card. With bundle_cvv_recollection only the security code of a stored card is asked
 * for and handed back to the host.
 */
class PaymentMethodAddFragment : BaseFragment(), ThreeDRedirectCallback {

    /**
     * Created in onCreate through ViewModelProvider, so it is scoped to the fragment and outlives
     * view recreation.
     */
    private lateinit var viewModel: AddPaymentMethodViewModel

    private lateinit var layoutContainer: LinearLayout
    private lateinit var cardNumberView: DefaultInputView
    private lateinit var cardExpirationDateView: DefaultInputView
    private lateinit var cardCvvView: DefaultInputView
    private lateinit var zipCodeView: DefaultInputView
    private lateinit var giftCardNumberView: DefaultInputView
    private lateinit var giftCardSecurityCodeView: DefaultInputView
    private lateinit var lunchCheckNumberView: DefaultInputView
    private lateinit var lunchCheckSecurityCodeView: DefaultInputView
    private lateinit var addButton: MenuButton

    /**
     * Holds the latest gift card token. Until getToken delivers one, PIN checks are made with
     * null.
     */
    private var giftCardToken: PaymentToken? = null
    /**
     * Mirrors shouldShowGiftCardPin. addGiftCard demands a PIN only while this is true.
     */
    private var isGiftCardPinRequired = false
    /**
     * Ensures the redirect observers, which are owned by the fragment, are added once per fragment
     * instance. observeThreeDComponent runs again each time the view is recreated.
     */
    private var isRedirectObserved = false

    /**
     * The three mode flags combine like this. If bundle_gift_card is true, the form is for a gift
     * card whatever the other flags say. Otherwise a missing bundle_payment_type means a card and
     * false means a lunch check card. isCvvRecollection is read on its own.
     */
    private val isGiftCard: Boolean
        get() = arguments?.getBoolean("bundle_gift_card", false) ?: false

    private val isCvvRecollection: Boolean
        get() = arguments?.getBoolean("bundle_cvv_recollection", false) ?: false

    private val isCreditCard: Boolean
        get() = !isGiftCard && (arguments?.getBoolean("bundle_payment_type", true) ?: true)

    override fun getScreenName(): Int {
        return R.string.analytics_add_payment_method
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Adyen redirects come back to the activity, which forwards them here.
        (context as? AuthActivity)?.setThreeDRedirectCallback(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            // The factory ignores modelClass and always builds an AddPaymentMethodViewModel, so it
            // suits this one key only.
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return AddPaymentMethodViewModel(requireActivity().application, coreModule, analyticsCallback) as T
            }
        })[AddPaymentMethodViewModel::class.java]
        // The SDK setup runs only when a new card is being added, not for CVV recollection or
        // other methods.
        if (isCreditCard && !isCvvRecollection) {
            initiateAdyenSDK()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return initView(inflater.inflate(R.layout.fragment_payment_method_add, container, false))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are attached before the gift card token is requested, so the token result has
        // a subscriber waiting.
        observeData()
        observeThreeDComponent()
        // The gift card token carries the number ranges that need a PIN.
        if (isGiftCard) {
            viewModel.startGenerateToken()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the title is restored after returning from another screen.
        authCoordinator.setToolbarTitle(getString(getTitleKey()))
    }

    override fun onPause() {
        super.onPause()
        Utils.hideKeyboard(activity)
    }

    private fun getTitleKey(): String = when {
        // The order of the branches matters. If both the gift card and recollection flags are set,
        // the gift card title wins.
        isGiftCard -> "add_gift_card"
        isCvvRecollection -> StringResourceKeys.CVV_VALIDATE
        isCreditCard -> "add_card"
        else -> "swiss_lunch_check"
    }

    private fun initView(root: View): View {
        root.findViewById<View>(R.id.add_payment_method_layout)
            .setBackgroundColor(ResourceManager.getBackgroundDefault(context))
        layoutContainer = root.findViewById(R.id.layout_container)
        root.findViewById<DefaultHeadingView>(R.id.header).apply {
            title = getString(getTitleKey())
            setDividerStyle(2)
        }

        cardNumberView = root.findViewById<DefaultInputView>(R.id.view_card_number).apply {
            hintText = getString("card_number")
            setInputType(InputType.TYPE_CLASS_NUMBER)
            inputContentDescription = AccessibilityHandler.get().callback.cardInputField
            errorTextContentDescription = AccessibilityHandler.get().callback.cardBottomLabel
        }
        cardExpirationDateView = root.findViewById<DefaultInputView>(R.id.view_card_exp_date).apply {
            hintText = getString("credit_card_expiration_date")
            setInputType(InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_DATE)
            inputContentDescription = AccessibilityHandler.get().callback.expiryDateInputField
            errorTextContentDescription = AccessibilityHandler.get().callback.expiryDateBottomLabel
            contentDescriptionForEditTextIcon = AccessibilityHandler.get().callback.expiryDateClearButton
        }
        cardCvvView = root.findViewById<DefaultInputView>(R.id.view_card_cvv).apply {
            hintText = getString("security_code")
            setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD)
            inputContentDescription = AccessibilityHandler.get().callback.securityCodeInputField
            errorTextContentDescription = AccessibilityHandler.get().callback.securityCodeBottomLabel
            contentDescriptionForEditTextIcon = AccessibilityHandler.get().callback.securityCodeClearButton
        }
        zipCodeView = root.findViewById<DefaultInputView>(R.id.view_zip_code).apply {
            hintText = getString("zip_code")
            inputMenu.imeOptions = EditorInfo.IME_ACTION_DONE
            inputContentDescription = AccessibilityHandler.get().callback.paymentMethodZipCode
            errorTextContentDescription = AccessibilityHandler.get().callback.zipCodeBottomLabel
            contentDescriptionForEditTextIcon = AccessibilityHandler.get().callback.zipCodeClearButton
        }
        // In recollection mode this section stays visible, but the lines below leave only the CVV
        // field in it.
        root.findViewById<View>(R.id.layout_credit_card).visibility =
            if (isCreditCard) View.VISIBLE else View.GONE
        // Recollecting the code of a stored card asks for nothing else.
        if (isCvvRecollection) {
            cardNumberView.visibility = View.GONE
            cardExpirationDateView.visibility = View.GONE
            zipCodeView.visibility = View.GONE
        }

        giftCardNumberView = root.findViewById<DefaultInputView>(R.id.view_gift_card_number).apply {
            hintText = getString("card_number")
            setInputType(InputType.TYPE_CLASS_NUMBER)
            addOnTextChangeListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // Every edit asks the view model again whether the number now needs a PIN,
                    // using whatever token has arrived so far.
                    viewModel.decideIfSecurityCodeIsRequired(giftCardToken, s?.toString() ?: "")
                }
            })
        }
        giftCardSecurityCodeView = root.findViewById<DefaultInputView>(R.id.view_gift_card_security_code).apply {
            hintText = getString("gift_card_pin")
            setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD)
            // Shown once the typed number falls into a range that needs a PIN.
            visibility = View.GONE
        }
        root.findViewById<View>(R.id.layout_gift_card).visibility = if (isGiftCard) View.VISIBLE else View.GONE

        lunchCheckNumberView = root.findViewById<DefaultInputView>(R.id.view_lunch_check_number).apply {
            hintText = getString("card_number")
            setInputType(InputType.TYPE_CLASS_NUMBER)
        }
        lunchCheckSecurityCodeView = root.findViewById<DefaultInputView>(R.id.view_lunch_check_security_code).apply {
            hintText = getString("security_code")
            setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD)
        }
        // The lunch check section shows only when neither the gift card nor the card flag applies.
        root.findViewById<View>(R.id.layout_lunch_check).visibility =
            if (!isGiftCard && !isCreditCard) View.VISIBLE else View.GONE

        addButton = root.findViewById<MenuButton>(R.id.add_card).apply {
            title = getButtonTitle()
            buttonContentDescription = AccessibilityHandler.get().callback.addCardButton
            setOnClickListener { onAddClicked() }
        }
        return root
    }

    private fun getButtonTitle(): String = getString(if (isCvvRecollection) "confirm" else "add")

    private fun observeData() {
        viewModel.getToken.observe(viewLifecycleOwner) { token ->
            giftCardToken = token
            // Uses the number already typed, so input entered before the token arrived is checked
            // again.
            viewModel.decideIfSecurityCodeIsRequired(token, giftCardNumberView.inputText)
        }
        viewModel.shouldShowGiftCardPin.observe(viewLifecycleOwner) { required ->
            isGiftCardPinRequired = required
            giftCardSecurityCodeView.visibility = if (required) View.VISIBLE else View.GONE
        }
        // All three success streams end the same way: the spinner stops and the coordinator is
        // told.
        viewModel.isGiftCardPaymentMethodStoringSuccessful.observe(viewLifecycleOwner) { onPaymentMethodStored() }
        viewModel.isCreditCardPaymentMethodStoringSuccessful.observe(viewLifecycleOwner) { onPaymentMethodStored() }
        viewModel.isLunchCheckPaymentMethodStoringSuccessful.observe(viewLifecycleOwner) { onPaymentMethodStored() }
        // Storing errors show a message with no listener, so the form stays open for another try.
        viewModel.showGiftCardPaymentMethodStoringErrorMessage.observe(viewLifecycleOwner, ::onStoringError)
        viewModel.showCreditCardPaymentMethodStoringErrorMessage.observe(viewLifecycleOwner, ::onStoringError)
        viewModel.showLunchCheckPaymentMethodStoringErrorMessage.observe(viewLifecycleOwner, ::onStoringError)
        viewModel.showResponseErrorMessage.observe(viewLifecycleOwner) { error ->
            showProcessing(false)
            // A rejected or unauthorized tokenization ends the flow when the message is dismissed.
            val listener = if (viewModel.shouldOnClickListenerBeEnabled(error)) {
                View.OnClickListener { authCoordinator.onFailedTokenization() }
            } else {
                null
            }
            ErrorHelper.handleError(context, error, listener)
        }
        // The button is reset before the coordinator ends the flow.
        viewModel.cancelTokenization.observe(viewLifecycleOwner) {
            showProcessing(false)
            authCoordinator.onCancelTokenization()
        }
        // If the component is null, the action is silently dropped.
        viewModel.handleActionThreeDComponent.observe(viewLifecycleOwner) { action ->
            threeDComponent?.handleAction(requireActivity(), action)
        }
        viewModel.handleActionRedirectThreeDComponent.observe(viewLifecycleOwner) { action ->
            redirectThreeDComponent?.handleAction(requireActivity(), action)
        }
    }

    /**
     * The card's 3-D Secure results go back to the view model, which finishes storing the card.
     */
    private fun observeThreeDComponent() {
        // Both components are needed; if either is missing, neither is observed.
        val threeD = threeDComponent ?: return
        val redirect = redirectThreeDComponent ?: return
        // The view lifecycle owns these observers, so they are added again with every new view and
        // removed when it is destroyed.
        threeD.observe(viewLifecycleOwner) { viewModel.handleActionComponentData(it) }
        threeD.observeErrors(viewLifecycleOwner) { viewModel.handleActionComponentError() }
        // Observed with the fragment as owner, so a result arriving while the view is recreated on
        // return from the browser is still delivered.
        if (!isRedirectObserved) {
            isRedirectObserved = true
            redirect.observe(this) { viewModel.handleActionRedirectComponentData(it) }
            redirect.observeErrors(this) { viewModel.handleActionRedirectComponentError() }
        }
    }

    /**
     * The activity forwards the redirect intent here, and the redirect component turns it into the
     * data that observeThreeDComponent passes on.
     */
    override fun notifyRedirectComponent(intent: Intent) {
        redirectThreeDComponent?.handleIntent(intent)
    }

    private fun onAddClicked() {
        // Recollection is checked first, so a CVV-only form never reaches the card, gift card or
        // lunch check paths.
        when {
            isCvvRecollection -> onCvvEntered()
            isGiftCard -> addGiftCard()
            isCreditCard -> addCreditCard()
            else -> addLunchCheck()
        }
    }

    private fun onCvvEntered() {
        // Only the CVV is validated. The value is handed to the coordinator and nothing is stored
        // here.
        val cvv = cardCvvView.inputText.trim()
        if (!isValidSecurityCode(cvv)) {
            showFieldError(cardCvvView, "enter_valid_security_code")
            return
        }
        authCoordinator.onEnterCvvNumber(cvv)
    }

    /**
     * Fields are checked top to bottom and the first invalid one gets the error. A card that is
     * already stored (same type, last four digits and expiry) is refused before anything is sent.
     */
    private fun addCreditCard() {
        // Spaces are stripped, so "1234 5678 9012 3456" becomes 16 digits and passes the length
        // check.
        val cardNumber = cardNumberView.inputText.replace(" ", "")
        val expirationDate = cardExpirationDateView.inputText.trim()
        val cvv = cardCvvView.inputText.trim()
        val zipCode = zipCodeView.inputText.trim()
        // The zip code is never validated and is sent as typed, even when empty.
        clearErrors(cardNumberView, cardExpirationDateView, cardCvvView)
        when {
            !isValidCardNumber(cardNumber) -> showFieldError(cardNumberView, "enter_valid_card_number")
            !isValidExpirationDate(expirationDate) -> showFieldError(cardExpirationDateView, "enter_valid_expiration_date")
            !isValidSecurityCode(cvv) -> showFieldError(cardCvvView, "enter_valid_security_code")
            // This duplicate check runs only after all three fields are valid.
            !viewModel.validateNewCreditCard(cardNumber, expirationDate) ->
                showFieldError(cardNumberView, "payment_method_already_added")
            else -> {
                Utils.hideKeyboard(activity)
                showProcessing(true)
                // The time storing starts is saved in preferences before the request goes out.
                Preferences.saveThreeDSecureFlowStartedTime(requireContext(), System.currentTimeMillis())
                viewModel.initiateStoreCreditCardPaymentMethod(
                    cardNumber, cvv, expirationDate, Locale.getDefault().country, zipCode,
                    CardValidationUtil.findCardType(cardNumber)
                )
            }
        }
    }

    private fun addGiftCard() {
        val cardNumber = giftCardNumberView.inputText.trim()
        val securityCode = giftCardSecurityCodeView.inputText.trim()
        clearErrors(giftCardNumberView, giftCardSecurityCodeView)
        when {
            cardNumber.isEmpty() -> showFieldError(giftCardNumberView, "enter_gift_card_number")
            // The PIN is enforced only while the token says the number needs one. Otherwise a
            // possibly empty code is sent.
            isGiftCardPinRequired && securityCode.isEmpty() -> showFieldError(giftCardSecurityCodeView, "enter_gift_card_pin")
            !viewModel.validateNewGiftCardCheck(cardNumber, securityCode) ->
                showFieldError(giftCardNumberView, "payment_method_already_added")
            else -> {
                Utils.hideKeyboard(activity)
                showProcessing(true)
                // The data is passed to the view model before storing starts, so it is already
                // there when the store request runs.
                viewModel.passPaymentData(cardNumber, securityCode)
                viewModel.initiateStoreGiftCardPaymentMethod(cardNumber, securityCode)
            }
        }
    }

    private fun addLunchCheck() {
        val cardNumber = lunchCheckNumberView.inputText.trim()
        val securityCode = lunchCheckSecurityCodeView.inputText.trim()
        clearErrors(lunchCheckNumberView, lunchCheckSecurityCodeView)
        when {
            cardNumber.isEmpty() -> showFieldError(lunchCheckNumberView, "enter_valid_card_number")
            // Unlike the gift card, the lunch check security code is always required.
            securityCode.isEmpty() -> showFieldError(lunchCheckSecurityCodeView, "enter_valid_security_code")
            !viewModel.validateNewSwissLunchCardCheck(cardNumber, securityCode) ->
                showFieldError(lunchCheckNumberView, "payment_method_already_added")
            else -> {
                Utils.hideKeyboard(activity)
                showProcessing(true)
                viewModel.initiateStoreLunchCardPaymentMethod(cardNumber, securityCode)
            }
        }
    }

    private fun onPaymentMethodStored() {
        showProcessing(false)
        authCoordinator.onPaymentMethodAdded()
    }

    private fun onStoringError(error: VolleyError?) {
        showProcessing(false)
        // With no listener, dismissing the message leaves the user on the form.
        ErrorHelper.handleError(context, error)
    }

    private fun isValidCardNumber(cardNumber: String): Boolean =
        cardNumber.length in 12..19 && cardNumber.all { it.isDigit() }

    private fun isValidSecurityCode(cvv: String): Boolean =
        cvv.length in 3..4 && cvv.all { it.isDigit() }

    /**
     * Accepts "MM/YY" for the current month or later.
     */
    private fun isValidExpirationDate(expirationDate: String): Boolean {
        // Exactly two digits on each side are required. "1/27" and "01/2027" are rejected.
        val match = Regex("^(\\d{2})/(\\d{2})$").find(expirationDate) ?: return false
        val month = match.groupValues[1].toInt()
        // Two-digit years map to 2000–2099, so "99" means 2099.
        val year = 2000 + match.groupValues[2].toInt()
        if (month !in 1..12) return false
        val now = Calendar.getInstance()
        val currentYear = now.get(Calendar.YEAR)
        // Calendar.MONTH starts at 0, hence the +1. In month 3 of the current year, "03" with this
        // year's two digits passes and "02" fails. Any later year passes for any valid month.
        return year > currentYear || (year == currentYear && month >= now.get(Calendar.MONTH) + 1)
    }

    private fun clearErrors(vararg inputViews: DefaultInputView) {
        // Clears the errors from the previous attempt, so only the first failing field shows one
        // now.
        inputViews.forEach { it.removeError(null) }
    }

    private fun showFieldError(inputView: DefaultInputView, errorKey: String) {
        inputView.setCustomError(getString(errorKey))
        // Focus moves to the faulty field, so the user lands where the error is.
        inputView.inputMenu.requestFocus()
    }

    private fun showProcessing(processing: Boolean) {
        // While processing, the button shows "just_a_moment". Afterwards it gets back the mode's
        // own title: "confirm" or "add".
        setProcessingBackground(
            addButton,
            processing,
            if (processing) getString("just_a_moment") else getButtonTitle(),
            layoutContainer
        )
    }
}
