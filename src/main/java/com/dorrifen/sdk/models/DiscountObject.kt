/*
 * Wraps one choice inside a discount group, holding either a plain menu item or a main combo item
 * and forwarding most queries to whichever is set. Getters and availability checks try the menu
 * item first, then the combo item, then fall back to a default such as -1 or false. The setters
 * write only to a filled slot, and prepareForReordering turns a raw combo meal into a main combo
 * item. Parcel writing and CREATOR handle fields in one fixed order with 1/0 presence flags.
 */
package com.dorrifen.sdk.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.dorrifen.sdk.models.items.ComboMeal
import com.dorrifen.sdk.models.items.Item
import com.dorrifen.sdk.models.items.ItemInterface
import com.dorrifen.sdk.models.items.toMainComboItem

data class DiscountObject(
    @SerializedName("main_core_combo_item_id") var mainCoreComboItemId : Long = 0,
    private val state : State = State.ACTIVE,
    @SerializedName("is_visible") val isVisible : Boolean = true,

    @SerializedName("menu_item") var menuItem  : Item? = null,
    @SerializedName("main_combo_item") var mainComboItem : MainComboItem? = null,
    @SerializedName("combo_meal") private var comboMeal : ComboMeal? = null,
    var isChecked : Boolean = false,
    @SerializedName("menu_item_price_level") var menuItemPriceLevel : PriceLevel? = null
) : Parcelable {

    /**
     * Example: a combo with coreComboItemId 7 yields 7 even if a menu item is also set; with
     * neither set the result is -1.
     */
    fun getId() : Long
        = mainComboItem?.coreComboItemId ?: menuItem?.id ?: -1L

    /**
     * An inactive state wins; otherwise the item's own flag is used, and an object with no item
     * counts as disabled.
     */
    fun isDisabled() : Boolean
        = (this.state != State.ACTIVE || (menuItem?.isDisabled ?: mainComboItem?.isDisabled ?: true))

    fun isServed() : Boolean
        = menuItem?.isServed ?: mainComboItem?.isServed ?: false

    /**
     * The menu item path ignores isCartItem; delivery, food spot and dine-in below follow the same
     * pattern, and all return false when no item is set.
     */
    fun allowTakeout(isCartItem: Boolean) : Boolean
        = menuItem?.allowTakeout() ?: mainComboItem?.allowTakeout(isCartItem) ?: false

    fun allowDelivery(isCartItem: Boolean) : Boolean
        = menuItem?.allowDelivery() ?: mainComboItem?.allowDelivery(isCartItem) ?: false

    fun allowFoodspot(isCartItem: Boolean) : Boolean
        = menuItem?.allowFoodspot() ?: mainComboItem?.allowFoodspot(isCartItem) ?: false

    fun allowDineIn(isCartItem: Boolean) : Boolean
        = menuItem?.allowDineIn() ?: mainComboItem?.allowDineIn(isCartItem) ?: false


    fun getItem() : ItemInterface?
    {
        return if (menuItem != null)
            menuItem!!
        else if(mainComboItem != null)
            mainComboItem!!
        else
            null
    }

    /**
     * Only a slot that is already non-null is replaced, so an empty object ignores the call; the
     * casts throw ClassCastException when the argument's type does not match the filled slot.
     */
    fun setItem(item : ItemInterface)
    {
        when (menuItem){
             null -> null
             else -> menuItem = item as Item
        }
        when(mainComboItem)
        {
            null -> null
            else -> mainComboItem = item as MainComboItem
        }
    }

    fun getDiscountGroupId(): Long
        = menuItem?.discountGroupId ?: mainComboItem?.discountGroupId ?: -1

    /**
     * The menu item takes the id when present; the combo item gets it only when there is no menu
     * item, and an empty object is left unchanged.
     */
    fun setDiscountGroupId(id: Long){
        menuItem?.let {
            it.discountGroupId = id
        } ?: run {
            mainComboItem?.let {
                it.discountGroupId = id
            }
        }
    }

    fun setCoreSubcategoryId(coreSubcategoryId : Int) : Unit
    {
        menuItem?.let {
            it.coreSubcategoryId = coreSubcategoryId
        } ?: run {
            mainComboItem?.let {
                it.coreSubcategoryId = coreSubcategoryId
            }
        }
    }

    fun setCoreSubcategoryName(coreSubcategoryName : String) : Unit
    {
        menuItem?.let {
            it.coreSubcategoryName = coreSubcategoryName
        } ?: run {
            mainComboItem?.let {
                it.coreSubcategoryName = coreSubcategoryName
            }
        }
    }

    /**
     * Replaces any existing main combo item with one built from the combo meal, then clears
     * comboMeal so it is parceled as absent.
     */
    fun prepareForReordering()
    {
        if(comboMeal != null)
            mainComboItem = comboMeal!!.toMainComboItem()

        comboMeal = null
    }

    override fun describeContents() = 0

    /**
     * Each nullable field is preceded by 1 or 0 so that createFromParcel knows whether a payload
     * follows; changing the order here needs the same change there.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int)
    {
        parcel.writeLong(mainCoreComboItemId)
        parcel.writeString(state.name)
        parcel.writeInt(if(isVisible) 1 else 0)

        menuItem?.let {
            parcel.writeInt(1)
            menuItem!!.writeToParcel(parcel, flags)
        } ?: run {
            parcel.writeInt(0)
        }

        mainComboItem?.let {
            parcel.writeInt(1)
            mainComboItem!!.writeToParcel(parcel, flags)
        } ?: run {
            parcel.writeInt(0)
        }

        comboMeal?.let {
            parcel.writeInt(1)
            comboMeal!!.writeToParcel(parcel, flags)
        } ?: run {
            parcel.writeInt(0)
        }

        parcel.writeInt(if(isChecked) 1 else 0)

        menuItemPriceLevel?.let {
            parcel.writeInt(1)
            menuItemPriceLevel!!.writeToParcel(parcel, flags)
        } ?: run {
            parcel.writeInt(0)
        }
    }

    companion object {

        @JvmField val CREATOR= object : Parcelable.Creator<DiscountObject>
        {
            // Arguments are evaluated in constructor order, which matches the write order above;
            // ComboMeal is read through the parcelize-generated creator.
            override fun createFromParcel(parcel: Parcel): DiscountObject = DiscountObject(
                parcel.readLong(),
                State.valueOf(parcel.readString()!!),
                if(parcel.readInt() == 0) false else true,
                if(parcel.readInt() == 0) null else Item.CREATOR.createFromParcel(parcel),
                if(parcel.readInt() == 0) null else MainComboItem.CREATOR.createFromParcel(parcel),
                if(parcel.readInt() == 0) null else kotlinx.parcelize.parcelableCreator<ComboMeal>().createFromParcel(parcel),
                if(parcel.readInt() == 0) false else true,
                if(parcel.readInt() == 0) null else PriceLevel.CREATOR.createFromParcel(parcel)
            )

            override fun newArray(size: Int): Array<DiscountObject?> = arrayOfNulls(size)
        }
    }
}
