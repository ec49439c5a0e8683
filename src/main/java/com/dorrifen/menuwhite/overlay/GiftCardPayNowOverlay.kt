/*
 * Shows one gift card ready to pay with: its image, balance, formatted number, a scannable code, a
 * description and an optional add-funds link. Views are set up while the object is built; the view
 * model, keyed by the card id, is then started. Once the view is attached to a window with a view
 * tree lifecycle owner, each view model value is observed and copied into its view. Subclasses
 * provide the add-funds and error actions. The add-funds URL travels from its observer to the
 * click listener through the link view's tag.
 */
package com.dorrifen.menuwhite.overlay

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.isVisible
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.google.zxing.BarcodeFormat
import com.dorrifen.menuwhite.ErrorHelper
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.extensions.getDpToPx
import com.dorrifen.menuwhite.utils.BarcodeUtils
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.menuwhite.viewmodels.giftcards.GiftCardPayNowOverlayViewModel
import com.dorrifen.menuwhite.views.elements.imageview.MenuImageView
import com.dorrifen.menuwhite.views.elements.imageview.MenuNetworkImageView
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.sdk.models.gift_cards.GiftCardConfig
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.resources.StringResourceManager

@SuppressLint("ViewConstructor")
abstract class GiftCardPayNowOverlay(context: Context, giftCardId: Long): LinearLayout(context) {
    private lateinit var ivGiftCard: MenuNetworkImageView
    private lateinit var tvAmount: MenuTextView
    private lateinit var tvGiftCardNumber: MenuTextView
    private lateinit var flBarcodeContainer: FrameLayout
    private lateinit var ivBarcode: MenuImageView
    private lateinit var tvDescription: MenuTextView
    private lateinit var tvAddFounds: MenuTextView

    /**
     * Declared before the init block, so it already exists when init calls onCreate.
     */
    private var viewModel = GiftCardPayNowOverlayViewModel(StringResourceManager.get(), MenuCoreModule.get(), giftCardId)

    init {
        // Assigns the lateinit views before the view model starts, so none is read unassigned when
        // an observer later updates it.
        initViews()
        viewModel.onCreate()

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // If no lifecycle owner is found, nothing is observed and the views keep their layout
        // defaults.
        findViewTreeLifecycleOwner()?.let {
            viewModel.gcImage.observe(it, {
                ivGiftCard.setImageUrlWithErrorHandler(it?.thumbnailMedium, true)
            })

            viewModel.gcBalance.observe(it, { balance ->
                tvAmount.text = balance
            })

            // The pair holds the raw number and its code type, and createImage turns them into a
            // bitmap. A null number gives a null bitmap, which clears the image.
            viewModel.gcCardNumber.observe(it, { cardNumber ->
                ivBarcode.setImageBitmap(createImage(cardNumber.first, cardNumber.second))
            })

            viewModel.gcFormattedNumber.observe(it, { formattedCardNumber ->
                tvGiftCardNumber.text = formattedCardNumber
            })

            viewModel.gcDescription.observe(it, { description ->
                tvDescription.text = description
            })

            viewModel.gcAddFundString.observe(it, { addFundString ->
                tvAddFounds.text = addFundString
            })

            viewModel.gcShowAddFund.observe(it, { showAddFund ->
                tvAddFounds.isVisible = showAddFund
            })

            // onErrorOccurred is passed as the callback for ErrorHelper to run.
            viewModel.showError.observe(it, { error ->
                ErrorHelper.handleError(context, error) { onErrorOccurred() }
            })

            // The tag is read only inside the click listener, so a URL published later still takes
            // effect on the next click.
            viewModel.gcAddFundsUrl.observe(it, { url ->
                tvAddFounds.tag = url
            })
        }
    }

    private fun initViews() {
        val rootView = inflate(context, R.layout.overlay_gift_card_pay_now, this)
        // Full parent width, with a height that wraps the inflated content.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        ivGiftCard = rootView.findViewById(R.id.iv_gift_card)
        tvAmount = rootView.findViewById(R.id.tv_amount)
        tvAmount.setTextViewStyle(0)
        tvGiftCardNumber = rootView.findViewById(R.id.tv_gift_card_number)
        tvGiftCardNumber.setTextViewStyle(16)
        tvGiftCardNumber.setTextColor(ResourceManager.getFontDefaultColor80(context))
        flBarcodeContainer = rootView.findViewById(R.id.layout_barcode_container)
        // A rounded, outlined rectangle frames the code image.
        flBarcodeContainer.background = getBarcodeBackground()
        ivBarcode = rootView.findViewById(R.id.barcode_image)
        tvDescription = rootView.findViewById(R.id.tv_scan_barcode_text)
        tvDescription.setTextViewStyle(11)
        tvAddFounds = rootView.findViewById(R.id.tv_add_funds)
        tvAddFounds.setTextViewStyle(13)
        tvAddFounds.setOnClickListener {
            // The tag holds the URL once published; until then a click does nothing.
            tvAddFounds.tag?.let { onClickAddFund(it.toString()) }
        }
    }

    // Barcodes span the screen width minus margins; QR codes use a fixed square size.
    private fun createImage(cardNumber: String?, cardNumberImageType: String?): Bitmap? {
        // This is the screen width less 24 dp on each side. A CODE_128 barcode removes another 12
        // dp per side, so it ends up 72 dp narrower than the screen.
        val barcodeWidth = Utils.getScreenWidth() - 24.getDpToPx() * 2
        // For a barcode this 74 dp value is used as the height.
        val qrCodeSize = 50.getDpToPx() + 24.getDpToPx()
        // A null number skips encoding and returns null.
        return cardNumber?.run {
            // Only the barcode type selects CODE_128. Any other type, null included, gives a 150
            // by 150 dp QR code.
            BarcodeUtils.encodeAsBitmap(
                this,
                if (cardNumberImageType == GiftCardConfig.GIFT_CARD_SCAN_CODE_TYPE_BARCODE) BarcodeFormat.CODE_128 else BarcodeFormat.QR_CODE,
                if (cardNumberImageType == GiftCardConfig.GIFT_CARD_SCAN_CODE_TYPE_BARCODE) barcodeWidth - 12.getDpToPx() * 2 else 150.getDpToPx(),
                if (cardNumberImageType == GiftCardConfig.GIFT_CARD_SCAN_CODE_TYPE_BARCODE) qrCodeSize else 150.getDpToPx(),
            )
        }
    }

    private fun getBarcodeBackground(): Drawable = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        // Corners are 8 dp, and the stroke uses the stroke_height dimension with the default line
        // color.
        cornerRadius = Utils.convertDpToPx(context, 8f)
        setStroke(
            resources.getDimensionPixelSize(R.dimen.stroke_height),
            ResourceManager.getLineDefault(context)
        )
    }

    /**
     * Called with the tag's text when the add-funds link is clicked.
     */
    abstract fun onClickAddFund(url: String)
    /**
     * Run through ErrorHelper whenever showError emits.
     */
    abstract fun onErrorOccurred()
}
