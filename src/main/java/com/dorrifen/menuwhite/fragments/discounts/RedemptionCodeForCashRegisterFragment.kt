/*
 * Shows a redemption code for a cash register as a barcode or QR image, with a countdown, and
 * fills its views from a view model's LiveData. onCreate passes the fragment arguments to the view
 * model. onCreateView inflates and styles the views, and onViewCreated subscribes observers that
 * write into them. The countdown keeps its deadline in timerEndMillis, so onPause can cancel it
 * and onResume can restart it from the time still left. The companion builds the argument bundle
 * for either a discount or a credit amount.
 */
package com.dorrifen.menuwhite.fragments.discounts

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import com.google.zxing.BarcodeFormat
import com.dorrifen.menuwhite.ErrorHelper
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.extensions.getDpToPx
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.BarcodeUtils
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.menuwhite.viewmodels.discounts.RedemptionCodeForCashRegisterViewModel
import com.dorrifen.menuwhite.viewmodels.discounts.RedemptionCodeForCashRegisterViewModelFactory
import com.dorrifen.menuwhite.views.MenuProgressBar
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.menuwhite.views.elements.imageview.MenuImageView
import com.dorrifen.menuwhite.views.elements.imageview.MenuNetworkImageView
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.sdk.models.Discount
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.modules.modulesmodels.comresponses.DiscountRedeemResponse
import java.util.Locale

class RedemptionCodeForCashRegisterFragment : BaseFragment() {
    private lateinit var couponImage: MenuNetworkImageView
    lateinit var couponTimer: MenuTextView
    private lateinit var couponTimerDesc: MenuTextView
    private lateinit var couponTitle: MenuTextView
    private lateinit var progressBar: MenuProgressBar
    private lateinit var barcodeImageHolder: LinearLayout
    private lateinit var scanInstructionsMessage: MenuTextView
    private lateinit var barcodeNumber: MenuTextView
    private lateinit var barcodeImage: MenuImageView
    private lateinit var cancelButton: MenuButton
    /**
     * Current countdown; stays null until the view model first emits a timer value, and onResume
     * only restarts when this is set.
     */
    private var timer: CountDownTimer? = null
    /**
     * Deadline on the SystemClock.elapsedRealtime scale, which keeps counting while the fragment
     * is paused.
     */
    private var timerEndMillis: Long = 0L

