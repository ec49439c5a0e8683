/*
 * Shows a rewards card with a greeting, a network-loaded image, points text, a linear progress bar
 * and a description, built by inflating its layout into this ConstraintLayout. Every constructor
 * runs inflate, which caches each child in a lateinit field and styles the texts. It also gives
 * the inner container a white, rounded, outlined background and colours the progress bar. Public
 * setters then write content into those cached views. Points arrive as preformatted text, and the
 * progress bar takes only a current value.
 */
package com.dorrifen.menuwhite.views.components

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.progressindicator.LinearProgressIndicator
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.menuwhite.views.elements.imageview.MenuNetworkImageView
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView

class PointsConvertToRewardsComponent : ConstraintLayout {
    lateinit var tvGreetingMessage: MenuTextView
    lateinit var clContainer: ConstraintLayout
    lateinit var ivRewardImage: MenuNetworkImageView
    lateinit var tvPoints: MenuTextView
    lateinit var tvOutOfPoints: MenuTextView
    lateinit var progressBar: LinearProgressIndicator
    lateinit var tvDescription: MenuTextView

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
     * The layout must be attached to this view before initComponents runs its findViewById
     * lookups.
     */
    private fun inflate() {
        LayoutInflater.from(context).inflate(R.layout.view_points_convert_to_rewards_component, this, true)
        initComponents()
    }

    private fun initComponents() {
        tvGreetingMessage = findViewById(R.id.tvGreetingMessage)
        tvGreetingMessage.setTextViewStyle(1)
        clContainer = findViewById(R.id.clContainer)
        // cardBackground is a getter, so every read creates a fresh drawable.
        clContainer.background = cardBackground
        ivRewardImage = findViewById(R.id.ivRewardImage)
        tvPoints = findViewById(R.id.tvPoints)
        tvPoints.setTextViewStyle(23)

        tvOutOfPoints = findViewById(R.id.tvOutOfPoints)
        tvOutOfPoints.setTextViewStyle(7)

        progressBar = findViewById(R.id.progress)

        tvDescription = findViewById(R.id.tvDescription)
        tvDescription.setTextViewStyle(7)

        // Runs last because it uses progressBar, which is only assigned a few lines above.
        initProgress()
    }

    fun setGreetingMessage(message: String) {
        tvGreetingMessage.text = message
    }

    /**
     * Passes the URL and a true flag to MenuNetworkImageView, which handles the loading.
     */
    fun setImage(imageUrl: String) {
        ivRewardImage.setImageUrl(imageUrl, true)
    }

    fun setPoints(points: String) {
        tvPoints.text = points
    }

    fun setOutOfPoints(outOfPointsText: String) {
        tvOutOfPoints.text = outOfPointsText
    }

    /**
     * Only the current value is set. It is measured against whatever max the indicator already
     * has, since nothing here changes it.
     */
    fun setProgress(progress: Int) {
        progressBar.progress = progress
    }

    fun setDescription(text: String) {
        tvDescription.text = text
    }

    private val cardBackground: Drawable
        get() {
            val gradientDrawable = GradientDrawable()
            gradientDrawable.shape = GradientDrawable.RECTANGLE
            // The fill is fixed white rather than taken from ResourceManager. The outline uses the
            // shared stroke width and default line colour.
            gradientDrawable.setColor(Color.WHITE)
            gradientDrawable.setStroke(
                context.resources.getDimensionPixelSize(R.dimen.stroke_height),
                ResourceManager.getLineDefault(context)
            )
            // The margin_8 dimension is read as a pixel offset and then passed through
            // Utils.convertDpToPx to produce the corner radius.
            gradientDrawable.cornerRadius = Utils.convertDpToPx(
                context,
                resources.getDimensionPixelOffset(R.dimen.margin_8)
            )
            return gradientDrawable
        }

    private fun initProgress() {
        // The indicator gets the accent colour and the track gets the getLineDark10 colour, both
        // resolved from this view's context.
        progressBar.setIndicatorColor(ResourceManager.getAccentDefault(context))
        progressBar.setTrackColor(ResourceManager.getLineDark10(context))
    }
}
