/*
 * Shows three loyalty-code options (use at kiosk, use at cash register, scan receipt) and binds
 * them to a ScanLoyaltyCodeViewModel. Construction inflates the layout, styles each option and
 * routes its click to a view-model method, then builds the view model and calls initData. Once
 * attached to a window, the view observes the view model's values for the title, each option's
 * visibility, title and description, and three start events. Each start event calls one abstract
 * hook, so a subclass reacts to a click only after it passes through the view model.
 */
package com.dorrifen.menuwhite.overlay

import android.content.Context
import android.widget.LinearLayout
import androidx.core.view.isVisible
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.viewmodels.loyalty.ScanLoyaltyCodeViewModel
import com.dorrifen.menuwhite.views.elements.dividerview.DividerView
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.menuwhite.views.molecules.configure.ConfigureView
import com.dorrifen.sdk.brandresources.BrandResourceManager
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.resources.StringResourceManager

abstract class ScanLoyaltyCodeOverlay (context: Context): LinearLayout(context) {
    /**
     * Assigned in init only after initViews has run; the click lambdas set up in initViews read it
     * only when a click happens.
     */
    private val viewModel: ScanLoyaltyCodeViewModel

    private lateinit var tvTitle: MenuTextView
    private lateinit var scanAtKiosk: ConfigureView
    private lateinit var scanAtCashRegister: ConfigureView
    private lateinit var scanReceipt: ConfigureView
    private lateinit var divider: DividerView

    /**
     * These hooks are called only from the start-event observers, so they fire only while the view
     * is attached and has a lifecycle owner.
     */
    abstract fun onStartUseOnKiosk()
    abstract fun onStartUseAtCashRegister()
    abstract fun onStartScanReceipt()

    init {
        // Views are looked up first so the lateinit fields exist before anything can touch them.
        initViews()

        viewModel = ScanLoyaltyCodeViewModel(
            StringResourceManager.get(),
            MenuCoreModule.get()
        )

        // Runs before any observer is registered, since observation starts only in
        // onAttachedToWindow.
        viewModel.initData()
    }

    private fun initViews(){
        inflate(context, R.layout.overlay_scan_loyalty_code, this)

        // Full parent width, with height following the inflated content.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        tvTitle = findViewById(R.id.tvTitle)
        tvTitle.setTextViewStyle(1)

        scanAtKiosk = findViewById(R.id.view_configure_kiosk)
        // All three options get the same treatment: no card background, style 1, a click routed to
        // the view model and an icon.
        scanAtKiosk.setCardBackground(null)
        scanAtKiosk.setStyle(1)
        scanAtKiosk.setOnClickListener { viewModel.clickOnUseAtKiosk() }
        // Both the brand asset named kiosk_coupon and the themed drawable from iconKioskCoupon are
        // handed to setIconDrawable.
        scanAtKiosk.setIconDrawable(
            BrandResourceManager.get().getAsset(context, "kiosk_coupon"),
            ResourceManager.getDrawableResource(context, R.attr.iconKioskCoupon)
        )

        scanAtCashRegister = findViewById(R.id.view_configure_cash_register)
        scanAtCashRegister.setCardBackground(null)
        scanAtCashRegister.setStyle(1)
        scanAtCashRegister.setOnClickListener { viewModel.clickOnUseAtCashRegister() }
        scanAtCashRegister.setIconDrawable(
            BrandResourceManager.get().getAsset(context, "offline_coupon"),
            ResourceManager.getDrawableResource(context, R.attr.iconOfflineCoupon)
        )

        scanReceipt = findViewById(R.id.view_configure_scan_receipt)
        scanReceipt.setCardBackground(null)
        scanReceipt.setStyle(1)
        scanReceipt.setOnClickListener { viewModel.clickOnScanReceipt() }
        scanReceipt.setIconDrawable(
            BrandResourceManager.get().getAsset(context, "scan_coupon"),
            ResourceManager.getDrawableResource(context, R.attr.iconScanCoupon)
        )
        divider = findViewById(R.id.divider)

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()


        // With no lifecycle owner in the view tree, the block is skipped and no title, visibility,
        // text or start hook is ever updated.
        findViewTreeLifecycleOwner()?.let { owner ->

            viewModel.titleText.observe(owner) {
                tvTitle.text = it
            }

            viewModel.showUseAtKiosk.observe(owner) {
                scanAtKiosk.isVisible = it
            }
            viewModel.useAtKioskTitle.observe(owner) {
                scanAtKiosk.setTitle(it)
            }
            viewModel.useAtKioskDesc.observe(owner) {
                scanAtKiosk.setDescription(it)
            }
            // The emitted value is ignored; each emission just calls the hook.
            viewModel.onStartUseAtKiosk.observe(owner) {
                onStartUseOnKiosk()
            }

            viewModel.showUseAtCashRegister.observe(owner) {
                scanAtCashRegister.isVisible = it
            }
            viewModel.useAtCashRegisterTitle.observe(owner) {
                scanAtCashRegister.setTitle(it)
            }
            viewModel.useAtCashRegisterDesc.observe(owner) {
                scanAtCashRegister.setDescription(it)
            }
            viewModel.onStartUseAtCashRegister.observe(owner) {
                onStartUseAtCashRegister()
            }

            viewModel.showScanReceipt.observe(owner) {
                scanReceipt.isVisible = it
            }
            viewModel.scanReceiptTitle.observe(owner) {
                scanReceipt.setTitle(it)
            }
            viewModel.scanReceiptDesc.observe(owner) {
                scanReceipt.setDescription(it)
            }
            viewModel.onStartScanReceipt.observe(owner) {
                onStartScanReceipt()
            }

        }
    }
}
