/*
 * Holds a punch-card loyalty program and the customer's loyalty choices for the current order,
 * behind the LoyaltyModule interface. The program sits in one field that only getLoyaltiesForBrand
 * fills, during parsing of its response. Until then every settings getter returns a fallback: an
 * empty string, zero, false, the default code types, ProgramType.UNKNOWN or the LIST tier type.
 * Points balance, reward tiers, account loyalty and discount lists are not held here. They are
 * forwarded on each call to the CustomerModule, OrderModule and CommModule singletons, built from
 * the kept application context.
 */
package com.dorrifen.sdk.modules;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.dorrifen.sdk.models.Channel;
import com.dorrifen.sdk.models.CustomerAccountLoyalty;
import com.dorrifen.sdk.models.Discount;
import com.dorrifen.sdk.models.Loyalty;
import com.dorrifen.sdk.models.ProgramType;
import com.dorrifen.sdk.models.PunchLoyalty;
import com.dorrifen.sdk.modules.loyalty.LoyaltyModule;
import com.dorrifen.sdk.modules.modulesconstants.comconstants.NetworkConstants;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.PromotionRequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.AddPromotionResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetLoyaltyForBrandResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.RewardResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.RewardTiersResponse;
import com.dorrifen.sdk.modules.volley.comrequests.GsonRequest;

import java.util.List;
import java.util.Locale;

/**
 * A loyalty program run by an outside loyalty platform (punch cards): its program type decides
 * whether points unlock rewards or convert to credit. Besides the program settings it keeps what
 * the customer chose for the current order: credit to spend and a promo code typed in directly.
 */
public class PunchLoyaltyModule implements LoyaltyModule {

    /**
     * Fallbacks used when no program is loaded or the program leaves its card or scanner code type
     * null.
     */
    private static final String DEFAULT_CODE_TYPE = "qrcode";
    private static final String DEFAULT_SCANNER_CODE_TYPE = "barcode";
    /**
     * Matched case-insensitively against the program's channel names; CHANNEL_POS also picks which
     * loyalty flag is read when the program has no channel list.
     */
    private static final String CHANNEL_POS = "pos";
    private static final String CHANNEL_KIOSK = "kiosk";

    /**
     * Used only by readPunchLoyalty, to map the nested loyalty object onto PunchLoyalty.
     */
    private static final Gson GSON = new Gson();

    private final Context context;
    /**
     * Written inside the request's parseJson and read by every getter, which may run on another
     * thread, so the field is volatile to make the new program visible to them.
     */
    private volatile PunchLoyalty loyalty;
    /**
     * The three referral flags are only stored and returned here; nothing in this class reads
     * them.
     */
    private boolean referralsExists;
    private boolean referralsEnabled;
    private boolean sendReferralCodeOnRegistration;
    /**
     * Zero means no credit is chosen; hasCreditsToBeUsed is true only above zero, so a negative
     * value also counts as none.
     */
    private double creditsToBeUsed;
    /**
     * Null after removeDirectPromo; hasDirectPromo treats null and an empty string the same way,
     * as no promo.
     */
    private String directPromo;

    public PunchLoyaltyModule(Context context) {
        // The application context is kept so the module outlives any Activity passed in; the same
        // context is handed to every singleton this class calls.
        this.context = context.getApplicationContext();
    }

    // Credit and promo code of the current order

    /**
     * In hundredths of the currency.
     */
    public double getCreditsToBeUsed() {
        return creditsToBeUsed;
    }

    public void setCreditToBeUsed(double creditsToBeUsed) {
        this.creditsToBeUsed = creditsToBeUsed;
    }

    public boolean hasCreditsToBeUsed() {
        return creditsToBeUsed > 0;
    }

    public void removeCreditsToBeUsed() {
        creditsToBeUsed = 0;
    }

    public String getDirectPromo() {
        return directPromo;
    }

    public void setDirectPromo(String directPromo) {
        this.directPromo = directPromo;
    }

    public boolean hasDirectPromo() {
        return !TextUtils.isEmpty(directPromo);
    }

    public void removeDirectPromo() {
        directPromo = null;
    }

    // Program settings

    @Override
    public boolean hasLoyalty() {
        return loyalty != null;
    }

    @Override
    public int getPointsBalance() {
        // The balance is not part of the program, so it is read from CustomerModule on every call
        // and is available even when hasLoyalty() is false.
        return CustomerModule.getInstance(context).getPointsBalance();
    }

    @Override
    public String getScannerCodeType() {
        // A missing program and a null value both fall back, so this and the following string
        // getters never return null.
        return loyalty != null && loyalty.getScannerCodeType() != null ? loyalty.getScannerCodeType() : DEFAULT_SCANNER_CODE_TYPE;
    }

    @Override
    public String getCardCodeType() {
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
        // Read through the model's getPointsConversationThreshold as it is named there; zero when
        // no program is loaded.
        return loyalty != null ? loyalty.getPointsConversationThreshold() : 0;
    }

    @Override
    public int getPointsLimit() {
        return loyalty != null ? loyalty.getPointsLimit() : 0;
    }

