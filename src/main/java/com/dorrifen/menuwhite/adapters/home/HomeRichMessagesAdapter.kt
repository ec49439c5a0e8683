/*
 * Shows rich messages as CompactVenueView rows, creating a new view for each holder. bind fills
 * each row with the hero image, the title, the unread marker and the title padding. A tap hands
 * the bound message to the OnClickListener given to the constructor.
 */
package com.dorrifen.menuwhite.adapters.home

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.views.molecules.venueviews.CompactVenueView
import com.dorrifen.sdk.models.richmessages.RichMessage

class HomeRichMessagesAdapter(val onItemClickListener: OnClickListener, val messages: List<RichMessage>) :
        RecyclerView.Adapter<HomeRichMessagesAdapter.RichMessagesViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RichMessagesViewHolder {
        return RichMessagesViewHolder(CompactVenueView(parent.context))
    }

    override fun onBindViewHolder(holder: RichMessagesViewHolder, position: Int) {
        holder.bind(messages[position])
    }

    override fun getItemCount(): Int {
        return messages.size
    }

    /**
     * Receives the message whose row was tapped.
     */
    interface OnClickListener {
        fun onItemClick(richMessage: RichMessage)
    }

    /**
     * Declared inner so that bind can reach the adapter's onItemClickListener.
     */
    inner class RichMessagesViewHolder(var holder: CompactVenueView) :
            RecyclerView.ViewHolder(holder) {

        fun bind(richMessage: RichMessage) {
            holder.setImageUrl(richMessage.getHeroContentImageUrl())
            holder.setTitle(richMessage.getTitle())
            holder.setTitleUnreadIndicator(richMessage.isUnread);
            holder.setTitlePadding(holder.context.resources.getDimensionPixelSize(R.dimen.margin_4))
            // Set again on each bind, so a reused row reports the message it currently shows.
            holder.setOnClickListener {
                onItemClickListener.onItemClick(richMessage)
            }
        }
    }
}
