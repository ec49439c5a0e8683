/*
 * A lazily created singleton that hands out the brand config and pushes its colours into
 * ColorResourceManager. loadBrandResourcesByTime chooses between the copy kept in Preferences and
 * a network fetch, and both paths end in applyBrandConfig, which replaces the in-memory config and
 * refreshes the colour cache. Only a fetched config is written to Preferences, timestamped and
 * saved to the colour store. The getters read the in-memory config under the instance lock,
 * falling back once to the stored copy when nothing has been applied yet.
 */
package com.dorrifen.sdk.brandresources;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.dorrifen.sdk.brandresources.assets.AssetsResourceManager;
import com.dorrifen.sdk.brandresources.colors.ColorResourceManager;
import com.dorrifen.sdk.brandresources.customsection.CCCustomSection;
import com.dorrifen.sdk.brandresources.customtab.CustomTab;
import com.dorrifen.sdk.brandresources.enabledfeatures.EnabledFeatures;
import com.dorrifen.sdk.brandresources.legalsettings.LegalSettings;
import com.dorrifen.sdk.brandresources.socialnetworks.SocialNetwork;
import com.dorrifen.sdk.data.local.ColorResource;
import com.dorrifen.sdk.modules.MenuCoreModule;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetBrandConfigResponse;
import com.dorrifen.sdk.modules.volley.VolleySingleton;
import com.dorrifen.sdk.utils.Preferences;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The brand's resources from its brand config: colours (kept in the local DB through
 * ColorResourceManager), assets (AssetsResourceManager), and the config itself (kept in
 * Preferences) with its legal settings, enabled features, social networks, custom section and
 * custom tab. The config is fetched again only when the last fetch is older than UPDATE_PERIOD.
 */
public class BrandResourceManager {

    private static final String TAG = "BrandResourceManager";
    /**
     * Age in hours after which the stored config is fetched again; shouldUpdate converts it to
     * milliseconds.
     */
    private static final int UPDATE_PERIOD = 12; // in hours

    private static BrandResourceManager brandResourceManager;

    private final Gson gson = new Gson();
    private BrandConfig brandConfig;
    /**
     * Set once the stored copy has been tried or a config has been applied, so getBrandConfig
     * reads Preferences at most once.
     */
    private boolean storedConfigRead;

    /**
     * Synchronized so concurrent first calls create one instance.
     */
    public static synchronized BrandResourceManager get() {
        if (brandResourceManager == null) {
            brandResourceManager = new BrandResourceManager();
        }
        return brandResourceManager;
    }

    private BrandResourceManager() {
    }

    /**
     * The address of a brand asset, or an empty string when the brand has no such asset.
     */
    public String getAsset(Context context, String key) {
        return AssetsResourceManager.Companion.get().getAsset(context, key);
    }

    /**
     * Fetches the brand config when the stored one is older than UPDATE_PERIOD (or missing);
     * otherwise answers with the stored one. Either way the listener gets the config response.
     */
    public void loadBrandResourcesByTime(String customizationSetId,
                                         Response.Listener<GetBrandConfigResponse> listener,
                                         Response.ErrorListener errorListener) {
        Context context = getContext();
        // Without the core module's context neither Preferences nor the request queue can be
        // reached, so the caller gets an error at once.
        if (context == null) {
            if (errorListener != null) {
                errorListener.onErrorResponse(new VolleyError("The SDK is not initialised"));
            }
            return;
        }
        String storedConfig = Preferences.getBrandConfig(context);
        if (!shouldUpdate(context) && !TextUtils.isEmpty(storedConfig)) {
            // A stored copy that no longer parses falls through to a fetch instead of failing.
            GetBrandConfigResponse storedResponse = toResponse(storedConfig);
            if (storedResponse != null) {
                // isNew is false here, so only the colour cache is refreshed; the colour store and
                // the timestamp are left as they are.
                applyBrandConfig(context, storedConfig, false);
                if (listener != null) {
                    listener.onResponse(storedResponse);
                }
                return;
            }
        }
        loadBrandResources(context, customizationSetId, listener, errorListener);
    }

