/*
 * Gson reads "gdpr" or "GDPR" as GDPR; any other type value leaves getType null.
 */
package com.dorrifen.sdk.brandresources.legalsettings;

import com.google.gson.annotations.SerializedName;

/**
 * One legal regime the brand follows, e.g. GDPR consent.
 */
public class LegalSettings {

    @SerializedName("type")
    private Type type;

    public Type getType() {
        return type;
    }

    public enum Type {
        @SerializedName(value = "gdpr", alternate = {"GDPR"})
        GDPR
    }
}
