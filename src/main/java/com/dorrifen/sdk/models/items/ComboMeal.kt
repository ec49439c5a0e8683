/*
 * Models a combo meal, read from JSON through Gson names and passed between Android components as
 * a Parcelable, built from combo groups that each hold combo items. The first MAIN group with
 * items supplies the main item, and the meal's description, images, served flag and order-type
 * checks come from it. The takeout, delivery, foodspot and dine-in checks need the main item to
 * allow the mode and every SIDE group to have at least one item that allows it. Prices are summed
 * group by group. The extension at the end turns the meal into a MainComboItem and removes the
 * meal's MAIN groups.
 */
package com.dorrifen.sdk.models.items

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.dorrifen.sdk.models.ComboGroup
import com.dorrifen.sdk.models.ComboGroupType
import com.dorrifen.sdk.models.ComboItem
import com.dorrifen.sdk.models.Images
import com.dorrifen.sdk.models.MainComboItem
import com.dorrifen.sdk.models.State
import com.dorrifen.sdk.models.Translation
import kotlinx.parcelize.Parcelize

/**
 * The trailing vars carry caller-set extra info, such as quantity and discount group. equals and
 * hashCode ignore them, so two meals that differ only in these fields are equal.
 */
@Parcelize
data class ComboMeal(
    val id: Long = 0,
    @SerializedName("menu_id")
    private val menuId: Long = 0,
    @SerializedName("core_combo_meal_id")
    val coreComboMealId: Long = 0,
    private val name: String = "",
    private val hint: String? = null,
    @SerializedName("combo_item_id")
    var comboItemId: Long = 0,
    @SerializedName("pos_id")
    private val posId: String? = null,
    @SerializedName("is_visible")
    val isVisible: Boolean = false,
    private var state: State = State.ACTIVE,
    private var translations: Translation? = null,
    @SerializedName("combo_groups")
    val comboGroups: MutableList<ComboGroup> = mutableListOf(),
    @SerializedName("is_shown_in_upsell")
    val isShownInUpSell: Boolean = true,
    @SerializedName("is_available")
    private var isAvailable: Boolean = true,

    // These variables are auxiliary to easily keep track of some additional info.
    var coreSubcategoryId: Int = 0,
    var coreSubcategoryName: String? = null,
    var quantity: Int = 1,
    var discountGroupId: Long = 0,
    var menuComboMealId: Long = 0,
    var mainComboItemImage: String = ""
) : Parcelable {

    fun getName(): String {
        // A translated name wins only when it is non-null and non-empty. For example, a
        // translation name of "" falls back to the plain name.
        return translations?.name?.takeIf { it.isNotEmpty() } ?: name
    }

    fun getDescription(): String {
        // Like getImages and isServed, this goes through getMainComboItem, so reading it also
        // marks the main item as checked.
        return getMainComboItem()?.getDescription() ?: ""
    }

    fun getImages(): Images {
        return getMainComboItem()?.getImages() ?: Images()
    }

    fun isDisabled(): Boolean {
        // Any state other than ACTIVE counts as disabled, not just one specific inactive state.
        return state != State.ACTIVE
    }

    fun isServed(): Boolean {
        return getMainComboItem()?.isServed() ?: false
    }

    /**
     * Each group adds its minimal price once, and each checked item adds getTotalPrice computed
     * against that group minimum. For example, a group with minimum 5 and two checked items each
     * returning 2 gives 9. Unchecked items add nothing.
     */
    fun getSubtotalPrice(): Float {
        var totalPrice = 0f

        comboGroups.forEach {
            totalPrice += it.getMinimalGroupPrice()
            it.comboItems.forEach { comboItem ->
                totalPrice += if (comboItem.isChecked)
                    comboItem.getTotalPrice(it.getMinimalGroupPrice())
                else
                    0
            }
        }

        return totalPrice
    }

    fun allowTakeout(): Boolean {
        return allowTakeout(false)
    }

    fun allowTakeoutCartItem(): Boolean {
        return allowTakeout(true)
    }

    /**
     * Returns false when there is no main item or the main item forbids takeout. Otherwise it
     * stops at the first SIDE group with no allowing item. Groups of other types, including MAIN,
     * are never checked here. isCartItem is only passed through to the group check.
     */
    private fun allowTakeout(isCartItem: Boolean): Boolean {
        val mainComboItem = getMainComboItem()

        return if (mainComboItem?.allowTakeout() == true) {
            comboGroups.forEach { comboGroup ->
                if (comboGroup.type == ComboGroupType.SIDE && !comboGroup.existAtLeastOneItemAllowTakeout(
                        isCartItem
                    )
                ) {
                    return false
                }
            }

            true
        } else {
            false
        }

    }

    fun allowDelivery(): Boolean {
        return allowDelivery(false)
    }

    fun allowDeliveryCartItem(): Boolean {
        return allowDelivery(true)
    }

    /**
     * Uses the same rule as allowTakeout, with the delivery flags of the main item and of SIDE
     * groups.
     */
    private fun allowDelivery(isCartItem: Boolean): Boolean {
        val mainComboItem = getMainComboItem()

        return if (mainComboItem?.allowDelivery() == true) {
            comboGroups.forEach { comboGroup ->
                if (comboGroup.type == ComboGroupType.SIDE && !comboGroup.existAtLeastOneItemAllowDelivery(
                        isCartItem
                    )
                ) {
                    return false
                }
            }

            true
        } else {
            false
        }

    }

    fun allowFoodspot(): Boolean {
        return allowFoodspot(false)
    }

    fun allowFoodspotCartItem(): Boolean {
        return allowFoodspot(true)
    }

    /**
     * Uses the same rule as allowTakeout, with the foodspot flags.
     */
    private fun allowFoodspot(isCartItem: Boolean): Boolean {
        val mainComboItem = getMainComboItem()

        return if (mainComboItem?.allowFoodspot() == true) {
            comboGroups.forEach { comboGroup ->
                if (comboGroup.type == ComboGroupType.SIDE && !comboGroup.existAtLeastOneItemAllowFoodspot(
                        isCartItem
                    )
                ) {
                    return false
                }
            }

            true
        } else {
            false
        }

    }

    fun allowDineIn(): Boolean {
        return allowDineIn(false)
    }

    fun allowDineInCartItem(): Boolean {
        return allowDineIn(true)
    }

    /**
     * Uses the same rule as allowTakeout, with the dine-in flags.
     */
    private fun allowDineIn(isCartItem: Boolean): Boolean {
        val mainComboItem = getMainComboItem()

        return if (mainComboItem?.allowDineIn() == true) {
            comboGroups.forEach { comboGroup ->
                if (comboGroup.type == ComboGroupType.SIDE && !comboGroup.existAtLeastOneItemAllowDineIn(
                        isCartItem
                    )
                ) {
                    return false
                }
            }

            true
        } else {
            false
        }

    }

    /**
     * Equality uses only id and the group and item structure, not quantity, state or the auxiliary
     * fields. hashCode uses only id, so meals that are equal here always hash the same.
     */
    override fun equals(other: Any?): Boolean {
        if (other != null && other is ComboMeal) {
            return this.id == other.id && hasSameSideItems(other)
        }

        return false
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    private fun getMainGroupComboItemName(): String {
        val mainGroup = comboGroups.find { it.type == ComboGroupType.MAIN }

        return mainGroup?.let {
            it.comboItems[0].getName()
        } ?: ""
    }

    /**
     * Compares every group, MAIN included, position by position. So the same groups in a different
     * order are not equal. Items must match by index in menu item and checked state, and differing
     * group or item counts fail at once.
     */
    private fun hasSameSideItems(comboMeal: ComboMeal): Boolean {
        if (this.comboGroups.size != comboMeal.comboGroups.size)
            return false

        this.comboGroups.forEachIndexed { index, comboGroup ->
            val otherComboMeal = comboMeal.comboGroups[index]
            if (comboGroup.id != otherComboMeal.id || comboGroup.comboItems.size != otherComboMeal.comboItems.size)
                return false

            comboGroup.comboItems.forEachIndexed { childIndex, cartItem ->

                val otherCartItem = otherComboMeal.comboItems[childIndex]

                if (
                    !(hasSameMenuItems(cartItem.menuItem, otherCartItem.menuItem) &&
                            cartItem.isChecked == otherCartItem.isChecked)
                )
                    return false
            }
        }

        return true
    }

    /**
     * Two null menu items count as equal. A single null counts as different. Otherwise the result
     * comes from Item's own equals.
     */
    private fun hasSameMenuItems(item1: Item?, item2: Item?): Boolean {
        return if (item1 == null && item2 == null) {
            true
        } else if (item1 == null) {
            false
        } else if (item2 == null) {
            false
        } else {
            item1.equals(other = item2)
        }
    }

    fun getMainComboGroup(): ComboGroup? {
        return comboGroups.find { it.type == ComboGroupType.MAIN }
    }

    /**
     * Sums each group's minimal price and ignores selections. For example, groups with minimums 5
     * and 3 give 8. Unlike getSubtotalPrice, this returns an Int.
     */
    fun getMinimalPrice(): Int {
        var totalValue = 0

        comboGroups.forEach {
            totalValue += it.getMinimalGroupPrice()
        }

        return totalValue
    }

    /**
     * Fails at the first group lacking a selected item or a mandatory modifier. A meal with no
     * groups passes.
     */
    fun isValidToAddToCart(): Boolean {
        comboGroups.forEach {
            if (!it.isComboItemSelected() || !it.areMandatoryModifiersInGroupSelected()) {
                return false
            }
        }

        return true
    }

    fun getMainComboItem(): ComboItem? {
        // Skips MAIN groups whose item list is empty and takes the first item of the first
        // non-empty one.
        val mainComboItem =
            comboGroups.find { it.type == ComboGroupType.MAIN && it.comboItems.isNotEmpty() }?.comboItems?.get(
                0
            )

        // The main combo item is always marked as checked.
        mainComboItem?.isChecked = true

        return mainComboItem
    }

    /**
     * Ids come out group by group in item order, duplicates are kept, and checked items without a
     * menu item are skipped.
     */
    fun getAllSelectedItemIds(): List<Long> {
        val ids = mutableListOf<Long>()

        comboGroups.forEach { comboGroup ->
            ids.addAll(
                comboGroup.comboItems.filter { comboItem -> comboItem.isChecked }
                    .mapNotNull { comboItem -> comboItem.menuItem }
                    .map { menuItem -> menuItem.id })
        }

        return ids
    }

    fun hasImage(): Boolean {
        // An image from either the main item's medium thumbnail or the auxiliary field is enough.
        return getImages().thumbnailMedium.isNotEmpty() || mainComboItemImage.isNotEmpty()
    }

    /**
     * Only the first group with the given id is searched. The result is null when that group or
     * the item is missing.
     */
    fun getComboItemByIds(groupId: Long, itemId: Long): ComboItem? {
        return comboGroups.find { comboGroup ->
            comboGroup.id == groupId
        }?.let { comboGroup ->
            comboGroup.comboItems.find { comboItem -> comboItem.id == itemId }
        }
    }

    fun isAvailable(): Boolean {
        return isAvailable
    }
}

/**
 * This function receives a [ComboMeal] and creates a [MainComboItem] using it.
 *
 * @return A [MainComboItem] with values and data from the [ComboMeal].
 */
fun ComboMeal.toMainComboItem(): MainComboItem {
    // first throws NoSuchElementException when there is no MAIN group or its first MAIN group has
    // no item with selected set. The filter uses selected, not isChecked.
    val selectedMainItem = comboGroups.first { it.type == ComboGroupType.MAIN }.comboItems.first { it.selected }

    // Mutates this meal's own list before it is stored in the result. The MainComboItem therefore
    // holds a meal without MAIN groups, and a second call on the same meal throws at the line
    // above.
    comboGroups.removeIf { it.type == ComboGroupType.MAIN }
    return MainComboItem(
        id = selectedMainItem.id,
        coreComboItemId = selectedMainItem.coreComboItemId,
        name = selectedMainItem.getName(),
        description = selectedMainItem.getDescription(),
        images = selectedMainItem.getImages(),
        translations = selectedMainItem.translations,
        priceByOrderType = selectedMainItem.priceByOrderType,
        priceLevel = selectedMainItem.priceLevel,
        catalogItem = selectedMainItem.menuItem,
        comboMeal = this,
        quantity = quantity
    )
}
