/*
 * Adds gift card, credit card and lunch check payment methods for the signed-in user and reports
 * each outcome to the UI through LiveData and to analytics. The validate methods check a new card
 * against coreModule.paymentMethods, and the initiateStore methods hand a CreditCard to
 * coreModule.addPaymentMethod with a callback that posts success or error. The credit card path
 * can enter a 3-D Secure loop: the callback keeps the SDK's latch and builder,
 * threeDSecurityChallenge turns the Base64 approval action into an Adyen Action for the UI, and
 * the UI's resulting ActionComponentData is encoded and sent back through postAuthTokenization.
 * That loop repeats while the server returns another approval action, then finalizes with the
 * stored latch, builder and callback. initiateStoreCreditCardPaymentMethod must therefore run
 * before any token response arrives.
 */
package com.dorrifen.menuwhite.viewmodels.payment

import android.app.Application
import android.util.Base64
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.adyen.checkout.components.ActionComponentData
import com.adyen.checkout.components.model.payments.response.Action
import com.adyen.checkout.components.model.payments.response.RedirectAction
import com.adyen.checkout.components.model.payments.response.Threeds2ChallengeAction
import com.adyen.checkout.components.model.payments.response.Threeds2FingerprintAction
import com.android.volley.VolleyError
import com.google.gson.Gson
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback
import com.dorrifen.menuwhite.common.SingleLiveEvent
import com.dorrifen.menuwhite.models.analytics.AnalyticsCustomAttributes
import com.dorrifen.menuwhite.models.analytics.EventData
import com.dorrifen.menuwhite.models.analytics.LinkLocations
import com.dorrifen.menuwhite.models.analytics.attributes.Attributes
import com.dorrifen.menuwhite.models.analytics.type.OrderType
import com.dorrifen.menuwhite.models.analytics.type.ProfileType
import com.dorrifen.menuwhite.views.molecules.input.cardvalidation.CardType
import com.dorrifen.menuwhite.views.molecules.input.cardvalidation.CardValidationUtil
import com.dorrifen.sdk.models.AuthInfo
import com.dorrifen.sdk.models.CreditCard
import com.dorrifen.sdk.models.DeviceInfo
import com.dorrifen.sdk.models.PPProperties
import com.dorrifen.sdk.models.PaymentMethod
import com.dorrifen.sdk.models.ThreeDSecureApprovalAction
import com.dorrifen.sdk.models.gift_cards.BinRange
import com.dorrifen.sdk.models.payment_processors.PaymentProcessorType
import com.dorrifen.sdk.models.payment_processors.PaymentToken
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.modules.modulescallbacks.PaymentProcessorsCallback
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.AuthTokenizationRequestBody
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth.AddPaymentMethodRequest
import com.dorrifen.sdk.modules.modulesmodels.comresponses.AuthTokenizationResponse
import com.dorrifen.sdk.modules.modulesmodels.comresponses.auth.GetGenerateTokensResponse
import com.dorrifen.sdk.utils.DateUtils
import com.dorrifen.sdk.utils.Preferences
import java.net.HttpURLConnection
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.text.Charsets

/**
 * Every result leaves through postValue or a SingleLiveEvent call, so SDK callbacks may arrive on
 * any thread and the UI still observes them on the main thread.
 */
