package com.dorrifen.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.dorrifen.backend.BackendServer.ApiError;
import static com.dorrifen.backend.BackendServer.failIf;

/**
 * The brand's venues, menus and offers for the backend stand-in (not the real server): builds the
 * venue, menu and discount JSON from the compact definitions in data.json and prices carts from the
 * menu prices. Prices are in hundredths; an order type's own price (a level's "prices" entry for
 * the order type id) wins over the level's price.
 */
final class Catalog {

    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx", Locale.US);
    static final int DELIVERY = 7;
    static final int FOODSPOT = 9;

    private final JsonObject data;
    private final String base;
    /** The menu language that the request being answered asks for (its Accept-Language), or null. */
    String language;

    Catalog(JsonObject data, String base) {
        this.data = data;
        this.base = base;
    }

    // Small JSON helpers

    static JsonObject o(Object... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            put(object, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    static void put(JsonObject object, String key, Object value) {
        if (value == null) {
            return;
        }
        if (value instanceof JsonElement) {
            object.add(key, (JsonElement) value);
        } else if (value instanceof Number) {
            object.addProperty(key, (Number) value);
        } else if (value instanceof Boolean) {
            object.addProperty(key, (Boolean) value);
        } else {
            object.addProperty(key, value.toString());
        }
    }

    static JsonArray arr(JsonObject object, String key) {
        JsonElement element = object == null ? null : object.get(key);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
    }

    static JsonObject obj(JsonObject object, String key) {
        JsonElement element = object == null ? null : object.get(key);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    static String str(JsonObject object, String key) {
        JsonElement element = object == null ? null : object.get(key);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    static long num(JsonObject object, String key, long fallback) {
        JsonElement element = object == null ? null : object.get(key);
        if (element == null || !element.isJsonPrimitive()) {
            return fallback;
        }
        try {
            return (long) Double.parseDouble(element.getAsString());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static double dbl(JsonObject object, String key, double fallback) {
        JsonElement element = object == null ? null : object.get(key);
        return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()
                ? element.getAsDouble() : fallback;
    }

    static boolean bool(JsonObject object, String key, boolean fallback) {
        JsonElement element = object == null ? null : object.get(key);
        return element != null && element.isJsonPrimitive() ? element.getAsBoolean() : fallback;
    }

    static boolean contains(JsonArray array, long value) {
        for (JsonElement element : array) {
            if (element.isJsonPrimitive() && element.getAsLong() == value) {
                return true;
            }
        }
        return false;
    }

    static JsonObject byId(JsonArray array, long id) {
        for (JsonElement element : array) {
            if (element.isJsonObject() && num(element.getAsJsonObject(), "id", -1) == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    static String iso(long millis) {
        return OffsetDateTime.ofInstant(java.time.Instant.ofEpochMilli(millis), ZoneOffset.UTC).format(ISO);
    }

    static long parseIso(String text) {
        return OffsetDateTime.parse(text).toInstant().toEpochMilli();
    }

    static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * An image of data.json: a full address, or the name of a picture the stand-in draws.
     */
    JsonObject images(String nameOrUrl) {
        if (nameOrUrl == null) {
            return null;
        }
        String url = nameOrUrl.startsWith("http") ? nameOrUrl : base + "images/" + nameOrUrl + ".png";
        return o("thumbnail_small", url, "thumbnail_medium", url, "original", url);
    }

    private JsonElement image(JsonObject def) {
        JsonElement image = def.get("image");
        if (image != null && image.isJsonPrimitive()) {
            return images(image.getAsString());
        }
        return image == null ? null : image.deepCopy();
    }

    // Venues

    JsonArray venueDefs() {
        return arr(data, "venues");
    }

    JsonObject venueDef(long venueId) {
        JsonObject venue = byId(venueDefs(), venueId);
        failIf(venue == null, 404, 404, "Venue not found", "There is no venue " + venueId + ".");
        return venue;
    }

    private LocalTime opening(JsonObject venue, String key) {
        JsonObject opening = obj(venue, "opening");
        return LocalTime.parse(opening != null && str(opening, key) != null ? str(opening, key) : ("from".equals(key) ? "00:00" : "23:59"));
    }

    boolean isOpen(JsonObject venue, long millis) {
        LocalTime now = OffsetDateTime.ofInstant(java.time.Instant.ofEpochMilli(millis), ZoneOffset.UTC).toLocalTime();
        return !now.isBefore(opening(venue, "from")) && now.isBefore(opening(venue, "to").plusSeconds(59));
    }

    /**
     * The opening and closing time of a venue on the day of the given moment.
     */
    long[] openingOn(JsonObject venue, long dayMillis) {
        OffsetDateTime day = OffsetDateTime.ofInstant(java.time.Instant.ofEpochMilli(dayMillis), ZoneOffset.UTC).toLocalDate()
                .atStartOfDay().atOffset(ZoneOffset.UTC);
        return new long[]{day.with(opening(venue, "from")).toInstant().toEpochMilli(),
                day.with(opening(venue, "to")).toInstant().toEpochMilli()};
    }

    boolean offersOrderType(JsonObject venue, int typeId) {
        for (JsonElement area : arr(venue, "areas")) {
            for (JsonElement orderType : arr(area.getAsJsonObject(), "order_types")) {
                if (num(orderType.getAsJsonObject(), "type_id", -1) == typeId) {
                    return true;
                }
            }
        }
        return false;
    }

    JsonObject areaOrderType(JsonObject venue, int typeId) {
        for (JsonElement area : arr(venue, "areas")) {
            for (JsonElement orderType : arr(area.getAsJsonObject(), "order_types")) {
                if (num(orderType.getAsJsonObject(), "type_id", -1) == typeId) {
                    return orderType.getAsJsonObject();
                }
            }
        }
        return null;
    }

    JsonObject venueJson(JsonObject def) {
        JsonObject venue = obj(data, "venue_defaults").deepCopy();
        for (String key : def.keySet()) {
            if (!key.equals("opening") && !key.equals("delivery") && !key.equals("unavailable_item_ids")) {
                venue.add(key, def.get(key).deepCopy());
            }
        }
        venue.add("image", image(def));
        venue.add("country", obj(data, "country").deepCopy());
        long now = System.currentTimeMillis();
        long[] opening = openingOn(def, now);
        JsonArray days = new JsonArray();
        for (int day = 0; day < 7; day++) {
            days.add(day);
        }
        // Dated today: the app moves a serving time from its own date onto the chosen day.
        JsonArray servingTimes = new JsonArray();
        servingTimes.add(o("id", num(def, "id", 0), "type_id", 2, "time_from", iso(opening[0]),
                "time_to", iso(opening[1]), "working", true, "days", days));
        venue.add("serving_times", servingTimes);
        boolean open = isOpen(def, now);
        venue.addProperty("is_open", open);
        venue.addProperty("will_open", !open && now < opening[0]);
        venue.addProperty("has_delivery_integration", obj(def, "delivery") != null);
        venue.addProperty("server_date", iso(now));
        return venue;
    }

    JsonObject venueInfoJson(JsonObject def) {
        return o("id", num(def, "id", 0), "name", str(def, "name"), "phone", "+1 555 0100", "tax_number", "TAX-" + num(def, "id", 0),
                "image", image(def), "timezone", obj(data, "venue_defaults").get("timezone").deepCopy(),
                "currency", obj(data, "venue_defaults").get("currency").deepCopy(), "country", obj(data, "country").deepCopy());
    }

    // Menus

    JsonObject menuDef(long menuId) {
        JsonObject menu = obj(obj(data, "menus"), String.valueOf(menuId));
        failIf(menu == null, 404, 404, "Menu not found", "There is no menu " + menuId + ".");
        return menu;
    }

    JsonObject menuOf(JsonObject venue) {
        return menuDef(num(venue, "menu_id", 0));
    }

    /**
     * A text of the menu in the asked language, from the menu's "translations" (per language, each
     * text to its translation); null when there is none.
     */
    private String translated(JsonObject menu, String text) {
        JsonObject texts = language == null || text == null ? null : obj(obj(menu, "translations"), language);
        return texts != null && texts.has(text) ? str(texts, text) : null;
    }

    /** The translations object of a menu entry in the asked language, or null when it has none. */
    private JsonObject translations(JsonObject menu, JsonObject def) {
        String name = translated(menu, str(def, "name"));
        String description = translated(menu, str(def, "description"));
        String introduction = translated(menu, str(def, "introduction"));
        return name == null && description == null && introduction == null ? null
                : o("name", name, "description", description, "introduction", introduction);
    }

    JsonObject itemDef(JsonObject menu, long itemId) {
        JsonObject item = byId(arr(menu, "items"), itemId);
        failIf(item == null, 404, 1000, "Item not found", "This item is not on the menu.");
        return item;
    }

    /**
     * Category and subcategory ids of an item or menu combo meal, from the first subcategory listing it.
     */
    long[] placeOf(JsonObject menu, long id, String listKey) {
        for (JsonElement category : arr(menu, "categories")) {
            for (JsonElement subcategory : arr(category.getAsJsonObject(), "subcategories")) {
                if (contains(arr(subcategory.getAsJsonObject(), listKey), id)) {
                    return new long[]{num(category.getAsJsonObject(), "id", 0), num(subcategory.getAsJsonObject(), "id", 0)};
                }
            }
        }
        return new long[]{0, 0};
    }

    static int levelPrice(JsonObject level, int orderType) {
        JsonObject prices = obj(level, "prices");
        return (int) (prices != null && prices.has(String.valueOf(orderType)) ? num(prices, String.valueOf(orderType), 0) : num(level, "price", 0));
    }

    boolean isAvailable(JsonObject venue, long itemId) {
        return !contains(arr(venue, "unavailable_item_ids"), itemId);
    }

    private JsonObject levelJson(JsonObject level, int orderType) {
        return o("id", num(level, "id", 0), "name", str(level, "name"), "state", 1, "is_visible", true,
                "price", num(level, "price", 0), "price_by_order_type", levelPrice(level, orderType));
    }

    JsonObject itemJson(JsonObject venue, JsonObject menu, JsonObject item, int orderType) {
        long id = num(item, "id", 0);
        long[] place = placeOf(menu, id, "item_ids");
        JsonArray levels = new JsonArray();
        int min = Integer.MAX_VALUE;
        int max = 0;
        for (JsonElement level : arr(item, "price_levels")) {
            int price = levelPrice(level.getAsJsonObject(), orderType);
            min = Math.min(min, price);
            max = Math.max(max, price);
            levels.add(levelJson(level.getAsJsonObject(), orderType));
        }
        JsonArray groups = new JsonArray();
        for (JsonElement groupElement : arr(item, "modifier_groups")) {
            JsonObject group = groupElement.getAsJsonObject();
            JsonArray modifiers = new JsonArray();
            for (JsonElement modifier : arr(group, "modifiers")) {
                JsonObject m = modifier.getAsJsonObject();
                modifiers.add(o("id", num(m, "id", 0), "core_modifier_id", num(m, "id", 0), "name", str(m, "name"), "state", 1,
                        "is_visible", true, "price", num(m, "price", 0), "price_by_order_type", num(m, "price", 0),
                        "is_available", true));
            }
            groups.add(o("id", num(group, "id", 0), "name", str(group, "name"), "min_selected", num(group, "min_selected", 0),
                    "max_selected", num(group, "max_selected", 1), "state", 1, "is_visible", true, "modifiers", modifiers));
        }
        String foodType = str(item, "food_type");
        return o("id", id, "core_item_id", id, "category_id", place[0], "subcategory_id", place[1],
                "name", str(item, "name"), "description", str(item, "description"), "translations", translations(menu, item),
                "image", image(item), "state", 1,
                "is_visible", true, "price_levels", levels, "modifier_groups", groups,
                "allow_takeout", bool(item, "allow_takeout", true), "is_deliverable", bool(item, "is_deliverable", true),
                "is_foodspot_allowed", bool(item, "is_foodspot_allowed", true), "is_dine_in_allowed", bool(item, "is_dine_in_allowed", true),
                "is_in_combo", isInCombo(menu, id), "allergens", arr(item, "allergens").deepCopy(),
                "food_type", foodType == null ? null : o("id", foodType, "translated_name",
                        foodType.substring(0, 1).toUpperCase(Locale.US) + foodType.substring(1)),
                "show_in_menu", true, "min_price", levels.size() == 0 ? 0 : min, "max_price", max,
                "price_by_order_type", levels.size() == 0 ? 0 : levels.get(0).getAsJsonObject().get("price_by_order_type").getAsInt(),
                "is_available", isAvailable(venue, id));
    }

    private boolean isInCombo(JsonObject menu, long itemId) {
        for (JsonElement combo : arr(menu, "combo_meals")) {
            for (JsonElement group : arr(obj(combo.getAsJsonObject(), "combo_meal"), "groups")) {
                for (JsonElement item : arr(group.getAsJsonObject(), "items")) {
                    if (num(item.getAsJsonObject(), "menu_item_id", -1) == itemId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    JsonObject menuComboDef(JsonObject menu, long menuComboMealId) {
        JsonObject combo = byId(arr(menu, "combo_meals"), menuComboMealId);
        failIf(combo == null, 404, 1000, "Combo meal not found", "This combo meal is not on the menu.");
        return combo;
    }

    /**
     * The menu combo meal holding a main combo item, or null.
     */
    JsonObject comboOfMain(JsonObject menu, long mainComboItemId) {
        for (JsonElement combo : arr(menu, "combo_meals")) {
            if (byId(arr(combo.getAsJsonObject(), "main_combo_items"), mainComboItemId) != null) {
                return combo.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The combo's groups as a main combo item sees them: its MAIN group holds only that main item.
     */
    private List<JsonObject> groupsFor(JsonObject combo, JsonObject main) {
        List<JsonObject> groups = new ArrayList<>();
        for (JsonElement element : arr(obj(combo, "combo_meal"), "groups")) {
            JsonObject group = element.getAsJsonObject().deepCopy();
            if (num(group, "type_id", 2) == 1) {
                JsonArray mainOnly = new JsonArray();
                for (JsonElement item : arr(group, "items")) {
                    if (num(item.getAsJsonObject(), "id", -1) == num(main, "core_combo_item_id", -2)) {
                        mainOnly.add(item);
                    }
                }
                group.add("items", mainOnly);
            }
            groups.add(group);
        }
        return groups;
    }

    private static int groupMinimum(JsonObject group) {
        int min = Integer.MAX_VALUE;
        for (JsonElement item : arr(group, "items")) {
            min = Math.min(min, (int) num(item.getAsJsonObject(), "price", 0));
        }
        return min == Integer.MAX_VALUE ? 0 : min;
    }

    static int mainPrice(JsonObject main, int orderType) {
        return levelPrice(main, orderType);
    }

    JsonObject comboMealJson(JsonObject venue, JsonObject menu, JsonObject combo, JsonObject main, int orderType) {
        JsonObject def = obj(combo, "combo_meal");
        JsonArray groups = new JsonArray();
        boolean available = true;
        for (JsonObject group : groupsFor(combo, main)) {
            JsonArray items = new JsonArray();
            for (JsonElement element : arr(group, "items")) {
                JsonObject comboItem = element.getAsJsonObject();
                JsonObject item = itemDef(menu, num(comboItem, "menu_item_id", 0));
                JsonObject level = byId(arr(item, "price_levels"), num(comboItem, "price_level_id", 0));
                boolean itemAvailable = isAvailable(venue, num(item, "id", 0));
                items.add(o("id", num(comboItem, "id", 0), "menuItemId", num(item, "id", 0), "coreComboItemId", num(comboItem, "id", 0),
                        "comboGroupId", num(group, "id", 0), "name", str(item, "name"), "description", str(item, "description"),
                        "menu_item_price_level_id", num(comboItem, "price_level_id", 0), "image", image(item),
                        "menu_item", itemJson(venue, menu, item, orderType), "is_preselected", bool(comboItem, "preselected", false),
                        "state", itemAvailable ? 1 : 2, "is_visible", true, "price_by_order_type", num(comboItem, "price", 0),
                        "menu_item_price_level", level == null ? null : levelJson(level, orderType)));
            }
            groups.add(o("id", num(group, "id", 0), "type_id", num(group, "type_id", 2), "name", str(group, "name"), "combo_items", items));
        }
        return o("id", num(def, "id", 0), "menu_id", num(venue, "menu_id", 0), "core_combo_meal_id", num(def, "core_combo_meal_id", 0),
                "name", str(def, "name"), "hint", str(def, "hint"), "combo_item_id", num(main, "core_combo_item_id", 0),
                "is_visible", true, "state", 1, "combo_groups", groups, "is_shown_in_upsell", true,
                "is_available", available && isAvailable(venue, num(main, "menu_item_id", 0)));
    }

    /**
     * A main combo item carries its main item itself; its combo meal holds the other groups only.
     */
    JsonObject mainComboItemJson(JsonObject venue, JsonObject menu, JsonObject combo, JsonObject main, int orderType) {
        JsonObject item = itemDef(menu, num(main, "menu_item_id", 0));
        JsonObject level = byId(arr(item, "price_levels"), num(main, "price_level_id", 0));
        JsonObject comboMeal = comboMealJson(venue, menu, combo, main, orderType);
        comboMeal.getAsJsonArray("combo_groups").asList().removeIf(group -> num(group.getAsJsonObject(), "type_id", 2) == 1);
        return o("id", num(main, "id", 0), "core_combo_item_id", num(main, "core_combo_item_id", 0), "name", str(main, "name"),
                "description", str(item, "description"), "image", image(combo), "price_by_order_type", mainPrice(main, orderType),
                "menu_item_price_level", level == null ? null : levelJson(level, orderType),
                "menu_item", itemJson(venue, menu, item, orderType), "combo_meal", comboMeal);
    }

    JsonObject menuComboMealJson(JsonObject venue, JsonObject menu, JsonObject combo, int orderType) {
        JsonArray mains = new JsonArray();
        JsonArray comboMeals = new JsonArray();
        int min = Integer.MAX_VALUE;
        int max = 0;
        boolean available = false;
        for (JsonElement element : arr(combo, "main_combo_items")) {
            JsonObject main = element.getAsJsonObject();
            JsonObject mainJson = mainComboItemJson(venue, menu, combo, main, orderType);
            mains.add(mainJson);
            comboMeals.add(comboMealJson(venue, menu, combo, main, orderType));
            int price = minimalComboPrice(combo, main, orderType);
            min = Math.min(min, price);
            max = Math.max(max, price);
            available |= isAvailable(venue, num(main, "menu_item_id", 0));
        }
        long[] place = placeOf(menu, num(combo, "id", 0), "combo_meal_ids");
        return o("id", num(combo, "id", 0), "subcategory_id", place[1], "core_menu_combo_meal_id", num(combo, "core_menu_combo_meal_id", 0),
                "name", str(combo, "name"), "description", str(combo, "description"), "translations", translations(menu, combo),
                "image", image(combo), "state", 1,
                "is_visible", true, "combo_meals", comboMeals, "min_price", mains.size() == 0 ? 0 : min, "max_price", max,
                "main_combo_items", mains, "is_available", available);
    }

    private int minimalComboPrice(JsonObject combo, JsonObject main, int orderType) {
        int price = mainPrice(main, orderType);
        for (JsonObject group : groupsFor(combo, main)) {
            price += groupMinimum(group);
        }
        return price;
    }

    JsonObject subcategoryJson(JsonObject venue, JsonObject menu, long categoryId, JsonObject subcategory, int orderType) {
        JsonArray items = new JsonArray();
        for (JsonElement id : arr(subcategory, "item_ids")) {
            items.add(itemJson(venue, menu, itemDef(menu, id.getAsLong()), orderType));
        }
        JsonArray combos = new JsonArray();
        for (JsonElement id : arr(subcategory, "combo_meal_ids")) {
            combos.add(menuComboMealJson(venue, menu, menuComboDef(menu, id.getAsLong()), orderType));
        }
        return o("id", num(subcategory, "id", 0), "category_id", categoryId, "core_subcategory_id", num(subcategory, "core_subcategory_id", 0),
                "name", str(subcategory, "name"), "introduction", str(subcategory, "introduction"),
                "translations", translations(menu, subcategory), "position", num(subcategory, "position", 0),
                "hide_when_not_served", false, "image", image(subcategory), "state", 1, "multiple_menu_delete", false,
                "serving_times", new JsonArray(), "is_visible", true, "menu_items", items, "menu_combo_meals", combos);
    }

    JsonArray categoriesJson(JsonObject venue, JsonObject menu, int orderType) {
        JsonArray categories = new JsonArray();
        for (JsonElement element : arr(menu, "categories")) {
            JsonObject category = element.getAsJsonObject();
            JsonArray subcategories = new JsonArray();
            for (JsonElement subcategory : arr(category, "subcategories")) {
                subcategories.add(subcategoryJson(venue, menu, num(category, "id", 0), subcategory.getAsJsonObject(), orderType));
            }
            // A category has its name only, so the name itself comes in the asked language.
            String name = translated(menu, str(category, "name"));
            categories.add(o("id", num(category, "id", 0), "name", name != null ? name : str(category, "name"), "position", num(category, "position", 0),
                    "subcategories", subcategories));
        }
        return categories;
    }

    JsonObject subcategoryDef(JsonObject menu, long categoryId, long subcategoryId) {
        JsonObject category = byId(arr(menu, "categories"), categoryId);
        JsonObject subcategory = category == null ? null : byId(arr(category, "subcategories"), subcategoryId);
        failIf(subcategory == null, 404, 1000, "Not found", "This part of the menu does not exist.");
        return subcategory;
    }

    // Discounts

    JsonObject discountDef(long discountId) {
        for (String list : new String[]{"coupons", "promotions", "rewards"}) {
            JsonObject discount = byId(arr(data, list), discountId);
            if (discount != null) {
                return discount;
            }
        }
        throw new ApiError(404, 1000, "Offer not found", "This offer does not exist.");
    }

    JsonObject discountJson(JsonObject def, Customer customer) {
        JsonObject discount = new JsonObject();
        for (String key : new String[]{"id", "name", "description", "type_id", "tracking_code", "reduction_level_type", "reduction_type",
                "reduction_price", "reduction_percentage", "reduction_amount", "date_from", "date_to", "is_registered_only",
                "max_redemption_count", "expire_date", "point_cost"}) {
            if (def.has(key)) {
                discount.add(key, def.get(key).deepCopy());
            }
        }
        discount.add("image", image(def));
        discount.add("discount_conditions", arr(def, "discount_conditions").deepCopy());
        discount.add("discount_tags", arr(def, "discount_tags").deepCopy());
        discount.add("channels", arr(def, "channels").deepCopy());
        discount.addProperty("has_automatic_flow_support", num(def, "reduction_level_type", 1) == 1);
        discount.addProperty("venue_id", 0);
        discount.addProperty("show_only_in_ordering_flow", false);
        if (def.has("redemption_availability")) {
            int used = customer == null ? 0 : customer.uses(num(def, "id", 0));
            discount.addProperty("redemption_availability", Math.max(0, num(def, "redemption_availability", 0) - used));
        }
        discount.addProperty("is_available", customer == null || availabilityProblem(def, customer) == null);
        return discount;
    }

    /**
     * Why the customer can not use the offer now, or null when they can.
     */
    String availabilityProblem(JsonObject def, Customer customer) {
        long id = num(def, "id", 0);
        long now = System.currentTimeMillis();
        if (str(def, "date_to") != null && parseIso(str(def, "date_to")) < now) {
            return "This offer has ended.";
        }
        int typeId = (int) num(def, "type_id", 0);
        if (typeId == 1 && bool(def, "is_registered_only", false) && customer == null) {
            return "Sign in to use this coupon.";
        }
        if (typeId == 1 && customer != null && num(def, "max_redemption_count", 0) > 0
                && customer.uses(id) >= num(def, "max_redemption_count", 0)) {
            return "You have used this coupon as often as it allows.";
        }
        if (typeId == 3) {
            if (!bool(def, "public", false) && (customer == null || !customer.promotionIds.contains(id))) {
                return "Add this promotion with its promo code first.";
            }
            if (customer != null && def.has("redemption_availability") && customer.uses(id) >= num(def, "redemption_availability", 0)) {
                return "You have used this promotion as often as it allows.";
            }
        }
        if (typeId == 2) {
            if (customer == null) {
                return "Sign in to use your rewards.";
            }
            if (customer.points < num(def, "point_cost", 0)) {
                return "You do not have enough points for this reward.";
            }
        }
        return null;
    }

    /**
     * The groups of menu entries an items-level offer applies to, as the ordering flow shows them.
     */
    JsonArray discountGroupsJson(JsonObject def, JsonObject venue, int orderType) {
        JsonObject menu = menuOf(venue);
        JsonArray groups = new JsonArray();
        for (JsonElement element : arr(def, "groups")) {
            JsonObject group = element.getAsJsonObject();
            JsonArray objects = new JsonArray();
            for (JsonElement id : arr(group, "item_ids")) {
                JsonObject item = itemDef(menu, id.getAsLong());
                JsonArray levels = arr(item, "price_levels");
                objects.add(o("state", isAvailable(venue, id.getAsLong()) ? 1 : 2, "is_visible", true,
                        "menu_item", itemJson(venue, menu, item, orderType),
                        "menu_item_price_level", levels.size() == 0 ? null : levelJson(levels.get(0).getAsJsonObject(), orderType)));
            }
            for (JsonElement id : arr(group, "main_combo_item_ids")) {
                JsonObject combo = comboOfMain(menu, id.getAsLong());
                if (combo == null) {
                    continue;
                }
                JsonObject main = byId(arr(combo, "main_combo_items"), id.getAsLong());
                JsonObject mainJson = mainComboItemJson(venue, menu, combo, main, orderType);
                objects.add(o("main_core_combo_item_id", num(main, "core_combo_item_id", 0), "state", 1, "is_visible", true,
                        "main_combo_item", mainJson, "combo_meal", comboMealJson(venue, menu, combo, main, orderType)));
            }
            groups.add(o("id", num(group, "id", 0), "type_id", num(group, "type_id", 1), "name", str(group, "name"),
                    "discount_objects", objects));
        }
        return groups;
    }

    // Pricing

    static int orderTypeOf(JsonObject orderType) {
        return (int) num(orderType, "type_id", -1);
    }

    /**
     * One cart entry priced from the menu, with its receipt line.
     */
    static final class Line {
        long unitPrice;
        int quantity;
        JsonObject receiptLine;
    }

    private static void checkQuantity(int quantity) {
        failIf(quantity < 1 || quantity > 99, 400, 1000, "Invalid quantity", "Each entry needs a quantity from 1 to 99.");
    }

    Line priceItem(JsonObject venue, JsonObject menu, JsonObject calc, int orderType) {
        long itemId = num(calc, "id", 0);
        JsonObject item = itemDef(menu, itemId);
        failIf(!isAvailable(venue, itemId), 400, 1000, "Item not available", str(item, "name") + " is not available at this venue.");
        JsonArray levels = arr(item, "price_levels");
        JsonObject level = calc.has("price_level_id") ? byId(levels, num(calc, "price_level_id", 0))
                : levels.size() > 0 ? levels.get(0).getAsJsonObject() : null;
        failIf(level == null, 400, 1000, "Unknown size", "This size is not offered for " + str(item, "name") + ".");
        Line line = new Line();
        line.quantity = (int) num(calc, "quantity", 1);
        checkQuantity(line.quantity);
        line.unitPrice = levelPrice(level, orderType);
        JsonArray modifiers = new JsonArray();
        line.unitPrice += priceModifiers(item, arr(calc, "modifier_ids"), modifiers, true);
        line.receiptLine = o("id", itemId, "name", str(item, "name"), "quantity", line.quantity,
                "total", line.unitPrice * line.quantity, "subtotal", line.unitPrice * line.quantity,
                "menu_item_price_level", levelJson(level, orderType), "modifiers", modifiers, "comment", str(calc, "comment"),
                "image", image(item), "is_fully_refunded", false);
        return line;
    }

    /**
     * Adds up the chosen modifiers of an item after checking each group's maximum and, for an item
     * ordered on its own, minimum (in a combo the choices may sit on the main item or its combo item).
     */
    private long priceModifiers(JsonObject item, JsonArray modifierIds, JsonArray receiptModifiers, boolean checkMinimum) {
        long total = 0;
        List<Long> remaining = new ArrayList<>();
        for (JsonElement id : modifierIds) {
            remaining.add(id.getAsLong());
        }
        for (JsonElement groupElement : arr(item, "modifier_groups")) {
            JsonObject group = groupElement.getAsJsonObject();
            int chosen = 0;
            for (JsonElement modifierElement : arr(group, "modifiers")) {
                JsonObject modifier = modifierElement.getAsJsonObject();
                if (remaining.remove(Long.valueOf(num(modifier, "id", 0)))) {
                    chosen++;
                    total += num(modifier, "price", 0);
                    receiptModifiers.add(o("id", num(modifier, "id", 0), "name", str(modifier, "name"), "price", num(modifier, "price", 0),
                            "state", 1, "is_visible", true));
                }
            }
            if (checkMinimum && chosen < num(group, "min_selected", 0) || chosen > num(group, "max_selected", Integer.MAX_VALUE)) {
                throw new ApiError(400, 1000, "Choose your options", str(group, "name") + " of " + str(item, "name")
                        + " needs between " + num(group, "min_selected", 0) + " and " + num(group, "max_selected", 0) + " choices.");
            }
        }
        failIf(!remaining.isEmpty(), 400, 1000, "Unknown option", "An option does not belong to " + str(item, "name") + ".");
        return total;
    }

    Line priceCombo(JsonObject venue, JsonObject menu, JsonObject calc, int orderType) {
        long id = num(calc, "id", 0);
        JsonObject combo = comboOfMain(menu, id);
        Line line = new Line();
        line.quantity = (int) num(calc, "quantity", 1);
        checkQuantity(line.quantity);
        if (combo == null) {
            combo = menuComboDef(menu, id);
            int cheapest = Integer.MAX_VALUE;
            for (JsonElement main : arr(combo, "main_combo_items")) {
                cheapest = Math.min(cheapest, minimalComboPrice(combo, main.getAsJsonObject(), orderType));
            }
            line.unitPrice = cheapest == Integer.MAX_VALUE ? 0 : cheapest;
            line.receiptLine = o("id", id, "name", str(combo, "name"), "quantity", line.quantity,
                    "subtotal", line.unitPrice * line.quantity, "image", image(combo), "is_fully_refunded", false, "order_items", new JsonArray());
            return line;
        }
        JsonObject main = byId(arr(combo, "main_combo_items"), id);
        JsonObject mainItem = itemDef(menu, num(main, "menu_item_id", 0));
        failIf(!isAvailable(venue, num(mainItem, "id", 0)), 400, 1000, "Item not available",
                str(main, "name") + " is not available at this venue.");
        JsonArray orderItems = new JsonArray();
        JsonArray mainModifiers = new JsonArray();
        long price = mainPrice(main, orderType) + priceModifiers(mainItem, arr(calc, "modifier_ids"), mainModifiers, false);
        orderItems.add(o("id", num(mainItem, "id", 0), "name", str(mainItem, "name"), "quantity", 1, "modifiers", mainModifiers,
                "image", image(mainItem), "total", 0, "subtotal", 0));
        List<JsonObject> groups = groupsFor(combo, main);
        for (JsonObject group : groups) {
            price += groupMinimum(group);
        }
        for (JsonElement chosenElement : arr(calc, "combo_items")) {
            JsonObject chosen = chosenElement.getAsJsonObject();
            JsonObject group = null;
            JsonObject comboItem = null;
            for (JsonObject candidate : groups) {
                comboItem = byId(arr(candidate, "items"), num(chosen, "id", 0));
                if (comboItem != null) {
                    group = candidate;
                    break;
                }
            }
            failIf(comboItem == null, 400, 1000, "Unknown choice", "A choice does not belong to " + str(main, "name") + ".");
            JsonObject item = itemDef(menu, num(comboItem, "menu_item_id", 0));
            failIf(!isAvailable(venue, num(item, "id", 0)), 400, 1000, "Item not available",
                    str(item, "name") + " is not available at this venue.");
            JsonArray modifiers = new JsonArray();
            long extra = num(comboItem, "price", 0) - groupMinimum(group) + priceModifiers(item, arr(chosen, "modifier_ids"), modifiers, false);
            price += extra;
            if (num(group, "type_id", 2) == 1) {
                mainModifiers.addAll(modifiers);
                continue;
            }
            orderItems.add(o("id", num(item, "id", 0), "name", str(item, "name"), "quantity", 1, "modifiers", modifiers,
                    "image", image(item), "total", extra, "subtotal", extra));
        }
        line.unitPrice = price;
        line.receiptLine = o("id", id, "name", str(main, "name"), "quantity", line.quantity, "subtotal", price * line.quantity,
                "image", image(combo), "is_fully_refunded", false, "order_items", orderItems);
        return line;
    }

    /**
     * The full price of an offer's chosen entries and the price the offer asks for them.
     */
    long[] priceDiscountObjects(JsonObject def, JsonObject venue, JsonObject menu, JsonArray objects, int orderType,
                                JsonArray receiptItems, JsonArray receiptCombos) {
        long full = 0;
        long extras = 0;
        long percentageTotal = 0;
        double percentage = dbl(def, "reduction_percentage", 0);
        for (JsonElement element : objects) {
            JsonObject calc = element.getAsJsonObject();
            checkInOffer(def, calc);
            boolean isCombo = calc.has("core_combo_item_id") || comboOfMain(menu, num(calc, "id", 0)) != null;
            Line line = isCombo ? priceCombo(venue, menu, calc, orderType) : priceItem(venue, menu, calc, orderType);
            JsonObject combo = isCombo ? comboOfMain(menu, num(calc, "id", 0)) : null;
            long base = combo != null ? minimalComboPrice(combo, byId(arr(combo, "main_combo_items"), num(calc, "id", 0)), orderType)
                    : isCombo ? line.unitPrice
                    : (long) line.receiptLine.getAsJsonObject("menu_item_price_level").get("price_by_order_type").getAsInt();
            full += line.unitPrice;
            extras += line.unitPrice - base;
            percentageTotal += Math.round(line.unitPrice - line.unitPrice * percentage / 100.0);
            (isCombo ? receiptCombos : receiptItems).add(line.receiptLine);
        }
        long offerPrice;
        switch ((int) num(def, "reduction_type", 3)) {
            case 1:
                offerPrice = num(def, "reduction_price", 0) + extras;
                break;
            case 2:
                offerPrice = Math.max(0, full - num(def, "reduction_amount", 0));
                break;
            default:
                offerPrice = percentageTotal;
        }
        return new long[]{full, Math.min(full, offerPrice)};
    }

    private void checkInOffer(JsonObject def, JsonObject calc) {
        long id = num(calc, "id", 0);
        for (JsonElement group : arr(def, "groups")) {
            if (contains(arr(group.getAsJsonObject(), "item_ids"), id) || contains(arr(group.getAsJsonObject(), "main_combo_item_ids"), id)) {
                return;
            }
        }
        throw new ApiError(400, 2002, "Offer not available", "This entry is not part of " + str(def, "name") + ".");
    }

    /**
     * Checks an offer's conditions (minimum amount, order types, venues) against the order.
     */
    void checkConditions(JsonObject def, long amount, int orderType, long venueId) {
        for (JsonElement element : arr(def, "discount_conditions")) {
            JsonObject condition = element.getAsJsonObject();
            JsonObject properties = obj(condition, "properties");
            switch ((int) num(condition, "type_id", 0)) {
                case 1:
                    if (amount < num(properties, "amount", 0)) {
                        throw new ApiError(400, 2002, "Offer not available", String.format(Locale.US,
                                "%s needs an order of at least %.2f.", str(def, "name"), num(properties, "amount", 0) / 100.0));
                    }
                    break;
                case 3:
                    failIf(!contains(arr(properties, "order_types"), orderType), 400, 2002, "Offer not available",
                            str(def, "name") + " is not offered for this order type.");
                    break;
                case 4:
                    failIf(!contains(arr(properties, "venue_ids"), venueId) && !contains(arr(condition, "venue_ids"), venueId), 400, 2002, "Offer not available",
                            str(def, "name") + " is not offered at this venue.");
                    break;
                default:
                    break;
            }
        }
    }

    JsonObject promotionByCode(String code) {
        for (JsonElement element : arr(data, "promotions")) {
            String promoCode = str(element.getAsJsonObject(), "promo_code");
            if (promoCode != null && promoCode.equalsIgnoreCase(code.trim())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject discountCardType(long id) {
        return byId(arr(data, "discount_card_types"), id);
    }
}
