/*
 * Builds a fixed row from one layout (a divider, a label, a value text and an image) inside this
 * FrameLayout and lets callers set only the two texts. Each of the three constructors repeats the
 * same steps: inflate, look up the children, put the disclosure icon on the image and give each
 * text view its own style code. A change to setup must be copied into all three constructors,
 * because none of them delegates to another.
 */
package com.dorrifen.menuwhite.views.molecules.discount

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.utils.DrawablesUtil
import com.dorrifen.menuwhite.views.elements.dividerview.DividerView
import com.dorrifen.menuwhite.views.elements.imageview.MenuImageView
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView

class ConvertToCurrencySectionView : FrameLayout {
    private lateinit var tvCreditsUsedValue: MenuTextView
    private lateinit var tvCreditsUsed: MenuTextView
    private lateinit var divider: DividerView
    private lateinit var ivImage: MenuImageView

    constructor (context: Context) : super(context) {
        // Passing this with attachToRoot true adds the layout's views as children of this view, so
        // the findViewById calls below can find them. Inflation must come before any lookup.
        LayoutInflater.from(getContext())
            .inflate(R.layout.view_convert_to_currency_section, this, true)
        divider = findViewById(R.id.divider)
        tvCreditsUsed = findViewById(R.id.tvCreditsUsed)
        tvCreditsUsedValue = findViewById(R.id.tvCreditsUsedValue)
        ivImage = findViewById(R.id.ivImage)
        ivImage.setImageDrawable(DrawablesUtil.iconDisclosure(getContext()))
        // The label and the value get different style codes, so swapping them changes how each one
        // looks.
        tvCreditsUsed.setTextViewStyle(12)
        tvCreditsUsedValue.setTextViewStyle(10)
    }

    /**
     * This constructor is the one used when the view is declared in an XML layout, with the
     * attributes passed up to FrameLayout.
     */
    constructor (context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(getContext())
            .inflate(R.layout.view_convert_to_currency_section, this, true)
        divider = findViewById(R.id.divider)
        tvCreditsUsed = findViewById(R.id.tvCreditsUsed)
        tvCreditsUsedValue = findViewById(R.id.tvCreditsUsedValue)
        ivImage = findViewById(R.id.ivImage)
        ivImage.setImageDrawable(DrawablesUtil.iconDisclosure(getContext()))
        tvCreditsUsed.setTextViewStyle(12)
        tvCreditsUsedValue.setTextViewStyle(10)
    }

    /**
     * defStyle only reaches FrameLayout. The child setup below ignores attrs and defStyle
     * entirely.
     */
    constructor (context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        LayoutInflater.from(getContext())
            .inflate(R.layout.view_convert_to_currency_section, this, true)
        divider = findViewById(R.id.divider)
        tvCreditsUsed = findViewById(R.id.tvCreditsUsed)
        tvCreditsUsedValue = findViewById(R.id.tvCreditsUsedValue)
        ivImage = findViewById(R.id.ivImage)
        ivImage.setImageDrawable(DrawablesUtil.iconDisclosure(getContext()))
        tvCreditsUsed.setTextViewStyle(12)
        tvCreditsUsedValue.setTextViewStyle(10)
    }

    /**
     * Every constructor assigns the lateinit fields, so these setters can be called any time after
     * construction. Each one writes the string straight to its text view.
     */
    fun setTvCreditsUsedText(text: String) {
        tvCreditsUsed.text = text
    }

    fun setTvCreditsUsedValue(text: String) {
        tvCreditsUsedValue.text = text
    }
}
