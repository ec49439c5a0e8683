package com.dorrifen.menuwhite.fragments.collectingpoints

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.zxing.BarcodeFormat
import com.dorrifen.menuwhite.ErrorHelper
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.extensions.getDpToPx
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.BarcodeUtils
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.menuwhite.views.MenuProgressBar
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.menuwhite.views.elements.imageview.MenuImageView
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView

/**
 * Shows the customer's identification code, as text and as the card's barcode or QR code, for a
 * cashier or a kiosk to scan.
 */
class LoyaltyCardCodeFragment : BaseFragment() {
    private lateinit var tvTitle: MenuTextView
    private lateinit var codeImage: MenuImageView
    private lateinit var tvCode: MenuTextView
    private lateinit var progressBar: MenuProgressBar
    private lateinit var btnClose: MenuButton

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = initViews(inflater.inflate(R.layout.fragment_loyalty_card_code, container, false))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        coreModule.getIdentificationCode({ response ->
            progressBar.visibility = View.GONE
            tvCode.text = response.identificationCode
            codeImage.setImageBitmap(createImage(response.identificationCode))
        }, { error ->
            progressBar.visibility = View.GONE
            ErrorHelper.handleError(context, error)
        })
    }

    private fun initViews(view: View): View {
        view.setBackgroundColor(ResourceManager.getBackgroundDefault(context))
        tvTitle = view.findViewById(R.id.tvTitle)
        tvTitle.setTextViewStyle(22)
        tvTitle.text = getString(if (arguments?.getBoolean(ARG_KIOSK) == true) "use_discount_on_kiosk_title" else "use_at_cash_register")
        codeImage = view.findViewById(R.id.image_code)
        tvCode = view.findViewById(R.id.tvCode)
        tvCode.setTextViewStyle(27)
        progressBar = view.findViewById(R.id.progress_bar)
        btnClose = view.findViewById(R.id.btnClose)
        btnClose.setStyle(0)
        btnClose.setTitle(getString("close"))
        btnClose.setOnClickListener { activeCoordinator.finishActivity() }
        return view
    }

    // A barcode spans the screen width less the padding; a QR code is a 150 dp square
    private fun createImage(code: String): Bitmap? {
        val barcode = coreModule.cardCodeType == "barcode"
        return BarcodeUtils.encodeAsBitmap(
            code,
            if (barcode) BarcodeFormat.CODE_128 else BarcodeFormat.QR_CODE,
            if (barcode) Utils.getScreenWidth() - 48.getDpToPx() else 150.getDpToPx(),
            if (barcode) 104.getDpToPx() else 150.getDpToPx()
        )
    }

    companion object {
        private const val ARG_KIOSK = "bundle_loyalty_card_kiosk"

        fun newInstance(kiosk: Boolean): LoyaltyCardCodeFragment {
            val fragment = LoyaltyCardCodeFragment()
            fragment.arguments = Bundle().apply { putBoolean(ARG_KIOSK, kiosk) }
            return fragment
        }
    }
}
