/*
 * Inflates a tooltip layout into this LinearLayout and styles it once, during construction. The
 * body text gets the light font color, the arrow image is tinted with the accent color, and the
 * wrapper around the item gets a rounded, accent-filled background. Callers then fill in the body
 * text, its content description, and the link button's text and listener through the setters. A
 * click listener set on the view itself is also placed on the inner item layout, while the link
 * button keeps its own listener.
 */
package com.dorrifen.menuwhite.views.molecules.notification

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat

import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView

class NotificationViewTooltip(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    private lateinit var notificationItemLayout: LinearLayout
    private lateinit var notificationTextBody: MenuTextView
    private lateinit var notificationLinkButton: MenuTextView

    init {
        initViews()
    }

    private fun initViews() {
        val view: View = inflate(context, R.layout.notification_tooltip_view, this)
        notificationItemLayout = view.findViewById(R.id.layout_notification_item)
        val notificationShadow = view.findViewById<LinearLayout>(R.id.notification_wraper)
        notificationTextBody = view.findViewById(R.id.notification_text_body)
        notificationLinkButton = view.findViewById(R.id.link_button_notification_link)
        notificationTextBody.setTextColor(ResourceManager.getLightFontColor(context))

        // Arrow
        val arrowImage = view.findViewById<ImageView>(R.id.tooltip_arrow)
        val arrowDrawable = AppCompatResources
                .getDrawable(view.context, R.drawable.tooltip_arrow)
        // When the arrow drawable can't be loaded, the arrow image keeps whatever background the
        // layout gave it.
        if (arrowDrawable != null) {
            DrawableCompat.wrap(arrowDrawable)
            DrawableCompat.setTint(arrowDrawable, ResourceManager.getAccentDefault(context))
            arrowImage.background = arrowDrawable
        }

        notificationShadow.background = getGradientDrawable()
    }

    private fun getGradientDrawable(): Drawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.cornerRadius = Utils.convertDpToPx(context, 8f)
        drawable.setColor(ResourceManager.getAccentDefault(context))
        return drawable
    }

    fun setNotificationBodyText(notificationBodyText: String?) {
        notificationTextBody.text = notificationBodyText
    }

    /**
     * Sets the description on the body text view, the same view that setNotificationBodyText
     * fills.
     */
    fun setTitleContentDescription(contentDescription: String?) {
        notificationTextBody.contentDescription = contentDescription
    }

    fun setOnButtonClickListener(onButtonClickListener: OnClickListener?) {
        notificationLinkButton.setOnClickListener(onButtonClickListener)
    }

    fun setButtonLinkText(buttonClickText: String?) {
        notificationLinkButton.text = buttonClickText
    }

    /**
     * The listener is registered on both views. Once the item layout has a listener it consumes
     * its own clicks, so taps there reach the same handler as taps elsewhere on the tooltip.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(l)
        notificationItemLayout.setOnClickListener(l)
    }
}
