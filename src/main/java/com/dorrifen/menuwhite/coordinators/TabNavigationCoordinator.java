/*
 * Adds to BaseCoordinator the calls made by screens in the tabbed home, such as switching tabs and
 * opening the account, loyalty, offers, receipts and settings sections.
 */
package com.dorrifen.menuwhite.coordinators;

import com.dorrifen.menuwhite.modelenums.TabType;

public interface TabNavigationCoordinator extends BaseCoordinator {
    void onGoToAccount();

    void updateActiveFragmentView();

    void goToLoyalty();

    void showActiveDiscountIndicator(boolean show);

    void goToInbox();

    void goToChallenges();

    void goToShareReferral();

    void goToActiveOrders();

    void onEnterPromoCode();

    void goToGiftCards();

    void goToGeneralFeedback();

    /**
     * Takes a TabType value to select a tab directly, while the goTo calls open specific sections.
     */
    void switchToTab(TabType tabType);

    void goToPromotions();

    void onGoToCouponsList();

    void onGoToReceipts();

    void onGoToNews();

    void onGoToMenuOnSocialMedia();

    void onGoToPaymentMethods();

    void onGoToSettings();

    void goToOffersFilter(int discountId, boolean openPmAdd);

    void goToLoyaltyProgramFragmentFromProfile();

    /**
     * Redeclared from BaseCoordinator without change, which lists it beside
     * goToLoyaltyProgramFragmentFromProfile.
     */
    @Override
    void goToLoyaltyProgramFragment();
}
