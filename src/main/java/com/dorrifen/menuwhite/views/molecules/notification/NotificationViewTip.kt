/*
 * Inflates a tip layout into this LinearLayout and styles it once, during construction. The body
 * text gets the light font color, and the item layout gets a rounded rectangle filled with the
 * system info dark color. After that, the two public setters only change the body text and its
 * content description.
 */
package com.dorrifen.menuwhite.views.molecules.notification

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView

class NotificationViewTip @JvmOverloads constructor(
        context: Context, attrs: AttributeSet
) : LinearLayout(context, attrs) {

    private lateinit var notificationItemLayout: LinearLayout
    private lateinit var notificationTextBody: MenuTextView

    init {
        initViews()
    }

    private fun initViews() {
        val view: View = inflate(context, R.layout.tip_notification_view, this)
        notificationItemLayout = view.findViewById(R.id.layout_notification_item)
        notificationTextBody = view.findViewById(R.id.notification_text_body)
        notificationTextBody.setTextColor(ResourceManager.getLightFontColor(context!!))

        notificationItemLayout.background = getBackgroundRoundedDrawable()
    }

    /**
     * Builds a new GradientDrawable on every call, so the background is not shared with other
     * views. The 8 dp corner radius is converted to pixels for the current display.
     */
    private fun getBackgroundRoundedDrawable(): Drawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.cornerRadius = Utils.convertDpToPx(context, 8f)
        drawable.setColor(ResourceManager.getSystemInfoDarkColor(context))
        return drawable
    }

    fun setNotificationBodyText(notificationBodyText: String?) {
        notificationTextBody.text = notificationBodyText
    }

    fun setTitleContentDescription(contentDescription: String?) {
        notificationTextBody.contentDescription = contentDescription
    }
}
