/*
 * Hosts the challenge screens. On first creation it places either a details fragment for a
 * challenge passed in the intent or the tab list. Later picks from the list add a details fragment
 * through onChallengeSelected. Each back stack change reads the top entry and restyles the bars:
 * transparent with a close action for details, default background with a back action otherwise.
 * The slide transition is set before onCreate and again after finish, so both entering and leaving
 * use it.
 */
package com.dorrifen.menuwhite.activities

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View

import com.dorrifen.menuwhite.coordinators.ChallengesCoordinator
import com.dorrifen.menuwhite.fragments.challenges.ChallengeDetailsFragment
import com.dorrifen.menuwhite.fragments.challenges.ChallengesTabFragment
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.views.Animation
import com.dorrifen.sdk.models.challenges.Challenge

/**
 * Activity that will be container for challenges fragments.
 */

class ChallengesActivity : BaseActivity(), ChallengesCoordinator {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The transition is set before super.onCreate, and initViews runs only after the base
        // activity is set up.
        overridePendingTransition(Animation.ACTIVITY_SLIDE.animationEnter, Animation.ACTIVITY_SLIDE.animationExit)
        super.onCreate(savedInstanceState)

        initViews(savedInstanceState)
    }


    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)

        // A challenge in the intent opens its details directly with no list beneath it; otherwise
        // the tab list is the first fragment. A recreated screen keeps the fragments it restored.
        if (savedInstanceState == null && intent.hasExtra("challenge_extra")) {
            // From Android 13 (TIRAMISU) the typed getParcelableExtra overload is used; older
            // releases have only the deprecated one, hence the suppression below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                addFragment(
                    ChallengeDetailsFragment.newInstance(intent.getParcelableExtra("challenge_extra", Challenge::class.java)), Animation.NO_ANIMATION
                )
            } else {
                @Suppress("DEPRECATION")
                addFragment(ChallengeDetailsFragment.newInstance(intent.getParcelableExtra<Challenge>(
                    "challenge_extra")), Animation.NO_ANIMATION)
            }

        } else if (savedInstanceState == null) {
            addFragment(ChallengesTabFragment(), Animation.NO_ANIMATION)
        }

        setToolbarDividerVisibility(View.GONE)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(Animation.ACTIVITY_SLIDE.animationEnter, Animation.ACTIVITY_SLIDE.animationExit)
    }

    override fun onBackStackChanged() {
        super.onBackStackChanged()

        // The top entry sits at index count minus one. Its name is then looked up as a fragment
        // tag, so details are only detected if fragments are tagged with their back stack name.
        val fragment = supportFragmentManager.getBackStackEntryAt(supportFragmentManager.backStackEntryCount - 1)

        if (supportFragmentManager.findFragmentByTag(fragment.name) is ChallengeDetailsFragment) {
            // Details styling: style 0, status bar style true, both bars transparent, and a close
            // action in place of back.
            setActionbarStyle(0)
            setStatusbarStyle(true)
            setStatusbarColor(Color.TRANSPARENT)
            setActionbarColor(Color.TRANSPARENT)
            setActionbarClose(true)
            setToolbarDividerVisibility(View.GONE)

        } else {
            // Any other top fragment gets the default background, style 1 and a back action.
            setActionbarColor(ResourceManager.getBackgroundDefault(this))
            setActionbarStyle(1)
            setActionbarBack()
            setToolbarDividerVisibility(View.GONE)
        }
    }

    /**
     * Called from the list when a challenge is picked; the details fragment is added with
     * NO_ANIMATION, the same as the initial fragments.
     */
    override fun onChallengeSelected(challenge: Challenge) {
        addFragment(ChallengeDetailsFragment.newInstance(challenge), Animation.NO_ANIMATION)
    }
}
