/*
 * Lists the current venue's menu languages. On confirm it stores the adapter's selection on the
 * core module and finishes with RESULT_OK and an empty Intent. It reuses the combo item layout
 * only for its list and confirm button.
 */
package com.dorrifen.menuwhite.fragments.menufragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.adapters.language.LanguageSelectAdapter
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton

/**
 * The menu languages of the current venue. The confirmed one becomes the menu language that the
 * requests ask for, and the screen closes with RESULT_OK so the menu loads again in it.
 */
class LanguageSelectFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_combo_item, container, false)
        view.setBackgroundColor(ResourceManager.getBackgroundDefault(context))
        // With no current venue or no languages, the list is simply empty.
        val adapter = LanguageSelectAdapter(requireContext(), coreModule.currentVenue?.menuLanguages.orEmpty())
        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        view.findViewById<MenuButton>(R.id.button_confirm).apply {
            setTitle(getString("confirm"))
            setOnClickListener {
                // Whatever the adapter holds as selected is stored, even when the user changed
                // nothing.
                coreModule.selectedMenulanguage = adapter.selectedMenuLanguage
                activeCoordinator.finishActivity(Activity.RESULT_OK, Intent())
            }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no coordinator attached, the title is just not set.
        activeCoordinator?.setToolbarTitle(getString("select_language"))
    }
}
