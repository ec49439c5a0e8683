/*
 * Gson fills a Demographic from server JSON through the @SerializedName keys, and callers only
 * read it, since no field has a setter. A brand field's typeId goes through
 * DemographicType.getType to find its constant, and ids with no matching constant fall back to
 * UNKNOWN.
 */
package com.dorrifen.sdk.models;

import com.google.gson.annotations.SerializedName;

/**
 * A demographic field. The brand's list describes the fields it asks for (id, type, enabled,
 * required, numeric); the customer's list holds the answers, each naming the brand field it
 * answers by demographicId.
 */
public class Demographic {

    private long id;
    @SerializedName("type_id")
    private int typeId;
    @SerializedName("demographic_id")
    private long demographicId;
    @SerializedName("demographic_value")
    private String demographicValue;
    @SerializedName("is_enabled")
    private boolean isEnabled;
    @SerializedName("is_required")
    private boolean isRequired;
    @SerializedName("is_numeric")
    private boolean isNumeric;

    public long getId() {
        return id;
    }

    public int getTypeId() {
        return typeId;
    }

    public long getDemographicId() {
        return demographicId;
    }

    public String getDemographicValue() {
        return demographicValue;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public boolean isNumeric() {
        return isNumeric;
    }

    /**
     * Demographic types by type id; ids the app does not know map to UNKNOWN.
     */
    public enum DemographicType {
        BIRTHDAY(1),
        COMPANY_NAME(2),
        IDENTIFICATION_NUMBER(3),
        UNKNOWN(0);

        private final int typeId;

        DemographicType(int typeId) {
            this.typeId = typeId;
        }

        public int getTypeId() {
            return typeId;
        }

        /**
         * Scans values() in order and skips UNKNOWN, so typeId 0 reaches UNKNOWN only through the
         * fallback. For example, getType(2) gives COMPANY_NAME, and getType(0) or getType(7) gives
         * UNKNOWN.
         */
        public static DemographicType getType(int typeId) {
            for (DemographicType type : values()) {
                if (type != UNKNOWN && type.typeId == typeId) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }
}
