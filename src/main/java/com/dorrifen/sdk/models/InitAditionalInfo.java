/*
 * Holds payment-initialization data parsed by Gson: approval, redirect and checkout URLs, merchant
 * identifiers, session and amount values, and the CVV recollection flag. Outside code can change
 * only the CVV approval URL and the recollection flag after parsing; every other field has only a
 * getter.
 */
package com.dorrifen.sdk.models;

import com.google.gson.annotations.SerializedName;

public class InitAditionalInfo {

    @SerializedName("approval_url")
    private String approvalUrl;
    @SerializedName("approval_action")
    private String approvalAction;
    @SerializedName("redirect_url")
    private String redirectURl;
    /**
     * Fields without SerializedName (actions, currency, country, amount, sessionId) are matched by
     * their exact names under Gson's default naming.
     */
    private Action actions;
    @SerializedName("checkout_url")
    private String checkoutUrl;
    private String currency;
    private String country;
    /**
     * The amount arrives as a string, not a number, and getAmount returns it as given.
     */
    private String amount;
    private String sessionId;
    /**
     * These three fields are package-private, so classes in this package can read or assign them
     * directly, not only through the getters.
     */
    @SerializedName("init_jwt")
    String initJWT;
    @SerializedName("cvv_approval_url")
    String cvvApprovalURL;
    @SerializedName("authentication_transaction_id")
    String authenticationTransactionId;
    @SerializedName("gateway_merchant_id")
    private String gatewayMerchantId;
    @SerializedName("request_id")
    private String requestId;
    @SerializedName("google_merchant_id")
    private String googleMerchantId;
    /**
     * The JSON key google_merchant_name fills merchantName, so the getter name differs from the
     * key.
     */
    @SerializedName("google_merchant_name")
    private String merchantName;
    /**
     * Read as a JSON boolean; if cvv_recollection is absent, the field stays false.
     */
    @SerializedName("cvv_recollection")
    private boolean isCvvRecollectionEnabled;
    @SerializedName("device_data_collection_redirection")
    private String deviceDataCollectionUrl;

    public String getApprovalUrl() {
        return approvalUrl;
    }

    public String getApprovalAction() {
        return approvalAction;
    }

    public String getRedirectURl() {
        return redirectURl;
    }

    public Action getActions() {
        return actions;
    }

    public String getInitJWT() {
        return initJWT;
    }

    public String getCvvApprovalURL() { return cvvApprovalURL; }

    public String getAuthenticationTransactionId() { return authenticationTransactionId; }

    public void setCvvApprovalURL(String cvvApprovalURL) { this.cvvApprovalURL = cvvApprovalURL; }

    public String getCheckoutUrl() {
        return checkoutUrl;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCountry() {
        return country;
    }

    public String getAmount() {
        return amount;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getGatewayMerchantId() {
        return gatewayMerchantId;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getGoogleMerchantId() {
        return googleMerchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public boolean isCvvRecollectionEnabled() {
        return isCvvRecollectionEnabled;
    }

    public void setCvvRecollectionEnabled(boolean cvvRecollectionEnabled) {
        isCvvRecollectionEnabled = cvvRecollectionEnabled;
    }

    public String getDeviceDataCollectionUrl() {
        return deviceDataCollectionUrl;
    }
}
