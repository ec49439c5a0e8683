/*
 * Supplies the spoken descriptions that UI components request through AccessibilityCallback, from
 * one process-wide instance. init builds that instance around a Context, and get returns it; get
 * returns null until init has run. Descriptions come from two sources. Most come from Android
 * string resources looked up by id, with optional format arguments. The order-type cells instead
 * use keys in the SDK's StringResourceManager. Some overrides need no lookup at all: they return
 * the caller's value unchanged, a constant empty string, or null.
 */
package com.dorrifen.menuwhite.accessibility;

import android.content.Context;

import androidx.annotation.StringRes;

import com.dorrifen.menuwhite.R;
import com.dorrifen.sdk.resources.StringResourceManager;
import com.dorrifen.sdk.resources.StringResourceParameter;

/**
 * Provides accessibility descriptions for UI components through {@link AccessibilityCallback}.
 */
class AccessibilityContent implements AccessibilityCallback {

    /**
     * Replaced on every init call and read through get, both synchronized on the class.
     */
    private static AccessibilityContent instance;
    /**
     * Taken from StringResourceManager.get() once, when init constructs the instance.
     */
    private StringResourceManager resourceManager = StringResourceManager.get();
    /**
     * Used only by the resource-id getString overload; keyed lookups go through resourceManager.
     */
    private final Context context;

    private AccessibilityContent(Context context) {
        this.context = context;
    }

    /**
     * Each call builds a new instance, so any later get returns one bound to the newest context
     * and the old instance is dropped.
     */
    static synchronized void init(Context context) {
        instance = new AccessibilityContent(context);
    }

    static synchronized AccessibilityContent get() {
        return instance;
    }

    /**
     * Returns this same object; callers get the interface view of the singleton.
     */
    synchronized AccessibilityCallback getAccessibilityCallback() {
        return this;
    }

    @Override
    public String getNavigationCloseButton() {
        // The close button shares the back-navigation description with the filter overlay close
        // button further down.
        return getString(R.string.content_desription_back);
    }

    @Override
    public String getNavigationInfoButton() {
        return getString(R.string.content_desription_restauran_info);
    }

    @Override
    public String getRegistrationEmailClearButton() {
        // Every clear button for a text field reuses this one generic clear-text resource, so
        // changing it changes them all.
        return getString(R.string.content_desription_clear_text);
    }

    @Override
    public String getRegistrationPhoneClearButton() {
        return getString(R.string.content_desription_clear_text);
    }

    @Override
    public String getAdditionalDataForSocialAuthEmailInputClearButton() {
        return getString(R.string.content_desription_clear_text);
    }

    @Override
    public String getAdditionalDataForSocialAuthPhoneNumberClearButton() {
        return getString(R.string.content_desription_clear_text);
    }

    @Override
    public String getStoreFinderMapCenterButton() {
        // The same locate-me resource also serves the map centre and delivery refine-location
        // buttons.
        return getString(R.string.content_desription_locate_me);
    }

    @Override
    public String getStoreFinderSwitchToListButton() {
        return getString(R.string.content_description_switch_to_list);
    }

    @Override
    public String getStoreFinderSwitchToMapButton() {
        return getString(R.string.content_description_switch_to_map);
    }

    @Override
    public String getStoreFinderFilterTab(String label) {
        // The tab label is inserted as the format argument of the tab resource, so the spoken text
        // names the tab.
        return getString(R.string.content_description_tab, label);
    }

    @Override
    public String getScanCardButton() {
        return getString(R.string.content_desription_scan_card);
    }

    @Override
    public String getClearCardButton() {
        return getString(R.string.content_description_clear_card_number);
    }

    @Override
    public String getDirectoryVenueMapButton() {
        return getString(R.string.content_desription_map_icon);
    }

    @Override
    public String getAccountFirstNameClearButton() {
        return getString(R.string.content_desription_clear_text);
    }

    @Override
    public String getAccountLastNameClearButton() {
        return getString(R.string.content_desription_clear_text);
    }

