/*
 * Holds the bundled configuration as read by Gson: each field is filled from the JSON key in its
 * SerializedName and stays null when that key is absent. resolveUrls rewrites the catering address
 * in place, so it must run after reading and before getCateringDeliveryUrl is used. The other
 * getters return the stored values unchanged.
 */
package com.dorrifen.menuwhite.models.config;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.brandresources.enabledfeatures.EnabledFeatures;
import com.dorrifen.sdk.brandresources.legalsettings.LegalSettings;
import com.dorrifen.sdk.brandresources.socialnetworks.SocialNetwork;

import java.util.List;
import java.util.Map;

/**
 * The app's bundled configuration (app_config.json), the last fallback behind the brand's own
 * settings.
 */
public class Config {

    @SerializedName("api_key")
    private String apiKey;

    @SerializedName("catering_delivery_url")
    private String cateringDeliveryUrl;

    @SerializedName("enabled_features")
    private EnabledFeatures enabledFeatures;

    @SerializedName("menu_layout")
    private MenuLayoutConfig menuLayoutConfig;

    @SerializedName("legal")
    private List<LegalSettings> legalList;

    @SerializedName("social_networks")
    private List<SocialNetwork> socialNetworks;

    /**
     * Custom tab links by category tag.
     */
    @SerializedName("custom_tab")
    private Map<String, String> customTab;

    public String getApiKey() {
        return apiKey;
    }

    public String getCateringDeliveryUrl() {
        return cateringDeliveryUrl;
    }

    /**
     * A relative catering page address is a path under the backend's base url, as the backend's paths are.
     */
    public void resolveUrls(String baseUrl) {
        // An address containing :// is taken as absolute and kept. Anything else is appended to
        // baseUrl with nothing inserted between them, so the separator must come from baseUrl or
        // from the path. Once the field holds ://, a later call leaves it alone.
        if (cateringDeliveryUrl != null && !cateringDeliveryUrl.contains("://")) {
            cateringDeliveryUrl = baseUrl + cateringDeliveryUrl;
        }
    }

    public EnabledFeatures getEnabledFeatures() {
        return enabledFeatures;
    }

    public MenuLayoutConfig getMenuLayoutConfig() {
        return menuLayoutConfig;
    }

    public List<LegalSettings> getLegalList() {
        return legalList;
    }

    public List<SocialNetwork> getSocialNetworks() {
        return socialNetworks;
    }

    /**
     * Null when the config has no custom tab or no link for this tag.
     */
    public String getCustomTab(String categoryTag) {
        return customTab != null ? customTab.get(categoryTag) : null;
    }
}
