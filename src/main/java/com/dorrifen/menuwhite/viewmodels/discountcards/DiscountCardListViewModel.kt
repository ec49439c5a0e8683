/*
 * Prepares the discount card list screen from the core module's state. When saved cards exist,
 * initData posts them and derives the add button and the limit warning from the selected type's
 * maxNumberInCart. When no cards exist, it posts the active card types with the notes instead.
 * Choosing a type stores it as the module's selected type before navigating to add, and the
 * details screen clones that type for a new card.
 */
package com.dorrifen.menuwhite.viewmodels.discountcards

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.dorrifen.menuwhite.common.SingleLiveEvent
import com.dorrifen.sdk.models.discountcards.DiscountCardType
import com.dorrifen.sdk.modules.MenuCoreModule

class DiscountCardListViewModel(
    private val coreModule: MenuCoreModule
) : ViewModel() {

    private val _discountCardTypes = MutableLiveData<List<DiscountCardType>>()
    val discountCardTypes: LiveData<List<DiscountCardType>> = _discountCardTypes

    private val _discountCards = MutableLiveData<List<DiscountCardType>>()
    val discountCards: LiveData<List<DiscountCardType>> = _discountCards

    private val _cardTypesNotesVisible = SingleLiveEvent<Boolean>()
    val cardTypesNotesVisible: LiveData<Boolean> = _cardTypesNotesVisible

    private val _addCardButtonVisible = SingleLiveEvent<Boolean>()
    val addCardButtonVisible: LiveData<Boolean> = _addCardButtonVisible

    private val _limitWarningVisible = SingleLiveEvent<Boolean>()
    val limitWarningVisible: LiveData<Boolean> = _limitWarningVisible

    private val _goToAddDiscountCard = SingleLiveEvent<Void>()
    val goToAddDiscountCard: LiveData<Void> = _goToAddDiscountCard

    private val _goToDiscountCardDetails = SingleLiveEvent<Int>()
    val goToDiscountCardDetails: LiveData<Int> = _goToDiscountCardDetails

    fun initData() {
        // The sorted list is read once, so every flag below is computed from the same cards.
        coreModule.discountCardsSorted.let { cards ->
            if (cards.isNotEmpty()) {
                _discountCards.postValue(cards)
            } else {
                _discountCardTypes.postValue(coreModule.activeDiscountCardTypes)
            }

            val showNotes = cards.isEmpty()
            _cardTypesNotesVisible.postValue(showNotes)

            // The add button is hidden when there are no cards or no selected type. With a null
            // max it is always shown; otherwise it is shown while the count is below the max, e.g.
            // max 3 with 2 cards shows it and with 3 cards hides it.
            _addCardButtonVisible.postValue(
                !showNotes && coreModule.selectedDiscountCardType?.let { selectedType ->
                    if (selectedType.maxNumberInCart == null) {
                        true
                    } else {
                        selectedType.maxNumberInCart > cards.size
                    }
                } ?: false
            )

            // With cards and a selected type, this is the opposite of the add button: max 3 with 3
            // cards shows it, and a null max never does. With cards but no selected type, the
            // elvis gives true; with no cards, false.
            _limitWarningVisible.postValue(
                !showNotes && coreModule.selectedDiscountCardType?.let { selectedType ->
                    if (selectedType.maxNumberInCart == null) {
                        false
                    } else {
                        selectedType.maxNumberInCart <= cards.size
                    }
                } ?: true
            )
        }
    }

    fun onDiscountCardTypeSelected(type: DiscountCardType) {
        coreModule.selectedDiscountCardType = type
        _goToAddDiscountCard.call()
    }

    fun onDiscountCardSelected(card: DiscountCardType) {
        // The card's hashCode is posted as the id for the details navigation.
        _goToDiscountCardDetails.postValue(card.hashCode())
    }

    fun onAddCardClicked() {
        _goToAddDiscountCard.call()
    }

}
