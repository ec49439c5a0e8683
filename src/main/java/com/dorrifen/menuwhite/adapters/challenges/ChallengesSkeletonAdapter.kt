/*
 * Shows a fixed loading placeholder of four identical skeleton images while real challenge content
 * is not available. Each row is a plain `ImageView` built in code rather than inflated, stretched
 * to full width with side margins, and bound to the jumbo menu-item skeleton drawable on the
 * default background. Only the first row gets extra top spacing.
 */
package com.dorrifen.menuwhite.adapters.challenges

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.extensions.getDpToPx
import com.dorrifen.menuwhite.utils.ResourceManager

class ChallengesSkeletonAdapter : RecyclerView.Adapter<ChallengesSkeletonAdapter.ViewHolder>() {

    val PLACEHOLDER = 0
    /**
     * Four entries with the same value; only the size is used, to decide how many skeleton rows
     * appear.
     */
    private var data = mutableListOf<Int>(PLACEHOLDER, PLACEHOLDER, PLACEHOLDER, PLACEHOLDER)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = ImageView(parent.context)
        val params =
            RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        // Sides get 24dp each; `top` and `bottom` of a view that has not been laid out yet are 0,
        // so vertical margins start at zero.
        params.setMargins(
            getDpToPx(24),
            view.top,
            getDpToPx(24),
            view.bottom
        )
        view.layoutParams = params
        // Lets the image's height follow the drawable's aspect ratio under the wrap-content
        // height.
        view.adjustViewBounds = true
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        (holder.itemView as ImageView).apply {
            setImageDrawable(ResourceManager.getSkeletonMenuItemJumboDrawable(context))
            setBackgroundColor(ResourceManager.getBackgroundDefault(context))
            // Adds a 24dp top margin to the first row so the skeleton list does not start flush
            // against its container.
            if(position == 0) {
                val params = holder.itemView.layoutParams as RecyclerView.LayoutParams
                params.topMargin = getDpToPx(24)
                holder.itemView.layoutParams = params
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
