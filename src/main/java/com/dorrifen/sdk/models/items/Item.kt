/*
 * Models a menu item that Gson fills from JSON and that Android passes between components as a
 * Parcelable, together with cart state such as quantity, comment, served flag and group ids.
 * Selection flags on price levels and modifiers drive most of the logic: the preselect methods set
 * them, and the price getters and the ItemInterface equality read them. The parcel constructor
 * must read every field in exactly the order writeToParcel writes it, so both must change
 * together.
 */
package com.dorrifen.sdk.models.items

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.dorrifen.sdk.models.Allergen
import com.dorrifen.sdk.models.CalculationItem
import com.dorrifen.sdk.models.FoodType
import com.dorrifen.sdk.models.Images
import com.dorrifen.sdk.models.Modifier
import com.dorrifen.sdk.models.ModifierGroup
import com.dorrifen.sdk.models.PriceLevel
import com.dorrifen.sdk.models.State
import com.dorrifen.sdk.models.Translation

/**
 * Implementation of [ItemInterface].
 */
data class Item(
    override val id: Long = 0,
    @SerializedName("core_item_id") val coreId: Long = 0,
    @SerializedName("category_id") var categoryId: Int = 0,
    @SerializedName("subcategory_id") var subcategoryId: Long = 0,
    @SerializedName("name") private val rawName: String = "",
    @SerializedName("description") private val rawDescription: String? = null,
    val image: Images? = null,
    private val translations: Translation? = null,
    val state: State = State.DISABLED,
    @SerializedName("is_visible") val isVisible: Boolean = false,
    @SerializedName(value = "price_levels", alternate = ["menu_item_price_levels"]) var priceLevels: MutableList<PriceLevel> = mutableListOf(),
    @SerializedName("modifier_groups") var modifierGroups: MutableList<ModifierGroup> = mutableListOf(),
    @SerializedName("allow_takeout") private val allowTakeout: Boolean = false,
    @SerializedName("is_deliverable") private val allowDelivery: Boolean = false,
    @SerializedName("is_foodspot_allowed") private val allowFoodspot: Boolean = false,
    @SerializedName("is_dine_in_allowed") private val allowDineIn: Boolean = false,
    @SerializedName("is_in_combo") val isInCombo: Boolean = false,
    @SerializedName("allergens") val allergens: List<Allergen> = emptyList(),
    @SerializedName("food_type") val foodType: FoodType? = null,
    @SerializedName("show_in_menu") private val isShownInMenu: Boolean = true,
    @SerializedName("min_price") val minPrice: Int = 0,
    @SerializedName("max_price") val maxPrice: Int = 0,
    @SerializedName("price_by_order_type") val priceByOrderType: Int = 0,
    @SerializedName("is_available") override val isAvailable: Boolean = true,
    override var quantity: Int = 1,
    var comment: String = "",
    override var isServed: Boolean = false,
    var comboGroupId: Long = 0,
    var discountGroupId: Long = 0,
    var coreSubcategoryId: Int = 0,
    var coreSubcategoryName: String = "",
    var itemCategoryName: String = "",
    var subcategoryName: String = "",
    var isCrossSell: Boolean = false
) : Parcelable, ItemInterface {

    // A translated name is used only when it is non-null and non-empty; a blank translation such
    // as "" falls back to rawName.
    override val name: String
        get() = when {
            translations?.name.isNullOrEmpty().not() -> translations!!.name!!
            else -> this.rawName
        }

    // Follows the same fallback as name through orRawDescription, and yields "" when both values
    // are missing.
    override val description: String
        get() = translations?.description.orRawDescription()

    // Never null: a missing image is replaced with a default Images instance.
    override val images: Images
        get() = this.image ?: Images()

    // Every state other than ACTIVE counts as disabled, including the DISABLED default.
    override val isDisabled: Boolean
        get() = this.state != State.ACTIVE

    override fun allowTakeout(): Boolean = allowTakeout

    // The cart variants return the same flags as the menu variants.
    override fun allowTakeoutCartItem(): Boolean = allowTakeout

    override fun allowDelivery(): Boolean = allowDelivery

    override fun allowDeliveryCartItem(): Boolean = allowDelivery

    override fun allowFoodspotCartItem(): Boolean = allowFoodspot

    override fun allowDineInCartItem(): Boolean = allowDineIn

    override fun allowFoodspot(): Boolean = allowFoodspot

    override fun allowDineIn(): Boolean = allowDineIn

    override val calculationItem: CalculationItem
        get() = CalculationItem(this)

    // Overloads equals for ItemInterface rather than overriding equals(Any), so data-class
    // equality is unaffected. Two Items match on id, selected price level id, the ordered list of
    // selected available modifiers, and comment; quantity and isServed are ignored. Any other
    // ItemInterface implementation is never equal.
    override fun equals(item: ItemInterface): Boolean {
        return when (item) {
            is Item -> this.id == item.id && hasSamePriceLevel(item) && hasSameModifiers(item) && comment == item.comment
            else -> false
        }
    }

    // Multiplies in Int before converting: quantity 2, selected level 500 and selected modifiers
    // 100 + 50 give 2 × 650 = 1300.0.
    override val subtotalPrice: Float get() = (quantity * (getSelectedModifiersPrice() + getSelectedPrice())).toFloat()

    // Leaves out modifiers, so the same example gives 2 × 500 = 1000.
    override val minimalPrice: Int get() = quantity * getSelectedPrice()

    // Counts a modifier only when it is both selected and available.
    private fun getSelectedModifiersPrice(): Int = modifierGroups.sumOf {
        it.modifiers.filter { modifier -> modifier.isSelected && modifier.isAvailable }.sumOf(Modifier::price)
    }

    // Sums every selected level, so if several are flagged their prices all add up.
    private fun getSelectedPrice(): Int = priceLevels.filter { it.isSelected }.sumOf(PriceLevel::price)

    fun getSelectedModifiers() = modifierGroups.flatMap { it.modifiers.filter { modifier -> modifier.isSelected && modifier.isAvailable } }

    fun getSelectedModifiersIds() = getSelectedModifiers().map(Modifier::id)

    // Returns null when no level is selected; getSelectedPriceLevelId then maps that to 0.
    fun getSelectedPriceLevel(): PriceLevel? = priceLevels.firstOrNull { it.isSelected }

    fun getSelectedPriceLevelId(): Long = getSelectedPriceLevel()?.id ?: 0L

    // When neither item has a selected level, both sides are null and compare equal.
    private fun hasSamePriceLevel(item: Item): Boolean =
        this.priceLevels.firstOrNull { it.isSelected }?.id == item.priceLevels.firstOrNull { it.isSelected }?.id

    private fun hasSameModifiers(item: Item): Boolean = this.getSelectedModifiers() == item.getSelectedModifiers()

    // Unlike the price sums, this count ignores availability. A modifier list with no groups
    // passes.
    fun allMandatoryModifiersSelected(): Boolean = modifierGroups.all {
        it.modifiers.count { modifier -> modifier.isSelected } >= it.minSelected
    }

    // Adds the server's priceByOrderType to the modifiers and ignores quantity and price levels,
    // e.g. 400 + 150 = 550.
    fun getPrice(): Int = priceByOrderType + getSelectedModifiersPrice()

    // Runs selection before filtering. A modifier is selected only if it is enabled, visible and
    // marked for reordering. The filter keeps enabled visible modifiers, or any marked for
    // reordering, because && binds tighter than ||. A disabled but marked modifier therefore stays
    // in the list, unselected.
    fun preselectModifiers() {
        modifierGroups.flatMap { it.modifiers }.forEach { modifier ->
            modifier.isSelected = !modifier.isDisabled && modifier.isVisible && modifier.selectedForReordering
        }
        modifierGroups.forEach { group ->
            group.modifiers = group.modifiers.filter { modifier ->
                !modifier.isDisabled && modifier.isVisible || modifier.selectedForReordering
            }
        }
    }

    // Selects the first level only when none is selected; an empty list is left untouched.
    fun preselectPriceLevel() {
        if (this.priceLevels.isNotEmpty() &&
            this.priceLevels.none { priceLevel -> priceLevel.isSelected }) {
            this.priceLevels[0].isSelected = true
        }
    }

    // Every field takes its default value.
    constructor() : this(id = 0)

    // Each nullable object is preceded by a 0/1 presence flag, and each list by its count.
    // State.valueOf throws if the stored name is not a State constant.
    constructor(parcel: Parcel) : this(
        id = parcel.readLong(),
        coreId = parcel.readLong(),
        categoryId = parcel.readInt(),
        subcategoryId = parcel.readLong(),
        rawName = parcel.readString().orEmpty(),
        rawDescription = parcel.readString(),
        image = if (parcel.readInt() == 0) null else Images.CREATOR.createFromParcel(parcel),
        translations = if (parcel.readInt() == 0) null else Translation.CREATOR.createFromParcel(parcel),
        state = State.valueOf(parcel.readString()!!),
        isVisible = parcel.readInt() != 0,
        priceLevels = mutableListOf<PriceLevel>().let {
            // Reads as many entries as the count written just before the list.
            repeat(parcel.readInt()) { _ -> it += PriceLevel.CREATOR.createFromParcel(parcel) }
            it
        },
        modifierGroups = mutableListOf<ModifierGroup>().let {
            repeat(parcel.readInt()) { _ -> it += ModifierGroup.CREATOR.createFromParcel(parcel) }
            it
        },
        allowTakeout = parcel.readInt() != 0,
        allowDelivery = parcel.readInt() != 0,
        allowFoodspot = parcel.readInt() != 0,
        allowDineIn = parcel.readInt() != 0,
        isInCombo = parcel.readInt() != 0,
        allergens = mutableListOf<Allergen>().let {
            repeat(parcel.readInt()) { _ -> it += Allergen.CREATOR.createFromParcel(parcel) }
            it
        },
        foodType = if (parcel.readInt() == 0) null else FoodType.CREATOR.createFromParcel(parcel),
        isShownInMenu = parcel.readInt() != 0,
        minPrice = parcel.readInt(),
        maxPrice = parcel.readInt(),
        priceByOrderType = parcel.readInt(),
        isAvailable = parcel.readInt() != 0,
        quantity = parcel.readInt(),
        comment = parcel.readString().orEmpty(),
        isServed = parcel.readInt() != 0,
        comboGroupId = parcel.readLong(),
        discountGroupId = parcel.readLong(),
        coreSubcategoryId = parcel.readInt(),
        coreSubcategoryName = parcel.readString().orEmpty(),
        itemCategoryName = parcel.readString().orEmpty(),
        subcategoryName = parcel.readString().orEmpty(),
        isCrossSell = parcel.readInt() != 0
    )

    // Returns 0 because no file descriptors are written.
    override fun describeContents(): Int = 0

    // Field order here is the contract the parcel constructor reads back; adding a field means
    // adding it at the same position in both.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(coreId)
        parcel.writeInt(categoryId)
        parcel.writeLong(subcategoryId)
        parcel.writeString(rawName)
        parcel.writeString(rawDescription)
        if (image == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            image.writeToParcel(parcel, flags)
        }
        if (translations == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            translations.writeToParcel(parcel, flags)
        }
        parcel.writeString(state.name)
        parcel.writeInt(if (isVisible) 1 else 0)
        // Both branches write the list size, so an empty list reads back as an empty list.
        if (priceLevels.isEmpty()) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(priceLevels.size)
            priceLevels.forEach { it.writeToParcel(parcel, flags) }
        }
        if (modifierGroups.isEmpty()) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(modifierGroups.size)
            modifierGroups.forEach { it.writeToParcel(parcel, flags) }
        }
        parcel.writeInt(if (allowTakeout) 1 else 0)
        parcel.writeInt(if (allowDelivery) 1 else 0)
        parcel.writeInt(if (allowFoodspot) 1 else 0)
        parcel.writeInt(if (allowDineIn) 1 else 0)
        parcel.writeInt(if (isInCombo) 1 else 0)
        if (allergens.isEmpty()) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(allergens.size)
            allergens.forEach { it.writeToParcel(parcel, flags) }
        }
        if (foodType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            foodType.writeToParcel(parcel, flags)
        }
        parcel.writeInt(if (isShownInMenu) 1 else 0)
        parcel.writeInt(minPrice)
        parcel.writeInt(maxPrice)
        parcel.writeInt(priceByOrderType)
        parcel.writeInt(if (isAvailable) 1 else 0)
        parcel.writeInt(quantity)
        parcel.writeString(comment)
        parcel.writeInt(if (isServed) 1 else 0)
        parcel.writeLong(comboGroupId)
        parcel.writeLong(discountGroupId)
        parcel.writeInt(coreSubcategoryId)
        parcel.writeString(coreSubcategoryName)
        parcel.writeString(itemCategoryName)
        parcel.writeString(subcategoryName)
        parcel.writeInt(if (isCrossSell) 1 else 0)
    }

    // Kept inside the class so the extension can read the private rawDescription.
    private fun String?.orRawDescription(): String = when {
        this.isNullOrEmpty().not() -> this!!
        else -> rawDescription.orEmpty()
    }

    // Android looks up a static field named CREATOR, which is why the companion has this name.
    companion object CREATOR : Parcelable.Creator<Item> {
        override fun createFromParcel(parcel: Parcel): Item = Item(parcel)

        /**
         * Returns an array of the requested size filled with nulls.
         */
        override fun newArray(size: Int): Array<Item?> = arrayOfNulls(size)
    }
}
