/*
 * Hands out fixed string identifiers, named after screen elements such as tab bar items,
 * permission prompts, registration fields, payment cells, receipt lines, checkout rows, loyalty
 * cards and delivery forms. One shared instance is kept in a static field: init() creates it,
 * get() returns it, and get() yields null until init() has run at least once.
 * getAccessibilityCallback() returns that same object typed as AccessibilityCallback, so callers
 * holding the interface and callers holding the class read identical values. Every String getter
 * returns a literal and reads no field, so the getters need no locking and can be called in any
 * order once an instance has been obtained.
 */
package com.dorrifen.menuwhite.accessibility;

class AccessibilityLocators implements AccessibilityCallback {

    /**
     * Holds the single shared instance. It is read only by get() and written only by init(), and
     * both are static synchronized methods, so a write is visible to later reads through the class
     * lock. It stays null until the first init() call.
     */
    private static AccessibilityLocators instance;

    /**
     * Builds a new instance on every call and overwrites the field. Calling init() twice therefore
     * replaces the object, and references obtained earlier keep pointing at the old one. Because
     * the getters carry no state, the old and new objects return equal strings.
     */
    static synchronized void init() {
        instance = new AccessibilityLocators();
    }

    /**
     * Returns whatever init() stored, or null if init() has not run. Callers that may run before
     * initialisation must handle the null case themselves, since nothing here creates an instance
     * lazily.
     */
    static synchronized AccessibilityLocators get() {
        return instance;
    }

    /**
     * Private, so init() is the only place in the class that constructs an instance. This keeps
     * the static field as the single point of creation. The constructor sets up nothing because
     * the class has no instance fields.
     */
    private AccessibilityLocators() {
    }

    /**
     * Returns this rather than a new object, so repeated calls give the same reference as get().
     * The synchronized modifier locks on the instance, not the class, so it does not wait on
     * init() or get().
     */
    synchronized AccessibilityCallback getAccessibilityCallback() {
        return this;
    }

    public String getTabBarHome(){
        return "tab_bar_home";
    }

    public String getTabBarOrder() {
        return "tab_bar_order";
    }

    public String getTabBarOffers() {
        return "tab_bar_offers";
    }

    public String getTabBarRewards(){
        return "tab_bar_rewards";
    }

    public String getTabBarDelivery(){
        return "tab_bar_delivery";
    }

    public String getTabBarProfile() {
        return "tab_bar_profile";
    }

    @Override
    public String getPermissionOnboardButton() {
        return "permission_onboarding_button";
    }

    @Override
    public String getPermissionLocationButton() {
        return "permission_location_button";
    }

    @Override
    public String getPermissionNotificationsButton() {
        return "permission_notifications_button";
    }

    /**
     * Although the name starts with getPermission, the value has no "permission_" prefix. A search
     * over values by that prefix would therefore miss this identifier.
     */
    @Override
    public String getPermissionUpdateRequiredButton() {
        return "update_required_button";
    }

    /**
     * Heading and description identifiers for each permission step. They follow one scheme,
     * permission_<step>_heading_title plus permission_<step>_heading_description, with onboarding
     * also having a paragraph label.
     */
    @Override
    public String getPermissionOnBoardingHeadingTitle() {
        return "permission_onboarding_heading_title";
    }

    @Override
    public String getPermissionOnBoardingHeadingDescription() {
        return "permission_onboarding_heading_description";
    }

    @Override
    public String getPermissionOnBoardingParagraphLabel() {
        return "permission_onboarding_paragraph_label";
    }

    @Override
    public String getPermissionLocationHeadingTitle() {
        return "permission_location_heading_title";
    }

    @Override
    public String getPermissionLocationHeadingDescription() {
        return "permission_location_heading_description";
    }

    /**
     * The internet step has a heading title and description but no button getter in this class,
     * unlike the location and notifications steps.
     */
    @Override
    public String getPermissionInternetHeadingTitle() {
        return "permission_internet_heading_title";
    }

    @Override
    public String getPermissionInternetHeadingDescription() {
        return "permission_internet_heading_description";
    }

    @Override
    public String getPermissionNotificationsHeadingTitle() {
        return "permission_notifications_heading_title";
    }

    @Override
    public String getPermissionNotificationsHeadingDescription() {
        return "permission_notifications_heading_description";
    }

    @Override
    public String getGdprOptInHeadingCell() {
        return "gdpr_optin_heading_cell";
    }

    @Override
    public String getGdprOptInHeadingTitle() {
        return "gdpr_optin_heading_title";
    }

    @Override
    public String getGdprOptInHeadingMessage() {
        return "gdpr_optin_heading_message";
    }

    @Override
    public String getGdprOptInButton() {
        return "gdpr_optin_button";
    }

    /**
     * Each consent row has three identifiers: switch, label and cell. Deals-and-promotions and
     * terms-and-privacy follow the same suffix order, so a new consent row would follow
     * gdpr_optin_<topic>_switch/_label/_cell.
     */
    @Override
    public String getGdprOptInDealsAndPromotionsSwitch() {
        return "gdpr_optin_deals_and_promotions_switch";
    }

    @Override
    public String getGdprOptInDealsAndPromotionsLabel() {
        return "gdpr_optin_deals_and_promotions_label";
    }

    @Override
    public String getGdprOptInDealsAndPromotionsCell() {
        return "gdpr_optin_deals_and_promotions_cell";
    }

    @Override
    public String getGdprOptInTermsAndPrivacySwitch() {
        return "gdpr_optin_terms_and_privacy_switch";
    }

    @Override
    public String getGdprOptInTermsAndPrivacyLabel() {
        return "gdpr_optin_terms_and_privacy_label";
    }

    @Override
    public String getGdprOptInTermsAndPrivacyCell() {
        return "gdpr_optin_terms_and_privacy_cell";
    }

    /**
     * "AddInfo" appears as "addinfo" in the value, again joined without an underscore. The
     * numbered labels use the spelled-out words "one" and "two", not digits.
     */
    @Override
    public String getGdprOptInAddInfoOneLabel() {
        return "gdpr_optin_addinfo_one_label";
    }

    @Override
    public String getGdprOptInAddInfoTwoLabel() {
        return "gdpr_optin_addinfo_two_label";
    }

    @Override
    public String getNavigationCloseButton() {
        return "navigation_close_button";
    }

    @Override
    public String getNavigationInfoButton() {
        return "navigation_info_button";
    }

    public String getHomeScreenNewsHeaderTitle() {
        return "home_screen_news_header_title";
    }

    public String getHomeScreenNewsCell() {
        return "home_screen_news_cell";
    }

    public String getHomeScreenNewsTitle() {
        return "home_screen_news_title";
    }

    public String getHomeScreenWelcomeTitle() {
        return "home_screen_welcome_title";
    }

    public String getHomeScreenCoupons() {
        return "home_screen_coupons";
    }

    public String getHomeScreenCouponsHeaderTitle() {
        return "home_screen_coupons_header_title";
    }

    /**
     * View-all links break the home_screen_ pattern: the value drops "screen".
     * getHomeScreenCouponsViewAllLink gives "home_coupons_view_all", not
     * home_screen_coupons_view_all_link.
     */
    public String getHomeScreenCouponsViewAllLink() {
        return "home_coupons_view_all";
    }

    public String getHomeScreenNearestTitle() {
        return "home_screen_nearest_title";
    }

    public String getHomeScreenNearestCell(){
        return "home_screen_nearest_cell";
    }

    /**
     * Here the name says Nearest but the value says "nearby", so the value cannot be inferred from
     * the method name.
     */
    public String getHomeScreenNearestViewAllLink() {
        return "home_nearby_view_all";
    }

    public String getHomeScreenCompactLoyaltyCardCell() {
        return "home_screen_compact_loyalty_card_cell";
    }

    /**
     * Text view component identifiers: one cell plus title, info and link children. The children's
     * values drop the "_label" suffix that the method names carry, e.g.
     * getHomeScreenTextViewComponentTitleLabel gives "home_screen_text_view_component_title".
     */
    public String getHomeScreenTextViewComponentCell() {
        return "home_screen_text_view_component_cell";
    }

    public String getHomeScreenTextViewComponentTitleLabel() {
        return "home_screen_text_view_component_title";
    }

    public String getHomeScreenTextViewComponentInfoLabel() {
        return "home_screen_text_view_component_info";
    }

    public String getHomeScreenTextViewComponentLinkLabel() {
        return "home_screen_text_view_component_link";
    }


    /**
     * Hero and heading components follow the home_screen_<component>_component_<part> scheme, with
     * "cell" for the container and a part name for the child.
     */
    public String getHomeScreenHeroComponentCell() {
        return "home_screen_hero_component_cell";
    }

    public String getHomeScreenHeroComponentButton() {
        return "home_screen_hero_component_button";
    }

    public String getHomeScreenHeadingComponentCell() {
        return "home_screen_heading_component_cell";
    }

    public String getHomeScreenHeadingComponentTitle() {
        return "home_screen_heading_component_title";
    }

    public String getHomeScreenHeadingComponentLink() {
        return "home_screen_heading_component_link";
    }

    /**
     * Offers, news and rewards view-all links share the shortened home_<section>_view_all form
     * used for coupons and nearby above.
     */
    public String getHomeScreenOffersViewAllLink() {
        return "home_offers_view_all";
    }

    public String getHomeScreenNewsViewAllLink() {
        return "home_news_view_all";
    }

    public String getHomeScreenRewardsViewAllLink() {
        return "home_rewards_view_all";
    }

    public String getHomeScreenOffersHeaderTitle() {
        return "home_screen_offers_header_title";
    }

    public String getHomeScreenRewardsHeaderTitle() {
        return "home_screen_rewards_header_title";
    }

    /**
     * The three "powered by" identifiers form a cell, a bare element and a label. The bare
     * "powered_by_menu" has no part suffix.
     */
    public String getPoweredByMenuHomeCell() {
        return "powered_by_menu_home_cell";
    }

    public String getPoweredByMenu() {
        return "powered_by_menu";
    }

    public String getPoweredByMenuLabel() {
        return "powered_by_menu_label";
    }

    /**
     * Orders tab identifiers with the "orders_screen_" prefix, covering nearby venues, section
     * headers, order type choices and order cards.
     */
    public String getOrdersScreenNearYouVenueCell() {
        return "orders_screen_near_you_venue_cell";
    }

    public String getOrdersScreenNearYouVenueName() {
        return "orders_screen_near_you_venue_name";
    }

    public String getOrdersScreenCustomerHeaderTitle(){
        return "orders_screen_customer_header_title";
    }

    public String getOrdersScreenNearestHeaderTitle() {
        return "orders_screen_nearest_header_title";
    }

    public String getOrdersScreenNearestHeaderCell() {
        return "orders_screen_nearest_header_cell";
    }

    public String getOrdersScreenOrderTypeDineIn() {
        return "orders_screen_order_type_dineIn";
    }

    public String getOrdersScreenOrderTypeTakeout() {
        return "orders_screen_order_type_takeout";
    }

    public String getOrdersScreenOrderTypeDelivery() {
        return "orders_screen_order_type_delivery";
    }

    public String getOrdersScreenOrderTypeFoodspot() {
        return "orders_screen_order_type_foodspot";
    }

    /**
     * Order card identifiers: a container followed by title and description children, using the
     * orders_screen_order_card base.
     */
    public String getOrdersScreenOrderCard() {
        return "orders_screen_order_card";
    }

    public String getOrdersScreenOrderCardTitle() {
        return "orders_screen_order_card_title";
    }

    public String getOrdersScreenOrderCardDescription() {
        return "orders_screen_order_card_description";
    }

    public String getOrdersScreenNearestViewAll() {
        return "orders_screen_nearest_view_all";
    }

