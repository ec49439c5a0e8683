/*
 * Loads the app's configuration from bundled JSON assets and stored preferences, caches the parsed
 * objects in static fields, and answers branding and feature questions from them. Legal settings,
 * enabled features, social networks and the custom section are looked up in three sources in
 * order: the live BrandResourceManager, the brand config stored in preferences, and then the
 * Config parsed from app_config.json. The feature checks reduce the resolved EnabledFeatures to
 * booleans. Some checks default to on and some to off when data is missing. resetConfig drops the
 * cached config, home config and brand config so that the next getter parses them again.
 */
package com.dorrifen.menuwhite.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.dorrifen.menuwhite.models.config.Config;
import com.dorrifen.menuwhite.models.config.MenuLayoutConfig;
import com.dorrifen.sdk.brandresources.BrandConfig;
import com.dorrifen.sdk.brandresources.BrandResourceManager;
import com.dorrifen.sdk.brandresources.customsection.CCCustomSection;
import com.dorrifen.sdk.brandresources.customsection.CustomSection;
import com.dorrifen.sdk.brandresources.customtab.CustomTab;
import com.dorrifen.sdk.brandresources.enabledfeatures.EnabledFeatures;
import com.dorrifen.sdk.brandresources.legalsettings.LegalSettings;
import com.dorrifen.sdk.brandresources.socialnetworks.SocialNetwork;
import com.dorrifen.sdk.brandresources.typography.IconFont;
import com.dorrifen.sdk.brandresources.typography.Typography;
import com.dorrifen.sdk.utils.Preferences;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class ConfigUtils {

    /**
     * Parsed once from app_config.json by getConfig. Several getters below read this field
     * directly instead of calling getConfig, so getConfig must have run before they reach their
     * last fallback.
     */
    private static Config config;
    /**
     * Cached home screen entries, parsed from the preferences string when one is present and from
     * home_screen_config.json otherwise.
     */
    private static HomeConfig[] homeConfig;
    private static BrandConfig brandConfig;
    /**
     * Parsed from branding.json. resetConfig does not clear it, and getTypography and getIconFont
     * reassign it on every call, so getHeadingTransformation reuses whatever the last of those
     * calls left here.
     */
    private static BrandConfig brandInternalConfig;

    public static Config getConfig(Context context) {
        if (config == null) {
            config = parseConfig(context);
        }

        return config;
    }

    public static HomeConfig[] getHomeConfig(Context context) {
        if (homeConfig == null) {
            homeConfig = parseHomeScreenConfig(context);
        }

        return homeConfig;
    }

    private static void initBrandConfig(Context context) {
        if (brandConfig == null) {
            brandConfig = parseBrandingConfig(context);
        }
    }

    /**
     * Reads and parses branding.json again on each call rather than reusing the cached value, and
     * returns null when the asset cannot be read.
     */
    public static Typography getTypography(Context context) {
        brandInternalConfig = parseBrandingInternalConfig(context);

        if(brandInternalConfig != null){
            return brandInternalConfig.getFonts();
        }

        return null;
    }

    /**
     * Parses branding.json only when nothing is cached yet. Returns an empty string, not null,
     * when the config, its fonts, the heading style or its transformation is missing.
     */
    public static String getHeadingTransformation(Context context) {
        if (brandInternalConfig == null) {
            brandInternalConfig = parseBrandingInternalConfig(context);
        }

        if(brandInternalConfig != null
                && brandInternalConfig.getFonts() != null
                && brandInternalConfig.getFonts().getHeading() != null
                && brandInternalConfig.getFonts().getHeading().getTransformation() != null) {
            return brandInternalConfig.getFonts().getHeading().getTransformation();
        }
        return "";
    }

    public static IconFont getIconFont(Context context) {
        brandInternalConfig = parseBrandingInternalConfig(context);

        if(brandInternalConfig != null){
            return brandInternalConfig.getIconFont();
        }

        return null;
    }

    /**
     * Returns the first non-null source: BrandResourceManager, then the stored brand config, then
     * the app config list. initBrandConfig runs even when the first source wins, so the stored
     * brand config is always parsed on the first lookup.
     */
    public static List<LegalSettings> getLegalSettings(Context context) {
        final List<LegalSettings> legalSettingsList = BrandResourceManager.get().getLegalSettings();
        initBrandConfig(context);
        if (legalSettingsList != null) {
            return legalSettingsList;
        } else if (brandConfig != null && brandConfig.getLegalSettings() != null) {
            return brandConfig.getLegalSettings();
        } else {
            return config.getLegalList();
        }
    }

    /**
     * Uses the same source order as getLegalSettings, and the feature checks below all resolve
     * through it.
     */
    public static EnabledFeatures getEnabledFeatures(Context context) {
        final EnabledFeatures enabledFeatures = BrandResourceManager.get().getEnabledFeatures();
        initBrandConfig(context);

        if (enabledFeatures != null) {
            return enabledFeatures;
        } else if (brandConfig != null && brandConfig.getEnabledFeatures() != null) {
            return brandConfig.getEnabledFeatures();
        } else {
            return config.getEnabledFeatures();
        }
    }

    public static List<SocialNetwork> getSocialNetworkList(Context context) {
        final List<SocialNetwork> socialNetworkList = BrandResourceManager.get().getSocialNetworks();
        initBrandConfig(context);
        if (socialNetworkList != null) {
            return socialNetworkList;
        } else if (brandConfig != null && brandConfig.getSocialNetworks() != null) {
            return brandConfig.getSocialNetworks();
        } else {
            return config.getSocialNetworks();
        }
    }

    public static boolean hasSocialNetworks(Context context) {
        return !CollectionUtils.isEmpty(getSocialNetworkList(context));
    }

    /**
     * When neither brand source has a custom section, falls back to the about section of whatever
     * getEnabledFeatures resolves, or to null if that is null.
     */
    public static CustomSection getCustomSection(Context context) {
        final CCCustomSection customSection = BrandResourceManager.get().getCustomSection();
        initBrandConfig(context);
        if (customSection != null) {
            return customSection;
        } else if (brandConfig != null && brandConfig.getCustomSection() != null) {
            return brandConfig.getCustomSection();
        } else {
            final EnabledFeatures enabledFeatures = getEnabledFeatures(context);
            return enabledFeatures != null ? enabledFeatures.getAbout() : null;
        }
    }

    /**
     * True only when the resolved link is neither null nor empty.
     */
    public static boolean hasCustomTab(String categoryTag) {
        return !TextUtils.isEmpty(getCustomTab(categoryTag));
    }

    /**
     * Once BrandResourceManager has a links map, its answer is final: a tag missing from the map
     * yields null, and the app config is not consulted.
     */
    public static String getCustomTab(String categoryTag) {
        final CustomTab customTab = BrandResourceManager.get().getCustomTab();
        if (customTab != null && customTab.getLinks() != null) {
            return customTab.getLinks().get(categoryTag);
        } else {
            return config.getCustomTab(categoryTag);
        }
    }

    /**
     * Returns an empty string when no custom tab is loaded.
     */
    public static String getCustomTabName(String categoryTag) {
        final CustomTab customTab = BrandResourceManager.get().getCustomTab();
        return customTab != null ? customTab.getAboutName(categoryTag) : "";
    }

    /**
     * Defaults to enabled: any missing link in the chain, such as a null EnabledFeatures, returns
     * true, and only an explicitly disabled flag returns false.
     */
    public static boolean areReceiptsEnabled(Context context) {
        final EnabledFeatures enabledFeatures = getEnabledFeatures(context);

        return enabledFeatures == null
                || enabledFeatures.getReceiptsEnabledFeature() == null
                || enabledFeatures.getReceiptsEnabledFeature().isReceiptsEnabled();
    }

    public static boolean arePaymentMethodsEnabled(Context context) {
        final EnabledFeatures enabledFeatures = getEnabledFeatures(context);

        return enabledFeatures == null
                || enabledFeatures.getPaymentsEnabledFeature() == null
                || enabledFeatures.getPaymentsEnabledFeature().isPaymentsEnabled();
    }

    public static boolean isOrderTabEnabled(Context context) {
        final EnabledFeatures enabledFeatures = getEnabledFeatures(context);

        return enabledFeatures == null
                || enabledFeatures.getOrderEnabledFeature() == null
                || enabledFeatures.getOrderEnabledFeature().isOrderingEnabled();
    }

    /**
     * Defaults to disabled, the opposite of the receipt, payment and order checks: it is true only
     * when the whole chain is present and the flag is set.
     */
    public static boolean isExpandableGroupsEnabled(Context context) {
        final EnabledFeatures enabledFeatures = getEnabledFeatures(context);

        return enabledFeatures != null
                && enabledFeatures.getExpandableGroupsEnabledFeature() != null
                && enabledFeatures.getExpandableGroupsEnabledFeature().isEnabled();
    }

    public static boolean isCutleryFeatureEnabled(Context context) {
        final EnabledFeatures enabledFeatures = getEnabledFeatures(context);

        return enabledFeatures != null
                && enabledFeatures.getCutleryEnabledFeature() != null
                && enabledFeatures.getCutleryEnabledFeature().isEnabled();

    }

    /**
     * Returns a fresh default MenuLayoutConfig when the app config has none, so callers never
     * receive null.
     */
    public static MenuLayoutConfig getMenuLayoutConfig() {
        return config.getMenuLayoutConfig() == null ? new MenuLayoutConfig() : config.getMenuLayoutConfig();
    }

    /**
     * brandInternalConfig is left as it is, and the other three are parsed again by the next
     * getter that needs them.
     */
    public static void resetConfig() {
        config = null;
        homeConfig = null;
        brandConfig = null;
    }

    private static Config parseConfig(Context context) {
        String json = loadJSONFromAsset(context, "app_config.json");

        config = new Gson().fromJson(json, Config.class);
        // The parsed config is given the backend_base_url string resource through resolveUrls
        // before it is cached.
        config.resolveUrls(context.getString(com.dorrifen.menuwhite.R.string.backend_base_url));

        return config;
    }

    private static HomeConfig[] parseHomeScreenConfig(Context context) {
        // A non-empty home config in preferences takes precedence, and the bundled asset is used
        // only when that string is null or empty.
        String json = Preferences.getHomeConfig(context);
        if (TextUtils.isEmpty(json)) {
            json = loadJSONFromAsset(context, "home_screen_config.json");
        }

        homeConfig = new Gson().fromJson(json, HomeConfig[].class);

        return homeConfig;
    }

    private static BrandConfig parseBrandingConfig(Context context) {
        String json = Preferences.getBrandConfig(context);

        // Gson returns null for a null string, so brandConfig stays null when nothing is stored,
        // and initBrandConfig parses again on later calls.
        brandConfig = new Gson().fromJson(json, BrandConfig.class);

        return brandConfig;
    }

    private static BrandConfig parseBrandingInternalConfig(Context context) {
        String json = loadJSONFromAsset(context, "branding.json");

        brandInternalConfig = json == null ? null : new Gson().fromJson(json, BrandConfig.class);

        return brandInternalConfig;
    }

    /**
     * Decodes the asset as UTF-8. Any IOException is printed and turned into a null result, so
     * callers must handle null.
     */
    private static String loadJSONFromAsset(Context context, String fileName) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }
}
