/*
 * Holds a combo-meal menu entry that Gson reads from JSON and that Android components pass to each
 * other as a Parcelable. Display values come from a fallback chain: translations first, then the
 * raw fields, then the first main combo item, then a default. Order-mode permissions and the
 * served flag are not stored here. They are derived by scanning mainComboItems for a combo meal
 * that grants them. clone copies through a Gson JSON round trip, while writeToParcel and
 * CREATOR.createFromParcel must write and read the same fields in the same order.
 */
package com.dorrifen.sdk.models.items

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.dorrifen.sdk.models.CalculationItem
import com.dorrifen.sdk.models.Images
import com.dorrifen.sdk.models.MainComboItem
import com.dorrifen.sdk.models.State
import com.dorrifen.sdk.models.Translation

/**
 * Private constructor fields are still serialized by Gson, written to the parcel and compared in
 * equals, even though callers reach them only through the derived properties.
 */
data class MenuComboMeal(
    override val id: Long = 0L,
    @SerializedName("subcategory_id") var subcategoryId: Long = 0L,
    @SerializedName("core_menu_combo_meal_id") val coreMenuComboMealId: Int = 0,
    @SerializedName("name") private val rawName: String? = null,
    @SerializedName("description") private val rawDescription: String? = null,
    private val image: Images? = null,
    val translations: Translation? = null,
    private val state: State = State.ACTIVE,
    @SerializedName("is_visible") private val isVisible: Boolean = false,
    @SerializedName("combo_meals") val comboMeals: List<ComboMeal> = emptyList(),

    val coreSubcategoryId: Int = 0,
    val coreSubcategoryName: String? = null,
    var categoryId: Int = 0,
    @SerializedName("min_price") val minPrice: Int = 0,
    @SerializedName("max_price") val maxPrice: Int = 0,
    @SerializedName("main_combo_items") val mainComboItems: List<MainComboItem> = arrayListOf(),
    @SerializedName("is_available") private var available: Boolean = true,
    override var quantity: Int = 0
) : ItemInterface, Cloneable, Parcelable {
    override val name: String
        get() {
            // The name falls back in steps: a non-empty translated name, then a non-empty rawName,
            // then the first main combo item's name, then "" when that list is empty. For example,
            // a translated name of "" with rawName "Lunch" gives "Lunch".
            return translations?.name?.ifEmpty { internalName() } ?: internalName()
        }

    private fun internalName(): String {
        return rawName?.ifEmpty { mainComboItemName() } ?: mainComboItemName()
    }

    private fun mainComboItemName(): String {
        return if (mainComboItems.isEmpty()) "" else mainComboItems[0].name
    }

    override val description: String
        get() = translations?.description?.ifEmpty { rawDescription ?: "" } ?: rawDescription ?: ""
    override val images: Images
        get() = image ?: Images()

    override val isDisabled: Boolean
        get() = state != State.ACTIVE

    override val isServed: Boolean
        get() = isServedComboMeal()
    override val calculationItem: CalculationItem
        get() = CalculationItem(this)

    /**
     * Each menu-item check and its cart-item variant call the same helper, so the two always agree
     * for each order mode.
     */
    override fun allowTakeout(): Boolean = allowMenuComboMealForTakeout()

    override fun allowTakeoutCartItem(): Boolean = allowMenuComboMealForTakeout()

    override fun allowDelivery(): Boolean = allowMenuComboMealForDelivery()

    override fun allowDeliveryCartItem(): Boolean = allowMenuComboMealForDelivery()

    override fun allowFoodspot(): Boolean = allowMenuComboMealForFoodspot()

    override fun allowFoodspotCartItem(): Boolean = allowMenuComboMealForFoodspot()

    override fun allowDineIn(): Boolean = allowMenuComboMealForDineIn()

    override fun allowDineInCartItem(): Boolean = allowMenuComboMealForDineIn()

    override fun equals(item: ItemInterface): Boolean {
        // This matches on id alone, unlike equals(Any?) below, which compares every field. Two
        // copies that differ only in quantity are equal here but not there.
        return item?.id == id
    }

    // True as soon as any main combo item's combo meal allows it.
    private fun allowMenuComboMealForTakeout(): Boolean {
        // A null comboMeal yields null, which the == true test treats as not allowed, so an empty
        // list or all-null combo meals give false.
        var flag = false
        for (i in mainComboItems) {
            val allow = i.comboMeal?.allowTakeout()
            if (allow == true) {
                flag = true
                break
            }
        }
        return flag
    }

    private fun allowMenuComboMealForDelivery(): Boolean {
        // This is the same any-match scan as the takeout check, applied to delivery.
        var flag = false
        for (i in mainComboItems) {
            val allow = i.comboMeal?.allowDelivery()
            if (allow == true) {
                flag = true
                break
            }
        }
        return flag
    }

    private fun allowMenuComboMealForFoodspot(): Boolean {
        var flag = false
        for (i in mainComboItems) {
            val allowFoodspot = i.comboMeal?.allowFoodspot()
            if (allowFoodspot == true) {
                flag = true
                break
            }
        }
        return flag
    }

    private fun allowMenuComboMealForDineIn(): Boolean {
        var flag = false
        for (i in mainComboItems) {
            val allowDineIn = i.comboMeal?.allowDineIn()
            if (allowDineIn == true) {
                flag = true
                break
            }
        }
        return flag
    }

    private fun isServedComboMeal(): Boolean {
        // This is the same any-match scan, and its result backs isServed.
        var flag = false
        for (i in mainComboItems) {
            val isServed = i.comboMeal?.isServed()
            if (isServed == true) {
                flag = true
                break
            }
        }
        return flag
    }

    override val isAvailable: Boolean get() {
        // Returns the stored is_available flag as is; unlike the order-mode checks, it does not
        // look at main combo items.
        return available
    }

    public override fun clone(): MenuComboMeal {
        // Serializing to JSON and back builds the result from new objects, so the copy's quantity
        // and other var fields can change without touching this instance.
        val gson = Gson()
        return gson.fromJson(gson.toJson(this), MenuComboMeal::class.java)
    }

    /**
     * Every constructor field is compared, including the mutable subcategoryId, categoryId,
     * available and quantity. hashCode uses the same fields so that equal objects hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MenuComboMeal) return false

        if (id != other.id) return false
        if (subcategoryId != other.subcategoryId) return false
        if (coreMenuComboMealId != other.coreMenuComboMealId) return false
        if (rawName != other.rawName) return false
        if (rawDescription != other.rawDescription) return false
        if (image != other.image) return false
        if (translations != other.translations) return false
        if (state != other.state) return false
        if (isVisible != other.isVisible) return false
        if (comboMeals != other.comboMeals) return false
        if (coreSubcategoryId != other.coreSubcategoryId) return false
        if (coreSubcategoryName != other.coreSubcategoryName) return false
        if (categoryId != other.categoryId) return false
        if (minPrice != other.minPrice) return false
        if (maxPrice != other.maxPrice) return false
        if (mainComboItems != other.mainComboItems) return false
        if (available != other.available) return false
        if (quantity != other.quantity) return false

        return true
    }

    override val minimalPrice: Int
        get() = 0
    override val subtotalPrice: Float
        get() = 0f

    override fun hashCode(): Int {
        // Uses the usual multiply-by-31 combination over the fields compared in equals. Because
        // mutable fields are included, changing one changes the hash, so don't mutate an instance
        // while it is a key in a hash map or an element of a hash set.
        var result = id.hashCode()
        result = 31 * result + subcategoryId.hashCode()
        result = 31 * result + coreMenuComboMealId
        result = 31 * result + (rawName?.hashCode() ?: 0)
        result = 31 * result + (rawDescription?.hashCode() ?: 0)
        result = 31 * result + (image?.hashCode() ?: 0)
        result = 31 * result + (translations?.hashCode() ?: 0)
        result = 31 * result + state.hashCode()
        result = 31 * result + isVisible.hashCode()
        result = 31 * result + comboMeals.hashCode()
        result = 31 * result + coreSubcategoryId
        result = 31 * result + (coreSubcategoryName?.hashCode() ?: 0)
        result = 31 * result + categoryId
        result = 31 * result + minPrice
        result = 31 * result + maxPrice
        result = 31 * result + mainComboItems.hashCode()
        result = 31 * result + available.hashCode()
        result = 31 * result + quantity
        return result
    }

    override fun toString(): String {
        // Prints rawName and rawDescription, not the resolved name and description properties.
        return "MenuComboMeal(id=$id, subcategoryId=$subcategoryId, " +
            "coreMenuComboMealId=$coreMenuComboMealId, " +
            "name=$rawName, description=$rawDescription, " +
            "image=$image, translations=$translations, state=$state, " +
            "isVisible=$isVisible, comboMeals=$comboMeals, " +
            "coreSubcategoryId=$coreSubcategoryId, " +
            "coreSubcategoryName=$coreSubcategoryName, " +
            "categoryId=$categoryId, minPrice=$minPrice, maxPrice=$maxPrice, " +
            "mainComboItems=$mainComboItems, isAvailable=$available, quantity=$quantity)"
    }

    override fun describeContents(): Int {
        // No file descriptors are written, so no content flags are reported.
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The order of writes here is a contract: createFromParcel reads the same values in
        // exactly this order, so adding, removing or moving a field means changing both.
        with(dest) {
            writeLong(id)
            writeLong(subcategoryId)
            writeInt(coreMenuComboMealId)
            writeString(rawName)
            writeString(rawDescription)
            // Each nullable object is preceded by a 0/1 presence marker, which the reader checks
            // before calling the nested creator.
            if (image == null) {
                writeInt(0)
            } else {
                writeInt(1)
                image.writeToParcel(dest, flags)
            }
            if (translations == null) {
                writeInt(0)
            } else {
                writeInt(1)
                translations.writeToParcel(dest, flags)
            }
            // The enum is written by name, and the reader rebuilds it with valueOf, which throws
            // on a name it does not know.
            writeString(state.name)
            writeInt(if (isVisible) 1 else 0)
            // Each list is written as its count followed by its elements, which lets the reader
            // build it with List(count).
            writeInt(comboMeals.size)
            for (d in comboMeals) {
                d.writeToParcel(dest, flags)
            }
            writeInt(coreSubcategoryId)
            writeString(coreSubcategoryName)
            writeInt(categoryId)
            writeInt(minPrice)
            writeInt(maxPrice)
            writeInt(mainComboItems.size)
            for (d in mainComboItems) {
                d.writeToParcel(dest, flags)
            }
            // Booleans go out as 1 or 0, and the reader treats any non-zero value as true.
            writeInt(if (available) 1 else 0)
            writeInt(quantity)
        }
    }

    companion object CREATOR : Parcelable.Creator<MenuComboMeal> {
        override fun createFromParcel(parcel: Parcel): MenuComboMeal {
            return with(parcel) {
                // Named arguments are evaluated in the order they appear here, and that order
                // matches the write order; reordering these lines would read the wrong values.
                MenuComboMeal(
                    id = readLong(),
                    subcategoryId = readLong(),
                    coreMenuComboMealId = readInt(),
                    rawName = readString(),
                    rawDescription = readString(),
                    image = if (readInt() == 0) null else
                        Images.CREATOR.createFromParcel(this),
                    translations = if (readInt() == 0) null else
                        Translation.CREATOR.createFromParcel(this),
                    state = State.valueOf(readString()!!),
                    isVisible = readInt() != 0,
                    comboMeals = List(readInt()) {
                        // Each combo meal is read through the parcelize creator, which pairs with
                        // the d.writeToParcel calls on the write side.
                        kotlinx.parcelize.parcelableCreator<ComboMeal>().createFromParcel(this)
                    },
                    coreSubcategoryId = readInt(),
                    coreSubcategoryName = readString(),
                    categoryId = readInt(),
                    minPrice = readInt(),
                    maxPrice = readInt(),
                    mainComboItems = List(readInt()) {
                        MainComboItem.CREATOR.createFromParcel(this)
                    },
                    available = readInt() != 0,
                    quantity = readInt()
                )
            }
        }

        /**
         * Required by Parcelable.Creator; every entry in the returned array starts as null.
         */
        override fun newArray(size: Int): Array<MenuComboMeal?> {
            return arrayOfNulls(size)
        }
    }
}
