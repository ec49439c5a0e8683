/*
 * Fetches venues, menus and delivery data through CommModule and keeps chosen results in memory
 * for screens that read them synchronously. Each directory or delivery search stores its list in a
 * Pair of receive time in milliseconds and list, (0, null) until the first response. The whole
 * Pair is replaced at once, so a reader never sees a new time with an old list. Categories and
 * foodspot venues are cached from their responses in the same way, and every cache is updated
 * before the caller's listener runs. Orders live in an array that setOrders and addOrder replace,
 * and each change notifies the OrderObserver registered for that order's id.
 */
package com.dorrifen.sdk.modules;

import android.content.Context;
import android.util.Pair;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dorrifen.sdk.models.Category;
import com.dorrifen.sdk.models.DeliveryVenue;
import com.dorrifen.sdk.models.DirectoryVenue;
import com.dorrifen.sdk.models.Foodspot;
import com.dorrifen.sdk.models.Order;
import com.dorrifen.sdk.models.OrderType;
import com.dorrifen.sdk.models.Venue;
import com.dorrifen.sdk.modules.modulescallbacks.venuecallbacks.OrderObserver;
import com.dorrifen.sdk.modules.modulesconstants.comconstants.NetworkConstants;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.DeliveryPromiseRequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.CategoriesResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.ComboMealResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.DeliveryPromiseResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetDirectorySearchResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetVenueResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.MainComboItemsResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.MenuItemResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.PostFoodspotCodeResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.SubcategoryResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.delivery.PostDeliveryVenuesResponse;
import com.dorrifen.sdk.modules.volley.comrequests.GetVenueV2Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Venues and their menus: the directory lists found around a location (each kept with the time it
 * was received, so callers can tell when to refresh), the chosen venue, delivery venue and
 * foodspot, the menu requests, and the customer's orders with their observers.
 * A process-wide singleton; the first context passed to getInstance is the one kept.
 */
public class VenueModule {

    /**
     * Created once, under the lock of the synchronized getInstance.
     */
    private static VenueModule INSTANCE;

    private final Context context;
    private final CommModule commModule;
    private final Gson gson = new Gson();

    private Venue currentVenue;
    private DeliveryVenue currentDeliveryVenue;
    private Foodspot currentFoodspot;
    private int menuId;
    private boolean shouldUpdateVenue;
    private List<Category> categories = new ArrayList<>();
    /**
     * The list part stays null until a response arrives, and can also be null if the server sent
     * no list, so readers must check it.
     */
    private Pair<Long, List<DirectoryVenue>> directoryVenues = new Pair<>(0L, null);
    private Pair<Long, List<DirectoryVenue>> takeoutVenues = new Pair<>(0L, null);
    private Pair<Long, List<DirectoryVenue>> dineInVenues = new Pair<>(0L, null);
    private Pair<Long, List<DirectoryVenue>> nearbyVenues = new Pair<>(0L, null);
    private Pair<Long, List<DeliveryVenue>> deliveryVenues = new Pair<>(0L, null);
    /**
     * Keyed by venue id; filled only by getFoodspotVenueByIdAsyns, and nothing in this class
     * removes entries.
     */
    private final Map<Long, Venue> foodspotVenues = new HashMap<>();
    private Order[] orders;
    /**
     * Keyed by order id; an observer stays until removeOrderObserver is called for that id.
     */
    private final Map<Long, OrderObserver> orderObservers = new HashMap<>();

    private VenueModule(Context context) {
        this.context = context.getApplicationContext();
        // Uses the same context argument, so CommModule is bound to the same application.
        commModule = CommModule.getInstance(context);
    }

    public static synchronized VenueModule getInstance(Context context) {
        if (INSTANCE == null) {
            // Later calls ignore their context argument and return this first instance.
            INSTANCE = new VenueModule(context);
        }
        return INSTANCE;
    }

    // Current selection

    public Venue getCurrentVenue() {
        return currentVenue;
    }

    public void setCurrentVenue(Venue currentVenue) {
        this.currentVenue = currentVenue;
    }

    public DeliveryVenue getCurrentDeliveryVenue() {
        return currentDeliveryVenue;
    }

    public void setCurrentDeliveryVenue(DeliveryVenue currentDeliveryVenue) {
        this.currentDeliveryVenue = currentDeliveryVenue;
    }

    public Foodspot getCurrentFoodspot() {
        return currentFoodspot;
    }

