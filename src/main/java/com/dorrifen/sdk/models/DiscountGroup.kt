/*
 * Models a group of discount objects from which the user checks one. It resolves the group's
 * display name from a translation and checks that the checked choice has every mandatory modifier
 * chosen. The first checked object in items counts as the selection for both
 * getDiscountObjectSelected and areMandatoryItemsSelected. writeToParcel and CREATOR must keep the
 * same field order, with an int flag of 1 or 0 before each nullable field.
 */
package com.dorrifen.sdk.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.dorrifen.sdk.models.items.ComboMeal
import com.dorrifen.sdk.models.items.Item

data class DiscountGroup(
    val id : Long = 0,
    @SerializedName("type_id") val type : DiscountGroupType? = null,
    @SerializedName("discount_objects") var items : List<DiscountObject> = arrayListOf(),

    private val name : String = "",
    private val translations: Translation? = null
) : Parcelable {

    /**
     * Falls back to the untranslated name when there is no translation, when its name is null, or
     * when it is empty.
     */
    fun getName() : String
        = translations?.name?.let { if (it.isEmpty()) name else it } ?: name

    fun getDiscountObjectSelected(): DiscountObject?
        = items.find { discountObjectInList -> discountObjectInList.isChecked }

    fun isAtLeastOneItemSelectedInGroup(): Boolean = items.any { it.isChecked }

    /**
     * Returns true when nothing is checked. A checked menu item decides the result alone. For a
     * combo, its main menu item's modifiers must be selected, and every combo group needs a
     * selected item with its mandatory modifiers, so one failing group returns false.
     */
    fun areMandatoryItemsSelected(): Boolean {
        val discountObjectSelected = getDiscountObjectSelected()

        discountObjectSelected?.let {
            discountObjectSelected.menuItem?.let {
                return discountObjectSelected.menuItem!!.allMandatoryModifiersSelected()
            }

            discountObjectSelected.mainComboItem?.let {
                if (it.menuItem != null && !it.menuItem!!.allMandatoryModifiersSelected())
                    return false

                it.comboMeal?.comboGroups?.let { comboGroupList ->
                    comboGroupList.forEach { group ->
                        if (group.getMenuItemSelected() != null && group.areMandatoryModifiersInGroupSelected())
                            // Moves on to the next group; only the else branch leaves the method.
                            return@forEach
                        else
                            return false
                    }
                }
            }
        }

        return true
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        // The type is written as its enum name and read back with valueOf.
        type?.let {
            parcel.writeInt(1)
            parcel.writeString(it.name)
        } ?: run {
            parcel.writeInt(0)
        }
        parcel.writeInt(items.size)
        items.forEach {
            it.writeToParcel(parcel, flags)
        }
        parcel.writeString(name)
        translations?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: run {
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DiscountGroup> {
            override fun createFromParcel(parcel: Parcel): DiscountGroup {
                return DiscountGroup(
                    parcel.readLong(),
                    parcel.readInt().let { if (it == 0) null else DiscountGroupType.valueOf(parcel.readString()!!) },
                    List(parcel.readInt()) {DiscountObject.CREATOR.createFromParcel(parcel) },
                    parcel.readString()!!,
                    parcel.readInt().let { if (it == 0) null else Translation.CREATOR.createFromParcel(parcel) }
                )
            }

            override fun newArray(size: Int): Array<DiscountGroup?> {
                return arrayOfNulls(size)
            }
        }
    }
}
