package com.dorrifen.menuwhite.overlay

import android.content.Context
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.adapters.discounts.DiscountTagAdapter
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.resources.StringResourceManager

/**
 * Overlay for sorting the offers and, when showFilters is set, filtering them by discount tags.
 * The chosen tags stay selected in the core module; onApply gets the sort option and whether any
 * tag filters the list.
 */
abstract class OffersFilterOverlay(context: Context, sortOption: Int, showFilters: Boolean) :
    LinearLayout(context), DiscountTagAdapter.IButtonUpdateListener {

    private val strings = StringResourceManager.get()
    private val coreModule = MenuCoreModule.get()
    private val adapter = DiscountTagAdapter(context, sortOption, this)
    private lateinit var buttonApply: MenuButton

    init {
        val view = inflate(context, R.layout.overlay_offers_filter, this)
        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        view.findViewById<MenuTextView>(R.id.tvTitle).apply {
            setTextViewStyle(1)
            text = strings.getString(if (showFilters) "filters" else "sort_by")
        }
        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            adapter = this@OffersFilterOverlay.adapter
        }
        adapter.setDiscountTagGroups(if (showFilters) coreModule.listOfDiscountTagGroup else emptyList(), false)
        view.findViewById<MenuButton>(R.id.button_clear).apply {
            setTitle(strings.getString("clear_all"))
            setButtonSecondary()
            setOnClickListener { adapter.clearAllSelectedItems() }
        }
        buttonApply = view.findViewById(R.id.button_apply)
        buttonApply.setOnClickListener {
            val filtered = coreModule.listOfSelectedFilters.isNotEmpty()
            if (filtered) coreModule.filterListOfPromotionsAndCoupons(coreModule.listOfSelectedFilters)
            onApply(adapter.selectedSortOption, filtered)
        }
        onButtonUpdated(0, coreModule.listOfSelectedFilters.size)
    }

    abstract fun onApply(sortOption: Int, filtered: Boolean)

    override fun onButtonUpdated(newNumberOfItems: Int, selectedFilterCount: Int) {
        buttonApply.setTitle(strings.getString(if (selectedFilterCount > 0) "apply" else "show_all_offers"))
    }

    override fun onSortOptionSelected(enumName: String) {}

    override fun onFilterOptionSelected(description: String) {}
}
