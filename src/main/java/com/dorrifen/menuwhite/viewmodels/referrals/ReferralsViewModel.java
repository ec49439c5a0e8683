/*
 * Manages the referral-code row and the benefit flow around it. handleReferralsViewInfo posts the
 * row content, then chains getOrderCount, checkConditionForVisibility and checkReferralStatus to
 * decide whether the row is visible and which dialog to raise. When a benefit was obtained,
 * getObtainedBenefit, getPromotions and filterPromotions put the referee's promotion into the
 * cart. Taps on the row lead to an error, to adding a code, or to sign-in. Dialogs are one-shot
 * events, and cart changes go through the core module.
 */
package com.dorrifen.menuwhite.viewmodels.referrals;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback;
import com.dorrifen.menuwhite.common.SingleLiveEvent;
import com.dorrifen.menuwhite.data.ReferralsInfo;
import com.dorrifen.menuwhite.data.ShowReferralData;
import com.dorrifen.menuwhite.models.analytics.Channel;
import com.dorrifen.menuwhite.models.analytics.EventData;
import com.dorrifen.menuwhite.models.analytics.attributes.Attributes;
import com.dorrifen.menuwhite.models.analytics.type.ReferralType;
import com.dorrifen.sdk.models.Discount;
import com.dorrifen.sdk.models.Promotion;
import com.dorrifen.sdk.models.items.DiscountItem;
import com.dorrifen.sdk.models.items.ItemInterface;
import com.dorrifen.sdk.models.items.ReductionLevel;
import com.dorrifen.sdk.modules.MenuCoreModule;
import com.dorrifen.sdk.resources.StringResourceManager;

import java.util.List;

public class ReferralsViewModel extends AndroidViewModel {
    private static final String TAG = ReferralsViewModel.class.getSimpleName();

    private final SingleLiveEvent _addReferralCode = new SingleLiveEvent();
    private final SingleLiveEvent _goToSingIn = new SingleLiveEvent();
    private final SingleLiveEvent _showDialogReferralCodeUsed = new SingleLiveEvent();
    private final SingleLiveEvent _showDialogChoosePromotion = new SingleLiveEvent();
    private final SingleLiveEvent _showDialogGoToOffersScreen = new SingleLiveEvent();
    private final SingleLiveEvent _showDialogDiscountSwitched = new SingleLiveEvent();
    private final SingleLiveEvent _showDiscountCardsActiveError = new SingleLiveEvent();
    private final MutableLiveData<ReferralsInfo> _referralsViewInfo = new MutableLiveData<>();
    private final MutableLiveData<Boolean> _referralsViewInfoVisible = new MutableLiveData<>();
    private final MutableLiveData<ShowReferralData> _showReferralData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> _obtainedPromotion = new MutableLiveData<>();

    public final LiveData addReferralCode = _addReferralCode;
    public final LiveData goToSingIn = _goToSingIn;
    public final LiveData showDialogReferralCodeUsed = _showDialogReferralCodeUsed;
    public final LiveData showDialogChoosePromotion = _showDialogChoosePromotion;
    public final LiveData showDialogGoToOffersScreen = _showDialogGoToOffersScreen;
    public final LiveData showDialogDiscountSwitched = _showDialogDiscountSwitched;
    public final LiveData showDiscountCardsActiveError = _showDiscountCardsActiveError;
    public final LiveData<ReferralsInfo> referralsViewInfo = _referralsViewInfo;
    public final LiveData<Boolean> referralsViewInfoVisible = _referralsViewInfoVisible;
    public final LiveData<Boolean> obtainedPromotion = _obtainedPromotion;
    public final LiveData<ShowReferralData> showReferralData = _showReferralData;

    private final StringResourceManager resources = StringResourceManager.get();
    private final AnalyticsCallback analyticsCallback;
    private final MenuCoreModule coreModule;

    public ReferralsViewModel(Application application, MenuCoreModule coreModule) {
        super(application);
        analyticsCallback = (AnalyticsCallback) application;
        this.coreModule = coreModule;
    }

    /**
     * Under the punch loyalty program it returns without posting anything. Otherwise the row
     * content is posted at once, and its visibility is posted later from the asynchronous chain.
     */
    public void handleReferralsViewInfo(boolean isUsed, boolean obtainedBenefit) {
        if (coreModule.isPunchLoyaltyProgram()) {
            return;
        }
        ReferralsInfo referralsInfo = setupReferralView();
        getOrderCount(isUsed, obtainedBenefit);
        _referralsViewInfo.postValue(referralsInfo);
    }

    private ReferralsInfo setupReferralView() {
        ReferralsInfo referralsInfo = new ReferralsInfo();
        referralsInfo.setDividerStyle(2);
        referralsInfo.setTitleMaxLines(1);
        referralsInfo.setTitle(resources.getString("referral_code"));
        referralsInfo.setIconRes(R.attr.iconPromoCode);
        referralsInfo.setInfoText(resources.getString("add"));
        referralsInfo.setBackgroundColor(R.attr.backgroundDefault);
        referralsInfo.setEnabledClickListener(true);
        return referralsInfo;
    }

    /**
     * The discount-card check comes first, and the analytics event is logged only when that check
     * does not block.
     */
    public void addReferralCode() {
        if (coreModule.hasDiscountCards()) {
            _showDiscountCardsActiveError.call();
        } else {
            logEventClickOnReferralCodeComponent();
            boolean loggedIn = coreModule.isLoggedIn();
            if (loggedIn) {
                _addReferralCode.call();
            } else {
                _goToSingIn.call();
            }
        }
    }

