/*
 * Carries card data out in a request as JSON under the serialized names; it is not parcelled. The
 * three-argument constructor fills only number, security code and type, while the long one also
 * fills holder name, expiry and address. The tokens are set afterwards through their setters, and
 * anything not set stays null.
 */
package com.dorrifen.sdk.models;

import com.google.gson.annotations.SerializedName;

/**
 * Card details entered by the customer, handed to the customer module to store a payment method.
 * Gift and lunch check cards carry only their number, security code and type; a card stored
 * through a processor's hosted page carries only the tokens.
 */
public class CreditCard {

    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("card_number")
    private String cardNumber;
    private String cvv;
    @SerializedName("expiration_month")
    private String expirationMonth;
    /**
     * Month and year are kept as the strings the caller passes, with no parsing or range check
     * here.
     */
    @SerializedName("expiration_year")
    private String expirationYear;
    @SerializedName("payment_method_type")
    private PaymentMethod.Type type;
    private String country;
    @SerializedName("zip_code")
    private String zipCode;
    /**
     * Both tokens stay null unless a setter is called; they are the only fields that can change
     * after construction.
     */
    @SerializedName("card_token")
    private String cardToken;
    @SerializedName("one_time_token")
    private String oneTimeToken;

    /**
     * Leaves every field null, for cards described only by tokens set later through setCardToken
     * and setOneTimeToken.
     */
    public CreditCard() {
    }

    public CreditCard(String cardNumber, String cvv, PaymentMethod.Type type) {
        this.cardNumber = cardNumber;
        this.cvv = cvv;
        this.type = type;
    }

    /**
     * Arguments go straight into the fields; none are checked or trimmed.
     */
    public CreditCard(String firstName, String lastName, String cardNumber, String cvv, String expirationMonth,
                      String expirationYear, PaymentMethod.Type type, String country, String zipCode) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.cardNumber = cardNumber;
        this.cvv = cvv;
        this.expirationMonth = expirationMonth;
        this.expirationYear = expirationYear;
        this.type = type;
        this.country = country;
        this.zipCode = zipCode;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCvv() {
        return cvv;
    }

    public String getExpirationMonth() {
        return expirationMonth;
    }

    public String getExpirationYear() {
        return expirationYear;
    }

    public PaymentMethod.Type getType() {
        return type;
    }

    public String getCountry() {
        return country;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCardToken() {
        return cardToken;
    }

    public void setCardToken(String cardToken) {
        this.cardToken = cardToken;
    }

    public String getOneTimeToken() {
        return oneTimeToken;
    }

    public void setOneTimeToken(String oneTimeToken) {
        this.oneTimeToken = oneTimeToken;
    }
}
