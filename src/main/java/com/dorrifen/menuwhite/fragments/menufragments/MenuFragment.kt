/*
 * Draws the venue menu from MenuViewModel, which does the loading and decisions, while this
 * fragment only turns its LiveData events into view updates and coordinator navigation. Arguments
 * go to the view model once in onCreate, its saved state follows in onViewCreated, and onResume
 * and onUpdateView pass on lifecycle and visibility. Three result launchers carry results back
 * from other screens: an order type choice goes to the view model, a language choice triggers a
 * menu reload, and any other result triggers onUpdateView. The list is a private adapter whose
 * items are replaced wholesale on every list event.
 */
package com.dorrifen.menuwhite.fragments.menufragments

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.ErrorHelper
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.activities.BaseActivity
import com.dorrifen.menuwhite.adapters.data.MenuAdapterItem
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.fragments.orderfragments.VenueInfoFragment
import com.dorrifen.menuwhite.repositories.MenuRepository
import com.dorrifen.menuwhite.repositories.mapping.MenuController
import com.dorrifen.menuwhite.utils.AlertDialogUtils
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.viewmodels.menu.MenuViewModel
import com.dorrifen.menuwhite.views.molecules.configure.ConfigureView
import com.dorrifen.menuwhite.views.molecules.emptyitem.EmptyItem
import com.dorrifen.menuwhite.views.molecules.headingviews.DefaultHeadingView
import com.dorrifen.menuwhite.views.molecules.notification.NotificationItemView
import com.dorrifen.menuwhite.views.molecules.sectionsview.SectionView
import com.dorrifen.menuwhite.views.molecules.subcategory.SubcategoryView
import com.dorrifen.sdk.models.DeliveryAddress
import com.dorrifen.sdk.models.DirectoryType
import com.dorrifen.sdk.models.Discount
import com.dorrifen.sdk.models.PickupTime
import com.dorrifen.sdk.modules.modulescallbacks.CrashlyticsLogCallback
import com.dorrifen.sdk.resources.StringResourceManager
import java.io.Serializable

/**
 * The venue's menu: the venue heading, the order type card and the categories with their
 * subcategories. A subcategory opens its items; the footer button leads to the order summary once
 * the cart has something in it.
 */
class MenuFragment : BaseFragment(), BaseActivity.DeepLinkCallback {

    private lateinit var viewModel: MenuViewModel
    private lateinit var venueHeading: DefaultHeadingView
    private lateinit var orderTypeView: ConfigureView
    private lateinit var notificationView: NotificationItemView
    /**
     * Created with the fragment rather than the view, so it outlives view re-creation and is
     * reattached in onCreateView.
     */
    private val adapter = MenuListAdapter()

