/*
 * Lists the customer's stored payment methods in one of two modes picked by a bundle flag. In
 * selection mode a RecyclerView with a PaymentMethodSelectionAdapter and a save button is shown.
 * Otherwise a LinearLayout holds one row per method plus an add row. showPaymentMethods rebuilds
 * the content from coreModule.paymentMethods. It runs when the view is created, again when the
 * async fetch succeeds, and on each onUpdateView. Row taps and the save button only hand bundles
 * or events to the auth coordinator.
 */
package com.dorrifen.menuwhite.fragments.paymentmethod

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorrifen.menuwhite.ErrorHelper
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.adapters.paymentmethods.PaymentMethodSelectionAdapter
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.DrawablesUtil
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.menuwhite.views.molecules.headingviews.DefaultHeadingView
import com.dorrifen.menuwhite.views.molecules.input.cardvalidation.CardType
import com.dorrifen.menuwhite.views.molecules.simpleitemviews.SimpleItemView
import com.dorrifen.sdk.brandresources.BrandResourceManager
import com.dorrifen.sdk.models.PaymentMethod
import com.dorrifen.sdk.utils.Preferences

/**
 * The customer's stored payment methods. With bundle_is_selectable the rows are checkboxes and
 * saving keeps the checked one as the method for the order; otherwise each row opens its details
 * and a last row adds a new method.
 */
class PaymentMethodsFragment : BaseFragment() {

    /**
     * These views are set in initView. Only the views for the current mode are made visible.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutItems: LinearLayout
    private lateinit var saveButton: MenuButton

    /**
     * This is read from the arguments on every access. It is false when there are no arguments or
     * the flag is missing.
     */
    private val isSelectable: Boolean
        get() = arguments?.getBoolean("bundle_is_selectable", false) ?: false

    override fun getScreenName(): Int {
        return R.string.analytics_payment_methods
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return initView(inflater.inflate(R.layout.fragment_payment_methods, container, false))
    }

    /**
     * onViewCreated runs after onCreateView, so initView has set the lateinit views before
     * showPaymentMethods touches them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showPaymentMethods()
        // The stored list is shown at once and replaced by the server's when it arrives.
        coreModule.getPaymentMethodsAsync(Preferences.getUserId(requireContext()), {
            // A response that arrives after the view is gone is dropped instead of filling a
            // layout that no longer exists.
            if (this@PaymentMethodsFragment.view != null) showPaymentMethods()
        }, { error ->
            ErrorHelper.handleError(context, error)
        })
    }

    override fun onResume() {
        super.onResume()
        // The same title choice appears in onUpdateView and in the header in initView. Change all
        // three together.
        authCoordinator.setToolbarTitle(getString(if (isSelectable) "select_payment_method" else "payment_methods"))
    }

    /**
     * Called by the host when this list is on top again, for example after a method was added or
     * deleted, so the rows follow the core module's list.
     */
    override fun onUpdateView() {
        // Without a view the lateinit views may never have been set, so nothing is redrawn.
        if (view != null) {
            authCoordinator.setToolbarTitle(getString(if (isSelectable) "select_payment_method" else "payment_methods"))
            showPaymentMethods()
        }
    }

    private fun initView(root: View): View {
        root.findViewById<View>(R.id.payment_methods_layout)
            .setBackgroundColor(ResourceManager.getBackgroundDefault(context))
        root.findViewById<DefaultHeadingView>(R.id.header).apply {
            title = getString(if (isSelectable) "select_payment_method" else "payment_methods")
            setDividerStyle(2)
        }
        recyclerView = root.findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        layoutItems = root.findViewById(R.id.layout_items)

        saveButton = root.findViewById(R.id.save_button)
        saveButton.title = getString("save")
        saveButton.buttonContentDescription = AccessibilityHandler.get().callback.selectPaymentMethodSaveButton
        // Save reads no selection here. It only tells the coordinator to go on, and the adapter
        // was built with that same coordinator.
        saveButton.setOnClickListener { authCoordinator.onPaymentMethodSelected() }

        recyclerView.visibility = if (isSelectable) View.VISIBLE else View.GONE
        saveButton.visibility = if (isSelectable) View.VISIBLE else View.GONE
        layoutItems.visibility = if (isSelectable) View.GONE else View.VISIBLE
        return root
    }

    private fun showPaymentMethods() {
        // A null list counts as empty, so the non-selectable mode still shows the add row on its
        // own.
        val paymentMethods = coreModule.paymentMethods ?: emptyList()
        if (isSelectable) {
            // The adapter appends its own "add payment method" row after the stored methods.
            recyclerView.adapter = PaymentMethodSelectionAdapter(requireContext(), paymentMethods, authCoordinator)
        } else {
            // Clearing first keeps rows from being duplicated, since this method runs several
            // times over the fragment's life.
            layoutItems.removeAllViews()
            paymentMethods.forEach { layoutItems.addView(createPaymentMethodRow(it)) }
            layoutItems.addView(createAddPaymentMethodRow())
        }
    }

    /**
     * Builds one tappable row. The label is chosen the same way as in PaymentMethodFragment, and
     * tapping sends the method's id to the details screen.
     */
    private fun createPaymentMethodRow(paymentMethod: PaymentMethod): View {
        val type = paymentMethod.paymentMethodType
        return SimpleItemView(requireContext(), 0).apply {
            title = paymentMethod.getCardLabel(CardType.getCardType(type)?.name ?: type?.typeName ?: "")
            // Only an expired card gets a second line.
            description = if (paymentMethod.isExpired) getString("expired") else null
            setImage(
                BrandResourceManager.get().getAsset(context, CardType.getFrontResourceUrlFromPMId(context, type)),
                CardType.getFrontResourceFromPMId(context, type)
            )
            setDividerStyle(2)
            background = ResourceManager.getBackgroundDefaultToColorPressed(context)
            contentDescription = AccessibilityHandler.get().callback.paymentMethodListCell
            setOnClickListener {
                val bundle = Bundle()
                // A null id is sent as 0, so PaymentMethodFragment then looks for a stored method
                // with id 0.
                bundle.putLong(PaymentMethodFragment.BUNDLE_PAYMENT_METHOD_ID, paymentMethod.id ?: 0L)
                authCoordinator.onGoToPaymentMethodUpdate(bundle)
            }
        }
    }

    /**
     * The add row uses the brand asset named "plus_button" and the default card icon, and opens
     * the add flow with an empty bundle.
     */
    private fun createAddPaymentMethodRow(): View {
        return SimpleItemView(requireContext(), 0).apply {
            title = getString("add_payment_method")
            setImage(
                BrandResourceManager.get().getAsset(context, "plus_button"),
                DrawablesUtil.getIconCardDefault(context)
            )
            background = ResourceManager.getBackgroundDefaultToColorPressed(context)
            contentDescription = AccessibilityHandler.get().callback.addPaymentMethodCell
            setOnClickListener { authCoordinator.onGoToPaymentMethodAdd(Bundle()) }
        }
    }
}
