/*
 * Shows a list of combo choices for one restricted item and reports the user's pick to a subclass.
 * The constructor inflates the layout and asks ComboOverlayViewModel to load choices. Once the
 * view is attached, LiveData observers send the loaded list to updateUI and a selected item to
 * onFinished. updateUI either picks a lone entry itself and hides the overlay, or fills a
 * RecyclerView with heading and item rows and then calls onMaxHeightUpdate after layout.
 * Subclasses implement onFinished and onMaxHeightUpdate and can read positionInList and shouldLog.
 */
package com.dorrifen.menuwhite.overlay

import android.app.Application
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.adapters.data.ComboOverlayAdapterItem
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback
import com.dorrifen.menuwhite.repositories.mapping.MenuController
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.viewmodels.menu.ComboOverlayViewModel
import com.dorrifen.menuwhite.views.MenuProgressBar
import com.dorrifen.menuwhite.views.molecules.headingviews.DefaultHeadingView
import com.dorrifen.menuwhite.views.molecules.subcategory.SubcategoryView
import com.dorrifen.sdk.models.items.Item
import com.dorrifen.sdk.models.items.ItemInterface
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.resources.StringResourceManager

abstract class ComboMealOverlayView(context: Context, private val restrictedItem: ItemInterface) :
    LinearLayout(context) {
    companion object {
        /**
         * These must match the values ComboOverlayAdapterItem.type returns through
         * getItemViewType; any other type makes onCreateViewHolder throw.
         */
        const val HEADER_TYPE = 0
        const val ITEM_TYPE = 1
    }

    private lateinit var viewModel: ComboOverlayViewModel

    private lateinit var progressBar: MenuProgressBar
    private lateinit var recyclerView: RecyclerView
    private val resources = StringResourceManager.get()

    /**
     * Set to the adapter position of a tapped row, counting header rows; it stays at its previous
     * value, 0 at first, when a lone option is picked automatically.
     */
    protected var positionInList = 0
    /**
     * Turned false when a lone option is picked automatically, and never set back to true in this
     * class.
     */
    protected var shouldLog = true

    init {
        // resources is declared above this block, so it is already set when initViews reads it for
        // the heading text.
        initViews()

        viewModel = ComboOverlayViewModel(
            context.applicationContext as Application,
            MenuCoreModule.get(),
            context.applicationContext as AnalyticsCallback,
            MenuController(MenuCoreModule.get()),
            resources
        )
        // Loading starts before any observer exists; LiveData hands its latest value to an
        // observer once that observer becomes active, so an early result still reaches updateUI.
        viewModel.loadItems(restrictedItem)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Without a view-tree lifecycle owner, no observer is registered, and the view model never
        // drives updateUI or onFinished.
        findViewTreeLifecycleOwner()?.let { lifecycleOwner ->
            viewModel.itemsData.observe(lifecycleOwner) {
                updateUI(it)
            }
            viewModel.selectedItem.observe(lifecycleOwner) {
                // onFinished can also be reached from a lone-option auto-pick or from a row tap.
                onFinished(it)
            }
        }
    }

    private fun initViews() {
        val view = inflate(context, R.layout.overlay_combo_meal, this)
        // setHeight later changes the height on this params object.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        val headingView: DefaultHeadingView = view.findViewById(R.id.view_heading_title)

        progressBar = view.findViewById(R.id.progress_bar)
        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)

        // A plain Item gets the "make_it_a_combo" title; any other ItemInterface gets
        // "choose_combo".
        headingView.title = resources.getString(if (restrictedItem is Item) "make_it_a_combo" else "choose_combo")
        headingView.description = ""
    }

    private fun updateUI(data: List<ComboOverlayAdapterItem>) {
        progressBar.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE

        // Only a list of exactly one entry is auto-picked; an empty list takes the else branch,
        // giving an adapter with no rows while onMaxHeightUpdate still fires.
        if (data.size == 1) {
            // With a single option the overlay is hidden and that option is picked right away
            visibility = View.GONE
            shouldLog = false
            // If that entry has no item, the overlay is hidden and nothing is selected.
            data[0].item?.let {
                onFinished(it)
            }
        } else {
            recyclerView.adapter = ComboItemAdapter(data)
            recyclerView.viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Removing the listener on its first call makes onMaxHeightUpdate run once
                        // per new adapter, after the rows are measured.
                        recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        onMaxHeightUpdate()
                    }
                }
            )
        }
    }

    abstract fun onFinished(item: ItemInterface)

    fun setHeight(height: Int) {
        // Does nothing when no layout params are set.
        layoutParams?.height = height
    }

    abstract fun onMaxHeightUpdate()

    private inner class ComboItemAdapter(
        private val items: List<ComboOverlayAdapterItem>
    ): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                HEADER_TYPE -> HeadingViewHolder(DefaultHeadingView(viewGroup.context))
                ITEM_TYPE -> ItemViewHolder(SubcategoryView(viewGroup.context))
                else -> throw RuntimeException("ViewType must implement ViewHolder method")
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder.itemViewType) {
                HEADER_TYPE -> (holder as HeadingViewHolder).onBind(items[position])
                // Unknown types are never bound, because onCreateViewHolder has already thrown for
                // them.
                ITEM_TYPE -> (holder as ItemViewHolder).onBind(position, items[position])
            }
        }

        override fun getItemViewType(position: Int): Int {
            return items[position].type
        }

        override fun getItemCount(): Int {
            return items.size
        }

        private inner class ItemViewHolder(
            private val view: SubcategoryView
        ): RecyclerView.ViewHolder(view) {
            init {
                // Accessibility labels are set once per holder, since they do not depend on the
                // bound data.
                view.contentDescription = AccessibilityHandler.get().callback.comboOverlayCell
                view.setTitleContentDescription(
                    AccessibilityHandler.get().callback.comboOverlayNameLabel
                )
                view.setDescriptionContentDescription(
                    AccessibilityHandler.get().callback.comboOverlayPriceLabel
                )
            }

            fun onBind(position: Int, data: ComboOverlayAdapterItem) {
                view.title = data.name
                view.description = data.description
                view.setImageUrl(data.imageUrl)

                // The background and click listener are reset on each bind because holders are
                // recycled. The listener captures this bind's position, so with a header at 0 and
                // items at 1 and 2, tapping the second item sets positionInList to 2.
                view.background = ResourceManager.getBackgroundDefaultToColorPressed(context)
                view.setOnClickListener {
                    positionInList = position
                    data.item?.let {
                        onFinished(it)
                    }
                }
            }
        }

        private inner class HeadingViewHolder(
            private val headingView: DefaultHeadingView
        ): RecyclerView.ViewHolder(headingView) {
            init {
                headingView.layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
                )

                headingView.setBackgroundColor(ResourceManager.getBackgroundDefault(itemView.context))
                headingView.setDividerStyle(2)
            }

            fun onBind(data: ComboOverlayAdapterItem) {
                headingView.title = data.name
            }
        }
    }
}
