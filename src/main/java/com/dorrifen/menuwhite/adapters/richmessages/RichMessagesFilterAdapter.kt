/*
 * Shows a list of selectable filter chips, each built as a SectionView from an entry in filters.
 * bind styles a chip from its filter's selected flag. A tap marks only that filter as selected,
 * reports its unread flag to the listener and redraws every chip, so the previous chip loses its
 * highlight. The selected flags live in the filter objects themselves, so they survive rebinding
 * and are shared with whoever else holds the list.
 */
package com.dorrifen.menuwhite.adapters.richmessages

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.extensions.getDpToPx
import com.dorrifen.menuwhite.models.richmessages.RichMessagesFilterData
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.views.molecules.sectionsview.SectionView

/**
 * filters is a var; if it is replaced, the adapter must be notified before the new list is shown.
 */
class RichMessagesFilterAdapter(
    var filters: List<RichMessagesFilterData>,
    val onItemClickListener: OnItemClickListener
) : RecyclerView.Adapter<RichMessagesFilterAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The cast holds because onCreateViewHolder only ever creates SectionView items.
         */
        private var sectionView: SectionView = itemView as SectionView

        fun bind(position: Int) {
            this.sectionView.setDividerStyle(3)
            // Keeps the existing top and bottom padding of the content container and sets only the
            // left and right sides to 12dp.
            this.sectionView
                .findViewById<LinearLayout>(R.id.layout_content_container)
                .setPadding(
                    getDpToPx(12),
                    sectionView
                        .findViewById<LinearLayout>(R.id.layout_content_container).paddingTop,
                    getDpToPx(12),
                    this.sectionView
                        .findViewById<LinearLayout>(R.id.layout_content_container).paddingBottom
                )
            this.sectionView.setTitle(filters[position].title)
            this.sectionView.background =
                getBackground(this.sectionView.context, filters[position].selected)
            // Light text on the accent background when selected; default text on the plain
            // background when not.
            this.sectionView.setTitleTextColor(
                if (filters[position].selected
                ) ResourceManager.getLightFontColor(this.sectionView.context)
                else ResourceManager.getFontDefaultColor(this.sectionView.context)
            )
            this.sectionView.setTitleTextAllCaps(false)
            // For example, with three filters, tapping the second clears all three flags, sets the
            // second to true and reports the second filter's unread value. notifyDataSetChanged
            // then rebinds every chip, which also refreshes the position captured here.
            this.sectionView.setOnClickListener {
                filters.forEach { it.selected = false }
                filters[position].selected = true
                onItemClickListener.onFilterItemClick(filters[position].unread)
                notifyDataSetChanged()
            }
        }

        /**
         * Rounded shape with a margin_40 radius: accent fill when selected, BackgroundPoop fill
         * otherwise.
         */
        private fun getBackground(context: Context, isSelected: Boolean): Drawable {
            val shape = GradientDrawable()
            shape.shape = GradientDrawable.RECTANGLE
            shape.cornerRadius =
                context.resources.getDimensionPixelSize(R.dimen.margin_40).toFloat()
            shape.setColor(
                if (isSelected) ResourceManager.getAccentDefault(context)
                else ResourceManager.getBackgroundPoop(context)
            )
            return shape
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Built in code rather than inflated, so the holder's view is the SectionView itself.
        val view = SectionView(parent.context, 1)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        return filters.size
    }

    /**
     * Only the tapped filter's unread flag is passed on, not its position or title.
     */
    interface OnItemClickListener {
        fun onFilterItemClick(unread: Boolean)
    }
}