    /**
     * Profile navigation entries, all with the "navigation_screen_" prefix. Some end in "_cell"
     * and others do not, so the suffix cannot be assumed.
     */
    public String getNavigationScreenPaymentMethods() {
        return "navigation_screen_payment_methods";
    }

    public String getNavigationScreenReceipts() {
        return "navigation_screen_receipts";
    }

    public String getNavigationScreenSettings() {
        return "navigation_screen_settings";
    }

    public String getNavigationScreenLoginAndRegister() {
        return "navigation_screen_login_and_register";
    }

    public String getNavigationScreenAccountCell() {
        return "navigation_screen_account_cell";
    }

    public String getNavigationScreenSocialsCell() {
        return "navigation_screen_socials_cell";
    }

    public String getNavigationScreenShareCell() {
        return "navigation_screen_share_cell";
    }

    public String getNavigationScreenContactCell() {
        return "navigation_screen_contact_cell";
    }

    public String getNavigationScreenFeedbackCell() {
        return "navigation_screen_feedback_cell";
    }

    /**
     * The name says Profile but the value uses the navigation_screen_ prefix, placing it with the
     * entries above.
     */
    public String getProfileAboutSectionTitle() {
        return "navigation_screen_about_section_title";
    }

    /**
     * These three methods have no "get" prefix, unlike every other String method in the class.
     * Callers must use these exact names, and JavaBeans-style introspection, which looks for get
     * prefixes, will not treat them as properties.
     */
    public String loginAndRegisterWithFacebookButton(){
        // "Facebook" in the method name is shortened to "fb" in the value.
        return "login_and_register_with_fb_button";
    }

    public String loginAndRegisterWithEmailButton(){
        return "login_and_register_with_email_button";
    }

    public String loginAndRegisterWithPhoneNumberButton(){
        return "login_and_register_with_phone_number_button";
    }

    /**
     * Registration input fields follow the pattern registration_<field>_input_field, _top_label,
     * _bottom_label and _clear_button. First and last name and password have no top label getter
     * in this class.
     */
    public String getRegistrationEmailInputField() {
        return "registration_email_input_field";
    }

    public String getRegistrationEmailTopLabel() {
        return "registration_email_top_label";
    }

    public String getRegistrationEmailBottomLabel() {
        return "registration_email_bottom_label";
    }

    public String getRegistrationEmailClearButton() {
        return "registration_email_clear_button";
    }

    public String getRegistrationPhoneInputField(){
        return "registration_phone_input_field";
    }

    public String getRegistrationPhoneTopLabel(){
        return "registration_phone_top_label";
    }

    public String getRegistrationPhoneBottomLabel(){
        return "registration_phone_bottom_label";
    }

    public String getRegistrationPhoneClearButton(){
        return "registration_phone_clear_button";
    }

    /**
     * The name mentions Email, but the value has no email segment. It is the plain
     * "registration_next_button", while the name step uses its own
     * "registration_name_next_button".
     */
    public String getRegistrationEmailNextButton() {
        return "registration_next_button";
    }

    public String getRegistrationFirstNameInputField() {
        return "registration_first_name_input_field";
    }

    public String getRegistrationFirstNameBottomLabel() {
        return "registration_first_name_bottom_label";
    }

    public String getRegistrationFirstNameClearButton() {
        return "registration_first_name_clear_button";
    }

    public String getRegistrationLastNameInputField() {
        return "registration_last_name_input_field";
    }

    public String getRegistrationLastNameBottomLabel() {
        return "registration_last_name_bottom_label";
    }

    public String getRegistrationLastNameClearButton() {
        return "registration_last_name_clear_button";
    }

    public String getRegistrationNameNextButton() {
        return "registration_name_next_button";
    }

    /**
     * The password step swaps the clear button for show/hide and confirm buttons. Login password
     * and change-password screens use the same show_hide_button suffix.
     */
    public String getRegistrationPasswordInputField() {
        return "registration_password_input_field";
    }

    public String getRegistrationPasswordBottomLabel() {
        return "registration_password_bottom_label";
    }

    public String getRegistrationPasswordShowHideButton() {
        return "registration_password_show_hide_button";
    }

    public String getRegistrationPasswordConfirmButton() {
        return "registration_password_confirm_button";
    }

    public String getAdditionalDataForSocialAuthHeadingCellTitle() {
        return "additional_data_for_social_auth_heading_cell_title";
    }

    @Override
    public String getAdditionalDataForSocialAuthSaveButton() {
        return "additional_data_for_social_auth_save_button";
    }

    @Override
    public String getAdditionalDataForSocialAuthPhoneNumberInputField() {
        return "additional_data_for_social_auth_phone_number_input_field";
    }

    @Override
    public String getAdditionalDataForSocialAuthPhoneNumberTopLabel() {
        return "additional_data_for_social_auth_phone_number_top_label";
    }

    @Override
    public String getAdditionalDataForSocialAuthPhoneNumberBottomLabel() {
        return "additional_data_for_social_auth_phone_number_bottom_label";
    }

    @Override
    public String getAdditionalDataForSocialAuthPhoneNumberClearButton() {
        return "additional_data_for_social_auth_phone_number_clear_button";
    }

    /**
     * For email, the value inserts "input" before the label and button suffixes
     * ("email_input_top_label"), while the phone values above do not ("phone_number_top_label").
     */
    @Override
    public String getAdditionalDataForSocialAuthEmailInputField() {
        return "additional_data_for_social_auth_email_input_field";
    }

    @Override
    public String getAdditionalDataForSocialAuthEmailInputTopLabel() {
        return "additional_data_for_social_auth_email_input_top_label";
    }

    @Override
    public String getAdditionalDataForSocialAuthEmailInputBottomLabel() {
        return "additional_data_for_social_auth_email_input_bottom_label";
    }

    @Override
    public String getAdditionalDataForSocialAuthEmailInputClearButton() {
        return "additional_data_for_social_auth_email_input_clear_button";
    }

    /**
     * Login password step identifiers, which mirror the registration password ones but use the
     * "login_" prefix.
     */
    public String getLoginPasswordInputField() {
        return "login_password_input_field";
    }

    public String getLoginPasswordShowHideButton() {
        return "login_password_show_hide_button";
    }

    public String getLoginPasswordConfirmButton() {
        return "login_password_confirm_button";
    }

    /**
     * The value has no "login_" prefix, so it does not group with the other login identifiers by
     * prefix.
     */
    public String getLoginForgotPasswordButton() {
        return "forgot_password_button";
    }

    @Override
    public String getSettingsLocationPermission() {
        return "settings_location_permission_cell";
    }

    @Override
    public String getSettingsNotificationPermission() {
        return "settings_notification_permissions_cell";
    }

    @Override
    public String getSettingsDeleteAccountCell() {
        return "settings_delete_account_cell";
    }

    @Override
    public String getDeleteAccountHeaderTitleLabel() {
        return "delete_account_header_title_label";
    }

    @Override
    public String getDeleteAccountHeaderDescriptionLabel() {
        return "delete_account_header_description_label";
    }

    @Override
    public String getDeleteAccountInfoBulletCell() {
        return "delete_account_info_bullet_cell";
    }

    @Override
    public String getDeleteAccountInfoBulletCellText() {
        return "delete_account_info_bullet_cell_text";
    }

    @Override
    public String getDeleteAccountInfoParagraphCell() {
        return "delete_account_info_paragraph_cell";
    }

    @Override
    public String getDeleteAccountInfoParagraph() {
        return "delete_account_info_paragraph";
    }

    /**
     * Word order differs from the rest of the group: "account_delete_button" rather than a
     * delete_account_ prefix.
     */
    @Override
    public String getDeleteAccountButton() {
        return "account_delete_button";
    }

    /**
     * Payment method list and selection identifiers. List-level cells use "payment_method_list_"
     * and the picker uses "select_payment_method_".
     */
    public String getPaymentMethodListCell() {
        return "payment_method_list_cell";
    }

    public String getAddPaymentMethodCell() {
        return "payment_method_list_add_payment_method_cell";
    }

    public String getSelectPaymentMethodCell() {
        return "select_payment_method_cell";
    }

    public String getSelectPaymentAddPaymentMethodCell() {
        return "select_payment_method_add_payment_method_cell";
    }

    public String getSelectPaymentMethodSaveButton() {
        return "select_payment_method_save_button";
    }

    /**
     * Field identifiers shown for a single saved payment method: type, description, last four
     * digits, country and delete. The name's digit "4" is spelled "four" in the value.
     */
    public String getPaymentMethodType() {
        return "payment_method_type";
    }

    public String getPaymentMethodDescription() {
        return "payment_method_description";
    }

    public String getPaymentMethodLast4Digits() {
        return "payment_method_last_four_digits";
    }

    public String getPaymentMethodCountryParagraphView() {
        return "payment_method_country_paragraph_view";
    }

    public String getPaymentMethodDeleteButton() {
        return "payment_method_delete_button";
    }

    /**
     * One cell identifier per payment type, each ending in "_payment_method_cell". The brand part
     * is not a mechanical conversion of the name: getPayPalPaymentMethodCell gives "pay_pal_...",
     * getPayMayaPaymentMethodCell gives "paymaya_...", and getBanPlusMethodCell gives
     * "banplus_pay_...".
     */
    public String getCreditCardPaymentMethodCell() {
        return "credit_card_payment_method_cell";
    }

    public String getSwissLunchCheckPaymentMethodCell() {
        return "swiss_lunch_check_payment_method_cell";
    }

    public String getPayPalPaymentMethodCell() {
        return "pay_pal_payment_method_cell";
    }

    public String getMercadoPagoPaymentMethodCell() {
        return "mercado_pago_payment_method_cell";
    }

    public String getIdealPaymentMethodCell() {
        return "ideal_payment_method_cell";
    }

    public String getCashPaymentMethodCell() {
        return "cash_payment_method_cell";
    }

    public String getPayMayaPaymentMethodCell() {
        return "paymaya_payment_method_cell";
    }

    public String getGcashPaymentMethodCell() {
        return "gcash_payment_method_cell";
    }

    /**
     * The Paystack family has four separate cells (bank, transfer, USSD and Visa QR), each
     * returning its own value, while a single enable-button getter below covers Paystack.
     */
    public String getPaystackBankPaymentMethodCell() {
        return "paystack_bank_payment_method_cell";
    }

    public String getPaystackTransferPaymentMethodCell() {
        return "paystack_transfer_payment_method_cell";
    }

    public String getGooglePayPaymentMethodCell() {
        return "google_pay_payment_method_cell";
    }

    public String getPaystackUssdPaymentMethodCell() {
        return "paystack_ussd_payment_method_cell";
    }

    public String getPaystackVisaQrPaymentMethodCell() {
        return "paystack_visa_qr_payment_method_cell";
    }

    public String getGiftCardPaymentMethodCell() {
        return "gift_card_payment_method_cell";
    }

    public String getMobilePaymentP2CMethodCell() {
        return "mobile_payment_p2c_payment_method_cell";
    }

    public String getMobilePaymentC2PMethodCell() {
        return "mobile_payment_c2p_payment_method_cell";
    }

    public String getZelleMethodCell() {
        return "zelle_payment_method_cell";
    }

    public String getImmediateCreditMethodCell() {
        return "immediate_credit_payment_method_cell";
    }

    public String getBanPlusMethodCell() {
        return "banplus_pay_payment_method_cell";
    }

    public String getDepositMethodCell() {
        return "deposit_payment_method_cell";
    }

    /**
     * Card entry form identifiers: card number, expiry and security code inputs, scan and add
     * buttons, and country and zip fields.
     */
    public String getCardInputField() {
        return "card_input_field";
    }

    public String getExpiryDateInputField() {
        return "expiry_date_input_field";
    }

