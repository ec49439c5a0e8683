/*
 * Shows one rich message passed in the fragment arguments: hero image, time, title, subtitle,
 * body, up to two call-to-action buttons, a delete link, an announcement tag and a video play
 * button. newInstance stores the message under a bundle key, onCreate builds the view model,
 * onCreateView binds every view in initView and then fills them in setData, which also marks the
 * message as read and sends clicks to the view model. onViewCreated subscribes to the view model's
 * events and routes each to a coordinator: browser, internal link, back navigation, a system deep
 * link intent or video playback. An app bar offset listener switches the toolbar between
 * transparent over the hero image and solid with the title once the image has scrolled away.
 */
package com.dorrifen.menuwhite.fragments.richmessages

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.appbar.AppBarLayout
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.coordinators.InboxCoordinator
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.AlertDialogUtils
import com.dorrifen.menuwhite.utils.DrawablesUtil
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.viewmodels.richmessages.RichMessagesViewModel
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.menuwhite.views.elements.imageview.MenuImageView
import com.dorrifen.menuwhite.views.elements.imageview.MenuNetworkImageView
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.menuwhite.views.molecules.headingviews.DefaultHeadingView
import com.dorrifen.menuwhite.views.molecules.link.LinkView
import com.dorrifen.sdk.brandresources.BrandResourceManager
import com.dorrifen.sdk.models.richmessages.RichMessage
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.resources.StringResourceManager
import com.dorrifen.sdk.utils.DateUtils

class MessageDetailsFragment : BaseFragment() {

    /**
     * Built in onCreate, which runs before onCreateView, so initView and setData can already call
     * it.
     */
    private lateinit var viewModel: RichMessagesViewModel
    /**
     * Supplies the localized texts looked up by key here: the announcement tag, the delete label
     * and the delete dialog strings.
     */
    private val resources = StringResourceManager.get()
    /**
     * All view fields are assigned in initView; touching any of them before onCreateView has run
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var ivHeroImage: MenuNetworkImageView
    private lateinit var tvTime: MenuTextView
    private lateinit var tvTitle: DefaultHeadingView
    private lateinit var tvSubtitle: MenuTextView
    private lateinit var tvBody: MenuTextView
    private lateinit var btnPrimary: MenuButton
    private lateinit var btnSecondary: MenuButton
    private lateinit var btnDelete: LinkView
    private lateinit var announcementTag: MenuTextView
    private lateinit var ivPlayButton: MenuImageView


    companion object {

        /**
         * Create a new instance of the fragment MessageDetails with argument as a rich message.
         */
        fun newInstance(richMessage: RichMessage): MessageDetailsFragment {
            val args = Bundle()
            // This key must match the one read in initView; under any other key the screen shows
            // no message data and nothing is marked as read.
            args.putParcelable("bundle_rich_message", richMessage)
            val fragment = MessageDetailsFragment()
            fragment.arguments = args
            return fragment
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val module = MenuCoreModule.get()
        // A fresh view model is made for each fragment instance, so its events reach only this
        // fragment's observers.
        viewModel = RichMessagesViewModel(module)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val rootView = inflater.inflate(R.layout.fragment_message_details, container, false)
        return initView(rootView)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observers are tied to viewLifecycleOwner, so they stop with the view and are registered
        // again when the view is recreated.
        observeViewModelChanges()
        // These calls set the same state as the app bar listener's unscrolled branch, so the first
        // frame matches the expanded hero image.
        getActiveCoordinator().setStatusbarStyle(true)
        getActiveCoordinator().setStatusbarColor(Color.TRANSPARENT)
        getActiveCoordinator().setActionbarColor(Color.TRANSPARENT)
        getActiveCoordinator().setToolbarTitle("")
    }

