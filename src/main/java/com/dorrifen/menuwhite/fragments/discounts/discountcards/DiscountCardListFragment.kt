/*
 * Shows one RecyclerView that switches between discount card types and saved discount cards, along
 * with an add-card button, a limit warning and a note. onCreateView finds and styles the subviews
 * once and keeps them in lateinit fields. onViewCreated then subscribes to the view model's
 * LiveData, which swaps the list adapter, toggles visibility and triggers navigation through
 * discountCardsCoordinator. initView must run before observeData, because the observers write to
 * those fields. Each onResume sets the toolbar title and asks the view model to reload through
 * initData.
 */
package com.dorrifen.menuwhite.fragments.discounts.discountcards

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.adapters.discounts.discountcards.DiscountCardTypesAdapter
import com.dorrifen.menuwhite.adapters.discounts.discountcards.DiscountCardsAdapter
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.viewmodels.discountcards.DiscountCardListViewModel
import com.dorrifen.menuwhite.viewmodels.discountcards.DiscountCardListViewModelFactory
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.sdk.models.discountcards.DiscountCardType

class DiscountCardListFragment : BaseFragment() {

    /**
     * Built lazily on first access with a factory holding coreModule. ViewModelProvider is scoped
     * to this fragment, so the same instance survives view recreation while the fragment lives.
     */
    private val viewModel by lazy {
        val factory = DiscountCardListViewModelFactory(coreModule)
        ViewModelProvider(this, factory).get(DiscountCardListViewModel::class.java)
    }


    /**
     * Assigned by the init methods during onCreateView and read by the observers in observeData.
     * Touching them before that throws UninitializedPropertyAccessException.
     */
    private lateinit var discountCardsView: RecyclerView
    private lateinit var addCardView: MenuTextView
    private lateinit var limitWarningView: View
    private lateinit var noteView: MenuTextView


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_discout_card_list, container, false)
        return initView(view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeData()
    }

    /**
     * initData runs on every resume, not just the first, so returning from card details reloads
     * the lists.
     */
    override fun onResume() {
        super.onResume()
        discountCardsCoordinator.setToolbarTitle(getString("discount_cards"))
        viewModel.initData()
    }


    /**
     * Styles and wires each subview, then returns the same root view for onCreateView to hand
     * back.
     */
    private fun initView(view: View):View{
        //Background
        view.findViewById<View>(R.id.layout_view).setBackgroundColor(ResourceManager.getBackgroundPoop(context))

        initCardListView(view)
        initAddDiscountCard(view)
        initLimitWarning(view)
        initNoteView(view)
        return view
    }

    private fun initCardListView(view: View) {
        val cards = view.findViewById<RecyclerView>(R.id.discount_cards)
        cards.setBackgroundColor(ResourceManager.getBackgroundDefault(cards.context))
        discountCardsView = cards
    }

    private fun initAddDiscountCard(view: View) {
        // This local shadows the field, which is assigned only once setup is done.
        val addCardView = view.findViewById<MenuTextView>(R.id.add_card)
        addCardView.text = getString("add_discount_card")
        addCardView.contentDescription = AccessibilityHandler.get().callback.discountCardsListAddCardButton
        addCardView.setBackgroundColor(ResourceManager.getBackgroundDefault(addCardView.context))

        // The click only notifies the view model. Navigation happens later through the
        // goToAddDiscountCard observer.
        addCardView.setOnClickListener {
            viewModel.onAddCardClicked()
        }
        this.addCardView = addCardView
    }

    private fun initLimitWarning(view: View) {
        val layoutView = view.findViewById<View>(R.id.limit_reached_view)
        layoutView.setBackgroundColor(ResourceManager.getBackgroundDefault(layoutView.context))
        layoutView.contentDescription = AccessibilityHandler.get().callback.discountCardsListParagraphCell
        limitWarningView = layoutView

        // The warning container and its text get separate content descriptions.
        val limitWarning = view.findViewById<MenuTextView>(R.id.limit_reached)
        limitWarning.text = getString("max_cards_reached")
        limitWarning.contentDescription = AccessibilityHandler.get().callback.discountCardsListParagraphText
    }

    private fun initNoteView(view: View) {
        val noteView = view.findViewById<MenuTextView>(R.id.note_view)
        noteView.setBackgroundColor(ResourceManager.getBackgroundDefault(noteView.context))
        noteView.text = getString("discount_card_note")
        noteView.contentDescription = AccessibilityHandler.get().callback.discountCardTypesParagraphText
        this.noteView = noteView
    }

    /**
     * Bound to viewLifecycleOwner, so observers are dropped when the view is destroyed and
     * re-added on the new view without piling up duplicates.
     */
    private fun observeData(){
        viewModel.discountCardTypes.observe(viewLifecycleOwner) { cardTypes -> showCardTypes(cardTypes) }
        viewModel.discountCards.observe(viewLifecycleOwner) { discountCards -> showCards(discountCards) }
        // The emitted value is ignored; goToCardDetails is called with no id, unlike the branch
        // below.
        viewModel.goToAddDiscountCard.observe(viewLifecycleOwner) {
            discountCardsCoordinator.goToCardDetails()
        }
        viewModel.goToDiscountCardDetails.observe(viewLifecycleOwner) { discountCardId ->
            discountCardsCoordinator.goToCardDetails(discountCardId)
        }

        // GONE removes each view from layout rather than leaving empty space.
        viewModel.addCardButtonVisible.observe(viewLifecycleOwner) { visible -> addCardView.visibility = if (visible) View.VISIBLE else View.GONE}
        viewModel.limitWarningVisible.observe(viewLifecycleOwner) { visible -> limitWarningView.visibility = if (visible) View.VISIBLE else View.GONE}
        viewModel.cardTypesNotesVisible.observe(viewLifecycleOwner) { visible -> noteView.visibility = if (visible) View.VISIBLE else View.GONE}
    }

    private fun showCardTypes(cardTypes: List<DiscountCardType>) {
        // Each emission attaches a new adapter, replacing whatever adapter the list had. The
        // RecyclerView therefore shows whichever of the types or cards LiveData emitted last.
        val adapter = DiscountCardTypesAdapter { cardType -> viewModel.onDiscountCardTypeSelected(cardType) }
        discountCardsView.adapter = adapter
        adapter.discountCardTypes = cardTypes
    }

    private fun showCards(cardTypes: List<DiscountCardType>) {
        // This replaces the list adapter in the same way, with a callback that reports the tapped
        // card to the view model.
        val adapter = DiscountCardsAdapter { discountCard -> viewModel.onDiscountCardSelected(discountCard) }
        discountCardsView.adapter = adapter
        adapter.discountCards = cardTypes
    }
}
