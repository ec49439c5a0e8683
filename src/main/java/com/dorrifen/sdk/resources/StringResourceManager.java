/*
 * Serves localized strings by name from an in-memory map, falling back to the local database, and
 * refreshes both from a remote request. init builds the single shared instance, which picks a
 * language for the current locale and loads that language's rows into the cache on a background
 * thread. loadRemoteStringResources replaces the cache with the response, saves the rows, deletes
 * stored rows the response no longer has, and records the update time that shouldUpdateStrings
 * checks. Lookups read cacheMap under its own lock, so background loads and callers on other
 * threads can share it.
 */
package com.dorrifen.sdk.resources;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.android.volley.Response;
import com.dorrifen.R;
import com.dorrifen.sdk.data.local.MenuDatabase;
import com.dorrifen.sdk.data.local.StringResource;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetStringResourcesResponse;
import com.dorrifen.sdk.modules.volley.VolleySingleton;
import com.dorrifen.sdk.modules.volley.comrequests.GetStringResourcesRequest;
import com.dorrifen.sdk.utils.Preferences;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Class to manage string resources retrieving.
 * Resources are served from an in-memory cache backed by the local DB.
 * When requested, or when the update period has passed,
 * api request will be performed.
 */
public class StringResourceManager {

    /**
     * Twelve hours is 43,200,000 ms once shouldUpdateStrings converts it.
     */
    private static final int UPDATE_PERIOD = 12; // in hours
    private static final int DEBUG_UPDATE_PERIOD = 5; // in hours
    public static final String UNKNOWN = "unknown";
    /**
     * Holds the instance built by init; get returns null until init has run.
     */
    private static StringResourceManager stringResourceManager;
    /**
     * Set from the app resources in init and used as the last fallback in both language-choosing
     * methods.
     */
    private static String DEFAULT_LANGUAGE;

    /**
     * Keyed by "name-language", for example "title-en-US", and always accessed while holding its
     * own monitor.
     */
    private final HashMap<String, String> cacheMap = new HashMap<>();

    private MenuDatabase menuDatabase;
    /**
     * May stay at DEFAULT_LANGUAGE until a remote response offers a better match for the locale.
     */
    private String currentLanguage;
    private Context context;
    private Locale currentLocale = Locale.getDefault();

    public static synchronized StringResourceManager get() {
        return stringResourceManager;
    }

    /**
     * Must run before get is used, because get has no way to build the instance itself.
     */
    static void init(Context context) {
        DEFAULT_LANGUAGE = context.getString(R.string.app_lang);
        stringResourceManager = new StringResourceManager(context);
    }

    StringResourceManager(Context context) {
        this.context = context;
        menuDatabase = MenuDatabase.getInstance(context);
        initData();
    }

    /**
     * Chooses the language synchronously from the database, then fills the cache for it
     * asynchronously, so early lookups may miss the cache and go to the database.
     */
    private void initData() {
        currentLanguage = defineLanguageFromDB(currentLocale);
        loadLocalStringResources(currentLanguage);
    }

    /**
     * Fires the request only when the stored update time is older than UPDATE_PERIOD, and gives no
     * callback.
     */
    public void loadResourcesByTime(String customizationSetId) {
        if (shouldUpdateStrings()) {
            loadResources(customizationSetId, null, null);
        }
    }

    public void loadResourcesByTime(String customizationSetId,
                                    Response.Listener<GetStringResourcesResponse> listener,
                                    Response.ErrorListener errorListener) {
        if (shouldUpdateStrings()) {
            loadResources(customizationSetId, listener, errorListener);
        }
    }

    public void loadResources(String customizationSetId,
                              Response.Listener<GetStringResourcesResponse> listener,
                              Response.ErrorListener errorListener) {
        loadRemoteStringResources(customizationSetId, listener, errorListener);
    }

    /**
     * Compares "language-country" strings case-insensitively, so a Locale equal only in case does
     * not reload anything.
     */
    public void onLocaleChanged(Locale newLocale) {
        if (!getLocaleToString(currentLocale).equalsIgnoreCase(getLocaleToString(newLocale))) {
            currentLocale = newLocale;
            initData();
        }
    }

    public boolean isStringsExist() {
        try {
            // Blocks the calling thread until the DAO future completes; interruption or failure
            // counts as no strings.
            return menuDatabase.stringResourceDao().isStringsExist().get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            return false;
        }
    }

