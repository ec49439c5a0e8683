/*
 * Hosts the discount card screens. It adds the card list on first creation, and as their
 * coordinator it swaps in the details for a chosen card id or pops back to the list on request.
 */
package com.dorrifen.menuwhite.activities

import android.os.Bundle
import android.view.View

import com.dorrifen.menuwhite.coordinators.DiscountCardsCoordinator
import com.dorrifen.menuwhite.fragments.discounts.discountcards.DiscountCardDetailsFragment
import com.dorrifen.menuwhite.fragments.discounts.discountcards.DiscountCardListFragment
import com.dorrifen.menuwhite.views.Animation

/**
 * Activity that will be container for discount card fragments.
 */
class DiscountCardsActivity : BaseActivity(), DiscountCardsCoordinator {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initViews(savedInstanceState)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)

        // A restored activity gets its fragments back from the fragment manager, so the list is
        // added only on a fresh start, and without animation.
        if (savedInstanceState == null) addFragment(DiscountCardListFragment(), Animation.NO_ANIMATION)
        setToolbarDividerVisibility(View.GONE)
    }

    override fun goToCardList() {
        // Pops back to the list's entry, found by its class name, which drops the details screen
        // above it.
        popBackStackFragment(DiscountCardListFragment::class.java.name)
    }

    /**
     * The list is replaced rather than covered, so it resumes and reloads the cards on the way back.
     */
    override fun goToCardDetails(discountCardId: Int) {
        replaceFragment(DiscountCardDetailsFragment.newInstance(discountCardId), Animation.ACTIVITY_SLIDE)
    }
}
