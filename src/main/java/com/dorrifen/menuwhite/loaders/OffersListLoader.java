/*
 * Builds, for a logged-in user, a list of at most 20 offers and publishes it through a LiveData
 * held by a process-wide singleton. A call to getOffers or updateAsync starts a callback chain:
 * promotions first, then coupons under menu loyalty only, then the order count, and last
 * makeDiscountsList. That method caps the promotions, filters by order count, fills the free slots
 * with coupons, filters again and posts the result. A failed promotion or coupon request, or a
 * logged-out user, posts null, while a failed order-count request carries on with a count of 0.
 */
package com.dorrifen.menuwhite.loaders;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.common.util.CollectionUtils;
import com.dorrifen.menuwhite.utils.DiscountUtils;
import com.dorrifen.sdk.models.Discount;
import com.dorrifen.sdk.modules.MenuCoreModule;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.CouponResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.PromotionResponse;

import java.util.stream.Collectors;

import java.util.ArrayList;
import java.util.List;

public class OffersListLoader {
    /**
     * Cap on the combined promotions and coupons list.
     */
    private static final int MAX_DISCOUNTS = 20;
    private MenuCoreModule coreModule;
    private Context context;
    /**
     * Made on the first get call and kept, so only the Context from that first call is stored.
     */
    private static OffersListLoader instance;
    private MutableLiveData<List<Discount>> couponsAndPromotions;
    private MutableLiveData<List<Discount>> offersToShow;

    private List<Discount> couponsAndPromotionsList = new ArrayList<>();

    private OffersListLoader(Context context) {
        this.coreModule = MenuCoreModule.get();
        this.context = context;
    }

    public static OffersListLoader get(Context context) {
        if (instance == null) {
            instance = new OffersListLoader(context);
        }
        return instance;
    }

    /**
     * When the core module asks for a refresh, a new LiveData is handed out and the old one gets
     * no further values. A request is sent on every call, not only when the LiveData is new.
     */
    public LiveData<List<Discount>> getOffers() {
        if (couponsAndPromotions == null || coreModule.shouldRefreshDiscountsCouponsList()) {
            couponsAndPromotions = new MutableLiveData<>();
        }
        callCouponsAndPromotionsApi();
        return couponsAndPromotions;
    }

    /**
     * Posts into the LiveData that getOffers or update created.
     */
    public void updateAsync(){
        callCouponsAndPromotionsApi();
    }

    /**
     * postValue delivers the list on the main thread later, so it may be overwritten by a response
     * that arrives first.
     */
    public void update(List<Discount> discounts){
        if(couponsAndPromotions == null)
            couponsAndPromotions = new MutableLiveData<>();
        couponsAndPromotions.postValue(discounts);
    }

    /**
     * Fetches the promotions and coupons from the server and posts the filtered list.
     */
    private void callCouponsAndPromotionsApi(){
        if(coreModule.isLoggedIn())
            coreModule.postPromotionDiscounts(this::handlePromotionsResponse,
                    error -> couponsAndPromotions.postValue(null)
            );
        else couponsAndPromotions.postValue(null);
    }

    /**
     * Outside menu loyalty, coupons are not requested, and the list is built with a null coupon
     * response.
     */
    private void handlePromotionsResponse(PromotionResponse promotionResponse){
        if (MenuCoreModule.get().isMenuLoyaltyProgram()) {
            coreModule.postCouponDiscounts(couponResponse -> handleCouponsResponse(promotionResponse, couponResponse),
                    error -> couponsAndPromotions.postValue(null));
        } else {
            coreModule.getOrderCount(
                    orderCountResponse -> makeDiscountsList(promotionResponse, null, orderCountResponse != null ? orderCountResponse.getOrderCount() : 0),
                    error -> makeDiscountsList(promotionResponse, null, 0)
            );
        }
    }

    /**
     * The login check repeats here because the coupon response arrives asynchronously.
     */
    private void handleCouponsResponse(PromotionResponse promotionResponse, CouponResponse couponResponse){
        if(coreModule.isLoggedIn())
            coreModule.getOrderCount(
                    orderCountResponse -> makeDiscountsList(promotionResponse, couponResponse, orderCountResponse != null ? orderCountResponse.getOrderCount() : 0),
                    error -> makeDiscountsList(promotionResponse, couponResponse, 0)
            );
        else makeDiscountsList(promotionResponse, couponResponse, 0);
    }

    private void makeDiscountsList(PromotionResponse promotionResponse, CouponResponse couponResponse, int orderCount){
        // A new list is started before rebuilding, so each response replaces the previous offers
        // instead of appending to them.
        couponsAndPromotionsList = new ArrayList<>();
        // A response with 25 promotions keeps only the first 20, and this happens before any
        // filtering.
        if(promotionResponse != null && !CollectionUtils.isEmpty(promotionResponse.getDiscounts()))
            couponsAndPromotionsList.addAll(promotionResponse.getDiscounts().size() > MAX_DISCOUNTS ?
                    promotionResponse.getDiscounts().subList(0, MAX_DISCOUNTS) :
                    promotionResponse.getDiscounts());

        filterDiscounts(orderCount);

        // Free slots are counted after the first filter. For example, 20 promotions with 5 failing
        // the order-count check leave 15, so at most 5 coupons are added.
        int max = MAX_DISCOUNTS - couponsAndPromotionsList.size();
        // A null coupon list is skipped when the response holds none.
        if(coreModule.hasCoupons() && couponResponse != null && couponResponse.getDiscounts() != null)
            couponsAndPromotionsList.addAll(!CollectionUtils.isEmpty(couponResponse.getDiscounts()) &&
                    couponResponse.getDiscounts().size() > max ?
                        couponResponse.getDiscounts().subList(0, max) :
                        couponResponse.getDiscounts()
            );

        // Filters the coupons too; this can shrink the list below 20 without refilling the slots.
        filterDiscounts(orderCount);

        couponsAndPromotions.postValue(couponsAndPromotionsList);
    }

    /**
     * Replaces the list with a new one holding only the discounts whose order-count condition
     * holds for orderCount.
     */
    private void filterDiscounts(int orderCount){
        couponsAndPromotionsList = couponsAndPromotionsList.stream()
                .filter(promotion -> DiscountUtils.isOrderCountConditionFulfilled(promotion, orderCount))
                .collect(Collectors.toList());
    }
}
