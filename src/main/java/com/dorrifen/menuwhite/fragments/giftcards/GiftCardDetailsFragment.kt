/*
 * Shows the details of one gift card: its image, balance, number, scan code and description, plus
 * actions to add funds, delete the card and open the legal pages. onCreate builds a
 * GiftCardDetailsViewModel from the fragment arguments. initView inflates and styles the views,
 * and onViewCreated then subscribes to the view model's LiveData before calling
 * viewModel.onCreate. The observers write values into the views, and they also store the add-fund
 * URL and the card id in view tags, which the click listeners read back later. Deleting a card
 * shows a confirmation dialog, calls the view model, and finishes the activity once gcDeleted
 * emits.
 */
package com.dorrifen.menuwhite.fragments.giftcards

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.google.zxing.BarcodeFormat
import com.dorrifen.menuwhite.ErrorHelper
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.activities.SettingsActivity
import com.dorrifen.menuwhite.extensions.dpToPx
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.AlertDialogUtils
import com.dorrifen.menuwhite.utils.BarcodeUtils
import com.dorrifen.menuwhite.utils.DrawablesUtil
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.menuwhite.viewmodels.giftcards.GiftCardDetailsViewModel
import com.dorrifen.menuwhite.views.elements.imageview.MenuImageView
import com.dorrifen.menuwhite.views.elements.imageview.MenuNetworkImageView
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.menuwhite.views.molecules.link.LinkView
import com.dorrifen.menuwhite.views.molecules.simpleitemviews.SimpleItemView
import com.dorrifen.sdk.brandresources.BrandResourceManager
import com.dorrifen.sdk.models.gift_cards.GiftCardConfig
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.resources.StringResourceManager
import com.dorrifen.sdk.resources.StringResourceParameter

class GiftCardDetailsFragment : BaseFragment() {
  /**
   * Created in onCreate from requireArguments(), which throws if the fragment was not given
   * arguments, as newInstance does.
   */
  private lateinit var viewModel: GiftCardDetailsViewModel

  // Views
  private lateinit var llCard: LinearLayout
  private lateinit var giftCardImage: MenuNetworkImageView
  private lateinit var tvBalance: MenuTextView
  private lateinit var tvCardNumber: MenuTextView
  private lateinit var ivBarcode: MenuImageView
  private lateinit var tvDescription: MenuTextView
  private lateinit var vAddFunds: SimpleItemView
  private lateinit var lvDelete: LinkView
  private lateinit var tvPrivacyPolicy: MenuTextView
  private lateinit var gcBarcodeContainer: FrameLayout

