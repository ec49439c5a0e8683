/*
 * A tip picker that inflates a row of three percentage options plus a custom "other" option,
 * highlights one of them and reports the chosen tip to an ITipsHandler. handleTipsData labels the
 * three options from the first three Property entries and selects the one flagged as default.
 * Clicks on a percentage report it with false and then restyle through
 * handleSelectedDefaultSection. setSelectedTips shows a custom amount in the other option and
 * reports it with true. While coreModule.currentTipValue is not -1.0, handleSelectedDefaultSection
 * always switches to the other option, whatever was requested. The listener only receives these
 * updates if setTipsListener is called before them.
 */
package com.dorrifen.menuwhite.views.molecules.tips

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.fragments.tips.ITipsHandler
import com.dorrifen.menuwhite.utils.CurrencyUtils
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.sdk.models.OrderType
import com.dorrifen.sdk.models.Property
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.resources.StringResourceManager

class AddTipsView : ConstraintLayout {
    /**
     * These labels show whatever percentages sit at list indexes 0, 1 and 2, as set by
     * handleTipsData or setSelectedTips; the numbers in the names are not enforced.
     */
    private var percent10: MenuTextView? = null
    private var percent15: MenuTextView? = null
    private var percent25: MenuTextView? = null
    private var priceTips: MenuTextView? = null
    private var tipsInfo: MenuTextView? = null
    private var tipsWholeAmount: MenuTextView? = null
    private lateinit var otherContainer: RelativeLayout
    private var checkIcon: ImageButton? = null
    /**
     * This is the source of the three options; the click handlers do nothing while it is null.
     */
    private var propertyArrayList: ArrayList<Property>? = null
    /**
     * Set to true when the custom option is shown and cleared by percentage clicks; it is exposed
     * through isOtherTipsAmountSelected.
     */
    private var otherTipsAmountSelected = false
    /**
     * Becomes true on the first selection and is never reset here; once it is true, handleTipsData
     * ignores any new list.
     */
    private var isDefaultTipsSelected = false
    private lateinit var coreModule: MenuCoreModule
    private var listener: ITipsHandler? = null
    /**
     * Holds the formatted amount without a currency symbol, written by setTipsAmountData and read
     * by getWholeTipAmount.
     */
    private var tipValue: String? = ""
    /**
     * The percentage of the property flagged as default; it stays 0 if none is flagged, so
     * getDefaultTipAmount then yields a zero amount.
     */
    private var defaultTipPrecentage = 0

    /**
     * A null context throws here. Every constructor sets coreModule before init, because the
     * handlers wired in init read it.
     */
    constructor(context: Context?) : super(context!!) {
        coreModule = MenuCoreModule.get()
        init(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        coreModule = MenuCoreModule.get()
        init(context)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int
    ) : super(context!!, attrs, defStyleAttr) {
        coreModule = MenuCoreModule.get()
        tipValue = ""
        init(context)
    }

    fun setTipsListener(listener: ITipsHandler) {
        this.listener = listener
    }


    /**
     * Inflates add_tips_section directly into this view and binds the child views; it must run
     * before any other method touches the fields.
     */
    fun init(context: Context?) {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.add_tips_section, this, true)

        percent10 = view.findViewById(R.id.percent10)
        percent10?.setOnClickListener {
            propertyArrayList?.let {
                // Destructuring takes the first component of the Property as the percentage;
                // indexing needs the list to hold at least this many entries.
                val (percentage) = it[0]
                otherTipsAmountSelected = false
                // false tells the handler that this is a percentage rather than a custom amount.
                listener?.onTipUpdate(percentage.toDouble(), false)
                handleSelectedDefaultSection(0)
            }
        }

        percent15 = view.findViewById(R.id.percent15)
        percent15?.setOnClickListener {
            propertyArrayList?.let {
                val (percentage) = it[1]
                otherTipsAmountSelected = false
                listener?.onTipUpdate(percentage.toDouble(), false)
                handleSelectedDefaultSection(1)
            }
        }

        percent25 = view.findViewById(R.id.percent25)
        percent25?.setOnClickListener {
            propertyArrayList?.let {
                val (percentage) = it[2]
                otherTipsAmountSelected = false
                listener?.onTipUpdate(percentage.toDouble(), false)
                handleSelectedDefaultSection(2)
            }
        }
        checkIcon = view.findViewById(R.id.checkIcon)
        otherContainer = view.findViewById(R.id.otherContainer)
        priceTips = view.findViewById(R.id.priceTips)
        // Tapping the other option only restyles the row; the listener is not notified from here.
        otherContainer.setOnClickListener { selectOtherOption() }
        tipsWholeAmount = view.findViewById(R.id.tipsWholeAmount)
        // All accessibility descriptions come from the AccessibilityHandler callback, not from the
        // string resources.
        tipsWholeAmount?.contentDescription = AccessibilityHandler.get().callback.tipValue
        val textViewTitle = view.findViewById<MenuTextView>(R.id.text_view_title)
        textViewTitle.text = StringResourceManager.get().getString("add_tip")
        textViewTitle.contentDescription = AccessibilityHandler.get().callback.tipsTitle
        tipsInfo = view.findViewById(R.id.text_view_info)
        percent10?.contentDescription = AccessibilityHandler.get().callback.firstPercentageOption
        percent15?.contentDescription = AccessibilityHandler.get().callback.secondPercentageOption
        percent25?.contentDescription = AccessibilityHandler.get().callback.thirdPercentageOption
        priceTips?.contentDescription = AccessibilityHandler.get().callback.tipCustomOption
    }

