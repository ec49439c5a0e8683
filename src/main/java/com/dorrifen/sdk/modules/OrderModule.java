/*
 * Keeps one cart of ItemInterface lines per instance, along with the order times, news and
 * receipts that it loads, and wraps the backend endpoints for times, orders, receipts, payments,
 * discounts and news as asynchronous calls through CommModule. Each call builds its path from a
 * NetworkConstants pattern through format. The calls that cache data store the response's list, or
 * an empty list when the response has none, and only then hand the response to the caller's
 * listener, which may be null. The discount lists and their receive times are static, so every
 * instance and the static reward loader read and replace the same values. The cart methods all
 * work on and return the one live list.
 */
package com.dorrifen.sdk.modules;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.dorrifen.sdk.models.Discount;
import com.dorrifen.sdk.models.FoodspotTime;
import com.dorrifen.sdk.models.News;
import com.dorrifen.sdk.models.PickupTime;
import com.dorrifen.sdk.models.DeliveryVenue;
import com.dorrifen.sdk.models.Venue;
import com.dorrifen.sdk.models.items.DiscountItem;
import com.dorrifen.sdk.models.items.Item;
import com.dorrifen.sdk.models.items.ItemInterface;
import com.dorrifen.sdk.models.receipt.Receipt;
import com.dorrifen.sdk.modules.modulesconstants.comconstants.NetworkConstants;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.AuthPaymentRequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.AuthTokenizationRequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.CalculationsRequest;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.CreateOrderRequest;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.CrossSelingRequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.DeliveryTimeRequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.DiscountRedeemRequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.DiscountVenuesRequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.ETARequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.FoodspotTimesRequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.PaymentInitRequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.PickupTimeRequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.AuthTokenizationResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.CouponResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.CrossSelingResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.DiscountRedeemResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.DiscountStatusResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.FoodspotTimeResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetAnnouncementResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetDirectorySearchResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetDiscountObjectsResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetDiscountTagGroupsResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetInitPaymentStatusResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetPendingOrdersResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetReceiptResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetReceiptsResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.NewsResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.PostCalculationsResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.PostCancelOrderResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.PostCreateOrderResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.PostInitPaymentResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.PostPickupTimeResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.PromotionResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.ReorderingResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.RewardResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.delivery.DeliveryTimeResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The cart and everything about placing an order: order times, pricing, the order itself and its
 * payment, plus the discounts and news shown around ordering. The discount lists and the times
 * they were received are shared by all instances, since the loyalty modules load the rewards.
 */
public class OrderModule {

    /**
     * Each load replaces the list object rather than changing it in place, so copies handed out
     * earlier keep their old content.
     */
    private static List<Discount> couponDiscounts = new ArrayList<>();
    private static List<Discount> promotionDiscounts = new ArrayList<>();
    private static List<Discount> rewardDiscounts = new ArrayList<>();
    /**
     * Set by System.currentTimeMillis when the matching load succeeds; 0 means that list was never
     * received in this process.
     */
    private static long timeListOfCouponDiscountsReceived;
    private static long timeListOfPromotionsDiscountReceived;
    private static long timeListOfRewardDiscountsReceived;

    /**
     * The application context is kept instead of the one passed in, so a module that outlives an
     * activity does not hold that activity.
     */
    private final Context context;
    /**
     * Taken from CommModule.getInstance, so all requests here go through that shared instance.
     */
    private final CommModule commModule;

    /**
     * Final and handed out by reference: getCart and every cart method return this same list, so
     * anything a caller changes in it changes the cart.
     */
    private final ArrayList<ItemInterface> cart = new ArrayList<>();
    /**
     * Stored as set, with no check against the loaded lists; null until a caller sets it. Delivery
     * times use the PickupTime type too.
     */
    private PickupTime selectedPickupTime;
    private PickupTime selectedDeliveryTime;
    private FoodspotTime selectedFoodspotTime;
    /**
     * Null means not loaded, and an empty list means loaded with no times. Each load replaces the
     * list, and removePickupTimes and clearFoodspotTimes set theirs back to null.
     */
    private List<Date> pickupTimes;
    private List<Date> deliveryTimes;
    private List<FoodspotTime> foodspotTimes;
    /**
     * Both start as empty lists, so their getters never return null.
     */
    private List<News> news = new ArrayList<>();
    private List<Receipt> ordersReceipts = new ArrayList<>();