  /*
   * Lifecycle
   */

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    /*
     * Init ViewModel
     */
    viewModel = GiftCardDetailsViewModel(
      StringResourceManager.get(),
      MenuCoreModule.get(),
      requireArguments()
    )
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return initView(inflater.inflate(R.layout.fragment_gift_card_details, container, false))
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The observers are attached before the view model is started, so they are already in place
    // when it begins producing values.
    observeViewModel()
    viewModel.onCreate()
  }

  /*
   * ViewModel
   */

  private fun observeViewModel() {
    // Each observer is tied to viewLifecycleOwner, so it stops receiving updates once the view is
    // destroyed, even though the view model outlives it.
    viewModel.gcImage.observe(viewLifecycleOwner) { image ->
      giftCardImage.setImageUrlWithErrorHandler(image.thumbnailMedium, true)
    }

    // first is the card number and second is the scan-code type; createImage returns null for a
    // null number, and that null clears the image.
    viewModel.gcNumber.observe(viewLifecycleOwner) { numberPair ->
      ivBarcode.setImageBitmap(createImage(numberPair.first, numberPair.second))
    }

    viewModel.gcAddFundsText.observe(viewLifecycleOwner) { addFunds ->
      vAddFunds.setTitle(addFunds)
    }

    viewModel.gcDescription.observe(viewLifecycleOwner) { description ->
      tvDescription.text = description
    }

    viewModel.gcBalance.observe(viewLifecycleOwner) { balance ->
      tvBalance.text = balance
    }

    viewModel.gcDeleteText.observe(viewLifecycleOwner) { deleteText ->
      lvDelete.setTitle(deleteText)
    }

    // The URL is kept only in the view's tag, and the vAddFunds click listener reads it back with
    // toString().
    viewModel.gcAddFundUrl.observe(viewLifecycleOwner) { url ->
      vAddFunds.tag = url
    }

    viewModel.gcShowAddFund.observe(viewLifecycleOwner) { shouldShow ->
      vAddFunds.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }

    viewModel.gcFormattedNumber.observe(viewLifecycleOwner) { formattedNumber ->
      tvCardNumber.text = formattedNumber
    }

    // The card id is kept in the tag for the delete click listener, which casts it back to Long.
    viewModel.gcId.observe(viewLifecycleOwner) { gcId ->
      lvDelete.tag = gcId
    }

    // The emitted value is not inspected: any emission finishes the host activity through the
    // coordinator.
    viewModel.gcDeleted.observe(viewLifecycleOwner) { deleted ->
      activeCoordinator.finishActivity()
    }

    // The callback passed to ErrorHelper goes back, leaving this screen.
    viewModel.showError.observe(viewLifecycleOwner) { error ->
      ErrorHelper.handleError(context, error) { activity?.onBackPressed() }
    }
  }

  /*
   * View Initialization
   */

  private fun initView(view: View): View {
    view.setBackgroundColor(ResourceManager.getBackgroundPoop(context))

    llCard = view.findViewById<LinearLayout>(R.id.llCard).apply {
      setBackgroundColor(ResourceManager.getBackgroundDefault(this@GiftCardDetailsFragment.context))
    }

    // The layout id is spelled giftCartImage, and it must match the layout as written.
    giftCardImage = view.findViewById(R.id.giftCartImage)

    tvBalance = view.findViewById<MenuTextView>(R.id.tvBalance).apply {
      setTextViewStyle(0)
    }

    tvCardNumber = view.findViewById<MenuTextView>(R.id.tvCardNumber).apply {
      setTextViewStyle(3)
      setTextColor(ResourceManager.getFontDefaultColor80(this@GiftCardDetailsFragment.context))
    }

    ivBarcode = view.findViewById(R.id.ivBarcode)

    tvDescription = view.findViewById<MenuTextView>(R.id.tvDescription).apply {
      setTextViewStyle(11)
    }

    vAddFunds = view.findViewById<SimpleItemView>(R.id.vAddFunds).apply {
      setBackgroundColor(ResourceManager.getBackgroundDefault(this@GiftCardDetailsFragment.context))
      // The brand asset named "add_fund" and the icon from DrawablesUtil are both handed to
      // setImage.
      setImage(
        BrandResourceManager.get().getAsset(this@GiftCardDetailsFragment.context, "add_fund"),
        DrawablesUtil.getAddFundIcon(this@GiftCardDetailsFragment.context)
      )
      setDividerStyle(2)
      // The tag holds the value from the gcAddFundUrl observer.
      setOnClickListener {
        activeCoordinator.goToGiftCardAddFund(vAddFunds.tag.toString())
      }
    }

    lvDelete = view.findViewById<LinkView>(R.id.lvDelete).apply {
      setBackgroundColor(ResourceManager.getBackgroundDefault(this@GiftCardDetailsFragment.context))
      setOnClickListener {
        // Expects the gcId observer to have already stored a Long in the tag.
        val gcId = lvDelete.tag as Long
        handleDeleteGC(gcId)
      }
    }

    tvPrivacyPolicy = view.findViewById(R.id.tvPrivacyPolicy)
    tvPrivacyPolicy.apply {
      setBackgroundColor(ResourceManager.getBackgroundDefault(this@GiftCardDetailsFragment.context))
      setTextViewStyle(7)
      // getTermsText also sets the movement method on tvPrivacyPolicy, so tvPrivacyPolicy must be
      // assigned before it is called here.
      text = getTermsText()
    }

    gcBarcodeContainer = view.findViewById(R.id.layout_barcode_container)
    gcBarcodeContainer.background = getBarcodeBackground()

    return view
  }

  /*
   * Gift Card Actions
   */

  private fun handleDeleteGC(gcId: Long) {
    // The view model is asked to delete the card only from the dialog's confirm lambda, and the
    // dialog texts are looked up by string keys.
    AlertDialogUtils.TWO_BUTTONS.showAlertDialogTwo(
      context,
      getString("delete_gift_card_dialog_title"),
      getString("delete_giftcard_dialog_desc"),
      getString("delete")
    ) { viewModel.onClickDelete(gcId) }
  }

  /**
   * The bitmap fills the screen width minus 24dp on each side and is 74dp tall. The CODE_128 type
   * gives a barcode another 12dp narrower per side; any other type, including null, gives a 150dp
   * square QR code. For example, at 3px per dp on a 1080px screen, width = 1080 - 144 = 936, so
   * the barcode is 864 by 222px.
   */
  private fun createImage(cardNumber: String?, cardNumberImageType: String?): Bitmap? {
    val width = Utils.getScreenWidth() - 24.dpToPx * 2
    val height = 50.dpToPx + 24.dpToPx
    return cardNumber?.let {
      BarcodeUtils.encodeAsBitmap(
        cardNumber,
        if (cardNumberImageType == GiftCardConfig.GIFT_CARD_SCAN_CODE_TYPE_BARCODE) BarcodeFormat.CODE_128 else BarcodeFormat.QR_CODE,
        if (cardNumberImageType == GiftCardConfig.GIFT_CARD_SCAN_CODE_TYPE_BARCODE) width - 12.dpToPx * 2 else 150.dpToPx,
        if (cardNumberImageType == GiftCardConfig.GIFT_CARD_SCAN_CODE_TYPE_BARCODE) height else 150.dpToPx
      )
    }
  }

  /*
   * UI Helpers
   */

  private fun getTermsText(): Spannable {
    // Both spans share this one Intent; each click overwrites the same extra key with its own page
    // value just before starting SettingsActivity.
    val intent = Intent(activity, SettingsActivity::class.java)
    val tos: ClickableSpan = object : ClickableSpan() {
      override fun onClick(view: View) {
        intent.putExtra(
          "settings_legal_pages",
          "settings_terms"
        )
        startActivity(intent)
      }

      // Keeps the default link drawing but removes the underline; the colour and bold weight come
      // from the separate spans added below.
      override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
      }
    }

    val pp: ClickableSpan = object : ClickableSpan() {
      override fun onClick(view: View) {
        intent.putExtra(
          "settings_legal_pages",
          "settings_privacy"
        )
        startActivity(intent)
      }

      override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
      }
    }

    val tosText = getString("terms_of_service")
    val ppText = getString("privacy_policy")
    // Both link texts are substituted into the label, and every span range is found by indexOf.
    // Each text must therefore appear in the built label, and only its first occurrence is styled.
    val checkLegalInfoLabel = getString(
      "check_legal_info_label",
      StringResourceParameter("terms_of_service", tosText),
      StringResourceParameter("privacy_policy", ppText)
    )
    val spannableString = SpannableString(checkLegalInfoLabel)
    // For example, with the label "See Terms and Privacy" and tosText "Terms", indexOf gives 4, so
    // the span covers characters 4 to 9.
    spannableString.setSpan(
      tos,
      checkLegalInfoLabel!!.indexOf(tosText!!),
      checkLegalInfoLabel.indexOf(tosText) + tosText.length,
      Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    spannableString.setSpan(
      pp,
      checkLegalInfoLabel.indexOf(ppText!!),
      checkLegalInfoLabel.indexOf(ppText) + ppText.length,
      Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    // The colour and bold spans cover exactly the same ranges as the clickable spans, so the links
    // stand out from the rest of the label.
    spannableString.setSpan(
      ForegroundColorSpan(
        ResourceManager.getFontDefaultColor(
          context
        )
      ),
      checkLegalInfoLabel.indexOf(tosText),
      checkLegalInfoLabel.indexOf(tosText) + tosText.length,
      Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    spannableString.setSpan(
      StyleSpan(Typeface.BOLD), checkLegalInfoLabel.indexOf(tosText),
      checkLegalInfoLabel.indexOf(tosText) + tosText.length,
      Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    spannableString.setSpan(
      ForegroundColorSpan(
        ResourceManager.getFontDefaultColor(
          context
        )
      ),
      checkLegalInfoLabel.indexOf(ppText),
      checkLegalInfoLabel.indexOf(ppText) + ppText.length,
      Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    spannableString.setSpan(
      StyleSpan(Typeface.BOLD), checkLegalInfoLabel.indexOf(ppText),
      checkLegalInfoLabel.indexOf(ppText) + ppText.length,
      Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
    tvPrivacyPolicy.movementMethod = LinkMovementMethod.getInstance()

    return spannableString
  }

  private fun getBarcodeBackground(): Drawable {
    // An 8dp rounded rectangle with a stroke in the default line colour and no fill colour set,
    // used as the frame around the scan code.
    val border = GradientDrawable().apply {
      shape = GradientDrawable.RECTANGLE
      cornerRadius = Utils.convertDpToPx(context, 8f)
      setStroke(
        resources.getDimensionPixelSize(R.dimen.stroke_height),
        ResourceManager.getLineDefault(context)
      )
    }
    return border
  }

  companion object {
    /**
     * The key under which newInstance stores the card id in the arguments that onCreate passes to
     * the view model.
     */
    val BUNDLE_GIFT_CARD_ID: String = "bundle_gift_card_id"

    /**
     * Builds the fragment with the card id in its arguments, which onCreate's requireArguments()
     * depends on.
     */
    fun newInstance(giftCardId: Long): GiftCardDetailsFragment {
      val fragment = GiftCardDetailsFragment()
      val bundle = Bundle().apply {
        putLong(BUNDLE_GIFT_CARD_ID, giftCardId)
      }
      fragment.arguments = bundle
      return fragment
    }
  }
}
