/*
 * Shows a challenge tile with an image, a title, a progress bar and an "X out of Y" label, all
 * inflated into this LinearLayout in init. The tile's width is fixed at construction from the
 * screen width. setProgress keeps the bar and the label in step.
 */
package com.dorrifen.menuwhite.views.components

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.menuwhite.views.elements.imageview.MenuNetworkImageView
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.menuwhite.views.molecules.progress.MenuHorizontalProgress
import com.dorrifen.sdk.resources.StringResourceManager
import com.dorrifen.sdk.resources.StringResourceParameter

class ChallengeHomeView @JvmOverloads constructor(context: Context) : LinearLayout(context) {

    private lateinit var challengeImage: MenuNetworkImageView
    private lateinit var challengeTitle: MenuTextView
    private lateinit var progress: MenuHorizontalProgress
    private lateinit var challengeProgress: MenuTextView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_challenge_home, this, true)
        challengeImage = findViewById(R.id.imageView)
        challengeTitle = findViewById(R.id.text_view_title)
        progress = findViewById(R.id.progress)
        challengeProgress = findViewById(R.id.text_view_description)

        // Half the screen width, less 30dp
        val widthInPixels: Int = (Utils.getScreenWidth() / 2 - Utils.convertDpToPx(context, 30f)).toInt()
        // For example, a screen width of 1080 and a 30dp conversion of 90 give 540 - 90 = 450
        // pixels. The height wraps the content.
        rootView.layoutParams = LayoutParams(widthInPixels, LayoutParams.WRAP_CONTENT)
    }

    /**
     * Three of eight steps gives 0.375 * 100 = 37.5, which is truncated to 37. A totalSteps of
     * zero makes the float division infinite or NaN, and toInt turns that into Int.MAX_VALUE or 0.
     */
    fun setProgress(completedSteps: Int, totalSteps: Int) {
        val percentage: Double = ((completedSteps.toFloat() / totalSteps)) * 100.0
        progress.setProgress(percentage.toInt())
        challengeProgress.text = StringResourceManager.get()
            .getString(
                "x_out_of_y",
                StringResourceParameter("numberX", completedSteps),
                StringResourceParameter("numberY", totalSteps)
            )
    }

    fun setTitle(title: String) {
        challengeTitle.text = title
    }

    fun setImage(url: String) {
        challengeImage.setImageUrlWithErrorHandler(url, true)
    }

}
