/*
 * Hosts the email or phone verification steps. The first fragment depends on the VerificationFlow
 * in the intent, and the coordinator callbacks replace it with the matching code-entry fragment.
 * The edit_mode extra is passed to the phone fragments and also decides whether the action bar is
 * hidden over the phone number step. On every resume, a pending VERIFY_EMAIL deep link is handled
 * here, confirmed with a success toast and followed by finish; other deep links go to the base
 * handler.
 */
package com.dorrifen.menuwhite.activities

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.View

import com.dorrifen.menuwhite.coordinators.VerifyCoordinator
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.fragments.accountfragments.VerifyEmailCodeFragment
import com.dorrifen.menuwhite.fragments.accountfragments.VerifyEnterEmailFragment
import com.dorrifen.menuwhite.fragments.accountfragments.VerifyPhoneCodeFragment
import com.dorrifen.menuwhite.fragments.accountfragments.VerifyPhoneNumberFragment
import com.dorrifen.menuwhite.utils.DeepLinkUtils
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.menuwhite.views.Animation
import com.dorrifen.menuwhite.views.custom.MenuToast

class VerifyCustomerDataActivity : BaseActivity(), VerifyCoordinator {

    override fun onCreate(savedInstanceState: Bundle?) {
        overridePendingTransition(Animation.ACTIVITY_SLIDE.animationEnter, Animation.ACTIVITY_SLIDE.animationExit)
        super.onCreate(savedInstanceState)
        initViews(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        handleDeepLink()
    }

    override fun handleDeepLink() {
        val instance = DeepLinkUtils.getInstance()
        // A null deepLink makes the safe call yield null, which differs from VERIFY_EMAIL, so that
        // case also falls through to super.handleDeepLink.
        if (instance.deepLink?.type == DeepLinkUtils.Type.VERIFY_EMAIL)
            startVerifyEmailUpdateDeeplink(instance) {
                Utils.hideKeyboard(this)
                MenuToast.LENGTH_SHORT.makeText(
                    this,
                    getString("email_changed"),
                    Gravity.BOTTOM,
                    ResourceManager.getSystemSuccess(this)
                )
                finish()
            }
        else super.handleDeepLink()
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)

        // On restore the fragment manager has already brought back the fragments, so initFragment
        // is placed only on first creation.
        if (savedInstanceState == null) replaceFragment(initFragment)
        setupActionBar()
        // A restored screen gets the bar that its placing gave it.
        if (savedInstanceState != null && supportFragmentManager.backStackEntryCount > 0) onBackStackChanged()
    }

    /**
     * The getter builds a new fragment on each read. A missing flow makes getFrom return null,
     * which falls into the else branch and starts the email flow.
     */
    private val initFragment: BaseFragment
        get() {
            return when (VerificationFlow.getFrom(intent)) {
                // edit_mode defaults to false when the caller sets none.
                VerificationFlow.PHONE -> VerifyPhoneNumberFragment.newInstance(
                    intent.getBooleanExtra(
                        "edit_mode",
                        false
                    )
                )

                else -> VerifyEnterEmailFragment()
            }
        }


    private fun setupActionBar() {
        setActionbarBack()
        setActionbarColor(ResourceManager.getBackgroundDefault(this))
        setStatusbarColor(ResourceManager.getBackgroundDefault(this))
        setActionbarStyle(1)
        // INVISIBLE keeps the divider's space in the layout, unlike the GONE used by the other
        // hosts.
        setToolbarDividerVisibility(View.INVISIBLE)
    }

    override fun finish() {
        // Hides the keyboard on every exit that goes through finish, including onLogout.
        Utils.hideKeyboard(this)
        super.finish()
        overridePendingTransition(Animation.ACTIVITY_SLIDE.animationEnter, Animation.ACTIVITY_SLIDE.animationExit)
    }

    override fun onBackStackChanged() {
        super.onBackStackChanged()

        // Example: with edit_mode false and VerifyPhoneNumberFragment on top, the bar is hidden.
        // With edit_mode true, or with any other top fragment, the back action is set.
        val backstack = supportFragmentManager.getBackStackEntryAt(supportFragmentManager.backStackEntryCount - 1)
        val backstackFragment = supportFragmentManager.findFragmentByTag(backstack.name)
        val isEditMode = intent.getBooleanExtra("edit_mode", false)
        if (!isEditMode && backstackFragment is VerifyPhoneNumberFragment)
            hideActionBar()
        else
            setActionbarBack()
    }

    override fun goToVerifyEmailEnterCode(newUserEmail: String) {
        // Both code steps are placed with replaceFragment called without an Animation argument.
        replaceFragment(VerifyEmailCodeFragment.newInstance(newUserEmail))
    }

    override fun goToVerifyPhoneEnterCode(phoneNumber: String) {
        replaceFragment(
            VerifyPhoneCodeFragment.newInstance(
                phoneNumber,
                intent.getBooleanExtra("edit_mode", false)
            )
        )
    }

    override fun onBackPress() {
        super.onBackPressed()
    }

    override fun onLogout() {
        // The caller receives RESULT_OK, then finish hides the keyboard and applies the slide
        // transition.
        setResult(Activity.RESULT_OK)
        finish()
    }

}
