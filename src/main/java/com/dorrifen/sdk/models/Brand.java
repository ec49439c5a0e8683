/*
 * Gson fills the brand and its nested currency, timezone and demographics from the server JSON;
 * the boolean flags stay false when the JSON leaves them out. findDemographicByType scans the
 * demographics list in order and returns the first entry whose type id maps to the requested type.
 */
package com.dorrifen.sdk.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The brand the app belongs to and its settings.
 */
public class Brand {

    private long id;
    private String name;
    /**
     * Boxed so that a missing "loyalty_id" stays null instead of becoming 0.
     */
    @SerializedName("loyalty_id")
    private Integer loyaltyId;
    @SerializedName("customization_set_id")
    private String customizationSetId;
    private Currency currency;
    private Timezone timezone;
    @SerializedName("optin_type")
    private OptinType optinType;
    @SerializedName("auth_type")
    private AuthType authType;
    @SerializedName("use_first_delivery_venue")
    private boolean isUseFirstDeliveryVenue;
    @SerializedName("phone_number_required")
    private boolean isPhoneNumberRequired;
    @SerializedName("phone_number_unique")
    private boolean isPhoneNumberUnique;
    @SerializedName("has_coupons")
    private boolean hasCoupons;
    /**
     * May be null when the JSON has no "demographics"; findDemographicByType treats that like an
     * empty list.
     */
    private List<Demographic> demographics;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Null when the brand has no loyalty program set up.
     */
    public Integer getLoyaltyId() {
        return loyaltyId;
    }

    public String getCustomizationSetId() {
        return customizationSetId;
    }

    public Currency getCurrency() {
        return currency;
    }

    public Timezone getTimezone() {
        return timezone;
    }

    public OptinType getOptinType() {
        return optinType;
    }

    public AuthType getAuthType() {
        return authType;
    }

    public boolean isUseFirstDeliveryVenue() {
        return isUseFirstDeliveryVenue;
    }

    public boolean isPhoneNumberRequired() {
        return isPhoneNumberRequired;
    }

    public boolean isPhoneNumberUnique() {
        return isPhoneNumberUnique;
    }

    public boolean hasCoupons() {
        return hasCoupons;
    }

    public List<Demographic> getDemographics() {
        return demographics;
    }

    /**
     * The brand's demographic field of this type, or null when the brand does not ask for it.
     */
    public Demographic findDemographicByType(Demographic.DemographicType type) {
        if (demographics == null) {
            return null;
        }
        for (Demographic demographic : demographics) {
            // Each entry's raw type id is converted through DemographicType.getType and compared
            // by identity; when two entries share a type, the earlier one is returned because the
            // loop stops at the first match.
            if (Demographic.DemographicType.getType(demographic.getTypeId()) == type) {
                return demographic;
            }
        }
        return null;
    }
}
