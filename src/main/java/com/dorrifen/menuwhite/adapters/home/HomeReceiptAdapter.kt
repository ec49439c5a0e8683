/*
 * Shows a list of receipts as rounded cards on the home screen, with one DefaultVenueView per
 * receipt. Each card is built in onCreateViewHolder with a fixed width and a minimum height.
 * Binding runs through handleReceiptViewType into prepareCardData, which fills title, info,
 * description and tag only when the HomeConfig list flags allow it. getTag then chooses either a
 * status tag or the reorder link. Taps are forwarded to the coordinator, so with a null
 * coordinator they do nothing. All text comes from the StringResourceManager fetched once in init.
 */
package com.dorrifen.menuwhite.adapters.home

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.coordinators.BaseCoordinator
import com.dorrifen.menuwhite.modelenums.OrderTypeEnum
import com.dorrifen.menuwhite.utils.CurrencyUtils
import com.dorrifen.menuwhite.utils.HomeConfig
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.menuwhite.views.molecules.venueviews.DefaultVenueView
import com.dorrifen.sdk.models.Images
import com.dorrifen.sdk.models.OrderStatus
import com.dorrifen.sdk.models.OrderType
import com.dorrifen.sdk.models.PaymentStatus
import com.dorrifen.sdk.models.receipt.Receipt
import com.dorrifen.sdk.resources.StringResourceManager
import com.dorrifen.sdk.resources.StringResourceParameter