    /**
     * The OK flag, the returned Intent and the current visibility all go to the view model, which
     * decides what changes.
     */
    private val orderTypeLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            viewModel.onOrderTypeSelected(result.resultCode == Activity.RESULT_OK, result.data, isFragmentVisible())
        }

    /**
     * Any result, cancelled or not, refreshes the view; this launcher is handed out through
     * getResultLauncher.
     */
    private val updateViewLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onUpdateView() }

    /** The menu loads again once another menu language is chosen. */
    private val languageLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) viewModel.loadMenu()
        }

    override fun getScreenName(): Int = R.string.analytics_menu

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val application = requireActivity().application
        // The factory runs only when this fragment has no MenuViewModel yet. The casts throw
        // unless the Application implements both AnalyticsCallback and CrashlyticsLogCallback.
        val factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = MenuViewModel(
                application,
                MenuRepository(coreModule),
                coreModule,
                StringResourceManager.get(),
                application as AnalyticsCallback,
                application as CrashlyticsLogCallback,
                MenuController(coreModule)
            ) as T
        }
        viewModel = ViewModelProvider(this, factory).get(MenuViewModel::class.java)
        val args = arguments
        // Each argument is null when the bundle or its key is missing.
        viewModel.init(
            args?.getSerializableCompat(BaseActivity.EXTRA_DIRECTORY_TYPE, DirectoryType::class.java),
            args?.getParcelableCompat(BaseActivity.EXTRA_DISCOUNT, Discount::class.java),
            args?.getParcelableCompat(BaseActivity.EXTRA_DELIVERY_ADDRESS, DeliveryAddress::class.java)
        )
        // Runs after init with the same arguments plus any saved state.
        viewModel.setupData(savedInstanceState, args)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_menu, container, false)
        view.setBackgroundColor(ResourceManager.getBackgroundPoop(context))
        venueHeading = view.findViewById(R.id.menu_venue_heading)
        venueHeading.setDividerStyle(1)
        venueHeading.setOnClickListener { viewModel.onVenueInfoClick() }
        orderTypeView = view.findViewById(R.id.menu_order_type)
        // The order type result comes back through orderTypeLauncher.
        orderTypeView.setOnClickListener { orderCoordinator.onGoToOrderTypeSelection(orderTypeLauncher) }
        notificationView = view.findViewById(R.id.notification_view)
        val recyclerView = view.findViewById<RecyclerView>(R.id.menu_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.onViewStateRestored(savedInstanceState)
        // Four events all replace the whole list; clearing passes an empty list rather than
        // removing rows one by one.
        viewModel.initMenuItems.observe(viewLifecycleOwner) { adapter.setItems(it) }
        viewModel.refreshMenuItems.observe(viewLifecycleOwner) { adapter.setItems(it) }
        viewModel.validateMenuItems.observe(viewLifecycleOwner) { adapter.setItems(it) }
        viewModel.clearMenuItems.observe(viewLifecycleOwner) { adapter.setItems(emptyList()) }
        // The view model gets the visibility as it is at the moment loading finishes.
        viewModel.menuLoaded.observe(viewLifecycleOwner) { viewModel.onMenuLoaded(isFragmentVisible()) }
        viewModel.venueDataUpdate.observe(viewLifecycleOwner) { data ->
            venueHeading.setTitle(data.title)
            venueHeading.setDescription(data.description)
            venueHeading.setInfo(data.info)
            // The heading link opens language selection, whose OK result reloads the menu through
            // languageLauncher.
            venueHeading.setLink(data.link) { orderCoordinator.onGoToLanguageSelection(languageLauncher) }
            orderCoordinator.setToolbarTitle(data.title)
        }
        viewModel.updatePickTimes.observe(viewLifecycleOwner) { times ->
            // Until a time is chosen the order is for the first one offered, as soon as possible
            // while the venue is open.
            if (coreModule.pickupTimeSelected == null && times.isNotEmpty()) {
                val open = coreModule.currentVenue?.isOpen == true
                // Example: a closed venue offering times [t1, t2] gets PickupTime(t1, type,
                // false), while an open one gets PickupTime(null, type, true) whatever the list
                // holds.
                coreModule.pickupTimeSelected = PickupTime(if (open) null else times[0], coreModule.currentOrderType?.type, open)
            }
        }
        viewModel.configureOrderTypeVisibility.observe(viewLifecycleOwner) { visible ->
            orderTypeView.visibility = if (visible) View.VISIBLE else View.GONE
        }
        viewModel.configureOrderTypeUpdate.observe(viewLifecycleOwner) { data ->
            orderTypeView.setTitle(data.title)
            orderTypeView.setDescription(data.description)
            // The info text comes from the view model rather than straight from data.
            orderTypeView.setInfo(viewModel.prepareInfoValue(data))
            orderTypeView.setLink(data.link)
        }
        // Footer updates are applied only while this fragment is visible, so a hidden menu never
        // changes the footer.
        viewModel.updateFooterButton.observe(viewLifecycleOwner) { subtotal ->
            if (isFragmentVisible()) {
                orderCoordinator.setFooterButtonTitle(getString("view_order"))
                orderCoordinator.setFooterButtonInfo(subtotal)
            }
        }
        viewModel.orderButtonVisibility.observe(viewLifecycleOwner) { visible ->
            if (isFragmentVisible()) {
                orderCoordinator.setFooterButtonVisibility(if (visible) View.VISIBLE else View.GONE)
            }
        }
        // The reordering flag is read on each tap, not when the listener is set.
        viewModel.updateFooterButtonClickListener.observe(viewLifecycleOwner) {
            orderCoordinator.setFooterButtonOnClickListener {
                orderCoordinator.onGoToOrderSummary(viewModel.isReordering())
            }
        }
        // The last flag is always false from this screen.
        viewModel.showNotification.observe(viewLifecycleOwner) { data ->
            notificationView.showNotification(
                data.venue,
                data.isVenueClosingSoon,
                data.isDeliveringNow,
                data.currentOrderType,
                data.isDeliveryLater,
                data.isFoodspotOpen,
                data.isDisabledDeliveryPromise,
                false
            )
        }
        viewModel.showDialog.observe(viewLifecycleOwner) { dialog ->
            AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(context, dialog.title, dialog.message)
        }
        // Any value on this stream shows the same generic error; the value itself is ignored.
        viewModel.showErrorMessage.observe(viewLifecycleOwner) {
            AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(
                context, getString("generic_error_title"), getString("generic_error_message")
            )
        }
        viewModel.showResponseErrorMessage.observe(viewLifecycleOwner) { error ->
            ErrorHelper.handleError(context, error)
        }
        viewModel.toVenueInfoScreen.observe(viewLifecycleOwner) { venueId ->
            orderCoordinator.onGoToVenueInfoScreen(venueId, VenueInfoFragment.InitialState.MENU)
        }
        // Delivery setup also returns through orderTypeLauncher, so its result takes the same path
        // as an order type choice.
        viewModel.toDeliveryConfiguration.observe(viewLifecycleOwner) { data ->
            orderCoordinator.onGoToDeliveryConfigureSelection(orderTypeLauncher, data.discount, BaseFragment.DeliveryFlow.FROM_ORDER)
        }
        viewModel.toDiscountAddingScreen.observe(viewLifecycleOwner) { discount ->
            orderCoordinator.onGoToDiscountAddingScreen(discount)
        }
        // Both events simply finish the host activity.
        viewModel.closeMenuScreen.observe(viewLifecycleOwner) { requireActivity().finish() }
        viewModel.startNewDirectory.observe(viewLifecycleOwner) { requireActivity().finish() }
    }

    override fun onResume() {
        super.onResume()
        // Every resume is passed on, and the view model decides what it reloads.
        viewModel.onResume()
    }

    override fun onUpdateView() {
        super.onUpdateView()
        // Also runs after every result on updateViewLauncher; the view model gets the current
        // visibility.
        viewModel.onUpdateView(isFragmentVisible())
    }

    override fun updateOrderUI(venueId: String, orderTypeId: String, tableNumber: String) {
        // The venue id is not used; only the order type and table number reach the view model.
        viewModel.updateDeepLinkData(orderTypeId, tableNumber)
    }

    /**
     * Whoever launches through this gets the menu refreshed on return, whatever the result code.
     */
    override fun getResultLauncher(): ActivityResultLauncher<Intent> = updateViewLauncher

    /**
     * From API 33 the typed getter is used. Below it the value is cast with Class.cast, which
     * passes null through but throws ClassCastException on a value of another type.
     */
    private fun <T : Serializable> Bundle.getSerializableCompat(key: String, type: Class<T>): T? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getSerializable(key, type)
        } else {
            @Suppress("DEPRECATION")
            type.cast(getSerializable(key))
        }

    /**
     * Unlike the serializable version, a value of the wrong type yields null here on older APIs
     * instead of throwing.
     */
    private fun <T : Parcelable> Bundle.getParcelableCompat(key: String, type: Class<T>): T? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getParcelable(key, type)
        } else {
            @Suppress("DEPRECATION")
            getParcelable<Parcelable>(key)?.let { if (type.isInstance(it)) type.cast(it) else null }
        }

    /**
     * Category headings, subcategory rows, their loading placeholders and the closing blank row.
     */
    private inner class MenuListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * setItems copies into this list, so later changes to the caller's list do not show until
         * the next setItems.
         */
        private val items: MutableList<MenuAdapterItem> = mutableListOf()

        fun setItems(newItems: List<MenuAdapterItem>) {
            items.clear()
            items.addAll(newItems)
            // Every replacement rebinds every row.
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = items.size

        /**
         * The loading flags are checked first, so a loading row is a placeholder even if it also
         * carries category or subcategory data. A row with none of these becomes the blank row.
         */
        override fun getItemViewType(position: Int): Int {
            val item = items[position]
            return when {
                item.isLoadingData -> TYPE_LOADING_CATEGORY
                item.isLoadingItemV1Data -> TYPE_LOADING_SUBCATEGORY
                item.categoryData != null -> TYPE_CATEGORY
                item.subcategoryData != null -> TYPE_SUBCATEGORY
                else -> TYPE_EMPTY
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val context = parent.context
            // Example: TYPE_LOADING_CATEGORY gives a skeleton view at least margin_48 high, and
            // TYPE_LOADING_SUBCATEGORY one at least item_view_image_standard high. Anything else
            // falls to the blank EmptyItem built with margin_96.
            val view: View = when (viewType) {
                TYPE_CATEGORY -> SectionView(context, 0)
                TYPE_SUBCATEGORY -> SubcategoryView(context).apply {
                    background = ResourceManager.getBackgroundDefaultToColorPressed(context)
                }
                TYPE_LOADING_CATEGORY, TYPE_LOADING_SUBCATEGORY -> View(context).apply {
                    background = ResourceManager.getSkeletonMenuItemJumboDrawable(context)
                    minimumHeight = context.resources.getDimensionPixelSize(
                        if (viewType == TYPE_LOADING_CATEGORY) R.dimen.margin_48 else R.dimen.item_view_image_standard
                    )
                }
                else -> EmptyItem(context, context.resources.getDimensionPixelSize(R.dimen.margin_96))
            }
            // EmptyItem keeps whatever layout params it has; every other row fills the width and
            // wraps its height.
            if (view !is EmptyItem) {
                view.layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
                )
            }
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            // Placeholders and the blank row have nothing to bind.
            when (val view = holder.itemView) {
                is SectionView -> view.setTitle(item.categoryData?.category?.name)
                is SubcategoryView -> {
                    val data = item.subcategoryData ?: return
                    val subcategory = data.subcategory ?: return
                    view.setTitle(subcategory.getTranslatedName())
                    view.setDescription(subcategory.getTranslatedIntroduction())
                    view.setImageUrl(subcategory.getSafeImage().thumbnailSmall)
                    // Set on every bind, since a recycled row may have been dimmed before.
                    view.alpha = if (data.isSubcategoryEnabled) 1f else DISABLED_ALPHA
                    view.setOnClickListener {
                        // Analytics is logged before navigating, with the reordering flag read at
                        // tap time.
                        viewModel.logAnalyticsEvent(subcategory)
                        orderCoordinator.onSubcategorySelected(subcategory, viewModel.isReordering())
                    }
                }
            }
        }
    }

    /**
     * The view type ids only need to differ from one another; DISABLED_ALPHA is the opacity of a
     * disabled subcategory row.
     */
    private companion object {
        const val TYPE_CATEGORY = 0
        const val TYPE_SUBCATEGORY = 1
        const val TYPE_LOADING_CATEGORY = 2
        const val TYPE_LOADING_SUBCATEGORY = 3
        const val TYPE_EMPTY = 4
        const val DISABLED_ALPHA = 0.4f
    }
}
