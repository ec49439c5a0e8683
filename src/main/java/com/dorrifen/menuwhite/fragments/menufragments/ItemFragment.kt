/*
 * Shows one menu item's configuration screen as a list of rows, with an order button below it.
 * onCreate builds the view model and hands it the arguments and saved state. onViewCreated
 * subscribes to its LiveData streams, which first install a skeleton adapter, then the full
 * adapter, and later push row refreshes, price text, notifications and top bar changes. Row
 * actions return through menuItemCallback into the view model, while scroll events report offsets
 * so the view model can decide the top bar style.
 */
package com.dorrifen.menuwhite.fragments.menufragments

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.adapters.data.ModifierItem
import com.dorrifen.menuwhite.adapters.data.PriceLevelItem
import com.dorrifen.menuwhite.adapters.menu.ItemMenuAdapter
import com.dorrifen.menuwhite.data.InvalidModifierGroupData
import com.dorrifen.menuwhite.data.ItemData
import com.dorrifen.menuwhite.data.NotificationVenueData
import com.dorrifen.menuwhite.data.TopBarStyleData
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.repositories.mapping.MenuController
import com.dorrifen.menuwhite.utils.AlertDialogUtils
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.viewmodels.menu.ItemModelFactory
import com.dorrifen.menuwhite.viewmodels.menu.ItemViewModel
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.menuwhite.views.molecules.notification.NotificationItemView
import com.dorrifen.menuwhite.views.molecules.selectviews.CheckboxSelectView
import com.dorrifen.sdk.models.items.Item
import com.dorrifen.sdk.models.items.ItemInterface
import com.dorrifen.sdk.resources.StringResourceManager

/**
 * Fragment responsible for displaying an [Item].
 */