    fun selectOtherOption() {
        handleSelectedDefaultSection(3)
    }


    /**
     * selection 0 to 2 picks a percentage option and 3 picks the custom option; any other value
     * changes no styling.
     */
    private fun handleSelectedDefaultSection(selection: Int) {
        var selection = selection
        // -1.0 is the sentinel for "no tip value yet".
        val hasTipValue = coreModule.currentTipValue != -1.0
        isDefaultTipsSelected = true
        if (hasTipValue) {
            // A tip value already exists, so the custom ("other") option is shown as selected
            val tipsAmount = CurrencyUtils.getFormattedLocalizedCurrencyWithoutCurrency(coreModule.currentTipValue)
            val tips = coreModule.currentOrderType.tips
            setSelectedTips(tipsAmount, tips?.properties)
            selection = 3
        }
        // Each branch paints the chosen option orange with the accent tint and light text, resets
        // the others to gray with the default font color, and finally recomputes the weights
        // because the other option's label may have changed.
        when (selection) {
            0 -> {
                percent10?.setTextColor(ResourceManager.getLightFontColor(context))
                percent10?.setBackgroundResource(R.drawable.orange_tips_background)
                setAccentBackground(percent10)
                percent15?.setBackgroundResource(R.drawable.gray_tips_background)
                percent15?.setTextColor(ResourceManager.getFontDefaultColor(context))
                percent25?.setBackgroundResource(R.drawable.gray_tips_background)
                percent25?.setTextColor(ResourceManager.getFontDefaultColor(context))
                otherContainer.setBackgroundResource(R.drawable.gray_tips_background)
                priceTips?.setTextColor(ResourceManager.getFontDefaultColor(context))
                checkIcon?.visibility = GONE
                // Restores the plain "other" label, replacing any custom amount shown earlier.
                priceTips?.setText(R.string.other)
                handleTipsSize()
            }
            1 -> {
                percent15?.setTextColor(ResourceManager.getLightFontColor(context))
                percent15?.setBackgroundResource(R.drawable.orange_tips_background)
                setAccentBackground(percent15)
                percent10?.setBackgroundResource(R.drawable.gray_tips_background)
                percent10?.setTextColor(ResourceManager.getFontDefaultColor(context))
                percent25?.setBackgroundResource(R.drawable.gray_tips_background)
                percent25?.setTextColor(ResourceManager.getFontDefaultColor(context))
                otherContainer.setBackgroundResource(R.drawable.gray_tips_background)
                priceTips?.setTextColor(ResourceManager.getFontDefaultColor(context))
                checkIcon?.visibility = GONE
                priceTips?.setText(R.string.other)
                handleTipsSize()
            }
            2 -> {
                percent25?.setTextColor(ResourceManager.getLightFontColor(context))
                percent25?.setBackgroundResource(R.drawable.orange_tips_background)
                setAccentBackground(percent25)
                percent10?.setBackgroundResource(R.drawable.gray_tips_background)
                percent10?.setTextColor(ResourceManager.getFontDefaultColor(context))
                percent15?.setBackgroundResource(R.drawable.gray_tips_background)
                percent15?.setTextColor(ResourceManager.getFontDefaultColor(context))
                otherContainer.setBackgroundResource(R.drawable.gray_tips_background)
                priceTips?.setTextColor(ResourceManager.getFontDefaultColor(context))
                checkIcon?.visibility = GONE
                priceTips?.setText(R.string.other)
                handleTipsSize()
            }
            // This branch leaves priceTips text untouched, so it keeps either the amount written
            // by setSelectedTips or the plain label.
            3 -> {
                otherTipsAmountSelected = true
                priceTips?.setTextColor(ResourceManager.getLightFontColor(context))
                otherContainer.setBackgroundResource(R.drawable.orange_tips_background)
                setAccentBackground(otherContainer)
                checkIcon?.visibility = VISIBLE
                percent10?.setBackgroundResource(R.drawable.gray_tips_background)
                percent10?.setTextColor(ResourceManager.getFontDefaultColor(context))
                percent15?.setBackgroundResource(R.drawable.gray_tips_background)
                percent15?.setTextColor(ResourceManager.getFontDefaultColor(context))
                percent25?.setBackgroundResource(R.drawable.gray_tips_background)
                percent25?.setTextColor(ResourceManager.getFontDefaultColor(context))
                handleTipsSize()
            }
        }
    }


