/*
 * Builds the rows of an order receipt screen in a RecyclerView from one Receipt and optional
 * loyalty details. getData turns the receipt into an ordered list of Data rows, each tagged with a
 * ViewType. getItemViewType passes that type's int code to RecyclerView, and onCreateViewHolder
 * turns it back into a ViewType whose toView builds the row's view tree. onBindViewHolder then
 * casts the view or holder to the matching class and fills it from the receipt. The receipt, the
 * loyalty details and the row list are shared state read by every bind, so after a new receipt
 * arrives updateData or notifyCustomDataSetChanged must rebuild the rows before RecyclerView binds
 * again.
 */
package com.dorrifen.menuwhite.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler;
import com.dorrifen.menuwhite.activities.PermissionsActivity;
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback;
import com.dorrifen.menuwhite.callbacks.OrderStatusListener;
import com.dorrifen.menuwhite.models.analytics.EventData;
import com.dorrifen.menuwhite.models.analytics.LinkLocations;
import com.dorrifen.menuwhite.models.analytics.attributes.Attributes;
import com.dorrifen.menuwhite.utils.AlertDialogUtils;
import com.dorrifen.menuwhite.utils.CurrencyUtils;
import com.dorrifen.menuwhite.utils.DiscountUtils;
import com.dorrifen.menuwhite.utils.DrawablesUtil;
import com.dorrifen.menuwhite.utils.FoodspotUtil;
import com.dorrifen.menuwhite.utils.MenuUtils;
import com.dorrifen.menuwhite.utils.OrderUtil;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.utils.TypefaceProvider;
import com.dorrifen.menuwhite.utils.Utils;
import com.dorrifen.menuwhite.views.CustomTypefaceSpan;
import com.dorrifen.menuwhite.views.Font;
import com.dorrifen.menuwhite.views.molecules.cancelorder.CancelOrderView;
import com.dorrifen.menuwhite.views.molecules.count.CountView;
import com.dorrifen.menuwhite.views.molecules.headingviews.SmallHeadingView;
import com.dorrifen.menuwhite.views.molecules.input.cardvalidation.CardType;
import com.dorrifen.menuwhite.views.molecules.loyalty.LoyaltyReceiptItem;
import com.dorrifen.menuwhite.views.molecules.sectionsview.SectionView;
import com.dorrifen.menuwhite.views.molecules.summaryView.SummaryView;
import com.dorrifen.menuwhite.views.molecules.venueviews.DefaultVenueView;
import com.dorrifen.sdk.brandresources.BrandResourceManager;
import com.dorrifen.sdk.models.DeliveryAddress;
import com.dorrifen.sdk.models.Modifier;
import com.dorrifen.sdk.models.OrderStatus;
import com.dorrifen.sdk.models.OrderType;
import com.dorrifen.sdk.models.PaymentMethod;
import com.dorrifen.sdk.models.PaymentStatus;
import com.dorrifen.sdk.models.discountcards.DiscountCardType;
import com.dorrifen.sdk.models.receipt.OrderComboMeal;
import com.dorrifen.sdk.models.receipt.OrderDiscount;
import com.dorrifen.sdk.models.receipt.OrderItem;
import com.dorrifen.sdk.models.receipt.OrderItemInterface;
import com.dorrifen.sdk.models.receipt.OrderLoyaltyInfo;
import com.dorrifen.sdk.models.receipt.Receipt;
import com.dorrifen.sdk.modules.MenuCoreModule;
import com.dorrifen.sdk.resources.StringResourceManager;
import com.dorrifen.sdk.resources.StringResourceParameter;
import com.dorrifen.sdk.utils.DateUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class ReceiptInfoListAdapter extends RecyclerView.Adapter<ReceiptInfoListAdapter.ViewHolder> {
    /**
     * Used for resources and for building views. The phone-call click handler also casts it to
     * Activity and casts its application context to AnalyticsCallback, so on that path it must be
     * an Activity whose application implements that callback.
     */
    private Context context;

    /**
     * Every row reads this receipt at bind time. Only updateData replaces it, and only when it is
     * given a non-null receipt.
     */
    private Receipt orderReceipt;
    /**
     * Null when the order has no loyalty data. hasNotLoyaltyInfo and handleCountItem check for
     * null before each read.
     */
    private @Nullable
    OrderLoyaltyInfo orderLoyaltyInfo;
    /**
     * Handed to each CancelOrderView when its holder is created, not on later binds.
     */
    private final OrderStatusListener listener;
    private StringResourceManager resources = StringResourceManager.get();

    /**
     * One entry per adapter position, in screen order. getData rebuilds it in the constructor and
     * in updateData.
     */
    private List<Data> data;

    public ReceiptInfoListAdapter(Context context, Receipt orderReceipt, @Nullable OrderLoyaltyInfo orderLoyaltyInfo, OrderStatusListener listener) {
        this.context = context;
        this.orderReceipt = orderReceipt;
        this.orderLoyaltyInfo = orderLoyaltyInfo;
        this.listener = listener;
        // Runs last, after every field is set, because getData reads orderReceipt and
        // orderLoyaltyInfo.
        data = getData();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Turns the int from getItemViewType back into the enum. An unknown code gives null, which
        // the default branch answers with an empty View.
        ViewType type = ViewType.toViewType(viewType);
        switch (type) {
            case DELIVERY_INFO:
                // Delivery and foodspot rows share the same two-child container, so both use
                // AddressInfoViewHolder.
                return new AddressInfoViewHolder(type.toView(context, hasNotLoyaltyInfo()));
            case FOODSPOT_INFO:
                return new AddressInfoViewHolder(type.toView(context, hasNotLoyaltyInfo()));
            case CATERING_DELIVERY_DETAILS:
                return new CateringDeliveryInfoViewHolder(type.toView(context, hasNotLoyaltyInfo()));
            case CANCEL_ORDER:
                // The holder sets up its view with the receipt and listener held at this moment. A
                // receipt passed in later through updateData reaches the row only through updateUI
                // on bind.
                return new CancelOrderViewHolder(type.toView(context, hasNotLoyaltyInfo()));
            default:
                // Every other type uses the plain holder and is filled by casting holder.itemView
                // in onBindViewHolder.
                return new ViewHolder(type != null ? type.toView(context, hasNotLoyaltyInfo()) : new View(context));
        }
    }

    /**
     * True when loyalty details are absent, or when no points were earned or spent and the order
     * was not paid in cash. A cash order with zero points therefore counts as having loyalty info,
     * so its row is listed and can show the cash-payment message. Example: accrued 0, spent 0 and
     * card payment gives true; the same counts with cash payment give false.
     */
    private boolean hasNotLoyaltyInfo() {
        return orderLoyaltyInfo == null ||
                (
                orderLoyaltyInfo.getPointsAccrued() == 0 &&
                        orderLoyaltyInfo.getPointsSpent() == 0 &&
                        orderReceipt.getPaymentInfo().getPaymentMethodType() != PaymentMethod.Type.CASH_PAYMENT
        );
    }

    /**
     * Dispatches on the row's stored type. Each cast relies on toView having built exactly that
     * view class for the type, so a new ViewType needs matching branches here, in
     * onCreateViewHolder and in toView.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ViewType viewType = data.get(position).viewType;
        if (viewType == ViewType.PAYMENT_INFO) {
            handlePaymentInf((SectionView) holder.itemView);
        } else if (viewType == ViewType.RESTAURANT_INFO) {
            handleRestorauntInfo((DefaultVenueView) holder.itemView);
        } else if (viewType == ViewType.SUBTOTAL) {
            handleSubtotalPrice((SummaryView) holder.itemView);
        } else if (viewType == ViewType.TOTAL) {
            handleTotalPrice((SummaryView) holder.itemView);
        } else if (viewType == ViewType.PRICE_PER_PERSON) {
            handlePricePerPerson((SummaryView) holder.itemView);
        } else if (viewType == ViewType.ITEM) {
            // ITEM and DISCOUNT_CARD rows also take the position, because their payload sits on
            // the Data entry rather than on the receipt.
            handleCountItem((CountView) holder.itemView, position);
        } else if (viewType == ViewType.FOODSPOT_INFO) {
            handleFoodspotInfo((AddressInfoViewHolder) holder);
        } else if (viewType == ViewType.DELIVERY_INFO) {
            handleDeliveryInfo((AddressInfoViewHolder) holder);
        } else if (viewType == ViewType.CATERING_DELIVERY_DETAILS) {
            handleDeliveryCateringInfo((CateringDeliveryInfoViewHolder) holder);
        } else if (viewType == ViewType.CANCEL_ORDER) {
            handleCancelOrderItem((CancelOrderViewHolder) holder);
        } else if (viewType == ViewType.LOYALTY_INFO) {
            handleLoyaltyInfo((LoyaltyReceiptItem) holder.itemView);
        } else if (viewType == ViewType.SUBSIDY) {
            handleSubsidyInfo((SummaryView) holder.itemView);
        } else if (viewType == ViewType.SUBSIDY_TOTAL) {
            handleSubsidyTotal((SummaryView) holder.itemView);
        } else if (viewType == ViewType.DISCOUNT_CARD) {
            handleDiscountCardInfo((SectionView) holder.itemView, position);
        }
    }


    /**
     * The holder rechecks whether cancelling is still allowed and hides the row when it is not.
     */
    private void handleCancelOrderItem(CancelOrderViewHolder holder) {
        holder.updateUI(orderReceipt);
    }

    /**
     * Fills the header row: venue name, order type with date and time, creation date, thumbnail
     * and status tag. For orders cancelled externally it also adds a tappable venue phone number.
     */
    private void handleRestorauntInfo(DefaultVenueView infoListItem) {
        infoListItem.setBackgroundColor(ResourceManager.getBackgroundDefault(context));
        infoListItem.setTitle(orderReceipt.getVenueInfo().getName());
        infoListItem.setTitleContentDescription(AccessibilityHandler.get().getCallback().getReceiptVenueName());
        infoListItem.setInfoText(getDescriptionString(orderReceipt));
        infoListItem.setInfoTextContentDescription(AccessibilityHandler.get().getCallback().getReceiptOrderTypeAndTime());
        infoListItem.setDescription(orderReceipt.getCreatedAtFormatted());
        infoListItem.setDescriptionContentDescription(AccessibilityHandler.get().getCallback().getReceiptDateAndTime());
        infoListItem.setImageUrl(orderReceipt.getVenueInfo().getImage().getThumbnailSmall());
        infoListItem.setTagText(getTagText(orderReceipt));
        // Only the preparing state sets a tag color. In every other state this method leaves the
        // view's tag color as it was.
        if (shouldColorTagPreparing(orderReceipt)) {
            infoListItem.setTagColor(ResourceManager.getSystemSuccess(context));
        }
        infoListItem.setTagTextContentDescription(AccessibilityHandler.get().getCallback().getReceiptRefundedLabel());
        handlePhoneNumberVisibility(infoListItem);
    }

    /**
     * True for an order in one of the three sending states whose payment is paid or reserved and
     * which was not cancelled externally. Unlike getTagText, it does not exclude catering orders.
     */
    private boolean shouldColorTagPreparing(Receipt orderReceipt) {
        return (orderReceipt.getStatus() == OrderStatus.SEND_DELAYED || orderReceipt.getStatus() == OrderStatus.SEND_TRIED || orderReceipt.getStatus() == OrderStatus.SENT) &&
                (orderReceipt.getPaymentInfo().getStatus() == PaymentStatus.PAID || orderReceipt.getPaymentInfo().getStatus() == PaymentStatus.RESERVED) &&
                !orderReceipt.isExternallyCancelled();
    }

    /**
     * The checks run in priority order and the first match wins: cancelled status, then partial or
     * full refund, then external cancellation, then catering orders (no tag), then a sending state
     * with paid or reserved payment. Example: status SENT with payment REFUNDED_PARTIALLY returns
     * the refunded text, not the preparing one. Null means no tag.
     */
    private String getTagText(Receipt orderReceipt) {
        if (orderReceipt.getStatus() == OrderStatus.CANCELED) {
            return resources.getString("cancelled");
        } else if (orderReceipt.getPaymentInfo().getStatus() == PaymentStatus.REFUNDED_PARTIALLY ||
                orderReceipt.getPaymentInfo().getStatus() == PaymentStatus.REFUNDED_FULLY) {
            return resources.getString("refunded");
        } else if (orderReceipt.isExternallyCancelled()) {
            return resources.getString("tag_cancelled_by_dsp_title");
        } else if (orderReceipt.getOrderType() == OrderType.Type.CATERING_DELIVERY || orderReceipt.getOrderType() == OrderType.Type.CATERING_PICKUP) {
            return null;
        } else if ((orderReceipt.getStatus() == OrderStatus.SEND_DELAYED || orderReceipt.getStatus() == OrderStatus.SEND_TRIED || orderReceipt.getStatus() == OrderStatus.SENT) && (
                orderReceipt.getPaymentInfo().getStatus() == PaymentStatus.PAID || orderReceipt.getPaymentInfo().getStatus() == PaymentStatus.RESERVED)) {
            return resources.getString("preparing");
        } else {
            return null;
        }
    }

    /**
     * Hides the whole row when hasNotLoyaltyInfo is true. Otherwise each points line is shown only
     * when its count is non-zero.
     */
    private void handleLoyaltyInfo(LoyaltyReceiptItem loyaltyReceiptItem) {
        if (hasNotLoyaltyInfo()) {
            loyaltyReceiptItem.setVisibility(View.GONE);
        } else {
            loyaltyReceiptItem.setVisibilityPointsUsed(orderLoyaltyInfo.getPointsSpent() == 0 ? View.GONE : View.VISIBLE);
            loyaltyReceiptItem.setVisibilityPointsEarned(orderLoyaltyInfo.getPointsAccrued() == 0 ? View.GONE : View.VISIBLE);
            // The cash divider is false when both counts are zero; otherwise it shows for cash
            // payments or scheduled orders. Example: 40 points earned, card payment and an
            // unscheduled order give false.
            loyaltyReceiptItem.setDividerCashVisibility(orderLoyaltyInfo.getPointsSpent() == 0 &&
                    orderLoyaltyInfo.getPointsAccrued() == 0 ? false :
                    orderReceipt.getPaymentInfo().getPaymentMethodType() == PaymentMethod.Type.CASH_PAYMENT ||
                            orderReceipt.isScheduled()
            );
            // The message block appears for scheduled or cash orders, whatever the point counts.
            loyaltyReceiptItem.setVisibilityPaymentLoyaltyMessage(orderReceipt.isScheduled() || orderReceipt.getPaymentInfo().getPaymentMethodType() == PaymentMethod.Type.CASH_PAYMENT);
            loyaltyReceiptItem.setNumberOfPointsEarned(String.valueOf(orderLoyaltyInfo.getPointsAccrued()));
            loyaltyReceiptItem.setNumberOfPointsUsed(String.valueOf(orderLoyaltyInfo.getPointsSpent()));

            loyaltyReceiptItem.setImageViewEarnedIcon(BrandResourceManager.get().getAsset(context, "coin"), DrawablesUtil.iconCoin16ResId(context));
            loyaltyReceiptItem.setImageViewUsedIcon(BrandResourceManager.get().getAsset(context, "coin"), DrawablesUtil.iconCoin16ResId(context));

            // Both titles insert the plural points name, under the parameter key "points" for
            // earned and "number" for used.
            loyaltyReceiptItem.setTitleLoyaltyEarned(resources.getString(
                    "points_earned",
                    new StringResourceParameter("points",
                            resources.getString("points_plural"))
            ));
            loyaltyReceiptItem.setTitleLoyaltyUsed(resources.getString("points_used", new StringResourceParameter("number",
                    resources.getString("points_plural"))));

            loyaltyReceiptItem.setCashPaymentLoyaltyMessageStyle(6);
            loyaltyReceiptItem.setCashPaymentLoyaltyMessageTextColor(ResourceManager.getFontDefaultColor60(context));

            // Scheduled orders get the scheduled-ordering text. Other orders get the
            // balance-update text only when the loyalty program flag from MenuCoreModule is on,
            // and an empty string otherwise.
            loyaltyReceiptItem.setCashPaymentLoyaltyMessage(
                    orderReceipt.isScheduled()
                            ? resources.getString("points_will_be_added_schedule_ordering", new StringResourceParameter("loyalty_points_name",
                            resources.getString("points_plural")))
                            : MenuCoreModule.get().isMenuLoyaltyProgram()
                            ? resources.getString("update_loyalty_balance_info_receipt",new StringResourceParameter("points",
                            resources.getString("points_plural"))) : ""
            );
        }

    }

    /**
     * Missing address parts become empty strings, so the title is never built from null. With both
     * parts missing it reads ", ".
     */
    private void handleDeliveryInfo(AddressInfoViewHolder deliveryInfo) {
        DeliveryAddress deliveryAdditionalInfo = orderReceipt.getDeliveryAdditionalInfo();
        String deliveryAddress = deliveryAdditionalInfo != null && deliveryAdditionalInfo.getFormattedAddress() != null
                ? deliveryAdditionalInfo.getFormattedAddress() : "";
        String deliveryPlace = deliveryAdditionalInfo != null && deliveryAdditionalInfo.getPlace() != null
                ? deliveryAdditionalInfo.getPlace() : "";
        // The heading is uppercased using the device's default locale.
        deliveryInfo.setSectionTitle(StringResourceManager.get().getString("delivery_address").toUpperCase());
        deliveryInfo.setContentDescription(AccessibilityHandler.get().getCallback().getReceiptInfoDeliveryAddressHeaderCell());
        deliveryInfo.setTitleContentDescription(AccessibilityHandler.get().getCallback().getReceiptInfoDeliveryAddressHeaderTextLabel());
        // Example: formatted address "Elm Road 4" and place "Oslo" give "Elm Road 4, Oslo".
        deliveryInfo.setTitle(String.format("%s, %s", deliveryAddress, deliveryPlace));
        deliveryInfo.setInfo(getDeliveryAddressDetails(orderReceipt));
        deliveryInfo.setHeadingContentDescription(AccessibilityHandler.get().getCallback().getReceiptInfoAddressCell());
        deliveryInfo.setHeadingTitleContentDescription(AccessibilityHandler.get().getCallback().getReceiptInfoAddressTitleLabel());
        deliveryInfo.setHeadingParagraphContentDescription(AccessibilityHandler.get().getCallback().getReceiptInfoAddressParagraphLabel());
    }

    /**
     * Returns the "no_details" text when apartment and notes are both empty or absent. Otherwise
     * it joins them with a newline, added only when both are present. Example: apartment "4B" with
     * notes "Ring twice" gives "4B\nRing twice"; apartment "4B" alone gives "4B".
     */
    private String getDeliveryAddressDetails(Receipt receipt) {
        DeliveryAddress deliveryAdditionalInfo = receipt.getDeliveryAdditionalInfo();
        String apartment = deliveryAdditionalInfo != null && deliveryAdditionalInfo.getApartmentNumber() != null
                ? deliveryAdditionalInfo.getApartmentNumber() : "";
        String notes = deliveryAdditionalInfo != null && deliveryAdditionalInfo.getNotes() != null
                ? deliveryAdditionalInfo.getNotes() : "";

        if (notes.isEmpty() && apartment.isEmpty()) {
            return resources.getString("no_details");
        } else {
            return String.format(
                    "%s%s%s",
                    apartment,
                    !apartment.isEmpty() && !notes.isEmpty() ? "\n" : "",
                    notes)
                    .trim();
        }
    }

    /**
     * Uses the same holder and accessibility labels as the delivery row, but takes the name and
     * address from FoodspotUtil instead of the delivery address.
     */
    private void handleFoodspotInfo(AddressInfoViewHolder deliveryInfo) {
        deliveryInfo.setSectionTitle(StringResourceManager.get().getString("foodspot_address").toUpperCase());
        deliveryInfo.setContentDescription(AccessibilityHandler.get().getCallback().getReceiptInfoDeliveryAddressHeaderCell());
        deliveryInfo.setTitleContentDescription(AccessibilityHandler.get().getCallback().getReceiptInfoDeliveryAddressHeaderTextLabel());
        deliveryInfo.setTitle(FoodspotUtil.getFoodspotName(orderReceipt));
        deliveryInfo.setInfo(FoodspotUtil.getFoodspotAddress(orderReceipt));
        deliveryInfo.setHeadingContentDescription(AccessibilityHandler.get().getCallback().getReceiptInfoAddressCell());
        deliveryInfo.setHeadingTitleContentDescription(AccessibilityHandler.get().getCallback().getReceiptInfoAddressTitleLabel());
        deliveryInfo.setHeadingParagraphContentDescription(AccessibilityHandler.get().getCallback().getReceiptInfoAddressParagraphLabel());
    }

    /**
     * Returns the people-count text, followed by a newline and the special instructions only when
     * they are non-empty. Null instructions add nothing, and the final trim removes surrounding
     * whitespace.
     */
    private String getCateringDeliveryDetails(Receipt receipt) {
        String amountPeople = resources.getString("event_details_component_number_of_people",
                new StringResourceParameter("number", receipt.getNumberOfPeople()));
        String specialInstructions = receipt.getSpecialInstructions();
        return String.format(
                "%s%s%s",
                amountPeople,
                !TextUtils.isEmpty(specialInstructions) ? "\n" : "",
                specialInstructions == null ? "" : specialInstructions)
                .trim();
    }

    /**
     * The spoken description comes from a format resource filled with the people count and the raw
     * instructions. The visible text comes from getCateringDeliveryDetails.
     */
    private void handleDeliveryCateringInfo(CateringDeliveryInfoViewHolder deliveryInfo) {
        String eventDetails = context.getString(R.string.content_catering_delivery_event_details);
        deliveryInfo.setHeadingContentDescription(
                AccessibilityHandler.get().getCallback().getDeliveryCateringEventDetails(
                        String.format(eventDetails, String.valueOf(orderReceipt.getNumberOfPeople()), orderReceipt.getSpecialInstructions())
                )
        );
        deliveryInfo.setTitle(StringResourceManager.get().getString("event_details_component_title"));
        deliveryInfo.setInfo(getCateringDeliveryDetails(orderReceipt));
    }

    /**
     * Runs only for orders cancelled externally that have a non-empty venue phone. Other orders
     * leave the phone container as the view already has it. The displayed number is the country
     * calling code, a space, then the phone.
     */
    private void handlePhoneNumberVisibility(DefaultVenueView deliveryInfo) {
        if (orderReceipt.isExternallyCancelled() && !TextUtils.isEmpty(orderReceipt.getVenueInfo().getPhone())) {
            deliveryInfo.setPhoneNumberText(String.format("%s %s", orderReceipt.getVenueInfo().getCountry().getCallingCode(), orderReceipt.getVenueInfo().getPhone()));

            deliveryInfo.setOptionalLinkText(resources.getString("call"));
            deliveryInfo.setPhoneNumberContainerVisibility(true);
            deliveryInfo.setPhoneContainerContentDescription(AccessibilityHandler.get().getCallback().getStatusPhoneCell());

            // On tap, when PHONE.checkSelfPermission reports true, the code either requests the
            // permission (if a rationale should be shown) or offers a dialog that leads to app
            // settings. Otherwise it logs a call-store analytics event and opens the dialer.
            deliveryInfo.getPhoneNumberContainer().setOnClickListener(view -> {
                if (PermissionsActivity.Permissions.PHONE.checkSelfPermission(context)) {
                    // Both permission calls cast context to Activity, so a context that is not an
                    // Activity throws ClassCastException here.
                    if (PermissionsActivity.Permissions.PHONE.shouldShowRequestPermissionRationale((Activity) context)) {
                        PermissionsActivity.Permissions.PHONE.requestPermission((Activity) context);
                    } else {
                        AlertDialogUtils.TWO_BUTTONS.showAlertDialogTwo(context, resources.getString("permissions_phone_title"), resources.getString("permissions_phone_message"),
                                resources.getString("go_to_settings"), view1 -> MenuUtils.openAppInfo(context, context.getPackageName()));
                    }
                } else {
                    ((AnalyticsCallback) context.getApplicationContext()).logEventData(new EventData.Builder(com.dorrifen.menuwhite.models.analytics.type.OrderType.CALL_STORE)
                            .addCustomAttribute(Attributes.SOURCE_PAGE.value(context), context.getString(R.string.analytics_status))
                            .addCustomAttribute(Attributes.LINK_LOCATION.value(context), LinkLocations.CALL_LINK.value(context))
                            .addCustomAttributes(Utils.getAnalyticsAttributesForVenue(context, orderReceipt.getVenueInfo()))
                            .build());

                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + orderReceipt.getVenueInfo().getCountry().getCallingCode() + " " + orderReceipt.getVenueInfo().getPhone()));
                    // A device with no dialer throws ActivityNotFoundException, which is
                    // swallowed, so the tap then does nothing.
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
            });

            deliveryInfo.setDividerViewVisible(true);
        }
    }

    /**
     * Takes pickupAt, or the current time when pickupAt is null, shifts it by the venue time zone
     * offset through DateUtils, and formats it as the scheduling header date.
     */
    private static String createTimeForPickup(Receipt receipt) {
        Calendar calendar = Calendar.getInstance();
        if (receipt.getPickupAt() != null) {
            calendar.setTime(receipt.getPickupAt());
        }
        Date date = DateUtils.getDateWithTimezone(receipt.getVenueInfo().getTimezone().getOffset(), calendar.getTime());
        return DateUtils.formatStatusOrderingInAdvanceHeader(date, false);
    }

    /**
     * Works like createTimeForPickup but reads deliveryAt. It serves delivery, catering delivery
     * and foodspot descriptions.
     */
    private static String createTimeForDeliveryAndFoodspot(Receipt receipt) {
        Calendar calendar = Calendar.getInstance();
        if (receipt.getDeliveryAt() != null) {
            calendar.setTime(receipt.getDeliveryAt());
        }
        Date date = DateUtils.getDateWithTimezone(receipt.getVenueInfo().getTimezone().getOffset(), calendar.getTime());
        return DateUtils.formatStatusOrderingInAdvanceHeader(date, false);
    }

    /**
     * Returns the same shifted pickup instant as createTimeForPickup, unformatted, so the caller
     * can format only the time part.
     */
    private Date formatPickupAtWithTimeZone(Receipt receipt) {
        Calendar calendar = Calendar.getInstance();
        if (receipt.getPickupAt() != null) {
            calendar.setTime(receipt.getPickupAt());
        }
        return DateUtils.getDateWithTimezone(receipt.getVenueInfo().getTimezone().getOffset(), calendar.getTime());
    }

    /**
     * Delivery counterpart of formatPickupAtWithTimeZone, falling back to the current time when
     * deliveryAt is null.
     */
    private Date formatDeliveryAtWithTimeZone(Receipt receipt) {
        Calendar calendar = Calendar.getInstance();
        if (receipt.getDeliveryAt() != null) {
            calendar.setTime(receipt.getDeliveryAt());
        }
        return DateUtils.getDateWithTimezone(receipt.getVenueInfo().getTimezone().getOffset(), calendar.getTime());
    }

    /**
     * Picks the description by order type. Takeout, curbside, quick-service dine-in and catering
     * pickup use the pickup time; delivery, foodspot and catering delivery use the delivery time.
     * Any other type falls to the default and shows only the full-service dine-in text, with no
     * date or time.
     */
    private String getDescriptionString(Receipt orderInfo) {
        StringBuilder builder = new StringBuilder();
        switch (orderInfo.getOrderType()) {
            case TAKEOUT:
                builder.append(prepareOutsideString("takeout"));
                break;
            case CURBSIDE:
                builder.append(prepareOutsideString("order_type_curbside"));
                break;
            case DINEIN_QS:
                builder.append(prepareOutsideString("dine_in_qs"));
                break;
            case DELIVERY:
                builder.append(prepareDeliveryString());
                break;
            case FOODSPOT:
                builder.append(prepareFoodspotString());
                break;
            case CATERING_DELIVERY:
                builder.append(prepareDeliveryCateringString("order_type_catering_delivery"));
                break;
            case CATERING_PICKUP:
                builder.append(prepareOutsideString("order_type_catering_pickup"));
                break;
            default:
                builder.append(resources.getString("dine_in_fs"));
        }
        return builder.toString();
    }

    /**
     * Fills either the ASAP or the scheduled template with the translated order type, the pickup
     * date from createTimeForPickup and a short-style time. DateFormat.getTimeInstance formats in
     * the device's default locale and time zone, applied to a date already shifted by the venue
     * offset.
     */
    private StringBuilder prepareOutsideString(String orderType) {
        StringBuilder builder = new StringBuilder();
        builder.append(
                resources.getString(
                        orderReceipt.isAsap() ? "receipt_order_settings_date_asap" : "receipt_order_settings_date_scheduled",
                        new StringResourceParameter("order_type", resources.getString(orderType)),
                        new StringResourceParameter("date", createTimeForPickup(orderReceipt)),
                        new StringResourceParameter("time", DateFormat.getTimeInstance(java.text.DateFormat.SHORT).format(formatPickupAtWithTimeZone(orderReceipt)))
                ));
        return builder;
    }

    /**
     * Catering delivery twin of prepareOutsideString. It uses the same templates and parameter
     * keys, but the date and time come from deliveryAt.
     */
    private StringBuilder prepareDeliveryCateringString(String orderType) {
        StringBuilder builder = new StringBuilder();
        builder.append(
                resources.getString(
                        orderReceipt.isAsap() ? "receipt_order_settings_date_asap" : "receipt_order_settings_date_scheduled",
                        new StringResourceParameter("order_type", resources.getString(orderType)),
                        new StringResourceParameter("date", createTimeForDeliveryAndFoodspot(orderReceipt)),
                        new StringResourceParameter("time", DateFormat.getTimeInstance(java.text.DateFormat.SHORT).format(formatDeliveryAtWithTimeZone(orderReceipt)))
                ));
        return builder;
    }

    /**
     * Same as prepareDeliveryCateringString, with the order type fixed to the "delivery" text.
     */
    private StringBuilder prepareDeliveryString() {
        StringBuilder builder = new StringBuilder();
        builder.append(
                resources.getString(
                        orderReceipt.isAsap() ? "receipt_order_settings_date_asap" : "receipt_order_settings_date_scheduled",
                        new StringResourceParameter("order_type", resources.getString("delivery")),
                        new StringResourceParameter("date", createTimeForDeliveryAndFoodspot(orderReceipt)),
                        new StringResourceParameter("time", DateFormat.getTimeInstance(java.text.DateFormat.SHORT).format(formatDeliveryAtWithTimeZone(orderReceipt)))
                ));
        return builder;
    }

    /**
     * Always uses the scheduled template, even when the receipt is ASAP.
     */
    private StringBuilder prepareFoodspotString() {
        StringBuilder builder = new StringBuilder();
        builder.append(
                resources.getString(
                        "receipt_order_settings_date_scheduled",
                        new StringResourceParameter("order_type", resources.getString("foodspot")),
                        new StringResourceParameter("date", createTimeForDeliveryAndFoodspot(orderReceipt)),
                        new StringResourceParameter("time", DateFormat.getTimeInstance(java.text.DateFormat.SHORT).format(formatDeliveryAtWithTimeZone(orderReceipt)))
                ));
        return builder;
    }

    /**
     * Builds the subtotal block rows in display order: subtotal, optional VAT, VAT exemption,
     * discount, delivery fee, minimum-order surcharge, tip and refunded amount. Each optional row
     * appears only when its condition below holds.
     */
    private void handleSubtotalPrice(SummaryView subtotalPrice) {
        List<Pair<String, String>> list = new ArrayList<>();

        String nameSubtotal = resources.getString("subtotal");
        String valueSubtotal = CurrencyUtils.getFormattedLocalizedCurrency(orderReceipt.getSubtotal(), context, orderReceipt.getVenueInfo());
        list.add(new Pair<>(nameSubtotal, valueSubtotal));

        float taxExemption = orderReceipt.getTaxExemption();
        if (ResourceManager.showVatOnCalculations(context)) {
            // The VAT row adds the exemption back onto the tax. Example: tax 8 with exemption 2
            // shows VAT 10 here and a "-2" exemption row below.
            float vatAmount = orderReceipt.getTax() + taxExemption;
            String nameVat = createVatString(orderReceipt);
            String valueVat = CurrencyUtils.getFormattedLocalizedCurrency(vatAmount, context, orderReceipt.getVenueInfo());
            list.add(new Pair<>(nameVat, valueVat));
        }

        // This row is listed whenever the exemption is positive, even when the VAT row above is
        // hidden.
        if (taxExemption > 0) {
            String nameVatExemption = resources.getString("vat_exemption");
            String valueVatExemption = "-" + CurrencyUtils.getFormattedLocalizedCurrency(taxExemption, context, orderReceipt.getVenueInfo());
            list.add(new Pair<>(nameVatExemption, valueVatExemption));
        }

        if (orderReceipt.getDiscount() > 0) {
            String nameDiscount = getDiscountLabel();
            // Discount and refund values take a "- " prefix with a space, while the exemption uses
            // "-" with no space.
            String valueDiscount = String.format("- %s", CurrencyUtils.getFormattedLocalizedCurrency(orderReceipt.getDiscount(), context, orderReceipt.getVenueInfo()));
            list.add(new Pair<>(nameDiscount, valueDiscount));
        }

        // The delivery fee row applies to delivery, foodspot and catering delivery. A fee of
        // exactly zero shows the "price_free" text instead of an amount.
        if (orderReceipt.getOrderType() == OrderType.Type.DELIVERY || orderReceipt.getOrderType() == OrderType.Type.FOODSPOT || orderReceipt.getOrderType() == OrderType.Type.CATERING_DELIVERY) {
            String nameDeliveryFee = resources.getString("delivery_fee");
            String valueDeliveryFee = orderReceipt.getDeliveryFee() == 0 ? resources.getString("price_free") : CurrencyUtils.getFormattedLocalizedCurrency(orderReceipt.getDeliveryFee(), context, orderReceipt.getVenueInfo());
            list.add(new Pair<>(nameDeliveryFee, valueDeliveryFee));
        }

        // Only plain delivery orders show the surcharge. Its label includes the formatted minimum
        // order amount.
        if (orderReceipt.getOrderType() == OrderType.Type.DELIVERY && orderReceipt.getMinimumSurcharge() > 0) {
            String minimumAmount = CurrencyUtils.getFormattedLocalizedCurrency(orderReceipt.getMinimalOrderAmount(), context, orderReceipt.getVenueInfo());
            String nameMinimum = resources.getString("fee_for_orders_below", new StringResourceParameter("minimum_amount", minimumAmount));
            String valueMinimum = CurrencyUtils.getFormattedLocalizedCurrency(orderReceipt.getMinimumSurcharge(), context, orderReceipt.getVenueInfo());
            list.add(new Pair<>(nameMinimum, valueMinimum));
        }

        if (orderReceipt.getTip() > 0) {
            String nameTip = resources.getString("tip");
            String valueTip = CurrencyUtils.getFormattedLocalizedCurrency(orderReceipt.getTip(), context, orderReceipt.getVenueInfo());
            list.add(new Pair<>(nameTip, valueTip));
        }

        if (orderReceipt.getRefunded() > 0) {
            String refunded = resources.getString("refunded");
            String refundedPrice = String.format("- %s", CurrencyUtils.getFormattedLocalizedCurrency(orderReceipt.getRefunded(), context, orderReceipt.getVenueInfo()));
            list.add(new Pair<>(refunded, refundedPrice));
        }

        subtotalPrice.setNameAndValue(list);
        subtotalPrice.setDividerStyle(3);
        subtotalPrice.setContentDescription(AccessibilityHandler.get().getCallback().getReceiptInfoSubtotalCell());
    }

    /**
     * Divides the order total by the number of people, and shows zero for cancelled orders.
     * Example: a total of 120 for 8 people gives 15.
     */
    private void handlePricePerPerson(SummaryView subtotalPrice) {
        List<Pair<String, String>> list = new ArrayList<>();

        float pricePerPerson = orderReceipt.getStatus() != OrderStatus.CANCELED ? orderReceipt.getTotal() / orderReceipt.getNumberOfPeople() : 0f;
        String priceStr = CurrencyUtils.getFormattedLocalizedCurrency(pricePerPerson, context, orderReceipt.getVenueInfo());

        list.add(new Pair<>(resources.getString("number_of_people_price_calculation"), priceStr));
        subtotalPrice.setNameAndValue(list);
        subtotalPrice.setDividerStyle(3);
        // The spoken text uses the raw float (15.0 in the example) followed by the currency
        // symbol, not the localized currency string shown on screen.
        String description = resources.getString("number_of_people_price_calculation") +
                " " + pricePerPerson + " " + orderReceipt.getVenueInfo().getCurrency().getSymbol();
        subtotalPrice.setContentDescription(AccessibilityHandler.get().getCallback().getDeliveryCateringPricePerPerson(description));
    }

    /**
     * With no discount cards the label is the plain discount text. Otherwise only the first card's
     * value is used, shown in parentheses and only when it is above zero.
     */
    private String getDiscountLabel() {
        if (CollectionUtils.isEmpty(orderReceipt.getDiscountCards())) {
            return resources.getString("discount");
        } else {
            double discountValue = orderReceipt.getDiscountCards().get(0).getDiscountValue();
            String discountString = discountValue > 0
                    ? String.format(" (%s)", DiscountUtils.getPercentageString((float) discountValue)) : "";
            return resources.getString("discount_cards") + discountString;
        }
    }

    /**
     * Shows the subsidy as a negative amount with a "- " prefix. getData lists this row only when
     * the subsidy is above zero.
     */
    private void handleSubsidyInfo(SummaryView subsidyInfo) {
        List<Pair<String, String>> list = new ArrayList<>();

        String nameSubsidy = resources.getString("subsidy");
        String subsidyValue = String.format("- %s", CurrencyUtils.getFormattedLocalizedCurrency(orderReceipt.getSubsidy(), context, orderReceipt.getVenueInfo()));
        list.add(new Pair<>(nameSubsidy, subsidyValue));

        subsidyInfo.setNameAndValue(list);
        subsidyInfo.setDividerStyle(3);
    }

    /**
     * Shows the amount paid after the subsidy. Example: a total of 50 with a subsidy of 20 gives
     * 30.
     */
    private void handleSubsidyTotal(SummaryView totalPrice) {
        totalPrice.setBackgroundColor(ResourceManager.getBackgroundDefault(context));
        // Layout params can be null on a fresh view. When they exist, the top margin is cleared
        // and requestLayout makes the change take effect.
        if (totalPrice.getLayoutParams() != null) {
            ((RecyclerView.LayoutParams) totalPrice.getLayoutParams()).topMargin = 0;
            totalPrice.requestLayout();
        }
        List<Pair<String, String>> list = new ArrayList<>();
        list.add(new Pair<>(resources.getString("paid"), CurrencyUtils.getFormattedLocalizedCurrency((orderReceipt.getTotal() - orderReceipt.getSubsidy()), context, orderReceipt.getVenueInfo())));
        totalPrice.setNameAndValue(list);
        totalPrice.setDividerStyle(2);
    }

    /**
     * Joins the tax rates with "% & " between them, so the last rate gets no suffix here. Example:
     * rates 5 and 21 give "5% & 21" (each rate appended in its string form), which fills the
     * vat_values parameter. An empty list gives an empty string.
     */
    private String createVatString(Receipt receipt) {
        StringBuilder vatString = new StringBuilder();
        for (int i = 0; i < receipt.getTaxRates().size(); i++) {
            vatString.append(receipt.getTaxRates().get(i));
            if (i != receipt.getTaxRates().size() - 1) {
                vatString.append("% & ");
            }
        }
        return resources.getString("vat", new StringResourceParameter("vat_values", vatString.toString()));
    }

    private void handleTotalPrice(SummaryView totalPrice) {
        totalPrice.setBackgroundColor(ResourceManager.getBackgroundDefault(context));
        if (totalPrice.getLayoutParams() != null) {
            ((RecyclerView.LayoutParams) totalPrice.getLayoutParams()).topMargin = 0;
            totalPrice.requestLayout();
        }
        List<Pair<String, String>> list = new ArrayList<>();
        // A cancelled order shows a total of zero, whatever the stored total is.
        list.add(new Pair<>(resources.getString("total"), CurrencyUtils.getFormattedLocalizedCurrency(orderReceipt.getStatus() != OrderStatus.CANCELED ? orderReceipt.getTotal() : 0, context, orderReceipt.getVenueInfo())));
        totalPrice.setNameAndValue(list);
        int dividerStyle = 2;
        // A positive subsidy selects divider style 1 instead of 2; in that case getData places the
        // subsidy rows right after the total.
        if (orderReceipt.getSubsidy() > 0) {
            dividerStyle = 1;
        } else if (orderReceipt.getOrderType() == OrderType.Type.CATERING_DELIVERY && orderReceipt.getOrderType() == OrderType.Type.CATERING_PICKUP) {
            dividerStyle = 3;
        }
        totalPrice.setDividerStyle(dividerStyle);
        totalPrice.setContentDescription(AccessibilityHandler.get().getCallback().getReceiptInfoTotalCell());
    }

    /**
     * Fills one line-item row from the Data entry at this position, so the row list must match the
     * current receipt.
     */
    private void handleCountItem(CountView countItemView, int itemPosition) {
        OrderItemInterface item = data.get(itemPosition).orderItem;
        countItemView.setTitle(item.getName());
        countItemView.setTitleContentDescription(AccessibilityHandler.get().getCallback().getReceiptItemName());
        // The price is struck through, and the row disabled below, when the item is fully refunded
        // or the whole order is cancelled.
        countItemView.setInfo(getSpannedInfo(item.isFullyRefunded() || (orderReceipt.getStatus() == OrderStatus.CANCELED), CurrencyUtils.getFormattedLocalizedCurrency(item.getSubtotal(), context, orderReceipt.getVenueInfo())));
        countItemView.setInfoContentDescription(AccessibilityHandler.get().getCallback().getReceiptItemPrice());
        countItemView.setDescriptionTextColor(ResourceManager.getFontDefaultColor(context));
        countItemView.setDescription(getSpannedDescription(item));
        countItemView.setDescriptionContentDescription(getSpannedContentDescription(item));
        countItemView.setCounterText(item.getQuantity());
        countItemView.setCounterTextContentDescription(AccessibilityHandler.get().getCallback().getReceiptItemQuantity());
        // Clears the tag, since a recycled CountView can carry state from a previous item.
        countItemView.setTagText("");
        // The points component appears for a discount item when points were spent, showing the
        // spent count. The plain discount icon appears for a discount item when loyalty data
        // exists but no points were spent. Without loyalty data, neither is shown.
        countItemView.setUsePointsComponent(item.isDiscount() && orderLoyaltyInfo != null && orderLoyaltyInfo.getPointsSpent() != 0,
                orderLoyaltyInfo != null ?orderLoyaltyInfo.getPointsSpent() : 0);
        countItemView.setDiscountIcon(item.isDiscount() && orderLoyaltyInfo != null && orderLoyaltyInfo.getPointsSpent() == 0);
        countItemView.setEnabled(!(item.isFullyRefunded() || (orderReceipt.getStatus() == OrderStatus.CANCELED)));
    }

    /**
     * Wraps the text in a SpannableString and, when asked, strikes through its full length.
     */
    private CharSequence getSpannedInfo(boolean isLineThrough, String str) {
        SpannableString spanStrHTML = new SpannableString(str);

        if (isLineThrough) {
            spanStrHTML.setSpan(new StrikethroughSpan(), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spanStrHTML;
    }

    /**
     * Chooses the description builder by the item's runtime class. Anything that is neither a
     * combo meal nor a discount is cast to OrderItem, so any other implementation throws
     * ClassCastException here.
     */
    private CharSequence getSpannedDescription(OrderItemInterface item) {
        if (item instanceof OrderComboMeal) {
            return getComboMealDescription((OrderComboMeal) item);
        } else if (item instanceof OrderDiscount) {
            return getOrderDiscountItemDescription((OrderDiscount) item);
        } else {
            return getOrderItemDescription((OrderItem) item, false, true);
        }
    }

    /**
     * Builds the spoken description from up to three parts (price level, modifiers, comment), each
     * present only when the item has that data. A ":" goes before the second and third parts only
     * once the text so far is longer than one character. Items other than OrderItem get an empty
     * string.
     */
    private CharSequence getSpannedContentDescription(OrderItemInterface item) {
        CharSequence spanStr = "";
        if (item instanceof OrderItem) {
            OrderItem orderItem = ((OrderItem) item);
            if (!TextUtils.isEmpty(orderItem.getPriceLevel().getTranslatedName())) {
                spanStr = TextUtils.concat(spanStr, AccessibilityHandler.get().getCallback().getReceiptInfoItemPriceLevel());
            }
            if (!ArrayUtils.isEmpty(orderItem.getModifiers())) {
                spanStr = TextUtils.concat(spanStr, spanStr.length() > 1 ? ":" : "", AccessibilityHandler.get().getCallback().getReceiptInfoItemModifier());
            }
            if (!TextUtils.isEmpty(orderItem.getComment())) {
                spanStr = TextUtils.concat(spanStr, spanStr.length() > 1 ? ":" : "", AccessibilityHandler.get().getCallback().getReceiptInfoItemComment());
            }
        }
        return spanStr;
    }

    /**
     * Lists each item of the combo on its own line with a bold name and no price level, greys the
     * whole block, then trim drops the leading newline. An empty combo yields an empty string.
     */
    private CharSequence getComboMealDescription(OrderComboMeal comboMeal) {
        CharSequence spanStr = "";
        for (OrderItem item : comboMeal.getOrderItems()) {
            spanStr = TextUtils.concat(spanStr, "\n", getOrderItemDescription(item, true, false));
        }
        SpannableString spannable = new SpannableString(spanStr);
        spannable.setSpan(new ForegroundColorSpan(ResourceManager.getFontDefaultColor60(context)), 0, spanStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return trim(spannable);
    }

    /**
     * showName adds the bold item name first. showPriceLevel adds the translated price level, on a
     * new line only when the name came before it. Each modifier starts a new line only when its
     * translated name is non-empty, and a positive price is added in parentheses, so a nameless
     * priced modifier joins the previous line.
     */
    private CharSequence getOrderItemDescription(OrderItem orderItem, boolean showName, boolean showPriceLevel) {
        CharSequence spanStr = "";
        if (showName) {
            SpannableString nameString = new SpannableString(orderItem.getName());
            nameString.setSpan(new CustomTypefaceSpan(TypefaceProvider.getTypeFace(context, Font.BODY_BOLD)), 0, nameString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanStr = TextUtils.concat(nameString);
        }

        if (showPriceLevel && !TextUtils.isEmpty(orderItem.getPriceLevel().getTranslatedName())) {
            spanStr = TextUtils.concat(spanStr, showName ? "\n" : "", orderItem.getPriceLevel().getTranslatedName());
        }

        for (Modifier modifier : orderItem.getModifiers()) {
            int price = modifier.getPrice();
            CharSequence modifierStr = TextUtils.concat("",
                    modifier.getTranslatedName().isEmpty() ? "" : "\n",
                    modifier.getTranslatedName(),
                    price > 0 ? String.format(" (%s)", CurrencyUtils.getFormattedLocalizedCurrency(price, context, orderReceipt.getVenueInfo())) : ""
            );
            if (!modifier.isRefunded()) {
                spanStr = TextUtils.concat(spanStr, modifierStr);
            } else {
                // refunded modifiers are struck through and faded
                SpannableString modifierRefundString = new SpannableString(modifierStr);
                modifierRefundString.setSpan(new StrikethroughSpan(), 0, modifierStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // setAlphaComponent replaces the color's own alpha with 51, on the 0 to 255 scale
                // it takes.
                modifierRefundString.setSpan(
                        new ForegroundColorSpan(ColorUtils.setAlphaComponent(ResourceManager.getFontDefaultColor80(context), 51)),
                        0,
                        modifierStr.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                spanStr = TextUtils.concat(spanStr, modifierRefundString);
            }
        }

        // The item comment goes on its own line, wrapped in double quotes. Example: the comment no
        // onions becomes "no onions" with the quotes.
        if (orderItem.getComment() != null && !orderItem.getComment().isEmpty()) {
            spanStr = TextUtils.concat(spanStr, "\n", String.format("\"%s\"", orderItem.getComment()));
        }

        // The grey color covers everything built above. trim then removes the leading newline that
        // the first appended part usually brings.
        SpannableString spannable = new SpannableString(spanStr);
        spannable.setSpan(new ForegroundColorSpan(ResourceManager.getFontDefaultColor60(context)), 0, spanStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return trim(spannable);
    }

    /**
     * For each combo meal and then each menu item of the discount, adds a line with the formatted
     * name, followed by that item's details on the next lines when they are non-empty. Combo meals
     * always come before plain items. Empty details add no extra newline.
     */
    private CharSequence getOrderDiscountItemDescription(OrderDiscount orderItem) {
        CharSequence spanStr = "";
        for (OrderComboMeal item : orderItem.getComboMeals()) {
            CharSequence discountObejectName = spanDiscountObjectName(item);
            // getComboMealDescription is evaluated twice per combo, once to test its length and
            // once for its text.
            spanStr = TextUtils.concat(
                    spanStr,
                    "\n",
                    discountObejectName,
                    getComboMealDescription(item).length() > 0 ? "\n" : "",
                    getComboMealDescription(item));
        }
        for (OrderItem item : orderItem.getMenuItems()) {
            spanStr = TextUtils.concat(
                    spanStr,
                    "\n",
                    spanDiscountObjectName(item),
                    getOrderItemDescription(item, false, false).length() > 0 ? "\n" : "",
                    getOrderItemDescription(item, false, false));
        }

        return trim(spanStr);
    }

    // Bolds the part of the formatted name between the sparkle markers
    private CharSequence spanDiscountObjectName(OrderItemInterface item) {
        // Formats the item name into the resource pattern and looks for the sparkles marker. The
        // bold, default-color span starts at the first marker's index and ends at the last
        // marker's index, so it covers the first marker and the text after it, but not the last
        // marker. Without a marker, the whole string gets the span.
        String discountName = String.format(context.getString(R.string.discount_name_inside_sparkles_format), item.getName());
        int start = 0;
        if (discountName.contains(context.getString(R.string.misc_sparkles))) {
            start = discountName.indexOf(context.getString(R.string.misc_sparkles));
        }
        int end = discountName.length();
        if (discountName.contains(context.getString(R.string.misc_sparkles))) {
            end = discountName.lastIndexOf(context.getString(R.string.misc_sparkles));
        }
        SpannableString string = new SpannableString(discountName);
        string.setSpan(new CustomTypefaceSpan(TypefaceProvider.getTypeFace(context, Font.BODY_BOLD)),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(new ForegroundColorSpan(ResourceManager.getFontDefaultColor(context)),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return string;
    }

    // Removes a single leading and a single trailing line break
    private CharSequence trim(CharSequence s) {
        // Removes at most one newline from each end, working on any CharSequence so existing spans
        // survive. Example: "\n\nA\n" becomes "\nA".
        if (s.length() > 0 && s.charAt(0) == '\n') {
            s = s.subSequence(1, s.length());
        }
        if (s.length() > 0 && s.charAt(s.length() - 1) == '\n') {
            s = s.subSequence(0, s.length() - 1);
        }
        return s;
    }

    /**
     * Picks the payment title in order: no method type gives an empty title, a zero total gives
     * the zero-amount text, non-card methods show their type name on one ellipsized line, and
     * cards show the brand with the last four digits. Example: a card of unknown brand ending 1234
     * reads " (1234)".
     */
    private void handlePaymentInf(SectionView paymentInf) {
        PaymentMethod.Type type = orderReceipt.getPaymentInfo().getPaymentMethodType();
        paymentInf.setTitleTextAllCaps(false);
        paymentInf.setTitleContentDescription(AccessibilityHandler.get().getCallback().getReceiptInfoCardInfo());
        paymentInf.setContentDescription(AccessibilityHandler.get().getCallback().getReceiptInfoTableFooterView());
        // Replaces the view's params on every bind with full width and wrapped height.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paymentInf.setLayoutParams(layoutParams);
        if (type == null) {
            paymentInf.setTitle("");
        } else if (orderReceipt.getTotal() == 0) {
            paymentInf.setTitle(resources.getString("zero_amount_order"));
        } else if (PaymentMethod.isNonCreditCardPaymentMethod(type)) {
            paymentInf.setTitleNumberOfLines(1);
            paymentInf.setTitleEllipsize();
            paymentInf.setTitle(type.getTypeName());
        } else {
            CardType cardType = CardType.getCardType(type);
            paymentInf.setTitle(String.format("%s %s", cardType != null ? cardType.name : "", "(" + orderReceipt.getPaymentInfo().getLastFourDigits() + ")"));
        }
        // The venue's tax number is shown under the payment title.
        paymentInf.setDescription(orderReceipt.getVenueInfo().getTaxNumber());
        paymentInf.setDescriptionContentDescription(AccessibilityHandler.get().getCallback().getReceiptInfoTaxNumber());
        paymentInf.setDividerStyle(2);
    }

    /**
     * Reads the discount card stored on this row's Data entry, which getData set from the sorted
     * card list.
     */
    private void handleDiscountCardInfo(SectionView discountCardInfo, int position) {
        DiscountCardType discountCard = data.get(position).discountCard;
        discountCardInfo.setContentDescription(AccessibilityHandler.get().getCallback().getReceiptInfoDiscountCardCell());
        discountCardInfo.setTitleTextAllCaps(false);
        discountCardInfo.setTitleContentDescription(AccessibilityHandler.get().getCallback().getReceiptInfoDiscountCardType());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        discountCardInfo.setLayoutParams(layoutParams);
        discountCardInfo.setTitle(discountCard.getName());
        discountCardInfo.setDescription(discountCard.getFirstFieldValue());
        discountCardInfo.setDescriptionContentDescription(AccessibilityHandler.get().getCallback().getReceiptInfoDiscountCardValue());
        discountCardInfo.setDividerStyle(2);
    }

    @Override
    public int getItemCount() {
        // Guards against null, though the constructor fills data before RecyclerView can ask.
        return data == null ? 0 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the enum's int code; onCreateViewHolder maps it back with toViewType.
        return data.get(position).viewType.toInt();
    }

    /**
     * Rebuilds the rows and tells RecyclerView that every row may have changed, so all visible
     * rows rebind.
     */
    public void notifyCustomDataSetChanged(Receipt orderInfo) {
        updateData(orderInfo);
        notifyDataSetChanged();
    }

    /**
     * A null receipt keeps the current one, but the rows are still rebuilt. This method alone does
     * not notify RecyclerView, so callers must do that.
     */
    public void updateData(Receipt orderInfo) {
        if (orderInfo != null) {
            orderReceipt = orderInfo;
        }
        data = getData();
    }

    /**
     * List order is screen order: venue header, catering details, delivery or foodspot address,
     * line items, loyalty, subtotal, total, price per person, subsidy pair, cancel button,
     * payment, then discount cards.
     */
    private List<Data> getData() {
        List<Data> list = new ArrayList<>();

        list.add(new Data(ViewType.RESTAURANT_INFO));
        // Catering delivery gets both the catering details and the delivery address rows; catering
        // pickup gets only the details.
        if (orderReceipt.getOrderType() == OrderType.Type.CATERING_DELIVERY || orderReceipt.getOrderType() == OrderType.Type.CATERING_PICKUP) {
            list.add(new Data(ViewType.CATERING_DELIVERY_DETAILS));
        }
        if (orderReceipt.getOrderType() == OrderType.Type.DELIVERY || orderReceipt.getOrderType() == OrderType.Type.CATERING_DELIVERY) {
            list.add(new Data(ViewType.DELIVERY_INFO));
        }
        if (orderReceipt.getOrderType() == OrderType.Type.FOODSPOT) {
            list.add(new Data(ViewType.FOODSPOT_INFO));
        }
        for (OrderItemInterface orderItem : orderReceipt.getOrderItems()) {
            list.add(new Data(ViewType.ITEM).setOrderItem(orderItem));
        }
        // The loyalty row is listed on the same test that handleLoyaltyInfo uses to hide it.
        if (!hasNotLoyaltyInfo()) {
            list.add(new Data(ViewType.LOYALTY_INFO));
        }
        list.add(new Data(ViewType.SUBTOTAL));
        list.add(new Data(ViewType.TOTAL));
        if (orderReceipt.getOrderType() == OrderType.Type.CATERING_DELIVERY || orderReceipt.getOrderType() == OrderType.Type.CATERING_PICKUP) {
            list.add(new Data(ViewType.PRICE_PER_PERSON));
        }
        if (orderReceipt.getSubsidy() > 0) {
            list.add(new Data(ViewType.SUBSIDY));
            list.add(new Data(ViewType.SUBSIDY_TOTAL));
        }
        // The cancel row is added only when the receipt allows cancelling and OrderUtil still
        // allows it at build time. updateUI rechecks on every bind.
        if (orderReceipt.isAbleToCancel()) {
            if (OrderUtil.orderCanBeCanceled(orderReceipt.getStatus(), orderReceipt.getCancelUntil())) {
                list.add(new Data(ViewType.CANCEL_ORDER));
            }
        }
        list.add(new Data(ViewType.PAYMENT_INFO));
        // Each discount card in the receipt's sorted list gets its own row, after the payment row.
        List<DiscountCardType> sortedDiscountCardsList = orderReceipt.getDiscountCardsSorted();
        if (!CollectionUtils.isEmpty(sortedDiscountCardsList)) {
            for (DiscountCardType discountCard : sortedDiscountCardsList) {
                list.add(new Data(ViewType.DISCOUNT_CARD).setDiscountCard(discountCard));
            }
        }

        return list;
    }

    /**
     * Row kinds with fixed int codes that RecyclerView uses as view types. Codes must stay unique,
     * because toViewType returns the first match.
     */
    private enum ViewType {
        RESTAURANT_INFO(0),
        ITEM(1),
        SUBTOTAL(2),
        TOTAL(3),
        PAYMENT_INFO(4),
        DELIVERY_INFO(5),
        CANCEL_ORDER(6),
        FOODSPOT_INFO(7),
        LOYALTY_INFO(8),
        SUBSIDY(9),
        SUBSIDY_TOTAL(10),
        DISCOUNT_CARD(11),
        CATERING_DELIVERY_DETAILS(12),
        PRICE_PER_PERSON(13);

        int type;

        ViewType(int type) {
            this.type = type;
        }

        public int toInt() {
            return type;
        }

        /**
         * Scans all constants in turn and returns null for a code that no constant has.
         */
        public static ViewType toViewType(int type) {
            for (ViewType t : values()) {
                if (t.type == type) {
                    return t;
                }
            }
            return null;
        }

        /**
         * Builds the view class that each bind method casts to. hasNotLoyaltyInfo is read when the
         * view is created, so it shapes only new views, not recycled ones.
         */
        public View toView(Context context, boolean hasNotLoyaltyInfo) {
            switch (this) {
                case ITEM: {
                    CountView countView = new CountView(context);
                    countView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    countView.setDividerStyle(2);
                    return countView;
                }
                case RESTAURANT_INFO: {
                    // The venue header gets a bottom margin of margin_8.
                    DefaultVenueView defaultVenueView = new DefaultVenueView(context);
                    defaultVenueView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    ((RecyclerView.LayoutParams) (defaultVenueView.getLayoutParams())).setMargins(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.margin_8));
                    defaultVenueView.setDividerStyle(2);
                    return defaultVenueView;
                }
                case SUBSIDY:
                case SUBTOTAL: {
                    SummaryView summaryView = new SummaryView(context, 1);
                    summaryView.setBackgroundColor(ResourceManager.getBackgroundDefault(context));
                    summaryView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Without a loyalty row, subtotal and subsidy views take a top margin of
                    // margin_8; with one, the loyalty view carries that top margin instead.
                    if (hasNotLoyaltyInfo) {
                        ((RecyclerView.LayoutParams) (summaryView.getLayoutParams())).setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.margin_8), 0, 0);
                    }
                    return summaryView;
                }
                case TOTAL: {
                    SummaryView summaryView = new SummaryView(context, 0);
                    summaryView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    return summaryView;
                }
                case PAYMENT_INFO:
                case DISCOUNT_CARD: {
                    // Payment and discount card rows share the same SectionView; their bind
                    // methods set its layout params.
                    return new SectionView(context, 0);
                }
                case DELIVERY_INFO:
                case FOODSPOT_INFO: {
                    // Child order matters: AddressInfoViewHolder reads child 0 as the SectionView
                    // title and child 1 as the SmallHeadingView.
                    LinearLayout addressInfoContainer = new LinearLayout(context);
                    addressInfoContainer.setOrientation(LinearLayout.VERTICAL);
                    addressInfoContainer.setBackgroundColor(ResourceManager.getBackgroundDefault(context));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.margin_8);
                    addressInfoContainer.setLayoutParams(layoutParams);

                    SectionView sectionTitle = new SectionView(context, 0);
                    sectionTitle.setDividerStyle(1);

                    SmallHeadingView deliveryInfo = new SmallHeadingView(context);
                    int paddingHorizontal = context.getResources().getDimensionPixelSize(R.dimen.margin_24);
                    deliveryInfo.setPadding(paddingHorizontal, context.getResources().getDimensionPixelSize(R.dimen.margin_5), paddingHorizontal, 0);
                    deliveryInfo.setDividerStyle(2);
                    deliveryInfo.setBackgroundColor(ResourceManager.getBackgroundDefault(context));

                    addressInfoContainer.addView(sectionTitle);
                    addressInfoContainer.addView(deliveryInfo);
                    return addressInfoContainer;
                }
                case CATERING_DELIVERY_DETAILS: {
                    // Builds a single-child container; CateringDeliveryInfoViewHolder reads child
                    // 0 as its SmallHeadingView.
                    LinearLayout deliveryCateringInfoContainer = new LinearLayout(context);
                    deliveryCateringInfoContainer.setOrientation(LinearLayout.VERTICAL);
                    deliveryCateringInfoContainer.setBackgroundColor(ResourceManager.getBackgroundDefault(context));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.margin_8);
                    deliveryCateringInfoContainer.setLayoutParams(layoutParams);

                    SmallHeadingView deliveryCateringInfo = new SmallHeadingView(context);
                    int paddingHorizontal = context.getResources().getDimensionPixelSize(R.dimen.margin_24);
                    deliveryCateringInfo.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
                    deliveryCateringInfo.setDividerStyle(2);
                    deliveryCateringInfo.setBackgroundColor(ResourceManager.getBackgroundDefault(context));

                    deliveryCateringInfoContainer.addView(deliveryCateringInfo);
                    return deliveryCateringInfoContainer;
                }
                case CANCEL_ORDER: {
                    return new CancelOrderView(context);
                }
                case LOYALTY_INFO: {
                    LoyaltyReceiptItem loyaltyReceiptItem = new LoyaltyReceiptItem(context);
                    loyaltyReceiptItem.setBackgroundColor(ResourceManager.getBackgroundDefault(context));
                    loyaltyReceiptItem.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    ((RecyclerView.LayoutParams) (loyaltyReceiptItem.getLayoutParams())).setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.margin_8), 0, 0);
                    return loyaltyReceiptItem;
                }
                case SUBSIDY_TOTAL: {
                    SummaryView summaryView = new SummaryView(context, 0);
                    summaryView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    return summaryView;
                }
                case PRICE_PER_PERSON: {
                    SummaryView summaryView = new SummaryView(context, 1);
                    int paddingHorizontal = context.getResources().getDimensionPixelSize(R.dimen.margin_24);
                    // Top padding uses margin_5 and bottom padding uses margin_24, while left and
                    // right stay zero.
                    summaryView.setPadding(0, context.getResources().getDimensionPixelSize(R.dimen.margin_5), 0, paddingHorizontal);
                    summaryView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    summaryView.setBackgroundColor(ResourceManager.getBackgroundDefault(context));
                    return summaryView;
                }
            }
            // Every constant has a case above, so this line is reached by none of them.
            return new View(context);
        }
    }

    /**
     * Base holder for rows with no extra state; they are filled through itemView.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Wraps the two-child address container and forwards titles and accessibility labels to its
     * section title or its heading child.
     */
    class AddressInfoViewHolder extends ViewHolder {
        private SectionView sectionTitle;
        private SmallHeadingView heading;

        /**
         * The casts assume the layout that toView builds for DELIVERY_INFO and FOODSPOT_INFO; any
         * other layout throws ClassCastException.
         */
        AddressInfoViewHolder(View itemView) {
            super(itemView);
            LinearLayout container = (LinearLayout) itemView;
            sectionTitle = (SectionView) container.getChildAt(0);
            heading = (SmallHeadingView) container.getChildAt(1);
        }

        void setSectionTitle(String title) {
            sectionTitle.setTitle(title);
        }

        void setTitle(String title) {
            heading.setTitle(title);
        }

        void setInfo(String info) {
            heading.setDescription(info);
        }

        void setContentDescription(String contentDescription) {
            sectionTitle.setContentDescription(contentDescription);
        }

        void setTitleContentDescription(String contentDescription) {
            sectionTitle.setTitleContentDescription(contentDescription);
        }

        void setHeadingContentDescription(String contentDescription) {
            heading.setContentDescription(contentDescription);
        }

        void setHeadingTitleContentDescription(String contentDescription) {
            heading.setTitleContentDescription(contentDescription);
        }

        void setHeadingParagraphContentDescription(String contentDescription) {
            heading.setDescriptionContentDescription(contentDescription);
        }
    }

    /**
     * Wraps the catering container and forwards calls to its only SmallHeadingView.
     */
    class CateringDeliveryInfoViewHolder extends ViewHolder {
        private SmallHeadingView heading;

        CateringDeliveryInfoViewHolder(View itemView) {
            super(itemView);
            LinearLayout container = (LinearLayout) itemView;
            heading = (SmallHeadingView) container.getChildAt(0);
        }

        void setTitle(String title) {
            heading.setTitle(title);
        }

        void setInfo(String info) {
            heading.setDescription(info);
        }

        void setHeadingContentDescription(String contentDescription) {
            heading.setContentDescription(contentDescription);
        }
    }

    /**
     * Inner holder for the cancel button that reads orderReceipt and listener from the adapter
     * instance.
     */
    public class CancelOrderViewHolder extends ViewHolder {
        CancelOrderViewHolder(View itemView) {
            super(itemView);
            // setup runs once per holder, with the uuid and deadline of the receipt current when
            // the holder is created.
            if (itemView instanceof CancelOrderView) {
                ((CancelOrderView) itemView).setup(
                        orderReceipt.getUuid(),
                        orderReceipt.getCancelUntil(),
                        listener
                );
            }
        }

        /**
         * Recomputes whether the order can be cancelled from the given receipt's status and
         * deadline. A row that no longer can is set to GONE; otherwise the shown deadline is
         * refreshed.
         */
        public void updateUI(Receipt orderInfo) {
            boolean canBeCanceled = OrderUtil.orderCanBeCanceled(orderInfo.getStatus(), orderInfo.getCancelUntil());
            itemView.setVisibility(canBeCanceled ? View.VISIBLE : View.GONE);
            itemView.setContentDescription(AccessibilityHandler.get().getCallback().getReceiptInfoCancelOrderCell());
            if (canBeCanceled) {
                ((CancelOrderView) itemView).updateCancelDate(orderInfo.getCancelUntil());
            }
        }

        /**
         * Maps true to VISIBLE and false to GONE.
         */
        public void setVisibility(boolean isVisible) {
            if (isVisible) {
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One row of the list: its type, plus the order item for ITEM rows or the discount card for
     * DISCOUNT_CARD rows; the other fields stay null.
     */
    private class Data {
        private ViewType viewType;
        private OrderItemInterface orderItem;
        private DiscountCardType discountCard;

        public Data(ViewType viewType) {
            this.viewType = viewType;
        }

        /**
         * Returns this so getData can chain it onto the constructor.
         */
        public Data setOrderItem(OrderItemInterface orderItem) {
            this.orderItem = orderItem;
            return this;
        }

        public Data setDiscountCard(DiscountCardType discountCard) {
            this.discountCard = discountCard;
            return this;
        }
    }
}
