package com.dorrifen.menuwhite.fragments.richmessages

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.adapters.richmessages.RichMessagesAdapter
import com.dorrifen.menuwhite.adapters.richmessages.RichMessagesFilterAdapter
import com.dorrifen.menuwhite.coordinators.InboxCoordinator
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.models.richmessages.RichMessagesFilterData
import com.dorrifen.menuwhite.utils.AlertDialogUtils
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.viewmodels.richmessages.RichMessagesViewModel
import com.dorrifen.menuwhite.views.MenuProgressBar
import com.dorrifen.menuwhite.views.custom.HorizontalRecyclerView
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.menuwhite.views.molecules.link.LinkView
import com.dorrifen.sdk.models.richmessages.Cta
import com.dorrifen.sdk.models.richmessages.RichMessage
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.resources.StringResourceManager

class InboxFragment : BaseFragment(), RichMessagesAdapter.OnClickListener,
    RichMessagesFilterAdapter.OnItemClickListener {

    private val resources = StringResourceManager.get()

    private lateinit var richMessagesViewModel: RichMessagesViewModel

    private lateinit var llEmptyState: LinearLayout
    private lateinit var tvEmptyStateTitle: MenuTextView
    private lateinit var tvEmptyStateDesc: MenuTextView
    private lateinit var tvMarkAllAsRead: LinkView
    private lateinit var rvFilter: HorizontalRecyclerView
    private lateinit var rvMessages: RecyclerView
    private lateinit var dividerView: View
    private lateinit var progressBar: MenuProgressBar
    private lateinit var tvTitle: MenuTextView
    private lateinit var appBarLayout: AppBarLayout

    /**
     * Accumulated scroll of the message list since this view was created. It only changes through
     * the scroll listener, so a recreated view starts again at 0.
     */
    private var offersRecyclerScrollOffset = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A new view model is built on every onCreate and is not retained across configuration
        // changes, so each recreation fetches the messages again.
        richMessagesViewModel = RichMessagesViewModel(MenuCoreModule.get())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // initView assigns every lateinit view field. It must run before onViewCreated, where the
        // observers and listeners start using those fields.
        return initView(inflater.inflate(R.layout.fragment_inbox, container, false))

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupActionBar()
        observeViewModel()
        // The first fetch runs only after the observers are registered, so the first result has a
        // receiver.
        richMessagesViewModel.getRichMessages()
    }

    private fun setupActionBar() {
        activeCoordinator.setActionbarColor(ResourceManager.getBackgroundDefault(context))
        activeCoordinator.setStatusbarColor(ResourceManager.getBackgroundDefault(context))
        activeCoordinator.setActionbarStyle(1)
    }

    private fun observeViewModel() {
        // A non-empty result hides the empty state and replaces the adapter contents, with the
        // second argument set to true.
        richMessagesViewModel.richMessages.observe(viewLifecycleOwner, {
            llEmptyState.visibility = View.GONE
            (rvMessages.adapter as RichMessagesAdapter).addAllMessages(it, true)
        })

        // An empty result shows the empty state and clears any previously shown messages from the
        // list.
        richMessagesViewModel.emptyList.observe(viewLifecycleOwner, {
            llEmptyState.visibility = View.VISIBLE
            (rvMessages.adapter as RichMessagesAdapter).addAllMessages(ArrayList(), true)
        })

        richMessagesViewModel.showMarkAllAsRead.observe(viewLifecycleOwner, {
            tvMarkAllAsRead.visibility = if (it) View.VISIBLE else View.GONE
        })

        richMessagesViewModel.hideLoader.observe(viewLifecycleOwner, {
            progressBar.visibility = View.GONE
        })

        richMessagesViewModel.onClickOnDeepLink.observe(viewLifecycleOwner, {
            // If no installed app handles the parsed URI, nothing opens and the inbox stays.
            try {
                context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
                // The hosting activity is closed right after handing the deep link to the system,
                // so returning does not land back on the inbox.
                activity?.finish()
            } catch (e: ActivityNotFoundException) {
            }
        })

        richMessagesViewModel.onClickOnInternalWebLink.observe(viewLifecycleOwner, {
            (activeCoordinator as InboxCoordinator).onInternalLinkSelected(it)
        })

        richMessagesViewModel.messageWasDeleted.observe(viewLifecycleOwner, {
            // After a deletion the whole list is fetched again instead of removing the single row
            // locally.
            richMessagesViewModel.getRichMessages()
        })

        richMessagesViewModel.onClickedOnMessage.observe(viewLifecycleOwner, {
            inboxCoordinator.onMessageSelected(it)
        })

        richMessagesViewModel.onClickOnExternalWebLink.observe(viewLifecycleOwner, {
            activeCoordinator.openLinkInBrowser(it)
        })
    }

    private fun initView(rootView: View): View {

        rootView.setBackgroundColor(ResourceManager.getBackgroundDefault(requireContext()))

        initTitle(rootView)

        initEmptyState(rootView)

        initMarkAllAsRead(rootView)

        rvFilter = rootView.findViewById(R.id.filter_component)
        rvFilter.layoutManager = LinearLayoutManager(rvFilter.context, RecyclerView.HORIZONTAL, false)
        rvFilter.adapter = RichMessagesFilterAdapter(getFilters(), this)
        rvFilter.addItemDecoration(getItemFilterDividerDecoration())

        progressBar = rootView.findViewById(R.id.progress_bar)


        rvMessages = rootView.findViewById(R.id.messages_component)
        rvMessages.layoutManager = LinearLayoutManager(rvMessages.context)
        rvMessages.adapter = RichMessagesAdapter(this)
        rvMessages.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Running sum of vertical deltas, so the value approximates the distance from the
                // top. Scrolling down 40 then up 40 returns it to 0 and hides the divider again.
                offersRecyclerScrollOffset += dy
                dividerView.visibility =
                    if (offersRecyclerScrollOffset > 0) View.VISIBLE else View.GONE
            }
        })
        // Looked up after the scroll listener is registered, but before any scroll can fire,
        // because the listener only reads this field when a scroll event arrives.
        dividerView = rootView.findViewById(R.id.dividerView)
        dividerView.setBackgroundColor(ResourceManager.getLineDefault(context))
        appBarLayout = rootView.findViewById(R.id.appbar)
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            if (isFragmentVisible()){
                val absoluteOffset: Int = Math.abs(verticalOffset)
                var title = ""
                // The toolbar title shows only once the app bar has collapsed past the bottom edge
                // of the large title. For example, with tvTitle.bottom at 120 px, an offset of
                // -130 shows the title and -100 clears it.
                if (absoluteOffset >= tvTitle.bottom){
                    title = tvTitle.text.toString()
                }
                inboxCoordinator.setToolbarTitle(title)
            }
        })
        return rootView
    }

    private fun initTitle(rootView:View) {
        tvTitle = rootView.findViewById(R.id.tvTitle)
        tvTitle.setTextViewStyle(1)
        tvTitle.text = resources.getString("inbox")
    }

    private fun initMarkAllAsRead(rootView: View) {
        tvMarkAllAsRead = rootView.findViewById(R.id.tvMarkAllAsRead)
        tvMarkAllAsRead.setTitle(resources.getString("mark_all_as_read"))
        tvMarkAllAsRead.setBackground(ResourceManager.getBackgroundPoopDrawable(context))
        tvMarkAllAsRead.setDividerStyle(3)
        // Marking all as read happens only after the user confirms the two-button dialog. Cancel
        // does nothing.
        tvMarkAllAsRead.setOnClickListener {
            AlertDialogUtils.TWO_BUTTONS.showAlertDialogTwo(
                context,
                resources.getString("mark_all_as_read_dialog_title"),
                resources.getString("mark_all_as_read_dialog_desc"),
                resources.getString("mark_all_as_read"),
                resources.getString("cancel"), { richMessagesViewModel.onClickMarkAllAsRead() })
        }
    }

    private fun initEmptyState(rootView: View) {
        llEmptyState = rootView.findViewById(R.id.llEmptyState)

        tvEmptyStateTitle = rootView.findViewById(R.id.tvEmptyStateTitle)
        tvEmptyStateTitle.setTextViewStyle(1)
        tvEmptyStateTitle.text = resources.getString("inbox_empty_state_title")

        tvEmptyStateDesc = rootView.findViewById(R.id.tvEmptyStateDesc)
        tvEmptyStateDesc.setTextViewStyle(7)
        tvEmptyStateDesc.text = resources.getString("inbox_empty_state_desc")
    }

    private fun getFilters(): List<RichMessagesFilterData> {
        // Exactly two filters are defined. The first ("all") starts selected, and the second is
        // the unread filter whose flag is passed back through onFilterItemClick.
        return listOf(
            RichMessagesFilterData(resources.getString("all"), true, false),
            RichMessagesFilterData(resources.getString("unread"), false, true)
        )
    }

    /**
     * Spacing between filter chips comes only from the right offset. The divider drawable is
     * transparent, so nothing visible is drawn between items.
     */
    private fun getItemFilterDividerDecoration() = object : DividerItemDecoration(requireContext(), DividerItemDecoration.HORIZONTAL) {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Android resources, not the string resource manager field
                outRect.right = this@InboxFragment.getResources().getDimensionPixelSize(R.dimen.margin_8)
            }
        }.apply {
            // A transparent drawable is set explicitly, so the platform's default divider line is
            // not painted.
            setDrawable(ColorDrawable(Color.TRANSPARENT))
        }

    override fun onClickDelete(messageId: Long) {
        // Deletion is also gated behind a confirmation dialog, and the id is captured for the
        // confirm callback.
        AlertDialogUtils.TWO_BUTTONS.showAlertDialogTwo(
            context,
            resources.getString("dismiss_message_dialog_title"),
            resources.getString("dismiss_message_dialog_desc"),
            resources.getString("delete"),
            resources.getString("cancel"), { richMessagesViewModel.onClickDeleteMessage(messageId) })
    }

    override fun onButtonClick(cta: Cta) {
        richMessagesViewModel.onButtonClicked(cta)
    }

    override fun onItemClick(message: RichMessage) {
        richMessagesViewModel.onClickOnMessage(message)
    }

    override fun onFilterItemClick(unread: Boolean) {
        // The flag comes from the tapped filter item. true requests unread messages only.
        richMessagesViewModel.getUnreadMessages(unread)
    }

}