    public String getSecurityCodeInputField() {
        return "security_code_input_field";
    }

    public String getScanCardButton() {
        return "scan_card_button";
    }

    public String getAddCardButton() {
        return "add_card_button";
    }

    public String getPaymentMethodCountry() {
        return "payment_method_country";
    }

    public String getPaymentMethodZipCode() {
        return "payment_method_zip_code";
    }

    /**
     * Bottom labels and clear buttons for the card form. The card clear button value puts the
     * field first ("card_clear_button"), matching the field-first order of the other clear
     * buttons, even though the method name reads ClearCard.
     */
    public String getCardBottomLabel() {
        return "card_bottom_label";
    }

    public String getExpiryDateBottomLabel() {
        return "expiry_date_bottom_label";
    }

    public String getSecurityCodeBottomLabel() {
        return "security_code_bottom_label";
    }

    public String getZipCodeBottomLabel() {
        return "zip_code_bottom_label";
    }

    public String getClearCardButton() {
        return "card_clear_button";
    }

    public String getExpiryDateClearButton() {
        return "expiry_date_clear_button";
    }

    public String getSecurityCodeClearButton() {
        return "security_code_clear_button";
    }

    public String getZipCodeClearButton() {
        return "zip_code_clear_button";
    }

    /**
     * The name says Disclaimer but the value is "payment_card_authorization_disclaimer", so
     * lookups must use the returned string.
     */
    public String getDisclaimerText() {
        return "payment_card_authorization_disclaimer";
    }

    /**
     * One enable button per external payment type, parallel to the cell getters above. Not every
     * cell has an enable getter here: card, cash, gift card, Swiss lunch check and the separate
     * Paystack variants share none.
     */
    public String getEnablePayPalButton() {
        return "enable_pay_pay_button";
    }

    public String getEnableMercadoPagoButton() {
        return "enable_mercado_pago_button";
    }

    public String getEnableIdealButton() {
        return "enable_ideal_button";
    }

    public String getEnablePayMayaButton() {
        return "enable_pay_maya_button";
    }

    public String getEnableGcashButton() {
        return "enable_gcash_button";
    }

    public String getEnablePayStackButton() {
        return "enable_paystack_button";
    }

    public String getEnableGooglePayButton() {
        return "enable_google_pay_button";
    }

    public String getEnableMobilePaymentP2CButton() {
        return "enable_mobile_payment_p2c_button";
    }

    public String getEnableMobilePaymentC2PButton() {
        return "enable_mobile_payment_c2p_button";
    }

    public String getEnableZelleButton() {
        return "enable_zelle_button";
    }

    public String getEnableImmediateCreditButton() {
        return "enable_immediate_credit_button";
    }

    public String getEnableBanPlusButton() {
        return "enable_banplus_pay_button";
    }

    public String getEnableDepositButton() {
        return "enable_deposit_button";
    }

    /**
     * Receipt identifiers. Apart from the list cell and the order status card, values use the
     * "receipt_info_" prefix even where the method name lacks "Info", e.g. getReceiptVenueName
     * gives "receipt_info_venue_name".
     */
    public String getReceiptListCell() {
        return "receipt_list_cell";
    }

    public String getReceiptVenueName() {
        return "receipt_info_venue_name";
    }

    public String getReceiptOrderTypeAndTime() {
        return "receipt_info_order_type_and_time";
    }

    public String getReceiptDateAndTime() {
        return "receipt_info_date_and_time";
    }

    public String getReceiptRefundedLabel() {
        return "receipt_info_refunded_label";
    }

    /**
     * Receipt item identifiers: name, quantity, price, price level, modifier and comment. The
     * summary_item_ getters later follow the same item parts.
     */
    public String getReceiptItemName() {
        return "receipt_info_item_name";
    }

    public String getReceiptItemQuantity() {
        return "receipt_info_item_quantity";
    }

    public String getReceiptItemPrice() {
        return "receipt_info_item_price";
    }

    public String getReceiptInfoItemPriceLevel() {
        return "receipt_info_item_price_level";
    }

    public String getReceiptInfoItemModifier() {
        return "receipt_info_item_modifier";
    }

    public String getReceiptInfoItemComment() {
        return "receipt_info_item_comment";
    }

    public String getReceiptInfoCardInfo() {
        return "receipt_info_card_info";
    }

    public String getReceiptInfoTaxNumber() {
        return "receipt_info_tax_number";
    }

    /**
     * Cancel-order, address, subtotal, total and footer identifiers on the receipt screen. Address
     * has a title label, a paragraph label and a containing cell.
     */
    public String getReceiptInfoCancelOrderCell() {
        return "receipt_info_cancel_order_cell";
    }

    public String getReceiptOrderStatusCard() {
        return "receipt_order_status_card";
    }

    public String getReceiptInfoAddressTitleLabel() {
        return "receipt_info_address_title_label";
    }

    public String getReceiptInfoAddressParagraphLabel() {
        return "receipt_info_address_paragraph_label";
    }

    public String getReceiptInfoAddressCell() {
        return "receipt_info_address_cell";
    }

    public String getReceiptInfoSubtotalCell() {
        return "receipt_info_subtotal_cell";
    }

    public String getReceiptInfoTotalCell() {
        return "receipt_info_total_cell";
    }

    public String getReceiptInfoDeliveryAddressHeaderCell() {
        return "receipt_info_delivery_address_header_cell";
    }

    public String getReceiptInfoDeliveryAddressHeaderTextLabel() {
        return "receipt_info_delivery_address_header_text_label";
    }

    public String getReceiptInfoTableFooterView() {
        return "receipt_info_table_footer_view";
    }

    /**
     * Discount card rows on a receipt, split into a cell plus type and value children.
     */
    public String getReceiptInfoDiscountCardCell() {
        return "receipt_info_discount_card_cell";
    }

    public String getReceiptInfoDiscountCardType() {
        return "receipt_info_discount_card_type";
    }

    public String getReceiptInfoDiscountCardValue() {
        return "receipt_info_discount_card_value";
    }

    /**
     * Amount rows come in pairs: a row-name identifier and the same text with a "_value" suffix,
     * e.g. "subtotal" and "subtotal_value". Tax exemption uses "vat_exemption" in place of the
     * method's TaxExemption wording.
     */
    public String getSubtotal() {
        return "subtotal";
    }

    public String getSubtotalValue() {
        return "subtotal_value";
    }

    public String getTax(){
        return "tax";
    }

    public String getTaxValue(){
        return "tax_value";
    }

    public String getTaxExemption(){
        return "vat_exemption";
    }

    public String getTaxExemptionValue(){
        return " vat_exemption_value";
    }

    /**
     * Discount, refund, total, delivery fee and surcharge follow the same name/name_value pairing
     * as subtotal and tax. The tip pair near the end of the class follows it as well.
     */
    public String getDiscount(){
        return "discount";
    }

    public String getDiscountValue(){
        return "discount_value";
    }

    public String getRefund(){
        return "refund";
    }

    public String getRefundValue(){
        return "refund_value";
    }

    public String getTotal(){
        return "total";
    }

    public String getTotalValue(){
        return "total_value";
    }

    public String getDeliveryFee(){
        return "delivery_fee";
    }

    public String getDeliveryFeeValue(){
        return "delivery_fee_value";
    }

    public String getSurcharge(){
        return "surcharge";
    }

    public String getSurchargeValue(){
        return "surcharge_value";
    }

    /**
     * Account edit form identifiers: per field an input, top label, bottom label and clear button,
     * plus account-level change password, sign out and save buttons.
     */
    public String getAccountFirstNameInputField() {
        return "account_first_name_input_field";
    }

    public String getAccountFirstNameTopLabel() {
        return "account_first_name_top_label";
    }

    public String getAccountFirstNameBottomLabel() {
        return "account_first_name_bottom_label";
    }

    public String getAccountFirstNameClearButton() {
        return "account_first_name_clear_button";
    }

    public String getAccountLastNameInputField() {
        return "account_last_name_input_field";
    }

    public String getAccountLastNameTopLabel() {
        return "account_last_name_top_label";
    }

    public String getAccountLastNameBottomLabel() {
        return "account_last_name_bottom_label";
    }

    public String getAccountLastNameClearButton() {
        return "account_last_name_clear_button";
    }

    /**
     * The email field has no bottom label getter here, unlike first name, last name and phone.
     */
    public String getAccountEmailInputField() {
        return "account_email_input_field";
    }

    public String getAccountEmailTopLabel() {
        return "account_email_top_label";
    }

    public String getAccountEmailClearButton() {
        return "account_email_edit_button";
    }

    public String getAccountPhoneInputField() {
        return "account_phone_input_field";
    }

    public String getAccountPhoneTopLabel() {
        return "account_phone_top_label";
    }

    public String getAccountPhoneBottomLabel() {
        return "account_phone_bottom_label";
    }

    public String getAccountPhoneClearButton() {
        return "account_phone_clear_button";
    }

    public String getAccountChangePasswordButton() {
        return "account_change_password_button";
    }

    public String getAccountSignOutButton() {
        return "account_sign_out_button";
    }

    public String getAccountSaveButton() {
        return "account_save_button";
    }

    /**
     * Change-password form: current, new and repeated-new password fields, each with input, top
     * label, bottom label and show/hide button, then one save button.
     */
    public String getCurrentPasswordInputField() {
        return "current_password_input_field";
    }

    public String getCurrentPasswordTopLabel() {
        return "current_password_top_label";
    }

    public String getCurrentPasswordBottomLabel() {
        return "current_password_bottom_label";
    }

    public String getCurrentPasswordShowHideButton() {
        return "current_password_show_hide_button";
    }

    public String getNewPasswordInputField() {
        return "new_password_input_field";
    }

    public String getNewPasswordTopLabel() {
        return "new_password_top_label";
    }

    public String getNewPasswordBottomLabel() {
        return "new_password_bottom_label";
    }

    public String getNewPasswordShowHideButton() {
        return "new_password_show_hide_button";
    }

    public String getRepeatNewPasswordInputField() {
        return "repeat_new_password_input_field";
    }

    public String getRepeatNewPasswordTopLabel() {
        return "repeat_new_password_top_label";
    }

    public String getRepeatNewPasswordBottomLabel() {
        return "repeat_new_password_bottom_label";
    }

    public String getRepeatNewPasswordShowHideButton() {
        return "repeat_new_password_show_hide_button";
    }

    public String getChangePasswordSaveButton() {
        return "change_password_save_button";
    }

    /**
     * Venue directory identifiers. The description getter returns
     * "directory_venue_distance_cuisine", and the map button drops "venue" from its value.
     */
    public String getDirectoryVenueCell() {
        return "directory_venue_cell";
    }

    public String getDirectoryVenueName() {
        return "directory_venue_name";
    }

    public String getDirectoryVenueDescription() {
        return "directory_venue_distance_cuisine";
    }

    public String getDirectoryVenueMapButton() {
        return "directory_map_button";
    }

    /**
     * Map screen identifiers: close and center buttons, an order-type label, a venue card with
     * three labels, and markers for the user and venues.
     */
    public String getMapCloseButton() {
        return "map_close_button";
    }

    public String getMapCenterButton() {
        return "map_center_button";
    }

    public String getMapOrderTypeLabel() {
        return "map_order_type_label";
    }

    public String getMapVenueCardView() {
        return "map_venue_card_view";
    }

    public String getMapVenueCardViewTitle() {
        return "map_venue_card_view_title_label";
    }

    public String getMapVenueCardViewDescription() {
        return "map_venue_card_view_description_label";
    }

    /**
     * The name reads MapViewCardView, but the value uses the same "map_venue_card_view_" base as
     * the title and description labels above.
     */
    public String getMapViewCardViewRefund() {
        return "map_venue_card_view_refund_label";
    }