class AddPaymentMethodViewModel(
    application: Application,
    private val coreModule: MenuCoreModule,
    private val analyticsCallback: AnalyticsCallback
) : AndroidViewModel(application) {

    /**
     * Values sent as device info in every auth tokenization request; HTTP_USER_AGENT is the system
     * property key read for the user agent, not the agent string itself.
     */
    companion object {
        const val ADYEN_ACCEPT_HEADER =
            "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8"
        const val HTTP_USER_AGENT = "http.agent"
    }

    /**
     * Set only by on3DSTokenizationFlowRequest and read only by postAuthTokenization; reading it
     * before a 3DS request has arrived throws UninitializedPropertyAccessException.
     */
    private lateinit var countDownLatch: CountDownLatch
    /**
     * Assigned by initiateStoreCreditCardPaymentMethod so that the 3DS loop can finish with the
     * same callback the flow started with.
     */
    private lateinit var paymentProcessorsCallback: PaymentProcessorsCallback
    /**
     * Filled in by the SDK, given to this class during a 3DS request, then given the Adyen token
     * before finalizing.
     */
    private lateinit var builder: AddPaymentMethodRequest.Builder
    /**
     * Reset by every threeDSecurityChallenge, so at most one FAILED_3DS event is logged per
     * challenge however many component errors follow.
     */
    private var isErrorEventTriggered = false
    private val application: Application = application
    /**
     * Last serialized data from each component; a delivery that serializes to the same text,
     * compared ignoring case, is dropped so the same result is not posted twice.
     */
    private var actionComponentJson = ""
    private var actionRedirectJson = ""
    private val _getToken = MutableLiveData<PaymentToken>()
    val getToken: LiveData<PaymentToken> get() = _getToken
    private var cardNumber: String? = null
    private var securityCode: String? = null

    private val _showResponseErrorMessage = MutableLiveData<VolleyError>()
    val showResponseErrorMessage: LiveData<VolleyError> = _showResponseErrorMessage

    private val _shouldShowGiftCardPin = MutableLiveData<Boolean>()
    val shouldShowGiftCardPin: LiveData<Boolean> get() = _shouldShowGiftCardPin

    private val _isGiftCardPaymentMethodStoringSuccessful = MutableLiveData<Boolean>()
    val isGiftCardPaymentMethodStoringSuccessful: LiveData<Boolean> =
        _isGiftCardPaymentMethodStoringSuccessful

    private val _showGiftCardPaymentMethodStoringErrorMessage = MutableLiveData<VolleyError>()
    val showGiftCardPaymentMethodStoringErrorMessage: LiveData<VolleyError> =
        _showGiftCardPaymentMethodStoringErrorMessage

    private val _isCreditCardPaymentMethodStoringSuccessful = MutableLiveData<Boolean>()
    val isCreditCardPaymentMethodStoringSuccessful: LiveData<Boolean> =
        _isCreditCardPaymentMethodStoringSuccessful

    private val _showCreditCardPaymentMethodStoringErrorMessage = MutableLiveData<VolleyError>()
    val showCreditCardPaymentMethodStoringErrorMessage: LiveData<VolleyError> =
        _showCreditCardPaymentMethodStoringErrorMessage

    private val _isLunchCheckPaymentMethodStoringSuccessful = MutableLiveData<Boolean>()
    val isLunchCheckPaymentMethodStoringSuccessful: LiveData<Boolean> =
        _isLunchCheckPaymentMethodStoringSuccessful

    private val _showLunchCheckPaymentMethodStoringErrorMessage = MutableLiveData<VolleyError>()
    val showLunchCheckPaymentMethodStoringErrorMessage: LiveData<VolleyError> =
        _showLunchCheckPaymentMethodStoringErrorMessage

    private val _handleActionThreeDComponent = MutableLiveData<Action>()
    val handleActionThreeDComponent: LiveData<Action> get() = _handleActionThreeDComponent

    private val _handleActionRedirectThreeDComponent = MutableLiveData<Action>()
    val handleActionRedirectThreeDComponent: LiveData<Action> get() = _handleActionRedirectThreeDComponent

    /**
     * Fired on every component error to tell the UI to abandon the current tokenization.
     */
    private val _cancelTokenization = SingleLiveEvent<Unit>()
    val cancelTokenization: SingleLiveEvent<Unit> get() = _cancelTokenization

    /**
     * Posts the gift card token, or null when the response has none, so observers must handle a
     * null value; request failures go to the generic error LiveData.
     */
    fun startGenerateToken() {
        coreModule.generateToken({ response: GetGenerateTokensResponse ->
            _getToken.postValue(getGiftCardToken(response.tokens))
        }, { error: VolleyError ->
            _showResponseErrorMessage.postValue(
                error
            )
        }, false)
    }

    /**
     * Returns null both for a null list and for a list without a GIFT_CARD token.
     */
    fun getGiftCardToken(tokensList: List<PaymentToken>?): PaymentToken? {
        return tokensList?.firstOrNull { it.paymentProcessorType == PaymentProcessorType.GIFT_CARD }
    }

    /**
     * Posts true as soon as a numeric prefix of the input falls inside a PIN-required bin range;
     * otherwise the last posted value is false. Each range is tried with prefix lengths from the
     * length of its start string to the length of its end string. For example, with range "600" to
     * "6999" and input "6501234", prefix length 3 gives 650, which lies in 600..6999, so true is
     * posted and the method returns. A null token or empty input posts nothing, and so does a
     * token without PIN-required ranges.
     */
    fun decideIfSecurityCodeIsRequired(token: PaymentToken?, currentValue: String) {
        if (token == null || currentValue.isEmpty()) return
        val binRanges = token.binRanges

        for (binRange in getPinRequiredBinRanges(binRanges)) {
            val startPart = binRange.range.startOfRange
            val endPart = binRange.range.endOfRange
            // A failed parse keeps the values of the previous attempt for the range check
            var startOfRangeLong = 0L
            var endOfRange = 0L
            var binNumber = 0L
            // If the end string is shorter than the start string, the range is empty and that bin
            // range is skipped.
            for (i in startPart.length..endPart.length) {
                try {
                    startOfRangeLong = startPart.toLong()
                    endOfRange = endPart.toLong()
                    binNumber = getParsedLong(currentValue, i)
                } catch (e: NumberFormatException) {
                    _shouldShowGiftCardPin.postValue(false)
                } catch (e: StringIndexOutOfBoundsException) {
                    _shouldShowGiftCardPin.postValue(false)
                }
                if (binNumber in startOfRangeLong..endOfRange) {
                    _shouldShowGiftCardPin.postValue(true)
                    return
                }
                // Posted after each miss, so observers can see several false values before a later
                // length or range matches.
                _shouldShowGiftCardPin.postValue(false)
            }
        }
    }

    fun getPinRequiredBinRanges(ranges: List<BinRange>): List<BinRange> {
        return ranges.filter { it.isPinRequired }
    }

    /**
     * Takes the first rangeStringLength characters as a number. Input shorter than that throws
     * StringIndexOutOfBoundsException, and non-digit characters throw NumberFormatException; the
     * caller catches both.
     */
    fun getParsedLong(value: String, rangeStringLength: Int): Long {
        return if (value.isNotEmpty()) value.substring(0, rangeStringLength).toLong() else 0
    }

    /**
     * Returns false at the first stored method that refuses the card, and true when there are no
     * stored methods or the list is null.
     */
    fun validateNewGiftCardCheck(cardNumber: String, securityCode: String): Boolean {
        coreModule.paymentMethods?.forEach {
            if (!it.isGiftCardMethodAllowedToAdd(cardNumber, securityCode))
                return false
        }

        return true
    }

    /**
     * Only stored methods of credit card type are asked; each is given its own id, the detected
     * card type, the last four digits and the expiry. cardNumber must have at least four
     * characters, or substring gets a negative start and throws.
     */
    fun validateNewCreditCard(cardNumber: String, expirationDate: String): Boolean {
        val cardType = CardValidationUtil.findCardType(cardNumber)
        coreModule.paymentMethods?.forEach {
            if (it.isCreditCardType && !it.isPaymentMethodAllowedToAdd(
                    it.id.toInt(),
                    cardType.type,
                    cardNumber.substring(cardNumber.length - 4),
                    expirationDate
                )
            ) {
                return false
            }
        }

        return true
    }

    fun validateNewSwissLunchCardCheck(
        lunchCheckNumber: String,
        lunchCheckSecurityCode: String
    ): Boolean {
        coreModule.paymentMethods?.forEach {
            // The check receives the security code before the number, the reverse of this method's
            // parameter order.
            if (!it.isSwissLunchCheckmethodAllowedToAdd(lunchCheckSecurityCode, lunchCheckNumber))
                return false
        }

        return true
    }

    /**
     * Stores a gift card. On success an ADD_PAYMENT_METHOD_SUCCESS event is logged with source
     * page, link location and the gift card type name before the success flag is posted; failures
     * post the VolleyError.
     */
    fun initiateStoreGiftCardPaymentMethod(cardNumber: String, securityCode: String) {
        val creditCard = CreditCard(cardNumber, securityCode, PaymentMethod.Type.GIFT_CARD)
        coreModule.addPaymentMethod(application.applicationContext,
            Preferences.getUserId(application.applicationContext), creditCard, object :
                PaymentProcessorsCallback {

                override fun onSuccess() {
                    analyticsCallback.logEventData(
                        EventData.Builder(ProfileType.ADD_PAYMENT_METHOD_SUCCESS)
                            .addCustomAttribute(
                                application.getString(AnalyticsCustomAttributes.SOURCE_PAGE),
                                application.getString(getScreenName())
                            )
                            .addCustomAttribute(
                                Attributes.LINK_LOCATION.value(application.applicationContext),
                                LinkLocations.ADD_BUTTON.value(application.applicationContext)
                            )
                            .addCustomAttribute(
                                application.getString(AnalyticsCustomAttributes.PAYMENT_METHOD_TYPE),
                                PaymentMethod.Type.GIFT_CARD.typeName
                            )
                            .build()
                    )
                    _isGiftCardPaymentMethodStoringSuccessful.postValue(true)

                }

                override fun onError(error: VolleyError) {
                    _showGiftCardPaymentMethodStoringErrorMessage.postValue(error)
                }
            })
    }

    /**
     * Builds the card from the account holder's names and splits cardDate into month and full
     * year; for example, "07/25" gives month "07" through getMonth, and DateUtils supplies the
     * year.
     */
    fun initiateStoreCreditCardPaymentMethod(
        cardNumber: String,
        cvv: String,
        cardDate: String,
        country: String,
        zipCode: String,
        cardType: CardType
    ) {
        val creditCard = CreditCard(
            coreModule.account.firstname,
            coreModule.account.lastName,
            cardNumber,
            cvv,
            getMonth(cardDate),
            DateUtils.getFullYear(cardDate),
            cardType.type, country, zipCode
        )
        // Kept in a field rather than passed inline, because postAuthTokenization finalizes a 3DS
        // flow with this same instance.
        paymentProcessorsCallback = createPaymentProcessorCallback(cardType)
        coreModule.addPaymentMethod(
            application.applicationContext,
            Preferences.getUserId(application.applicationContext), creditCard,
            paymentProcessorsCallback
        )

    }

    /**
     * Same shape as the gift card flow, but the card is typed LUNCH_CHECK and results go to the
     * lunch check LiveData pair.
     */
    fun initiateStoreLunchCardPaymentMethod(
        lunchCardNumber: String,
        lunchCheckSecurityCode: String
    ) {
        val creditCard =
            CreditCard(lunchCardNumber, lunchCheckSecurityCode, PaymentMethod.Type.LUNCH_CHECK)

        coreModule.addPaymentMethod(application.applicationContext,
            Preferences.getUserId(application.applicationContext), creditCard, object :
                PaymentProcessorsCallback {
                override fun onSuccess() {
                    analyticsCallback.logEventData(EventData.Builder(ProfileType.ADD_PAYMENT_METHOD_SUCCESS)
                        .addCustomAttribute(
                            application.getString(AnalyticsCustomAttributes.SOURCE_PAGE),
                            application.getString(getScreenName())
                        )
                        .addCustomAttribute(
                            Attributes.LINK_LOCATION.value(application.applicationContext),
                            LinkLocations.ADD_BUTTON.value(application.applicationContext)
                        )
                        .addCustomAttribute(
                            application.getString(AnalyticsCustomAttributes.PAYMENT_METHOD_TYPE),
                            PaymentMethod.Type.LUNCH_CHECK.typeName
                        )
                        .build())
                    _isLunchCheckPaymentMethodStoringSuccessful.postValue(true)

                }

                override fun onError(error: VolleyError) {
                    _showLunchCheckPaymentMethodStoringErrorMessage.postValue(error)
                }
            })
    }

    /**
     * Decodes the Base64 payload as UTF-8 JSON into a ThreeDSecureApprovalAction. Redirect actions
     * go to the redirect LiveData, and challenge or fingerprint actions go to the 3DS component
     * LiveData, so each Adyen component observes only its own kind.
     */
    fun threeDSecurityChallenge(approvalActionResponse: String) {
        isErrorEventTriggered = false
        val data = Base64.decode(approvalActionResponse, Base64.DEFAULT)
        val text = String(data, Charsets.UTF_8)
        val threeDSecureApprovalAction = Gson().fromJson(text, ThreeDSecureApprovalAction::class.java)

        if (threeDSecureApprovalAction.type == ThreeDSecureApprovalAction.ThreeDSActionType.REDIRECT_ACTION) {
            _handleActionRedirectThreeDComponent.postValue(
                getThreeDSecureActionModel(
                    threeDSecureApprovalAction
                )
            )
        } else {
            _handleActionThreeDComponent.postValue(getThreeDSecureActionModel(threeDSecureApprovalAction))
        }

    }

    /**
     * Maps each action type to the matching Adyen Action and then copies the shared payment data,
     * method type and type string onto it. The when has no else branch, so a new ThreeDSActionType
     * stops this from compiling until a branch is added.
     */
    private fun getThreeDSecureActionModel(threeDSecureApprovalAction: ThreeDSecureApprovalAction): Action =
        when (threeDSecureApprovalAction.type) {
            ThreeDSecureApprovalAction.ThreeDSActionType.CHALLENGE_ACTION -> Threeds2ChallengeAction(
                threeDSecureApprovalAction.token
            )
            ThreeDSecureApprovalAction.ThreeDSActionType.FINGERPRINT_ACTION -> Threeds2FingerprintAction(
                threeDSecureApprovalAction.token
            )
            ThreeDSecureApprovalAction.ThreeDSActionType.REDIRECT_ACTION -> RedirectAction().apply {
                url = threeDSecureApprovalAction.url
                method = threeDSecureApprovalAction.method
            }
        }.also { setThreeDSecureActionData(it, threeDSecureApprovalAction) }

    private fun setThreeDSecureActionData(
        threeDSecureAction: Action?,
        threeDSecureApprovalAction: ThreeDSecureApprovalAction
    ) {
        // Returns without changes when there is no action to fill.
        threeDSecureAction ?: return

        threeDSecureAction.paymentData = threeDSecureApprovalAction.paymentData
        threeDSecureAction.paymentMethodType = threeDSecureApprovalAction.paymentMethodType
        threeDSecureAction.type = threeDSecureApprovalAction.type.value
    }

    /**
     * Serializes the component result, Base64-encodes it and sends it with the Adyen processor id
     * and device info. The response may start another challenge round.
     */
    fun handleActionComponentData(actionComponentData: ActionComponentData) {

        if (actionComponentJson.equals(
                ActionComponentData.SERIALIZER.serialize(actionComponentData).toString(),
                true
            )
        ) {
            return
        }

        actionComponentJson = ActionComponentData.SERIALIZER
            .serialize(actionComponentData).toString()
        val data = actionComponentJson.toByteArray(Charsets.UTF_8)
        val base64 = Base64.encodeToString(data, Base64.DEFAULT)
        val body = AuthTokenizationRequestBody(
            coreModule.getPaymentProcessorId(PaymentProcessorType.ADYEN),
            getProperties(base64)
        )
        postAuthTokenization(body)
    }

    /**
     * The analytics event fires only once per challenge, but cancellation is signalled on every
     * call.
     */
    fun handleActionComponentError() {
        if (!isErrorEventTriggered) {
            isErrorEventTriggered = true
            log3DSFailed()
        }

        _cancelTokenization.call()
    }

    fun handleActionRedirectComponentData(actionComponentData: ActionComponentData) {

        if (actionRedirectJson.equals(
                ActionComponentData.SERIALIZER.serialize(actionComponentData).toString(),
                true
            )
        ) {
            return
        }

        actionRedirectJson = ActionComponentData.SERIALIZER
            .serialize(actionComponentData).toString()
        val data = actionRedirectJson.toByteArray(Charsets.UTF_8)
        val base64 = Base64.encodeToString(data, Base64.DEFAULT)
        val requestBody = AuthTokenizationRequestBody(
            coreModule.getPaymentProcessorId(PaymentProcessorType.ADYEN),
            getProperties(base64)
        )
        postAuthTokenization(requestBody)
    }

    /**
     * Wraps the encoded component data as auth info and attaches device info with the fixed accept
     * header and the platform user agent read from the http.agent system property.
     */
    private fun getProperties(encodedAction: String?): PPProperties {
        val properties = PPProperties()
        properties.authInfo = AuthInfo(encodedAction)
        var info = DeviceInfo()
        info.setAcceptHeader(ADYEN_ACCEPT_HEADER)
        info.setUserAgent(System.getProperty(HTTP_USER_AGENT))
        properties.deviceInfo = info
        return properties
    }

    /**
     * Unlike the non-redirect error path, nothing is logged here; the UI is only told to cancel.
     */
    fun handleActionRedirectComponentError() {
        _cancelTokenization.call()
    }

    /**
     * A response carrying an approval action restarts the challenge cycle. A response without one
     * carries the Adyen token, which is set on the stored builder before coreModule finalizes with
     * the stored latch, builder and callback. This branch needs on3DSTokenizationFlowRequest and
     * initiateStoreCreditCardPaymentMethod to have run first. Request errors go to the generic
     * error LiveData, not to the credit card one.
     */
    private fun postAuthTokenization(authTokenizationRequestBody: AuthTokenizationRequestBody) {
        coreModule.postAuthTokenizationRequest({ authTokenizationResponse: AuthTokenizationResponse ->
            val approvalActionResponse = authTokenizationResponse.approvalAction
            if (approvalActionResponse != null) {
                threeDSecurityChallenge(approvalActionResponse)
            } else {
                builder.setToken(
                    authTokenizationResponse.token, PaymentProcessorType.ADYEN
                )
                coreModule.proceedToFinalizeAddingPaymentMethod(
                    Preferences.getUserId(application.applicationContext),
                    countDownLatch, builder, paymentProcessorsCallback
                )
            }
        }, authTokenizationRequestBody, { error: VolleyError ->
            _showResponseErrorMessage.postValue(
                error
            )
        })
    }

    /**
     * The success path logs the event with the card type name as payment method type, turns off
     * PayPal as the default, then posts success. A 3DS request keeps the SDK's latch and builder
     * for postAuthTokenization and starts the challenge.
     */
    private fun createPaymentProcessorCallback(cardType: CardType): PaymentProcessorsCallback {
        return object : PaymentProcessorsCallback {
            override fun onSuccess() {
                analyticsCallback.logEventData(
                    EventData.Builder(ProfileType.ADD_PAYMENT_METHOD_SUCCESS)
                        .addCustomAttribute(
                            Attributes.SOURCE_PAGE.value(application.applicationContext),
                            application.getString(getScreenName())
                        )
                        .addCustomAttribute(
                            Attributes.LINK_LOCATION.value(application.applicationContext),
                            LinkLocations.ADD_BUTTON.value(application.applicationContext)
                        )
                        .addCustomAttribute(
                            application.getString(AnalyticsCustomAttributes.PAYMENT_METHOD_TYPE),
                            cardType.name
                        )
                        .build()
                )

                coreModule.setPayPalDefault(application.applicationContext, false)
                _isCreditCardPaymentMethodStoringSuccessful.postValue(true)
            }

            override fun onError(error: VolleyError) {
                _showCreditCardPaymentMethodStoringErrorMessage.postValue(error)
            }

            override fun on3DSTokenizationFlowRequest(
                approvalAction: String,
                latch: CountDownLatch,
                builder: AddPaymentMethodRequest.Builder
            ) {
                // Stored on the view model because finalizing happens later, in
                // postAuthTokenization, outside this callback.
                countDownLatch = latch
                this@AddPaymentMethodViewModel.builder = builder
                threeDSecurityChallenge(approvalAction)
            }
        }
    }

    /**
     * TIME is the whole seconds elapsed since the stored 3DS start time. For example, 12,700 ms
     * elapsed becomes "12", because the conversion truncates. TOTAL is sent as a fixed string.
     */
    fun log3DSFailed() {

        analyticsCallback.logEventData(
            EventData.Builder(OrderType.FAILED_3DS)
                .addCustomAttribute(
                    Attributes.SOURCE_PAGE.value(application.applicationContext),
                    application.getString(getScreenName())
                )
                .addCustomAttribute(
                    Attributes.TIME.value(application.applicationContext),
                    TimeUnit.MILLISECONDS.toSeconds(
                        System.currentTimeMillis() -
                                Preferences.getThreeDSecureFlowStartedTime(application.applicationContext)
                    ).toString()
                )
                .addCustomAttribute(
                    Attributes.TOTAL.value(application.applicationContext),
                    "0.1"
                ).build(
                )
        )
    }

    fun passPaymentData(cardNumber: String, securityCode: String) {
        this.cardNumber = cardNumber
        this.securityCode = securityCode
    }

    /**
     * Returns true only for a 400 or 401 response. A null error, a missing network response or any
     * other status such as 500 gives false.
     */
    fun shouldOnClickListenerBeEnabled(error: VolleyError?): Boolean {
        return error?.networkResponse?.let {
            it.statusCode == HttpURLConnection.HTTP_BAD_REQUEST
                    || it.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED
        } ?: false
    }

    /**
     * Returns the text before the first slash, so "07/25" gives "07". Input without a slash makes
     * indexOf return -1, and substring then throws.
     */
    fun getMonth(fullDate: String): String {
        return fullDate.substring(0, fullDate.indexOf("/"))
    }

    /**
     * String resource id used as the source page attribute in every analytics event sent from this
     * class.
     */
    private fun getScreenName(): Int = R.string.analytics_add_payment_method
}