    public void setCurrentFoodspot(Foodspot currentFoodspot) {
        this.currentFoodspot = currentFoodspot;
    }

    public int getMenuId() {
        return menuId;
    }

    public void setMenuId(int menuId) {
        this.menuId = menuId;
    }

    public void clearMenuId() {
        // Resets to 0, the same value a new module starts with.
        menuId = 0;
    }

    public boolean shouldUpdateVenue() {
        return shouldUpdateVenue;
    }

    public void setShouldUpdateVenue(boolean shouldUpdateVenue) {
        this.shouldUpdateVenue = shouldUpdateVenue;
    }

    // Directory

    /**
     * The venues last found around the customer and when (millis; 0 before the first search).
     */
    public Pair<Long, List<DirectoryVenue>> postDirectoryVenues() {
        return directoryVenues;
    }

    public Pair<Long, List<DirectoryVenue>> postDirectoryTakeoutVenues() {
        return takeoutVenues;
    }

    public Pair<Long, List<DirectoryVenue>> postDirectoryDineInVenues() {
        return dineInVenues;
    }

    /**
     * The venues of the last search, nearest first.
     */
    public Pair<Long, List<DirectoryVenue>> getNearbyVenues() {
        return nearbyVenues;
    }

    public Pair<Long, List<DeliveryVenue>> getDeliveryVenues() {
        return deliveryVenues;
    }

    public void postDirectorySearchAsync(Response.Listener<GetDirectorySearchResponse> responseListener,
                                         Response.ErrorListener errorListener, double latitude, double longitude) {
        searchDirectory(latitude, longitude, null, response -> {
            // One timestamp for both caches, so the full list and the sorted list read as the same
            // search.
            long now = System.currentTimeMillis();
            directoryVenues = new Pair<>(now, response.getVenues());
            // Copied before sorting so directoryVenues keeps the server's order. A null venue list
            // becomes an empty nearby list, while directoryVenues keeps the null.
            List<DirectoryVenue> nearest = response.getVenues() != null ? new ArrayList<>(response.getVenues()) : new ArrayList<>();
            // Ascending by distance, and stable, so equal distances keep the server order. For
            // example, distances 3.2, 0.8 and 1.5 become 0.8, 1.5, 3.2.
            Collections.sort(nearest, Comparator.comparingDouble(DirectoryVenue::getDistance));
            nearbyVenues = new Pair<>(now, nearest);
            // The caches are set first, so the listener can already read them through
            // postDirectoryVenues and getNearbyVenues.
            deliver(responseListener, response);
        }, errorListener);
    }

    public void postDirectoryTakeoutSearchAsync(Response.Listener<GetDirectorySearchResponse> responseListener,
                                                Response.ErrorListener errorListener, double latitude, double longitude,
                                                List<OrderType.Type> types) {
        // Same search with order types, but only the takeout cache is updated; the dine-in search
        // below differs only in which cache it writes.
        searchDirectory(latitude, longitude, types, response -> {
            takeoutVenues = new Pair<>(System.currentTimeMillis(), response.getVenues());
            deliver(responseListener, response);
        }, errorListener);
    }

    public void postDirectoryDineInSearchAsync(Response.Listener<GetDirectorySearchResponse> responseListener,
                                               Response.ErrorListener errorListener, double latitude, double longitude,
                                               List<OrderType.Type> types) {
        searchDirectory(latitude, longitude, types, response -> {
            dineInVenues = new Pair<>(System.currentTimeMillis(), response.getVenues());
            deliver(responseListener, response);
        }, errorListener);
    }

    /**
     * Venues around a point; with types, only venues offering one of those order types.
     */
    private void searchDirectory(double latitude, double longitude, List<OrderType.Type> types,
                                 Response.Listener<GetDirectorySearchResponse> responseListener, Response.ErrorListener errorListener) {
        JsonObject body = new JsonObject();
        body.addProperty("latitude", latitude);
        body.addProperty("longitude", longitude);
        // With null types no order_types key is sent at all, while an empty list sends an empty
        // array.
        if (types != null) {
            body.add("order_types", gson.toJsonTree(types));
        }
        commModule.send(Request.Method.POST, NetworkConstants.POST_DIRECTORY_SEARCH, body, GetDirectorySearchResponse.class,
                responseListener, errorListener);
    }