    public String getMapCurrentUserMarker() {
        return "map_current_user_marker";
    }

    public String getMapVenueMarker() {
        return "map_venue_marker";
    }

    /**
     * Comment entry screen: text view, bottom label and save button.
     */
    public String getCommentTextView() {
        return "comment_text_view";
    }

    public String getCommentBottomLabel() {
        return "comment_bottom_label";
    }

    public String getCommentSaveButton() {
        return "comment_save_button";
    }

    /**
     * Menu screen identifiers for the venue header, order type cell, category and subcategory
     * rows, and the view-cart button, all prefixed "menu_".
     */
    public String getMenuVenueName() {
        return "menu_venue_name";
    }

    public String getMenuVenueDescription() {
        return "menu_venue_description";
    }

    public String getMenuVenueDeliveryFee() {
        return "menu_venue_delivery_fee";
    }

    public String getMenuVenueTranslation() {
        return "menu_venue_translation";
    }

    public String getMenuOrderTypeCell() {
        return "menu_order_type_cell";
    }

    public String getMenuOrderTypeName() {
        return "menu_order_type_name";
    }

    public String getMenuOrderTypeInfoLabel() {
        return "menu_order_type_info_label";
    }

    public String getMenuCategoryNameLabel() {
        return "menu_category_name_label";
    }

    public String getMenuSubcategoryCell() {
        return "menu_subcategory_cell";
    }

    public String getMenuSubcategoryNameLabel() {
        return "menu_subcategory_name_label";
    }

    public String getMenuSubcategoryServingTimeLabel() {
        return "menu_subcategory_serving_time_label";
    }

    public String getMenuViewCartButton() {
        return "menu_view_cart_button";
    }

    /**
     * Menu discount cell with title, description, add and remove actions, and an info paragraph.
     * The summary_discount_ getters later repeat the same six parts.
     */
    public String getMenuDiscountCell() {
        return "menu_discount_cell";
    }

    public String getMenuDiscountTitle() {
        return "menu_discount_title";
    }

    public String getMenuDiscountDescription() {
        return "menu_discount_description";
    }

    public String getMenuDiscountAdd() {
        return "menu_discount_add";
    }

    public String getMenuDiscountRemove() {
        return "menu_discount_remove";
    }

    /**
     * The name ends in Info, but the value adds "_paragraph", as does the summary counterpart.
     */
    public String getMenuDiscountInfo() {
        return "menu_discount_info_paragraph";
    }

    /**
     * Venue info screen: name and description, map, address and phone cells, opening hours header
     * with day and time labels, and an imprint header with a paragraph cell and text.
     */
    public String getVenueInfoVenueName() {
        return "venue_info_venue_name";
    }

    public String getVenueInfoVenueDescription() {
        return "venue_info_venue_description";
    }

    public String getVenueInfoMapCell() {
        return "venue_info_map_cell";
    }

    public String getVenueInfoAddressCell() {
        return "venue_info_address_cell";
    }

    public String getVenueInfoPhoneCell() {
        return "venue_info_phone_cell";
    }

    public String getVenueInfoOpeningHoursHeader() {
        return "venue_info_opening_hours_header";
    }

    public String getVenueInfoDayLabel() {
        return "venue_info_day_label";
    }

    public String getVenueInfoTimeLabel() {
        return "venue_info_time_label";
    }

    public String getVenueInfoImprintHeader() {
        return "venue_info_imprint_header";
    }

    public String getVenueInfoImprintParagraphCell() {
        return "venue_info_imprint_paragraph_cell";
    }

    public String getVenueInfoImprintParagraphText() {
        return "venue_info_imprint_paragraph_text";
    }

    public String getOrderTypeDineInCell() {
        return "order_type_dineIn_cell";
    }

    public String getOrderTypeDineInQuickServiceCell() {
        return "order_type_dineIn_quick_service_cell";
    }

    public String getOrderTypeTakeoutCell() {
        return "order_type_takeout_cell";
    }

    public String getOrderTypeAsapCell(String orderType) {
        return "order_type_asap_cell";
    }

    /**
     * The ASAP and pickup-time labels take no argument, while their cell getters above and below
     * accept an order type.
     */
    public String getOrderTypeAsapLabel() {
        return "order_type_asap_label";
    }

    public String getOrderTypePickupTimeCell(String orderType) {
        return "order_type_pickup_time_cell";
    }

    public String getOrderTypePickupTimeLabel() {
        return "order_type_pickup_time_label";
    }

    public String getOrderingInAdvanceLabel(String orderType) {
        return "ordering_in_advance_label";
    }

    /**
     * Number input on the order type screen: input, top and bottom labels, clear button, then an
     * OK button with "ok" in lower case in its value.
     */
    public String getOrderTypeNumberInput() {
        return "order_type_number_input";
    }

    public String getOrderTypeNumberInputTopLabel() {
        return "order_type_number_input_top_label";
    }

    public String getOrderTypeNumberInputBottomLabel() {
        return "order_type_number_input_bottom_label";
    }

    public String getOrderTypeNumberInputClearButton() {
        return "order_type_number_input_clear_button";
    }

    public String getOrderTypeOKButton() {
        return "order_type_ok_button";
    }

    /**
     * Subcategory screen: header name, introduction and serving time, then per-item cell, name,
     * price, description, quantity and unavailable labels, and a view-cart button.
     */
    public String getSubcategoryName() {
        return "subcategory_name";
    }

    public String getSubcategoryIntroduction() {
        return "subcategory_introduction";
    }

    public String getSubcategoryServingTimeLabel() {
        return "subcategory_serving_time_label";
    }

    public String getSubcategoryItemCell() {
        return "subcategory_item_cell";
    }

    public String getSubcategoryItemNameLabel() {
        return "subcategory_item_name_label";
    }

    public String getSubcategoryItemPriceLabel() {
        return "subcategory_item_price_label";
    }

    public String getSubcategoryItemDescriptionLabel() {
        return "subcategory_item_description_label";
    }

    public String getSubcategoryItemQuantityLabel() {
        return "subcategory_item_quantity_label";
    }

    public String getSubcategoryItemUnavailableLabel() {
        return "subcategory_item_unavailable_label";
    }

    public String getSubcategoryViewCartButton() {
        return "subcategory_view_cart_button";
    }

    /**
     * Item detail screen identifiers: name, price and description, then price levels with a
     * checkbox image per level.
     */
    public String getItemName() {
        return "item_name";
    }

    public String getItemPrice() {
        return "item_price";
    }

    public String getItemDescription() {
        return "item_description";
    }

    public String getItemPriceLevelCell() {
        return "item_price_level_cell";
    }

    public String getItemPriceLevelName() {
        return "item_price_level_name";
    }

    public String getItemPriceLevelPrice() {
        return "item_price_level_price";
    }

    public String getItemPriceLevelCheckboxImage() {
        return "item_price_level_checkbox_image";
    }

    /**
     * Modifier groups and modifiers mirror the price level layout: a group name and instructions,
     * then per-modifier cell, name, price and checkbox image.
     */
    public String getItemModifierGroupName() {
        return "item_modifier_group_name";
    }

    public String getItemModifierGroupInstructions() {
        return "item_modifier_group_instructions";
    }

    public String getItemModifierCell() {
        return "item_modifier_cell";
    }

    public String getItemModifierName() {
        return "item_modifier_name";
    }

    public String getItemModifierPrice() {
        return "item_modifier_price";
    }

    public String getItemModifierCheckboxImage() {
        return "item_modifier_checkbox_image";
    }

    /**
     * Quantity stepper, comment cell, add-to-cart button, allergens and paragraph identifiers for
     * the item screen.
     */
    public String getItemQuantityLabel() {
        return "item_quantity_label";
    }

    public String getItemQuantityPlusButton() {
        return "item_quantity_plus_button";
    }

    public String getItemQuantityMinusButton() {
        return "item_quantity_minus_button";
    }

    public String getItemCommentCell() {
        return "item_comment_cell";
    }

    public String getItemCommentTitleLabel() {
        return "item_comment_title_label";
    }

    public String getItemCommentMessageLabel() {
        return "item_comment_message_label";
    }

    public String getItemAddToCartButton() {
        return "item_add_to_cart_button";
    }

    public String getItemAllergens() {
        return "item_allergens";
    }

    public String getItemParagraphCell() {
        return "item_paragraph_cell";
    }

    public String getItemParagraphText() {
        return "item_paragraph_text";
    }

    /**
     * Checkout summary identifiers, all with the "summary_" prefix. Order type cell, removed-item
     * notice and item rows come first.
     */
    public String getSummaryOrderTypeCell() {
        return "summary_order_type_cell";
    }

    public String getSummaryOrderTypeName() {
        return "summary_order_type_name";
    }

    public String getSummaryOrderTypeInfoLabel() {
        return "summary_order_type_info_label";
    }

    public String getSummaryItemRemovedLabel() {
        return "summary_item_removed_label";
    }

    public String getSummaryItemRemovedCell() {
        return "summary_item_removed_cell";
    }

    /**
     * Summary item parts match the receipt item parts (name, quantity, price, price level,
     * modifier, comment) but use the summary_item_ prefix.
     */
    public String getSummaryItemCell() {
        return "summary_item_cell";
    }

    public String getSummaryItemName() {
        return "summary_item_name";
    }

    public String getSummaryItemQuantity() {
        return "summary_item_quantity";
    }

    public String getSummaryItemPrice() {
        return "summary_item_price";
    }

    public String getSummaryItemPriceLevel() {
        return "summary_item_price_level";
    }

    public String getSummaryItemModifier() {
        return "summary_item_modifier";
    }

    public String getSummaryItemComment() {
        return "summary_item_comment";
    }

    public String getSummaryUnavailableLevel() {
        return "summary_unavailable_label";
    }

    /**
     * Payment method row, slider and suggestions on the summary. The slider has a cell, a label
     * and the bare "summary_slider" control.
     */
    public String getSummaryPaymentMethodCell() {
        return "summary_payment_method_cell";
    }

    public String getSummaryPaymentMethodNameLabel() {
        return "summary_payment_method_name_label";
    }

    public String getSummarySliderCell() {
        return "summary_slider_cell";
    }

    public String getSummarySliderLabel() {
        return "summary_slider_label";
    }

    public String getSummarySlider() {
        return "summary_slider";
    }

    public String getSummarySuggestionSectionTitle() {
        return "summary_suggestion_section_title";
    }

    public String getSummarySuggestionCell() {
        return "summary_suggestion_cell";
    }

    public String getSummarySuggestionNameLabel() {
        return "summary_suggestion_name_label";
    }

    public String getSummarySuggestionPriceLabel() {
        return "summary_suggestion_price_label";
    }

    /**
     * Loyalty accrual row on the summary, as a cell with one label.
     */
    public String getSummaryAccrualCell() {
        return "summary_accrual_cell";
    }

    public String getSummaryAccrualLabel() {
        return "summary_accrual_label";
    }

    /**
     * Summary discount block, parallel to the menu discount block, with the same six parts under
     * "summary_discount_".
     */
    public String getSummaryDiscountCell() {
        return "summary_discount_cell";
    }

    public String getSummaryDiscountTitle() {
        return "summary_discount_title";
    }

    public String getSummaryDiscountDescription() {
        return "summary_discount_description";
    }

    public String getSummaryDiscountAdd() {
        return "summary_discount_add";
    }

    public String getSummaryDiscountRemove() {
        return "summary_discount_remove";
    }

    public String getSummaryDiscountInfo() {
        return "summary_discount_info_paragraph";
    }

    @Override
    public String getCutlerySectionCell() {
        return "summary_cutlery_cell";
    }

