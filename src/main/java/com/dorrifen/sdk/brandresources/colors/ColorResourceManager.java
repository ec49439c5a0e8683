/*
 * Stores brand colors in MenuDatabase and copies them into an in-memory map keyed by each row's
 * compound key. Usual flow: convertColors flattens a JSON color tree into ColorResource rows,
 * saveLocalColorResources and removeOldColorResources bring the table up to date, and
 * loadLocalColorResources reads it back into the cache that getColor serves. Each database call
 * runs on its own new single-thread executor, so separate calls have no guaranteed order, and
 * getColor returns null until a load has finished.
 */
package com.dorrifen.sdk.brandresources.colors;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dorrifen.sdk.data.local.ColorResource;
import com.dorrifen.sdk.data.local.MenuDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public class ColorResourceManager {

    /**
     * Process-wide instance created on demand by get. The public constructor can still create
     * separate instances, each with its own cache.
     */
    private static ColorResourceManager colorResourceManager;
    private static final String NORMAL_CONTRAST = "normal_contrast";
    private static final String HIGH_CONTRAST = "high_contrast";

    private final MenuDatabase menuDatabase;
    /**
     * updateCache and getLocalColor lock on this map, so a reader never sees it half replaced.
     */
    private final Map<String, String> cacheMap = new HashMap<>();

    /**
     * Synchronized so concurrent first calls create a single instance; later calls ignore the
     * context.
     */
    public static synchronized ColorResourceManager get(Context context) {
        if (colorResourceManager == null) {
            init(context);
        }
        return colorResourceManager;
    }

    static void init(Context context) {
        colorResourceManager = new ColorResourceManager(context);
    }

    public ColorResourceManager(Context context) {
        menuDatabase = MenuDatabase.getInstance(context);
    }

    public void loadLocalColorResources() {
        // Queries the DAO off the calling thread. The cache is replaced as a whole, so rows
        // deleted from the table vanish from the cache after the next load.
        Executors.newSingleThreadExecutor().execute(() -> updateCache(convertToMap(menuDatabase.colorResourceDao().getColorResources())));
    }

    /**
     * Rows that share a compound key collapse into one entry, and the last one in list order wins.
     */
    public Map<String, String> convertToMap(List<ColorResource> items) {
        Map<String, String> map = new HashMap<>();
        for (ColorResource color : items) {
            map.put(color.getCompoundKey(), color.getValue());
        }
        return map;
    }

    public void updateCache(Map<String, String> data){
        synchronized (cacheMap){
            // Clear and putAll run under one lock, so getColor sees either the old set or the new
            // set, never a mix.
            cacheMap.clear();
            cacheMap.putAll(data);
        }
    }

    public void clearCacheMap() {
        if(!cacheMap.isEmpty()) cacheMap.clear();
    }

    /**
     * Returns null for any key not loaded into the cache; it never queries the database.
     */
    public String getColor(String key) {
        return getLocalColor(key);
    }

    private String getLocalColor(String key) {
        synchronized (cacheMap){
            return cacheMap.get(key);
        }
    }

    public boolean hasColors(){
        try {
            // Blocks the caller until the DAO future completes; any execution failure or interrupt
            // returns false.
            return menuDatabase.colorResourceDao().hasColors().get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * This function converts colors into a list. It uses the ColorResource database class as a POJO.
     * Nested color objects contribute their 'normal_contrast' value; plain 'high_contrast' entries are skipped.
     */
    public List<ColorResource> convertColors(Map<String, JsonElement> colors) {
        List<ColorResource> colorResources = new ArrayList<>();
        for (Map.Entry<String, JsonElement> colorE : colors.entrySet()) {
            String parentKey = colorE.getKey();
            JsonElement value = colorE.getValue();
            // Top-level values that are not objects are dropped.
            if (value.isJsonObject()) {
                JsonObject obj = value.getAsJsonObject();
                for (Map.Entry<String, JsonElement> objNode : obj.entrySet()) {
                    if (objNode.getValue().isJsonObject()) {
                        JsonObject objChild = objNode.getValue().getAsJsonObject();
                        // Each nested child object must contain normal_contrast; its high_contrast
                        // value is never read. Example: {"text": {"link": {"normal_contrast": "A",
                        // "high_contrast": "B"}}} gives ColorResource("text", "link", "A").
                        String colorValue= objChild.get(NORMAL_CONTRAST).getAsString();
                        String name = objNode.getKey();
                        colorResources.add(new ColorResource(parentKey, name, colorValue));
                    } else {
                        if(objNode.getKey().equals(HIGH_CONTRAST)) continue;
                        String simpleColorValue = objNode.getValue().getAsString();
                        // Plain values get a null name, so their own key is not kept. Example:
                        // {"text": {"normal_contrast": "A", "high_contrast": "B"}} gives a single
                        // row ("text", null, "A").
                        colorResources.add(new ColorResource(parentKey, null, simpleColorValue));
                    }
                }
            }
        }
        return colorResources;
    }

    public void saveLocalColorResources(List<ColorResource> colorResources) {
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                // Waits on the insert future inside the worker, so a failure is printed there
                // while the caller never blocks.
                menuDatabase.colorResourceDao().insertColorResources(colorResources).get();
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }
       });
    }

    public void removeOldColorResources(List<ColorResource> colorResources) {
       Executors.newSingleThreadExecutor().execute(() -> {
           List<ColorResource> colorDBList = menuDatabase.colorResourceDao().getColorResources();
           // Keeps the stored rows whose compound key matches nothing in the new list, and deletes
           // them. Example: stored keys a, b, c and new keys a, c remove only b. Every stored row
           // is compared against every new one.
           List<ColorResource> colorResourceList = colorDBList.stream().filter(colorDB -> colorResources.stream()
                   .noneMatch(color -> color.getCompoundKey().equals(colorDB.getCompoundKey())))
                   .collect(Collectors.toList());
           menuDatabase.colorResourceDao().removeOldColorResources(colorResourceList);
       });
    }

    public void removeAllColorResources() {
        Executors.newSingleThreadExecutor().execute(() -> {
            // Deletes every stored row but leaves the in-memory cache as it is; clearCacheMap
            // empties that separately.
            List<ColorResource> colorDBList = menuDatabase.colorResourceDao().getColorResources();
            menuDatabase.colorResourceDao().removeAllColorResources(colorDBList);
        });
    }
}
