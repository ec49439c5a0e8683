/*
 * Wraps a horizontal ProgressBar inflated from a layout and draws it with drawables built in code.
 * Every constructor inflates the layout, binds the bar, and applies the accent color to the fill
 * and the getBackgroundPoop color to the track. setProgressColor can be called again later to
 * replace both drawables, and setProgress forwards its value to the bar.
 */
package com.dorrifen.menuwhite.views.molecules.progress

import android.content.Context
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.graphics.drawable.shapes.Shape
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ProgressBar

import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.extensions.getDpToPx
import com.dorrifen.menuwhite.utils.ResourceManager

class MenuHorizontalProgress : FrameLayout {

    /**
     * There is no primary constructor, so each secondary constructor must assign this val itself
     * before setProgressColor reads it.
     */
    private val progressBar: ProgressBar

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_horizontal_progress, this, true)
        progressBar = findViewById(R.id.progress_bar)
        setProgressColor(
                ResourceManager.getAccentDefault(context),
                ResourceManager.getBackgroundPoop(context)
        )
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_horizontal_progress, this, true)
        progressBar = findViewById(R.id.progress_bar)
        setProgressColor(
                ResourceManager.getAccentDefault(context),
                ResourceManager.getBackgroundPoop(context)
        )
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.view_horizontal_progress, this, true)
        progressBar = findViewById(R.id.progress_bar)
        setProgressColor(
                ResourceManager.getAccentDefault(context),
                ResourceManager.getBackgroundPoop(context)
        )
    }

    /**
     * The track is a rounded GradientDrawable 6 dp tall, and its width is the view's measured
     * width at call time, which is 0 before the first layout. The fill is a ClipDrawable around a
     * rounded shape, and ProgressBar turns progress into a level out of 10000. For example,
     * progress 30 of max 100 gives level 3000, so only the left 30% of the shape is drawn.
     */
    fun setProgressColor(progressColor: Int, backgroundColor: Int) {
        val backgroundDrawable = GradientDrawable()
        backgroundDrawable.shape = GradientDrawable.RECTANGLE
        backgroundDrawable.setColor(backgroundColor)
        backgroundDrawable.setSize(measuredWidth, getDpToPx(6))
        backgroundDrawable.cornerRadius = getDpToPx(12).toFloat()
        // These eight values are an x and y radius for each corner, given in raw pixels, whereas
        // the track's 12 dp radius is converted.
        val radii = floatArrayOf(12f, 12f, 12f, 12f, 12f, 12f, 12f, 12f)
        val shape: Shape = RoundRectShape(radii, null, null)
        val progressShape = ShapeDrawable(shape)
        progressShape.paint.color = progressColor
        val progressDrawable = ClipDrawable(progressShape, Gravity.LEFT, ClipDrawable.HORIZONTAL)
        progressBar.progressDrawable = progressDrawable
        progressBar.background = backgroundDrawable
    }

    fun setProgress(progress: Int) {
        progressBar.progress = progress
    }
}