    /**
     * Venues delivering to the customer's address.
     */
    public void postDeliveryVenues(Double latitude, Double longitude, Response.Listener<PostDeliveryVenuesResponse> responseListener,
                                   Response.ErrorListener errorListener) {
        JsonObject body = new JsonObject();
        // The coordinates are boxed Doubles, and Gson writes a null one as JSON null rather than
        // skipping the key.
        body.addProperty("latitude", latitude);
        body.addProperty("longitude", longitude);
        commModule.send(Request.Method.POST, NetworkConstants.POST_DELIVERY_VENUES, body, PostDeliveryVenuesResponse.class, response -> {
            // Stamped with the time the response arrived, not the time of the request.
            deliveryVenues = new Pair<>(System.currentTimeMillis(), response.getDeliveryVenues());
            deliver(responseListener, response);
        }, errorListener);
    }

    public void postDeliveryPromise(DeliveryPromiseRequestBody requestBody, Response.Listener<DeliveryPromiseResponse> responseListener,
                                    Response.ErrorListener errorListener) {
        commModule.send(Request.Method.POST, NetworkConstants.POST_DELIVERY_PROMISE, requestBody, DeliveryPromiseResponse.class,
                responseListener, errorListener);
    }

    // Venues and foodspots

    public void getVenueInfoAsync(int venueId, Response.Listener<GetVenueResponse> responseListener, Response.ErrorListener errorListener) {
        // Same endpoint as getFoodspotVenueByIdAsyns, but the result is not cached.
        commModule.send(Request.Method.GET, format(NetworkConstants.GET_VENUE, venueId), null, GetVenueResponse.class,
                responseListener, errorListener);
    }

    public void getVenueV2(int venueId, Response.Listener<GetVenueResponse> responseListener, Response.ErrorListener errorListener) {
        // The V2 request is built directly and queued; the error listener is passed through
        // commModule.wrap as the other requests here do.
        commModule.add(new GetVenueV2Request(context, venueId, responseListener, commModule.wrap(errorListener)));
    }

    /**
     * The venue behind a foodspot, as last loaded by getFoodspotVenueByIdAsyns.
     */
    public Venue getFoodspotVenueById(long venueId) {
        // Null for a venue never loaded, or one whose response carried no venue.
        return foodspotVenues.get(venueId);
    }

    public void getFoodspotVenueByIdAsyns(long venueId, Response.Listener<GetVenueResponse> responseListener,
                                          Response.ErrorListener errorListener) {
        commModule.send(Request.Method.GET, format(NetworkConstants.GET_VENUE, venueId), null, GetVenueResponse.class, response -> {
            // A response without a venue leaves any earlier entry in place; the listener is still
            // called.
            if (response.getVenue() != null) {
                foodspotVenues.put(venueId, response.getVenue());
            }
            deliver(responseListener, response);
        }, errorListener);
    }

