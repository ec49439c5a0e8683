/*
 * The combo's price is built from its parts. basePrice picks the order-type price or the price
 * level, price adds the main item's selected modifiers and the combo meal's subtotal, and
 * subtotalPrice multiplies by quantity. The order-type checks combine the main item with every
 * SIDE group, and the isCartItem flag selects the menu or the cart variant. The Parcel methods
 * write each nullable part behind a flag, so createFromParcel can rebuild the data class through
 * named constructor arguments.
 */
package com.dorrifen.sdk.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.dorrifen.sdk.models.items.ComboMeal
import com.dorrifen.sdk.models.items.Item
import com.dorrifen.sdk.models.items.ItemInterface

/**
 * A combo as it is offered and put in the cart: the chosen main item with the combo meal holding
 * the remaining (side) groups. Prices are in hundredths.
 */
data class MainComboItem(
    override val id: Long = 0,
    @SerializedName("core_combo_item_id")
    val coreComboItemId: Long = 0,
    override val name: String = "",
    override val description: String = "",
    @SerializedName("image")
    override val images: Images = Images(),
    val translations: Translation? = null,
    @SerializedName("price_by_order_type")
    var priceByOrderType: Int? = null,
    @SerializedName("menu_item_price_level")
    var priceLevel: PriceLevel? = null,
    @SerializedName("menu_item")
    private var catalogItem: Item? = null,
    @SerializedName("combo_meal")
    var comboMeal: ComboMeal? = null,
    override var quantity: Int = 1,
    var discountGroupId: Long = 0,
    var coreSubcategoryId: Int = 0,
    var coreSubcategoryName: String? = null
) : ItemInterface {

    /**
     * A public view of the private catalogItem property, which Gson fills from the menu_item key.
     * Setting it changes every price and check below.
     */
    var menuItem: Item?
        get() = catalogItem
        set(value) {
            catalogItem = value
        }

    /**
     * Price of the main item alone: the order-type price, else the price level, else 0.
     */
    private val basePrice: Int
        get() = priceByOrderType ?: priceLevel?.price ?: 0

    /**
     * Price of one combo as configured: the main item with its selected modifiers plus every
     * group of the combo meal with its checked items and their modifiers.
     */
    val price: Int
        get() = basePrice + (menuItem?.getSelectedModifiers()?.sumOf { it.price } ?: 0) +
                (comboMeal?.getSubtotalPrice()?.toInt() ?: 0)

    /**
     * Lowest price the combo can be ordered for: the main item plus the cheapest option of each
     * group.
     */
    override val minimalPrice: Int
        get() = basePrice + (comboMeal?.getMinimalPrice() ?: 0)

    /**
     * Quantity times price. For example, a base of 500, modifiers of 50 and a meal subtotal of 250
     * make 800, so quantity 2 gives 1600.0.
     */
    override val subtotalPrice: Float
        get() = (quantity * price).toFloat()

    /**
     * Disabled when the main item is missing or disabled, or the combo meal is disabled.
     */
    override val isDisabled: Boolean
        get() = menuItem?.isDisabled ?: true || comboMeal?.isDisabled() ?: false

    /**
     * False without a main item. The combo meal is not consulted.
     */
    override val isServed: Boolean
        get() = menuItem?.isServed ?: false

    /**
     * A missing main item makes the combo unavailable, but a missing combo meal does not, because
     * its check defaults to true.
     */
    override val isAvailable: Boolean
        get() = (menuItem?.isAvailable ?: false) && (comboMeal?.isAvailable() ?: true)

    /**
     * Builds a new CalculationItem from this combo on each read.
     */
    override val calculationItem: CalculationItem
        get() = CalculationItem(this)

    /**
     * The main item must allow takeout and every side group must have an item allowing it; in the
     * cart only checked items count. The other order types follow the same rule.
     */
    fun allowTakeout(isCartItem: Boolean): Boolean =
        menuItem?.allowTakeout() == true &&
                sideGroups().all { it.existAtLeastOneItemAllowTakeout(isCartItem) }

    /**
     * A null main item, or any SIDE group without an item that allows delivery, gives false. With
     * no SIDE groups, only the main item decides.
     */
    fun allowDelivery(isCartItem: Boolean): Boolean =
        menuItem?.allowDelivery() == true &&
                sideGroups().all { it.existAtLeastOneItemAllowDelivery(isCartItem) }

    fun allowFoodspot(isCartItem: Boolean): Boolean =
        menuItem?.allowFoodspot() == true &&
                sideGroups().all { it.existAtLeastOneItemAllowFoodspot(isCartItem) }

    fun allowDineIn(isCartItem: Boolean): Boolean =
        menuItem?.allowDineIn() == true &&
                sideGroups().all { it.existAtLeastOneItemAllowDineIn(isCartItem) }

    /**
     * Only SIDE groups are checked. Other group types and a null combo meal add no condition,
     * because all over an empty list is true.
     */
    private fun sideGroups(): List<ComboGroup> =
        comboMeal?.comboGroups?.filter { it.type == ComboGroupType.SIDE } ?: emptyList()

    /**
     * The no-argument overrides judge the combo as offered on the menu, and the CartItem overrides
     * judge it as configured in the cart.
     */
    override fun allowTakeout(): Boolean = allowTakeout(false)

    override fun allowTakeoutCartItem(): Boolean = allowTakeout(true)

    override fun allowDelivery(): Boolean = allowDelivery(false)

    override fun allowDeliveryCartItem(): Boolean = allowDelivery(true)

    override fun allowFoodspot(): Boolean = allowFoodspot(false)

    override fun allowFoodspotCartItem(): Boolean = allowFoodspot(true)

    override fun allowDineIn(): Boolean = allowDineIn(false)

    override fun allowDineInCartItem(): Boolean = allowDineIn(true)

    /**
     * Ids of the main menu item and of every checked item of the combo meal.
     */
    fun getAllSelectedItemIds(): List<Long> {
        // The main item id comes first, followed by the combo meal's selections in that meal's own
        // order. A missing part adds nothing.
        val ids = mutableListOf<Long>()
        menuItem?.let { ids.add(it.id) }
        comboMeal?.let { ids.addAll(it.getAllSelectedItemIds()) }
        return ids
    }

    /**
     * The same cart entry: same combo item, same main item configuration and the same choices in
     * the combo meal. Quantity is not compared.
     */
    override fun equals(item: ItemInterface): Boolean {
        // Only the two ids, the main item and the combo meal take part. Prices, images and
        // subcategory fields never do.
        if (item !is MainComboItem || item.id != id || item.coreComboItemId != coreComboItemId) return false
        // If either side is null, the main items match only when both are null. Otherwise the
        // item's ItemInterface equals compares their configurations.
        val sameMenuItem = if (menuItem == null || item.menuItem == null) {
            menuItem == item.menuItem
        } else {
            menuItem!!.equals(item = item.menuItem!!)
        }
        // The combo meals compare with ==, which in Kotlin calls their equals method.
        return sameMenuItem && comboMeal == item.comboMeal
    }

    override fun describeContents(): Int = 0

    /**
     * The read order in createFromParcel must match this write order, including the 1/0 presence
     * flags.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(coreComboItemId)
        parcel.writeString(name)
        parcel.writeString(description)
        // Images are written inline with no flag because the property is non-null, and
        // createFromParcel reads them back through Images.CREATOR directly.
        images.writeToParcel(parcel, flags)
        // Each nullable part is written as a flag: 1 followed by the value, or 0 alone. For
        // example, a null priceByOrderType writes just 0, and a price of 350 writes 1 and then
        // 350.
        translations?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
        priceByOrderType?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        priceLevel?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
        catalogItem?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
        // comboMeal goes through writeParcelable, which carries its own null marker, so it needs
        // no flag.
        parcel.writeParcelable(comboMeal, flags)
        parcel.writeInt(quantity)
        parcel.writeLong(discountGroupId)
        parcel.writeInt(coreSubcategoryId)
        parcel.writeString(coreSubcategoryName)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MainComboItem> {
            // Kotlin evaluates the arguments in the order written, and that keeps each read in
            // step with writeToParcel, so reordering them would misalign the stream. A null name
            // or description becomes an empty string.
            override fun createFromParcel(parcel: Parcel): MainComboItem = MainComboItem(
                id = parcel.readLong(),
                coreComboItemId = parcel.readLong(),
                name = parcel.readString().orEmpty(),
                description = parcel.readString().orEmpty(),
                images = Images.CREATOR.createFromParcel(parcel),
                translations = if (parcel.readInt() == 0) null else Translation.CREATOR.createFromParcel(parcel),
                priceByOrderType = if (parcel.readInt() == 0) null else parcel.readInt(),
                priceLevel = if (parcel.readInt() == 0) null else PriceLevel.CREATOR.createFromParcel(parcel),
                catalogItem = if (parcel.readInt() == 0) null else Item.CREATOR.createFromParcel(parcel),
                comboMeal = parcel.readParcelable(ComboMeal::class.java.classLoader),
                quantity = parcel.readInt(),
                discountGroupId = parcel.readLong(),
                coreSubcategoryId = parcel.readInt(),
                coreSubcategoryName = parcel.readString()
            )

            // Returns an array of nulls for the Parcelable framework to fill.
            override fun newArray(size: Int): Array<MainComboItem?> = arrayOfNulls(size)
        }
    }
}
