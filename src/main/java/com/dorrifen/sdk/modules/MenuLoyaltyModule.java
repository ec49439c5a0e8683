/*
 * Adapts the platform's points loyalty program to the LoyaltyModule interface. One call to
 * getLoyaltiesForBrand fetches the program's settings and keeps them in the loyalty field. Every
 * settings getter reads that field and falls back to a fixed default (empty string, zero, false, a
 * default code type or enum value) while it is null, so the getters can be called before the load
 * or after a failed one. Balance, account and reward tiers come from CustomerModule, and the
 * discount lists come from OrderModule's shared state, so none of them depends on the loaded
 * settings.
 */
package com.dorrifen.sdk.modules;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.dorrifen.sdk.models.CustomerAccountLoyalty;
import com.dorrifen.sdk.models.Discount;
import com.dorrifen.sdk.models.Loyalty;
import com.dorrifen.sdk.models.PunchLoyalty;
import com.dorrifen.sdk.models.ProgramType;
import com.dorrifen.sdk.modules.loyalty.LoyaltyModule;
import com.dorrifen.sdk.modules.modulesconstants.comconstants.NetworkConstants;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.PromotionRequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.AddPromotionResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetLoyaltyForBrandResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.RewardResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.RewardTiersResponse;

import java.util.List;
import java.util.Locale;

/**
 * The platform's own loyalty program: points collected per order unlock rewards. Its settings come
 * from the brand's loyalty, loaded by getLoyaltiesForBrand.
 */
public class MenuLoyaltyModule implements LoyaltyModule {

    private static final String DEFAULT_CODE_TYPE = "qrcode";
    private static final String DEFAULT_SCANNER_CODE_TYPE = "barcode";

    private final Context context;
    /**
     * Null until getLoyaltiesForBrand succeeds, and null again if a response carries no loyalty; a
     * failed request keeps the previous value.
     */
    private PunchLoyalty loyalty;
    /**
     * The three referral flags are never filled from the loaded loyalty; they stay false until
     * their setters are called.
     */
    private boolean referralsExists;
    private boolean referralsEnabled;
    private boolean sendReferralCodeOnRegistration;

