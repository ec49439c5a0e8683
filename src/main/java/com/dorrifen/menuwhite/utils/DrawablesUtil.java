/*
 * Each accessor passes one theme attribute to getDrawableByAttrs, which hands it to
 * ResourceManager.getDrawableResource. That method resolves the attribute against the passed
 * context's theme and loads the drawable it points to, or the placeholder icon when the theme
 * leaves it unset. The ResId accessors at the end return the resolved resource id instead of a
 * drawable, with the same placeholder fallback. Because resolution goes through the context's
 * theme, one accessor can return different icons for contexts with different themes. This class
 * keeps no state of its own.
 */
package com.dorrifen.menuwhite.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dorrifen.menuwhite.R;

/**
 * Bundled icons, each read from its theme attribute so a brand theme can replace it. The callers
 * pair them with the brand's remote asset and show them while that loads or when it fails. An
 * attribute the theme does not set gives the plain placeholder icon.
 */
public class DrawablesUtil {

    private DrawablesUtil() {
    }

    /**
     * The int attribute is boxed to Integer on the way in, so the null branch of
     * ResourceManager.getDrawableResource is never taken from here. An unset attribute therefore
     * yields the placeholder rather than null.
     */
    public static Drawable getDrawableByAttrs(Context context, int attrId) {
        return ResourceManager.getDrawableResource(context, attrId);
    }

    public static Drawable iconDisclosure(Context context) {
        return getDrawableByAttrs(context, R.attr.iconDisclosure);
    }

    public static Drawable iconDisclosure16(Context context) {
        return getDrawableByAttrs(context, R.attr.iconDisclosure16);
    }

    public static Drawable iconCoin(Context context) {
        return getDrawableByAttrs(context, R.attr.iconCoin);
    }

    /**
     * This group reads snake-case attributes such as icon_driving_small, unlike the camel-case
     * names around them; a theme must define the attribute under exactly that name to replace the
     * placeholder.
     */
    public static Drawable iconDrivingSmall(Context context) {
        return getDrawableByAttrs(context, R.attr.icon_driving_small);
    }

    public static Drawable iconCyclingSmall(Context context) {
        return getDrawableByAttrs(context, R.attr.icon_cycling_small);
    }

    public static Drawable iconWalkingSmall(Context context) {
        return getDrawableByAttrs(context, R.attr.icon_walking_small);
    }

    public static Drawable iconLargeMagicLink(Context context) {
        return getDrawableByAttrs(context, R.attr.iconLargeMagicLink);
    }

    public static Drawable iconLargeDelivery(Context context) {
        return getDrawableByAttrs(context, R.attr.iconLargeDelivery);
    }

    /**
     * The attribute read is iconForcedUpdate, which differs from the method name; a theme must set
     * that exact name for this icon to replace the placeholder.
     */
    public static Drawable iconForceUpdate(Context context) {
        return getDrawableByAttrs(context, R.attr.iconForcedUpdate);
    }

    public static Drawable iconPermissionInternetConnection(Context context) {
        return getDrawableByAttrs(context, R.attr.iconPermissionInternetConnection);
    }

    public static Drawable iconPermissionLocation(Context context) {
        return getDrawableByAttrs(context, R.attr.iconPermissionLocation);
    }

    public static Drawable iconPermissionNotification(Context context) {
        return getDrawableByAttrs(context, R.attr.iconPermissionNotification);
    }

    public static Drawable iconPermissionOnboard(Context context) {
        return getDrawableByAttrs(context, R.attr.iconPermissionOnboard);
    }

    public static Drawable getIconPermissionPrivacy(Context context) {
        return getDrawableByAttrs(context, R.attr.iconPermissionPrivacy);
    }

    public static Drawable iconCardsLine(Context context) {
        return getDrawableByAttrs(context, R.attr.iconCardsLine);
    }

    public static Drawable getIconSlipLine(Context context) {
        return getDrawableByAttrs(context, R.attr.iconSlipLine);
    }

    public static Drawable iconCogLine(Context context) {
        return getDrawableByAttrs(context, R.attr.iconCogLine);
    }

    public static Drawable getIconLogin(Context context) {
        return getDrawableByAttrs(context, R.attr.iconLogin);
    }

    public static Drawable getIconUserPassive(Context context) {
        return getDrawableByAttrs(context, R.attr.iconUserPassive);
    }

    public static Drawable getIconFeedback(Context context) {
        return getDrawableByAttrs(context, R.attr.iconFeedback);
    }

    public static Drawable getIconMail(Context context) {
        return getDrawableByAttrs(context, R.attr.iconMail);
    }

    public static Drawable getIconTrophy(Context context) {
        return getDrawableByAttrs(context, R.attr.iconTrophy);
    }

    /**
     * Selected and unselected trophies are separate attributes, so a theme must set both for both
     * states to show brand art instead of the placeholder.
     */
    public static Drawable getIconTrophySelected(Context context) {
        return getDrawableByAttrs(context, R.attr.iconTrophySelected);
    }

    public static Drawable getIconTrophyUnselected(Context context) {
        return getDrawableByAttrs(context, R.attr.iconTrophyUnselected);
    }

    /**
     * The attribute read is iconTabLoyaltyLine, so the theme key differs from the method name.
     */
    public static Drawable getIconLoyaltyLine(Context context) {
        return getDrawableByAttrs(context, R.attr.iconTabLoyaltyLine);
    }

    public static Drawable getIconReferral(Context context) {
        return getDrawableByAttrs(context, R.attr.iconReferral);
    }