    public void findFoodspotByCode(String code, Response.Listener<PostFoodspotCodeResponse> responseListener,
                                   Response.ErrorListener errorListener) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        commModule.send(Request.Method.POST, NetworkConstants.POST_FOODSPOT_CODE, body, PostFoodspotCodeResponse.class,
                responseListener, errorListener);
    }

    // Menu

    /**
     * The categories of the menu last loaded.
     */
    public List<Category> getCategories() {
        return categories;
    }

    public void getCategories(int venueId, int menuId, int orderTypeId, Response.Listener<CategoriesResponse> responseListener,
                              Response.ErrorListener errorListener) {
        // The V1 and V2 loads both write the same categories cache, so whichever response arrives
        // last wins.
        loadCategories(format(NetworkConstants.GET_CATEGORIES, venueId, menuId, orderTypeId), responseListener, errorListener);
    }

    public void getCategoriesV2(int venueId, int menuId, int orderTypeId, Response.Listener<CategoriesResponse> responseListener,
                                Response.ErrorListener errorListener) {
        loadCategories(format(NetworkConstants.GET_CATEGORIES_V2, venueId, menuId, orderTypeId), responseListener, errorListener);
    }

    private void loadCategories(String url, Response.Listener<CategoriesResponse> responseListener, Response.ErrorListener errorListener) {
        commModule.send(Request.Method.GET, url, null, CategoriesResponse.class, response -> {
            // A null list is stored as an empty one, so getCategories() never returns null.
            categories = response.getCategories() != null ? response.getCategories() : new ArrayList<>();
            deliver(responseListener, response);
        }, errorListener);
    }

    public void getSubcategoryById(int venueId, int menuId, int categoryId, long subcategoryId, int orderTypeId,
                                   Response.Listener<SubcategoryResponse> responseListener, Response.ErrorListener errorListener) {
        commModule.send(Request.Method.GET, format(NetworkConstants.GET_SUBCATEGORY, venueId, menuId, categoryId, subcategoryId, orderTypeId),
                null, SubcategoryResponse.class, responseListener, errorListener);
    }

    public void getMenuItemById(int venueId, int menuId, int categoryId, long subcategoryId, int itemId, int orderTypeId, boolean onlyPrice,
                                Response.Listener<MenuItemResponse> responseListener, Response.ErrorListener errorListener) {
        // The ids and onlyPrice are placed into the path template in the order given, formatted
        // with Locale.US.
        commModule.send(Request.Method.GET,
                format(NetworkConstants.GET_MENU_ITEM, venueId, menuId, categoryId, subcategoryId, itemId, orderTypeId, onlyPrice),
                null, MenuItemResponse.class, responseListener, errorListener);
    }

    public void getComboMealById(int venueId, int menuId, int categoryId, long subcategoryId, int itemId, long mainComboItemId,
                                 int orderTypeId, boolean onlyPrice, Response.Listener<ComboMealResponse> responseListener,
                                 Response.ErrorListener errorListener) {
        commModule.send(Request.Method.GET,
                format(NetworkConstants.GET_COMBO_MEAL, venueId, menuId, categoryId, subcategoryId, itemId, mainComboItemId, orderTypeId, onlyPrice),
                null, ComboMealResponse.class, responseListener, errorListener);
    }

    public void getComboMealsForItem(int venueId, int categoryId, long subcategoryId, long itemId, int orderTypeId,
                                     Response.Listener<MainComboItemsResponse> responseListener, Response.ErrorListener errorListener) {
        commModule.send(Request.Method.GET,
                format(NetworkConstants.GET_COMBO_MEALS_FOR_ITEM, venueId, categoryId, subcategoryId, itemId, orderTypeId),
                null, MainComboItemsResponse.class, responseListener, errorListener);
    }

    // Orders

    public Order[] getOrders() {
        return orders;
    }

    /**
     * Replaces the known orders; the observer of each order in the new list is told.
     */
    public void setOrders(Order[] orders) {
        // Stored before observers are told, so an observer that calls getOrders sees the new
        // array. Observers of orders absent from the new array are not told.
        this.orders = orders;
        if (orders != null) {
            for (Order order : orders) {
                notifyObserver(order);
            }
        }
    }

    /**
     * An order already known by id is replaced, a new one is added; its observer is told.
     */
    public void addOrder(Order order) {
        if (order == null) {
            return;
        }
        // A new array is built rather than the old one edited, so an array returned earlier by
        // getOrders stays unchanged.
        List<Order> updated = new ArrayList<>();
        boolean replaced = false;
        if (orders != null) {
            for (Order known : orders) {
                // Every entry with the same id is replaced. For example, with ids [1, 2, 3],
                // adding id 2 gives [1, new 2, 3] and adding id 4 gives [1, 2, 3, 4].
                if (known.getId() == order.getId()) {
                    updated.add(order);
                    replaced = true;
                } else {
                    updated.add(known);
                }
            }
        }
        if (!replaced) {
            updated.add(order);
        }
        orders = updated.toArray(new Order[0]);
        notifyObserver(order);
    }

    public Order getOrderById(long orderId) {
        // Linear scan returning the first match; null when there are no orders or no order has
        // that id.
        if (orders != null) {
            for (Order order : orders) {
                if (order.getId() == orderId) {
                    return order;
                }
            }
        }
        return null;
    }

    /**
     * One observer per order; registering again replaces it.
     */
    public void registerOrderObserver(long orderId, OrderObserver orderObserver) {
        orderObservers.put(orderId, orderObserver);
    }

    public void removeOrderObserver(long orderId) {
        orderObservers.remove(orderId);
    }

    private void notifyObserver(Order order) {
        // A null order or an id without an observer is skipped quietly.
        OrderObserver observer = order != null ? orderObservers.get(order.getId()) : null;
        if (observer != null) {
            observer.onOrderUpdated(order);
        }
    }

    private static String format(String path, Object... args) {
        // Locale.US keeps the numbers in request paths independent of the device locale.
        return String.format(Locale.US, path, args);
    }

    private static <T> void deliver(Response.Listener<T> listener, T response) {
        // Listeners may be null; the caches are already updated by the time this runs.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
