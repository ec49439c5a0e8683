/*
 * Models a stored payment method and decides whether a newly entered card duplicates it. VISA,
 * MASTER_CARD, AMEX and CARNET count as credit cards; every other Type counts as non-card, which
 * drives both isCreditCardType and isExpired. The nested Properties holds the last four digits and
 * the expiry month and year, and is created empty on first access so callers never see null. The
 * duplicate checks compare against Properties: cards by type, digits and the "MM/YY" expiry, and
 * gift and lunch check cards by a suffix of the card number.
 */
package com.dorrifen.sdk.models;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

/**
 * A payment method stored for the customer: a tokenized card (only its last four digits and expiry
 * are kept) or one of the non-card methods.
 */
public class PaymentMethod {

    /**
     * A boxed Long, so a method that is not yet stored can have no id. The duplicate check treats
     * a null id as a different method.
     */
    private Long id;
    @SerializedName("payment_method_type")
    private Type paymentMethodType;
    private Properties properties;
    @SerializedName("is_preselected")
    private boolean isPreselected;

    public PaymentMethod() {
    }

    public PaymentMethod(Type paymentMethodType) {
        this.paymentMethodType = paymentMethodType;
    }

    public Long getId() {
        return id;
    }

    public Type getPaymentMethodType() {
        return paymentMethodType;
    }

    /**
     * Never null: a method without properties gets empty ones, whose expiry counts as valid.
     */
    public Properties getProperties() {
        // Creates the empty Properties once and keeps it, so later calls return the same instance.
        if (properties == null) {
            properties = new Properties();
        }
        return properties;
    }

    public boolean isPreselected() {
        return isPreselected;
    }

    public void setPreselected(boolean preselected) {
        isPreselected = preselected;
    }

    public boolean isCreditCardType() {
        // The null check is needed because isNonCreditCardPaymentMethod(null) returns false, which
        // would otherwise make a missing type count as a card.
        return paymentMethodType != null && !isNonCreditCardPaymentMethod(paymentMethodType);
    }

    public boolean isExpired() {
        // Only card types can expire, so a gift card with a past expiry still reports false.
        return isCreditCardType() && !getProperties().isCardExpirationDateValid();
    }

    /**
     * The card brand name followed by the last four digits, e.g. "Visa (1234)".
     */
    public String getCardLabel(String cardName) {
        String lastFourDigits = getProperties().getLastFourDigits();
        // Without stored digits, whether null or empty, the card name is returned unchanged.
        return lastFourDigits == null || lastFourDigits.isEmpty() ? cardName : cardName + " (" + lastFourDigits + ")";
    }

    /**
     * A new card is refused when this stored method is the same card: same type, same last four
     * digits and same expiry ("MM/YY"). The id names the stored method being compared.
     */
    public boolean isPaymentMethodAllowedToAdd(int storedPaymentMethodId, Type cardType, String lastFourDigits, String expirationDate) {
        // A missing id, or one not equal to storedPaymentMethodId, allows the card, since this
        // entry is not the one being compared.
        if (id == null || id.intValue() != storedPaymentMethodId) {
            return true;
        }
        // Example: a stored VISA with digits "1234", month 7 and year 2031 formats its expiry as
        // "07/31". A new VISA with "1234" and "07/31" is refused, while "07/32" or MASTER_CARD is
        // allowed. A null digits or expiry argument always allows the card.
        return !(paymentMethodType == cardType
                && lastFourDigits != null && lastFourDigits.equals(getProperties().getLastFourDigits())
                && expirationDate != null && expirationDate.equals(getProperties().getExpirationDate()));
    }

    /**
     * A gift card is refused when it is already stored, recognised by its last four digits.
     */
    public boolean isGiftCardMethodAllowedToAdd(String cardNumber, String securityCode) {
        return !(paymentMethodType == Type.GIFT_CARD && isSameCardNumber(cardNumber));
    }

    /**
     * Same rule as for gift cards, for a stored lunch check card.
     */
    public boolean isSwissLunchCheckmethodAllowedToAdd(String securityCode, String cardNumber) {
        return !(paymentMethodType == Type.LUNCH_CHECK && isSameCardNumber(cardNumber));
    }

    private boolean isSameCardNumber(String cardNumber) {
        String lastFourDigits = getProperties().getLastFourDigits();
        // Matches on the end of the full number, so stored digits "4321" match "6000111122224321".
        // With no stored digits the number never matches, and the card is allowed.
        return cardNumber != null && lastFourDigits != null && !lastFourDigits.isEmpty() && cardNumber.endsWith(lastFourDigits);
    }

