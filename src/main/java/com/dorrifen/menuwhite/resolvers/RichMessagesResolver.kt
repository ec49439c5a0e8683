/*
 * Builds the home-screen rich messages section: a medium-image list view with heading, coordinator
 * and top padding set once at construction. The list is filled from an observed loader and capped
 * at MAX_MESSAGES items. The resolver is also the adapter's click listener, passing a tapped
 * message to the coordinator's detail navigation. The view is hidden when the loader emits an
 * empty list.
 */
package com.dorrifen.menuwhite.resolvers

import android.content.Context
import android.view.View
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.adapters.home.HomeRichMessagesAdapter
import com.dorrifen.menuwhite.coordinators.BaseCoordinator
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.loaders.RichMessagesListLoader
import com.dorrifen.menuwhite.utils.HomeConfig
import com.dorrifen.menuwhite.views.components.ListView
import com.dorrifen.menuwhite.views.components.MediumImageListView
import com.dorrifen.sdk.models.richmessages.RichMessage

class RichMessagesResolver(
    private val fragment: BaseFragment,
    private val coordinator: BaseCoordinator,
    private val config: HomeConfig
) : BaseResolver, HomeRichMessagesAdapter.OnClickListener {
    private var context: Context = fragment.requireContext()
    private var rootView: ListView = MediumImageListView(context)

    init {
        rootView.setMenuHeading(config.heading)
        rootView.setCoordinator(coordinator)
        // The top padding is computed once, from heading visibility at init; updateView does not
        // recompute it.
        rootView.setPaddingRelative(
            rootView.paddingStart,
            getMargins(rootView.isHeadingVisible),
            rootView.paddingEnd,
            rootView.paddingBottom
        )
        fetchData()
    }

    override fun getView(): View {
        return rootView
    }

    override fun updateView() {
        updateData()
    }

    private fun updateData() {
        fetchData()
    }

    private fun getMargins(visibility: Boolean): Int {
        return if (visibility) {
            context.resources.getDimensionPixelSize(R.dimen.margin_16)
        } else {
            0
        }
    }

    private fun fetchData() {
        val lifecycleOwner = fragment.viewLifecycleOwner
        val loader = RichMessagesListLoader.get().richMessages
        // Each call registers an observer bound to the fragment's view lifecycle.
        loader.observe(lifecycleOwner) { data ->
            setListVisible(data.isNotEmpty())
            val richMessages: MutableList<RichMessage> =
                if (data.isNotEmpty() && data.size > MAX_MESSAGES) {
                    data.subList(0, MAX_MESSAGES)
                } else {
                    data
                }

            val adapter = HomeRichMessagesAdapter(this, richMessages)
            rootView.setAdapter(adapter)
        }
    }

    private fun setListVisible(isVisible: Boolean) {
        rootView.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun onItemClick(richMessage: RichMessage) {
        coordinator.goToRichMessageDetails(richMessage)
    }

    private companion object {
        /**
         * Upper bound on messages shown in the home list.
         */
        const val MAX_MESSAGES = 5
    }
}
