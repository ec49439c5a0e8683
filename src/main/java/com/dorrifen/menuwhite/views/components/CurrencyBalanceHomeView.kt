/*
 * Shows a currency balance card. In init it inflates the layout, gives the container a rounded,
 * stroked background, and styles the title, description, balance and button. Callers then set
 * texts and progress through setters that forward to the child views. setProgress passes a width
 * to the custom progress view before each progress update, and clicks are taken on the whole
 * container.
 */
package com.dorrifen.menuwhite.views.components

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.views.custom.CurrencyBalanceProgress
import com.dorrifen.menuwhite.views.elements.buttons.ButtonRounded
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView

class CurrencyBalanceHomeView @JvmOverloads constructor(
    context: Context,
) : LinearLayout(context) {

    private lateinit var balanceViewContainer: ConstraintLayout
    private lateinit var tvTitle: MenuTextView
    private lateinit var tvDescription: MenuTextView
    private lateinit var tvBalance: MenuTextView
    private lateinit var progressBar: CurrencyBalanceProgress
    private lateinit var btnKnowMore: ButtonRounded

    init {
        LayoutInflater.from(context).inflate(R.layout.view_currency_balance_home, this, true)
        balanceViewContainer = findViewById(R.id.balanceViewContainer)
        // The background is built by getDrawableBackground from dimension resources and
        // ResourceManager colours, the same way as the reward card's background.
        balanceViewContainer.background = getDrawableBackground()

        tvTitle = findViewById(R.id.tvTitle)
        tvTitle.setTextViewStyle(1)
        tvDescription = findViewById(R.id.tvDescription)
        tvDescription.setTextViewStyle(21)
        tvBalance = findViewById(R.id.tvBalance)
        tvBalance.setTextViewStyle(23)
        progressBar = findViewById(R.id.progressBar)
        btnKnowMore = findViewById(R.id.btnKnowMore)
        btnKnowMore.setButtonBackgroundColor(Color.TRANSPARENT, ResourceManager.getLineDefault(context))
        btnKnowMore.setButtonTextColor(ResourceManager.getFontDefaultColor(context))
        btnKnowMore.setButtonTextStyle(10)
    }

    fun setTitle(title: String){
        tvTitle.text = title
    }

    /**
     * The balance is shown exactly as given, so any formatting of the amount is up to the caller.
     */
    fun setBalance(balance: String){
        tvBalance.text = balance
    }

    fun setDescription(description: String){
        tvDescription.text = description
    }

    fun setBtnKnowMoreText(text: String){
        btnKnowMore.setButtonText(text)
    }

    private fun getDrawableBackground(): GradientDrawable {
        val background = GradientDrawable()
        val cornerRadius = context.resources.getDimensionPixelSize(R.dimen.corner_radius).toFloat()
        background.cornerRadius = cornerRadius
        val backgroundColor = ResourceManager.getBackgroundDefault(context)
        background.setColor(backgroundColor)

        val strokeWidth = context.resources.getDimensionPixelSize(R.dimen.stroke_height)
        background.setStroke(strokeWidth, ResourceManager.getLineDefault(context))

        return background
    }

    /**
     * maxProgress is narrowed with toInt, which keeps only the low 32 bits, so a value above
     * Int.MAX_VALUE wraps: 4294967301 becomes 5. The width 8F is applied again on every call,
     * before the progress is set.
     */
    fun setProgress(progress: Int, maxProgress: Long) {
        progressBar.setProgressWidthInit(8F)
        progressBar.setProgress(progress, maxProgress.toInt())
    }

    /**
     * The listener is attached to the container, so the whole card reacts to clicks. btnKnowMore
     * gets no listener here.
     */
    fun setClickListener(clickListener: View.OnClickListener) {
        balanceViewContainer.setOnClickListener(clickListener)
    }
}
