/*
 * Hosts the inbox screens. First creation shows either the message from the intent or the inbox
 * list. Coordinator callbacks open message details, internal links in WebViewActivity and video
 * URLs in VideoPlayerActivity. Back stack changes restyle the bars from the top fragment:
 * transparent with a close action for details, default with back otherwise. onMessageSelected
 * applies part of the details styling itself before replacing the fragment.
 */
package com.dorrifen.menuwhite.activities

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.fragment.app.FragmentManager

import com.dorrifen.menuwhite.coordinators.InboxCoordinator
import com.dorrifen.menuwhite.fragments.richmessages.InboxFragment
import com.dorrifen.menuwhite.fragments.richmessages.MessageDetailsFragment
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.views.Animation
import com.dorrifen.sdk.models.richmessages.RichMessage

/**
 * Activity that will be container for inbox fragments.
 */

class InboxActivity : BaseActivity(), InboxCoordinator, FragmentManager.OnBackStackChangedListener {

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
        if (savedInstanceState == null && intent.hasExtra("rich_message_extra")) {
            // The extra must hold a RichMessage: if getParcelableExtra returns null, the !! throws
            // NullPointerException.
            addFragment(MessageDetailsFragment.newInstance(intent.getParcelableExtra<RichMessage>("rich_message_extra")!!), Animation.NO_ANIMATION)
         } else if (savedInstanceState == null) {
            addFragment(InboxFragment(), Animation.NO_ANIMATION)
         }

        setToolbarDividerVisibility(View.GONE)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(Animation.ACTIVITY_SLIDE.animationEnter, Animation.ACTIVITY_SLIDE.animationExit)
    }


    override fun onMessageSelected(richMessage: RichMessage) {
        // Only style, status bar style and status bar colour are set here; the transparent action
        // bar and close action are applied in onBackStackChanged.
        setActionbarStyle(0)
        setStatusbarStyle(true)
        setStatusbarColor(Color.TRANSPARENT)
        // Opening from the list slides with SLIDE_FASTER, while the first fragment is placed with
        // NO_ANIMATION.
        replaceFragment(MessageDetailsFragment.newInstance(richMessage), Animation.SLIDE_FASTER)
    }

    override fun onInternalLinkSelected(url: String) {
        var intent = Intent(this, WebViewActivity::class.java)
        // The URL travels as the bundle_web_address string extra.
        intent.putExtra("bundle_web_address", url)
        startActivity(intent)
    }

    override fun onClickOnVideoMessage(url: String) {
        val intent = Intent(this, VideoPlayerActivity::class.java)
        // The video URL travels as the rich_message_video_url string extra.
        intent.putExtra("rich_message_video_url", url)
        startActivity(intent)
    }


    override fun onBackStackChanged() {
        super.onBackStackChanged()

        // The top entry's name is looked up as a fragment tag, so details are only recognised if
        // they were tagged with their back stack name.
        val fragment = supportFragmentManager.getBackStackEntryAt(supportFragmentManager.backStackEntryCount - 1)

        if (supportFragmentManager.findFragmentByTag(fragment.name) is MessageDetailsFragment) {
            setActionbarStyle(0)
            setStatusbarStyle(true)
            setStatusbarColor(Color.TRANSPARENT)
            setActionbarColor(Color.TRANSPARENT)
            // Unlike ChallengesActivity, setActionbarClose is called here with no argument.
            setActionbarClose()
            setToolbarDividerVisibility(View.GONE)
        } else {
            setActionbarColor(ResourceManager.getBackgroundDefault(this))
            setActionbarStyle(1)
            setActionbarBack()
            setToolbarDividerVisibility(View.GONE)
        }
    }

     /**
      * Routes the coordinator's back request to the activity's standard back handling.
      */
     override fun onBackPress() {
        super.onBackPressed()
     }

}
