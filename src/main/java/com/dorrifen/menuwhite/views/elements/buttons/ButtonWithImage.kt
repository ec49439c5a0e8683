/*
 * Builds a rounded button with text and an optional image by inflating a shared layout into itself
 * and caching its holder, text and image views. Every constructor performs the same setup:
 * two-line ellipsized text in the light font color and an accent-colored holder background with a
 * transparent outline. Setters then restyle those cached views.
 */
package com.dorrifen.menuwhite.views.elements.buttons

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.menuwhite.views.elements.imageview.MenuImageView
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView

class ButtonWithImage : LinearLayout {
    /**
     * These lateinit fields are assigned in every constructor, so the setters can use them without
     * null checks.
     */
    private lateinit var buttonHolder: LinearLayout
    private lateinit var buttonText: MenuTextView
    private lateinit var buttonImage: MenuImageView

    constructor(context: Context) : super(context) {
        // With attachToRoot true, the layout's views are added under this LinearLayout and the
        // call returns this view, so the lookups below find the new children.
        val rootView = LayoutInflater.from(context)
                .inflate(R.layout.view_button_with_image, this, true)

        buttonHolder = rootView.findViewById(R.id.button_holder)
        buttonText = rootView.findViewById(R.id.button_text)
        buttonImage = rootView.findViewById(R.id.button_image)

        buttonText.maxLines = 2
        // This default color holds only until setButtonTextColor is called.
        buttonText.setTextColor(ResourceManager.getLightFontColor(context))
        buttonText.ellipsize = TextUtils.TruncateAt.END
        // Outline color 0 is fully transparent, so the stroke stays invisible until
        // setButtonBackgroundColor passes another outline.
        buttonHolder.background = getBackgroundDrawable(ResourceManager.getAccentDefault(context), 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val rootView = LayoutInflater.from(context)
                .inflate(R.layout.view_button_with_image, this, true)

        buttonHolder = rootView.findViewById(R.id.button_holder)
        buttonText = rootView.findViewById(R.id.button_text)
        buttonImage = rootView.findViewById(R.id.button_image)

        buttonText.maxLines = 2
        buttonText.setTextColor(ResourceManager.getLightFontColor(context))
        buttonText.ellipsize = TextUtils.TruncateAt.END
        buttonHolder.background = getBackgroundDrawable(ResourceManager.getAccentDefault(context), 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        val rootView = LayoutInflater.from(context)
                .inflate(R.layout.view_button_with_image, this, true)

        buttonHolder = rootView.findViewById(R.id.button_holder)
        buttonText = rootView.findViewById(R.id.button_text)
        buttonImage = rootView.findViewById(R.id.button_image)

        buttonText.maxLines = 2
        buttonText.setTextColor(ResourceManager.getLightFontColor(context))
        buttonText.ellipsize = TextUtils.TruncateAt.END
        buttonHolder.background = getBackgroundDrawable(ResourceManager.getAccentDefault(context), 0)
    }


    /**
     * Builds a new GradientDrawable on each call: a rectangle with a 40 corner radius passed
     * through Utils.convertDpToPx, filled with backgroundColor and stroked in outlineColor at the
     * stroke_height dimension's pixel width.
     */
    private fun getBackgroundDrawable(backgroundColor: Int, outlineColor: Int): Drawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.cornerRadius = Utils.convertDpToPx(context, 40f)
        drawable.setColor(backgroundColor)
        drawable.setStroke(resources.getDimensionPixelSize(R.dimen.stroke_height), outlineColor)

        return drawable
    }

    fun setButtonText(text: String?) {
        buttonText.text = text
    }

    fun setButtonTextColor(textColor: Int) {
        buttonText.setTextColor(textColor)
    }

    fun setButtonBackgroundColor(backgroundColor: Int, outlineColor: Int) {
        // Discards the current background and installs a freshly built rounded drawable.
        buttonHolder.background = getBackgroundDrawable(backgroundColor, outlineColor)
    }

    /**
     * No constructor applies a text style, so the text keeps the inflated view's own style until
     * this is called.
     */
    fun setButtonTextStyle(style: Int) {
        buttonText.setTextViewStyle(style)
    }

    /**
     * Makes the image visible before loading it, whatever visibility the layout gave it, so
     * setting an image is enough to show it.
     */
    fun setButtonImage(resId: Int) {
        buttonImage.visibility = View.VISIBLE
        buttonImage.setImageResource(resId)
    }

    fun setButtonImage(drawable: Drawable) {
        buttonImage.visibility = View.VISIBLE
        buttonImage.setImageDrawable(drawable)
    }

    /**
     * Each argument is a dimension resource id resolved with getDimensionPixelSize. A plain pixel
     * count that is not a valid id throws Resources.NotFoundException.
     */
    fun setPaddings(dimLeft: Int, dimTop: Int, dimRight: Int, dimBottom: Int) {
        buttonHolder.setPadding(resources.getDimensionPixelSize(dimLeft),
                resources.getDimensionPixelSize(dimTop),
                resources.getDimensionPixelSize(dimRight),
                resources.getDimensionPixelSize(dimBottom))
    }

}
