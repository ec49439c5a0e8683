/*
 * Shows a combo configuration screen as a RecyclerView driven by ComboItemViewModel: the list is
 * first filled with skeleton data and then rebuilt when the full data arrives. The view model is
 * created and initialised from the fragment arguments in onCreate. In onViewCreated, the fragment
 * observes the view model's LiveData streams to rebuild the adapter, show the price on the confirm
 * button, restyle the status bar and action bar through popupCordinator, and scroll to groups that
 * need attention. User input flows back the other way: adapter callbacks, the confirm button and
 * items returned from the customize launcher all call into the view model. Every scroll sends the
 * current vertical offset to the view model, which decides the top bar style.
 */
package com.dorrifen.menuwhite.fragments.menufragments

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.adapters.menu.ComboItemAdapter
import com.dorrifen.menuwhite.data.ComboItemData
import com.dorrifen.menuwhite.data.TopBarStyleData
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.models.analytics.EventData
import com.dorrifen.menuwhite.models.analytics.LinkLocations
import com.dorrifen.menuwhite.models.analytics.attributes.Attributes
import com.dorrifen.menuwhite.models.analytics.type.OrderType
import com.dorrifen.menuwhite.repositories.mapping.MenuController
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.menuwhite.viewmodels.menu.ComboItemModelFactory
import com.dorrifen.menuwhite.viewmodels.menu.ComboItemViewModel
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.sdk.models.items.Item

class ComboItemFragment : BaseFragment() {
    private lateinit var viewModel: ComboItemViewModel
    private lateinit var recyclerView: RecyclerView
    private lateinit var buttonConfirm: MenuButton
    /**
     * Null until skeleton data arrives, then replaced with a new adapter on every skeleton or full
     * data emission.
     */
    private var adapter: ComboItemAdapter? = null
    /**
     * Kept so that initData can remove the transparent spacer added during the skeleton phase
     * before installing the real adapter.
     */
    private var dividerItemDecoration: DividerItemDecoration? = null

    override fun getScreenName(): Int {
        return R.string.analytics_combo_configuration
    }

