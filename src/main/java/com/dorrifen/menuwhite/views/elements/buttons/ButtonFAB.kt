/*
 * Builds a rounded button holding text and an optional image by inflating a shared layout into
 * itself and keeping its holder, text and image views in fields. Every constructor does the same
 * setup: it caps the text at two ellipsized lines, applies text style 20 and gives the holder a
 * default-colored background with a transparent outline. The setters then restyle those cached
 * views.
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

class ButtonFAB : LinearLayout {
    /**
     * These lateinit fields are assigned in every constructor, so setters can use them without
     * null checks.
     */
    private lateinit var buttonHolder: LinearLayout
    private lateinit var buttonText: MenuTextView
    private lateinit var buttonImage: MenuImageView

    constructor(context: Context) : super(context) {
        // With attachToRoot true, the layout's views become children of this LinearLayout and the
        // call returns this view, so the lookups below search those children.
        val rootView = LayoutInflater.from(context)
                .inflate(R.layout.view_button_with_image, this, true)

        buttonHolder = rootView.findViewById(R.id.button_holder)
        buttonText = rootView.findViewById(R.id.button_text)
        buttonImage = rootView.findViewById(R.id.button_image)

        buttonText.maxLines = 2
        buttonText.ellipsize = TextUtils.TruncateAt.END
        buttonText.setTextViewStyle(20)
        // Outline color 0 is fully transparent, so only the fill shows until
        // setButtonBackgroundColor supplies another outline.
        buttonHolder.background = getBackgroundDrawable(ResourceManager.getButtonDefault(context), 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val rootView = LayoutInflater.from(context)
                .inflate(R.layout.view_button_with_image, this, true)

        buttonHolder = rootView.findViewById(R.id.button_holder)
        buttonText = rootView.findViewById(R.id.button_text)
        buttonImage = rootView.findViewById(R.id.button_image)

        buttonText.maxLines = 2
        buttonText.ellipsize = TextUtils.TruncateAt.END
        buttonText.setTextViewStyle(20)
        buttonHolder.background = getBackgroundDrawable(ResourceManager.getButtonDefault(context), 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        val rootView = LayoutInflater.from(context)
                .inflate(R.layout.view_button_with_image, this, true)

        buttonHolder = rootView.findViewById(R.id.button_holder)
        buttonText = rootView.findViewById(R.id.button_text)
        buttonImage = rootView.findViewById(R.id.button_image)

        buttonText.maxLines = 2
        buttonText.ellipsize = TextUtils.TruncateAt.END
        buttonText.setTextViewStyle(20)
        buttonHolder.background = getBackgroundDrawable(ResourceManager.getButtonDefault(context), 0)
    }


    /**
     * Builds a new GradientDrawable on each call. It is a rectangle with a 40 corner radius passed
     * through Utils.convertDpToPx, filled with backgroundColor and stroked in outlineColor at the
     * width of the stroke_height dimension.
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

    /**
     * Replaces any earlier background with a new rounded drawable, including one set through
     * setButtonBackground.
     */
    fun setButtonBackgroundColor(backgroundColor: Int, outlineColor: Int) {
        buttonHolder.background = getBackgroundDrawable(backgroundColor, outlineColor)
    }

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
     * Arguments are dimension resource ids, not pixels, and each is resolved with
     * getDimensionPixelSize. A raw number that is not a valid id throws
     * Resources.NotFoundException.
     */
    fun setPaddings(dimLeft: Int, dimTop: Int, dimRight: Int, dimBottom: Int) {
        buttonHolder.setPadding(resources.getDimensionPixelSize(dimLeft),
                resources.getDimensionPixelSize(dimTop),
                resources.getDimensionPixelSize(dimRight),
                resources.getDimensionPixelSize(dimBottom))
    }

    /**
     * Uses the drawable as given, without the rounded shape and outline that getBackgroundDrawable
     * adds.
     */
    fun setButtonBackground(drawable: Drawable) {
        buttonHolder.setBackground(drawable)
    }
}
