/*
 * Builds a panel of three cards (kiosk, cash register, scan receipt code) and binds it to a
 * CollectPointsViewModel. The constructor inflates the layout and wires each card's click to a
 * view model method. It then creates the view model and loads its data. Once attached to a window,
 * the view model's LiveData fill in titles, descriptions, icons and visibility, and its start
 * events are forwarded to abstract hooks that a subclass implements. Observation needs a lifecycle
 * owner found in the view tree; without one the panel stays as inflated.
 */
package com.dorrifen.menuwhite.overlay

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.viewmodels.collectpoints.CollectPointsViewModel
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.menuwhite.views.molecules.configure.ConfigureView
import com.dorrifen.sdk.brandresources.BrandResourceManager
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.resources.StringResourceManager

abstract class CollectPointsOverlay(
    context: Context
) : LinearLayout(context) {

    /**
     * All lateinit fields are assigned in initViews, which runs first in init, so they are set
     * before onAttachedToWindow reads them.
     */
    private lateinit var configureViewCashRegister: ConfigureView
    private lateinit var configureViewKiosk: ConfigureView
    private lateinit var configureViewScanReceiptCode: ConfigureView
    private lateinit var tvTitle: MenuTextView
    /**
     * Assigned in init after initViews; the click lambdas read this property only when a click
     * happens, by which time it is set.
     */
    private var viewModel: CollectPointsViewModel

    init {
        initViews()

        viewModel = CollectPointsViewModel(
            StringResourceManager.get(),
            MenuCoreModule.get()
        )
        // Called before any observer exists; LiveData keeps the latest value and hands it to each
        // observer once it is registered with an active owner, so data set here still reaches the
        // views.
        viewModel.initData()
    }

    private fun initViews() {
        // Passing this as root attaches the layout's children to this LinearLayout, so rootView is
        // this view and the lookups below search its new children.
        val rootView = inflate(context, R.layout.overlay_collect_points, this)
        // The panel fills its parent's width and takes only the height its content needs.
        layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        tvTitle = rootView.findViewById(R.id.tvTitle)
        tvTitle.setTextViewStyle(1)

        configureViewKiosk = rootView.findViewById(R.id.view_configure_kiosk)
        configureViewKiosk.setCardBackground(null)
        configureViewKiosk.setStyle(1)

        configureViewCashRegister = rootView.findViewById(R.id.view_configure_cash_register)
        configureViewCashRegister.setCardBackground(null)
        configureViewCashRegister.setStyle(1)
        configureViewCashRegister.setOnClickListener {
            viewModel.clickOnCashRegister()
        }
        configureViewKiosk.setOnClickListener {
            viewModel.clickOnKiosk()
        }

        configureViewScanReceiptCode = rootView.findViewById(R.id.view_configure_scan_receipt)
        configureViewScanReceiptCode.setStyle(1)
        configureViewScanReceiptCode.setCardBackground(null)
        configureViewScanReceiptCode.setOnClickListener {
            viewModel.clickOnScanReceiptCode()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Null when no ancestor has a lifecycle owner set in the view tree; then no observer is
        // added, and titles, icons and start events never reach the views.
        val lifecycleOwner = findViewTreeLifecycleOwner()
        if (lifecycleOwner != null) {
            viewModel.titleText.observe(lifecycleOwner, Observer {
                tvTitle.text = it
            })
            viewModel.showKiosk.observe(lifecycleOwner, Observer {
                // Only true changes visibility; false leaves whatever visibility the layout gave
                // the card.
                if (it) {
                    configureViewKiosk.visibility = View.VISIBLE
                }
            })
            viewModel.showPOS.observe(lifecycleOwner, Observer {
                if (it) {
                    configureViewCashRegister.visibility = View.VISIBLE
                }
            })
            viewModel.cvKioskDesc.observe(lifecycleOwner, Observer {
                configureViewKiosk.setDescription(it)
            })
            viewModel.cvKioskTitle.observe(lifecycleOwner, Observer {
                configureViewKiosk.setTitle(it)
            })
            viewModel.cvPosDesc.observe(lifecycleOwner, Observer {
                configureViewCashRegister.setDescription(it)
            })
            viewModel.cvPosTitle.observe(lifecycleOwner, Observer {
                configureViewCashRegister.setTitle(it)
            })
            viewModel.cvPosIcon.observe(lifecycleOwner, Observer {
                // The cash register icon combines a brand asset looked up by name with the
                // drawable resource the view model names.
                configureViewCashRegister.setIconDrawable(
                    BrandResourceManager.get().getAsset(context,
                        "offline_coupon"), ResourceManager.getDrawableResource(context, it))
            })
            viewModel.cvKioskIcon.observe(lifecycleOwner, Observer {
                configureViewKiosk.setIconDrawable(
                    BrandResourceManager.get().getAsset(context,
                        "kiosk_coupon"), ResourceManager.getDrawableResource(context, it))
            })
            // The emitted value is ignored; each emission simply calls the subclass hook.
            viewModel.onStartLoyaltyCardCashRegister.observe(lifecycleOwner, Observer {
                onStartLoyaltyCardCashRegister()
            })
            viewModel.onStartLoyaltyCardKiosk.observe(lifecycleOwner, Observer {
                onStartLoyaltyCardKiosk()
            })
            viewModel.showScanReceipt.observe(lifecycleOwner, Observer {
                if (it) {
                    configureViewScanReceiptCode.visibility = View.VISIBLE
                }
            })
            viewModel.cvScanReceiptCodeTitle.observe(lifecycleOwner, Observer {
                configureViewScanReceiptCode.setTitle(it)
            })
            viewModel.cvScanReceiptCodeDesc.observe(lifecycleOwner, Observer {
                configureViewScanReceiptCode.setDescription(it)
            })
            viewModel.scanCodeImage.observe(lifecycleOwner, Observer {
                // Unlike the other two cards, this icon takes only the drawable resource, with no
                // brand asset.
                configureViewScanReceiptCode.setIconDrawable(
                    ResourceManager.getDrawableResource(context, it))
            })
            viewModel.onStartReceiptCodeScanner.observe(lifecycleOwner, Observer {
                onStartReceiptCodeScanner()
            })
        }
    }

    /**
     * Subclasses decide what each start event does; LiveData calls these hooks on the main thread.
     */
    abstract fun onStartLoyaltyCardCashRegister()

    abstract fun onStartLoyaltyCardKiosk()

    abstract fun onStartReceiptCodeScanner()
}
