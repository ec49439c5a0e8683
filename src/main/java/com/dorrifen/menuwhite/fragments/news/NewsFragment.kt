/*
 * Shows a news list whose items come from a lazily created view model. initView wires the
 * RecyclerView, its adapter and a scroll listener, and onViewCreated then subscribes to the view
 * model's list and asks it to load. Each list the view model emits goes to the adapter. Each
 * scroll recomputes the toolbar title, which is blank while the first row is at the top and shows
 * the "news" string once the list scrolls away.
 */
package com.dorrifen.menuwhite.fragments.news

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.adapters.news.NewsAdapter
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.viewmodels.news.NewsFragmentViewModel
import com.dorrifen.menuwhite.viewmodels.news.NewsFragmentViewModelFactory

class NewsFragment : BaseFragment() {

    companion object {
        private const val VALUE_0 = 0
        private const val EMPTY = ""
    }

    private var newsRecyclerView: RecyclerView? = null
    private var newsAdapter: NewsAdapter? = null

    /**
     * Built on first use, which is in onViewCreated, so requireActivity and coreModule are read
     * only once the fragment is attached. The provider is scoped to this fragment, so a recreated
     * view gets the same instance.
     */
    private val viewModel: NewsFragmentViewModel by lazy {
        ViewModelProvider(
            this,
            NewsFragmentViewModelFactory(requireActivity().application, coreModule)
        )[NewsFragmentViewModel::class.java]
    }

    override fun getScreenName(): Int {
        return R.string.analytics_news_list
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootview: View = inflater.inflate(R.layout.fragment_news, container, false)
        return initView(rootview)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer is tied to viewLifecycleOwner, so adapter updates stop when the view is
        // destroyed and resume for a recreated view.
        observeData()
        viewModel.getNewsList()
    }

    private fun observeData() {
        viewModel.getListOfNews().observe(viewLifecycleOwner) { listOfNews ->
            newsAdapter?.setListOfNews(
                listOfNews
            )
        }
    }

    private fun initView(rootview: View): View {

        newsRecyclerView = rootview.findViewById(R.id.recylcer_news)
        orderCoordinator.setActionbarColor(ResourceManager.getBackgroundDefault(context))
        orderCoordinator.setToolbarDividerVisibility(View.INVISIBLE)
        newsAdapter = NewsAdapter(context, orderCoordinator, this, true)

        val linearLayoutManager = LinearLayoutManager(context)

        newsRecyclerView?.layoutManager = linearLayoutManager

        newsRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Scroll callbacks can arrive after the fragment is detached, when context is
                // null, and checkActionBarTitle reads the context for colours, so it is skipped
                // then.
                if (context != null) {
                    checkActionBarTitle()
                }
            }
        })
        newsRecyclerView?.adapter = newsAdapter

        rootview.findViewById<View>(R.id.news_layout)
            .setBackgroundColor(
                ResourceManager.getBackgroundPoop(
                    context
                )
            )
        newsRecyclerView?.setBackgroundColor(ResourceManager.getBackgroundDefault(context))

        return rootview
    }

    private fun checkActionBarTitle() {

        if (isFragmentVisible()) {
            newsRecyclerView?.apply {
                if (layoutManager != null) {
                    // With the top row showing this is 0 and the title is blank; scrolled to row 3
                    // it is 3 and the "news" title shows. On an empty list LinearLayoutManager
                    // returns NO_POSITION (-1), which is not 0, so the title shows. The VALUE_0
                    // fallback applies only when the cast gives null.
                    val firstVisibleItemPosition =
                        (layoutManager as LinearLayoutManager?)?.findFirstVisibleItemPosition()
                            ?: VALUE_0

                    orderCoordinator.setToolbarTitle(if (firstVisibleItemPosition == VALUE_0) EMPTY else getString("news"))
                    orderCoordinator.setStatusbarColor(ResourceManager.getBackgroundDefault(this@NewsFragment.context))
                    orderCoordinator.setActionbarColor(ResourceManager.getBackgroundDefault(this@NewsFragment.context))
                    orderCoordinator.setToolbarDividerVisibility(View.INVISIBLE)
                }
            }
        }
    }
}
