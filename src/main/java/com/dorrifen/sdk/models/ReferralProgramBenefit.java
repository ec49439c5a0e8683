/*
 * Describes a referral program benefit decoded by Gson. Its details sit in a nested Properties
 * object, which getProperties creates on first access when the JSON has none. The numeric type id
 * tells which side of the referral it rewards.
 */
package com.dorrifen.sdk.models;

import com.google.gson.annotations.SerializedName;

/**
 * A benefit of the referral program. Type id 1 rewards the customer who refers, type id 2 the
 * friend who is referred.
 */
public class ReferralProgramBenefit {

    private long id;
    @SerializedName("type_id")
    private int typeId;
    private Properties properties;

    public long getId() {
        return id;
    }

    public int getTypeId() {
        return typeId;
    }

    public Properties getProperties() {
        // An empty Properties gives a null benefit type and 0 for both the id and the amount.
        if (properties == null) {
            properties = new Properties();
        }
        return properties;
    }

    /**
     * What the benefit gives: a benefit type (e.g. "discount" or "points"), the id of the discount
     * it grants and an amount.
     */
    public static class Properties {
        @SerializedName("benefit_type")
        private String benefitType;
        @SerializedName("benefit_id")
        private long benefitId;
        @SerializedName("benefit_amount")
        private int benefitAmount;

        public String getBenefitType() {
            return benefitType;
        }

        public long getBenefitId() {
            return benefitId;
        }

        public int getBenefitAmount() {
            return benefitAmount;
        }
    }
}
