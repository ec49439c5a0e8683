/*
 * Static helpers that read a Discount's condition list to decide whether it applies to an order
 * type, venue, subtotal or order count, and turn its reduction into display text. A condition's
 * kind is found by comparing its 1-based typeId with the 0-based ordinal of a
 * DiscountCondition.Type constant, so typeId n matches the constant whose ordinal is n-1. Several
 * checks combine these per-condition lookups with app-wide state read from MenuCoreModule, such as
 * the brand's order types, the current venue and whether the loyalty program is on. The update
 * methods rewrite a caller's condition list in place: they set each checked condition's fulfilled
 * flag and put unfulfilled conditions ahead of fulfilled ones. The subsidy path builds a
 * minimum-amount condition and runs it through that same rewrite.
 */
package com.dorrifen.menuwhite.utils;

import android.content.Context;

import com.google.android.gms.common.util.CollectionUtils;
import com.dorrifen.menuwhite.modelenums.OrderTypeEnum;
import com.dorrifen.sdk.models.ChannelType;
import com.dorrifen.sdk.models.ConditionProperties;
import com.dorrifen.sdk.models.Discount;
import com.dorrifen.sdk.models.DiscountCondition;
import com.dorrifen.sdk.models.Foodspot;
import com.dorrifen.sdk.models.OrderType;
import com.dorrifen.sdk.models.items.DiscountItem;
import com.dorrifen.sdk.models.items.ReductionLevel;
import com.dorrifen.sdk.modules.MenuCoreModule;
import com.dorrifen.sdk.resources.StringResourceManager;
import com.dorrifen.sdk.resources.StringResourceParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DiscountUtils {

    /**
     * Whole numbers print with no decimals and others with exactly two, e.g. 25.0 gives "25" and
     * 12.5 gives "12.50". Both formats use the default locale, so the decimal separator may be a
     * comma.
     */
    public static String getPercentValueString(float percentValue) {
        return percentValue % 1 == 0 ? String.format("%d", (int) percentValue) : String.format("%.2f", percentValue);
    }

    public static boolean isDineInAvailable(Discount discount) {
        // Dine-in counts as available when either DINEIN or DINEIN_QS is shared.
        return isOrderTypeAvailable(discount, OrderType.Type.DINEIN, OrderType.Type.DINEIN_QS);
    }

    public static boolean isCurbsideAvailable(Discount discount) {
        return isOrderTypeAvailable(discount, OrderType.Type.CURBSIDE);
    }

    public static boolean isTakeoutAvailable(Discount discount) {
        return isOrderTypeAvailable(discount, OrderType.Type.TAKEOUT);
    }

    public static boolean isTakeoutCurbsideAvailable(Discount discount) {
        return isOrderTypeAvailable(discount, OrderType.Type.TAKEOUT, OrderType.Type.CURBSIDE);
    }

    public static boolean isDeliveryAvailable(Discount discount) {
        return isOrderTypeAvailable(discount, OrderType.Type.DELIVERY);
    }

    /**
     * Both sides must agree: at least one requested type must appear among the brand's order types
     * and, if the discount has an order-type condition, among that condition's types too. A null
     * or empty brand list makes the result false whatever the discount says. A null discount, or
     * one with no order-type condition, leaves only the brand check. Example: brand types DINEIN
     * and TAKEOUT with a request for DELIVERY give false.
     */
    public static boolean isOrderTypeAvailable(Discount discount, OrderType.Type... orderType) {
        OrderType.Type[] brandOrdererTypes = MenuCoreModule.get().getBrandOrderTypes();
        boolean brandIsSupport = false;
        boolean discountIsSupport = true;
        if (brandOrdererTypes != null && brandOrdererTypes.length != 0) {

            brandIsSupport = containsCommonOrderTypes(brandOrdererTypes, orderType);

            // Only the first order-type condition is consulted, because
            // getDiscountOrderTypeCondition returns the first match.
            if (discount != null && isDiscountOrderTypeCondition(discount.getDiscountConditions())) {
                OrderType.Type[] discountOrderTypes = getDiscountOrderTypeCondition(discount.getDiscountConditions()).getProperties().getOrderTypes();
                discountIsSupport = containsCommonOrderTypes(discountOrderTypes, orderType);
            }
        }

        return brandIsSupport && discountIsSupport;
    }

    /**
     * A discount without an order-count condition passes. Otherwise only the first such condition
     * is compared. Example: count 0 with operator "=" passes only for a user with 0 orders. The
     * discount must not be null.
     */
    public static boolean isOrderCountConditionFulfilled(Discount discount, long userOrderCount) {
        DiscountCondition orderCountCondition = getDiscountOrderCountCondition(discount.getDiscountConditions());
        boolean isOrderCountFulfilled = true;
        if(orderCountCondition != null){
            long discountOrderCount = orderCountCondition.getProperties().getOrderCount();
            String compareOperator = orderCountCondition.getProperties().getCompareOperator();
            isOrderCountFulfilled = compare(userOrderCount, discountOrderCount, compareOperator);
        }

        return isOrderCountFulfilled;
    }

    public static boolean isAllowedForOrderingFlow(Discount discount) {
        return discount.isChannelEnabled(ChannelType.MOBILE_DISCOUNT);
    }

    public static boolean isAllowedForCurrentVenue(Discount discount, boolean showAllVenueDiscounts) {
        // When showAllVenueDiscounts is false, no venue is checked and the discount is allowed.
        if (!showAllVenueDiscounts) return true;
        //If it doesn't support Loyalty Discount, return true always.
        if (!MenuCoreModule.get().isMenuLoyaltyProgram()) return true;

        // Starts true, so a discount with no venue condition, or whose venue conditions list no
        // ids, is allowed.
        boolean isAllowed = true;
        for (DiscountCondition condition: discount.getDiscountConditions()) {
            int condition_id = condition.getTypeId() - 1;
            if(condition_id == DiscountCondition.Type.SPECIFIC_VENUE.ordinal()) {
                // The last venue condition with any venue ids decides the result
                for (int itemVenue : condition.getProperties().getVenueIds()) {
                    // Each id either sets true and stops or sets false, so after the loop the flag
                    // says whether the current venue's id is in the list. Example: ids 4 and 7
                    // with current venue 7 give false, then true.
                    if (itemVenue == MenuCoreModule.get().getCurrentVenue().getId()) {
                        isAllowed = true;
                        break;
                    }
                    isAllowed = false;
                }
            }
        }

        return isAllowed;
    }

    /**
     * Joins the display names of the first order-type condition's types with a middle dot, e.g.
     * two types give "Name1 · Name2".
     */
    public static String getAvailableOrderTypes(Context context, Discount discount) {
        String result = "";

        // With no order type condition the empty string is returned.
        DiscountCondition orderTypeCondition = getDiscountOrderTypeCondition(discount.getDiscountConditions());
        if (orderTypeCondition == null) {
            return result;
        }
        OrderType.Type[] orderTypes = orderTypeCondition.getProperties().getOrderTypes();

        // A condition whose type array is null or empty also yields the empty string.
        if (orderTypes == null || orderTypes.length == 0) {
            return result;
        }


        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < orderTypes.length; i++) {
            sb.append(OrderTypeEnum.getTypeByEnum(orderTypes[i]).getName());
            // The separator is skipped after the last element, so no trailing dot appears.
            if(i != orderTypes.length - 1) sb.append(" · ");
        }
        return sb.toString();
    }

    /**
     * Without an order-type condition, every OrderType.Type constant except FOODSPOT counts as
     * allowed. With one, that condition's array is returned as is, which may be null.
     */
    public static OrderType.Type[] getAvailableOrderTypes(Discount discount) {
        if (getDiscountOrderTypeCondition(discount.getDiscountConditions()) == null){
            // A mutable copy is needed because the fixed-size list from Arrays.asList does not
            // support remove.
            List<OrderType.Type> types = new ArrayList<>(Arrays.asList(OrderType.Type.values()));
            types.remove(OrderType.Type.FOODSPOT);
            return types.toArray(new OrderType.Type[0]);
        }

        return getDiscountOrderTypeCondition(discount.getDiscountConditions()).getProperties().getOrderTypes();
    }

    /**
     * True when at least one element of types also appears in orderTypes. Array order and
     * duplicates do not matter, and either array being empty gives false.
     */
    private static boolean containsCommonOrderTypes(OrderType.Type[] types, OrderType.Type[] orderTypes) {
        List<OrderType.Type> commonElements = Arrays.stream(types)
                .filter(Arrays.asList(orderTypes)::contains)
                .collect(Collectors.toList());

        return commonElements.size() > 0;
    }

    public static boolean isDiscountOrderTypeCondition(List<DiscountCondition> discountConditions) {
        // A null list gives false.
        return discountConditions != null
                && discountConditions
                .stream()
                .anyMatch(i -> i.getTypeId() - 1 == DiscountCondition.Type.SPECIFIC_ORDER_TYPE.ordinal());
    }

    /**
     * Returns the first order-type condition, or null when there is none or the list is null.
     * After isDiscountOrderTypeCondition returns true, callers can rely on a non-null result.
     */
    public static DiscountCondition getDiscountOrderTypeCondition(List<DiscountCondition> discountConditions) {
        if (discountConditions != null)
            return discountConditions
                    .stream()
                    .filter(i -> i.getTypeId() - 1 == DiscountCondition.Type.SPECIFIC_ORDER_TYPE.ordinal())
                    .findFirst().orElse(null);
        else return null;
    }

    /**
     * A null discount, or one without a venue condition, is available everywhere. Otherwise the
     * venue must appear in the venueIds held in the first venue condition's properties.
     */
    public static boolean isDiscountAvailableForVenue(Discount discount, int venueId) {
        if (discount == null || !isDiscountSpecificVenueCondition(discount.getDiscountConditions()))
            return true;
        else {
            DiscountCondition discountCondition = getDiscountSpecificVenueCondition(discount.getDiscountConditions());
            return containsVenue(discountCondition.getProperties().getVenueIds(), venueId);
        }
    }

    public static boolean isDiscountSpecificVenueCondition(List<DiscountCondition> discountConditions) {
        return discountConditions != null
                && discountConditions
                .stream()
                .anyMatch(i -> i.getTypeId() - 1 == DiscountCondition.Type.SPECIFIC_VENUE.ordinal());
    }

    /**
     * Returns the first venue condition, or null when there is none or the list is null.
     */
    public static DiscountCondition getDiscountSpecificVenueCondition(List<DiscountCondition> discountConditions) {
        if (discountConditions != null)
            return discountConditions
                    .stream()
                    .filter(i -> i.getTypeId() - 1 == DiscountCondition.Type.SPECIFIC_VENUE.ordinal())
                    .findFirst().orElse(null);
        else return null;
    }

    private static boolean containsVenue(int[] venueIds, int venueId) {
        // An empty id array gives false.
        return Arrays.stream(venueIds).anyMatch(i -> i == venueId);
    }

    public static boolean isDiscountAmountCondition(List<DiscountCondition> discountConditions) {
        return discountConditions != null
                && discountConditions
                .stream()
                .anyMatch(i -> i.getTypeId() - 1 == DiscountCondition.Type.CERTAIN_AMOUNT.ordinal());
    }

    /**
     * Unlike its is* counterpart this has no null guard, so the list must not be null.
     * checkSpecificAmountCondition calls it only after isDiscountAmountCondition returned true.
     */
    public static DiscountCondition getDiscountAmountCondition(List<DiscountCondition> discountConditions) {
        return discountConditions
                .stream()
                .filter(i -> i.getTypeId() - 1 == DiscountCondition.Type.CERTAIN_AMOUNT.ordinal())
                .findFirst().orElse(null);
    }

    /**
     * A first-order discount is an order-count condition requiring exactly 0 previous orders with
     * operator "=". A condition such as ">= 3" does not count. The list must not be null.
     */
    public static boolean isDiscountFirstOrder(List<DiscountCondition> discountConditions) {
        return discountConditions
                .stream()
                .anyMatch(i -> i.getTypeId() - 1 == DiscountCondition.Type.ORDER_COUNT.ordinal()
                        && i.getProperties().getOrderCount() == 0
                        && i.getProperties().getCompareOperator().equals("="));
    }

    /**
     * Applies the same three tests as isDiscountFirstOrder and returns the first condition passing
     * all of them, or null.
     */
    public static DiscountCondition getDiscountFirstOrderCondition(List<DiscountCondition> discountConditions) {
        return discountConditions
                .stream()
                .filter(i -> i.getTypeId() - 1 == DiscountCondition.Type.ORDER_COUNT.ordinal())
                .filter(i -> i.getProperties().getOrderCount() == 0)
                .filter(i -> i.getProperties().getCompareOperator().equals("="))
                .findFirst().orElse(null);
    }

    /**
     * Unlike getDiscountFirstOrderCondition, this returns the first order-count condition with any
     * count or operator. It returns null for a null list or when none is found.
     */
    public static DiscountCondition getDiscountOrderCountCondition(List<DiscountCondition> discountConditions) {
        if (discountConditions != null)
            return discountConditions
                    .stream()
                    .filter(i -> i.getTypeId() - 1 == DiscountCondition.Type.ORDER_COUNT.ordinal())
                    .findFirst().orElse(null);
        else return null;
    }

    /**
     * Outside the loyalty program the result is the empty string. Inside it, a null reduction
     * type, or one not handled by the switch, gives null rather than text.
     */
    public static String getDiscountReductionInfo(DiscountItem discountItem) {
        if (MenuCoreModule.get().isMenuLoyaltyProgram()) {
            if (discountItem.getReductionType() != null) {
                switch (discountItem.getReductionType()) {
                    case SET_PRICE:
                        // A set price of 0 is shown as the localized "price_free" string instead
                        // of a zero amount.
                        if (discountItem.getMinimalPrice() == 0)
                            return StringResourceManager.get().getString("price_free");
                        else
                            return CurrencyUtils.getFormattedLocalizedCurrency(discountItem.getMinimalPrice());
                    case AMOUNT:
                        // The formatted amount fills the "product_discount_value_off" template. A
                        // percentage first goes through getPercentageString, e.g. 15 becomes "15"
                        // in the percentage template, and that text then fills the off template.
                        return getDiscountOffValue(CurrencyUtils.getFormattedLocalizedCurrency(discountItem.getReductionAmount()));
                    case PERCENTAGE:
                        return getDiscountOffValue(getPercentageString(discountItem.getReductionPercentage()));
                }
            }
            return null;
        } else {
            return "";
        }
    }

    public static String getPercentageString(float percent) {
        // Fills the "percentage_value" placeholder of the "product_percentage_value" resource with
        // the number from getPercentValueString.
        StringResourceParameter percentageValues = new StringResourceParameter("percentage_value", DiscountUtils.getPercentValueString(percent));
        return StringResourceManager.get().getString("product_percentage_value", percentageValues);
    }

    public static String getDiscountOffValue(String discountValue) {
        // Fills the "discount_value" placeholder of the "product_discount_value_off" resource with
        // text that is already formatted.
        StringResourceParameter value = new StringResourceParameter("discount_value", discountValue);
        return StringResourceManager.get().getString("product_discount_value_off", value);
    }

    /**
     * Rewrites the list in place. Each check takes the first condition of its kind, sets its
     * fulfilled flag and files it as fulfilled or unfulfilled. The list is then cleared and
     * refilled from those two buckets, so any other conditions are removed, including second
     * conditions of a checked kind and order-count conditions that are not first-order ones. A
     * null or empty list is left untouched.
     */
    public static void updateDiscountConditions(List<DiscountCondition> discountConditions,
                                                int selectedVenue,
                                                OrderType.Type orderType,
                                                float subtotal,
                                                long ordersCount) {
        if (!CollectionUtils.isEmpty(discountConditions)) {
            List<DiscountCondition> unfulfilledDiscountConditions = new ArrayList<>();
            List<DiscountCondition> fulfilledDiscountConditions = new ArrayList<>();

            checkSpecificVenueCondition(discountConditions, selectedVenue, unfulfilledDiscountConditions, fulfilledDiscountConditions);
            checkSpecificAmountCondition(discountConditions, subtotal, unfulfilledDiscountConditions, fulfilledDiscountConditions);
            checkOrderTypeCondition(discountConditions, orderType, unfulfilledDiscountConditions, fulfilledDiscountConditions);
            // The call order sets the order within each bucket: venue, amount, order type, then
            // order count.
            checkOrderCountCondition(discountConditions, unfulfilledDiscountConditions, fulfilledDiscountConditions, ordersCount);

            discountConditions.clear();
            //Add unfulfilled conditions first and fulfilled conditions after
            discountConditions.addAll(Stream.concat(unfulfilledDiscountConditions.stream(), fulfilledDiscountConditions.stream()).collect(Collectors.toList()));
        }
    }

    /**
     * Same rewrite, but only the amount condition is checked, so afterwards the list holds at most
     * that one condition.
     */
    public static void updateDiscountConditionsForSubsidy(List<DiscountCondition> discountConditions,
                                                          float subtotal) {
        if (!CollectionUtils.isEmpty(discountConditions)) {
            List<DiscountCondition> unfulfilledDiscountConditions = new ArrayList<>();
            List<DiscountCondition> fulfilledDiscountConditions = new ArrayList<>();

            checkSpecificAmountCondition(discountConditions, subtotal, unfulfilledDiscountConditions, fulfilledDiscountConditions);

            discountConditions.clear();
            //Add unfulfilled conditions first and fulfilled conditions after
            discountConditions.addAll(Stream.concat(unfulfilledDiscountConditions.stream(), fulfilledDiscountConditions.stream()).collect(Collectors.toList()));
        }
    }

    private static void checkSpecificVenueCondition(List<DiscountCondition> discountConditions,
                                                    int selectedVenue,
                                                    List<DiscountCondition> unfulfilledDiscountConditions,
                                                    List<DiscountCondition> fulfilledDiscountConditions) {
        if (isDiscountSpecificVenueCondition(discountConditions)) {
            DiscountCondition discountSpecificVenueCondition = getDiscountSpecificVenueCondition(discountConditions);
            boolean isFulfilled;
            // Under the loyalty program the venue ids come from the condition's properties,
            // otherwise from the condition itself, so the source that matches the current mode
            // must be filled.
            if (MenuCoreModule.get().isMenuLoyaltyProgram()) {
                int[] venueIds = discountSpecificVenueCondition.getProperties().getVenueIds();
                isFulfilled = Arrays.stream(venueIds).anyMatch(t -> t == selectedVenue);
            } else {
                int[] venueIds = discountSpecificVenueCondition.getVenueIds();
                isFulfilled = Arrays.stream(venueIds).anyMatch(t -> t == selectedVenue);
            }

            discountSpecificVenueCondition.setFulFilled(isFulfilled);
            if (isFulfilled) {
                fulfilledDiscountConditions.add(discountSpecificVenueCondition);
            } else {
                unfulfilledDiscountConditions.add(discountSpecificVenueCondition);
            }
        }
    }

    private static void checkSpecificAmountCondition(List<DiscountCondition> discountConditions,
                                                     float subtotal,
                                                     List<DiscountCondition> unfulfilledDiscountConditions,
                                                     List<DiscountCondition> fulfilledDiscountConditions) {
        if (isDiscountAmountCondition(discountConditions)) {
            DiscountCondition discountAmountCondition = getDiscountAmountCondition(discountConditions);
            // The subtotal must reach the amount, and equality counts, e.g. amount 20 with
            // subtotal 20 is fulfilled while 19.99 is not.
            boolean isFulfilled = discountAmountCondition.getProperties().getAmount() <= subtotal;

            discountAmountCondition.setFulFilled(isFulfilled);
            if (isFulfilled) {
                fulfilledDiscountConditions.add(discountAmountCondition);
            } else {
                unfulfilledDiscountConditions.add(discountAmountCondition);
            }
        }
    }

    private static void checkOrderTypeCondition(List<DiscountCondition> discountConditions,
                                                OrderType.Type orderType,
                                                List<DiscountCondition> unfulfilledDiscountConditions,
                                                List<DiscountCondition> fulfilledDiscountConditions) {
        if (isDiscountOrderTypeCondition(discountConditions)) {
            DiscountCondition discountOrderTypeCondition = getDiscountOrderTypeCondition(discountConditions);
            OrderType.Type[] discountOrderTypes = discountOrderTypeCondition.getProperties().getOrderTypes();
            // Fulfilled when the given order type is one of the condition's types. Enum constants
            // are compared by identity.
            boolean isFulfilled = Arrays.stream(discountOrderTypes).anyMatch(t -> t == orderType);

            discountOrderTypeCondition.setFulFilled(isFulfilled);
            if (isFulfilled) {
                fulfilledDiscountConditions.add(discountOrderTypeCondition);
            } else {
                unfulfilledDiscountConditions.add(discountOrderTypeCondition);
            }
        }
    }

    private static void checkOrderCountCondition(List<DiscountCondition> discountConditions,
                                                List<DiscountCondition> unfulfilledDiscountConditions,
                                                List<DiscountCondition> fulfilledDiscountConditions,
                long ordersCount) {

        if (isDiscountFirstOrder(discountConditions)) {
            DiscountCondition discountFirstOrderCondition = DiscountUtils.getDiscountFirstOrderCondition(discountConditions);
            long orderCount = discountFirstOrderCondition.getProperties().getOrderCount();
            String compareOperator = discountFirstOrderCondition.getProperties().getCompareOperator();
            // isDiscountFirstOrder accepts only count 0 with "=", so this comparison reduces to
            // ordersCount == 0, e.g. 0 orders fulfil it and 1 does not.
            boolean isFulfilled = compare(ordersCount,orderCount,compareOperator);
            if (isFulfilled) {
                discountFirstOrderCondition.setFulFilled(true);
                fulfilledDiscountConditions.add(discountFirstOrderCondition);
            } else {
                discountFirstOrderCondition.setFulFilled(false);
                unfulfilledDiscountConditions.add(discountFirstOrderCondition);
            }
        }
    }

    /**
     * The user's count is on the left and the condition's count on the right, e.g. count 2,
     * conditionCount 3 and "<" give true. A switch on a null String throws, and any operator other
     * than the six listed gives false.
     */
    private static boolean compare(long count, long conditionCount, String operator) {
        switch (operator) {
            case "<":
                return count < conditionCount;
            case ">":
                return count > conditionCount;
            case "<=":
                return count <= conditionCount;
            case ">=":
                return count >= conditionCount;
            case "=":
                return count == conditionCount;
            case "<>":
                return count != conditionCount;
        }
        return false;
    }

    /**
     * Turns a foodspot's minimum order into an order-level amount condition on a discount item. It
     * replaces the item's conditions and creates the item if it is null. With no positive minimum
     * the result is null, even when an item was passed in.
     */
    public static DiscountItem getDiscountItemForSubsidy(DiscountItem discountItem, Foodspot foodspot) {
        List<DiscountCondition> discountConditions = new ArrayList<>();
        DiscountCondition discountCondition = new DiscountCondition();
        ConditionProperties conditionProperties = new ConditionProperties();
        // The fraction of the price left after the foodspot discount, e.g. a 20 percent discount
        // gives 0.8.
        float discountPercent = (100.0f - foodspot.getDiscountPercent()) / 100.0f;
        // Scales the minimum up to a pre-discount amount and truncates it, e.g. a minimum of 40 at
        // 0.8 gives 50. With a positive minimum, a 100 percent discount divides by zero and gives
        // infinity, which the int cast turns into Integer.MAX_VALUE.
        conditionProperties.setAmount((int) (foodspot.getMinOrderAmount() / discountPercent));
        // Adds 1 to the ordinal so that the typeId - 1 lookups used throughout recognise the
        // condition.
        discountCondition.setTypeId(DiscountCondition.Type.CERTAIN_AMOUNT.ordinal() + 1);
        discountCondition.setProperties(conditionProperties);

        //Add only if the foodspot has a minimum order amount.
        if (foodspot.getMinOrderAmount() > 0) {
            discountConditions.add(discountCondition);
            if (discountItem == null) {
                discountItem = new DiscountItem();
            }
            discountItem.setDiscountConditions(discountConditions);
            discountItem.setReductionLevel(ReductionLevel.ORDER_LEVEL);
            // Evaluates the new condition against the current cart subtotal right away, which sets
            // its fulfilled flag.
            DiscountUtils.updateDiscountConditionsForSubsidy(discountItem.getDiscountConditions(), MenuCoreModule.get().getCartSubtotalValue(true));
        } else {
            discountItem = null;
        }
        return discountItem;
    }
}
