/*
 * Gson model of the brand's text styles: the "heading" object becomes a nested TextStyle, and its
 * "transformation" string is read back through the getters.
 */
package com.dorrifen.sdk.brandresources.typography;

import com.google.gson.annotations.SerializedName;

/**
 * The brand's text styles.
 */
public class Typography {

    @SerializedName("heading")
    private TextStyle heading;

    /**
     * Null when the JSON has no heading object.
     */
    public TextStyle getHeading() {
        return heading;
    }

    public static class TextStyle {

        /**
         * How headings are cased, e.g. "uppercase".
         */
        @SerializedName("transformation")
        private String transformation;

        public String getTransformation() {
            return transformation;
        }
    }
}