    /**
     * Registered as a property initializer, so registration happens before the fragment reaches
     * STARTED, as the Activity Result API requires.
     */
    private val customizeItemLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                val item: Item?
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    item = result.data?.getParcelableExtra(
                        "bundle_updated_item",
                        Item::class.java
                    )
                } else {
                    @Suppress("DEPRECATION")
                    item =
                        result.data?.getParcelableExtra<Parcelable?>("bundle_updated_item") as? Item
                }
                // A missing or null item is silently ignored, leaving the view model unchanged.
                item?.let {
                    viewModel.updateItem(it)
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // ViewModelProvider returns the existing view model when the fragment is recreated, so
        // init receives the arguments again on every onCreate.
        val application = requireActivity().application
        val menuController = MenuController(coreModule)
        val factory = ComboItemModelFactory(application, menuController, coreModule)

        viewModel = ViewModelProvider(
            this,
            factory
        )[ComboItemViewModel::class.java]
        viewModel.init(arguments)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_combo_item, container, false)
        // Assigns the recyclerView and buttonConfirm lateinits, which must exist before
        // onViewCreated attaches observers that use them.
        return initViews(view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // All observers are bound to viewLifecycleOwner, so they are dropped when the view is
        // destroyed and re-added for each new view.
        viewModel.skeletonComboItemData.observe(viewLifecycleOwner) { comboItemData ->
            initSkeletonData(comboItemData)
        }

        viewModel.comboItemData.observe(viewLifecycleOwner) { comboItemData ->
            initData(comboItemData)
        }

        viewModel.comboItemPrice.observe(viewLifecycleOwner) { price ->
            buttonConfirm.setInfo(price)
        }

        viewModel.topBarStyleUpdate.observe(viewLifecycleOwner) { barStyle ->
            updateActionBar(barStyle)
        }

        viewModel.actionBarStyleUpdate.observe(viewLifecycleOwner) { style ->
            updateActionBarStyle(style)
        }

        viewModel.customizeComboMeal.observe(viewLifecycleOwner) { item ->
            popupCordinator.onItemCustomized(item)
        }

        viewModel.customizeItem.observe(viewLifecycleOwner) { item ->
            popupCordinator.onCustomizeItem(item, false, customizeItemLauncher)
        }

        viewModel.addItemEvent.observe(viewLifecycleOwner) {
            popupCordinator.onItemAdded()
        }

        // For example, ids [3, 5] with existImage true refresh groups 3 and 5, then scroll to
        // position 3 at an offset of actionBarSize + statusBarSize, so the row lands below the
        // overlaid bars. Each id is used directly as an adapter position.
        viewModel.adapterItemUpdate.observe(viewLifecycleOwner) { adapterUpdate ->
            // Refresh every invalid group, but only scroll to the first one
            adapterUpdate.ids.forEachIndexed { index, id ->
                adapter?.updateGroupView(id)
                val offset = if (adapterUpdate.existImage)
                    (actionBarSize + statusBarSize) else
                    0
                if (index == 0) {
                    scrollToPosition(id, offset)
                }
            }
        }

        viewModel.closeScreen.observe(viewLifecycleOwner) {
            popupCordinator.finishActivity()
        }
    }

    override fun onUpdateView() {
        super.onUpdateView()
        // The lateinit check avoids a crash when an update arrives before onCreateView has run.
        if (isFragmentVisible() || isResumed) {
            if (::recyclerView.isInitialized) {
                viewModel.onUpdateView()
                checkTopBarStyle(recyclerView.computeVerticalScrollOffset())
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Clears the back button overlay so the colour set by this screen does not carry over once
        // the view is gone.
        popupCordinator.setLeftActionbarButtonColorOverlay(0)
    }

    private fun initViews(rootView: View): View {
        recyclerView = rootView.findViewById(R.id.recycler_view)
        buttonConfirm = rootView.findViewById(R.id.button_confirm)

        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Each scroll event passes the list's total vertical offset, not the delta, so the
                // bar style depends only on the current position.
                checkTopBarStyle(recyclerView.computeVerticalScrollOffset())
            }
        })

        buttonConfirm.setButtonContentDescription(AccessibilityHandler.get().callback.comboAddToCartButton)
        buttonConfirm.setOnClickListener {
            viewModel.onConfirmButtonClicked()
        }

        val comboItemLayout = rootView.findViewById<View>(R.id.combo_item_layout)
        comboItemLayout.setBackgroundColor(ResourceManager.getBackgroundPoop(context))

        return rootView
    }

    /**
     * The skeleton adapter has no interaction listener and the confirm button stays hidden, so the
     * user cannot act until full data arrives.
     */
    private fun initSkeletonData(comboItemData: ComboItemData) {
        initPopupCoordinator(comboItemData)

        adapter = ComboItemAdapter(comboItemData.adapterItems)
        recyclerView.adapter = adapter

        dividerItemDecoration = createDividerDecoration(requireContext())
        dividerItemDecoration!!.setDrawable(ColorDrawable(Color.TRANSPARENT))
        recyclerView.addItemDecoration(dividerItemDecoration!!)

        buttonConfirm.visibility = View.GONE
    }

    private fun initData(comboItemData: ComboItemData) {
        initPopupCoordinator(comboItemData)

        // Removes the skeleton spacer; otherwise a second decoration would stack on the list.
        dividerItemDecoration?.let { recyclerView.removeItemDecoration(it) }
        adapter = ComboItemAdapter(comboItemData.adapterItems)
        adapter?.setInteractionListener(object : ComboItemAdapter.Interaction {
            override fun onCustomizeItem(item: Item) {
                val applicationContext = applicationContext
                // The customize event is logged with the source screen and link location before
                // the customization popup opens.
                analyticsCallback.logEventData(EventData.Builder(OrderType.CUSTOMIZE_ITEM)
                        .addCustomAttribute(Attributes.SOURCE_PAGE.value(applicationContext), getString(screenName))
                        .addCustomAttribute(Attributes.LINK_LOCATION.value(applicationContext), LinkLocations.CUSTOMIZE_BUTTON.value(applicationContext))
                        .addCustomAttributes(Utils.getAnalyticsAttributesForItem(applicationContext, item))
                        .build())

                popupCordinator.onCustomizeItem(item, true, customizeItemLauncher)
            }

            override fun onQuantityChanged(quantity: Int) {
                viewModel.onQuantityChanged(quantity)
            }

            override fun onPriceUpdate() {
                viewModel.updateItemPrice()
            }
        })

        recyclerView.adapter = adapter
        (recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

        // The discount flag takes priority: it selects style 0 and the "save" title, ahead of the
        // "update" and "add" titles.
        buttonConfirm.setStyle(if (comboItemData.isDiscountCustomize) 0 else 1)
        buttonConfirm.setTitle(
            getString(if (comboItemData.isDiscountCustomize) "save"
            else if (comboItemData.isUpdate) "update"
            else "add"
        ))
        buttonConfirm.visibility = View.VISIBLE
    }

    private fun initPopupCoordinator(comboItemData: ComboItemData) {
        // When isEmptyImage is true, both bars get the default background and the button overlay
        // is 0; when false, the bars are transparent (0) and the overlay takes the default
        // background.
        popupCordinator?.let { coordinator ->
            coordinator.setToolbarDividerVisibility(View.INVISIBLE)
            coordinator.setStatusbarColor(getColor(comboItemData.isEmptyImage))
            coordinator.setStatusbarStyle(comboItemData.isEmptyImage)
            coordinator.setLeftActionbarButtonColorOverlay(getColor(!comboItemData.isEmptyImage))
            coordinator.setActionbarColor(getColor(comboItemData.isEmptyImage))
            coordinator.setActionbarStyle(if (comboItemData.isEmptyImage) 1 else 0)
        }
    }

    private fun scrollToPosition(position: Int, offset: Int) {
        (recyclerView.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, offset)
    }

    private fun checkTopBarStyle(offset: Int) {
        if (::recyclerView.isInitialized) {
            // Adds the bar heights to the scroll offset. For example, an offset of 120 with bars
            // of 56 and 24 gives 200, the content position at the bottom edge of the top bar.
            val statusBar = offset + actionBarSize + statusBarSize
            // This is -1 when there is no LinearLayoutManager or no visible row, and
            // getItemViewHeight then reports 0.
            val currentPosition = getFirstVisibleItem()
            viewModel.updateTopBarStyle(statusBar, currentPosition, getItemViewHeight(currentPosition))
        }
    }

    private fun getItemViewHeight(position: Int): Int {
        val view = recyclerView.layoutManager?.findViewByPosition(position)
        // Returns 0 for a position with no laid-out view, such as one scrolled off screen.
        return view?.height ?: 0
    }

    private fun updateActionBarStyle(style: Int) {
        popupCordinator?.run {
            setToolbarDividerVisibility(View.INVISIBLE)
            setActionbarStyle(style)
        }
    }

    /**
     * A collapsed bar gets the default background with no button overlay; an expanded bar is
     * transparent with a default-coloured overlay, and the title is set in both cases.
     */
    private fun updateActionBar(barStyle: TopBarStyleData) {
        popupCordinator?.run {
            val color = getColor(barStyle.isCollapsed)
            setStatusbarColor(color)
            setStatusbarStyle(barStyle.isCollapsed)
            setActionbarColor(color)
            setLeftActionbarButtonColorOverlay(getColor(!barStyle.isCollapsed))
            setToolbarTitle(barStyle.title)
        }
    }

    private fun getFirstVisibleItem(): Int =
        (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: -1

    /**
     * The value 0 is a fully transparent ARGB colour, so false makes the bar see-through.
     */
    private fun getColor(isCollapsedBar: Boolean): Int {
        return if (isCollapsedBar) ResourceManager.getBackgroundDefault(context) else 0
    }

    private fun createDividerDecoration(context: Context): DividerItemDecoration {
        // Wraps the vertical divider in an anonymous subclass, and its drawable is replaced with a
        // transparent one after creation.
        return object : DividerItemDecoration(context, VERTICAL) {}
    }
}
