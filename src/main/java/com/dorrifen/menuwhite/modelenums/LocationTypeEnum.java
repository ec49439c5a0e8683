/*
 * Each constant carries a string resource key that serves two purposes: getName looks up the
 * localized label with it, and getLocationType matches an area's location type text against it.
 */
package com.dorrifen.menuwhite.modelenums;

import androidx.annotation.Nullable;

import com.dorrifen.sdk.models.Area;
import com.dorrifen.sdk.resources.StringResourceKeys;
import com.dorrifen.sdk.resources.StringResourceManager;

/**
 * What the numbered places of a dine-in area are called: tables, seats or rooms.
 */
public enum LocationTypeEnum {
    TABLE(StringResourceKeys.TABLE),
    SEAT(StringResourceKeys.SEAT),
    ROOM(StringResourceKeys.ROOM);

    /**
     * Also the value compared with an area's location type, so changing a key changes which areas
     * match.
     */
    private final String key;

    LocationTypeEnum(String key) {
        this.key = key;
    }

    /**
     * The name in the current language, for example "Table".
     */
    public String getName() {
        return StringResourceManager.get().getString(key);
    }

    /**
     * The location type the area's properties name, matched without case; areas without
     * properties, or with an unknown type, have tables.
     */
    public static LocationTypeEnum getLocationType(@Nullable Area.Properties properties) {
        String locationType = properties != null ? properties.getLocationType() : null;
        if (locationType != null) {
            for (LocationTypeEnum value : values()) {
                // Surrounding spaces in the area's value are ignored, and the first constant whose
                // key matches wins.
                if (value.key.equalsIgnoreCase(locationType.trim())) {
                    return value;
                }
            }
        }
        return TABLE;
    }
}
