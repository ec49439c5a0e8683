/*
 * Holds one menu language decoded by Gson from the venue data and passes it between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the same fields
 * in the same order: code, name, the default flag as one byte, then the state.
 */
package com.dorrifen.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A language a venue's menu is translated into; code is the language code, e.g. "en".
 */
public class MenuLanguage implements Parcelable {

    private String code;
    private String name;
    @SerializedName("is_default")
    private boolean isDefault;
    /**
     * Null when the JSON has no state. Venue counts a language as enabled only when this is
     * ACTIVE.
     */
    private State state;

    public MenuLanguage() {
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public State getState() {
        return state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeString(this.name);
        dest.writeByte(this.isDefault ? (byte) 1 : (byte) 0);
        // The state travels as its ordinal, with -1 for null, and the constructor rebuilds it by
        // index into State.values(). Reordering State's constants would change what an existing
        // parcel decodes to.
        dest.writeInt(this.state == null ? -1 : this.state.ordinal());
    }

    protected MenuLanguage(Parcel in) {
        this.code = in.readString();
        this.name = in.readString();
        this.isDefault = in.readByte() != 0;
        int tmpState = in.readInt();
        this.state = tmpState == -1 ? null : State.values()[tmpState];
    }

    public static final Parcelable.Creator<MenuLanguage> CREATOR = new Parcelable.Creator<MenuLanguage>() {
        @Override
        public MenuLanguage createFromParcel(Parcel source) {
            return new MenuLanguage(source);
        }

        @Override
        public MenuLanguage[] newArray(int size) {
            return new MenuLanguage[size];
        }
    };
}
