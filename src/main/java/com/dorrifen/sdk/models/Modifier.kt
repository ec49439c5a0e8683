/*
 * Models an order modifier that Gson fills from JSON through the SerializedName keys and that
 * Android Parcel transfers field by field. The price exposed through IPrice prefers the order-type
 * price and falls back to the receipt price, while the display name prefers a non-empty
 * translation. The parcel constructor must read values in exactly the order writeToParcel writes
 * them: nullable objects and numbers carry a 1/0 presence flag first, and the allergen list
 * carries its count first.
 */
package com.dorrifen.sdk.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Modifier(
    val id: Long = 0,
    @SerializedName("refund_order_item_id") val orderItemId: Long = 0,
    @SerializedName("order_item_modifier_id") val modifierId: Long = 0,
    @SerializedName("core_modifier_id") val coreModifierId: Long = 0,
    val type: String? = null,
    val name: String = "",
    private var description: String? = null,
    @SerializedName("pos_name") val posName: String? = null,
    val state: State = State.ACTIVE,
    val translations: Translation? = null,
    @SerializedName("is_visible")
    val isVisible: Boolean = true,
    val position: String? = null,
    @SerializedName("is_preselected")
    var isSelected: Boolean = false,
    var isRefunded: Boolean = false,
    val calories: Int? = null,
    val allergens: List<Allergen> = emptyList(),
    val image: Images? = null,
    @SerializedName("price_by_order_type")
    var priceByOrderType: Int? = null,
    @SerializedName("price")
    private val receiptPrice: Int = 0,
    @SerializedName("is_available")
    val isAvailable: Boolean = true,
    @SerializedName("selected") var selectedForReordering: Boolean = false
) : Parcelable, IPrice {

    /**
     * Falls back to name when translations is null, its name is null, or that name is empty.
     */
    val translatedName: String get() {
        return translations?.name?.takeIf { it.isNotEmpty() } ?: name
    }

    /**
     * Any state other than ACTIVE counts as disabled.
     */
    val isDisabled get() = state != State.ACTIVE

    /**
     * With priceByOrderType 250 and receipt price 300 this gives 250; with priceByOrderType null
     * it gives 300.
     */
    override val price get() = priceByOrderType ?: receiptPrice

    /**
     * Data class copy is shallow, so the allergens list, translations and image objects stay
     * shared with the original.
     */
    fun copyModifier() = copy()

    /**
     * Reads fields in the same sequence writeToParcel writes them, and any mismatch shifts every
     * later field. The non-null assertions on name and state throw if those strings are null.
     * State.valueOf throws if the stored name matches no State constant.
     */
    constructor(parcel: Parcel) : this(
        id = parcel.readLong(),
        orderItemId = parcel.readLong(),
        modifierId = parcel.readLong(),
        coreModifierId = parcel.readLong(),
        type = parcel.readString(),
        name = parcel.readString()!!,
        description = parcel.readString(),
        posName = parcel.readString(),
        state = State.valueOf(parcel.readString()!!),
        translations = parcel.let {
            // A flag of 0 means null and no payload follows.
            if (it.readInt() == 0) null else Translation.CREATOR.createFromParcel(it)
        },
        isVisible = parcel.readInt() != 0,
        position = parcel.readString(),
        isSelected = parcel.readInt() != 0,
        isRefunded = parcel.readInt() != 0,
        calories = parcel.let { if (it.readInt() == 0) null else it.readInt() },
        allergens = parcel.readInt().let { size ->
            ArrayList<Allergen>(size).apply {
                // The count read first sizes the list, and then each allergen is read in turn from
                // the same parcel.
                repeat(size) { add(Allergen.CREATOR.createFromParcel(parcel)) }
            }
        },
        image = parcel.let {
            if (it.readInt() == 0) null else Images.CREATOR.createFromParcel(it)
        },
        priceByOrderType = parcel.let {
            // A flag followed by a value keeps a null price distinct from a price of 0.
            if (it.readInt() == 0) null else it.readInt()
        },
        receiptPrice = parcel.readInt(),
        isAvailable = parcel.readInt() != 0,
        selectedForReordering = parcel.readInt() != 0,
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(orderItemId)
        parcel.writeLong(modifierId)
        parcel.writeLong(coreModifierId)
        parcel.writeString(type)
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeString(posName)
        // Written as the enum constant name, which the constructor turns back into a State with
        // valueOf.
        parcel.writeString(state.name)
        translations?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
        parcel.writeInt(if (isVisible) 1 else 0)
        parcel.writeString(position)
        parcel.writeInt(if (isSelected) 1 else 0)
        parcel.writeInt(if (isRefunded) 1 else 0)
        calories?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        // The constructor needs this count to know how many allergens to read.
        parcel.writeInt(allergens.size)
        allergens.forEach {
            it.writeToParcel(parcel, flags)
        }
        image?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
        priceByOrderType?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeInt(receiptPrice)
        parcel.writeInt(if (isAvailable) 1 else 0)
        parcel.writeInt(if (selectedForReordering) 1 else 0)
    }

    /**
     * A return of 0 declares that no special objects, such as file descriptors, are included.
     */
    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Modifier> {
        override fun createFromParcel(parcel: Parcel) = Modifier(parcel)

        /**
         * Returns an array of nulls of the requested size, as the Parcelable array contract
         * expects.
         */
        override fun newArray(size: Int) = arrayOfNulls<Modifier>(size)
    }
}
