/*
 * Each method hands a popup screen's outcome back to the host, which decides what happens next.
 * The screens reach the host through BaseFragment.popupCordinator, which is null when the host
 * does not implement this type.
 */
package com.dorrifen.menuwhite.coordinators;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import com.dorrifen.sdk.models.items.Item;
import com.dorrifen.sdk.models.items.ItemInterface;

/**
 * Callbacks from the screens shown in a popup: item and combo customisation, loyalty check-in,
 * offers filter and links opened from their content.
 */
public interface PopupCoordinator extends BaseCoordinator {
    void onItemAdded();

    void onItemUpdated();

    void onItemCustomized(ItemInterface item);

    /**
     * Opens the item screen for one part of a combo; the launcher receives the customised item.
     */
    void onCustomizeItem(Item item, boolean isUpdate, ActivityResultLauncher<Intent> launcher);

    void onAddCommentClicked(Item item);

    void onGoToSuccessLoyaltyCheckIn(int points);

    void openExternalLink(String url, Context context);

    /**
     * sortOption is passed through as a plain int; its meaning is left to the implementer.
     */
    void goToOffersFilter(int sortOption, boolean showFilters);

    void onEnterPromoCode();
}