    /**
     * The view must be non-null and have a GradientDrawable background, otherwise the cast throws.
     * Callers set the background resource first so that this tints the new drawable.
     */
    private fun setAccentBackground(view: View?) {
        val shape = view?.background as GradientDrawable
        shape.setColor(ResourceManager.getAccentDefault(context))
    }

    fun handleInfoData(coreModule: MenuCoreModule) {
        // Enum constants are singletons, so the identity comparison works; every order type other
        // than FOODSPOT and DELIVERY gets the staff tooltip.
        if (coreModule.currentOrderType.type !== OrderType.Type.FOODSPOT && coreModule.currentOrderType.type !== OrderType.Type.DELIVERY) {
            tipsInfo?.text = StringResourceManager.get().getString("tooltip_staff")
            tipsInfo?.contentDescription = AccessibilityHandler.get().callback.tipsDescription
        } else {
            tipsInfo?.text = StringResourceManager.get().getString("tooltip_courier")
            tipsInfo?.contentDescription = AccessibilityHandler.get().callback.tipsDescription

        }
    }

    // Add default set up...
    fun handleTipsData(propertyArrayList: ArrayList<Property>?) {
        // The list needs at least three entries and is only accepted before the first selection; a
        // later call neither stores nor labels anything.
        if (propertyArrayList != null && propertyArrayList.size > 2 && !isDefaultTipsSelected) {
            this.propertyArrayList = propertyArrayList
            run {
                val property = propertyArrayList[0]
                // If several entries are flagged as default, each one fires an update in turn and
                // the last one wins. For example, with flags at 0 and 2, defaultTipPrecentage
                // takes entry 2's value and option 2 ends up highlighted.
                var (porcentage, default) = property
                val percentageText = "$porcentage%"
                percent10?.text = percentageText
                if (default) {
                    defaultTipPrecentage = porcentage
                    otherTipsAmountSelected = false
                    listener?.onTipUpdate(porcentage.toDouble(), false)
                    handleSelectedDefaultSection(0)
                }
            }
            run {
                val property = propertyArrayList[1]
                var (porcentage, default) = property
                val percentageText = "$porcentage%"
                percent15?.text = percentageText
                if (default) {
                    defaultTipPrecentage = porcentage
                    otherTipsAmountSelected = false

                    listener?.onTipUpdate(porcentage.toDouble(), false)
                    handleSelectedDefaultSection(1)
                }
            }
            run {
                val property = propertyArrayList[2]
                var (porcentage, default) = property
                val percentageText = "$porcentage%"
                percent25?.text = percentageText
                if (default) {
                    defaultTipPrecentage = porcentage

                    otherTipsAmountSelected = false
                    listener?.onTipUpdate(porcentage.toDouble(), false)
                    handleSelectedDefaultSection(2)
                }
            }
        }
    }

    /**
     * The same amount is stored without a currency symbol for getWholeTipAmount and displayed with
     * one in tipsWholeAmount.
     */
    fun setTipsAmountData(amount: Double) {
        val tipsAmount = CurrencyUtils.getFormattedLocalizedCurrencyWithoutCurrency(amount)
        tipValue = tipsAmount
        tipsWholeAmount?.text = CurrencyUtils.getFormattedLocalizedCurrency(amount)
    }

    fun getWholeTipAmount(): String? {
        return tipValue;
    }


