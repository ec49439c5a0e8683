/*
 * Binds MenuCustomItem entries into venue-style cards for one home list section and routes taps
 * through the coordinator. The card class is chosen once per view holder from the section type.
 * Each bind fills image, title and description and replaces the click handler for that item.
 */
package com.dorrifen.menuwhite.adapters.home

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.coordinators.BaseCoordinator
import com.dorrifen.menuwhite.models.home.MenuAction
import com.dorrifen.menuwhite.models.home.MenuCustomItem
import com.dorrifen.menuwhite.models.home.MenuList
import com.dorrifen.menuwhite.utils.HomeConfig
import com.dorrifen.menuwhite.views.molecules.venueviews.CompactVenueView
import com.dorrifen.menuwhite.views.molecules.venueviews.DefaultVenueView
import com.dorrifen.menuwhite.views.molecules.venueviews.LargeVenueView
import com.dorrifen.menuwhite.views.molecules.venueviews.VenueView

/**
 * Cards of a custom home list, sized by the section type. The list config decides which texts a
 * card shows; a tap follows the item's action, in the app or in the browser. A blank item is the
 * placeholder of an empty list and does nothing.
 */
class HomeItemAdapter(
    private val context: Context,
    private val items: MutableList<MenuCustomItem>,
    private val menuList: MenuList?,
    private val type: HomeConfig.Type?,
    private val coordinator: BaseCoordinator
) : RecyclerView.Adapter<HomeItemAdapter.ItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // Only the big and medium list types get their own card; any other type, including null,
        // uses the compact card.
        val view: VenueView = when (type) {
            HomeConfig.Type.BIG_IMAGE_LIST -> LargeVenueView(context)
            HomeConfig.Type.MEDIUM_IMAGE_LIST -> DefaultVenueView(context)
            else -> CompactVenueView(context)
        }
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    inner class ItemViewHolder(private val view: VenueView) : RecyclerView.ViewHolder(view) {

        fun bind(item: MenuCustomItem) {
            val title = item.title?.string
            view.setImageUrl(item.image?.string)
            // With no list config the title is shown, but the description below appears only when
            // a config exists and allows it.
            view.setTitle(if (menuList == null || menuList.hasTitle()) title.orEmpty() else "")
            view.setDescription(if (menuList != null && menuList.hasDescription()) item.description?.string.orEmpty() else "")
            val action = item.action
            val href = action?.actionHref
            // A recycled card may still carry the previous item's listener. So the listener is
            // removed and the card made unclickable when there is no link.
            if (href.isNullOrEmpty()) {
                view.setOnClickListener(null)
                view.isClickable = false
            } else {
                view.setOnClickListener {
                    // Here href and action are non-null because isNullOrEmpty returned false. Only
                    // an EXTERNAL target goes to the browser; every other target, including null,
                    // goes through openExternalLink with the title.
                    if (action.actionTarget == MenuAction.Target.EXTERNAL) {
                        coordinator.openLinkInBrowser(href)
                    } else {
                        coordinator.openExternalLink(href, title)
                    }
                }
            }
        }
    }
}