    /**
     * Credit a conversion earns.
     */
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
        return isChannelEnabled(CHANNEL_POS);
    }

    @Override
    public boolean isAllowForKiosk() {
        return isChannelEnabled(CHANNEL_KIOSK);
    }

    /**
     * The program's channel list decides; without one the loyalty's own flags do.
     */
    private boolean isChannelEnabled(String channelName) {
        // Without a program no channel is allowed, whatever the caller asks.
        if (loyalty == null) {
            return false;
        }
        List<Channel> channels = loyalty.getChannels();
        // Only a null list falls back to the loyalty's own flags; an empty list disables every
        // channel. Any name other than CHANNEL_POS reads the kiosk flag.
        if (channels == null) {
            return CHANNEL_POS.equals(channelName) ? loyalty.isAllowForPos() : loyalty.isAllowForKiosk();
        }
        // The first entry whose name matches decides. For example, with entries "POS" enabled and
        // then "pos" disabled, isAllowForPos returns true. An entry with a null name never
        // matches.
        for (Channel channel : channels) {
            if (channelName.equalsIgnoreCase(channel.getName())) {
                return channel.isEnabled();
            }
        }
        // The list exists but does not name this channel, so the channel counts as disabled.
        return false;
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
        return loyalty != null ? loyalty.getRewardTiersType() : Loyalty.LoyaltyRewardTierType.LIST;
    }

    @Override
    public void getRewardTiers(Response.Listener<RewardTiersResponse> responseListener, Response.ErrorListener errorListener) {
        // The tiers come from the customer's account request in CustomerModule, not from the
        // stored program.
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
     * The loyalty under data.loyalty is read with its punch fields and kept; the listener gets the
     * GetLoyaltyForBrandResponse.
     */
    @Override
    public void getLoyaltiesForBrand(long brandId, Integer loyaltyId, Response.Listener<Object> responseListener,
                                     Response.ErrorListener errorListener) {
        // A loyaltyId asks for that one loyalty of the brand, and a null one asks for the brand's
        // loyalty. The ids are formatted with Locale.US, not the device locale.
        String url = loyaltyId != null
                ? String.format(Locale.US, NetworkConstants.GET_LOYALTY_FOR_BRAND, brandId, loyaltyId)
                : String.format(Locale.US, NetworkConstants.GET_BRAND_LOYALTY, brandId);
        CommModule commModule = CommModule.getInstance(context);
        // The error listener goes through commModule.wrap before the request is queued; the
        // anonymous subclass is what lets the raw body be read for the punch fields.
        commModule.add(new GsonRequest<GetLoyaltyForBrandResponse>(context, Request.Method.GET, url, null, null,
                GetLoyaltyForBrandResponse.class, response -> {
                    // A null listener is allowed: the body is still parsed and the program still
                    // stored.
                    if (responseListener != null) {
                        responseListener.onResponse(response);
                    }
                }, commModule.wrap(errorListener)) {
            @Override
            protected GetLoyaltyForBrandResponse parseJson(String json) {
                // The raw JSON is read for the program before the typed response is built. A body
                // without a data.loyalty object sets the field to null, so hasLoyalty() turns
                // false. A body JsonParser cannot read throws here first, which leaves the earlier
                // program in place.
                loyalty = readPunchLoyalty(json);
                return super.parseJson(json);
            }
        });
    }

    private static PunchLoyalty readPunchLoyalty(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Walks root, then data, then loyalty, and gives null at any step that is missing or not
        // an object. For example, {"data":{"loyalty":[]}} and {"data":{"loyalty":null}} both give
        // null.
        JsonElement root = JsonParser.parseString(json);
        JsonElement data = root.isJsonObject() ? root.getAsJsonObject().get("data") : null;
        JsonElement loyalty = data != null && data.isJsonObject() ? data.getAsJsonObject().get("loyalty") : null;
        return loyalty != null && loyalty.isJsonObject() ? GSON.fromJson(loyalty, PunchLoyalty.class) : null;
    }

    @Override
    public void getListOfRewardDiscounts(Response.Listener<RewardResponse> responseListener, Response.ErrorListener errorListener) {
        // Reward discounts are fetched by OrderModule; this module adds nothing to the request or
        // the response.
        OrderModule.postRewardDiscounts(context, responseListener, errorListener);
    }

    @Override
    public List<Discount> getListOfPromotionDiscounts() {
        return OrderModule.getListOfPromotionDiscounts();
    }

    @Override
    public List<Discount> getListOfCouponDiscounts() {
        return OrderModule.getListOfCouponDiscounts();
    }

    @Override
    public void applyCoupon(String loyaltyCode, Response.Listener<AddPromotionResponse> responseListener,
                            Response.ErrorListener errorListener) {
        // The code is only posted. Unlike directPromo, nothing of it is kept here, so
        // hasDirectPromo is unaffected.
        CommModule.getInstance(context).postPromotion(new PromotionRequestBody(loyaltyCode), responseListener, errorListener);
    }
}