    @Override
    public String getCutlerySectionCellTitle() {
        return "summary_cutlery_cell_title";
    }

    @Override
    public String getCutlerySectionCellDescription() {
        return "summary_cutlery_cell_description";
    }

    @Override
    public String getSummaryVehicleCell() {
        return "summary_vehicle_cell";
    }

    @Override
    public String getSummaryVehicleTitle() {
        return "summary_vehicle_title";
    }

    @Override
    public String getSummaryVehicleDescription() {
        return "summary_vehicle_description";
    }

    @Override
    public String getSummaryVehicleInfo() {
        return "summary_vehicle_info";
    }

    /**
     * Remaining summary identifiers: venue name, smart orders switch, travel mode, cash amount,
     * place-order button, loyalty subtotal, and table number, area and phone inputs.
     */
    public String getSummaryVenueName() {
        return "summary_venue_name";
    }

    public String getSummarySmartOrdersCell() {
        return "summary_smart_orders_cell";
    }

    public String getSummarySmartOrdersSwitch() {
        return "summary_smart_orders_switch";
    }

    public String getSummaryTravelModeCell() {
        return "summary_travel_mode_cell";
    }

    public String getSummaryCashAmountCell(){
        return "summary_cash_amount_cell";
    };

    public String getSummaryPlaceOrderButton() {
        return "summary_place_order_button";
    }

    public String getSummaryLoyaltySubtotalCell() {
        return "summary_loyalty_subtotal_cell";
    }

    public String getSummaryTableNumberInput() {
        return "summary_table_number_input";
    }

    public String getSummaryTableNumberButton() {
        return "summary_table_number_button";
    }

    public String getSummaryAreaInput() {
        return "summary_area_input";
    }

    public String getSummaryPhoneNumberInput() {
        return "summary_phone_number_input";
    }

    /**
     * Notification box on the summary, with a text identifier and a button identifier.
     */
    public String getSummaryNotificationBoxText() {
        return "summary_notification_box_text";
    }

    public String getSummaryNotificationBoxButton() {
        return "summary_notification_box_button";
    }

    /**
     * Demographic rows on the summary. ID number and company name each come as a cell, a name and
     * a _value identifier, and an overlay provides an input field and button.
     */
    public String getSummaryDemographicIdNumberCell() {
        return "summary_demographic_id_number_cell";
    }

    public String getSummaryDemographicIdNumber() {
        return "summary_demographic_id_number";
    }

    public String getSummaryDemographicIdNumberValue() {
        return "summary_demographic_id_number_value";
    }

    public String getSummaryDemographicCompanyNameCell() {
        return "summary_demographic_company_name_cell";
    }

    public String getSummaryDemographicCompanyName() {
        return "summary_demographic_company_name";
    }

    public String getSummaryDemographicCompanyNameValue() {
        return "summary_demographic_company_name_value";
    }

    public String getSummaryDemographicOverlayInputField() {
        return "summary_demographic_overlay_input_field";
    }

    public String getSummaryDemographicOverlayInputButton() {
        return "summary_demographic_overlay_input_button";
    }

    /**
     * Discount cards header on the summary: cell, title, button and description.
     */
    public String getSummaryDiscountCardsHeaderCell() {
        return "summary_discount_cards_header_cell";
    }

    public String getSummaryDiscountCardsHeaderTitle() {
        return "summary_discount_cards_header_title";
    }

    public String getSummaryDiscountCardsHeaderButton() {
        return "summary_discount_cards_header_button";
    }

    public String getSummaryDiscountCardsHeaderDescription() {
        return "summary_discount_cards_header_description";
    }

    /**
     * Checkout loyalty subtotal uses the "checkout_" prefix rather than "summary_", so it stays
     * distinct from getSummaryLoyaltySubtotalCell's value.
     */
    public String getCheckoutLoyaltySubtotalCell() {
        return "checkout_loyalty_subtotal_cell";
    }

    public String getCheckoutLoyaltySubtotalTitleLabel() {
        return "checkout_loyalty_subtotal_title_label";
    }

    public String getCheckoutLoyaltySubtotalPointsLabel() {
        return "checkout_loyalty_subtotal_points_label";
    }

    public String getCheckoutLoyaltySubtotalMaxPointsReachedLabel() {
        return "checkout_loyalty_subtotal_max_points_reached_label";
    }

    /**
     * Order status screen identifiers with the "status_" prefix, starting with header and
     * subheader title and description labels.
     */
    public String getStatusHeaderTitleLabel() {
        return "status_header_title_label";
    }

    public String getStatusHeaderDescriptionLabel() {
        return "status_header_description_label";
    }

    /**
     * The names say Subheading but the values use "subheader".
     */
    public String getStatusSubheadingTitleLabel() {
        return "status_subheader_title_label";
    }

    public String getStatusSubheadingDescriptionLabel() {
        return "status_subheader_description_label";
    }

    /**
     * Venue block on the status screen: cell, name, order type with price, date and time, and an
     * address cell and label.
     */
    public String getStatusVenueCell() {
        return "status_venue_cell";
    }

    public String getStatusVenueNameLabel() {
        return "status_venue_name_label";
    }

    public String getStatusVenueOrderTypeWithPriceLabel() {
        return "status_venue_order_type_with_price_label";
    }

    public String getStatusVenueDateAndTimeLabel() {
        return "status_venue_date_and_time_label";
    }

    public String getStatusVenueAddressCell() {
        return "status_venue_address_cell";
    }

    public String getStatusVenueAddressLabel() {
        return "status_venue_address_label";
    }

    /**
     * Action cells on the status screen: receipt, phone, directions, map, cancel, track and POS
     * code.
     */
    public String getStatusReceiptCell() {
        return "status_receipt_cell";
    }

    public String getStatusPhoneCell() {
        return "status_phone_cell";
    }

    public String getStatusDirectionsCell() {
        return "status_directions_cell";
    }

    /**
     * Unlike its neighbours, this value has no "status_" prefix. It is the plain
     * "item_heading_text_label".
     */
    public String getStatusItemHeadingTextLabel() {
        return "item_heading_text_label";
    }

    public String getStatusHereButton() {
        return "status_here_button";
    }

    public String getStatusMapCell() {
        return "status_map_cell";
    }

    public String getStatusCancelOrderCell() {
        return "status_cancel_order_cell";
    }

    public String getStatusTrackOrderCell() {
        return "status_track_order_cell";
    }

    public String getStatusPOSCodeCell() {
        return "status_pos_code_cell";
    }

    /**
     * Address and self-serving item identifiers on the status screen. Self-serving items have a
     * cell with name and quantity children.
     */
    public String getStatusAddressTitleLabel() {
        return "status_address_title_label";
    }

    public String getStatusAddressParagraphLabel() {
        return "status_address_paragraph_label";
    }

    public String getStatusAddressCell() {
        return "status_address_cell";
    }

    public String getStatusSelfServingItemCell() {
        return "status_self_serving_item_cell";
    }

    public String getStatusSelfServingItemName() {
        return "status_self_serving_item_name";
    }

    public String getStatusSelfServingItemQuantity() {
        return "status_self_serving_item_quantity";
    }

    /**
     * Combo detail identifiers, shaped like the item detail ones: name, price, description, group
     * name and instructions, quantity stepper and add-to-cart.
     */
    public String getComboName() {
        return "combo_name";
    }

    public String getComboPrice() {
        return "combo_price";
    }

    public String getComboDescription() {
        return "combo_description";
    }

    public String getComboGroupName() {
        return "combo_group_name";
    }

    public String getComboGroupInstructions() {
        return "combo_group_instructions";
    }

    public String getComboQuantityLabel() {
        return "combo_quantity_label";
    }

    public String getComboQuantityPlusButton() {
        return "combo_quantity_plus_button";
    }

    public String getComboQuantityMinusButton() {
        return "combo_quantity_minus_button";
    }

    public String getComboAddToCartButton() {
        return "combo_add_to_cart_button";
    }

    /**
     * Per-item rows inside a combo: cell, name, price, customize button and checkbox image. The
     * overlay below repeats cell, name and price under "combo_overlay_".
     */
    public String getComboItemCell() {
        return "combo_item_cell";
    }

    public String getComboItemNameLabel() {
        return "combo_item_name_label";
    }

    public String getComboItemPriceLabel() {
        return "combo_item_price_label";
    }

    public String getComboItemCustomizeButton() {
        return "combo_item_customize_button";
    }

    public String getComboItemCheckboxImage() {
        return "combo_item_checkbox_image";
    }

    public String getComboOverlayCell() {
        return "combo_overlay_cell";
    }

    public String getComboOverlayNameLabel() {
        return "combo_overlay_name_label";
    }

    public String getComboOverlayPriceLabel() {
        return "combo_overlay_price_label";
    }

    /**
     * Coupon identifiers. The list cell value is the short "coupon_cell", while other list parts
     * keep "coupon_list_".
     */
    public String getCouponListCell() {
        return "coupon_cell";
    }

    public String getCouponListNameLabel() {
        return "coupon_list_name_label";
    }

    public String getCouponListHeaderTitle() {
        return "coupon_list_header_title";
    }

    public String getCouponNameLabel() {
        return "coupon_name_label";
    }

    public String getCouponUsesLeftLabel() {
        return "coupon_uses_left_label";
    }

    public String getCouponDescriptionLabel() {
        return "coupon_description_label";
    }

    /**
     * One card button per redemption channel: POS, mobile, kiosk and POS-integrated. The
     * disclaimer label sits between them.
     */
    public String getCouponPosCardButton() {
        return "coupon_pos_card_button";
    }

    public String getCouponMobileCardButton() {
        return "coupon_mobile_card_button";
    }

    public String getCouponDisclaimerLabel() {
        return "coupon_disclaimer_label";
    }

    public String getCouponKioskCardButton() {
        return "coupon_kiosk_card_button";
    }

    public String getCouponPosIntegratedCardButton() {
        return "coupon_pos_integrated_card_button";
    }

    public String getDiscountScreenOrderTypeDineIn() {
        return "discount_screen_order_type_dineIn";
    }

    public String getDiscountScreenOrderTypeTakeout() {
        return "discount_screen_order_type_takeout";
    }

    public String getDiscountScreenOrderTypeDelivery() {
        return "discount_screen_order_type_delivery";
    }

    /**
     * Coupon code screen: name, time and time description, the code itself and a description
     * label.
     */
    public String getCouponCodeNameLabel() {
        return "coupon_code_name_label";
    }

    public String getCouponCodeTimeLabel() {
        return "coupon_code_time_label";
    }

    public String getCouponCodeTimeDescriptionLabel() {
        return "coupon_code_time_description_label";
    }

    public String getCouponCodeLabel() { return "coupon_code_label"; }

    public String getCouponCodeDescriptionLabel() {
        return "coupon_code_description_label";
    }

    /**
     * Venue list for a coupon: title, then per-venue cell, name, distance, two description labels
     * and an order-in-advance tag.
     */
    public String getCouponVenueListTitleLabel() {
        return "coupon_venue_list_title_label";
    }

    public String getCouponVenueListVenueCell() {
        return "coupon_venue_list_venue_cell";
    }

    public String getCouponVenueListVenueNameLabel() {
        return "coupon_venue_list_venue_name_label";
    }

    public String getCouponVenueListVenueDistanceLabel() {
        return "coupon_venue_list_venue_distance_label";
    }

    public String getCouponVenueListVenueDescriptionLabel() {
        return "coupon_venue_list_venue_description_label";
    }

    public String getCouponVenueListVenueSecondDescriptionLabel() {
        return "coupon_venue_list_venue_second_description_label";
    }

    public String getCouponVenueListVenueOrderInAdvancedTag() {
        return "coupon_venue_list_venue_order_in_advanced_tag";
    }