    private void loadBrandResources(Context context, String customizationSetId,
                                    Response.Listener<GetBrandConfigResponse> listener,
                                    Response.ErrorListener errorListener) {
        // A one-element array lets the response lambda reach the request it belongs to; a plain
        // local would not work, because the lambda is built before the variable is assigned.
        final BrandConfigRequest[] requestHolder = new BrandConfigRequest[1];
        requestHolder[0] = new BrandConfigRequest(context, customizationSetId, response -> {
            String configJson = requestHolder[0].getBrandConfigJson();
            // Only a non-empty raw config is saved and timestamped. Otherwise the listener still
            // gets the response, but the stored copy and its age are unchanged, so a stale copy
            // stays stale.
            if (response != null && !TextUtils.isEmpty(configJson)) {
                Preferences.saveBrandConfig(context, configJson);
                Preferences.setLastDateUpdateBrandResources(context, System.currentTimeMillis());
                applyBrandConfig(context, configJson, true);
            }
            if (listener != null) {
                listener.onResponse(response);
            }
        }, error -> {
            Log.e(TAG, "Could not load the brand config of " + customizationSetId, error);
            if (errorListener != null) {
                errorListener.onErrorResponse(error);
            }
        });
        VolleySingleton.getInstance(context).addToRequestQueue(requestHolder[0]);
    }

    public List<LegalSettings> getLegalSettings() {
        BrandConfig config = getBrandConfig();
        return config != null ? config.getLegalSettings() : null;
    }

    public EnabledFeatures getEnabledFeatures() {
        BrandConfig config = getBrandConfig();
        return config != null ? config.getEnabledFeatures() : null;
    }

    public List<SocialNetwork> getSocialNetworks() {
        BrandConfig config = getBrandConfig();
        return config != null ? config.getSocialNetworks() : null;
    }

    public CCCustomSection getCustomSection() {
        BrandConfig config = getBrandConfig();
        return config != null ? config.getCustomSection() : null;
    }

    public CustomTab getCustomTab() {
        BrandConfig config = getBrandConfig();
        return config != null ? config.getCustomTab() : null;
    }

    /**
     * The loaded config; before a load, the one stored from an earlier launch, read once.
     */
    private synchronized BrandConfig getBrandConfig() {
        // A call made before the core module has a context still sets storedConfigRead, so the
        // stored copy is not tried again after that.
        if (brandConfig == null && !storedConfigRead) {
            storedConfigRead = true;
            Context context = getContext();
            String storedConfig = context != null ? Preferences.getBrandConfig(context) : null;
            if (!TextUtils.isEmpty(storedConfig)) {
                brandConfig = parseBrandConfig(storedConfig);
            }
        }
        return brandConfig;
    }

    private void applyBrandConfig(Context context, String configJson, boolean isNew) {
        // Parsed outside the lock; only the swap of the two fields is synchronized, on the same
        // monitor as getBrandConfig, so a getter never sees the new config with the old flag.
        BrandConfig config = parseBrandConfig(configJson);
        synchronized (this) {
            brandConfig = config;
            storedConfigRead = true;
        }
        // An unreadable config still replaces the in-memory one with null, so the getters return
        // null until another config is applied.
        if (config == null || config.getColors() == null) {
            return;
        }
        ColorResourceManager colorResourceManager = ColorResourceManager.get(context);
        List<ColorResource> colors = colorResourceManager.convertColors(config.getColors());
        colorResourceManager.updateCache(colorResourceManager.convertToMap(colors));
        // Only a fetched config reaches saveLocalColorResources and removeOldColorResources; the
        // stored path stops after the cache update.
        if (isNew) {
            colorResourceManager.saveLocalColorResources(colors);
            colorResourceManager.removeOldColorResources(colors);
        }
    }

    private BrandConfig parseBrandConfig(String configJson) {
        try {
            return gson.fromJson(configJson, BrandConfig.class);
        } catch (JsonParseException e) {
            Log.e(TAG, "Unreadable brand config", e);
            return null;
        }
    }

    /**
     * The config response for a stored config, which is the response's "data" object.
     */
    private GetBrandConfigResponse toResponse(String configJson) {
        try {
            JsonObject body = new JsonObject();
            // Rebuilds the shape BrandConfigRequest reads, since only the data object was stored.
            body.add("data", JsonParser.parseString(configJson));
            return gson.fromJson(body, GetBrandConfigResponse.class);
        } catch (JsonParseException e) {
            Log.e(TAG, "Unreadable stored brand config", e);
            return null;
        }
    }

    private boolean shouldUpdate(Context context) {
        long millis = Preferences.getLastDateUpdateBrandResources(context);
        // Example: a fetch 13 hours ago is older than 12 hours and returns true; one 11 hours ago
        // returns false.
        return System.currentTimeMillis() - millis > TimeUnit.HOURS.toMillis(UPDATE_PERIOD);
    }

    private Context getContext() {
        MenuCoreModule coreModule = MenuCoreModule.get();
        return coreModule != null && coreModule.getContext() != null ? coreModule.getContext().getApplicationContext() : null;
    }
}