    private fun observeViewModelChanges() {
        viewModel.onClickOnExternalWebLink.observe(viewLifecycleOwner) { link ->
            getActiveCoordinator().openLinkInBrowser(link)
        }

        viewModel.onClickOnInternalWebLink.observe(viewLifecycleOwner) { link ->
            inboxCoordinator.onInternalLinkSelected(link)
        }

        // A successful delete, confirmed through the dialog in setData, leaves this screen.
        viewModel.messageWasDeleted.observe(viewLifecycleOwner) {
            getActiveCoordinator().onBackPress()
        }

        viewModel.onClickOnDeepLink.observe(viewLifecycleOwner) { deepLink ->
            val deepLinkInternalWebLink = Intent(Intent.ACTION_VIEW, Uri.parse(deepLink))
            // The deep link is handed to the system and this activity closes. If the context is
            // already detached, nothing starts, but finish still runs when the activity exists. If
            // no installed app handles the link, nothing opens and the message stays.
            try {
                context?.startActivity(deepLinkInternalWebLink)
                activity?.finish()
            } catch (e: ActivityNotFoundException) {
            }
        }

        // The cast throws ClassCastException if the active coordinator is not an InboxCoordinator.
        viewModel.onClickOnVideoMessage.observe(viewLifecycleOwner) { videoMessageUrl ->
            val activeCoordinator = getActiveCoordinator() as InboxCoordinator
            activeCoordinator.onClickOnVideoMessage(videoMessageUrl)
        }
    }

    private fun initView(rootView: View): View {
        rootView.setBackgroundColor(ResourceManager.getBackgroundDefault(requireContext()))
        ivHeroImage = rootView.findViewById(R.id.ivHeroImage)
        tvTime = rootView.findViewById(R.id.tvTime)
        tvTime.setTextViewStyle(11)
        announcementTag = rootView.findViewById(R.id.announcementTag)
        announcementTag.setTextViewStyle(27)
        // The tag gets a rounded, outlined background built in getAnnouncementTagBackground from
        // the tag's own context.
        announcementTag.background = getAnnouncementTagBackground(announcementTag.context)
        announcementTag.text = resources.getString("announcement")
        tvTitle = rootView.findViewById(R.id.tvTitle)
        tvTitle.setDividerStyle(3)
        tvSubtitle = rootView.findViewById(R.id.tvSubtitle)
        tvSubtitle.setTextViewStyle(10)
        tvBody = rootView.findViewById(R.id.tvBody)
        tvBody.setTextViewStyle(7)
        btnPrimary = rootView.findViewById(R.id.btnPrimary)
        btnSecondary = rootView.findViewById(R.id.btnSecondary)
        btnSecondary.setButtonSecondary()
        btnSecondary.setButtonTitleTextColor(ResourceManager.getFontDefaultColor(requireContext()))
        btnDelete = rootView.findViewById(R.id.btnDelete)
        btnDelete.setDividerStyle(3)
        ivPlayButton = rootView.findViewById(R.id.ivPlayButton)
        ivPlayButton.setImage(
            BrandResourceManager.get().getAsset(context, "play"),
            DrawablesUtil.getPlayButton(context)
        )
        // Must run after ivHeroImage and tvTitle are bound, because the listener reads both on
        // every offset change.
        setupAppBar(rootView)

        // Without the key, no data is set, the views keep their layout defaults and the message is
        // not marked as read.
        if (arguments?.containsKey("bundle_rich_message") == true) {
            val richMessage = arguments?.let {
                // On API 33 and above the typed getParcelable is used; below it the untyped call
                // plus a safe cast gives null if the stored parcelable is not a RichMessage.
                if (Build.VERSION.SDK_INT >= 33) {
                    it.getParcelable("bundle_rich_message", RichMessage::class.java)
                } else {
                    it.getParcelable<Parcelable>("bundle_rich_message") as? RichMessage
                }
            }

            richMessage?.let {
                // Reads the same argument with the same API split as above; setData receives the
                // result through !!, which throws NullPointerException if the read returns null.
                val data = arguments?.let {
                    if (Build.VERSION.SDK_INT >= 33) {
                        it.getParcelable("bundle_rich_message", RichMessage::class.java)
                    } else {
                        it.getParcelable<Parcelable>("bundle_rich_message") as? RichMessage
                    }
                }
                setData(data!!)
            }
        }

        return rootView
    }

