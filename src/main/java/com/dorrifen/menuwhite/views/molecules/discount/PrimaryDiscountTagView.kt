/*
 * Shows one discount tag's text on a pill-shaped background whose corner radius tracks the view's
 * height. init inflates the layout, builds a pre-draw listener that rebuilds the background when
 * the height changes, registers that listener and finds the text view. The attach and detach
 * callbacks keep the listener registered only while the view is in a window. Both setters write
 * the text and then apply the same style code.
 */
package com.dorrifen.menuwhite.views.molecules.discount

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.sdk.models.DiscountTag

class PrimaryDiscountTagView : FrameLayout {
    private lateinit var tagText: MenuTextView
    private lateinit var preDrawListener: ViewTreeObserver.OnPreDrawListener

    constructor (context: Context) : super(context)  {
        init(null, 0)
    }

    constructor (context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor (context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(attrs, defStyle)
    }

    private fun init (attrs: AttributeSet?, defStyle: Int) {
        // With this as the parent, View.inflate attaches the layout and returns the parent, so
        // root is this tag view and root.height is the tag's own height.
        val root = inflate(context, R.layout.primary_discout_tag, this)

        // The listener stays registered while attached and returns true; a new background is
        // built before a draw whenever the height has changed (setting it on every draw would ask
        // for another draw each time). That keeps the radius at half the current height, e.g. 32 px
        // high gives a 16 px radius.
        var backgroundHeight = -1
        preDrawListener = ViewTreeObserver.OnPreDrawListener {
            if (root.height != backgroundHeight) {
                backgroundHeight = root.height
                val shape = GradientDrawable()
                shape.shape = GradientDrawable.RECTANGLE
                shape.cornerRadius = root.height.toFloat() / 2
                shape.setColor(ResourceManager.getBackgroundDefault(context))
                // The stroke width comes from the margin_1 dimension in pixels. Both colors are
                // read again from ResourceManager on every rebuild.
                shape.setStroke(resources.getDimensionPixelSize(R.dimen.margin_1), ResourceManager.getLineDefault(context))

                root.background = shape
            }
            true
        }
        root.viewTreeObserver.addOnPreDrawListener(preDrawListener)

        tagText = root.findViewById(R.id.tag_text)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Removing first means an attach that follows the registration in init, or a second
        // attach, still leaves only one registration.
        viewTreeObserver.removeOnPreDrawListener(preDrawListener)
        viewTreeObserver.addOnPreDrawListener(preDrawListener)
    }

    override fun onDetachedFromWindow() {
        // The listener is removed before super so it is not left on the window's observer after
        // the view leaves it.
        viewTreeObserver.removeOnPreDrawListener(preDrawListener)
        super.onDetachedFromWindow()
    }

    /**
     * Only the tag's name is shown; nothing else from DiscountTag is used.
     */
    fun setPrimaryTag(tag: DiscountTag) {
        tagText.text = tag.name
        tagText.setTextViewStyle(27)
    }

    fun setPrimaryTagText(tag: String) {
        tagText.text = tag
        tagText.setTextViewStyle(27)
    }
}
