/*
 * Builds an overlay that offers three ways to use credits: in the mobile app, at a kiosk, or at a
 * cash register. Each card's click goes to UseCreditsViewModel. The overlay observes the view
 * model's LiveData once it is attached to a window, fills in the card texts, icons and visibility
 * from it, and passes navigation events to abstract hooks that subclasses implement. The order
 * matters: views are bound first, then the view model is created and loaded, and observers are
 * added on attach.
 */
package com.dorrifen.menuwhite.overlay

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.data.DialogData
import com.dorrifen.menuwhite.utils.AlertDialogUtils
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.viewmodels.usecredit.UseCreditsViewModel
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.menuwhite.views.molecules.configure.ConfigureView
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.resources.StringResourceManager

/**
 * isOrderingFlow is a var and is read only when the mobile-app event fires, so a subclass can
 * change it after construction.
 */
abstract class UseCreditOverlay(context: Context, var isOrderingFlow: Boolean) :
    LinearLayout(context) {

    private lateinit var viewModel: UseCreditsViewModel

    private lateinit var tvTitle: MenuTextView
    private lateinit var useInMobileApp: ConfigureView
    private lateinit var useAtKiosk: ConfigureView
    private lateinit var useAtCashRegister: ConfigureView

    /**
     * The click lambdas read viewModel only when a click happens, so it is fine to bind views
     * before viewModel is assigned.
     */
    init {
        initViews()

        val resourceManager = StringResourceManager.get()
        viewModel = UseCreditsViewModel(resourceManager, MenuCoreModule.get())
        // Data loaded here reaches the views only after onAttachedToWindow adds observers, because
        // LiveData hands its latest value to a new active observer.
        viewModel.initData()
    }

    private fun initViews() {
        // Passing this as root attaches the layout's children directly to this LinearLayout, and
        // the returned view is this overlay.
        val inflate = inflate(context, R.layout.overlay_collect_points, this)
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        tvTitle = inflate.findViewById(R.id.tvTitle)
        tvTitle.setTextViewStyle(1)

        // Each field is bound to the view ID written here, so changing an ID changes which card
        // sends which click.
        useInMobileApp = inflate.findViewById(R.id.view_configure_kiosk)
        useInMobileApp.setCardBackground(null)
        useInMobileApp.setOnClickListener {
            viewModel.clickOnUseInMobileApp()
        }

        useAtKiosk = inflate.findViewById(R.id.view_configure_cash_register)
        useAtKiosk.setCardBackground(null)
        useAtKiosk.setStyle(1)
        useAtKiosk.setOnClickListener {
            viewModel.clickOnUseAtKiosk()
        }

        useAtCashRegister = inflate.findViewById(R.id.view_configure_scan_receipt)
        useAtCashRegister.setStyle(1)
        useAtCashRegister.setCardBackground(null)
        useAtCashRegister.setOnClickListener {
            viewModel.clickOnUseAtCashRegister()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // With no lifecycle owner in the view tree, no observer is added, and the cards keep their
        // layout defaults. Observers are added again on every attach.
        findViewTreeLifecycleOwner()?.let {

            viewModel.titleText.observe(it, Observer { tvTitle.text = it })
            viewModel.useInMobileAppButtonStyle.observe(it, Observer { useInMobileApp.setStyle(it) })
            // A false value changes nothing, so a card stays as the layout sets it until a true
            // value arrives.
            viewModel.showUseInMobileApp.observe(it, Observer { if (it) useInMobileApp.visibility = View.VISIBLE })
            viewModel.showUseAtKiosk.observe(it, Observer { if (it) useAtKiosk.visibility = View.VISIBLE })
            viewModel.showUseAtCashRegister.observe(it, Observer { if (it) useAtCashRegister.visibility = View.VISIBLE })
            viewModel.useInMobileAppTitle.observe(it, Observer {
                useInMobileApp.setTitle(it)

                // setTitle still receives the null, and only then is the title view hidden.
                if (it == null) {
                    useInMobileApp.setTitleGone()
                }
            })
            viewModel.useInMobileAppDesc.observe(it, Observer { useInMobileApp.setDescription(it) })
            viewModel.useInMobileAppIcon.observe(it, Observer { useInMobileApp.setIconDrawable(ResourceManager.getDrawableResource(context, it)) })

            viewModel.useAtKioskTitle.observe(it, Observer { useAtKiosk.setTitle(it) })
            viewModel.useAtKioskDesc.observe(it, Observer { useAtKiosk.setDescription(it) })
            viewModel.useAtKioskIcon.observe(it, Observer { useAtKiosk.setIconDrawable(ResourceManager.getDrawableResource(context, it)) })

            viewModel.useAtCashRegisterTitle.observe(it, Observer { useAtCashRegister.setTitle(it) })
            viewModel.useAtCashRegisterDesc.observe(it, Observer { useAtCashRegister.setDescription(it) })
            viewModel.useAtCashRegisterIcon.observe(it, Observer { useAtCashRegister.setIconDrawable(ResourceManager.getDrawableResource(context, it)) })

            // These events trigger subclass navigation. The values they carry are ignored.
            viewModel.onStartUseAtKiosk.observe(it, Observer { onStartUseOnKiosk() })
            viewModel.onStartUseAtMobileApp.observe(it, Observer { onStartUseInMobileApp(isOrderingFlow) })
            viewModel.onStartUseAtCashRegister.observe(it, Observer { onStartUseAtCashRegister() })
            viewModel.onStartEmptyPopup.observe(it, Observer { onStartEmptyCartPopup() })
            viewModel.onStartNoCreditPopup.observe(it, Observer { onStartNoCreditPopup() })

            viewModel.showWarningDialog.observe(it, Observer { showDialog(it) })
        }
    }

    /**
     * Only the title and message of DialogData are used, shown in a one-button alert.
     */
    private fun showDialog(dialogData: DialogData) {
        AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(
            context,
            dialogData.title,
            dialogData.message
        )
    }

    /**
     * Subclasses implement these hooks to act on each event from the view model.
     */
    abstract fun onStartUseOnKiosk()

    abstract fun onStartUseInMobileApp(isOrderingFlow: Boolean)

    abstract fun onStartUseAtCashRegister()

    abstract fun onStartEmptyCartPopup()

    abstract fun onStartNoCreditPopup()
}