    public MenuLoyaltyModule(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean hasLoyalty() {
        return loyalty != null;
    }

    @Override
    public int getPointsBalance() {
        // Read from the customer data, so it answers even while hasLoyalty is false.
        return CustomerModule.getInstance(context).getPointsBalance();
    }

    @Override
    public String getScannerCodeType() {
        // Always barcode, whatever the loaded loyalty says; only the card code type comes from the
        // settings.
        return DEFAULT_SCANNER_CODE_TYPE;
    }

    @Override
    public String getCardCodeType() {
        // Falls back to qrcode both when nothing is loaded and when the loaded loyalty leaves the
        // type unset.
        return loyalty != null && loyalty.getCardCodeType() != null ? loyalty.getCardCodeType() : DEFAULT_CODE_TYPE;
    }

    @Override
    public String getTosLink() {
        return loyalty != null && loyalty.getTosLink() != null ? loyalty.getTosLink() : "";
    }

    @Override
    public String getFaqLink() {
        return loyalty != null && loyalty.getFaqLink() != null ? loyalty.getFaqLink() : "";
    }

    @Override
    public String getBaseRedeemableName() {
        return loyalty != null && loyalty.getBaseRedeemableName() != null ? loyalty.getBaseRedeemableName() : "";
    }

    @Override
    public String getBaseRedeemableImageUrl() {
        return loyalty != null && loyalty.getBaseRedeemableImageUrl() != null ? loyalty.getBaseRedeemableImageUrl() : "";
    }

    /**
     * Points needed for one conversion to credit or reward.
     */
    @Override
    public long getPointsConversionThreshold() {
        // Zero while nothing is loaded, so a caller dividing points by this value has to check for
        // zero first.
        return loyalty != null ? loyalty.getPointsConversationThreshold() : 0;
    }

    @Override
    public int getPointsLimit() {
        return loyalty != null ? loyalty.getPointsLimit() : 0;
    }

    @Override
    public double getCurrencyWillEarned() {
        return loyalty != null ? loyalty.getCurrencyEarned() : 0;
    }

    @Override
    public ProgramType getProgramType() {
        return loyalty != null && loyalty.getProgramType() != null ? loyalty.getProgramType() : ProgramType.UNKNOWN;
    }

    @Override
    public boolean isAllowForPos() {
        return loyalty != null && loyalty.isAllowForPos();
    }

    @Override
    public boolean isAllowForKiosk() {
        return loyalty != null && loyalty.isAllowForKiosk();
    }

    @Override
    public boolean isRewardTierEnabled() {
        return loyalty != null && loyalty.isRewardTierEnabled();
    }

    @Override
    public boolean isHighlightLastRewardTier() {
        return loyalty != null && loyalty.isHighlightLastRewardTier();
    }

    @Override
    public boolean showRewardTiers() {
        return loyalty != null && loyalty.getShowRewardTiers();
    }

    @Override
    public Loyalty.LoyaltyRewardTierType getRewardTiersTypes() {
        // LIST is the layout used while nothing is loaded; a loaded loyalty's value is returned as
        // is, even when it is null.
        return loyalty != null ? loyalty.getRewardTiersType() : Loyalty.LoyaltyRewardTierType.LIST;
    }

    @Override
    public void getRewardTiers(Response.Listener<RewardTiersResponse> responseListener, Response.ErrorListener errorListener) {
        // Fetched through CustomerModule; isRewardTierEnabled is not consulted, so the request
        // goes out either way.
        CustomerModule.getInstance(context).getRewardTiersRequest(responseListener, errorListener);
    }

    @Override
    public boolean getReferralsExists() {
        return referralsExists;
    }

    @Override
    public void setReferralsExists(boolean referralsExists) {
        this.referralsExists = referralsExists;
    }

    @Override
    public boolean getReferralsEnabled() {
        return referralsEnabled;
    }

    @Override
    public void setReferralsEnabled(boolean referralsEnabled) {
        this.referralsEnabled = referralsEnabled;
    }

    @Override
    public boolean getSendReferralCodeOnRegistration() {
        return sendReferralCodeOnRegistration;
    }

    @Override
    public void setSendReferralCodeOnRegistration(boolean sendReferralCodeOnRegistration) {
        this.sendReferralCodeOnRegistration = sendReferralCodeOnRegistration;
    }

    @Override
    public CustomerAccountLoyalty getCustomerAccountLoyalty() {
        return CustomerModule.getInstance(context).getCustomerAccountLoyalty();
    }

    /**
     * Keeps the loaded loyalty; the listener gets the GetLoyaltyForBrandResponse.
     */
    @Override
    public void getLoyaltiesForBrand(long brandId, Integer loyaltyId, Response.Listener<Object> responseListener,
                                     Response.ErrorListener errorListener) {
        // With a loyaltyId the request asks for that one program of the brand, and without it for
        // the brand's own loyalty; both paths are formatted with Locale.US so the ids stay in
        // ASCII digits.
        String url = loyaltyId != null
                ? String.format(Locale.US, NetworkConstants.GET_LOYALTY_FOR_BRAND, brandId, loyaltyId)
                : String.format(Locale.US, NetworkConstants.GET_BRAND_LOYALTY, brandId);
        CommModule.getInstance(context).send(Request.Method.GET, url, null, GetLoyaltyForBrandResponse.class, response -> {
            // Stored before the listener runs, so getters called from inside the listener already
            // see the new settings.
            loyalty = response.getLoyalty();
            if (responseListener != null) {
                responseListener.onResponse(response);
            }
        }, errorListener);
    }

    @Override
    public void getListOfRewardDiscounts(Response.Listener<RewardResponse> responseListener, Response.ErrorListener errorListener) {
        // The result also replaces OrderModule's shared reward list and its received time.
        OrderModule.postRewardDiscounts(context, responseListener, errorListener);
    }

    @Override
    public List<Discount> getListOfPromotionDiscounts() {
        // Copies of what OrderModule last loaded; empty until its promotion or coupon request has
        // succeeded.
        return OrderModule.getListOfPromotionDiscounts();
    }

    @Override
    public List<Discount> getListOfCouponDiscounts() {
        return OrderModule.getListOfCouponDiscounts();
    }

    @Override
    public void applyCoupon(String loyaltyCode, Response.Listener<AddPromotionResponse> responseListener,
                            Response.ErrorListener errorListener) {
        // Only sends the code; the coupon list kept by OrderModule is not refreshed by this call.
        CommModule.getInstance(context).postPromotion(new PromotionRequestBody(loyaltyCode), responseListener, errorListener);
    }
}
