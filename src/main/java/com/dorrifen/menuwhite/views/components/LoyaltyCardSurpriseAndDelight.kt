/*
 * Shows a loyalty card with a title, a description, a program title and a program description,
 * each set by its own setter.
 */
package com.dorrifen.menuwhite.views.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout

import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView

class LoyaltyCardSurpriseAndDelight : ConstraintLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Kotlin runs init blocks and property initializers in declaration order, and each of the
     * three constructors runs them. This inflate must therefore stay above the fields below;
     * moving it after them would look up views that do not exist yet.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_loyalty_card_surprise_and_delight, this, true)
    }

    /**
     * Each view is looked up once at construction, so the setters reuse these references.
     */
    private var tvTitle: MenuTextView = findViewById(R.id.tvTitle)
    private var tvDescription: MenuTextView = findViewById(R.id.tvDescription)
    private var tvProgramTitle: MenuTextView = findViewById(R.id.tvProgramTitle)
    private var tvProgramDescription: MenuTextView = findViewById(R.id.tvProgramDescription)

    fun setTitle(title: String) {
        tvTitle.text = title
    }

    fun setDescription(description: String) {
        tvDescription.text = description
    }

    fun setProgramTitle(programTitle: String) {
        tvProgramTitle.text = programTitle
    }

    fun setProgramDescription(programDescription: String) {
        tvProgramDescription.text = programDescription
    }
}