    /**
     * The name says AddTo but the value is "coupon_add_to_cart_button". The item rows below mirror
     * the combo item rows minus price.
     */
    public String getCouponAddToButton() {
        return "coupon_add_to_cart_button";
    }

    public String getCouponItemCell() {
        return "coupon_item_cell";
    }

    public String getCouponItemNameLabel() {
        return "coupon_item_name_label";
    }

    public String getCouponItemCustomizeButton() {
        return "coupon_item_customize_button";
    }

    public String getCouponItemCheckboxImage() {
        return "coupon_item_checkbox_image";
    }

    /**
     * News identifiers. Article values start with "article_" and have no news_ prefix, except the
     * page title "news_title_label".
     */
    public String getNewsTitleLabel() {
        return "news_title_label";
    }

    public String getNewsArticleCell() {
        return "article_cell";
    }

    public String getNewsArticleTitleLabel() {
        return "article_title_label";
    }

    public String getArticleNameLabel() {
        return "article_name_label";
    }

    public String getArticleDescriptionLabel() {
        return "article_description_label";
    }

    public String getArticleCouponTitleLabel() {
        return "article_coupon_title_label";
    }

    /**
     * Section titles and generic venue rows. These values carry no screen prefix, so they are
     * shared wherever such titles or rows appear.
     */
    public String getDineInTitleLabel() {
        return "dineIn_title_label";
    }

    public String getTakeoutTitleLabel() {
        return "takeout_title_label";
    }

    public String getNearestTitleLabel() {
        return "nearest_title_label";
    }

    public String getVenueCell() {
        return "venue_cell";
    }

    public String getVenueTitleLabel() {
        return "venue_title_label";
    }

    public String getVenueDescriptionLabel() {
        return "venue_description_label";
    }

    public String getChangeLocationButton() {
        return "change_location_button";
    }

    /**
     * Scan instructions screen: title and description labels.
     */
    public String getScanInstructionsTitleLabel() {
        return "scan_instructions_title_label";
    }

    public String getScanInstructionsDescriptionLabel() {
        return "scan_instructions_description_label";
    }

    public String getDeliveryConfigurationAddressCell(String address) {
        return "delivery_configuration_address_cell";
    }

    /**
     * Delivery configuration address row: title and description labels, and a separate time
     * identifier. The cell and ASAP getters around it accept an address argument.
     */
    public String getDeliveryConfigurationAddressTitle(){
        return "delivery_configuration_address_title";
    }

    public String getDeliveryConfigurationAddressDescription() {
        return "delivery_configuration_address_description";
    }

    public String getDeliveryConfigurationAddressTimeCell(String address) {
        return "delivery_configuration_address_time_cell";
    }

    public String getDeliveryConfigurationAddressAsapTime(String address) {
        return "delivery_configuration_address_asap_time";
    }

    public String getDeliveryConfigurationAddressTime() {
        return "delivery_configuration_address_time";
    }

    public String getFoodspotSelectedTimeLabel(String time) {
        return "foodspot_settings_selected_time_label";
    }

    /**
     * Calendar component identifiers: previous and next month arrows, then one per weekday from
     * Monday to Sunday, all prefixed "calendar_component_".
     */
    public String getCalendarArrowPrevious() {
        return "calendar_component_previous_month";
    }

    public String getCalendarArrowNext() {
        return "calendar_component_next_month";
    }

    public String getCalendarMonday() {
        return "calendar_component_monday";
    }

    public String getCalendarTuesday() {
        return "calendar_component_tuesday";
    }

    public String getCalendarWednesday() {
        return "calendar_component_wednesday";
    }

    public String getCalendarThursday() {
        return "calendar_component_thursday";
    }

    public String getCalendarFriday() {
        return "calendar_component_friday";
    }

    public String getCalendarSaturday() {
        return "calendar_component_saturday";
    }

    public String getCalendarSunday() {
        return "calendar_component_sunday";
    }

    public String getBaseTitleValue(String dateTime) {
        return "base_title";}

    public String getFoodspotAddressLabel(String address) {return "foodspot_settings_delivery_address_label";}

    /**
     * Message shown when no delivery address exists, with the "delivery_configuration_" prefix.
     */
    public String getDeliveryConfigurationNoDeliveryAddressMessage() {
        return "delivery_configuration_no_delivery_address_message";
    }

    /**
     * Delivery location identifiers: manual map choice, map cell, refine button, choose-location
     * cell, info paragraph cell and label, and add-address cell.
     */
    public String getDeliveryChooseManuallyOnMap() {
        return "delivery_choose_manually_on_map";
    }

    public String getDeliveryMapCell() {
        return "delivery_map_cell";
    }

    public String getDeliveryRefineLocationButton() {
        return "delivery_refine_location_button";
    }

    public String getDeliveryChooseLocationCell() {
        return "delivery_choose_location_cell";
    }

    public String getDeliveryParagraphInfoCell() {
        return "delivery_paragraph_info_cell";
    }

    public String getDeliveryParagraphInfoLabel() {
        return "delivery_paragraph_info_label";
    }

    public String getDeliveryAddNewAddressCell() {
        return "delivery_add_new_address_cell";
    }

    /**
     * Edit, save and delete actions. The save value drops "delivery_" and is just
     * "configuration_save_button".
     */
    public String getDeliveryConfigurationEditButton() {
        return "delivery_configuration_edit_button";
    }

    public String getDeliveryConfigurationSaveButton() {
        return "configuration_save_button";
    }

    public String getDeliveryDeleteAddressButton() {
        return "delivery_delete_address_button";
    }

    /**
     * Delivery address form. Each field (address, street, building, apartment/floor, instructions,
     * city, province) has an input, a top label and a clear button. Street alone also has a bottom
     * label.
     */
    public String getDeliveryAddressInput() {
        return "delivery_address_input";
    }

    public String getDeliveryAddressTopLabel() {
        return "delivery_address_top_label";
    }

    public String getDeliveryAddressClearButton() {
        return  "delivery_address_clear_button";
    }

    public String getDeliveryStreetInput() {
        return "delivery_street_input";
    }

    public String getDeliveryStreetTopLabel() {
        return "delivery_street_top_label";
    }

    public String getDeliveryStreetBottomLabel() {
        return "delivery_street_bottom_label";
    }

    public String getDeliveryStreetClearButton() {
        return  "delivery_street_clear_button";
    }

    public String getDeliveryBuildingInput() {
        return "delivery_building_input";
    }

    public String getDeliveryBuildingTopLabel() {
        return "delivery_building_top_label";
    }

    public String getDeliveryBuildingClearButton() {
        return  "delivery_building_clear_button";
    }

    /**
     * The name says ApartmentFloor but the top label and clear button drop "floor", using
     * "delivery_apartment_".
     */
    public String getDeliveryApartmentFloorInput() {
        return "delivery_apartment_floor_input";
    }

    public String getDeliveryApartmentTopLabel() {
        return "delivery_apartment_top_label";
    }

    public String getDeliveryApartmentClearButton() {
        return  "delivery_apartment_clear_button";
    }

    public String getDeliveryInstructionsInput() {
        return "delivery_instructions_input";
    }

    public String getDeliveryInstructionsTopLabel() {
        return "delivery_instructions_top_label";
    }

    public String getDeliveryInstructionsClearButton() {
        return  "delivery_instructions_clear_button";
    }

    public String getDeliveryCityInput() {
        return "delivery_city_input";
    }

    public String getDeliveryCityTopLabel() {
        return "delivery_city_top_label";
    }

    public String getDeliveryCityClearButton() {
        return  "delivery_city_clear_button";
    }

    public String getDeliveryProvinceInput() {
        return "delivery_province_input";
    }

    public String getDeliveryProvinceTopLabel() {
        return "delivery_province_top_label";
    }

    public String getDeliveryProvinceClearButton() {
        return  "delivery_province_clear_button";
    }

    /**
     * Form save button and the two section headings of the delivery address form.
     */
    public String getDeliverySaveButton() {
        return "delivery_save_button";
    }

    public String getDeliveryDeliverToHeadingLabel() {
        return "delivery_deliver_to_heading_label";
    }

    public String getDeliveryAddDetailsHeadingLabel() {
        return "delivery_add_details_heading_label";
    }

    /**
     * Location picker: heading cell and title, then current-location and manual-location cells
     * with labels. The manual label value drops "title".
     */
    public String getSelectLocationHeadingCell() {
        return "select_location_heading_cell";
    }

    public String getSelectLocationHeadingTitle() {
        return "select_location_heading_title";
    }

    public String getSelectLocationCurrentLocationCell() {
        return "select_location_current_location_cell";
    }

    public String getSelectLocationCurrentLocationTitleLabel() {
        return "select_location_current_location_title_label";
    }

    public String getSelectLocationManualLocationCell() {
        return "select_location_manual_location_cell";
    }

    public String getSelectLocationManualLocationTitleLabel() {
        return "select_location_manual_location_label";
    }

    /**
     * Promotions list: heading, enter-promo-code cell and title, paragraph text, then
     * per-promotion cell, name and expiration.
     */
    public String getPromotionsHeadingCell() {
        return "promotions_heading_cell";
    }

    public String getPromotionsHeadingTitle() {
        return "promotions_heading_title";
    }

    public String getPromotionsEnterPromoCodeCell() {
        return "promotions_enter_promo_code_cell";
    }

    public String getPromotionsEnterPromoCodeTitle() {
        return "promotions_enter_promo_code_title";
    }

    public String getPromotionsParagraphText() {
        return "promotions_paragraph_text";
    }

    public String getPromotionCell() {
        return "promotion_cell";
    }

    public String getPromotionName() {
        return "promotion_name";
    }

    public String getPromotionExpiration() {
        return "promotion_expiration";
    }

    /**
     * General feedback screen: text view with bottom label, send button, and heading view with
     * text and description.
     */
    public String getGeneralFeedbackTextView() {
        return "general_feedback_text_view";
    }

    public String getGeneralFeedbackBottomLabel() {
        return "general_feedback_bottom_label";
    }

    public String getGeneralFeedbackSendButton() {
        return "general_feedback_send_button";
    }

    public String getGeneralFeedbackHeadingView() {
        return "general_feedback_heading_view";
    }

    public String getGeneralFeedbackHeadingText() {
        return "general_feedback_heading_text";
    }

    public String getGeneralFeedbackHeadingDescription() {
        return "general_feedback_heading_description";
    }

    /**
     * 3D Secure info screen. Values keep the capital D in "secure3D", and the bullet getters omit
     * "Info" from their names while the values include "info".
     */
    public String getSecure3DInfoHeadingTitle() {
        return "secure3D_info_heading_title";
    }

    public String getSecure3DInfoHeadingDescription() {
        return "secure3D_info_heading_description";
    }

    public String getSecure3DInfoImageCell() {
        return "secure3D_info_image_cell";
    }

    public String getSecure3DBulletCell() {
        return "secure3D_info_bullet_cell";
    }

    public String getSecure3DBulletCellText() {
        return "secure3D_info_bullet_cell_text";
    }

    public String getSecure3DInfoButton() {
        return "secure3D_info_button";
    }

    /**
     * Discount overlay: a title plus coupon and reward choices.
     */
    public String getDiscountOverlayTitle() {
        return "discount_overlay_title";
    }

    public String getDiscountOverlayCoupon() {
        return "discount_overlay_coupon";
    }

    public String getDiscountOverlayReward() {
        return "discount_overlay_reward";
    }

    /**
     * Demographic data form. Birthday, identification number and company name each have an input
     * cell, input, top label, bottom label and clear button, followed by a continue cell and
     * button.
     */
    public String getDemographicImageCell() {
        return "demographic_image_cell";
    }

    public String getDemographicHeadingCell() {
        return "demographic_heading_cell";
    }

