/*
 * Describes four card brands plus a generic fallback, each holding a name, a PaymentMethod.Type
 * and a compiled number-prefix pattern. getCardType goes from a payment method type to its brand,
 * while the two getFrontResource methods map any payment method type to a brand asset name and to
 * a fallback icon. The constructor is private, so the instances here are the only brands and can
 * be compared by reference.
 */
package com.dorrifen.menuwhite.views.molecules.input.cardvalidation;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.dorrifen.menuwhite.utils.DrawablesUtil;
import com.dorrifen.sdk.models.PaymentMethod;

import java.util.regex.Pattern;

/**
 * A card brand: its display name, its payment method type and the pattern its numbers start
 * with. Also maps payment method types to their brand asset name and default icon.
 */
public class CardType {

    /**
     * Each pattern is anchored at the start and ends in \d*, so it fully matches a digit string
     * that begins with the brand prefix: "4111" fits VISA and "2720" fits MASTER_CARD, while a
     * lone "5" fits neither MASTER_CARD nor CARNET.
     */
    static final CardType VISA = new CardType("Visa", PaymentMethod.Type.VISA, "^4\\d*");
    static final CardType MASTER_CARD = new CardType("Mastercard", PaymentMethod.Type.MASTER_CARD, "^(5[1-5]|2[2-7])\\d*");
    static final CardType AMEX = new CardType("American Express", PaymentMethod.Type.AMEX, "^3[47]\\d*");
    static final CardType CARNET = new CardType("Carnet", PaymentMethod.Type.CARNET, "^(5062|5064|6363|6393)\\d*");
    /**
     * Matches any digit string, including the empty one, so it fits whatever the known brands
     * reject.
     */
    static final CardType UNKNOWN = new CardType("Credit card", PaymentMethod.Type.UNTOKENIZED_CREDIT_CARD, "^\\d*");

    /**
     * UNKNOWN is left out so that lookups over this array only hit real brands; no two of these
     * patterns share a prefix.
     */
    static final CardType[] KNOWN_TYPES = {VISA, MASTER_CARD, AMEX, CARNET};

    public final String name;
    public final PaymentMethod.Type type;
    /**
     * Package-private, so only classes in this package use the pattern directly.
     */
    final Pattern pattern;

    private CardType(String name, PaymentMethod.Type type, String pattern) {
        this.name = name;
        this.type = type;
        this.pattern = Pattern.compile(pattern);
    }

    /**
     * The card brand of a payment method type, or null for types that are not cards.
     */
    @Nullable
    public static CardType getCardType(@Nullable PaymentMethod.Type type) {
        // Compares with ==, which works for enum constants; a null type matches no brand here.
        for (CardType cardType : KNOWN_TYPES) {
            if (cardType.type == type) {
                return cardType;
            }
        }
        // Only UNTOKENIZED_CREDIT_CARD maps to UNKNOWN; GIFT_CARD and null, for example, both give
        // null.
        return type == PaymentMethod.Type.UNTOKENIZED_CREDIT_CARD ? UNKNOWN : null;
    }

    /**
     * Name of the brand asset with the front image of the payment method.
     */
    public static String getFrontResourceUrlFromPMId(Context context, @Nullable PaymentMethod.Type type) {
        if (type == null) {
            return "card_default";
        }
        switch (type) {
            case VISA:
            case MASTER_CARD:
            case AMEX:
            case CARNET:
            case UNTOKENIZED_CREDIT_CARD:
                // Gives the lower-cased enum name with a prefix, so MASTER_CARD becomes
                // "card_master_card"; other types drop the prefix, so GIFT_CARD becomes
                // "gift_card".
                return "card_" + type.name().toLowerCase();
            default:
                return type.name().toLowerCase();
        }
    }

    /**
     * Icon shown for the payment method when the brand asset is missing.
     */
    public static Drawable getFrontResourceFromPMId(Context context, @Nullable PaymentMethod.Type type) {
        if (type == null) {
            return DrawablesUtil.getIconCardDefault(context);
        }
        switch (type) {
            case GIFT_CARD:
                return DrawablesUtil.getIconGiftCard(context);
            case LUNCH_CHECK:
                return DrawablesUtil.getIconCardLunchCheck(context);
            case PAY_PAL:
                return DrawablesUtil.getIconCardPayPal(context);
            case MERCADO_PAGO:
                return DrawablesUtil.getIconCardMercadoPago(context);
            case IDEAL:
                return DrawablesUtil.getIconCardIdeal(context);
            case PAYMAYA:
                return DrawablesUtil.getIconCardPayMaya(context);
            case CASH_PAYMENT:
                return DrawablesUtil.getIconCash(context);
            case BANK:
                return DrawablesUtil.getIconBankPayment(context);
            case TRANSFER:
                return DrawablesUtil.getIconTransferPayment(context);
            case USSD:
                return DrawablesUtil.getIconUSSDPayment(context);
            case VISAQR:
                return DrawablesUtil.getIconVisaQRPayment(context);
            case GCASH:
                return DrawablesUtil.getIconGCash(context);
            case GOOGLE_PAY:
                return DrawablesUtil.getIconGooglePay(context);
            case MOBILE_PAYMENT_P2C:
                return DrawablesUtil.getIconMobilePaymentP2C(context);
            case MOBILE_PAYMENT_C2P:
                return DrawablesUtil.getIconMobilePaymentC2P(context);
            case ZELLE:
                return DrawablesUtil.getIconZelle(context);
            case IMMEDIATE_CREDIT:
                return DrawablesUtil.getIconImmediateCredit(context);
            case BANPLUS_PAY:
                return DrawablesUtil.getIconBanPlusPay(context);
            case DEPOSIT:
                return DrawablesUtil.getIconDeposit(context);
            // Card brands such as VISA are not listed, so they fall through to here and get the
            // default card icon.
            default:
                return DrawablesUtil.getIconCardDefault(context);
        }
    }
}