    private void getOrderCount(boolean isUsed, boolean obtainBenefit) {
        // A failed order-count request is treated as zero orders, so the referral row can still
        // appear.
        coreModule.getOrderCount(response -> {
            checkConditionForVisibility(response.getOrderCount(), isUsed, obtainBenefit);
        }, error -> {
            // show referral if exist
            checkConditionForVisibility(0, isUsed, obtainBenefit);
        });

    }

    private void checkConditionForVisibility(int orderCount, boolean isUsed, boolean obtainBenefit) {
        // All four conditions must hold. Example: with orderCount 3, the row is hidden, and if
        // isUsed is true the code-used dialog is raised instead.
        if (coreModule.isMenuLoyaltyProgram() && coreModule.isReferralsExists() && coreModule.isReferralsEnabled() && orderCount == 0) {
            checkReferralStatus(isUsed, obtainBenefit);
        } else {
            _referralsViewInfoVisible.postValue(false);
            if (isUsed) {
                _showDialogReferralCodeUsed.call();
            }
        }
    }

    /**
     * For a used code, existing referrals lead to the choose-promotion dialog, and no referrals
     * lead to add-code. For an unused code, the benefit is fetched only when obtainBenefit is set
     * and referrals exist. In both branches the row is visible only when there are no referrals.
     */
    private void checkReferralStatus(boolean isUsed, boolean obtainBenefit) {
        coreModule.getReferralStatus(referralStatus -> {
            if (isUsed) {
                if (referralStatus.getReferrals() != null) {
                    _showDialogChoosePromotion.call();
                } else {
                    _addReferralCode.call();
                }
            } else {
                if (obtainBenefit && referralStatus.getReferrals() != null) {
                    getObtainedBenefit(coreModule.getReferralBenefitProgramTypeForReferee(), coreModule.getReferralBenefitIdForReferee());
                }
            }
            boolean isReferralVisible = referralStatus.getReferrals() == null;
            _referralsViewInfoVisible.postValue(isReferralVisible);
        }, error -> {
            // If the status request fails, the row is shown.
            _referralsViewInfoVisible.postValue(true);
        });
    }

    /**
     * Only "Promotion" is handled. Any other type does nothing.
     */
    public void getObtainedBenefit(String type, long benefitId) {
        switch (type) {
            case "Promotion":
                getPromotions(benefitId);
                break;
        }
    }

    private void getPromotions(long benefitId) {
        coreModule.postPromotionDiscounts(promotionResponse -> {
            filterPromotions(promotionResponse.getDiscounts(), benefitId);
        }, error -> {
            // The failure is only logged; no event reaches the view.
            Log.e(TAG, "Error during request for Promotions:" + (error != null ? error.getLocalizedMessage() : null));
        });
    }

    /**
     * Uses the first promotion whose id equals benefitId. If none matches, nothing is posted or
     * added.
     */
    public void filterPromotions(List<Promotion> promotions, long benefitId) {
        Promotion obtained = promotions.stream()
                .filter(promo -> promo.getId() == benefitId)
                .findFirst()
                .orElse(null);
        if (obtained != null) {
            // An item-level promotion that does not apply to the whole order is not added to the
            // cart; the user is sent to the offers screen instead.
            if (!obtained.isAppliedToWholeOrder() && obtained.getReductionLevel() == ReductionLevel.ITEMS_LEVEL) {
                _obtainedPromotion.postValue(false);
                _showDialogGoToOffersScreen.call();
            } else {
                // The check removes another discount from the cart when it finds one. The new
                // discount is then added either way, and only a replacement sets obtainedPromotion
                // true and raises the switched dialog.
                if (discountAlreadyInCart(obtained)) {
                    MenuCoreModule.get().addToCart(new DiscountItem().initiateDiscountItem(obtained));
                    _obtainedPromotion.postValue(true);
                    _showDialogDiscountSwitched.call();
                } else {
                    MenuCoreModule.get().addToCart(new DiscountItem().initiateDiscountItem(obtained));
                    _obtainedPromotion.postValue(false);
                }
            }
        }
    }

    private void logEventClickOnReferralCodeComponent() {
        EventData eventData = new EventData.Builder(ReferralType.ENTER_REFERRAL_CODE)
                .addCustomAttribute(Attributes.CHANNEL.value(getApplication()), Channel.NONE.value(getApplication()))
                .build();
        analyticsCallback.logEventData(eventData);
    }

    public void postReferralShareVisibility() {
        // Sharing is offered only when the user is logged in and referrals both exist and are
        // enabled.
        ShowReferralData showReferralData = new ShowReferralData(coreModule.isLoggedIn() && coreModule.isReferralsExists() && coreModule.isReferralsEnabled());
        _showReferralData.postValue(showReferralData);
    }

    /**
     * Removes the first DiscountItem whose id differs from the new discount from the list returned
     * by getCart, then returns true. It returns right after the removal, so the loop never
     * continues over the changed list. A discount with the same id is kept, and an empty or null
     * cart gives false.
     */
    protected boolean discountAlreadyInCart(Discount newDiscount) {
        List<ItemInterface> cart = coreModule.getCart();
        if (cart != null && !cart.isEmpty()) {
            for (ItemInterface existingItem : cart) {
                if (existingItem instanceof DiscountItem && newDiscount.getId() != existingItem.getId()) {
                    cart.remove(existingItem);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Lets the view raise the switched dialog directly, outside filterPromotions.
     */
    public void showSwitchDialog() {
        _showDialogDiscountSwitched.call();
    }
}
