/*
 * Lists the user's gift cards and offers links to add or buy one. initView binds the views during
 * onCreateView. onViewCreated then styles the action bar, calls the view model's onCreate and
 * starts observing, and onResume forwards to the view model too. Each LiveData stream drives one
 * view property. The buy URL travels from the view model to the buy click handler by way of the
 * add link's tag.
 */
package com.dorrifen.menuwhite.fragments.giftcards

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.adapters.giftcard.GiftCardsListAdapter
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.viewmodels.giftcards.GiftCardsListViewModel
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.menuwhite.views.molecules.link.LinkView
import com.dorrifen.sdk.models.gift_cards.GiftCard
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.resources.StringResourceManager

class GiftCardsListFragment: BaseFragment(){
    /**
     * Built directly with the core module and string resources rather than through
     * ViewModelProvider. Each fragment instance therefore gets a new one, and it is not kept
     * across a configuration change.
     */
    private val viewModel:GiftCardsListViewModel = GiftCardsListViewModel(MenuCoreModule.get(), StringResourceManager.get())
    private lateinit var llOptions:LinearLayout
    private lateinit var tvEmptyList: MenuTextView
    private lateinit var rvGiftCards: RecyclerView
    private lateinit var lvAddGiftCard: LinkView
    private lateinit var lvBuyGiftCard: LinkView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view= inflater.inflate(R.layout.fragment_gift_cards_list,container,false)
        return initView(view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupActionBar()
        // Every lateinit view is assigned in initView, which runs in onCreateView before this
        // point. The observers below can therefore use them without an uninitialized-property
        // error.
        viewModel.onCreate()
        observeViewModel()
    }

    override fun onResume() {
        super.onResume()
        viewModel.onResume()
    }

    private fun observeViewModel(){

        viewModel.gcAdd.observe(viewLifecycleOwner, Observer {
            lvAddGiftCard.setTitle(it)
        })

        viewModel.gcBuy.observe(viewLifecycleOwner, Observer {
            lvBuyGiftCard.setTitle(it)
        })

        viewModel.title.observe(viewLifecycleOwner, Observer {
            this@GiftCardsListFragment.activeCoordinator.setToolbarTitle(it)
        })

        viewModel.gcShowBuy.observe(viewLifecycleOwner, Observer {
            lvBuyGiftCard.visibility=it
        })

        viewModel.emptyListDesc.observe(viewLifecycleOwner, Observer {
            tvEmptyList.text=it
        })

        // The message and the list are kept mutually exclusive. VISIBLE for the message hides the
        // list, while INVISIBLE or GONE shows the list.
        viewModel.emptyListDescVisibility.observe(viewLifecycleOwner, Observer {
            tvEmptyList.visibility=it
            rvGiftCards.visibility=if(it == View.VISIBLE) View.GONE else View.VISIBLE
        })

        // Each emission rebuilds the list through setupList, which sets the list to VISIBLE
        // whatever the last empty-message visibility was.
        viewModel.giftCarsList.observe(viewLifecycleOwner, Observer {
            setupList(it)
        })

        // Stored on the add link, not the buy link. The buy click listener in initView reads it
        // back from there.
        viewModel.gcBuyUrl.observe(viewLifecycleOwner, Observer {
            lvAddGiftCard.tag = it
        })
    }

    private fun setupList(it: List<GiftCard>) {
        rvGiftCards.visibility=View.VISIBLE
        // The layout manager is null if the RecyclerView has no context. Both the manager and the
        // adapter are replaced on every list emission.
        rvGiftCards.layoutManager= rvGiftCards.context?.let { it1 -> LinearLayoutManager(it1) }
        rvGiftCards.adapter= GiftCardsListAdapter(it, this@GiftCardsListFragment.activeCoordinator)
    }


    private fun initView(root:View):View{
        // The root uses a different background resource from the inner panels, which all use the
        // default background.
        root.setBackgroundColor(ResourceManager.getBackgroundPoop(requireContext()))
        tvEmptyList=root.findViewById(R.id.tvEmptyList)
        tvEmptyList.setBackgroundColor(ResourceManager.getBackgroundDefault(this.context))
        rvGiftCards=root.findViewById(R.id.rvGiftCards)
        rvGiftCards.setBackgroundColor(ResourceManager.getBackgroundDefault(this.context))
        llOptions=root.findViewById(R.id.llOptions)
        llOptions.setBackgroundColor(ResourceManager.getBackgroundDefault(this.context))
        lvAddGiftCard=root.findViewById(R.id.lvAddGiftCard)
        lvAddGiftCard.setOnClickListener{
            this@GiftCardsListFragment.activeCoordinator.goToAddGiftCard()
        }

        lvBuyGiftCard=root.findViewById(R.id.lvBuyGiftCard)
        lvBuyGiftCard.setOnClickListener {
            // Before gcBuyUrl has emitted, the tag is null, and Kotlin's toString() on null passes
            // the text "null" to goToBuyGiftCard.
            this@GiftCardsListFragment.activeCoordinator.goToBuyGiftCard(lvAddGiftCard.tag.toString())
        }
        return root
    }

    private fun setupActionBar(){
        this@GiftCardsListFragment.activeCoordinator.setActionbarColor(ResourceManager.getBackgroundDefault(this.context))
        this@GiftCardsListFragment.activeCoordinator.setStatusbarColor(ResourceManager.getBackgroundDefault(this.context))
        this@GiftCardsListFragment.activeCoordinator.setActionbarStyle(1)
        this@GiftCardsListFragment.activeCoordinator.setToolbarDividerVisibility(View.GONE)
    }
}