    @Override
    public String getAccountPhoneClearButton() {
        return getString(R.string.content_desription_clear_text);
    }

    @Override
    public String getMapCloseButton() {
        return getString(R.string.content_desription_close_map);
    }

    @Override
    public String getMapCenterButton() {
        return getString(R.string.content_desription_locate_me);
    }

    @Override
    public String getOrderTypeDineInCell() {
        // Two keyed strings are joined with a comma and a space, e.g. "A" and "B" give "A, B". The
        // same pattern is used for the quick-service and takeout cells.
        final String dineIn = getString("dine_in_fs");
        final String description = getString("dine_in_fs_info");
        return String.join(", ", dineIn, description);
    }

    @Override
    public String getOrderTypeDineInQuickServiceCell() {
        final String dineIn = getString("dine_in_qs");
        final String description = getString("dine_in_qs_info");
        return String.join(", ", dineIn, description);
    }

    @Override
    public String getOrderTypeTakeoutCell() {
        final String takeout = getString("takeout");
        final String description = getString("order_is_packed_for_outside");
        return String.join(", ", takeout, description);
    }

    @Override
    public String getOrderTypeInVenueTakeoutCell() {
        // Only the title key is read here; unlike the cells above, no description is appended.
        return getString("order_type_in_restaurant");
    }

    @Override
    public String getOrderTypeCurbsideTakeoutCell() {
        return getString("order_type_curbside");
    }

    @Override
    public String getOrderTypeNumberInputClearButton() {
        return getString(R.string.content_desription_clear_text);
    }

    @Override
    public String getItemQuantityPlusButton() {
        // Item and combo quantity buttons share the plus and minus resources.
        return getString(R.string.content_desription_plus);
    }

    @Override
    public String getItemQuantityMinusButton() {
        return getString(R.string.content_desription_minus);
    }

    @Override
    public String getComboQuantityPlusButton() {
        return getString(R.string.content_desription_plus);
    }

    @Override
    public String getComboQuantityMinusButton() {
        return getString(R.string.content_desription_minus);
    }

    @Override
    public String getDeliveryAddressClearButton() {
        return getString(R.string.content_desription_clear_text);
    }

    @Override
    public String getDeliveryStreetClearButton() {
        return getString(R.string.content_desription_clear_text);
    }

    @Override
    public String getDeliveryBuildingClearButton() {
        return getString(R.string.content_desription_clear_text);
    }

    @Override
    public String getDeliveryApartmentClearButton() {
        return getString(R.string.content_desription_clear_text);
    }

    @Override
    public String getDeliveryInstructionsClearButton() {
        return getString(R.string.content_desription_clear_text);
    }

    @Override
    public String getDeliveryCityClearButton() {
        return getString(R.string.content_desription_clear_text);
    }

    @Override
    public String getDeliveryProvinceClearButton() {
        return getString(R.string.content_desription_clear_text);
    }

    @Override
    public String getDeliveryRefineLocationButton() {
        return getString(R.string.content_desription_locate_me);
    }

    @Override
    public String getVehicleBrandAndModelClearButton() {
        return getString(R.string.content_desription_clear_text);
    }

    @Override
    public String getVehicleColorClearButton() {
        return getString(R.string.content_desription_clear_text);
    }

    @Override
    public String getVehicleLicencePlateClearButton() {
        return getString(R.string.content_desription_clear_text);
    }

    @Override
    public String getFilterOverlayCloseButton() {
        return getString(R.string.content_desription_back);
    }

    @Override
    public String getEmailUpdateClearButton() {
        return getString(R.string.content_desription_clear_text);
    }

    @Override
    public String getPhoneUpdateClearButton() {
        return getString(R.string.content_desription_clear_text);
    }

    @Override
    public String getDiscountCardInputClearButton() {
        return getString(R.string.content_desription_clear_text);
    }

    @Override
    public String getDialogRoleDescription() {
        // Describes the component's role, not its content.
        return getString(R.string.content_description_dialog_component_role);
    }