    public String getString(String name, StringResourceParameter... parameters) {
        return getString(name, getCurrentLanguage(), parameters);
    }

    /**
     * Replaces each "{{parameter}}" token in turn; for example "Opens at {{opens_at}}" with
     * (OPENS_AT, "9:00") gives "Opens at 9:00". An empty lookup result is returned without
     * substitution.
     */
    private String getString(String name, String language, StringResourceParameter... parameters) {
        String value = getLocalString(name, language);
        if (!TextUtils.isEmpty(value)) {
            for (StringResourceParameter parameter : parameters) {
                value = value.replace("{{" + parameter.getParameter() + "}}", parameter.getValue());
            }
        }
        return value;
    }

    public boolean hasString(String name) {
        return !getString(name).equals("\"\"") && !getString(name).equals(UNKNOWN);
    }

    public LiveData<String> getStringAsync(String name, StringResourceParameter... parameters) {
        return getStringAsync(name, getCurrentLanguage(), parameters);
    }

    private LiveData<String> getStringAsync(String name, String language, StringResourceParameter... parameters) {

        // Each value the source emits is wrapped in a fresh LiveData carrying the substituted
        // text, so database updates are reflected in observers.
        return Transformations.switchMap(getLocalStringAsync(name, language), input -> {
            String value = input;
            if (!TextUtils.isEmpty(value)) {
                for (StringResourceParameter parameter : parameters) {
                    value = value.replace("{{" + parameter.getParameter() + "}}", parameter.getValue());
                }
            }
            MutableLiveData<String> liveData = new MutableLiveData<>();
            liveData.setValue(value);
            return liveData;
        });
    }

    /**
     * A cache hit avoids the database; on a miss, the blocking database read returns UNKNOWN when
     * no row exists.
     */
    private synchronized String getLocalString(String name, String language) {
        String value;
        synchronized (cacheMap) {
            value = cacheMap.get(name + "-" + language);
        }
        if (TextUtils.isEmpty(value)) {
            value = getStringFromDb(name, language);
        }
        return value;
    }

    /**
     * On a cache miss it returns the DAO's LiveData directly, so the caller sees later database
     * changes for that row.
     */
    private synchronized LiveData<String> getLocalStringAsync(String name, String language) {
        String value;
        synchronized (cacheMap) {
            value = cacheMap.get(name + "-" + language);
        }
        if (TextUtils.isEmpty(value)) {
            return getStringLiveDataFromDb(name, language);
        }
        MutableLiveData<String> liveData = new MutableLiveData<>();
        liveData.setValue(value);
        return liveData;
    }