class HomeReceiptAdapter(
    private val config: HomeConfig?,
    private val receipts: List<Receipt>,
    private val coordinator: BaseCoordinator?
) : RecyclerView.Adapter<HomeReceiptAdapter.ViewHolder>() {
    /**
     * Declared without an initializer and set in the init block, so it is ready before any bind
     * uses it.
     */
    private var resources: StringResourceManager
    /**
     * Minimum card height in dp, converted to pixels in getCardLayout.
     */
    private var minimalViewHeight = 140f

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val ctx = parent.context
        /**
         * viewType is ignored, so every row gets the same card layout.
         */
        val cardLayout = getCardLayout(ctx)
        return ViewHolder(cardLayout)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        handleReceiptViewType(holder, position)
    }

    override fun getItemCount(): Int {
        return receipts.size
    }

    private fun handleReceiptViewType(holder: ViewHolder, position: Int) {
        // The cast only succeeds because onCreateViewHolder builds every item view with
        // getCardLayout.
        val product = holder.itemView as DefaultVenueView
        val item = receipts[position]
        // This description stays only when no receipt is bound; prepareCardData replaces it
        // otherwise.
        product.contentDescription = AccessibilityHandler.get().callback.homeScreenNearestCell
        // The image is hidden again on each bind because holders are reused between positions.
        product.imageview.visibility = View.GONE
        if (item != null) {
            prepareCardData(product, item)
        }
        // The texts may have changed, so layout is requested again for the WRAP_CONTENT height to
        // be remeasured.
        product.requestLayout()
        product.invalidate()
    }

    init {
        resources = StringResourceManager.get()
    }

    private fun prepareCardData(productViewWhite: DefaultVenueView, item: Receipt) {
        setBackground(productViewWhite, productViewWhite.context)
        // With a null config or list, the safe call yields null, null == true is false, and the
        // title, info, description and tag are all cleared.
        if (config?.list?.hasTitle() == true) {
            productViewWhite.setTitle(item.venueInfo.name)
        } else {
            productViewWhite.setTitle(null)
        }
        if (config?.list?.hasInfo() == true) {
            productViewWhite.setInfoText(getDescriptionString(item, productViewWhite))
        } else {
            productViewWhite.setInfoText(null)
        }
        if (config?.list?.hasDescription() == true) {
            // Two items, 2 of Soup and 1 of Bread, give "2 x Soup, 1 x Bread".
            productViewWhite.setDescription(getReceiptItemDescription(item))
        } else {
            productViewWhite.setDescription(null)
        }
        if (config?.list?.hasTag() == true) {
            productViewWhite.setTag(item)
        } else {
            productViewWhite.setTag(null)
        }
        // Only the first order item's image is used, and nothing is set when there are no items.
        getReceiptItemImage(item)?.let {
            productViewWhite.setImageUrl(it.thumbnailMedium)
        }
        // Runs whatever hasTag says, so the status tag or the reorder link is always decided here.
        getTag(productViewWhite, item)
        productViewWhite.setMaxLines(1)
        // The bound receipt can be read back from the view through its tag.
        productViewWhite.tag = item

        productViewWhite.contentDescription = AccessibilityHandler.get().callback.receiptListCell

        // Built again on each bind, so the reorder request carries the receipt id, venue id and
        // order type of the current item.
        productViewWhite.textViewButtonLink.setOnClickListener { v: View? ->
            coordinator?.onOrderAgainClickFromHome(item.id.toInt(),
                item.venueInfo.id.toInt(),
                item.orderType)
        }
        // Tapping anywhere else on the card opens that receipt by its id.
        productViewWhite.setOnClickListener { v: View? ->
            coordinator?.onSelectedReceipt(item.id)
        }
    }

    private fun getReceiptItemImage(receipt: Receipt): Images? {
        // getOrNull(0) returns null for an empty list instead of throwing.
        return receipt.orderItems?.getOrNull(0)?.image
    }

    private fun getReceiptItemDescription(receipt: Receipt): String {
        // An empty item list gives an empty string.
        return receipt.orderItems.joinToString(separator = ", ") {
            "${it.quantity} x ${it.name}"
        }
    }

    private fun getCardLayout(ctx: Context): DefaultVenueView {
        val productViewWhite = DefaultVenueView(ctx)
        // Full screen width minus the horizontal margins on both sides
        val calculatedWidth = Utils.getScreenWidth() - 2 * ctx.resources.getDimensionPixelSize(R.dimen.margin_24)
        val params = LinearLayout.LayoutParams(calculatedWidth, LinearLayout.LayoutParams.WRAP_CONTENT)
        productViewWhite.layoutParams = params
        // At a density of 3, 140 dp becomes 420 px.
        productViewWhite.minimumHeight = Utils.convertDpToPx(ctx, minimalViewHeight).toInt()
        productViewWhite.setDescriptionMaxLines(1)
        productViewWhite.setDividerStyle(3)
        return productViewWhite
    }


    /**
     * getTag never passes two non-null values, so a card shows either a status tag, the reorder
     * link, or neither.
     */
    private fun setTagText(productViewWhite: DefaultVenueView, tagText: String?, buttonText: String?) {
        productViewWhite.setTagText(tagText)
        productViewWhite.setButtonLinkText(buttonText)
    }


    private fun getDescriptionString(orderReceipt: Receipt, productViewWhite: DefaultVenueView): String {
        // getTypeByEnum can return null; the delivery name is then used as the order type text.
        val orderType = OrderTypeEnum.getTypeByEnum(orderReceipt.orderType)
        val name = OrderTypeEnum.DELIVERY.getName()
        return resources.getString("order_type_with_price",
            StringResourceParameter(
                "order_type",
                if (orderType != null) orderType.getName() else name
            ),
            StringResourceParameter(
                "price",
                CurrencyUtils.getFormattedLocalizedCurrency(
                    orderReceipt.total,
                    productViewWhite.context,
                    orderReceipt.venueInfo
                )
            )
        )
    }

    private fun getTag(productViewWhite: DefaultVenueView, item: Receipt) {
        // The first matching branch wins, so an order that is both canceled and refunded shows
        // "cancelled".
        if (item.status == OrderStatus.CANCELED) {
            setTagText(productViewWhite, resources.getString("cancelled"), null)
        } else if (item.paymentInfo.status === PaymentStatus.REFUNDED_PARTIALLY
            || item.paymentInfo.status === PaymentStatus.REFUNDED_FULLY
        ) {
            setTagText(productViewWhite, resources.getString("refunded"), null)
        } else if (item.isExternallyCancelled) {
            setTagText(productViewWhite, resources.getString("tag_cancelled_by_dsp_title"), null)
            // Only the externally cancelled and preparing tags set their own color here.
            productViewWhite.setTagColor(ResourceManager.getFontDefaultColor60(productViewWhite.context))
        } else if (isPreparingStatus(item)) {
            setTagText(productViewWhite, resources.getString("preparing"), null)
            productViewWhite.setTagColor(ResourceManager.getSystemSuccess(productViewWhite.context))
        } else if (item.orderType !== OrderType.Type.CATERING_DELIVERY
            && item.orderType !== OrderType.Type.CATERING_PICKUP) {
            setTagText(productViewWhite, null, resources.getString("reorder_cta"))
        } else {
            setTagText(productViewWhite, null, null)
        }
    }

    /**
     * True only for a non-catering order whose status is SEND_DELAYED, SEND_TRIED or SENT and
     * whose payment is PAID or RESERVED. For example, a SENT delivery with a RESERVED payment
     * counts as preparing.
     */
    private fun isPreparingStatus(item: Receipt) = (item.orderType !== OrderType.Type.CATERING_DELIVERY
            && item.orderType !== OrderType.Type.CATERING_PICKUP
            && (item.status == OrderStatus.SEND_DELAYED
            || item.status == OrderStatus.SEND_TRIED
            || item.status == OrderStatus.SENT)
            && (item.paymentInfo.status === PaymentStatus.PAID || item.paymentInfo.status === PaymentStatus.RESERVED))

    /**
     * A new drawable is built on each bind, with the default background color, the corner radius
     * and a thin dark stroke.
     */
    private fun getRoundedBackground(context: Context): GradientDrawable {
        val shape = GradientDrawable()
        shape.setColor(ResourceManager.getBackgroundDefault(context))
        shape.cornerRadius = context.resources.getDimensionPixelSize(R.dimen.corner_radius).toFloat()
        shape.setStroke(context.resources.getDimensionPixelSize(R.dimen.stroke_height),
            ResourceManager.getLineDark10(context))
        return shape
    }

    private fun setBackground(productViewWhite: View, context: Context) {
        productViewWhite.background = getRoundedBackground(context)
        // Only the top padding is set; the left, right and bottom padding are zero.
        productViewWhite.setPadding(0, context.resources.getDimensionPixelSize(R.dimen.margin_7), 0, 0)
    }
}
