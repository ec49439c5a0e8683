/*
 * Shows a screen telling the user to check their inbox, with an instruction built from the email
 * address held in the activity-scoped AuthViewModel. onCreateView inflates the layout, and
 * initView fills its texts, image and colours and wires two actions. One action opens a chooser of
 * installed mail apps; the other asks AuthViewModel to go to manual code entry. onResume keeps the
 * keyboard hidden, because the screen has no text field.
 */
package com.dorrifen.menuwhite.fragments.authfragments

import android.content.Intent
import android.content.pm.LabeledIntent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.lifecycle.ViewModelProvider

import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.DrawablesUtil
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.viewmodels.auth.AuthViewModel
import com.dorrifen.menuwhite.viewmodels.auth.AuthViewModelFactory
import com.dorrifen.menuwhite.views.elements.imageview.MenuImageView
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.menuwhite.views.molecules.headingviews.LargeHeadingView
import com.dorrifen.sdk.brandresources.BrandResourceManager
import com.dorrifen.sdk.resources.StringResourceParameter

class RegistrationMagicLinkFragment : BaseFragment() {

    /**
     * Scoped to the activity, so this is the same instance other fragments of that activity get,
     * and getEmail reads state set elsewhere; lazy defers the lookup until initView runs, when
     * requireActivity is valid.
     */
    private val authViewModel: AuthViewModel by lazy {
        ViewModelProvider(requireActivity(), AuthViewModelFactory()).get(AuthViewModel::class.java)
    }

    override fun getScreenName(): Int {
        return R.string.analytics_empty_screen_name
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_registration_magic_link, container, false)
        return initView(view)
    }

    override fun onResume() {
        super.onResume()
        // Reapplied on every resume because the soft input mode lives on the activity window,
        // which other screens share, so it would otherwise keep whatever a previous screen left.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    private fun initView(view: View): View {
        getActiveCoordinator().setActionbarClose()
        val rootLayout = view.findViewById<View>(R.id.root_layout)
        rootLayout.setBackgroundColor(
            ResourceManager.getBackgroundDefault(rootLayout.context)
        )
        val magicLinkImage = view.findViewById<MenuImageView>(R.id.image_magic_link)
        // Passes both the brand asset named magic_link and the bundled large icon; MenuImageView
        // decides which one is drawn.
        magicLinkImage.setImage(
            BrandResourceManager.get().getAsset(magicLinkImage.context, "magic_link"),
            DrawablesUtil.iconLargeMagicLink(magicLinkImage.context)
        )
        val headingView = view.findViewById<LargeHeadingView>(R.id.view_heading_magic_link)
        headingView.title = getString("check_your_inbox")
        // The address is substituted for the email parameter of the auth_instruction string.
        headingView.description = getString(
            "auth_instruction",
            StringResourceParameter("email", authViewModel.getEmail())
        )
        val checkSpamText = view.findViewById<MenuTextView>(R.id.text_view_check_your_spam)
        checkSpamText.setText(getString("check_your_spam_folder"))
        val openEmailText = view.findViewById<MenuTextView>(R.id.text_view_open_email_app)
        openEmailText.setText(getString("open_email_app"))
        openEmailText.setTextColor(
            ResourceManager.getAccentDefault(openEmailText.context)
        )
        openEmailText.setOnClickListener { openEmail() }
        val enterManuallyText =
            view.findViewById<MenuTextView>(R.id.text_view_enter_code_manually)
        enterManuallyText.setText(getString("enter_code_manually"))
        enterManuallyText.setOnClickListener {
            // This fragment only forwards the request; the navigation itself happens in
            // AuthViewModel.
            authViewModel.goToPasswordlessCode()
        }
        return view
    }

    /**
     * The mailto: query only discovers mail clients, and each app is then started through its
     * launch intent, so it opens at its main screen rather than a new draft. With no match nothing
     * happens. Example: apps A, B and C match, so the chooser wraps A's launch intent and B and C
     * become initial intents.
     */
    private fun openEmail() {
        val testIntent = Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"))
        val packageManager = requireContext().packageManager
        val activities = packageManager.queryIntentActivities(testIntent, 0)
        if (activities.isNotEmpty()) {
            // The first mail app launches the chooser; the others are offered as extra choices
            val tempIntent = packageManager.getLaunchIntentForPackage(
                activities[0].activityInfo.packageName
            )
            val intent = Intent.createChooser(
                tempIntent,
                getString("open_email_app")
            )
            val emailApps = ArrayList<LabeledIntent>()
            // Starts at 1 because index 0 is already the chooser's target; a single match leaves
            // the extras array empty.
            for (i in 1 until activities.size) {
                val packageName =
                    activities[i].activityInfo.packageName
                // Carrying the app's own label and icon lets the chooser show the entry as that
                // app rather than as a generic intent.
                val labeledIntent = LabeledIntent(
                    packageManager.getLaunchIntentForPackage(packageName),
                    packageName,
                    activities[i].loadLabel(packageManager),
                    activities[i].icon
                )
                emailApps.add(labeledIntent)
            }
            val extraIntents = emailApps.toTypedArray()
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents)
            startActivity(intent)
        }
    }
}
