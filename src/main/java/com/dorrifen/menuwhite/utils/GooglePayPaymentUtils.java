/*
 * Builds the JSON requests for the Google Pay Wallet API and the PaymentsClient that sends them.
 * getBaseRequest supplies the API version, and getBaseCardPaymentMethod describes the accepted
 * card networks, auth methods and billing-address needs. getIsReadyToPayRequest uses that card
 * method as it is, while getPaymentDataRequest adds gateway tokenization, transaction, merchant
 * and shipping details. Both public request builders turn a JSONException into an empty Optional.
 */
package com.dorrifen.menuwhite.utils;

import android.content.Context;

import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.dorrifen.sdk.modules.modulesconstants.comconstants.NetworkConstants;

import java.util.Optional;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayPaymentUtils {

    /**
     * Request code exposed for callers that start the payment-data flow and match its result;
     * nothing in this class reads it.
     */
    public static final int LOAD_GOOGLE_PAY_PAYMENT_DATA_REQUEST_CODE = 101;

    /**
     * Constants go into the JSON array as enum objects; org.json serializes such values with
     * toString(), so each appears as its constant name, e.g. "AMEX".
     */
    private enum AllowedPaymentNetworks {
        VISA, AMEX, MASTERCARD, DISCOVER, INTERAC, JCB
    }

    private static final String API_VERSION_CONSTANT = "apiVersion";
    private static final String API_MINOR_VERSION_CONSTANT = "apiVersionMinor";
    private static final String GATEWAY = "gateway";
    private static final String GATEWAY_MERCHANT_ID = "gatewayMerchantId";
    private static final String ALLOWED_COUNTRY_CODES = "allowedCountryCodes";
    private static final String ALLOWED_AUTH_METHODS = "allowedAuthMethods";
    private static final String ALLOWED_CARD_NETWORKS = "allowedCardNetworks";
    private static final String BILLING_ADDRESS_REQUIRED = "billingAddressRequired";
    private static final String BILLING_ADDRESS_PARAMETERS = "billingAddressParameters";
    private static final String MERCHANT_INFO = "merchantInfo";
    private static final String MERCHANT_NAME = "merchantName";
    private static final String MERCHANT_ID = "merchantId";
    private static final String TRANSACTION_INFO = "transactionInfo";
    private static final String TOTAL_PRICE = "totalPrice";
    private static final String TOTAL_PRICE_STATUS = "totalPriceStatus";
    private static final String COUNTRY_CODE = "countryCode";
    private static final String CURRENCY_CODE = "currencyCode";
    private static final String CHECKOUT_OPTION = "checkoutOption";
    private static final String ALLOWED_PAYMENT_METHODS = "allowedPaymentMethods";
    private static final String TOKENIZATION_SPECIFICATION = "tokenizationSpecification";
    private static final String TYPE = "type";
    private static final String PARAMETERS = "parameters";
    private static final String SHIPPING_ADDRESS_REQUIRED = "shippingAddressRequired";
    private static final String PHONE_NUMBER_REQUIRED = "phoneNumberRequired";
    private static final String SHIPPING_ADDRESS_PARAMETERS = "shippingAddressParameters";

    /**
     * Built from a double, but 100d is exactly representable, so the divisor is exactly 100.
     */
    private static final BigDecimal CENTS_IN_A_UNIT = new BigDecimal(100d);

    /**
     * Each request starts from a fresh object carrying API version 2.0, so callers can add keys
     * without affecting other requests.
     */
    private static JSONObject getBaseRequest() throws JSONException {
        return new JSONObject()
                .put(API_VERSION_CONSTANT, 2)
                .put(API_MINOR_VERSION_CONSTANT, 0);
    }

    /**
     * Uses anonymous JSONObject subclasses whose initializer blocks call put, so a JSONException
     * thrown there propagates through this method. The gateway value is fixed and only the
     * merchant id varies.
     */
    private static JSONObject getGatewayTokenizationSpecification(String aurusGatewayMerchantId) throws JSONException {
        return new JSONObject() {{
            put(TYPE, "PAYMENT_GATEWAY");
            put(PARAMETERS, new JSONObject() {{
                put(GATEWAY, "auruspay");
                put(GATEWAY_MERCHANT_ID, aurusGatewayMerchantId);
            }});
        }};
    }

    /**
     * The order of the put calls here, not the enum declaration order, sets the order of networks
     * in the request.
     */
    private static JSONArray getAllowedCardNetworks() {
        return new JSONArray()
                .put(AllowedPaymentNetworks.AMEX)
                .put(AllowedPaymentNetworks.MASTERCARD)
                .put(AllowedPaymentNetworks.VISA)
                .put(AllowedPaymentNetworks.DISCOVER)
                .put(AllowedPaymentNetworks.INTERAC)
                .put(AllowedPaymentNetworks.JCB);
    }

    private static JSONArray getAllowedCardAuthMethods() {
        return new JSONArray()
                .put("PAN_ONLY")
                .put("CRYPTOGRAM_3DS");
    }

    /**
     * Builds a new object on each call, which lets the readiness request use it bare while
     * getCardPaymentMethod adds a tokenization specification to its own copy. A full-format
     * billing address is always requested.
     */
    private static JSONObject getBaseCardPaymentMethod() throws JSONException {
        JSONObject cardPaymentMethod = new JSONObject();
        cardPaymentMethod.put("type", "CARD");

        JSONObject parameters = new JSONObject();
        parameters.put(ALLOWED_AUTH_METHODS, getAllowedCardAuthMethods());
        parameters.put(ALLOWED_CARD_NETWORKS, getAllowedCardNetworks());
        parameters.put(BILLING_ADDRESS_REQUIRED, true);
        JSONObject billingAddressParameters = new JSONObject();
        billingAddressParameters.put("format", "FULL");
        parameters.put(BILLING_ADDRESS_PARAMETERS, billingAddressParameters);

        cardPaymentMethod.put(PARAMETERS, parameters);

        return cardPaymentMethod;
    }

    private static JSONObject getCardPaymentMethod(String aurusGatewayMerchantId) throws JSONException {
        JSONObject cardPaymentMethod = getBaseCardPaymentMethod();
        cardPaymentMethod.put(TOKENIZATION_SPECIFICATION, getGatewayTokenizationSpecification(aurusGatewayMerchantId));

        return cardPaymentMethod;
    }

    /**
     * Compares the configured environment with "Production" using case-sensitive equals; any other
     * value selects the test environment, and a null value would throw before the client is built.
     */
    public static PaymentsClient createPaymentsClient(Context context) {
        Wallet.WalletOptions walletOptions = new Wallet.WalletOptions.Builder()
                .setEnvironment(NetworkConstants.getEnvironment().equals("Production") ? WalletConstants.ENVIRONMENT_PRODUCTION : WalletConstants.ENVIRONMENT_TEST)
                .build();

        return Wallet.getPaymentsClient(context, walletOptions);
    }

    /**
     * The readiness check carries only the card method without tokenization, and a JSONException
     * is reported as an empty Optional rather than thrown.
     */
    public static Optional<JSONObject> getIsReadyToPayRequest() {
        try {
            JSONObject isReadyToPayRequest = getBaseRequest();

            JSONArray allowedPaymentMethods = new JSONArray().put(getBaseCardPaymentMethod());

            isReadyToPayRequest.put(ALLOWED_PAYMENT_METHODS, allowedPaymentMethods);

            return Optional.of(isReadyToPayRequest);

        } catch (JSONException e) {
            return Optional.empty();
        }
    }

    /**
     * The price is already a two-decimal string from centsToString; status FINAL with
     * immediate-purchase checkout fixes the total shown to the user.
     */
    private static JSONObject getTransactionInfo(String price, String taxCountryCode, String currencyCode) throws JSONException {
        JSONObject transactionInfo = new JSONObject();
        transactionInfo.put(TOTAL_PRICE, price);
        transactionInfo.put(TOTAL_PRICE_STATUS, "FINAL");
        transactionInfo.put(COUNTRY_CODE, taxCountryCode);
        transactionInfo.put(CURRENCY_CODE, currencyCode);
        transactionInfo.put(CHECKOUT_OPTION, "COMPLETE_IMMEDIATE_PURCHASE");

        return transactionInfo;
    }

    private static JSONObject getMerchantInfo(String merchantName, String merchantId) throws JSONException {
        return new JSONObject()
                .put(MERCHANT_NAME, merchantName)
                .put(MERCHANT_ID, merchantId);
    }

    /**
     * Combines the card method with gateway tokenization, transaction and merchant info, and a
     * required shipping address. The same taxCountryCode serves as the transaction country and as
     * the only allowed shipping country.
     */
    public static Optional<JSONObject> getPaymentDataRequest(
            long paymentAmountCents,
            String taxCountryCode,
            String currencyCode,
            String gatewayMerchantId,
            String merchantName,
            String merchantId) {

        // Converted outside the try because centsToString throws no JSONException; e.g. 1999
        // becomes "19.99".
        String price = centsToString(paymentAmountCents);

        try {
            JSONObject paymentDataRequest = getBaseRequest();
            paymentDataRequest.put(
                    ALLOWED_PAYMENT_METHODS,
                    new JSONArray().put(getCardPaymentMethod(gatewayMerchantId)));
            paymentDataRequest.put(TRANSACTION_INFO, getTransactionInfo(price, taxCountryCode, currencyCode));
            paymentDataRequest.put(MERCHANT_INFO, getMerchantInfo(merchantName, merchantId));

            paymentDataRequest.put(SHIPPING_ADDRESS_REQUIRED, true);

            JSONObject shippingPrefs = new JSONObject();
            shippingPrefs.put(PHONE_NUMBER_REQUIRED, false);
            // Restricts shipping addresses to a single country, the tax country passed in.
            shippingPrefs.put(ALLOWED_COUNTRY_CODES, new JSONArray().put(taxCountryCode));
            paymentDataRequest.put(SHIPPING_ADDRESS_PARAMETERS, shippingPrefs);

            return Optional.of(paymentDataRequest);

        } catch (JSONException e) {
            return Optional.empty();
        }
    }

    /**
     * Divides by exactly 100 at scale 2, so every long gives an exact result and HALF_EVEN never
     * has to round; setScale(2) keeps two decimals. Examples: 1999 gives "19.99", 5 gives "0.05",
     * 0 gives "0.00", -250 gives "-2.50".
     */
    public static String centsToString(long cents) {
        return new BigDecimal(cents)
                .divide(CENTS_IN_A_UNIT, 2, RoundingMode.HALF_EVEN)
                .setScale(2, RoundingMode.HALF_EVEN)
                .toString();
    }
}
