/*
 * Each getter returns its nested object as Gson parsed it, or null when that key is missing from
 * the JSON. Inside an object, a missing boolean keeps the field's initializer. Callers test for
 * null before reading a switch.
 */
package com.dorrifen.sdk.brandresources.enabledfeatures;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.brandresources.customsection.CustomSection;

/**
 * Features the brand switches on or off. A missing feature entry leaves the decision to the
 * caller; inside an entry, receipts, payments and ordering default to on, the others to off.
 */
public class EnabledFeatures {

    @SerializedName("receipts")
    private ReceiptsEnabledFeature receiptsEnabledFeature;
    @SerializedName("payments")
    private PaymentsEnabledFeature paymentsEnabledFeature;
    @SerializedName("order")
    private OrderEnabledFeature orderEnabledFeature;
    @SerializedName("expandable_groups")
    private EnabledFeature expandableGroupsEnabledFeature;
    @SerializedName("cutlery")
    private EnabledFeature cutleryEnabledFeature;
    @SerializedName("about")
    private CustomSection about;
    @SerializedName("profile")
    private ProfileEnabledFeatures profileEnabledFeatures;

    public ReceiptsEnabledFeature getReceiptsEnabledFeature() {
        return receiptsEnabledFeature;
    }

    public PaymentsEnabledFeature getPaymentsEnabledFeature() {
        return paymentsEnabledFeature;
    }

    public OrderEnabledFeature getOrderEnabledFeature() {
        return orderEnabledFeature;
    }

    public EnabledFeature getExpandableGroupsEnabledFeature() {
        return expandableGroupsEnabledFeature;
    }

    public EnabledFeature getCutleryEnabledFeature() {
        return cutleryEnabledFeature;
    }

    public CustomSection getAbout() {
        return about;
    }

    public ProfileEnabledFeatures getProfileEnabledFeatures() {
        return profileEnabledFeatures;
    }

    public static class ReceiptsEnabledFeature {
        /**
         * Gson builds these classes through their no-argument constructors, so this initializer
         * survives when receipts_enabled is absent. {"receipts":{}} reads as enabled, and only an
         * explicit false turns receipts off.
         */
        @SerializedName("receipts_enabled")
        private boolean receiptsEnabled = true;

        public boolean isReceiptsEnabled() {
            return receiptsEnabled;
        }
    }

    public static class PaymentsEnabledFeature {
        /**
         * As with receipts, {"payments":{}} reads as enabled because the initializer is kept.
         */
        @SerializedName("payments_enabled")
        private boolean paymentsEnabled = true;

        public boolean isPaymentsEnabled() {
            return paymentsEnabled;
        }
    }

    public static class OrderEnabledFeature {
        @SerializedName("ordering_enabled")
        private boolean orderingEnabled = true;

        public boolean isOrderingEnabled() {
            return orderingEnabled;
        }
    }

    public static class EnabledFeature {
        @SerializedName("enabled")
        private boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }
    }

    public static class ProfileEnabledFeatures {
        /**
         * The brand name shown in the profile's "follow us" entry.
         */
        @SerializedName("follow_and_share_name")
        private String followAndShareName;

        public String getFollowAndShareName() {
            return followAndShareName;
        }
    }
}
