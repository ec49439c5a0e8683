/*
 * Keeps the checkout state for one order: totals, tip values, pickup times, travel type, gcBalance
 * and the latest Calculations. updateCartItems copies the core module's cart and drops discount
 * items that should not count, based on the loyalty program. addItemsToRequest refreshes that
 * filtered cart and copies each item that menuController reports as available into a calculation
 * request or an order builder. The Calculations stored with setCalculations feed the cart filter
 * outside menu loyalty, the payment amount and the points spent, so they link one calculation
 * round to the next request.
 */
package com.dorrifen.menuwhite.helper;

import com.dorrifen.menuwhite.repositories.mapping.MenuController;
import com.dorrifen.menuwhite.utils.CurrencyUtils;
import com.dorrifen.sdk.models.Calculations;
import com.dorrifen.sdk.models.TravelTypeModel;
import com.dorrifen.sdk.models.items.DiscountItem;
import com.dorrifen.sdk.models.items.ItemInterface;
import com.dorrifen.sdk.modules.MenuCoreModule;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.CalculationsRequest;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.CreateOrderRequest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderHelper {
    /**
     * Supplies the cart, the loyalty program flags, tip availability and the venue currency.
     */
    private final MenuCoreModule coreModule;
    /**
     * Null until setCalculations runs; while null, no discount item is dropped outside menu
     * loyalty and getAmountForPayment returns 0.0.
     */
    private Calculations calculations;
    private boolean isProcessing;
    private double total = 0.0, subtotal = 0.0, tipAmount, tipProgress;
    private int maxTipProgress;
    /**
     * Null until updateCartItems runs; getCartItems hands out this same list rather than a copy.
     */
    private List<ItemInterface> cartItems;
    private List<Date> pickupTimes = new ArrayList<>();
    private MenuController menuController;
    private TravelTypeModel travelingTypeModel = null;

    private boolean isVehicleDetailsVisible = false, isSmartOrderExpanded;

    private double gcBalance = 0.0;


    public boolean isSmartOrderExpanded() {
        return isSmartOrderExpanded;
    }

    public void setSmartOrderExpanded(boolean smartOrderExpanded) {
        isSmartOrderExpanded = smartOrderExpanded;
    }

    public boolean isVehicleDetailsVisible() {
        return isVehicleDetailsVisible;
    }

    public void setVehicleDetailsVisible(boolean vehicleDetailsVisible) {
        isVehicleDetailsVisible = vehicleDetailsVisible;
    }

    public OrderHelper(MenuCoreModule coreModule){
        this.coreModule = coreModule;
        menuController = new MenuController(coreModule);
    }

    public void setProcessing(boolean processing){
        isProcessing = processing;
    }

    public boolean isProcessing(){
        return isProcessing;
    }

    public TravelTypeModel getTravelingTypeModel() {
        return travelingTypeModel;
    }

    public void setTravelingTypeModel(TravelTypeModel travelingTypeModel) {
        this.travelingTypeModel = travelingTypeModel;
    }

    public Calculations getCalculations() {
        return calculations;
    }

    public int getMaxTipProgress() {
        return maxTipProgress;
    }

    public void setMaxTipProgress(int maxTipProgress) {
        this.maxTipProgress = maxTipProgress;
    }

    public void setCalculations(Calculations calculations) {
        this.calculations = calculations;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(double subtotal) {
        this.subtotal = subtotal;
    }

    public List<ItemInterface> getCartItems() {
        return cartItems;
    }

    public void setTipProgress(double tipProgress) {
        this.tipProgress = tipProgress;
    }

    public double getTipProgress() {
        return tipProgress;
    }

    public double getTipAmount() {
        return tipAmount;
    }

    public void setTipAmount(double tipAmount) {
        this.tipAmount = tipAmount;
    }

    public List<Date> getPickupTimes() {
        return pickupTimes;
    }

    public void setPickupTimes(List<Date> pickupTimes) {
        this.pickupTimes = pickupTimes;
    }

    /**
     * Builds a new list on each call, so removals never touch the core module's cart. Under menu
     * loyalty, a discount with even one unfulfilled condition is dropped. Otherwise a discount
     * item is dropped only when calculations exist and report a discount of exactly 0, so it stays
     * on the first round, when calculations are still null.
     */
    public void updateCartItems(){
        cartItems = new ArrayList<>(coreModule.getCart());
        if(coreModule.isMenuLoyaltyProgram())
            cartItems.removeIf(ii ->
                    ii instanceof DiscountItem && ((DiscountItem) ii).getDiscountConditions().stream().anyMatch(condition -> !condition.isFulFilled()))
            ;
        else
            cartItems.removeIf(ii -> ii instanceof DiscountItem && calculations != null && calculations.getDiscount() == 0);
    }

    /**
     * Only CalculationsRequest and CreateOrderRequest.Builder receive items; any other type gets
     * nothing, though cartItems is still refreshed.
     */
    public <T> void addItemsToRequest(T request){
        updateCartItems();
        for(ItemInterface ii : cartItems) {
            if(isItemValidForCalculation(ii)) {
                if(request instanceof CalculationsRequest)
                    ((CalculationsRequest) request).addItem(ii);
                else if (request instanceof CreateOrderRequest.Builder)
                    ((CreateOrderRequest.Builder) request).addItem(ii);
            }
        }
    }

    /**
     * Tells if this item can be calculated in the order,
     * i.e. whether it is available in the cart.
     */
    public boolean isItemValidForCalculation(ItemInterface item){
        return menuController.isItemAvailableInCart(item);
    }

    public double getAmountForPayment(){
        return calculations != null ? calculations.getAmountForPayment() : 0.0;
    }

    /**
     * The float percent is widened to double through BigDecimal before it is formatted in the
     * venue currency. For example, 15.0f is passed on as 15.0. When tips are unavailable, 0 is
     * returned without reading the venue.
     */
    public double getCurrentTip(float progressPercent) {
        return coreModule.isTipAvailable() ? CurrencyUtils.getFormattedTip(new BigDecimal(progressPercent).doubleValue(),
                coreModule.getCurrentVenue().getCurrency()) : 0;
    }

    /**
     * Under menu loyalty it returns the loyalty info's points; under punch loyalty, the point cost
     * of the first discount in the cart, but only when the calculated discount is above 0. Both
     * branches read calculations, so they expect setCalculations to have run.
     */
    public int getPointsSpent(){
        if(coreModule.isMenuLoyaltyProgram())
            return calculations.getLoyaltyInfo().getPointsSpent();
        else if(coreModule.isPunchLoyaltyProgram() && calculations.getDiscount() > 0 && getDiscountInCart() != null)
            return getDiscountInCart().getPointCost();
        return 0;
    }

    /**
     * Static, so it reads the MenuCoreModule.get() singleton's raw cart, not this helper's
     * filtered cartItems. It returns the first DiscountItem found, or null for a null or empty
     * cart or one with no discount.
     */
    public static DiscountItem getDiscountInCart() {
        List<ItemInterface> cart = MenuCoreModule.get().getCart();
        DiscountItem discountItem = null;
        if(cart != null && !cart.isEmpty()) {
            for(ItemInterface ii : cart){
                if(ii instanceof DiscountItem){
                    discountItem = (DiscountItem) ii;
                    break;
                }
            }
        }
        return discountItem;
    }

    public double getGcBalance() {
        return gcBalance;
    }

    public void setGcBalance(double gcBalance) {
        this.gcBalance = gcBalance;
    }
}
