/*
 * Builds a reward card by inflating a layout into this LinearLayout, looking up its title, image,
 * description, button, container and progress indicator, and styling them once in init. The
 * container gets a rounded, stroked background from getDrawableBackground, and initProgress
 * colours the indicator. After construction, callers fill the card through setters that forward
 * values to those child views. The click listener goes on the container, not on the button.
 */
package com.dorrifen.menuwhite.views.components

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.progressindicator.LinearProgressIndicator
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.views.elements.buttons.ButtonRounded
import com.dorrifen.menuwhite.views.elements.imageview.MenuNetworkImageView
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView

class BaseRewardHomeComponent @JvmOverloads constructor(
    context: Context,
) : LinearLayout(context) {

    private lateinit var tvTitle: MenuTextView
    private lateinit var ivReward: MenuNetworkImageView
    private lateinit var tvDescription: MenuTextView
    private lateinit var btnKnowMore: ButtonRounded
    private lateinit var container: ConstraintLayout
    private lateinit var progressBar: LinearProgressIndicator

    init {
        // Inflating with attachToRoot true adds the layout's views as children of this view, so
        // every findViewById below depends on this call running first.
        LayoutInflater.from(context).inflate(R.layout.view_base_reward_home, this, true)

        tvTitle = findViewById(R.id.tvTitle)
        tvTitle.setTextViewStyle(1)
        ivReward = findViewById(R.id.ivReward)
        tvDescription = findViewById(R.id.tvDescription)
        tvDescription.setTextViewStyle(21)
        btnKnowMore = findViewById(R.id.btnKnowMore)
        btnKnowMore.setButtonBackgroundColor(Color.TRANSPARENT, ResourceManager.getLineDefault(context))
        btnKnowMore.setButtonTextColor(ResourceManager.getFontDefaultColor(context))
        btnKnowMore.setButtonTextStyle(10)

        container = findViewById(R.id.container)
        // getDrawableBackground creates a new GradientDrawable on each call, so each card gets its
        // own background.
        container.background = getDrawableBackground()

        progressBar = findViewById(R.id.progress)
        initProgress()
    }

    fun setTitle(title: String){
        tvTitle.text = title
    }

    fun setDescription(description: String){
        tvDescription.text = description
    }

    fun setRewardImage(imageUrl: String){
        ivReward.setImageUrl(imageUrl, true)
    }

    /**
     * Corner radius and stroke width come from dimension resources rounded to whole pixels. The
     * fill and stroke colours come from ResourceManager for this context.
     */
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
     * The value goes straight to the indicator and is read against the indicator's max, which this
     * class never sets.
     */
    fun setProgress(progress: Int){
        progressBar.progress = progress
    }

    /**
     * Despite the name, this takes a View visibility constant such as View.VISIBLE or View.GONE,
     * not a boolean.
     */
    fun setProgressVisibility(visible: Int){
        progressBar.visibility = visible
    }

    fun setClickListener(onClickListener: View.OnClickListener) {
        container.setOnClickListener(onClickListener)
    }

    fun setButtonText(text: String){
        btnKnowMore.setButtonText(text)
    }

    /**
     * Called once from init, after progressBar has been assigned.
     */
    private fun initProgress(){
        progressBar.setIndicatorColor(ResourceManager.getAccentDefault(context))
        progressBar.setTrackColor(ResourceManager.getLineDark10(context))
    }

}