    /**
     * The attribute read is ilustrationReferral, spelled as it stands; a theme entry spelled any
     * other way leaves the placeholder.
     */
    public static Drawable getIllustrationReferralInstructions(Context context) {
        return getDrawableByAttrs(context, R.attr.ilustrationReferral);
    }

    public static Drawable getIconGiftCard(Context context) {
        return getDrawableByAttrs(context, R.attr.iconGiftCard);
    }

    public static Drawable getAddFundIcon(Context context) {
        return getDrawableByAttrs(context, R.attr.addFundsIcon);
    }

    public static Drawable getPlayButton(Context context) {
        return getDrawableByAttrs(context, R.attr.playButton);
    }

    public static Drawable getDrawableIconEdit(Context context) {
        return getDrawableByAttrs(context, R.attr.iconEdit);
    }

    public static Drawable getIconCalender(Context context) {
        return getDrawableByAttrs(context, R.attr.icon_calendar);
    }

    public static Drawable getIconClock(Context context) {
        return getDrawableByAttrs(context, R.attr.icon_clock);
    }

    public static Drawable getIconSortLowToHigh(Context context) {
        return getDrawableByAttrs(context, R.attr.icon_sort_low_to_high);
    }

    public static Drawable getIconSortHighToLow(Context context) {
        return getDrawableByAttrs(context, R.attr.icon_sort_high_to_low);
    }

    public static Drawable getIconCutlery(Context context) {
        return getDrawableByAttrs(context, R.attr.iconCutlery);
    }

    public static Drawable getIconSmartOrder(Context context) {
        return getDrawableByAttrs(context, R.attr.icon_smart_orders);
    }

    public static Drawable getIconVehicle(Context context) {
        return getDrawableByAttrs(context, R.attr.iconVehicle);
    }

    public static Drawable getIconCardDefault(Context context) {
        return getDrawableByAttrs(context, R.attr.iconCardDefault);
    }

    /**
     * The attribute is iconCardLunchcheck with a lower-case c, which a theme has to match exactly.
     */
    public static Drawable getIconCardLunchCheck(Context context) {
        return getDrawableByAttrs(context, R.attr.iconCardLunchcheck);
    }

    public static Drawable getIconCardPayPal(Context context) {
        return getDrawableByAttrs(context, R.attr.iconPayPal);
    }

    public static Drawable getIconCardMercadoPago(Context context) {
        return getDrawableByAttrs(context, R.attr.iconMercadoPago);
    }

    public static Drawable getIconCardIdeal(Context context) {
        return getDrawableByAttrs(context, R.attr.iconIDeal);
    }

    public static Drawable getIconCardPayMaya(Context context) {
        return getDrawableByAttrs(context, R.attr.iconPayMaya);
    }

    public static Drawable getIconCash(Context context) {
        return getDrawableByAttrs(context, R.attr.iconCash);
    }

    /**
     * The four PayStack accessors read attributes whose names differ from the method names; for
     * example, this one reads iconPayStackBank.
     */
    public static Drawable getIconBankPayment(Context context) {
        return getDrawableByAttrs(context, R.attr.iconPayStackBank);
    }

    public static Drawable getIconTransferPayment(Context context) {
        return getDrawableByAttrs(context, R.attr.iconPayStackTransfer);
    }

    public static Drawable getIconUSSDPayment(Context context) {
        return getDrawableByAttrs(context, R.attr.iconPayStackUSSD);
    }

    public static Drawable getIconVisaQRPayment(Context context) {
        return getDrawableByAttrs(context, R.attr.iconPayStackVisaQR);
    }

    public static Drawable getIconGCash(Context context) {
        return getDrawableByAttrs(context, R.attr.iconGCash);
    }

    public static Drawable getIconGooglePay(Context context) {
        return getDrawableByAttrs(context, R.attr.iconGooglePay);
    }

    /**
     * P2C and C2P read the same attribute, so both methods always return the same icon.
     */
    public static Drawable getIconMobilePaymentP2C(Context context) {
        return getDrawableByAttrs(context, R.attr.iconMobilePayment);
    }

    public static Drawable getIconMobilePaymentC2P(Context context) {
        return getDrawableByAttrs(context, R.attr.iconMobilePayment);
    }

    public static Drawable getIconZelle(Context context) {
        return getDrawableByAttrs(context, R.attr.iconZelle);
    }

    public static Drawable getIconImmediateCredit(Context context) {
        return getDrawableByAttrs(context, R.attr.iconImmediateCredit);
    }

    public static Drawable getIconBanPlusPay(Context context) {
        return getDrawableByAttrs(context, R.attr.iconBanplusPay);
    }

    public static Drawable getIconDeposit(Context context) {
        return getDrawableByAttrs(context, R.attr.iconDeposit);
    }

    /**
     * Returns the id rather than a drawable, for APIs that take a resource id. An unset attribute
     * gives the id of the placeholder icon.
     */
    public static int iconCloseResId(Context context) {
        return ResourceManager.getDrawableResId(context, R.attr.iconClose);
    }

    public static int iconCoin16ResId(Context context) {
        return ResourceManager.getDrawableResId(context, R.attr.iconCoin16);
    }

    public static int iconInfoResId(Context context) {
        return ResourceManager.getDrawableResId(context, R.attr.iconInfo);
    }

    /**
     * The two location attributes have no icon prefix in their names; a theme must use
     * userLocation and venueLocationOpen.
     */
    public static int iconUserLocationResId(Context context) {
        return ResourceManager.getDrawableResId(context, R.attr.userLocation);
    }

    public static int iconVenueLocationOpenResId(Context context) {
        return ResourceManager.getDrawableResId(context, R.attr.venueLocationOpen);
    }
}
