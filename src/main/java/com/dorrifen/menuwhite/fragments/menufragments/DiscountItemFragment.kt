/*
 * Lets the customer configure a discount with item groups before it goes to the cart. The item is
 * either a copy of a cart entry, when an index arrives, or is built from a Discount argument. If
 * its groups are missing they are fetched first, with the confirm button hidden until they arrive.
 * The adapter reports checks and customize taps through interaction, and customizing opens another
 * screen through customizeLauncher. customizedObject remembers which group entry the returned item
 * belongs to, and every change recomputes the subtotal shown on the confirm button.
 */
package com.dorrifen.menuwhite.fragments.menufragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.activities.BaseActivity
import com.dorrifen.menuwhite.activities.OrderActivity
import com.dorrifen.menuwhite.activities.PopupActivity
import com.dorrifen.menuwhite.adapters.menu.DiscountItemAdapter
import com.dorrifen.menuwhite.flows.PopupFlow
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.repositories.mapping.MenuController
import com.dorrifen.menuwhite.utils.AlertDialogUtils
import com.dorrifen.menuwhite.utils.CurrencyUtils
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.viewmodels.menu.ComboItemViewModel
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.sdk.models.Discount
import com.dorrifen.sdk.models.DiscountObject
import com.dorrifen.sdk.models.items.DiscountItem
import com.dorrifen.sdk.models.items.ItemInterface

/**
 * A discount that applies to chosen items: one section per discount group, in which the customer
 * checks the item the discount applies to. A new discount is added to the cart; a discount opened
 * from the cart replaces its entry there.
 */
