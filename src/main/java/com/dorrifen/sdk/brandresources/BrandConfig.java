/*
 * Plain Gson model. Each field is filled from the JSON key named in its SerializedName annotation,
 * and keys absent from the JSON leave the field null. There are no setters, so a parsed instance
 * changes only by parsing again. BrandResourceManager parses one from the stored or fetched config
 * and serves its parts through its own getters.
 */
package com.dorrifen.sdk.brandresources;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.brandresources.customsection.CCCustomSection;
import com.dorrifen.sdk.brandresources.customtab.CustomTab;
import com.dorrifen.sdk.brandresources.enabledfeatures.EnabledFeatures;
import com.dorrifen.sdk.brandresources.legalsettings.LegalSettings;
import com.dorrifen.sdk.brandresources.socialnetworks.SocialNetwork;
import com.dorrifen.sdk.brandresources.typography.IconFont;
import com.dorrifen.sdk.brandresources.typography.Typography;

import java.util.List;
import java.util.Map;

/**
 * A brand's configuration as the brand config response (and the bundled branding.json) carry it.
 */
public class BrandConfig {

    @SerializedName("fonts")
    private Typography fonts;
    @SerializedName("icon_font")
    private IconFont iconFont;
    /**
     * Kept as raw JSON elements rather than typed colours; ColorResourceManager.convertColors
     * turns them into ColorResource entries when a config is applied.
     */
    @SerializedName("colors")
    private Map<String, JsonElement> colors;
    @SerializedName("legal_settings")
    private List<LegalSettings> legalSettings;
    @SerializedName("enabled_features")
    private EnabledFeatures enabledFeatures;
    @SerializedName("social_networks")
    private List<SocialNetwork> socialNetworks;
    @SerializedName("custom_section")
    private CCCustomSection customSection;
    @SerializedName("custom_tab")
    private CustomTab customTab;

    /**
     * Each getter returns the parsed reference itself, and any of them can be null when the config
     * omits the key.
     */
    public Typography getFonts() {
        return fonts;
    }

    public IconFont getIconFont() {
        return iconFont;
    }

    /**
     * Colour groups by name, each an object of named colours with normal and high contrast
     * values.
     */
    public Map<String, JsonElement> getColors() {
        return colors;
    }

    public List<LegalSettings> getLegalSettings() {
        return legalSettings;
    }

    public EnabledFeatures getEnabledFeatures() {
        return enabledFeatures;
    }

    public List<SocialNetwork> getSocialNetworks() {
        return socialNetworks;
    }

    public CCCustomSection getCustomSection() {
        return customSection;
    }

    public CustomTab getCustomTab() {
        return customTab;
    }
}
