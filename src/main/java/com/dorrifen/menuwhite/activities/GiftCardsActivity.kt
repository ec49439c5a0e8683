/*
 * Hosts the gift card screens. It gives the bars the default background with a back action, then,
 * on first creation only, adds either the details fragment for the id in the intent or the card
 * list. The bar styling is set once here and not changed later in this class.
 */
package com.dorrifen.menuwhite.activities

import android.os.Bundle
import android.view.View

import com.dorrifen.menuwhite.coordinators.GiftCardsCoordinator
import com.dorrifen.menuwhite.fragments.giftcards.GiftCardDetailsFragment
import com.dorrifen.menuwhite.fragments.giftcards.GiftCardsListFragment
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.views.Animation

/**
 * Activity that will be container for gift cards fragments.
 */

class GiftCardsActivity : BaseActivity(), GiftCardsCoordinator {

    override fun onCreate(savedInstanceState: Bundle?) {
        overridePendingTransition(Animation.ACTIVITY_SLIDE.animationEnter, Animation.ACTIVITY_SLIDE.animationExit)
        super.onCreate(savedInstanceState)

        initViews(savedInstanceState)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)

        setActionbarColor(ResourceManager.getBackgroundDefault(this))
        setStatusbarColor(ResourceManager.getBackgroundDefault(this))
        setActionbarStyle(1)
        setActionbarBack()

        // A recreated screen keeps the fragments it restored.
        if (savedInstanceState == null && intent.hasExtra("bundle_gift_card_id"))
            // Because hasExtra was checked first, the -1L default is only returned if the extra
            // holds no long; the id goes to newInstance unchanged.
            addFragment(GiftCardDetailsFragment.newInstance(intent.getLongExtra("bundle_gift_card_id", -1L)), Animation.NO_ANIMATION)
         else if (savedInstanceState == null) {
            addFragment(GiftCardsListFragment(), Animation.NO_ANIMATION)
         }

        setToolbarDividerVisibility(View.GONE)
    }

}
