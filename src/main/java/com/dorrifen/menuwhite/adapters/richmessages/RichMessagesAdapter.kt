/*
 * Shows a list of rich messages as RecyclerView rows inflated from view_item_rich_message. Each
 * ViewHolder builds its button, indicator and tag backgrounds and text styles once, when it is
 * created. bind() then sets the text, visibility, click handlers and spacing for one message each
 * time a row is reused. Row taps, CTA button taps and delete taps all go to the OnClickListener
 * given to the constructor. Messages only arrive through addAllMessages, which appends to or
 * replaces the list and then redraws every row.
 */
package com.dorrifen.menuwhite.adapters.richmessages

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.extensions.getDpToPx
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.views.elements.imageview.MenuNetworkImageView
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.sdk.models.richmessages.Cta
import com.dorrifen.sdk.models.richmessages.RichMessage
import com.dorrifen.sdk.resources.StringResourceManager
import com.dorrifen.sdk.utils.DateUtils

class RichMessagesAdapter(
        val onClickListener: OnClickListener
) : RecyclerView.Adapter<RichMessagesAdapter.ViewHolder>() {

    /**
     * Backing list read by onBindViewHolder and getItemCount; if it is changed directly instead of
     * through addAllMessages, the RecyclerView must be notified or its rows fall out of sync.
     */
    val messages = ArrayList<RichMessage>()
    /**
     * Used to look up the "announcement" and "delete" labels by key.
     */
    val resources = StringResourceManager.get()

    /**
     * Callbacks for the three kinds of tap. onClickDelete passes only the message id, and the
     * adapter does not remove that message from its own list.
     */
    interface OnClickListener {
        fun onItemClick(message: RichMessage)
        fun onButtonClick(cta: Cta)
        fun onClickDelete(messageId: Long)
    }

    /**
     * An inner class so it can read the adapter's resources. Kotlin runs property initializers and
     * init blocks in the order they are written, so each init block must stay below the
     * findViewById property it uses.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivImage: MenuNetworkImageView = itemView.findViewById(R.id.ivImage)
        var tvTitle: MenuTextView = itemView.findViewById(R.id.tvTitle)
        var tvDate: MenuTextView = itemView.findViewById(R.id.tvDate)

        init {
            tvTitle.setTextViewStyle(3)
            tvDate.setTextViewStyle(12)
        }

        var tvDelete: MenuTextView = itemView.findViewById(R.id.tvDelete)

        init {
            tvDelete.setTextViewStyle(13)
        }

        var btnPrimary: MenuTextView = itemView.findViewById(R.id.btnPrimary)

        init {
            // Set once per holder rather than in bind, because every message uses the same
            // background.
            btnPrimary.background =
                    getFirstButtonBackground(itemView.context)
            btnPrimary.setTextViewStyle(20)
        }

        var btnSecondary: MenuTextView = itemView.findViewById(R.id.btnSecondary)

        init {
            btnSecondary.background =
                    getSecondButtonBackground(itemView.context)
            btnSecondary.setTextViewStyle(10)
        }

        var unreadIndicator: View = itemView.findViewById(R.id.unreadIndicator)

        init {
            unreadIndicator.background = getDrawableIndicator(unreadIndicator.context)
        }

        var announcementTag: MenuTextView = itemView.findViewById(R.id.announcementTag)

        init {
            announcementTag.setTextViewStyle(27)
            announcementTag.background = getAnnouncementTagBackground(
                    announcementTag.context
            )
            // The label is fixed when the holder is created; bind only toggles its visibility.
            announcementTag.text = resources.getString("announcement")
        }

        /**
         * Holders are recycled, so every view state is set in both branches here; a state set only
         * when true would carry over into the next message.
         */
        fun bind(message: RichMessage, onClickListener: OnClickListener) {
            ivImage.setImageUrlWithErrorHandler(
                    message.heroContentImageUrl,
                    true
            )
            // The title is hidden when it is null or empty, so it takes up no space.
            tvTitle.visibility = if (message.title.isNullOrEmpty()) View.GONE else View.VISIBLE
            tvTitle.text = message.title
            // launchTime is preferred; createdAt is used when launchTime is null or empty.
            tvDate.text = DateUtils.getDateTimeForRichMessages(
                    if (message.launchTime.isNullOrEmpty()) message.createdAt else message.launchTime
            )

            tvDelete.visibility =
                    if (message.isDeleteButtonVisible) View.VISIBLE else View.GONE

            itemView.setPadding(
                    getDpToPx(24),
                    0,
                    getDpToPx(24),
                    if (message.isDeleteButtonVisible) getDpToPx(8) else getDpToPx(16)
            )

            tvDelete.text = resources.getString("delete")

            // These visibilities are read again below to pick the delete margin and the bottom
            // padding, so they must be set before those steps.
            btnPrimary.visibility =
                    if (message.primaryCta != null) View.VISIBLE else View.GONE
            btnSecondary.visibility =
                    if (message.secondaryCta != null) View.VISIBLE else View.GONE
            unreadIndicator.visibility = if (message.isUnread) View.VISIBLE else View.GONE
            // The label and listener are set only when the CTA exists. When it is null the button
            // is GONE and cannot be tapped, so a listener left over from an earlier message never
            // fires.
            message.primaryCta?.let { cta ->
                btnPrimary.text = cta.label
                btnPrimary.setOnClickListener {
                    onClickListener.onButtonClick(cta)
                }
            }
            message.secondaryCta?.let { cta ->
                btnSecondary.text = cta.label
                btnSecondary.setOnClickListener {
                    onClickListener.onButtonClick(cta)
                }
            }

            tvDelete.background = ResourceManager.getBackgroundPoopDrawable(tvDelete.context)

            // The lambdas capture this message; the next bind replaces them, so a reused row never
            // reports the old message.
            itemView.setOnClickListener {
                onClickListener.onItemClick(message)
            }

            tvDelete.setOnClickListener {
                onClickListener.onClickDelete(message.id)
            }

            announcementTag.visibility =
                    if (message.isAnnouncement) View.VISIBLE else View.GONE

            // Pull the delete button closer when no CTA buttons are shown
            (tvDelete.layoutParams as ViewGroup.MarginLayoutParams).apply {
                // For example, a message with no primary or secondary CTA gets a -4dp top margin,
                // and one with any CTA gets +4dp, each converted to pixels by getDpToPx.
                topMargin =
                        if (btnPrimary.visibility == View.GONE && btnSecondary.visibility == View.GONE) {
                            getDpToPx(-4)
                        } else {
                            getDpToPx(4)
                        }

                // Assigning the params back makes the view request a new layout, so the changed
                // margin takes effect.
                tvDelete.layoutParams = this
            }

            // The bottom padding is 4dp only when no CTA button and no delete button is shown. If
            // any one of them is visible, for example the delete button alone, it is 12dp. Both
            // sides are always 24dp and the top is always 0.
            if (btnPrimary.visibility == View.GONE && btnSecondary.visibility == View.GONE && tvDelete.visibility == View.GONE) {
                itemView.setPadding(
                        getDpToPx(24),
                        0,
                        getDpToPx(24),
                        getDpToPx(4)
                )
            } else {
                itemView.setPadding(
                        getDpToPx(24),
                        0,
                        getDpToPx(24),
                        getDpToPx(12)
                )
            }
        }

        /**
         * Rounded rectangle whose corner radius comes from margin_360, filled with the default
         * button color.
         */
        private fun getFirstButtonBackground(context: Context): Drawable {
            val shape = GradientDrawable()
            shape.shape = GradientDrawable.RECTANGLE
            shape.cornerRadius =
                    context.resources.getDimensionPixelSize(R.dimen.margin_360)
                            .toFloat()
            shape.setColor(ResourceManager.getButtonDefault(itemView.context))
            return shape
        }

        /**
         * Same rounded shape, but with a transparent fill and a stroke_height border in
         * LineDark15, so the button shows only an outline.
         */
        private fun getSecondButtonBackground(context: Context): Drawable {
            val shape = GradientDrawable()
            shape.shape = GradientDrawable.RECTANGLE
            shape.cornerRadius =
                    context.resources.getDimensionPixelSize(R.dimen.margin_360)
                            .toFloat()
            shape.setColor(Color.TRANSPARENT)
            shape.setStroke(
                    context.resources.getDimensionPixelSize(R.dimen.stroke_height),
                    ResourceManager.getLineDark15(context)
            )
            return shape
        }

        /**
         * Both sides are margin_8, so the oval is a circle; setSize gives the drawable that size
         * as its intrinsic size.
         */
        private fun getDrawableIndicator(context: Context): Drawable {
            val shape = GradientDrawable()
            shape.shape = GradientDrawable.OVAL
            shape.setColor(ResourceManager.getSecondaryColor(context))
            shape.setSize(
                    context.resources.getDimensionPixelSize(R.dimen.margin_8),
                    context.resources.getDimensionPixelSize(R.dimen.margin_8)
            )
            return shape
        }

        /**
         * Same outline as the secondary button, but filled with the default background color.
         */
        private fun getAnnouncementTagBackground(context: Context): Drawable {
            val shape = GradientDrawable()
            shape.shape = GradientDrawable.RECTANGLE
            shape.cornerRadius =
                    context.resources.getDimensionPixelSize(R.dimen.margin_360)
                            .toFloat()
            shape.setColor(ResourceManager.getBackgroundDefault(context))
            shape.setStroke(
                    context.resources.getDimensionPixelSize(R.dimen.stroke_height),
                    ResourceManager.getLineDark15(context)
            )
            return shape
        }
    }

    /**
     * attachToRoot is false because the RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_item_rich_message, parent, false)
        return ViewHolder(view)

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(messages[position], onClickListener)
    }

    override fun getItemCount(): Int = messages.size

    /**
     * With clear true the list is replaced: ten messages plus a list of five gives five. With
     * clear false the new items are appended, giving fifteen. An empty list with clear true
     * empties the adapter.
     */
    fun addAllMessages(list: List<RichMessage>, clear: Boolean) {
        if (clear) {
            messages.clear()
        }
        messages.addAll(list)
        notifyDataSetChanged()
    }
}
