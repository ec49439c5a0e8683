/*
 * Loads the current promotions into a LiveData held by a process-wide singleton. getPromotions
 * sends a request only when it creates a new LiveData, that is on first use or when the core
 * module asks for a refresh. updateAsync asks again for logged-in users, and update posts a given
 * list directly.
 */
package com.dorrifen.menuwhite.loaders;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dorrifen.sdk.models.Promotion;
import com.dorrifen.sdk.modules.MenuCoreModule;

import java.util.List;

public class PromotionListLoader {
    private MenuCoreModule coreModule;
    private Context context;
    private static PromotionListLoader instance;
    private MutableLiveData<List<Promotion>> promotions;

    private PromotionListLoader(Context context) {
        coreModule = MenuCoreModule.get();
        this.context = context;
    }

    public static PromotionListLoader get(Context context) {
        if (instance == null) {
            instance = new PromotionListLoader(context);
        }
        return instance;
    }

    public LiveData<List<Promotion>> getPromotions() {
        if (promotions == null || coreModule.shouldRefreshPromotionsDiscountList()) {
            promotions = new MutableLiveData<>();
            callPromotionsAPI();
        }
        return promotions;
    }

    public void updateAsync(){
        // Writes into the LiveData made by getPromotions or update.
        if(coreModule.isLoggedIn()) callPromotionsAPI();
    }

    public void update(List<Promotion> lst){
        if(promotions == null)
            promotions = new MutableLiveData<>();
        promotions.postValue(lst);
    }

    /**
     * setValue is used inside the callback, whereas update uses postValue. A failed request leaves
     * the current value unchanged.
     */
    private void callPromotionsAPI(){
        coreModule.postPromotionDiscounts(promotionResponse -> {
            promotions.setValue(promotionResponse.getDiscounts());
        }, error -> {
            //No promotions
        });
    }
}
