/*
 * Pairs two Demographic values, both final and set once in the constructor.
 */
package com.dorrifen.menuwhite.data;

import com.dorrifen.sdk.models.Demographic;

/**
 * A demographic field as the brand defines it, with the customer's own value, if any.
 */
public class DemographicData {

    private final Demographic brandDemographic;
    /**
     * Nothing here rejects null for either value, so a reader checks accountDemographic before
     * using it.
     */
    private final Demographic accountDemographic;

    public DemographicData(Demographic brandDemographic, Demographic accountDemographic) {
        this.brandDemographic = brandDemographic;
        this.accountDemographic = accountDemographic;
    }

    public Demographic getBrandDemographic() {
        return brandDemographic;
    }

    public Demographic getAccountDemographic() {
        return accountDemographic;
    }
}