    /**
     * Built on first access, which is onCreate, since onCreate runs before onCreateView. It is
     * scoped to this fragment, and requireActivity throws if the fragment is not attached.
     */
    private val viewModel by lazy {
        val viewModelFactory: ViewModelProvider.Factory =
            RedemptionCodeForCashRegisterViewModelFactory(requireActivity().application, stringResources, coreModule)
        ViewModelProvider(this, viewModelFactory)[RedemptionCodeForCashRegisterViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewModel.hasImage()
        return initView(inflater.inflate(R.layout.fragment_use_credit_on_cash_register, container, false))
    }

    /**
     * The whole arguments bundle goes to the view model before any view exists, so the observers
     * set up later can receive values it already posted.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.onAttach(arguments)
        viewModel.onCreate()
    }

    /**
     * Switches between two layouts. With no image, the action-bar overlay is transparent, the
     * image is hidden and the title gets a fixed 88dp top margin. Otherwise the image is sized by
     * handleCouponImage.
     */
    private fun setActionAndStatusBar(noImages: Boolean) {
        popupCordinator.setLeftActionbarButtonColorOverlay(if (noImages) Color.TRANSPARENT else ResourceManager.getBackgroundDefault(
            context
        ))
        popupCordinator.setStatusbarStyle(noImages)
        couponImage.visibility = if (noImages) View.GONE else View.VISIBLE
        if (noImages) {
            // The cast requires couponTitle's parent to be a LinearLayout.
            val layoutParams = couponTitle.layoutParams as LinearLayout.LayoutParams
            layoutParams.topMargin = 88.getDpToPx()
            couponTitle.layoutParams = layoutParams
        } else {
            handleCouponImage()
        }
    }

    /**
     * Assigns every lateinit view field, so it must finish before observeViewModel writes to any
     * of them.
     */
    private fun initView(view: View): View {
        view.setBackgroundColor(ResourceManager.getBackgroundDefault(context))
        popupCordinator.setStatusbarColor(Color.TRANSPARENT)
        progressBar = view.findViewById(R.id.progress_bar)

        couponImage = view.findViewById(R.id.coupon_img)
        couponTitle = view.findViewById(R.id.coupon_title)
        couponTitle.setTextViewStyle(1)

        couponTimer = view.findViewById(R.id.coupon_timer)
        couponTimer.setTextViewStyle(0)

        couponTimerDesc = view.findViewById(R.id.coupon_timer_desc)
        couponTimerDesc.setTextViewStyle(16)
        couponTimerDesc.setTextColor(ResourceManager.getFontDefaultColor80(context))

        barcodeImageHolder = view.findViewById(R.id.barcode_image_holder)
        barcodeImageHolder.background = getBarcodeBackground()
        barcodeImage = view.findViewById(R.id.image_bar_code)
        barcodeNumber = view.findViewById(R.id.barcode_number)
        barcodeNumber.setTextViewStyle(27)

        scanInstructionsMessage = view.findViewById(R.id.scan_instructions_message)
        scanInstructionsMessage.setTextViewStyle(7)


        cancelButton = view.findViewById(R.id.cancel_button)
        cancelButton.setButtonSecondary()
        cancelButton.setTitle(getString("cancel"))
        cancelButton.setButtonTitleColor(ResourceManager.getFontDefaultColor(context))

        return view

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
    }

    /**
     * Observing with viewLifecycleOwner removes the observers when the view is destroyed, so a
     * recreated view gets one fresh set rather than duplicates.
     */
    private fun observeViewModel() {
        viewModel.noImage.observe(viewLifecycleOwner) {
            setActionAndStatusBar(it)
        }
        viewModel.title.observe(viewLifecycleOwner) {
            couponTitle.text = it
        }
        viewModel.timerDesc.observe(viewLifecycleOwner) {
            couponTimerDesc.text = it
        }
        viewModel.scanInstructionsMessage.observe(viewLifecycleOwner) {
            scanInstructionsMessage.text = it
        }
        viewModel.cancelButtonVisible.observe(viewLifecycleOwner) {
            cancelButton.visibility = it
        }
        viewModel.redemptionCode.observe(viewLifecycleOwner) {
            barcodeNumber.text = it
            // Expects a non-null code; a null value throws a NullPointerException here.
            barcodeImage.setImageBitmap(createImage(it!!))
        }
        viewModel.timer.observe(viewLifecycleOwner) {
            // Each emitted value is the number of milliseconds left.
            startTimer(it)
        }
        viewModel.couponImage.observe(viewLifecycleOwner) {
            couponImage.setImageUrlCenterFit(it, false)
        }
        // The emitted value is ignored; any emission hides the progress bar.
        viewModel.hideProgressbar.observe(viewLifecycleOwner) {
            progressBar.visibility = View.GONE
        }
        viewModel.onError.observe(viewLifecycleOwner) {
            // The callback passed to the handler navigates back out of this screen.
            ErrorHelper.handleError(context, it) { activity?.onBackPressed() }
        }
    }

    /**
     * Rounded 8dp rectangle with only a stroke in the default line colour and no fill.
     */
    private fun getBarcodeBackground(): Drawable {
        val gBackground = GradientDrawable()
        gBackground.shape = GradientDrawable.RECTANGLE
        gBackground.cornerRadius = Utils.convertDpToPx(context, 8f).toFloat()
        gBackground.setStroke(
            resources.getDimensionPixelSize(R.dimen.stroke_height),
            ResourceManager.getLineDefault(context)
        )
        return gBackground
    }

    // Barcodes span the screen width; QR codes are a fixed square
    private fun createImage(textValue: String): Bitmap? {
        // Example on a 1080px-wide screen at density 3, where 24dp is 72px: screenWidth is 936. A
        // barcode is then 864 by 312 px, and a QR code is 450 by 450 px.
        val screenWidth = Utils.getScreenWidth() - 24.getDpToPx() * 2
        val textFieldAndTopPaddingHeight = 80.getDpToPx() + 24.getDpToPx()
        // Only an exact "barcode" value selects CODE_128; any other cardCodeType produces a QR
        // code.
        return BarcodeUtils.encodeAsBitmap(
            textValue, if (MenuCoreModule.get()
                    .cardCodeType == "barcode"
            ) BarcodeFormat.CODE_128 else BarcodeFormat.QR_CODE,
            if (MenuCoreModule.get()
                    .cardCodeType == "barcode"
            ) screenWidth - 12.getDpToPx() * 2 else 150.getDpToPx(),
            if (MenuCoreModule.get()
                    .cardCodeType == "barcode"
            ) textFieldAndTopPaddingHeight else 150.getDpToPx()
        )
    }

    /**
     * Applies the rectangle shape and hero overlay right away but sets the height only at the
     * first layout.
     */
    private fun handleCouponImage() {
        couponImage.setRectangleShapeImage()
        couponImage.useHeroOverlay()
        couponImage.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Height is two thirds of the screen width, for example 1080 / 1.5 = 720 px.
                couponImage.layoutParams.height = (Utils.getScreenWidth() / 1.5).toInt()
                // Removing itself keeps the height from being reset on every later layout pass.
                couponImage.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    /**
     * Stores the deadline before starting, so onResume can work out the time left however long the
     * pause lasted.
     */
    private fun startTimer(millisRemaining: Long) {
        timerEndMillis = SystemClock.elapsedRealtime() + millisRemaining
        timer = object : CountDownTimer(millisRemaining, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                val totalSeconds = millisUntilFinished / 1000
                // Formats as minutes:seconds, for example 125000 ms is 125 s, shown as "02:05".
                // Above 99 minutes the minutes field grows past two digits.
                couponTimer.text = String.format(Locale.getDefault(), "%02d:%02d", totalSeconds / 60, totalSeconds % 60)
            }

            // Nothing happens at the end, so the last ticked value stays on screen.
            override fun onFinish() {}
        }.also { it.start() }
    }

    override fun onPause() {
        // Stops ticks from writing to couponTimer while the fragment is paused; the countdown
        // restarts from the remaining time in onResume.
        timer?.cancel()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Only acts once a countdown has been started. The cancel covers a timer that is still
        // running.
        timer?.let {
            it.cancel()
            // Example: a deadline of 100000 read at 70000 leaves 30000 ms, so a fresh 30-second
            // countdown starts.
            val remaining = timerEndMillis - SystemClock.elapsedRealtime()
            // Once the deadline has passed, no timer restarts and the display keeps its last text.
            if (remaining > 0) startTimer(remaining)
        }
    }

    /**
     * Both factories put everything into arguments, which onCreate passes whole to the view model.
     */
    companion object {
        fun newInstance(
            discount: Discount?,
            discountRedeemResponse: DiscountRedeemResponse?
        ): RedemptionCodeForCashRegisterFragment {
            val args = Bundle()
            args.putParcelable("bundle_discount_object", discount)
            args.putParcelable("bundle_discount_redeem_object", discountRedeemResponse)
            val fragment = RedemptionCodeForCashRegisterFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Credit variant: stores the amount instead of a Discount and sets two flags to true that
         * the discount variant never sets.
         */
        fun newInstance(
            creditsForReferredFriend: Double,
            discountRedeemResponse: DiscountRedeemResponse?
        ): RedemptionCodeForCashRegisterFragment {
            val args = Bundle()
            args.putDouble("bundle_credit_amount", creditsForReferredFriend)
            args.putParcelable("bundle_discount_redeem_object", discountRedeemResponse)
            args.putBoolean("bundle_use_credit", true)
            args.putBoolean("bundle_is_from_create_order", true)
            val fragment = RedemptionCodeForCashRegisterFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
