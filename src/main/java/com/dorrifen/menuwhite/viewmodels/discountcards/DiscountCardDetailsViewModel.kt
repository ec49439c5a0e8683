/*
 * Drives the screen for creating or editing one discount card. initData must run first: it sets
 * the card, either a clone of the core module's selected card type or a stored card looked up by
 * id, and posts its name, description, fields and delete-button visibility. onSaveCard validates
 * the fields the screen hands back, writes them onto the card and registers the card with the core
 * module only when it is new. onDeleteCard removes the card and routes back to the list, or out of
 * the flow when no cards remain.
 */
package com.dorrifen.menuwhite.viewmodels.discountcards

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.dorrifen.menuwhite.common.SingleLiveEvent
import com.dorrifen.menuwhite.data.DiscountCardFieldsData
import com.dorrifen.sdk.models.discountcards.DiscountCardField
import com.dorrifen.sdk.models.discountcards.DiscountCardType
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.resources.StringResourceManager

class DiscountCardDetailsViewModel(
    private val coreModule: MenuCoreModule
) : ViewModel() {

    /**
     * Set only by initData, so calling onSaveCard or onDeleteCard before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var discountCard: DiscountCardType
    private var isNewCard = false

    private val _discountCardName = MutableLiveData<String>()
    val discountCardName: LiveData<String> = _discountCardName

    private val _discountCardDescription = MutableLiveData<String>()
    val discountCardDescription: LiveData<String> = _discountCardDescription

    private val _discountCardFieldsInit = MutableLiveData<DiscountCardFieldsData>()
    val discountCardFieldsInit: LiveData<DiscountCardFieldsData> = _discountCardFieldsInit

    private val _showValidationErrors = SingleLiveEvent<List<DiscountCardField>>()
    val showValidationErrors: LiveData<List<DiscountCardField>> = _showValidationErrors

    private val _deleteButtonVisible = SingleLiveEvent<Boolean>()
    val deleteButtonVisible: LiveData<Boolean> = _deleteButtonVisible

    private val _onGoToCardsList = SingleLiveEvent<Void>()
    val onGoToCardsList: LiveData<Void> = _onGoToCardsList

    private val _onFinishDiscountCardsFlow = SingleLiveEvent<Void>()
    val onFinishDiscountCardsFlow: LiveData<Void> = _onFinishDiscountCardsFlow

    fun initData(discountCardId: Int) {
        // An id of 0 means a new card: initData(0) clones the selected type, while initData(7)
        // loads stored card 7.
        isNewCard = discountCardId == 0
        discountCard = if (isNewCard) {
            coreModule.selectedDiscountCardType.clone()
        } else {
            coreModule.getDiscountCard(discountCardId)
        }
        with(discountCard) {
            _discountCardName.postValue(name)
            _discountCardDescription.postValue(description)
            // A null filteredFields is posted as an empty list, and the label typeface update is
            // requested only for new cards.
            _discountCardFieldsInit.postValue(
                DiscountCardFieldsData(
                    fields = filteredFields ?: emptyList(),
                    shouldUpdateLabelTypeface = isNewCard
                )
            )
        }
        _deleteButtonVisible.postValue(!isNewCard)
    }

    fun onSaveCard(fields: List<DiscountCardField>) {
        if (isValid(fields)) {
            // An existing card gets its fields set in place; only a new card is passed to
            // addDiscountCard.
            discountCard.fields = fields
            if (isNewCard) {
                coreModule.addDiscountCard(discountCard)
            }
            _onGoToCardsList.call()
        } else {
            // The same list, now carrying validationError texts, goes back so the screen can show
            // the messages.
            _showValidationErrors.postValue(fields)
        }
    }

    private fun isValid(fields: List<DiscountCardField>): Boolean {
        // The first pass sets or clears each field's error. A required field whose value is null,
        // empty or whitespace gets the "field_required" text, and every other field gets null, so
        // errors from an earlier save are cleared.
        fields.forEach {
            it.validationError = if (it.value.isNullOrBlank() && it.isRequired == true) {
                StringResourceManager.get().getString("field_required")
            } else {
                null
            }
        }
        // The second pass returns false at the first field whose own isValid is false; an empty
        // list counts as valid.
        fields.forEach {
            if (!it.isValid) {
                return false
            }
        }
        return true
    }

    fun onDeleteCard() {
        coreModule.deleteDiscountCard(discountCard)
        // The card is deleted before the check, so hasDiscountCards no longer counts it.
        if (!coreModule.hasDiscountCards()) {
            _onFinishDiscountCardsFlow.call()
        } else {
            _onGoToCardsList.call()
        }
    }
}
