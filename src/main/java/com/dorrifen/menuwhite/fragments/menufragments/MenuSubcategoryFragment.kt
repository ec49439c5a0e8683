/*
 * Shows one menu subcategory as a list and keeps the toolbar, footer order button and notification
 * banner in step with MenuSubcategoryViewModel. onCreate reads the arguments, builds the view
 * model and starts the fetch. onCreateView inflates and configures the RecyclerView. onViewCreated
 * subscribes to the view model's LiveData streams, which create or refresh the adapter and drive
 * navigation through orderCoordinator. Scroll events send the first visible position back to the
 * view model, which emits the matching title. The list's bottom padding follows the measured
 * height of the footer button or the banner, so the last items stay reachable.
 */
package com.dorrifen.menuwhite.fragments.menufragments

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.accessibility.AccessibilityNodeInfo
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.activities.BaseActivity
import com.dorrifen.menuwhite.adapters.data.MenuAdapterItem
import com.dorrifen.menuwhite.adapters.menu.SubcategoryMenuAdapter
import com.dorrifen.menuwhite.common.customization.ItemLayoutManager
import com.dorrifen.menuwhite.data.NotificationVenueData
import com.dorrifen.menuwhite.repositories.mapping.MenuController
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.viewmodels.menu.MenuSubcategoryModelFactory
import com.dorrifen.menuwhite.viewmodels.menu.MenuSubcategoryViewModel
import com.dorrifen.menuwhite.views.molecules.notification.NotificationItemView
import com.dorrifen.sdk.models.Subcategory

class MenuSubcategoryFragment : MenuBaseFragment(), BaseActivity.DeepLinkCallback {

    /**
     * Set in onCreate, so the observers in onViewCreated and the scroll listener can rely on it.
     */
    private lateinit var viewModel: MenuSubcategoryViewModel
    private lateinit var recyclerView: RecyclerView
    private lateinit var notificationView: NotificationItemView
    /**
     * Read from the arguments and passed on when the view model asks to open the order summary.
     */
    private var isReordering: Boolean = false

    private val itemLayoutManager: ItemLayoutManager = ItemLayoutManager()
    /**
     * Null until initView runs; readers fall back to position 0 while it is missing.
     */
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Null until the first subcategoryData emission, so an earlier refreshUI does not update the
     * list.
     */
    private var adapter: SubcategoryMenuAdapter? = null

