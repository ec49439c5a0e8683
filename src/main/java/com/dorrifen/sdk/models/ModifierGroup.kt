/*
 * Models a group of modifiers with selection limits, a state and an optional translation, and
 * makes it Parcelable. Callers read filtered views of its modifiers, or copy prices and selections
 * into them from another list by matching ids. writeToParcel and createFromParcel must keep the
 * same field order. Optional translations get a 0/1 flag, and the modifier list is written after
 * its count.
 */
package com.dorrifen.sdk.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ModifierGroup(
    val id: Long = 0,
    private var name: String = "",
    @SerializedName("min_selected") val minSelected: Int = 0,
    @SerializedName("max_selected") val maxSelected: Int = 0,
    private var description: String? = null,
    private var state: State = State.DISABLED,
    val translations: Translation? = null,
    var modifiers: List<Modifier> = emptyList(),
    @SerializedName("is_visible") val isVisible: Boolean = false
) : Parcelable {
    val translatedName: String get() {
        // The translated name is used only when it is neither null nor empty, so a translation
        // name of "" falls back to name.
        return if (translations?.name.isNullOrEmpty()) name else translations?.name.orEmpty()
    }

    val isActive: Boolean
        get() = state == State.ACTIVE

    val enabledModifiers: List<Modifier>
        get() {
            // A fresh list is built on every access, so adding to or removing from it leaves
            // modifiers unchanged.
            val enabledModifiers = ArrayList<Modifier>()
            for (modifier in modifiers) {
                // A modifier must be both ACTIVE and visible to count.
                if (modifier.state === State.ACTIVE && modifier.isVisible) {
                    enabledModifiers.add(modifier)
                }
            }
            return enabledModifiers
        }

    fun existAtLeastOneModifier(): Boolean {
        // Only visibility is checked, not state, so this can be true while enabledModifiers is
        // empty.
        return modifiers.any { it.isVisible }
    }

    fun updateModifierPrices(modifiers: List<Modifier>) {
        for (updateModifier in this.modifiers) {
            // Matching is by id and the first match wins if the argument repeats an id; modifiers
            // with no match keep their current price.
            val modifier = modifiers.firstOrNull { it.id == updateModifier.id }
            if (modifier != null) {
                // This mutates the Modifier objects held in this group in place.
                updateModifier.priceByOrderType = modifier.priceByOrderType
            }
        }
    }

    fun applyModifiersSelectionOf(modifiers: List<Modifier>) {
        for (updateModifier in this.modifiers) {
            // Same id matching as updateModifierPrices; unmatched modifiers keep their current
            // isSelected value.
            val modifier = modifiers.firstOrNull { it.id == updateModifier.id }
            if (modifier != null) {
                updateModifier.isSelected = modifier.isSelected
            }
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(name)
        dest.writeInt(minSelected)
        dest.writeInt(maxSelected)
        dest.writeString(description)
        // The state goes out as its enum name, and createFromParcel turns it back with valueOf,
        // which throws on an unknown name.
        dest.writeString(state.name)
        // A 0/1 flag tells the reader whether translation data follows.
        if (translations == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            translations.writeToParcel(dest, flags)
        }
        // The count is written first so the reader knows how many Modifier records to read.
        dest.writeInt(modifiers.size)
        modifiers.forEach { it.writeToParcel(dest, flags) }
        dest.writeInt(if (isVisible) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<ModifierGroup> {
        override fun createFromParcel(parcel: Parcel): ModifierGroup {
            val id = parcel.readLong()
            val name = parcel.readString()!!
            val minSelected = parcel.readInt()
            val maxSelected = parcel.readInt()
            val description = parcel.readString()
            val state = State.valueOf(parcel.readString()!!)
            val translations = if (parcel.readInt() == 0) null else Translation.CREATOR.createFromParcel(parcel)
            val modifierCount = parcel.readInt()
            val modifiers = ArrayList<Modifier>(modifierCount)
            repeat(modifierCount) {
                modifiers.add(Modifier.CREATOR.createFromParcel(parcel))
            }
            val isVisible = parcel.readInt() != 0
            return ModifierGroup(id, name, minSelected, maxSelected, description, state, translations, modifiers, isVisible)
        }

        override fun newArray(size: Int): Array<ModifierGroup?> = arrayOfNulls(size)
    }
}