    /**
     * Needs a non-null context, because getApplicationContext is called on it straight away.
     */
    public OrderModule(Context context) {
        this.context = context.getApplicationContext();
        this.commModule = CommModule.getInstance(context);
    }

    // Cart

    public ArrayList<ItemInterface> getCart() {
        // The live list, not a copy.
        return cart;
    }

    /**
     * An entry equal to one already in the cart raises that entry's quantity instead of taking a
     * new line.
     */
    public ArrayList<ItemInterface> addToCart(ItemInterface itemInterface) {
        // Merging depends on the equals of the cart entries. For example, with a salad of quantity
        // 1 in the cart, adding an equal salad of quantity 2 leaves one line of quantity 3, and
        // the object passed in is not stored.
        for (ItemInterface cartItem : cart) {
            if (cartItem.equals(itemInterface)) {
                cartItem.setQuantity(cartItem.getQuantity() + itemInterface.getQuantity());
                return cart;
            }
        }
        // No equal line was found, so the object itself is added and later changes to it show in
        // the cart.
        cart.add(itemInterface);
        return cart;
    }

    public ArrayList<ItemInterface> removeFromCart(Item item) {
        // Matches the exact object first and an equal one second, and removes only that one line.
        // When nothing matches, the cart is left as it was.
        int position = getPositionByCartItem(item);
        if (position >= 0) {
            cart.remove(position);
        }
        return cart;
    }

    /**
     * A position outside the cart changes nothing; an entry updated to a quantity of 0 leaves it.
     */
    public ArrayList<ItemInterface> updateCart(int position, ItemInterface itemInterface) {
        // An index outside 0..size-1 is ignored silently, with no exception.
        if (position >= 0 && position < cart.size()) {
            if (itemInterface.getQuantity() == 0) {
                cart.remove(position);
            } else {
                // The line is replaced by the given object, so its quantity is set to that
                // object's quantity rather than added to it.
                cart.set(position, itemInterface);
            }
        }
        return cart;
    }