    private val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            // The view model decides the title from the first visible index, for example 0 before
            // any layout manager exists.
            viewModel.updateTitle(layoutManager?.findFirstVisibleItemPosition() ?: 0)
        }
    }

    override fun getScreenName(): Int {
        return R.string.analytics_subcategory
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Setup the deep link callback
        (context as BaseActivity).setDeepLinkCallback(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read the reordering flag and the subcategory from the given arguments
        isReordering = arguments?.getBoolean("bundle_is_reordering_subcategory_flow") ?: false
        // API 33 and above use the typed lookup; older releases use the deprecated call with a
        // safe cast, which gives null when the entry is missing or of another type.
        val subcategory: Subcategory? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable("bundle_subcategory", Subcategory::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments?.getParcelable<Parcelable>("bundle_subcategory") as? Subcategory
        }

        // Load the relevant instance of the subcategory view model from the view model provider.
        val application = requireActivity().application
        val controller = MenuController(coreModule)
        val modelFactory = MenuSubcategoryModelFactory(
            application,
            coreModule,
            controller
        )
        // Scoped to this fragment, so the same view model instance is returned after a
        // configuration change.
        viewModel = ViewModelProvider(this, modelFactory).get(MenuSubcategoryViewModel::class.java)

        // Fetch the needed data to populate the screen
        viewModel.fetchSubcategory(savedInstanceState, subcategory)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout and view.
        val rootView = if (view == null) {
            val v = inflater.inflate(R.layout.fragment_menu_subcategory, container, false)
            initView(v)
        } else {
            view
        }
        return rootView
    }

    /**
     * Once the layout is inflated, assign any required listeners or custom logic.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Observe the ViewModel so we can act to changes in its LiveData
        viewModel.subcategoryData.observe(viewLifecycleOwner) { adapterData: List<MenuAdapterItem> ->
            initData(adapterData)
        }

        viewModel.titleScreen.observe(viewLifecycleOwner) { titleData ->
            updateActionBarTitle(titleData)
        }

        // These two observers only hand navigation to orderCoordinator; the emitted value is
        // ignored.
        viewModel.toMenuScreen.observe(viewLifecycleOwner){
            orderCoordinator.onGoBackToMenu()
        }

        viewModel.toOrderSummaryScreen.observe(viewLifecycleOwner){
            orderCoordinator.onGoToOrderSummary(isReordering)
        }

        viewModel.updateOrderButton.observe(viewLifecycleOwner){ buttonText: String ->
            updateOrderButton(buttonText)
        }

        viewModel.updateOrderButtonVisibility.observe(viewLifecycleOwner){ isVisible: Boolean ->
            if(isFragmentVisible)
                orderCoordinator.setFooterButtonVisibility(if (isVisible) View.VISIBLE else View.GONE)
        }

        viewModel.showNotification.observe(viewLifecycleOwner){ data: NotificationVenueData ->
            showNotification(data)
        }

        viewModel.notificationVisibility.observe(viewLifecycleOwner){ isVisible: Boolean ->
            notificationView.visibility = if(isVisible) View.VISIBLE else View.GONE
        }

        viewModel.refreshUI.observe(viewLifecycleOwner){ adapterData: List<MenuAdapterItem> ->
            refreshUI(adapterData)
        }
    }

    override fun updateOrderUI(venueId: String, orderTypeId: String, tableNumber: String) {
        // The venue, order type and table arguments are ignored; the view model reloads its own
        // data.
        viewModel.updateData()
    }

    /**
     * Initialize all the UI views that are to be displayed on the screen.
     *
     * @param itemView The inflated fragment layout.
     */
    private fun initView(itemView: View): View {
        // Recycler view
        val recyclerView = itemView.findViewById<RecyclerView>(R.id.subcategory_recycler_view).apply {
            layoutManager = this@MenuSubcategoryFragment.layoutManager
            isNestedScrollingEnabled = false
            isFocusable = false
            addOnScrollListener(scrollListener)

            val context = this.context
            // The layout manager receives getItemViewType, so the layout can vary by item type.
            this@MenuSubcategoryFragment.layoutManager = itemLayoutManager.createLayoutManager(context, this@MenuSubcategoryFragment::getItemViewType)
            // The field is assigned to the list only when creation returned a non-null manager.
            this@MenuSubcategoryFragment.layoutManager?.let { showGridLayout ->
                layoutManager = showGridLayout
            }
            // Until an adapter is attached, the type and count callbacks return -1.
            itemLayoutManager.setupDecoration(this, this@MenuSubcategoryFragment::getItemViewType, this@MenuSubcategoryFragment::getItemCount)
        }

        this.recyclerView = recyclerView
        notificationView = itemView.findViewById(R.id.notification_view)

        val rootLayoutView = itemView.findViewById<View>(R.id.menu_subcategory_layout)
        rootLayoutView.setBackgroundColor(ResourceManager.getBackgroundPoop(context))

        return itemView
    }

    private fun refreshUI(adapterData: List<MenuAdapterItem>){
        // Update the adapter data
        adapter?.notifyCustomDataSetChanged(adapterData)

        // The footer click listener is set again on every refresh and always routes to the view
        // model.
        orderCoordinator.setFooterButtonOnClickListener {
            viewModel.handleOrderButtonClick()
        }

        // Update the actionbar title
        viewModel.updateTitle(layoutManager?.findFirstVisibleItemPosition() ?: 0)
    }

    /**
     * Handles the screen title which will show only when the screen is scrolled.
     *
     * @param title The subcategory title to be shown in the actionbar
     */
    private fun updateActionBarTitle(title: String) {
        // Skips all toolbar changes while the fragment is not visible.
        if(isFragmentVisible){
            orderCoordinator.setToolbarTitle(title)
            // An empty or null title gives INVISIBLE, which hides the divider but keeps its space.
            orderCoordinator.setToolbarDividerVisibility(if (TextUtils.isEmpty(title)) View.INVISIBLE else View.VISIBLE)
            orderCoordinator.setActionbarColor(ResourceManager.getBackgroundDefault(context))
            orderCoordinator.setStatusbarColor(ResourceManager.getBackgroundDefault(context))
        }
    }

    /**
     * Shows the subcategory items (either products or subcategories).
     *
     * @param menuItems The subcategory items.
     */
    private fun initData(menuItems: List<MenuAdapterItem>) {
        // Create the adapter with the subcategories.
        adapter = SubcategoryMenuAdapter(menuItems, onItemClick)
        // Set the adapter to the recycler view.
        recyclerView.adapter = adapter
    }

    private fun updateOrderButton(buttonText: String) {
        orderCoordinator.setFooterButtonTitle(getString("view_order"))
        orderCoordinator.setFooterButtonInfo(buttonText)
        // The listener removes itself after the first layout pass, so heights are read once they
        // are measured. A new listener is added on every call.
        orderCoordinator.footerButtonView.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                val buttonView = orderCoordinator.footerButtonView
                buttonView.setContentDescription(AccessibilityHandler.get().callback.subcategoryViewCartButton)
                buttonView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // The footer button takes priority. For example, with the button visible at 120 px
                // and the banner at 80 px the padding is 120. With only the banner it is 80,
                // otherwise 0.
                val buttonPadding = when {
                    buttonView.visibility == View.VISIBLE -> {
                        buttonView.height
                    }
                    notificationView.visibility == View.VISIBLE -> {
                        notificationView.height
                    }
                    else -> {
                        0
                    }
                }

                // Relative padding keeps start and end as they are and changes only the bottom.
                recyclerView.setPaddingRelative(
                    recyclerView.paddingStart,
                    recyclerView.paddingTop,
                    recyclerView.paddingEnd,
                    buttonPadding
                )
            }
        })
    }

    private fun showNotification(data: NotificationVenueData) {
        // Returns whether the banner is actually shown, which decides both the padding and which
        // view-model callback runs.
        val hasNotificationShow = notificationView.showNotification(
            data.venue,
            data.isVenueClosingSoon,
            data.isDeliveringNow,
            data.currentOrderType,
            data.isDeliveryLater,
            data.isFoodspotOpen,
            data.isDisabledDeliveryPromise,
            false
        )

        if (hasNotificationShow) {
            notificationView.viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Removed on first layout so the padding is applied once, using the
                        // banner's measured height.
                        notificationView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        recyclerView.setPadding(
                            recyclerView.paddingLeft,
                            recyclerView.paddingTop,
                            recyclerView.paddingRight,
                            notificationView.height
                        )
                    }
                })
            // The view model is told the outcome so it can update related state, such as
            // notificationVisibility.
            viewModel.handleVisibleNotification()
        } else {
            viewModel.handleNotVisibleNotification()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so focus returns to the back button each time the screen comes
        // back.
        requestAccessibilityFocus()
    }

    private fun requestAccessibilityFocus() {
        val backView = activeCoordinator.getActionbarBackButton()
        backView?.let {
            // Only runs when the coordinator provides a back button.
            it.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
            backView.sendAccessibilityEvent(8)
            ViewCompat.setAccessibilityDelegate(backView, object : AccessibilityDelegateCompat() {
                override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                    // Places the back button before the list in traversal order, so screen readers
                    // reach it first.
                    info.setTraversalBefore(recyclerView)
                    super.onInitializeAccessibilityNodeInfo(host, info)
                }
            })
        }
    }

    override fun onUpdateView() {
        super.onUpdateView()
        // Passes the current visibility so the view model can decide what to reload.
        viewModel.onUpdateView(isFragmentVisible)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Stop listening for scroll events
        recyclerView.removeOnScrollListener(scrollListener)
    }

    override fun getResultLauncher(): ActivityResultLauncher<Intent> {
        // Activities started through this launcher trigger onUpdateView when they return.
        return updateViewLauncher
    }

    /**
     * Registered as a property initializer, so registration happens when the fragment is
     * constructed, before it is created. The result code and data are ignored.
     */
    private val updateViewLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onUpdateView()
    }

    fun getItemViewType(position: Int): Int {
        // Returns -1 while no adapter is attached.
        return adapter?.getItemViewType(position) ?: -1
    }

    fun getItemCount(): Int {
        // Also returns -1, not 0, when no adapter is attached.
        return adapter?.getItemCount() ?: -1
    }
}