class ItemFragment : BaseFragment() {
    private lateinit var itemRecyclerView: RecyclerView
    private lateinit var itemOrderButton: MenuButton
    private lateinit var notificationView: NotificationItemView
    private lateinit var viewModel: ItemViewModel
    /**
     * Null until skeleton or full data arrives; onResume tells the view model whether it is still
     * null.
     */
    private var itemMenuAdapter: ItemMenuAdapter? = null
    /**
     * Kept only so initData can remove the transparent bottom-spacing decoration that
     * initSkeletonData added.
     */
    private var itemBottomDivider: DividerItemDecoration? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = requireActivity().application
        val controller = MenuController(coreModule)
        val resourceManager = StringResourceManager.get()
        val modelFactory: ViewModelProvider.Factory =
            ItemModelFactory(app, coreModule, controller, resourceManager)
        // The view model is scoped to this fragment, so it is reused across configuration changes,
        // yet initData still receives arguments and saved state on every onCreate.
        viewModel = ViewModelProvider(this, modelFactory).get(ItemViewModel::class.java)
        viewModel.initData(arguments, savedInstanceState)
    }

    override fun getScreenName(): Int {
        return R.string.analytics_item_configuration
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        popupCordinator.setToolbarDividerVisibility(View.INVISIBLE)
        val v = inflater.inflate(R.layout.fragment_item, container, false)
        return initView(v)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Every observer is bound to viewLifecycleOwner, so it stops with the view and is
        // registered again when the view is recreated.
        viewModel.itemSkeletonData.observe(viewLifecycleOwner) { data -> initSkeletonData(data) }
        viewModel.itemData.observe(viewLifecycleOwner) { data -> initData(data) }
        viewModel.itemPrice.observe(viewLifecycleOwner) { price -> setItemPrice(price) }
        viewModel.onMenuItemAdded.observe(viewLifecycleOwner) { popupCordinator.onItemAdded() }
        viewModel.onMenuItemUpdated.observe(viewLifecycleOwner) { popupCordinator.onItemUpdated() }
        viewModel.onMenuItemCustomized.observe(viewLifecycleOwner) { item -> popupCordinator.onItemCustomized(item as ItemInterface) }
        viewModel.onAddComment.observe(viewLifecycleOwner) { item -> popupCordinator.onAddCommentClicked(item) }
        // A null item ends the observer without showing the dialog.
        viewModel.showUpdateItemDialog.observe(viewLifecycleOwner) { item ->
            handleDialogDiscountConditionAmountReduced(
                item ?: return@observe
            )
        }
        // Header, disclaimer and item updates all carry an adapter position and redraw just that
        // row.
        viewModel.headerViewUpdate.observe(viewLifecycleOwner) { position -> updateItemInPosition(position) }
        viewModel.disclaimerViewUpdate.observe(viewLifecycleOwner) { position -> updateItemInPosition(position) }
        viewModel.itemViewUpdate.observe(viewLifecycleOwner) { position -> updateItemInPosition(position) }
        viewModel.invalidModifierGroups.observe(viewLifecycleOwner) { data ->
            updateInvalidModifierGroups(
                data
            )
        }
        viewModel.refreshUI.observe(viewLifecycleOwner) { actionBarStyle -> refreshUI(actionBarStyle) }
        viewModel.showNotification.observe(viewLifecycleOwner) { data ->
            showNotificationView(
                data
            )
        }
        viewModel.topBarStyleUpdate.observe(viewLifecycleOwner) { data -> updateActionBar(data) }
        viewModel.closeScreen.observe(viewLifecycleOwner) { popupCordinator.finishActivity() }
    }

    override fun onResume() {
        super.onResume()
        // The second argument is true while no adapter exists, that is, before any skeleton or
        // full data has been shown.
        viewModel.onResume(arguments, itemMenuAdapter == null)
    }

    override fun onUpdateView() {
        super.onUpdateView()
        viewModel.onUpdateView()
    }

    /**
     * Bridges adapter rows to the view model; apart from uncheckItemView and its helper, each
     * method forwards straight to the view model.
     */
    private val menuItemCallback: ItemMenuAdapter.MenuItemCallback = object : ItemMenuAdapter.MenuItemCallback {
        override fun onQuantityChanged(count: Int) {
            viewModel.onQuantityChanged(count)
        }

        override fun updatePriceLevel(items: List<PriceLevelItem>) {
            viewModel.onPriceLevelChanged(items)
        }

        override fun updateModifiers(modifierItems: List<ModifierItem>) {
            viewModel.onModifiersChanged(modifierItems)
        }

        // Only a row that is currently laid out and is a CheckboxSelectView gets unchecked; an
        // offscreen position yields null and is ignored.
        override fun uncheckItemView(position: Int) {
            val view = getViewByPosition(position)
            if (view is CheckboxSelectView) {
                view.setChecked(false)
            }
        }

        override fun onCommentClick() {
            viewModel.addComment()
        }

        private fun getViewByPosition(position: Int): View? {
            val layoutManager = itemRecyclerView.layoutManager
            return layoutManager?.findViewByPosition(position)
        }
    }

    private fun refreshUI(actionBarStyle: Int) {
        if (popupCordinator != null) {
            popupCordinator.setActionbarStyle(actionBarStyle)
            popupCordinator.setToolbarDividerVisibility(View.INVISIBLE)
        }
    }

    /**
     * Binds the three views and paints the screen background; it runs from onCreateView, before
     * any observer can use these lateinit fields.
     */
    private fun initView(v: View): View {
        itemRecyclerView = v.findViewById<RecyclerView>(R.id.item_recycler)
        itemOrderButton = v.findViewById<MenuButton>(R.id.item_order_button)
        notificationView = v.findViewById<NotificationItemView>(R.id.notification_view)
        v.findViewById<View>(R.id.item_layout).setBackgroundColor(
            ResourceManager.getBackgroundPoop(
                context
            )
        )
        return v
    }

    /**
     * Placeholder list shown before full data: the notification flag is false, nested scrolling
     * and focus are off and the order button is hidden. The divider is transparent, so its only
     * effect is the bottom offset on the last row.
     */
    private fun initSkeletonData(data: ItemData) {
        itemMenuAdapter = ItemMenuAdapter(
            menuItemCallback,
            data.itemMenuAdapterItems,
            false
        )

        itemRecyclerView.adapter = itemMenuAdapter
        itemRecyclerView.layoutManager = LinearLayoutManager(context)
        itemRecyclerView.setNestedScrollingEnabled(false)
        itemRecyclerView.isFocusable = false
        val bottomDivider = createDividerDecoration(requireContext())
        bottomDivider.setDrawable(ColorDrawable(Color.TRANSPARENT))
        itemRecyclerView.addItemDecoration(bottomDivider)
        itemBottomDivider = bottomDivider
        itemOrderButton.visibility = View.GONE
    }

    /**
     * Replaces the adapter with the full rows. The notification is handled first because its
     * result both goes to the adapter and decides, together with the notification layout, whether
     * the order button is shown.
     */
    private fun initData(data: ItemData) {
        val showNotification = showNotificationView(data.notificationVenueData)
        itemMenuAdapter = ItemMenuAdapter(
            menuItemCallback,
            data.itemMenuAdapterItems,
            showNotification
        )

        itemRecyclerView.adapter = itemMenuAdapter
        itemRecyclerView.layoutManager = LinearLayoutManager(context)
        // Each scroll reports the absolute vertical offset, so the top bar style can follow the
        // list position.
        itemRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            public override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                checkTopBarStyle(recyclerView.computeVerticalScrollOffset())
            }
        })
        // Removing the skeleton's decoration drops the extra space under the last row.
        itemBottomDivider?.let {
            itemRecyclerView.removeItemDecoration(it)
        }

        itemOrderButton.visibility = if (notificationView.isNotificationItemLayoutVisible) View.GONE else View.VISIBLE
        itemOrderButton.setTitle(
            when {
                // The combo or coupon check wins over the update check: such items get the "save"
                // title, style 0 and the save click, whatever isItemUpdate says.
                data.isComboOrCouponItem -> getString("save")
                data.isItemUpdate -> getString("update")
                else -> getString("add")
            }
        )
        itemOrderButton.setButtonContentDescription(
            AccessibilityHandler.get().callback.itemAddToCartButton
        )
        itemOrderButton.setStyle(
            if (data.isComboOrCouponItem) 0
            else 1
        )
        itemOrderButton.setOnClickListener(
            if (data.isComboOrCouponItem) {
                View.OnClickListener { viewModel.onButtonSaveClick() }
            } else getButtonClickListener(data.isItemUpdate)
        )

        (itemRecyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
    }

    private fun updateItemInPosition(position: Int) {
        itemMenuAdapter?.notifyItemChanged(position)
    }

    /**
     * Redraws every invalid group row, but scrolls only to the first id. When the item has an
     * image header, that row is offset below the bars. For example, with ids [4, 9] and an image,
     * rows 4 and 9 refresh and row 4's top lands at actionBarSize + statusBarSize.
     */
    private fun updateInvalidModifierGroups(invalidModifierGroupData: InvalidModifierGroupData) {
        var position: Int
        var headerYPosition: Int
        for (i in invalidModifierGroupData.ids.indices) {
            position = invalidModifierGroupData.ids[i]
            itemMenuAdapter?.updateGroupView(position)
            headerYPosition =
                if (invalidModifierGroupData.existImage) actionBarSize + statusBarSize else 0
            if (i == 0) {
                getLayoutManager()?.scrollToPositionWithOffset(
                    position,
                    headerYPosition
                )
            }
        }
    }

    private fun getLayoutManager(): LinearLayoutManager? {
        val layoutManager = itemRecyclerView.layoutManager
        return layoutManager as? LinearLayoutManager
    }

    /**
     * Adds the bar heights so the offset is measured from the top of the screen; for example,
     * scrollY 100, an action bar of 56 and a status bar of 24 give 180. If no row is visible, the
     * position is -1 and the height is 0.
     */
    private fun checkTopBarStyle(scrollY: Int) {
        val scrollOffset = scrollY + actionBarSize + statusBarSize
        val position = getFirstVisibleItem()
        viewModel.updateTopBarStyle(scrollOffset, position, getItemViewHeight(position))
    }

    /**
     * Returns 0 when the row at that position is not laid out.
     */
    private fun getItemViewHeight(position: Int): Int {
        val layoutManager = itemRecyclerView.layoutManager
        val view = layoutManager?.findViewByPosition(position)
        return view?.height ?: 0
    }

    private fun getFirstVisibleItem(): Int {
        val layoutManager = getLayoutManager()
        return layoutManager?.findFirstVisibleItemPosition() ?: -1
    }

    /**
     * A collapsed bar paints the status and action bars with the default background and leaves the
     * back button overlay transparent. An expanded bar does the reverse, so the overlay always
     * takes the opposite color of the bars.
     */
    private fun updateActionBar(data: TopBarStyleData) {
        if (popupCordinator != null) {
            val color = getColor(data.isCollapsed)
            popupCordinator.setStatusbarColor(color)
            popupCordinator.setStatusbarStyle(data.isCollapsed)
            popupCordinator.setActionbarColor(color)
            popupCordinator.setLeftActionbarButtonColorOverlay(getColor(!data.isCollapsed))
            popupCordinator.setToolbarTitle(data.title)
        }
    }

    private fun getColor(isCollapsedBar: Boolean): Int {
        return if (isCollapsedBar) ResourceManager.getBackgroundDefault(context) else Color.TRANSPARENT
    }

    /**
     * Never shows for combo or coupon items. Otherwise it returns true only when the notification
     * view agrees to show, in which case the button is hidden and the view model is told. The
     * showNotification observer also calls it and ignores the result.
     */
    private fun showNotificationView(data: NotificationVenueData): Boolean {
        if (!data.isComboOrCouponItem &&
            notificationView.showNotification(
                data.isDeliveringNow, data.itemValid,
                data.isDeliveryAdvanced, data.isDisabledDeliveryPromise
            )
        ) {
            itemOrderButton.visibility = View.GONE
            viewModel.onNotificationDisplayed()
            return true
        }
        return false
    }

    /**
     * Chooses between the update and add actions; combo and coupon items never reach here, because
     * initData gives them the save listener.
     */
    private fun getButtonClickListener(isUpdate: Boolean): View.OnClickListener {
        return if (isUpdate) {
            View.OnClickListener { viewModel.onButtonUpdateClick() }
        } else {
            View.OnClickListener { viewModel.onButtonAddClick() }
        }
    }

    private fun setItemPrice(price: String?) {
        itemOrderButton.setInfo(price)
    }

    /**
     * Two-button dialog: "remove" confirms through handleUpdateItem, while "cancel" restores
     * oldItem through revertUpdateItem.
     */
    private fun handleDialogDiscountConditionAmountReduced(oldItem: Item) {
        AlertDialogUtils.TWO_BUTTONS.showAlertDialogTwo(
            activity, getString("dialog_remove_item_title"),
            getString("dialog_reward_remove_item_body"), getString("remove"), getString("cancel"),
            { viewModel.handleUpdateItem() },
            { viewModel.revertUpdateItem(oldItem) })
    }

    /**
     * Null text is passed on as an empty string.
     */
    public fun setComment(text: String?) {
        viewModel.setComment(text ?: "")
    }

    /**
     * Only the last adapter row gets a bottom offset, equal to the button's height read each time
     * offsets are computed; other rows keep the offsets from the superclass.
     */
    private fun createDividerDecoration(context: Context): DividerItemDecoration {
        return object : DividerItemDecoration(context, VERTICAL) {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Leave room under the last row for the order button
                val adapter = parent.adapter ?: return
                if (parent.getChildAdapterPosition(view) == adapter.itemCount - 1) {
                    outRect.bottom = itemOrderButton.height
                }
            }
        }
    }
}