    private String getStringFromDb(String name, String language) {
        StringResource data = null;
        try {
            // Blocks until the query completes; on failure data stays null and UNKNOWN is
            // returned.
            data = menuDatabase.stringResourceDao().getStringResource(name, language).get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        return data != null ? data.value : UNKNOWN;
    }

    private LiveData<String> getStringLiveDataFromDb(String name, String language) {
        return menuDatabase.stringResourceDao().getStringLiveData(name, language);
    }

    private void loadRemoteStringResources(String customizationSetId,
                                           Response.Listener<GetStringResourcesResponse> listener,
                                           Response.ErrorListener errorListener) {
        GetStringResourcesRequest request = new GetStringResourcesRequest(context, customizationSetId,
                response -> {
                    // Cache is updated first so lookups see new strings at once, while the save
                    // and cleanup run on their own background threads.
                    if (response != null && response.getStringResources() != null) {
                        updateCache(convertToMap(response.getStringResources()));
                        saveLocalStringResources(response.getStringResources());
                        removeOldStringResources(response.getStringResources());

                        // The language is re-chosen only while it is still the default fallback,
                        // since the response may contain a closer match for the locale.
                        if (currentLanguage.equalsIgnoreCase(DEFAULT_LANGUAGE)) {
                            currentLanguage = defineLanguageFromResponse(currentLocale, response.getStringResources());
                        }

                        // Recorded only for a non-empty response, so a failed or empty fetch
                        // leaves shouldUpdateStrings true.
                        Preferences.setLastDateUpdateStringResources(context, System.currentTimeMillis());
                    }
                    // The caller's listener is invoked even when the response or its list was
                    // null.
                    if (listener != null) {
                        listener.onResponse(response);
                    }
                }, e -> {
            if (errorListener != null) {
                errorListener.onErrorResponse(e);
            }
        });
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Tries three passes: exact "en-US", then any language containing "en", then any containing
     * DEFAULT_LANGUAGE; if none match it returns DEFAULT_LANGUAGE.
     */
    private String defineLanguageFromResponse(Locale initialLocale, List<StringResource> resources) {
        //precise locale
        String preciseLocale = getLocaleToString(initialLocale);
        synchronized (cacheMap) {
            for (StringResource value : resources) {
                if (value.language.equalsIgnoreCase(preciseLocale)) {
                    return preciseLocale;
                }
            }

            //language
            for (StringResource value : resources) {
                if (value.language.contains(initialLocale.getLanguage())) {
                    return value.language;
                }
            }

            //default language
            for (StringResource value : resources) {
                if (value.language.contains(DEFAULT_LANGUAGE)) {
                    return value.language;
                }
            }
        }
        return DEFAULT_LANGUAGE;
    }


    private String defineLanguageFromDB(Locale initialLocale) {
        String language = getLocaleToString(initialLocale);
        try {
            //precise locale
            boolean exist = menuDatabase.stringResourceDao().isLanguageExist(language).get();
            if (exist) {
                return language;
            }

            //language
            language = menuDatabase.stringResourceDao().isLanguageContains(initialLocale.getLanguage() + "%").get();
            if (!TextUtils.isEmpty(language)) {
                return language;
            }

            //default language
            language = menuDatabase.stringResourceDao().isLanguageContains(DEFAULT_LANGUAGE + "%").get();
            if (!TextUtils.isEmpty(language)) {
                return language;
            }
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }

        return DEFAULT_LANGUAGE;
    }

    /**
     * Resolves the language lazily from the database when it has not been set.
     */
    public String getCurrentLanguage() {
        if (TextUtils.isEmpty(currentLanguage)) {
            currentLanguage = defineLanguageFromDB(currentLocale);
        }
        return currentLanguage;
    }

    /**
     * Returns true when more than UPDATE_PERIOD hours have passed since the stored time, for
     * example 13 hours after the last update.
     */
    private boolean shouldUpdateStrings() {
        long millis = Preferences.getLastDateUpdateStringResources(context);
        return System.currentTimeMillis() - millis > TimeUnit.HOURS.toMillis(UPDATE_PERIOD);
    }

    private void loadLocalStringResources(String language) {
        Executors.newSingleThreadExecutor().execute(() -> {
            List<StringResource> data = menuDatabase.stringResourceDao().getStringResources(language);
            updateCache(convertToMap(data));
        });
    }

    private void saveLocalStringResources(List<StringResource> data) {
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                menuDatabase.stringResourceDao().insertStringResources(data).get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Deletes stored rows whose compoundKey is absent from the new response; if any deleted row
     * was in the current language, initData reloads the language and cache.
     */
    private void removeOldStringResources(List<StringResource> newData) {
        Executors.newSingleThreadExecutor().execute(() -> {
            List<StringResource> oldData = menuDatabase.stringResourceDao().getStringResources();
            List<StringResource> oldResources = oldData.stream()
                    .filter(stringResource ->
                            newData.stream().noneMatch(s ->
                                    s.compoundKey.equals(stringResource.compoundKey)))
                    .collect(Collectors.toList());
            menuDatabase.stringResourceDao().removeOldResources(oldResources);
            boolean needToUpdate =
                    oldResources.stream().anyMatch(r -> r.language.equalsIgnoreCase(currentLanguage));
            if (needToUpdate) {
                initData();
            }
        });
    }

    /**
     * Clear and putAll happen under one lock, so readers never see a half-filled map.
     */
    private void updateCache(HashMap<String, String> values) {
        synchronized (cacheMap) {
            cacheMap.clear();
            cacheMap.putAll(values);
        }
    }

    private HashMap<String, String> convertToMap(List<StringResource> stringResources) {
        HashMap<String, String> map = new HashMap<>();
        for (StringResource resource : stringResources) {
            map.put(resource.compoundKey, resource.value);
        }
        return map;
    }

    /**
     * Locale("en", "US") gives "en-US"; a null locale gives an empty string, which matches no
     * language.
     */
    private String getLocaleToString(Locale locale) {
        return locale != null ? locale.getLanguage() + "-" + locale.getCountry() : "";
    }
}