    private fun setupAppBar(rootView: View) {
        // Once the hero image is scrolled away, show a solid toolbar with the message title
        rootView.findViewById<AppBarLayout>(R.id.appbar).addOnOffsetChangedListener(
            AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
                val offSet = Math.abs(verticalOffset)
                val userImageLocation = ivHeroImage.bottom
                if (offSet >= userImageLocation) {
                    getActiveCoordinator().setStatusbarStyle(true)
                    getActiveCoordinator().setStatusbarColor(ResourceManager.getBackgroundDefault(requireContext()))
                    getActiveCoordinator().setActionbarColor(ResourceManager.getBackgroundDefault(requireContext()))
                    getActiveCoordinator().setToolbarTitle(tvTitle.title)
                } else {
                    getActiveCoordinator().setStatusbarStyle(true)
                    getActiveCoordinator().setStatusbarColor(Color.TRANSPARENT)
                    getActiveCoordinator().setActionbarColor(Color.TRANSPARENT)
                    getActiveCoordinator().setToolbarTitle("")
                }
            }
        )
    }

    private fun setData(richMessage: RichMessage) {
        // Runs every time the view is built, including after recreation, so the mark-as-read
        // request can be sent more than once for the same message.
        viewModel.callOnMarkAsReadForSingleMessage(richMessage)

        ivHeroImage.setRectangleShapeImage()
        ivHeroImage.useHeroOverlay()
        ivHeroImage.setImageUrlWithErrorHandler(richMessage.heroContentImageUrl, true)
        // launchTime wins when present; a null or empty launchTime falls back to createdAt.
        val dateToDisplay = if (richMessage.launchTime.isNullOrEmpty())
            richMessage.createdAt
        else
            richMessage.launchTime
        tvTime.text = DateUtils.getDateTimeForRichMessages(dateToDisplay)
        tvTitle.setTitle(richMessage.title)
        tvSubtitle.text = richMessage.subtitle
        tvBody.text = richMessage.body


        // Each button is hidden when its call-to-action is null, and its label and click listener
        // are only set when it exists.
        btnPrimary.visibility = if (richMessage.primaryCta != null) View.VISIBLE else View.GONE
        btnSecondary.visibility = if (richMessage.secondaryCta != null) View.VISIBLE else View.GONE

        richMessage.primaryCta?.let { primaryCta ->
            btnPrimary.setTitle(primaryCta.label)
            btnPrimary.setOnClickListener {
                viewModel.onButtonClicked(primaryCta)
            }
        }
        richMessage.secondaryCta?.let { secondaryCta ->
            btnSecondary.setTitle(secondaryCta.label)
            btnSecondary.setOnClickListener {
                viewModel.onButtonClicked(secondaryCta)
            }
        }

        // isBlank also covers the empty string, so a null, empty or whitespace-only subtitle hides
        // the view; the title below follows the same rule.
        tvSubtitle.visibility = if (richMessage.subtitle.isNullOrEmpty()
            || richMessage.subtitle?.isBlank() == true
        ) View.GONE else View.VISIBLE
        tvTitle.visibility = if (richMessage.title.isNullOrEmpty()
            || richMessage.title?.isBlank() == true
        ) View.GONE else View.VISIBLE
        btnDelete.visibility = if (richMessage.isDeleteButtonVisible) View.VISIBLE else View.GONE
        btnDelete.setTitle(resources.getString("delete"))
        // The id is handed to the view model only from the dialog's callback, so a tap alone
        // deletes nothing; the view model's messageWasDeleted event then triggers the back press
        // observed above.
        btnDelete.setOnClickListener {
            AlertDialogUtils.TWO_BUTTONS.showAlertDialogTwo(
                context,
                resources.getString("dismiss_message_dialog_title"),
                resources.getString("dismiss_message_dialog_desc"),
                resources.getString("delete"),
                resources.getString("cancel")
            ) {
                viewModel.onClickDeleteMessage(richMessage.id)
            }
        }

        announcementTag.visibility = if (richMessage.isAnnouncement) View.VISIBLE else View.GONE
        ivPlayButton.visibility = if (richMessage.isVideoMessage) View.VISIBLE else View.GONE
        // The hero tap is wired only for video messages; if heroContent or its url is null, the
        // tap does nothing.
        if (richMessage.isVideoMessage) {
            ivHeroImage.setOnClickListener {
                richMessage.heroContent?.url?.let { videoMessageUrl ->
                    viewModel.onClickedOnVideoMessage(videoMessageUrl)
                }
            }
        }

    }

    private fun getAnnouncementTagBackground(context: Context): Drawable {
        val gradientDrawable = GradientDrawable()
        gradientDrawable.shape = GradientDrawable.RECTANGLE
        // The corner radius comes from the margin_360 dimension and the outline width from
        // stroke_height, drawn in the dark line color over the default background.
        gradientDrawable.cornerRadius = context.resources.getDimensionPixelSize(R.dimen.margin_360).toFloat()
        gradientDrawable.setColor(ResourceManager.getBackgroundDefault(context))
        gradientDrawable.setStroke(
            context.resources.getDimensionPixelSize(R.dimen.stroke_height),
            ResourceManager.getLineDark15(context)
        )

        return gradientDrawable
    }
}