    /**
     * The line holding this very entry, else the first line equal to it, else -1.
     */
    public int getPositionByCartItem(ItemInterface item) {
        // The identity pass comes first so that, of two equal lines, the exact object passed in is
        // found. For example, with lines [A, B] where A.equals(B), passing B returns 1 and not 0.
        for (int i = 0; i < cart.size(); i++) {
            if (cart.get(i) == item) {
                return i;
            }
        }
        // The fallback by equals is skipped for a null item, which then gives -1.
        for (int i = 0; i < cart.size(); i++) {
            if (item != null && cart.get(i).equals(item)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * How many of this menu entry the cart holds, over all of its lines (for example the same
     * item with different modifiers).
     */
    public int getItemQuantity(ItemInterface item) {
        // Lines count when their class and id match, not by equals, so lines that differ only in
        // their modifiers are summed. For example, two salad lines of quantity 1 and 2 give 3.
        int quantity = 0;
        for (ItemInterface cartItem : cart) {
            if (cartItem.getClass() == item.getClass() && cartItem.getId() == item.getId()) {
                quantity += cartItem.getQuantity();
            }
        }
        return quantity;
    }

    public boolean isCartEmpty() {
        return cart.isEmpty();
    }

    /**
     * Stops at the first DiscountItem that applies to the whole order; item-level discounts do not
     * count.
     */
    public boolean isItemOrderLevelDiscount() {
        for (ItemInterface cartItem : cart) {
            if (cartItem instanceof DiscountItem && ((DiscountItem) cartItem).isAppliedToWholeOrder()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The sum of the lines, in hundredths. When asked to, order-level discounts are taken off: a
     * percentage of the sum, or a fixed amount; the result does not go below zero.
     */
    public float getCartSubtotalValue(boolean shouldReduceValueByDiscountTotalValue) {
        // Every line is summed, discount lines included, before any reduction.
        float subtotal = 0;
        for (ItemInterface cartItem : cart) {
            subtotal += cartItem.getSubtotalPrice();
        }
        if (shouldReduceValueByDiscountTotalValue) {
            // Each percentage is taken from the full sum, because subtotal is only reduced after
            // the loop. For example, 2000 with a 10% discount and a fixed 300 gives 200 + 300 =
            // 500 off, so 1500. With 50% and 60% the reduction is 2200, and the result is clamped
            // to 0.
            float reduction = 0;
            for (ItemInterface cartItem : cart) {
                if (cartItem instanceof DiscountItem && ((DiscountItem) cartItem).isAppliedToWholeOrder()) {
                    DiscountItem discountItem = (DiscountItem) cartItem;
                    reduction += discountItem.isPercentageOff()
                            ? subtotal * discountItem.getReductionPercentage() / 100f
                            : discountItem.getReductionAmount();
                }
            }
            subtotal = Math.max(0f, subtotal - reduction);
        }
        return subtotal;
    }

    public void clearCart() {
        cart.clear();
    }

    /**
     * Removes every DiscountItem, at order level or item level, and keeps all other lines.
     */
    public void clearDiscountsOnCard() {
        cart.removeIf(cartItem -> cartItem instanceof DiscountItem);
    }

    // Order times

    public PickupTime getSelectedPickupTime() {
        // Plain holders of the customer's choices; nothing here checks them against the loaded
        // lists.
        return selectedPickupTime;
    }

    public void setSelectedPickupTime(PickupTime selectedPickupTime) {
        this.selectedPickupTime = selectedPickupTime;
    }

    public PickupTime getSelectedDeliveryTime() {
        return selectedDeliveryTime;
    }

    public void setSelectedDeliveryTime(PickupTime selectedDeliveryTime) {
        this.selectedDeliveryTime = selectedDeliveryTime;
    }

    public FoodspotTime getSelectedFoodspotTime() {
        return selectedFoodspotTime;
    }

    public void setSelectedFoodspotTime(FoodspotTime selectedFoodspotTime) {
        this.selectedFoodspotTime = selectedFoodspotTime;
    }

    /**
     * Null until times were loaded for the current venue.
     */
    public List<Date> getPickupTimesList() {
        return pickupTimes;
    }

    public void removePickupTimes() {
        // Null rather than empty, so getPickupTimesList reports "not loaded" again and is not read
        // as "no times available".
        pickupTimes = null;
    }

    public List<Date> getDeliveryTimesList() {
        return deliveryTimes;
    }

    public List<FoodspotTime> getFoodspotTimesList() {
        return foodspotTimes;
    }

    public void clearFoodspotTimes() {
        foodspotTimes = null;
    }

    public void postPickupTimes(PickupTimeRequestBody requestBody, Response.Listener<PostPickupTimeResponse> responseListener,
                                Response.ErrorListener errorListener) {
        // The venue id goes into the path. It is 0 when no current venue is set.
        commModule.send(Request.Method.POST, format(NetworkConstants.POST_PICKUP_TIMES, currentVenueId()), requestBody,
                PostPickupTimeResponse.class, response -> {
                    // The response holds an array. Copying it into a new ArrayList gives a
                    // resizable list that is separate from the response's array.
                    pickupTimes = response.getPickupTimes() != null
                            ? new ArrayList<>(Arrays.asList(response.getPickupTimes())) : new ArrayList<>();
                    // The list is stored before the listener runs, so a listener that calls
                    // getPickupTimesList already sees the new times.
                    deliver(responseListener, response);
                }, errorListener);
    }

    public void postDeliveryTimes(DeliveryTimeRequestBody requestBody, Response.Listener<DeliveryTimeResponse> responseListener,
                                  Response.ErrorListener errorListener) {
        // The path uses the delivering venue, which may differ from the current venue.
        commModule.send(Request.Method.POST, format(NetworkConstants.POST_DELIVERY_TIMES, deliveryVenueId()), requestBody,
                DeliveryTimeResponse.class, response -> {
                    deliveryTimes = response.getDeliveryTimes() != null ? new ArrayList<>(response.getDeliveryTimes()) : new ArrayList<>();
                    deliver(responseListener, response);
                }, errorListener);
    }

    public void postFoodspotTimes(FoodspotTimesRequestBody requestBody, Response.Listener<FoodspotTimeResponse> responseListener,
                                  Response.ErrorListener errorListener) {
        // The path has no venue id; anything that picks the venue must travel in the request body.
        commModule.send(Request.Method.POST, NetworkConstants.POST_FOODSPOT_TIMES, requestBody, FoodspotTimeResponse.class, response -> {
            foodspotTimes = response.getFoodspotTimes() != null ? new ArrayList<>(response.getFoodspotTimes()) : new ArrayList<>();
            deliver(responseListener, response);
        }, errorListener);
    }

    /**
     * Returns 0 rather than failing when VenueModule has no current venue.
     */
    private long currentVenueId() {
        Venue venue = VenueModule.getInstance(context).getCurrentVenue();
        return venue != null ? venue.getId() : 0;
    }

    /**
     * The venue that delivers: the current delivery venue, else the current venue.
     */
    private long deliveryVenueId() {
        // Falls back to the current venue when there is no delivery venue or it carries no venue.
        DeliveryVenue deliveryVenue = VenueModule.getInstance(context).getCurrentDeliveryVenue();
        return deliveryVenue != null && deliveryVenue.getVenue() != null ? deliveryVenue.getVenue().getId() : currentVenueId();
    }

    // Orders

    public void postCalculations(CalculationsRequest calculationsRequest, Response.Listener<PostCalculationsResponse> responseListener,
                                 Response.ErrorListener errorListener) {
        // Pass-through: nothing is kept here, and the caller's listeners go straight to
        // CommModule.send without the null check in deliver.
        commModule.send(Request.Method.POST, NetworkConstants.POST_CALCULATIONS, calculationsRequest, PostCalculationsResponse.class,
                responseListener, errorListener);
    }

    public void postCreateOrder(CreateOrderRequest createOrderRequest, Response.Listener<PostCreateOrderResponse> responseListener,
                                Response.ErrorListener errorListener) {
        commModule.send(Request.Method.POST, NetworkConstants.POST_CREATE_ORDER, createOrderRequest, PostCreateOrderResponse.class,
                responseListener, errorListener);
    }

    public void getOrderStatus(Response.Listener<PostCreateOrderResponse> responseListener, Response.ErrorListener errorListener,
                               String orderUuid) {
        // The uuid is formatted into the path, so the pattern must hold a placeholder that accepts
        // a String.
        commModule.send(Request.Method.GET, format(NetworkConstants.GET_ORDER_STATUS, orderUuid), null, PostCreateOrderResponse.class,
                responseListener, errorListener);
    }

    public void getPendingOrders(Response.Listener<GetPendingOrdersResponse> responseListener, Response.ErrorListener errorListener) {
        commModule.send(Request.Method.GET, NetworkConstants.GET_PENDING_ORDERS, null, GetPendingOrdersResponse.class,
                responseListener, errorListener);
    }

    public void getOrderAsync(long orderId, Response.Listener<PostCreateOrderResponse> responseListener,
                              Response.ErrorListener errorListener) {
        commModule.send(Request.Method.GET, format(NetworkConstants.GET_ORDER, orderId), null, PostCreateOrderResponse.class,
                responseListener, errorListener);
    }

    public void postCustomerArrivedOrder(long orderId, Response.Listener<PostCreateOrderResponse> responseListener,
                                         Response.ErrorListener errorListener) {
        // POST with a null body; only the path carries the order id.
        commModule.send(Request.Method.POST, format(NetworkConstants.POST_CUSTOMER_ARRIVED, orderId), null, PostCreateOrderResponse.class,
                responseListener, errorListener);
    }

    public void postCancelOrder(String uuid, Response.Listener<PostCancelOrderResponse> responseListener,
                                Response.ErrorListener errorListener) {
        commModule.send(Request.Method.POST, format(NetworkConstants.POST_CANCEL_ORDER, uuid), null, PostCancelOrderResponse.class,
                responseListener, errorListener);
    }

    public void postOrderUpdateETA(long orderId, ETARequestBody etaRequestBody, Response.Listener<PostCreateOrderResponse> responseListener,
                                   Response.ErrorListener errorListener) {
        commModule.send(Request.Method.POST, format(NetworkConstants.POST_ORDER_UPDATE_ETA, orderId), etaRequestBody,
                PostCreateOrderResponse.class, responseListener, errorListener);
    }

    public void postCrossSellingItems(CrossSelingRequestBody requestBody, long venueId, long menuId,
                                      Response.Listener<CrossSelingResponse> successListener, Response.ErrorListener errorListener) {
        // The venue id and the menu id fill the pattern's placeholders in that order.
        commModule.send(Request.Method.POST, format(NetworkConstants.POST_CROSS_SELLING_ITEMS, venueId, menuId), requestBody,
                CrossSelingResponse.class, successListener, errorListener);
    }

    public void getReorderingCart(int orderId, int orderTypeId, Response.Listener<ReorderingResponse> responseListener,
                                  Response.ErrorListener errorListener) {
        // Nothing is kept; the listener gets the response to rebuild the cart from.
        commModule.send(Request.Method.GET, format(NetworkConstants.GET_REORDERING_CART, orderId, orderTypeId), null,
                ReorderingResponse.class, responseListener, errorListener);
    }

    // Receipts

    /**
     * The first page replaces the kept receipts; later pages are added to them.
     */
    public void getOrdersReceiptsAsync(int pageNumber, Response.Listener<GetReceiptsResponse> responseListener,
                                       Response.ErrorListener errorListener) {
        commModule.send(Request.Method.GET, format(NetworkConstants.GET_RECEIPTS, pageNumber), null, GetReceiptsResponse.class, response -> {
            // Page 0 or 1 starts over. It assigns a new list instead of clearing, so a list
            // returned earlier by getOrdersReceipts keeps the old receipts.
            if (pageNumber <= 1) {
                ordersReceipts = new ArrayList<>();
            }
            // A page without receipts still reaches the listener and leaves the kept list
            // unchanged.
            if (response.getReceipts() != null) {
                ordersReceipts.addAll(response.getReceipts());
            }
            deliver(responseListener, response);
        }, errorListener);
    }

    public List<Receipt> getOrdersReceipts() {
        return ordersReceipts;
    }

    /**
     * Searches only the receipts loaded so far, with no request. Returns null when the id has not
     * been loaded yet.
     */
    public Receipt getOrderReceiptById(long orderId) {
        for (Receipt receipt : ordersReceipts) {
            if (receipt.getId() == orderId) {
                return receipt;
            }
        }
        return null;
    }

    public void getOrderReceipt(long customerId, long orderId, Response.Listener<GetReceiptResponse> responseListener,
                                Response.ErrorListener errorListener) {
        // This single receipt is not added to ordersReceipts, so getOrderReceiptById does not find
        // it afterwards.
        commModule.send(Request.Method.GET, format(NetworkConstants.GET_RECEIPT, customerId, orderId), null, GetReceiptResponse.class,
                responseListener, errorListener);
    }

    // Payments

    public void postInitPaymentRequest(Response.Listener<PostInitPaymentResponse> responseListener, PaymentInitRequestBody requestBody,
                                       Response.ErrorListener errorListener) {
        // Pass-through with nothing kept. The payment calls take the listener first, unlike most
        // calls here.
        commModule.send(Request.Method.POST, NetworkConstants.POST_INIT_PAYMENT, requestBody, PostInitPaymentResponse.class,
                responseListener, errorListener);
    }

    public void getInitPaymentStatusRequest(Response.Listener<GetInitPaymentStatusResponse> responseListener,
                                            Response.ErrorListener errorListener, String initPaymentHash) {
        // The hash from the init call is formatted into the path to ask for its status.
        commModule.send(Request.Method.GET, format(NetworkConstants.GET_INIT_PAYMENT_STATUS, initPaymentHash), null,
                GetInitPaymentStatusResponse.class, responseListener, errorListener);
    }

    public void postAuthPaymentRequest(Response.Listener<PostInitPaymentResponse> responseListener, AuthPaymentRequestBody requestBody,
                                       Response.ErrorListener errorListener) {
        // Answers with the same response type as the init call.
        commModule.send(Request.Method.POST, NetworkConstants.POST_AUTH_PAYMENT, requestBody, PostInitPaymentResponse.class,
                responseListener, errorListener);
    }

    public void postAuthTokenizationRequest(Response.Listener<AuthTokenizationResponse> responseListener,
                                            AuthTokenizationRequestBody requestBody, Response.ErrorListener errorListener) {
        commModule.send(Request.Method.POST, NetworkConstants.POST_AUTH_TOKENIZATION, requestBody, AuthTokenizationResponse.class,
                responseListener, errorListener);
    }

    // Discounts

    public long getTimeListOfCouponDiscountsReceived() {
        // The times are static, so each instance reports the latest load made by any of them.
        return timeListOfCouponDiscountsReceived;
    }

    public long getTimeListOfRewardDiscountsReceived() {
        return timeListOfRewardDiscountsReceived;
    }

    public long getTimeListOfPromotionsDiscountReceived() {
        return timeListOfPromotionsDiscountReceived;
    }

    /**
     * Rewards, promotions and coupons as last received.
     */
    public List<Discount> getListOfDiscount() {
        // Rewards first, then promotions, then coupons, in a new list on each call. Duplicates
        // between the lists are kept, and changing the result does not touch the stored lists.
        List<Discount> discounts = new ArrayList<>(rewardDiscounts);
        discounts.addAll(promotionDiscounts);
        discounts.addAll(couponDiscounts);
        return discounts;
    }

    /**
     * Package-private copies for other modules in this package; they can change them without
     * affecting the stored list.
     */
    static List<Discount> getListOfPromotionDiscounts() {
        return new ArrayList<>(promotionDiscounts);
    }

    static List<Discount> getListOfCouponDiscounts() {
        return new ArrayList<>(couponDiscounts);
    }

    public void postCouponDiscounts(Response.Listener<CouponResponse> responseListener, Response.ErrorListener errorListener) {
        commModule.send(Request.Method.POST, NetworkConstants.POST_COUPON_DISCOUNTS, null, CouponResponse.class, response -> {
            // The list and its time are set only on success; on an error both keep their previous
            // values.
            couponDiscounts = response.getDiscounts() != null ? new ArrayList<>(response.getDiscounts()) : new ArrayList<>();
            timeListOfCouponDiscountsReceived = System.currentTimeMillis();
            deliver(responseListener, response);
        }, errorListener);
    }

    public void postPromotionDiscounts(Response.Listener<PromotionResponse> responseListener, Response.ErrorListener errorListener) {
        commModule.send(Request.Method.POST, NetworkConstants.POST_PROMOTION_DISCOUNTS, null, PromotionResponse.class, response -> {
            promotionDiscounts = response.getDiscounts() != null ? new ArrayList<>(response.getDiscounts()) : new ArrayList<>();
            timeListOfPromotionsDiscountReceived = System.currentTimeMillis();
            deliver(responseListener, response);
        }, errorListener);
    }

    /**
     * Loads the customer's rewards for the loyalty modules.
     */
    static void postRewardDiscounts(Context context, Response.Listener<RewardResponse> responseListener,
                                    Response.ErrorListener errorListener) {
        // Static, so it has no instance CommModule; it takes the shared instance from the context
        // it is given.
        CommModule.getInstance(context).send(Request.Method.POST, NetworkConstants.POST_REWARD_DISCOUNTS, null, RewardResponse.class, response -> {
            // Every instance sees these rewards through getListOfDiscount once this runs.
            rewardDiscounts = response.getDiscounts() != null ? new ArrayList<>(response.getDiscounts()) : new ArrayList<>();
            timeListOfRewardDiscountsReceived = System.currentTimeMillis();
            deliver(responseListener, response);
        }, errorListener);
    }

    /**
     * Whether the discount's redemption code was used; the body may name the venue asked about.
     */
    public void postDiscountStatus(DiscountRedeemRequestBody requestBody, long discountId,
                                   Response.Listener<DiscountStatusResponse> responseListener, Response.ErrorListener errorListener) {
        commModule.send(Request.Method.POST, format(NetworkConstants.POST_DISCOUNT_STATUS, discountId), requestBody,
                DiscountStatusResponse.class, responseListener, errorListener);
    }

    public void postDiscountRedeem(DiscountRedeemRequestBody requestBody, long discountId,
                                   Response.Listener<DiscountRedeemResponse> responseListener, Response.ErrorListener errorListener) {
        // The discount id goes in the path and the request body is passed on as it stands; nothing
        // is cached.
        commModule.send(Request.Method.POST, format(NetworkConstants.POST_DISCOUNT_REDEEM, discountId), requestBody,
                DiscountRedeemResponse.class, responseListener, errorListener);
    }

    public void postDiscountVenues(DiscountVenuesRequestBody requestBody, long discountId,
                                   Response.Listener<GetDirectorySearchResponse> responseListener, Response.ErrorListener errorListener) {
        // Answered with the directory search response type, used here for the list of venues.
        commModule.send(Request.Method.POST, format(NetworkConstants.POST_DISCOUNT_VENUES, discountId), requestBody,
                GetDirectorySearchResponse.class, responseListener, errorListener);
    }

    public void getDiscountObjects(long discountId, long venueId, long menuId, int orderTypeId, boolean onlyPrice,
                                   Response.Listener<GetDiscountObjectsResponse> responseListener, Response.ErrorListener errorListener) {
        // All five values fill the pattern's placeholders in this order, onlyPrice included.
        commModule.send(Request.Method.GET, format(NetworkConstants.GET_DISCOUNT_OBJECTS, discountId, venueId, menuId, orderTypeId, onlyPrice),
                null, GetDiscountObjectsResponse.class, responseListener, errorListener);
    }

    public void getDiscountTagGroups(Response.Listener<GetDiscountTagGroupsResponse> responseListener, Response.ErrorListener errorListener) {
        commModule.send(Request.Method.GET, NetworkConstants.GET_DISCOUNT_TAG_GROUPS, null, GetDiscountTagGroupsResponse.class,
                responseListener, errorListener);
    }

    // News

    public void getNews(Response.Listener<NewsResponse> responseListener, Response.ErrorListener errorListener) {
        commModule.send(Request.Method.GET, NetworkConstants.GET_NEWS, null, NewsResponse.class, response -> {
            // Replaced whole on each load, like the discount lists, before the listener runs.
            news = response.getNews() != null ? new ArrayList<>(response.getNews()) : new ArrayList<>();
            deliver(responseListener, response);
        }, errorListener);
    }

    public List<News> getListOfNews() {
        // The live list, not a copy.
        return news;
    }

    public void getAnnouncement(Response.Listener<GetAnnouncementResponse> responseListener, Response.ErrorListener errorListener) {
        // The announcement is not kept; only the listener gets it.
        commModule.send(Request.Method.GET, NetworkConstants.GET_ANNOUNCEMENT, null, GetAnnouncementResponse.class,
                responseListener, errorListener);
    }

    /**
     * Locale.US keeps digits in ASCII whatever the device's language, so an id of 1234 always goes
     * into the URL as "1234". The pattern's placeholders must match the number and types of args,
     * or String.format throws.
     */
    private static String format(String path, Object... args) {
        return String.format(Locale.US, path, args);
    }

    /**
     * A null listener is allowed. The caching lambdas have already stored their data, so a caller
     * can load without listening and read the getters later.
     */
    private static <T> void deliver(Response.Listener<T> listener, T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
