/*
 * Shows a points card with a progress view and credit text, built by inflating its layout into
 * this LinearLayout and caching each child view. Every constructor runs the same inflate step, so
 * all lateinit view fields are set before any setter can be called. The setters then write content
 * straight into the cached views. The points area gets a rounded, outlined background built in
 * code.
 */
package com.dorrifen.menuwhite.views.components

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.views.custom.CurrencyBalanceProgress
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView

class PointsConvertToCurrencyComponent : LinearLayout {
    lateinit var tvTitle: MenuTextView
    lateinit var progress: CurrencyBalanceProgress
    lateinit var tvPoints: MenuTextView
    lateinit var tvOutOfPoints: MenuTextView
    lateinit var tvDescription: MenuTextView
    lateinit var tvCredit: MenuTextView
    lateinit var tvCreditBalance: MenuTextView
    lateinit var clPoints: ConstraintLayout

    constructor(context: Context) : super(context) {
        inflate()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
        inflate()
    }

    /**
     * Inflates with attachToRoot true so the layout's children are added under this view; this
     * must happen before initComponents, because findViewById only searches children that already
     * exist.
     */
    private fun inflate() {
        LayoutInflater.from(context).inflate(R.layout.view_points_convert_to_currency_component, this, true)
        initComponents()
    }

    /**
     * Looks up each child by id and styles it at once. The public setters use these fields without
     * checks, so every field must be assigned here.
     */
    private fun initComponents() {
        tvTitle = findViewById(R.id.tvTitle)
        tvTitle.setTextViewStyle(1)
        progress = findViewById(R.id.progress)
        tvPoints = findViewById(R.id.tvPoints)
        tvPoints.setTextViewStyle(19)
        tvOutOfPoints = findViewById(R.id.tvOutOfPoints)
        tvOutOfPoints.setTextViewStyle(21)
        tvDescription = findViewById(R.id.tvDescription)
        tvDescription.setTextViewStyle(7)
        tvCredit = findViewById(R.id.tvCredit)
        tvCredit.setTextViewStyle(0)
        tvCreditBalance = findViewById(R.id.tvCreditBalance)
        tvCreditBalance.setTextViewStyle(6)
        clPoints = findViewById(R.id.clPoints)
        // Each read of drawableBackground creates a new drawable, so clPoints gets its own
        // instance.
        clPoints.background = drawableBackground
        progress.setProgressWidthInit(32.0f)
    }

    fun setTitle(title: String) {
        tvTitle.text = title
    }

    /**
     * The parameter shadows the progress field, hence this.progress for the view. The view
     * receives both numbers, but tvPoints shows only the current value, so setProgress(40, 100)
     * displays "40".
     */
    fun setProgress(progress: Int, maxProgress: Int) {
        this.progress.setProgress(progress, maxProgress)
        tvPoints.text = progress.toString()
    }

    fun setDescription(description: String) {
        tvDescription.text = description
    }

    fun setCredit(credit: String) {
        tvCredit.text = credit
    }

    fun setCreditBalanceText(text: String) {
        tvCreditBalance.text = text
    }

    fun setOutOfPoints(text: String) {
        tvOutOfPoints.text = text
    }

    private val drawableBackground: GradientDrawable
        get() {
            val gradientDrawable = GradientDrawable()
            // The dimension is read as whole pixels and widened to float for cornerRadius. The
            // stroke below uses stroke_height pixels with the default line colour.
            gradientDrawable.cornerRadius = (context.resources.getDimensionPixelSize(R.dimen.corner_radius)).toFloat()
            gradientDrawable.setColor(ResourceManager.getBackgroundDefault(context))
            gradientDrawable.setStroke(
                context.resources.getDimensionPixelSize(R.dimen.stroke_height),
                ResourceManager.getLineDefault(context)
            )
            return gradientDrawable
        }
}