class DiscountItemFragment : BaseFragment() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var buttonConfirm: MenuButton
    private var discountItem: DiscountItem? = null
    private var adapter: DiscountItemAdapter? = null
    /**
     * -1 means a new discount; any other value is the cart position being edited.
     */
    private var indexFromCart = -1
    private var customizedObject: DiscountObject? = null

    override fun getScreenName(): Int {
        return R.string.analytics_discount_configuration
    }

    /**
     * Registered as a property so it exists before the fragment is created, as the activity result
     * API requires.
     */
    private val customizeLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            @Suppress("DEPRECATION")
            val item = result.data?.getParcelableExtra<Parcelable>(PopupActivity.EXTRA_UPDATED_ITEM) as? ItemInterface
            val discountObject = customizedObject
            // A cancelled screen, a result without the item extra or a missing customizedObject
            // changes nothing.
            if (result.resultCode == Activity.RESULT_OK && item != null && discountObject != null) {
                // The group id is read before setItem and written back after it, so the entry
                // stays in its group whatever setItem does to its fields.
                val groupId = discountObject.getDiscountGroupId()
                discountObject.setItem(item)
                discountObject.setDiscountGroupId(groupId)
                adapter?.notifyDataSetChanged()
                updatePrice()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments or no such key this yields -1, the new-discount case.
        indexFromCart = arguments?.getInt(OrderActivity.EXTRA_ITEM_UPDATE, -1) ?: -1
        // The cart entry is edited on a copy, so it stays as it was until confirmed.
        @Suppress("DEPRECATION")
        discountItem = if (indexFromCart != -1) (coreModule.getCartItem(indexFromCart) as? DiscountItem)?.copy()
        else arguments?.getParcelable<Discount>(BaseActivity.EXTRA_DISCOUNT)?.let { DiscountItem().initiateDiscountItem(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_combo_item, container, false)
        view.findViewById<View>(R.id.combo_item_layout).setBackgroundColor(ResourceManager.getBackgroundPoop(context))
        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        buttonConfirm = view.findViewById(R.id.button_confirm)
        buttonConfirm.setStyle(1)
        buttonConfirm.setTitle(getString(if (indexFromCart != -1) "update" else "add"))
        buttonConfirm.setOnClickListener { onConfirm() }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val item = discountItem
        // A cart entry that isn't a DiscountItem, a missing Discount argument or no current venue
        // all end here, closing the popup before the adapter is built.
        if (item == null || coreModule.currentVenue == null) {
            popupCordinator.finishActivity()
            return
        }
        adapter = DiscountItemAdapter(context, item, interaction, recyclerView)
        recyclerView.adapter = adapter
        // With groups present only the price needs showing. Without them the button stays hidden
        // until the fetch below succeeds and shows it.
        if (item.discountGroups.isNullOrEmpty()) {
            buttonConfirm.visibility = View.GONE
            loadDiscountGroups(item)
        } else {
            updatePrice()
        }
    }

    private fun loadDiscountGroups(item: DiscountItem) {
        coreModule.getDiscountObjects(
            item.id,
            coreModule.currentVenue.id.toLong(),
            coreModule.menuId.toLong(),
            false,
            { response ->
                val groups = response.discountObjects
                // The response can arrive after the fragment has been removed, in which case
                // nothing is updated or shown.
                if (!isAdded) return@getDiscountObjects
                // A null group list or a failed prepareDiscount is handled like a failed request:
                // error dialog, then the popup closes.
                if (groups != null && MenuController(coreModule).prepareDiscount(groups)) {
                    adapter?.updateItems(groups)
                    buttonConfirm.visibility = View.VISIBLE
                    updatePrice()
                } else {
                    showErrorAndClose()
                }
            },
            { if (isAdded) showErrorAndClose() }
        )
    }

    private fun showErrorAndClose() {
        // Used for every load failure; the lambda passed here closes the popup.
        AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(
            context, getString("generic_error_title"), getString("generic_error_message")
        ) { popupCordinator.finishActivity() }
    }

    private fun updatePrice() {
        // Shows the item's subtotal, converted to Double and formatted in the local currency, as
        // the button's info text.
        discountItem?.let { buttonConfirm.setInfo(CurrencyUtils.getFormattedLocalizedCurrency(it.subtotalPrice.toDouble())) }
    }

    /**
     * Every group needs its item checked, with that item's required choices made; the groups that
     * miss one are flagged and nothing goes to the cart.
     */
    private fun onConfirm() {
        val item = discountItem ?: return
        if (!item.isValidToAddToCart) {
            // A group is flagged when nothing in it is checked or its checked item lacks a
            // required choice; the adapter gets only the ids of those groups.
            val invalidIds = item.discountGroups.orEmpty()
                .filter { !it.isAtLeastOneItemSelectedInGroup() || !it.areMandatoryItemsSelected() }
                .map { it.id }
            adapter?.comboItemSelectionError(true, invalidIds)
            return
        }
        // An edit replaces the entry at its original index with the edited copy, while a new
        // discount is added to the cart.
        if (indexFromCart != -1) {
            coreModule.updateCart(indexFromCart, item)
            popupCordinator.onItemUpdated()
        } else {
            coreModule.addToCart(item)
            popupCordinator.onItemAdded()
        }
    }

    private val interaction = object : DiscountItemAdapter.Interaction {
        override fun onCustomizeItem(discountObject: DiscountObject) {
            // Stored before launching so the result callback knows which entry to update.
            customizedObject = discountObject
            val menuItem = discountObject.menuItem
            val mainComboItem = discountObject.mainComboItem
            // A plain menu item takes priority over a combo. With neither, the object is still
            // stored but no screen opens.
            if (menuItem != null) {
                popupCordinator.onCustomizeItem(menuItem, true, customizeLauncher)
            } else if (mainComboItem != null) {
                val intent = Intent(requireContext(), PopupActivity::class.java)
                PopupFlow.COMBO_ITEM.attachTo(intent)
                intent.putExtra(ComboItemViewModel.BUNDLE_COMBO_MEAL, mainComboItem)
                intent.putExtra(ComboItemViewModel.BUNDLE_DISCOUNT_CUSTOMIZE, true)
                customizeLauncher.launch(intent)
            }
        }

        override fun onItemCheckChanged() {
            updatePrice()
        }

        // Scrolls so the row at that position sits at the top of the list.
        override fun onSlideToErrorPosition(position: Int) {
            (recyclerView.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 0)
        }
    }
}