    @Override
    public String getSelectedStateDescription() {
        // Delegates to the one-argument form with an empty argument, so both forms use the same
        // selected-state format resource.
        return getSelectedStateDescription("");
    }

    @Override
    public String getSelectedStateDescription(String value) {
        return getString(R.string.content_description_selected, value);
    }

    @Override
    public String getOrderTypePickupTimeLabel() {
        // Returns a constant with no resource lookup; the three overrides that follow do the same.
        return "";
    }

    @Override
    public String getOrderTypeAsapLabel() {
        return "";
    }

    @Override
    public String getDeliveryConfigurationAddressTitle() {
        return "";
    }

    @Override
    public String getDeliveryConfigurationAddressDescription() {
        return "";
    }

    @Override
    public String getCalendarArrowPrevious() {
        // The calendar arrows and weekday names each map to their own resource.
        return getString(R.string.content_calendar_component_arrow_previous_month);
    }

    @Override
    public String getCalendarArrowNext() {
        return getString(R.string.content_calendar_component_arrow_next_month);
    }

    @Override
    public String getCalendarMonday() {
        return getString(R.string.content_calendar_component_monday);
    }

    @Override
    public String getCalendarTuesday() {
        return getString(R.string.content_calendar_component_tuesday);
    }

    @Override
    public String getCalendarWednesday() {
        return getString(R.string.content_calendar_component_wednesday);
    }

    @Override
    public String getCalendarThursday() {
        return getString(R.string.content_calendar_component_thursday);
    }

    @Override
    public String getCalendarFriday() {
        return getString(R.string.content_calendar_component_friday);
    }

    @Override
    public String getCalendarSaturday() {
        return getString(R.string.content_calendar_component_saturday);
    }

    @Override
    public String getCalendarSunday() {
        return getString(R.string.content_calendar_component_sunday);
    }

    private String getString(@StringRes int id, String... args) {
        // The cast passes each string as its own format argument; with no arguments the resource
        // is formatted with an empty argument list.
        return context.getResources().getString(id, (Object[]) args);
    }

    private String getString(String key, StringResourceParameter... parameters) {
        // Keyed lookup through the SDK manager; the order-type methods call it with no parameters.
        return resourceManager.getString(key, parameters);
    }

    @Override
    public String getBaseTitleValue(String value) {
        // Returns the value as given, adding no wording; the other value-taking overrides below do
        // the same.
        return value;
    }

    @Override
    public String getCurrentPasswordShowHideButton() {
        // Returns null rather than a description; the new and repeat password toggles below do the
        // same.
        return null;
    }

    @Override
    public String getDeliveryCateringEventDetails(String value) {
        return value;
    }

    @Override
    public String getDeliveryCateringPricePerPerson(String value) {
        return value;
    }

    @Override
    public String getDeliveryConfigurationAddressAsapTime(String value) {
        return value;
    }

    @Override
    public String getDeliveryConfigurationAddressCell(String value) {
        return value;
    }

    @Override
    public String getDeliveryConfigurationAddressTimeCell(String value) {
        return value;
    }

    @Override
    public String getFilterOverlayTag(String value) {
        return value;
    }

    /**
     * Passes the address text through unchanged.
     */
    @Override
    public String getFoodspotAddressLabel(String value) {
        return value;
    }

    @Override
    public String getFoodspotSelectedTimeLabel(String value) {
        return value;
    }

    @Override
    public String getNewPasswordShowHideButton() {
        return null;
    }

    @Override
    public String getOrderTypeAsapCell(String value) {
        return value;
    }

    @Override
    public String getOrderTypePickupTimeCell(String value) {
        return value;
    }

    @Override
    public String getOrderingInAdvanceLabel(String value) {
        return value;
    }

    @Override
    public String getRepeatNewPasswordShowHideButton() {
        return null;
    }

    @Override
    public String getSortOverlayNameLabel(String value) {
        // Last pass-through override; the spoken text is exactly the caller's value.
        return value;
    }

}