    /**
     * Every type that is not a card network is a non-card method (wallets, cash, transfers, gift
     * and lunch cards, and cards paid without a stored token).
     */
    public static boolean isNonCreditCardPaymentMethod(Type type) {
        // A null type returns false, the same answer as for the card networks.
        if (type == null) {
            return false;
        }
        switch (type) {
            case VISA:
            case MASTER_CARD:
            case AMEX:
            case CARNET:
                return false;
            // Any new Type constant falls into this branch, so it counts as non-card unless it is
            // added to the cases above.
            default:
                return true;
        }
    }

    public static class Properties {
        @SerializedName("last_four_digits")
        private String lastFourDigits;
        @SerializedName("expiration_month")
        private int expirationMonth;
        @SerializedName("expiration_year")
        private int expirationYear;

        public String getLastFourDigits() {
            return lastFourDigits;
        }

        /**
         * Expiry as "MM/YY", or "" when none is stored.
         */
        public String getExpirationDate() {
            // A month of 0 means no expiry was decoded, because Gson leaves a missing int at 0.
            if (expirationMonth == 0) {
                return "";
            }
            // Formats a two-digit month and year: month 3 with year 2031 gives "03/31", and a
            // stored two-digit year 31 gives the same result.
            return String.format("%02d/%02d", expirationMonth, expirationYear % 100);
        }

        /**
         * A card is valid through the last day of its expiry month. Without a stored expiry the
         * date counts as valid.
         */
        public boolean isCardExpirationDateValid() {
            // If either part is missing the date counts as valid, so a card without expiry data is
            // never reported expired.
            if (expirationMonth == 0 || expirationYear == 0) {
                return true;
            }
            // A two-digit year is read as 20xx, so 31 becomes 2031.
            int year = expirationYear < 100 ? 2000 + expirationYear : expirationYear;
            Calendar now = Calendar.getInstance();
            int currentYear = now.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so 1 is added to compare it with the stored month of
            // 1–12.
            int currentMonth = now.get(Calendar.MONTH) + 1;
            // The comparison uses the device's default time zone. A card for month 5 of the
            // current year stays valid through month 5 and is expired from month 6.
            return year > currentYear || (year == currentYear && expirationMonth >= currentMonth);
        }
    }

    /**
     * The type name is the label shown for the method.
     */
    public enum Type {
        @SerializedName("visa")
        VISA("Visa"),
        @SerializedName("master_card")
        MASTER_CARD("Mastercard"),
        @SerializedName("amex")
        AMEX("American Express"),
        @SerializedName("carnet")
        CARNET("Carnet"),
        @SerializedName("untokenized_credit_card")
        UNTOKENIZED_CREDIT_CARD("Credit card"),
        @SerializedName("gift_card")
        GIFT_CARD("Gift card"),
        @SerializedName("lunch_check")
        LUNCH_CHECK("Lunch check"),
        @SerializedName("pay_pal")
        PAY_PAL("PayPal"),
        @SerializedName("mercado_pago")
        MERCADO_PAGO("Mercado Pago"),
        @SerializedName("ideal")
        IDEAL("iDEAL"),
        @SerializedName("cash_payment")
        CASH_PAYMENT("Cash"),
        @SerializedName("bank")
        BANK("Bank payment"),
        @SerializedName("transfer")
        TRANSFER("Transfer"),
        @SerializedName("ussd")
        USSD("USSD"),
        @SerializedName("visaqr")
        VISAQR("Visa QR"),
        @SerializedName("paymaya")
        PAYMAYA("PayMaya"),
        @SerializedName("gcash")
        GCASH("GCash"),
        @SerializedName("google_pay")
        GOOGLE_PAY("Google Pay"),
        @SerializedName("mobile_payment_c2p")
        MOBILE_PAYMENT_C2P("Mobile payment C2P"),
        @SerializedName("mobile_payment_p2c")
        MOBILE_PAYMENT_P2C("Mobile payment P2C"),
        @SerializedName("zelle")
        ZELLE("Zelle"),
        @SerializedName("immediate_credit")
        IMMEDIATE_CREDIT("Immediate credit"),
        @SerializedName("banplus_pay")
        BANPLUS_PAY("BanPlus Pay"),
        @SerializedName("deposit")
        DEPOSIT("Deposit");

        private final String typeName;

        Type(String typeName) {
            this.typeName = typeName;
        }

        public String getTypeName() {
            return typeName;
        }
    }
}
