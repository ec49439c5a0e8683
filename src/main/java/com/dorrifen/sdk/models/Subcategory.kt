/*
 * Models a menu subcategory that Gson reads from snake_case JSON keys, with helpers that fall back
 * from translated text to the base fields and that treat any state but ACTIVE as disabled. It
 * crosses Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel must
 * handle the fields in the same order, with a 1/0 int before each nullable nested object and a
 * size int before each list. clone makes a deep copy through a Gson JSON round trip.
 */
package com.dorrifen.sdk.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.dorrifen.sdk.models.items.Item
import com.dorrifen.sdk.models.items.MenuComboMeal

data class Subcategory(
    val id: Long = 0,
    @SerializedName("category_id")
    var categoryId: Int = 0,
    @SerializedName("core_subcategory_id")
    val coreSubcategoryId: Int = 0,
    val name: String = "",
    private val introduction: String? = "",
    val position: Int = 0,
    @SerializedName("hide_when_not_served")
    var isHideWhenNotServed: Boolean = false,
    private val image: Images? = null,
    private val state: State = State.DISABLED,
    @SerializedName("multiple_menu_delete")
    var isMultipleMenuDelete: Boolean = false,
    var isServed: Boolean = true,
    @SerializedName("serving_times")
    var servingTimes: List<ServingTime> = listOf(),
    val translations: Translation? = null,
    @SerializedName("menu_items")
    val menuItems: List<Item> = listOf(),
    @SerializedName("is_visible")
    val isVisible: Boolean = true,
    @SerializedName("menu_combo_meals")
    val menuComboMeals: List<MenuComboMeal> = listOf(),

    var categoryName: String? = null
) : Parcelable, Cloneable {

    fun getTranslatedName(): String {
        // A null translation, a null translated name or an empty one falls back to name; for
        // example, a translated name of "" yields name.
        return translations?.name?.ifEmpty { name } ?: name
    }

    fun getTranslatedIntroduction(): String {
        // An empty or missing translated introduction falls back to introduction, and an empty
        // string is returned only when both are absent.
        return translations?.introduction?.ifEmpty { introduction.orEmpty() }
            ?: introduction
            ?: ""
    }

    fun getSafeImage(): Images {
        // Returns a fresh default Images when none is set, so callers never receive null.
        return image ?: Images()
    }

    fun isDisabled(): Boolean {
        // Any state other than ACTIVE counts as disabled, including the DISABLED default.
        return state != State.ACTIVE
    }

    fun isNotEmpty(): Boolean {
        return menuItems.isNotEmpty() || menuComboMeals.isNotEmpty()
    }

    public override fun clone(): Subcategory {
        // Serializes to JSON and parses it back, so the copy gets new nested objects and lists
        // instead of sharing the original's.
        val gson = Gson()
        return gson.fromJson(gson.toJson(this), Subcategory::class.java)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This write order is the parcel format, and createFromParcel reads in the same sequence,
        // so a field added or moved here needs the same change there.
        dest.writeLong(id)
        dest.writeInt(categoryId)
        dest.writeInt(coreSubcategoryId)
        dest.writeString(name)
        dest.writeString(introduction)
        dest.writeInt(position)
        dest.writeInt(if (isHideWhenNotServed) 1 else 0)
        // A 1 or 0 marker tells the reader whether an Images payload follows.
        if (image == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            image.writeToParcel(dest, flags)
        }
        // Stored by constant name, and State.valueOf throws if no constant matches.
        dest.writeString(state.name)
        dest.writeInt(if (isMultipleMenuDelete) 1 else 0)
        dest.writeInt(if (isServed) 1 else 0)
        // Each list is written as its size and then its elements, and the reader maps over 0 until
        // that size.
        dest.writeInt(servingTimes.size)
        for (servingTime in servingTimes) {
            servingTime.writeToParcel(dest, flags)
        }
        if (translations == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            translations.writeToParcel(dest, flags)
        }
        dest.writeInt(menuItems.size)
        for (item in menuItems) {
            item.writeToParcel(dest, flags)
        }
        dest.writeInt(if (isVisible) 1 else 0)
        dest.writeInt(menuComboMeals.size)
        for (menuComboMeal in menuComboMeals) {
            menuComboMeal.writeToParcel(dest, flags)
        }
        dest.writeString(categoryName)
    }

    companion object CREATOR : Parcelable.Creator<Subcategory> {
        override fun createFromParcel(parcel: Parcel): Subcategory {
            // Kotlin evaluates the named arguments in the order written, which keeps these reads
            // aligned with the write order.
            return Subcategory(
                id = parcel.readLong(),
                categoryId = parcel.readInt(),
                coreSubcategoryId = parcel.readInt(),
                name = parcel.readString()!!,
                introduction = parcel.readString(),
                position = parcel.readInt(),
                isHideWhenNotServed = parcel.readInt() != 0,
                image = if (parcel.readInt() != 0) {
                    Images.CREATOR.createFromParcel(parcel)
                } else {
                    null
                },
                state = State.valueOf(parcel.readString()!!),
                isMultipleMenuDelete = parcel.readInt() != 0,
                isServed = parcel.readInt() != 0,
                servingTimes = (0 until parcel.readInt()).map {
                    kotlinx.parcelize.parcelableCreator<ServingTime>().createFromParcel(parcel)
                },
                translations = if (parcel.readInt() != 0) {
                    Translation.CREATOR.createFromParcel(parcel)
                } else {
                    null
                },
                menuItems = (0 until parcel.readInt()).map {
                    Item.CREATOR.createFromParcel(parcel)
                },
                isVisible = parcel.readInt() != 0,
                menuComboMeals = (0 until parcel.readInt()).map {
                    MenuComboMeal.CREATOR.createFromParcel(parcel)
                },
                categoryName = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Subcategory?> {
            return arrayOfNulls(size)
        }
    }
}