    public String getDemographicHeadingTitle() {
        return "demographic_heading_title";
    }

    public String getDemographicHeadingDescription() {
        return "demographic_heading_description";
    }

    public String getDemographicBirthdayInputCell() {
        return "demographic_birthday_input_cell";
    }

    public String getDemographicBirthdayInput() {
        return "demographic_birthday_input";
    }

    public String getDemographicBirthdayTopLabel() {
        return "demographic_birthday_top_label";
    }

    public String getDemographicBirthdayBottomLabel() {
        return "demographic_birthday_bottom_label";
    }

    public String getDemographicBirthdayClearButton() {
        return "demographic_birthday_clear_button";
    }

    public String getDemographicIdentificationNumberInputCell() {
        return "demographic_identification_number_input_cell";
    }

    public String getDemographicIdentificationNumberInput() {
        return "demographic_identification_number_input";
    }

    public String getDemographicIdentificationNumberTopLabel() {
        return "demographic_identification_number_top_label";
    }

    public String getDemographicIdentificationNumberBottomLabel() {
        return "demographic_identification_number_bottom_label";
    }

    public String getDemographicIdentificationNumberClearButton() {
        return "demographic_identification_number_clear_button";
    }

    public String getDemographicCompanyNameInputCell() {
        return "demographic_company_name_input_cell";
    }

    public String getDemographicCompanyNameInput() {
        return "demographic_company_name_input";
    }

    public String getDemographicCompanyNameTopLabel() {
        return "demographic_company_name_top_label";
    }

    public String getDemographicCompanyNameBottomLabel() {
        return "demographic_company_name_bottom_label";
    }

    public String getDemographicCompanyNameClearButton() {
        return "demographic_company_name_clear_button";
    }

    public String getDemographicContinueButtonCell() {
        return "demographic_continue_button_cell";
    }

    public String getDemographicContinueButton() {
        return "demographic_continue_button";
    }

    /**
     * Takeout overlay choices: in restaurant and curbside.
     */
    public String getTakeoutOverlayInRestaurant() {
        return "takeout_overlay_in_restaurant";
    }

    public String getTakeoutOverlayCurbside() {
        return "takeout_overlay_curbside";
    }

    /**
     * Vehicle info screen, laid out like the 3D Secure info screen: heading title and description,
     * image, bullet cell and text, and a button, with values under "vehicle_info_".
     */
    public String getVehicleInfoHeadingTitle() {
        return "vehicle_info_heading_title";
    }

    public String getVehicleInfoHeadingDescription() {
        return "vehicle_info_heading_description";
    }

    public String getVehicleInfoImageCell() {
        return "vehicle_info_image_cell";
    }

    public String getVehicleBulletCell() {
        return "vehicle_info_bullet_cell";
    }

    public String getVehicleBulletCellText() {
        return "vehicle_info_bullet_cell_text";
    }

    public String getVehicleInfoButton() {
        return "vehicle_info_button";
    }

    /**
     * Vehicle entry form: image and heading, then brand and model, color and licence plate fields,
     * each with input, top and bottom labels and clear button, then save.
     */
    public String getVehicleImageCell() {
        return "vehicle_image_cell";
    }

    public String getVehicleHeadingCell() {
        return "vehicle_heading_cell";
    }

    public String getVehicleHeadingTitle() {
        return "vehicle_heading_title";
    }

    public String getVehicleHeadingDescription() {
        return "vehicle_heading_description";
    }

    public String getVehicleBrandAndModelInput() {
        return "vehicle_brand_and_model_input";
    }

    public String getVehicleBrandAndModelTopLabel() {
        return "vehicle_brand_and_model_top_label";
    }

    public String getVehicleBrandAndModelBottomLabel() {
        return "vehicle_brand_and_model_bottom_label";
    }

    public String getVehicleBrandAndModelClearButton() {
        return "vehicle_brand_and_model_clear_button";
    }

    public String getVehicleColorInput() {
        return "vehicle_color_input";
    }

    public String getVehicleColorTopLabel() {
        return "vehicle_color_top_label";
    }

    public String getVehicleColorBottomLabel() {
        return "vehicle_color_bottom_label";
    }

    public String getVehicleColorClearButton() {
        return "vehicle_color_clear_button";
    }

    public String getVehicleLicencePlateInput() {
        return "vehicle_licence_plate_input";
    }

    public String getVehicleLicencePlateTopLabel() {
        return "vehicle_licence_plate_top_label";
    }

    public String getVehicleLicencePlateBottomLabel() {
        return "vehicle_licence_plate_bottom_label";
    }

    public String getVehicleLicencePlateClearButton() {
        return "vehicle_licence_plate_clear_button";
    }

    public String getVehicleSaveButton() {
        return "vehicle_save_button";
    }

    /**
     * Smart orders permission and info identifiers. The values do not share one prefix: some use
     * "smart_orders_" and others "smart_order_", so a prefix search must try both.
     */
    public String getSmartOrdersPermissionTitleLabel() {
        return "smart_orders_permission_title_label";
    }

    public String getSmartOrdersPermissionDescriptionLabel() {
        return "smart_orders_permission_description_label";
    }

    public String getSmartOrdersSettingsButton() {
        return "smart_orders_settings_button";
    }

    public String getSmartOrdersInfoHeadingTitle() {
        return "smart_orders_info_heading_title";
    }

    public String getSmartOrdersInfoHeadingDescription() {
        return "smart_order_info_heading_description";
    }

    public String getSmartOrdersInfoImageCell() {
        return "smart_order_info_image_cell";
    }

    public String getSmartOrdersBulletCell() {
        return "smart_order_info_bullet_cell";
    }

    public String getSmartOrdersBulletCellText() {
        return "smart_orders_info_bullet_cell_text";
    }

    public String getSmartOrdersInfoButton() {
        return "smart_orders_info_button";
    }

    /**
     * One identifier per travel mode (driving, cycling, walking), each under the singular
     * "smart_order_" prefix.
     */
    public String getSmartOrderDrivingType() {
        return "smart_order_driving_type";
    }

    public String getSmartOrderCyclingType() {
        return "smart_order_cycling_type";
    }

    public String getSmartOrderWalkingType() {
        return "smart_order_walking_type";
    }

    /**
     * Sort overlay: a cell, a name label, an apply button and a heading.
     */
    public String getSortOverlayCell() {
        return "sort_overlay_cell";
    }

    public String getSortOverlayNameLabel(String sortType) {
        return "sort_overlay_name_label";
    }

    public String getSortApplyButton() {
        return "sort_apply_button";
    }

    public String getSortHeadingCell() {
        return "sort_heading_cell";
    }

    public String getSortHeadingLabel() {
        return "sort_heading_label";
    }

    /**
     * Filter overlay: clear-all link, close button and tag groups. The per-tag getter takes a tag
     * argument.
     */
    public String getFilterOverlayClearAllLink() {
        return "filter_overlay_clear_all_link";
    }

    public String getFilterOverlayCloseButton() {
        return "filter_overlay_close_button";
    }

    public String getFilterOverlayTagGroups() {
        return "filter_overlay_tag_groups";
    }

    public String getFilterOverlayTag(String tag) {
        return "filter_overlay_tag";
    }

    /**
     * Foodspot entry screen: heading cell, title and description, then an input with top and
     * bottom labels and a clear button, and a confirm button.
     */
    public String getFoodspotHeadingCell() {
        return "foodspot_heading_cell";
    }

    public String getFoodspotHeadingTitle() {
        return "foodspot_heading_title";
    }

    public String getFoodspotHeadingDescription() {
        return "foodspot_heading_description";
    }

    public String getFoodspotInputField() {
        return "foodspot_input_field";
    }

    public String getFoodspotInputTopLabel(){
        return "foodspot_input_top_label";
    }

    public String getFoodspotInputBottomLabel(){
        return "foodspot_input_bottom_label";
    }

    public String getFoodspotInputClearButton() {
        return "foodspot_input_clear_button";
    }

    public String getFoodspotConfirmButton() {
        return "foodspot_confirm_button";
    }

    /**
     * Foodspot section header and marketing cell with title, description and link labels.
     */
    public String getFoodspotSectionHeaderLabel() {
        return "foodspot_section_header_label";
    }

    public String getFoodspotMarketingCell() {
        return "foodspot_marketing_cell";
    }

    public String getFoodspotMarketingTitleLabel() {
        return "foodspot_marketing_title_label";
    }

    public String getFoodspotMarketingDescriptionLabel() {
        return "foodspot_marketing_description_label";
    }

    public String getFoodspotMarketingLinkLabel() {
        return "foodspot_marketing_link_label";
    }

    /**
     * Offers list: item cell and labels, filter and sort buttons, and a register-to-use label for
     * each item.
     */
    public String getOffersItemCell() {
        return "offers_item_cell";
    }

    public String getOffersItemNameLabel() {
        return "offers_item_name_label";
    }

    public String getOffersItemInfoLabel() {
        return "offers_item_info_label";
    }

    public String getOffersItemDescriptionLabel() {
        return "offers_item_description_label";
    }

    public String getOffersItemFilterButton() {
        return "offers_item_filter_button";
    }

    public String getOffersItemSortByButton() {
        return "offers_item_sort_by_button";
    }

    public String getOffersItemRegisterToUseLabel() {
        return "offers_item_register_to_use_label";
    }

    /**
     * Rewards items: a cell with name and description labels, without the info label offers have.
     */
    public String getRewardsItemCell() {
        return "rewards_item_cell";
    }

    public String getRewardsItemNameLabel() {
        return "rewards_item_name_label";
    }

    public String getRewardsItemDescriptionLabel() {
        return "rewards_item_description_label";
    }

    /**
     * Loyalty identifiers: large card, congratulations, use points, link, program header, about
     * program, login and floating header.
     */
    public String getLargeLoyaltyCardCell() {
        return "large_loyalty_card_cell";
    }

    public String getLargeLoyaltyCardTitleLabel() {
        return "large_loyalty_card_title_label";
    }

    public String getLargeLoyaltyCardPointsLabel() {
        return "large_loyalty_card_points_label";
    }

    /**
     * The congratulations cell value includes "points" while its title and message labels do not.
     */
    public String getLoyaltyCongratulationsPointsCell() {
        return "loyalty_congratulations_points_cell";
    }

    public String getLoyaltyCongratulationsTitleLabel() {
        return "loyalty_congratulations_title_label";
    }

    public String getLoyaltyCongratulationsMessageLabel() {
        return "loyalty_congratulations_message_label";
    }

    public String getLoyaltyUsePointsCell() {
        return "loyalty_use_points_cell";
    }

    public String getLoyaltyExpirationPointsTitleLabel() {
        return "loyalty_expiration_points_title_label";
    }

    public String getLoyaltyUsePointsButton() {
        return "loyalty_use_points_button";
    }

    public String getLoyaltyLinkCell() {
        return "loyalty_link_cell";
    }

    public String getLoyaltyLinkTitleLabel() {
        return "loyalty_link_title_label";
    }

    public String getLoyaltyProgramHeaderCell() {
        return "loyalty_program_header_cell";
    }

    public String getLoyaltyProgramHeaderTitleLabel() {
        return "loyalty_program_header_title_label";
    }

    public String getLoyaltyProgramHeaderMessageLabel() {
        return "loyalty_program_header_message_label";
    }

    public String getAboutLoyaltyProgramCell() {
        return "about_loyalty_program_cell";
    }

    public String getAboutLoyaltyProgramTitleLabel() {
        return "about_loyalty_program_title_label";
    }

    public String getAboutLoyaltyProgramMessageLabel() {
        return "about_loyalty_program_message_label";
    }

    public String getLoyaltyLoginCell() {
        return "loyalty_login_cell";
    }

