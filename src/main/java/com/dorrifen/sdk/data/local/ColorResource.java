/*
 * Immutable colour row used by ColorResourceDao; the compound key is computed once in the
 * constructor and becomes the table's primary key.
 */
package com.dorrifen.sdk.data.local;

/**
 * One brand colour: its group ("background"), its name in the group ("default", or null for a
 * group that is one colour) and its value ("#FFFFFF"). The compound key is "group_name", or the
 * group alone when there is no name.
 */
public class ColorResource {

    private final String compoundKey;
    private final String parentKey;
    private final String name;
    private final String value;

    public ColorResource(String parentKey, String name, String value) {
        this.parentKey = parentKey;
        this.name = name;
        this.value = value;
        // E.g. ("background", "default") gives "background_default"; ("accent", null) gives just
        // "accent".
        this.compoundKey = name == null ? parentKey : parentKey + "_" + name;
    }

    public String getCompoundKey() {
        return compoundKey;
    }

    public String getParentKey() {
        return parentKey;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
