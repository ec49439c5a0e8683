/*
 * Gson fills href and target from the home configuration, mapping target's strings to the enum by
 * each constant's SerializedName. A missing or unknown target reads as null.
 */
package com.dorrifen.menuwhite.models.home;

import com.google.gson.annotations.SerializedName;

/**
 * Where a home screen link leads: an address, opened in the app or by the system viewer.
 */
public class MenuAction {

    @SerializedName("href")
    private String actionHref;

    @SerializedName("target")
    private Target actionTarget;

    public String getActionHref() {
        return actionHref;
    }

    public Target getActionTarget() {
        return actionTarget;
    }

    public enum Target {
        @SerializedName("in_app")
        IN_APP,
        @SerializedName("external")
        EXTERNAL
    }
}