    public String getLoyaltyFloatingHeaderTitleLabel() {
        return "loyalty_floating_header_title_label";
    }

    public String getLoyaltyFloatingHeaderPointsLabel() {
        return "loyalty_floating_header_points_label";
    }

    /**
     * Two-button tab switcher. The buttons are identified by position (first, second), not by
     * content.
     */
    public String getTabSwitcherViewFirstButton() {
        return "tab_switcher_view_first_button";
    }

    public String getTabSwitcherViewSecondButton() {
        return "tab_switcher_view_second_button";
    }

    /**
     * Empty state shown when filters leave no offers: a cell, a title label and a button.
     */
    public String getEmptyFilteredOffersCell() {
        return "empty_filtered_offers_cell";
    }

    public String getEmptyFilteredOffersTitleLabel() {
        return "empty_filtered_offers_title_label";
    }

    public String getEmptyFilteredOffersButton() {
        return "empty_filtered_offers_button";
    }

    /**
     * Circular progress bar view: a cell with title and paragraph labels.
     */
    public String getCircularProgressBarViewCell() {
        return "circular_progress_bar_view_cell";
    }

    public String getCircularProgressBarViewTitleLabel() {
        return "circular_progress_bar_view_title_label";
    }

    public String getCircularProgressBarViewParagraphLabel() {
        return "circular_progress_bar_view_paragraph_label";
    }

    /**
     * Points labels in the checkout header and on the compact loyalty card.
     */
    public String getCheckoutHeaderPointsLabel() {
        return "checkout_header_points_label";
    }

    public String getCheckoutHeaderUsedPointsLabel() {
        return "checkout_header_used_points_label";
    }

    public String getCompactLoyaltyCardPointsLabel() {
        return "compact_loyalty_card_points_label";
    }

    public String getCompactLoyaltyCardUseButton() {
        return "compact_loyalty_card_user_button";
    }

    /**
     * Loyalty card overlay: title, instruction and link, each as a cell with a label.
     */
    public String getLoyaltyCardOverlayTitleCell() {
        return "loyalty_card_overlay_title_cell";
    }

    public String getLoyaltyCardOverlayTitleLabel() {
        return "loyalty_card_overlay_title_label";
    }

    public String getLoyaltyCardOverlayInstructionCell() {
        return "loyalty_card_overlay_instruction_cell";
    }

    public String getLoyaltyCardOverlayInstructionLabel() {
        return "loyalty_card_overlay_instruction_label";
    }

    public String getLoyaltyCardOverlayLinkCell() {
        return "loyalty_card_overlay_link_cell";
    }

    public String getLoyaltyCardOverlayLinkLabel() {
        return "loyalty_card_overlay_link_label";
    }

    /**
     * Loyalty card contents: a cell, QR and bar code images, a logo image, and customer name and
     * loyalty code labels.
     */
    public String getLoyaltyCardCell() {
        return "loyalty_card_cell";
    }

    public String getLoyaltyCardQRCodeImage() {
        return "loyalty_card_qr_code_image";
    }

    public String getLoyaltyCardBarCodeImage() {
        return "loyalty_card_bar_code_image";
    }

    public String getLoyaltyCardLogoImage() {
        return "loyalty_card_logo_image";
    }

    public String getLoyaltyCardCustomerFullName() {
        return "loyalty_card_customer_full_name";
    }

    public String getLoyaltyCardLoyaltyCode() {
        return "loyalty_card_loyalty_code";
    }

    /**
     * Alert actions. These values have no screen prefix, so every alert uses the same three
     * identifiers.
     */
    public String getAlertOkAction() {
        return "alert_ok_action";
    }

    public String getAlertProceedAction() {
        return "alert_proceed_action";
    }

    public String getAlertCancelAction() {
        return "alert_cancel_action";
    }

    /**
     * Country picker: save button, country cell and country label.
     */
    public String getCountryListSaveButton() {
        return "country_list_save_button";
    }

    public String getCountryListCountryCell() {
        return "country_list_country_cell";
    }

    public String getCountryListCountryLabel() {
        return "country_list_country_label";
    }

    /**
     * Promo code entry: the rewards-screen button, the input and the confirm button. The values
     * use "promo" without "code".
     */
    public String getRewardsEnterPromoCodeButton() {
        return "rewards_enter_promo_button";
    }

    public String getEnterPromoCodeInput() {
        return "enter_promo_input_field";
    }

    public String getEnterPromoCodeConfirmButton() {
        return "enter_promo_confirm_button";
    }

    /**
     * Close button for announcements.
     */
    public String getAnnouncementCloseButton() {
        return "announcement_close_button";
    }

    /**
     * Email update screen. The heading title value is built on the heading cell value
     * ("email_update_heading_cell_title"), then an input with top and bottom labels, a clear
     * button and save.
     */
    public String getEmailUpdateHeadingCell() {
        return "email_update_heading_cell";
    }
    public String getEmailUpdateHeadingTitle() {
        return "email_update_heading_cell_title";
    }
    public String getEmailUpdateInputField() {
        return "email_update_input_field";
    }
    public String getEmailUpdateTopLabel() {
        return "email_update_top_label";
    }
    public String getEmailUpdateBottomLabel() {
        return "email_update_bottom_label";
    }
    public String getEmailUpdateClearButton() {
        return "email_update_clear_button";
    }
    public String getEmailUpdateSaveButton() {
        return "email_update_save_button";
    }
    /**
     * Email verification screen: heading cell with title and description, code input cell and
     * input, paragraph text, and confirm.
     */
    public String getVerifyEmailHeadingCell() {
        return "verify_email_heading_cell";
    }
    public String getVerifyEmailHeadingTitle() {
        return "verify_email_heading_cell_title";
    }
    public String getVerifyEmailHeadingDescription() {
        return "verify_email_heading_cell_description";
    }
    public String getVerifyEmailCodeInputCell() {
        return "verify_email_code_input_cell";
    }
    public String getVerifyEmailCodeInput() {
        return "verify_email_code_input";
    }
    public String getVerifyEmailParagraphText() {
        return "verify_email_paragraph_text";
    }
    public String getVerifyEmailConfirmButton() {
        return "verify_email_confirm_button";
    }
    /**
     * Phone update screen, laid out like the email update screen under "phone_update_".
     */
    public String getPhoneUpdateHeadingCell() {
        return "phone_update_heading_cell";
    }
    public String getPhoneUpdateHeadingTitle() {
        return "phone_update_heading_cell_title";
    }
    public String getPhoneUpdateInputField() {
        return "phone_update_input_field";
    }
    public String getPhoneUpdateTopLabel() {
        return "phone_update_top_label";
    }
    public String getPhoneUpdateBottomLabel() {
        return "phone_update_bottom_label";
    }
    public String getPhoneUpdateClearButton() {
        return "phone_update_clear_button";
    }
    public String getPhoneUpdateSaveButton() {
        return "phone_update_save_button";
    }
    /**
     * The name says VerifyPhoneLogoutButtonCell but the value is
     * "phone_required_logout_paragraph_cell", outside the verify_phone_ prefix.
     */
    public String getVerifyPhoneLogoutButtonCell() {
        return "phone_required_logout_paragraph_cell";
    }
    /**
     * Phone verification screen, laid out like email verification but with no paragraph text
     * getter.
     */
    public String getVerifyPhoneHeadingCell() {
        return "verify_phone_heading_cell";
    }
    public String getVerifyPhoneHeadingTitle() {
        return "verify_phone_heading_cell_title";
    }
    public String getVerifyPhoneHeadingDescription() {
        return "verify_phone_heading_cell_description";
    }
    public String getVerifyPhoneCodeInputCell() {
        return "verify_phone_code_input_cell";
    }
    public String getVerifyPhoneCodeInput() {
        return "verify_phone_code_input";
    }
    public String getVerifyPhoneConfirmButton() {
        return "verify_phone_confirm_button";
    }
    /**
     * Discount card type list: type cell, title and description labels, and paragraph text. Names
     * use the plural Types while values use "type".
     */
    public String getDiscountCardTypeCell() {
        return "discount_card_type_cell";
    }
    public String getDiscountCardTypesTitleLabel() {
        return "discount_card_type_title_label";
    }
    public String getDiscountCardTypesDescriptionLabel() {
        return "discount_card_type_description_label";
    }
    public String getDiscountCardTypesParagraphText() {
        return "discount_card_type_paragraph_text";
    }
    /**
     * Discount card form: heading cell with title and description, input with top and bottom
     * labels and clear button, then save and delete.
     */
    public String getDiscountCardHeadingCell() {
        return "discount_card_heading_cell";
    }
    public String getDiscountCardHeadingCellTitle() {
        return "discount_card_heading_cell_title";
    }
    public String getDiscountCardHeadingCellDescription() {
        return "discount_card_heading_cell_description";
    }
    public String getDiscountCardInput() {
        return "discount_card_input";
    }
    public String getDiscountCardInputTopLabel() {
        return "discount_card_input_top_label";
    }
    public String getDiscountCardInputBottomLabel() {
        return "discount_card_input_bottom_label";
    }
    public String getDiscountCardInputClearButton() {
        return "discount_card_input_clear_button";
    }
    public String getDiscountCardSaveButton() {
        return "discount_card_save_button";
    }
    public String getDiscountCardDeleteButton() {
        return "discount_card_delete_button";
    }
    /**
     * Discount card list: card cell with title and description, add-card button, and paragraph
     * cell and text.
     */
    public String getDiscountCardsListCardCell() {
        return "discount_cards_list_card_cell";
    }
    public String getDiscountCardsListCardTitle() {
        return "discount_cards_list_card_title";
    }
    public String getDiscountCardsListCardDescription() {
        return "discount_cards_list_card_description";
    }
    public String getDiscountCardsListAddCardButton() {
        return "discount_cards_list_add_card_button";
    }
    public String getDiscountCardsListParagraphCell() {
        return "discount_cards_list_paragraph_cell";
    }
    public String getDiscountCardsListParagraphText() {
        return "discount_cards_list_paragraph_text";
    }

    /**
     * Catering delivery identifiers on the receipt use the "receipt_catering_delivery_" prefix,
     * while the method names start with getDeliveryCatering.
     */
    public String getDeliveryCateringEventDetails (String identifier) {
        return "receipt_catering_delivery_event_details";
    };

    public String getDeliveryCateringPricePerPerson (String identifier) {
        return "receipt_catering_delivery_price_per_person";
    };

    /**
     * Receipt error text. The value ends in "_identifier", unlike the other receipt_info_ values.
     */
    public String getReceiptErrorText(){
        return "receipt_info_error_text_identifier";
    }

    @Override
    public String getTip() {
        return "tip";
    }

    @Override
    public String getTipValue() {
        return "tip_value";
    }

    /**
     * Tip selection heading. The names use the plural Tips while the values use the singular
     * "tip_".
     */
    @Override
    public String getTipsTitle() {
        return "tip_title";
    }

    @Override
    public String getTipsDescription() {
        return "tip_description";
    }

    /**
     * Three fixed percentage choices, identified by position (first, second, third) and not by the
     * percentage shown.
     */
    @Override
    public String getFirstPercentageOption() {
        return "tip_first_percentage_option";
    }

    @Override
    public String getSecondPercentageOption() {
        return "tip_second_percentage_option";
    }

    @Override
    public String getThirdPercentageOption() {
        return "tip_third_percentage_option";
    }

    /**
     * The custom tip option, its amount input and apply button. The input and button values share
     * the "tip_custom_" base.
     */
    @Override
    public String getTipCustomOption() {
        return "tip_custom_option";
    }

    @Override
    public String getTipsAmountInput() {
        return "tip_custom_input";
    }

    @Override
    public String getTipsApplyButton() {
        return "tip_custom_apply_button";
    }
}