    /**
     * An empty amount skips the styling and the listener call, so only the stored list and the
     * percentage labels are updated.
     */
    fun setSelectedTips(tipsAmount: String, propertyArrayList: ArrayList<Property>?) {
        this.propertyArrayList = propertyArrayList
        if (!TextUtils.isEmpty(tipsAmount)) {
            val amountValue = parseTipsAmount(tipsAmount)
            var tips = CurrencyUtils.getFormattedLocalizedCurrency(amountValue)
            tipsWholeAmount?.text = tips
            otherTipsAmountSelected = true
            priceTips?.setTextColor(ResourceManager.getLightFontColor(context))
            otherContainer.setBackgroundResource(R.drawable.orange_tips_background)
            setAccentBackground(otherContainer)
            percent10?.setBackgroundResource(R.drawable.gray_tips_background)
            percent15?.setBackgroundResource(R.drawable.gray_tips_background)
            percent25?.setBackgroundResource(R.drawable.gray_tips_background)
            // The formatter receives the amount multiplied by 100; for example, 2.5 is passed as
            // 250.0.
            priceTips?.text = CurrencyUtils.getFormattedLocalizedCurrencyWithSpace(amountValue * 100)
            checkIcon?.visibility = VISIBLE
            handleTipsSize()
            // true marks this update as a custom amount, unlike the percentage clicks.
            listener?.onTipUpdate(amountValue, otherTipsAmountSelected)
        }
        propertyArrayList?.let {
            // Reads .amount directly instead of destructuring; this also needs at least three
            // entries.
            val percentage = "${it[0].amount}%"
            percent10?.text = percentage
            val percentage15 = "${it[1].amount}%"
            percent15?.text = percentage15
            val percentage25 = "${it[2].amount}%"
            percent25?.text = percentage25
        }
    }

    /**
     * Plain numeric text is returned unchanged. Otherwise the locale separators are normalized:
     * with "." for thousands and "," for decimals, "1.234,5" becomes "1234.5". Text that still
     * fails to parse throws NumberFormatException.
     */
    fun parseTipsAmount(amount: String): Double {
        amount.toDoubleOrNull()?.let { return it }
        val settings = coreModule.country.currencySettings
        return amount.replace(settings.thousandsSeparator, "").replace(settings.decimalSeparator, ".").trim().toDouble()
    }

    private fun handleTipsSize() {
        // The !! throws if priceTips or its text is missing. A label longer than LENGTH, for
        // example 7 characters, widens the other option to weight 1.5 and shrinks the percentages
        // to 0.83; otherwise all four share weight 1.0.
        val tipsTextCount = priceTips?.text?.length!!
        if (tipsTextCount > LENGTH) {
            // The parent must be a LinearLayout for these casts to succeed. Assigning layoutParams
            // again makes the new weight take effect.
            var params: LinearLayout.LayoutParams = otherContainer.layoutParams as LinearLayout.LayoutParams
            params.weight = 1.5f
            otherContainer.layoutParams = params
            params = percent10?.layoutParams as LinearLayout.LayoutParams
            params.weight = 0.83f
            percent10?.layoutParams = params
            params = percent15?.layoutParams as LinearLayout.LayoutParams
            params.weight = 0.83f
            percent15?.layoutParams = params
            params = percent25?.layoutParams as LinearLayout.LayoutParams
            params.weight = 0.83f
            percent25?.layoutParams = params
        } else {
            var params: LinearLayout.LayoutParams = otherContainer.layoutParams as LinearLayout.LayoutParams
            params.weight = 1.0f
            otherContainer.layoutParams = params
            params = percent10?.layoutParams as LinearLayout.LayoutParams
            params.weight = 1.0f
            percent10?.layoutParams = params
            params = percent15?.layoutParams as LinearLayout.LayoutParams
            params.weight = 1.0f
            percent15?.layoutParams = params
            params = percent25?.layoutParams as LinearLayout.LayoutParams
            params.weight = 1.0f
            percent25?.layoutParams = params
        }
    }

    val isOtherTipsAmountSelected: Boolean
        get() = otherTipsAmountSelected

    /**
     * Dividing by 100.0 avoids integer division: a subtotal of 40.0 with a default of 15 gives 6.0
     * before formatting. substring throws if the formatted text is shorter than two characters.
     */
    fun getDefaultTipAmount(subtotal: Double): String {
        val tipsAmount = CurrencyUtils.getFormattedLocalizedCurrency(subtotal * (defaultTipPrecentage / 100.0))
        // Drops the first two characters of the formatted amount
        return tipsAmount.substring(2)
    }

    /**
     * Exposes the custom option's container; any click listener a caller sets on it replaces the
     * one installed in init.
     */
    fun getOtherLayout(): RelativeLayout {
        return otherContainer
    }

    companion object {
        /**
         * The character count of the other option's label above which handleTipsSize switches to
         * the wider weights.
         */
        private const val LENGTH = 6
    }


}
