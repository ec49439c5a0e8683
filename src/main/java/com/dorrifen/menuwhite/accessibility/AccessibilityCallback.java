/*
 * Supplies accessibility text for the app's screens through one getter per on-screen element,
 * grouped by the screen or view named in each section comment. Every method is a default that
 * returns the shared defaultValue constant, so an implementing class overrides just the getters
 * whose text it wants to supply and inherits defaultValue for the rest. No getter calls another
 * and none keeps state, so calls can happen in any order and any number of times. The few getters
 * that take a String parameter ignore it in their default body, leaving an override free to build
 * text from it.
 */
package com.dorrifen.menuwhite.accessibility;

/**
 * Every member below is a default method and the interface declares no abstract method, so it is
 * not a functional interface and cannot be written as a lambda. An anonymous class with an empty
 * body, new AccessibilityCallback() {}, compiles and answers defaultValue from every getter.
 */
public interface AccessibilityCallback {

    /**
     * Interface fields are implicitly public, static and final, and this one is a compile-time
     * constant, so javac copies its value into other classes that name it; editing it means
     * recompiling those classes, not just this one. A field of the same name in an implementing
     * class hides it for that class's own code, but the default bodies here still read this
     * interface's field.
     */
    String defaultValue = "";

    //TabBar accessibility
    default String getTabBarHome() {return defaultValue;}
    /**
     * The tab bar getters are independent. An implementation that overrides getTabBarHome but not
     * getTabBarOrder gets its own text for the first and defaultValue for the second, because no
     * default delegates to a sibling.
     */
    default String getTabBarOrder() {return defaultValue;}
    default String getTabBarOffers() {return defaultValue;}
    default String getTabBarRewards() {return defaultValue;}
    default String getTabBarDelivery() {return defaultValue;}
    default String getTabBarProfile() {return defaultValue;}


    //PermissionFragment accessibility
    default String getPermissionOnboardButton () {return defaultValue;}
    /**
     * The onboarding, location, notification and update-required screens each get their own button
     * and heading getters. Overriding getPermissionLocationButton changes nothing for
     * getPermissionNotificationsButton or for the heading title and description pairs that follow.
     */
    default String getPermissionLocationButton () {return defaultValue;}
    default String getPermissionNotificationsButton () {return defaultValue;}
    default String getPermissionUpdateRequiredButton () {return defaultValue;}
    default String getPermissionOnBoardingHeadingTitle () {return defaultValue;}
    default String getPermissionOnBoardingHeadingDescription () {return defaultValue;}
    default String getPermissionOnBoardingParagraphLabel () {return defaultValue;}
    default String getPermissionLocationHeadingTitle () {return defaultValue;}
    default String getPermissionLocationHeadingDescription () {return defaultValue;}
    default String getPermissionInternetHeadingTitle () {return defaultValue;}
    default String getPermissionInternetHeadingDescription () {return defaultValue;}
    default String getPermissionNotificationsHeadingTitle () {return defaultValue;}
    default String getPermissionNotificationsHeadingDescription () {return defaultValue;}

    //GDPRFragment accessibility
    default String getGdprOptInHeadingCell () {return defaultValue;}
    /**
     * The opt-in rows are split into Switch, Label and Cell getters per row. A caller asking for
     * all three for the deals row gets three separate results, and any that are not overridden
     * come back as defaultValue independently of the others.
     */
    default String getGdprOptInHeadingTitle () {return defaultValue;}
    default String getGdprOptInHeadingMessage () {return defaultValue;}
    default String getGdprOptInButton () {return defaultValue;}
    default String getGdprOptInDealsAndPromotionsSwitch () {return defaultValue;}
    default String getGdprOptInDealsAndPromotionsLabel () {return defaultValue;}
    default String getGdprOptInDealsAndPromotionsCell () {return defaultValue;}
    default String getGdprOptInTermsAndPrivacySwitch () {return defaultValue;}
    default String getGdprOptInTermsAndPrivacyLabel () {return defaultValue;}
    default String getGdprOptInTermsAndPrivacyCell () {return defaultValue;}
    default String getGdprOptInAddInfoOneLabel () {return defaultValue;}
    default String getGdprOptInAddInfoTwoLabel () {return defaultValue;}

    //NavigationFragment accessibility
    default String getNavigationCloseButton () {return defaultValue;}
    /**
     * The close and info buttons do not share text: each has its own getter, so an override of one
     * leaves the other on defaultValue.
     */
    default String getNavigationInfoButton () {return defaultValue;}

    //HomeFragment accessibility
    default String getHomeScreenNewsHeaderTitle () {return defaultValue;}
    /**
     * The home screen section mixes section headers, per-row cells and view-all links for news,
     * coupons, offers, rewards and nearest venues, plus the component cells and the powered-by
     * entries at its end. Each header, cell and link getter is separate, so a header and its
     * view-all link can be given different text.
     */
    default String getHomeScreenNewsCell () {return defaultValue;}
    default String getHomeScreenNewsTitle () {return defaultValue;}
    default String getHomeScreenWelcomeTitle () {return defaultValue;}
    default String getHomeScreenCoupons () {return defaultValue;}
    default String getHomeScreenCouponsHeaderTitle () {return defaultValue;}
    default String getHomeScreenCouponsViewAllLink () {return defaultValue;}
    default String getHomeScreenNearestTitle () {return defaultValue;}
    default String getHomeScreenNearestCell () {return defaultValue;}
    default String getHomeScreenNearestViewAllLink () {return defaultValue;}
    default String getHomeScreenCompactLoyaltyCardCell () {return defaultValue;}
    default String getHomeScreenTextViewComponentCell () {return defaultValue;}
    default String getHomeScreenTextViewComponentTitleLabel () {return defaultValue;}
    default String getHomeScreenTextViewComponentInfoLabel () {return defaultValue;}
    default String getHomeScreenTextViewComponentLinkLabel () {return defaultValue;}
    default String getHomeScreenHeroComponentCell () {return defaultValue;}
    default String getHomeScreenHeroComponentButton () {return defaultValue;}
    default String getHomeScreenHeadingComponentCell () {return defaultValue;}
    default String getHomeScreenHeadingComponentTitle () {return defaultValue;}
    default String getHomeScreenHeadingComponentLink () {return defaultValue;}
    default String getHomeScreenOffersViewAllLink () {return defaultValue;}
    default String getHomeScreenNewsViewAllLink () {return defaultValue;}
    default String getHomeScreenRewardsViewAllLink () {return defaultValue;}
    default String getHomeScreenOffersHeaderTitle () {return defaultValue;}
    default String getHomeScreenRewardsHeaderTitle () {return defaultValue;}
    default String getPoweredByMenuHomeCell () {return defaultValue;}
    default String getPoweredByMenu () {return defaultValue;}
    default String getPoweredByMenuLabel () {return defaultValue;}

    //StoreFinderWidget accessibility
    default String getStoreFinderMapCenterButton() {return defaultValue;}
    /**
     * The map-center button and the pair of list/map switch buttons each have a getter, so the two
     * switch directions can carry different text.
     */
    default String getStoreFinderSwitchToListButton() {return defaultValue;}
    default String getStoreFinderSwitchToMapButton() {return defaultValue;}
    /**
     * The default ignores type and returns defaultValue whatever is passed, including null, since
     * the parameter is never read. An override can vary its answer by type, for example one result
     * per filter tab.
     */
    default String getStoreFinderFilterTab(String type) {return defaultValue;}

    //OrdersFragment accessibility
    default String getOrdersScreenNearYouVenueCell () {return defaultValue;}
    /**
     * The near-you venue cell and its name label, the nearest header cell and its title, and the
     * order-type entries are separate getters; a screen that shows a venue cell and its name asks
     * for two strings.
     */
    default String getOrdersScreenNearYouVenueName () {return defaultValue;}
    default String getOrdersScreenCustomerHeaderTitle () {return defaultValue;}
    default String getOrdersScreenNearestHeaderTitle () {return defaultValue;}
    default String getOrdersScreenNearestHeaderCell () {return defaultValue;}
    default String getOrdersScreenOrderTypeDineIn () {return defaultValue;}
    default String getOrdersScreenOrderTypeTakeout () {return defaultValue;}
    default String getOrdersScreenOrderTypeDelivery () {return defaultValue;}
    default String getOrdersScreenOrderTypeFoodspot () {return defaultValue;}
    default String getOrdersScreenOrderCard () {return defaultValue;}
    default String getOrdersScreenOrderCardTitle () {return defaultValue;}
    default String getOrdersScreenOrderCardDescription () {return defaultValue;}
    default String getOrdersScreenNearestViewAll () {return defaultValue;}

    //NavigationFragment accessibility
    default String getNavigationScreenPaymentMethods () {return defaultValue;}
    /**
     * A second block under the same NavigationFragment heading; the Java compiler treats these
     * like the earlier navigation getters, since grouping and comments have no effect on the
     * interface. The profile-about title getter sits in this block too.
     */
    default String getNavigationScreenReceipts () {return defaultValue;}
    default String getNavigationScreenSettings () {return defaultValue;}
    default String getNavigationScreenLoginAndRegister () {return defaultValue;}
    default String getNavigationScreenAccountCell () {return defaultValue;}
    default String getNavigationScreenSocialsCell () {return defaultValue;}
    default String getNavigationScreenShareCell () {return defaultValue;}
    default String getNavigationScreenContactCell () {return defaultValue;}
    default String getNavigationScreenFeedbackCell () {return defaultValue;}
    default String getProfileAboutSectionTitle () {return defaultValue;}

    //LoginAndRegisterFragment accessibility
    default String loginAndRegisterWithFacebookButton () {return defaultValue;}
    /**
     * These three methods lack the get prefix used elsewhere; an override must repeat the exact
     * names, or it declares a new method and the default stays in effect.
     */
    default String loginAndRegisterWithEmailButton () {return defaultValue;}
    default String loginAndRegisterWithPhoneNumberButton () {return defaultValue;}

    //RegistrationWithEmailFragment accessibility
    default String getRegistrationEmailInputField () {return defaultValue;}
    /**
     * The email step has an input field, a top label, a bottom label and a clear button, each with
     * its own getter.
     */
    default String getRegistrationEmailTopLabel () {return defaultValue;}
    default String getRegistrationEmailBottomLabel () {return defaultValue;}
    default String getRegistrationEmailClearButton () {return defaultValue;}

    //Registration phone number accessibility
    default String getRegistrationPhoneInputField () {return defaultValue;}
    /**
     * The phone step repeats the email step's shape of input, top label, bottom label and clear
     * button, but under separate method names, so overriding the email getters supplies nothing
     * here.
     */
    default String getRegistrationPhoneTopLabel () {return defaultValue;}
    default String getRegistrationPhoneBottomLabel () {return defaultValue;}
    default String getRegistrationPhoneClearButton () {return defaultValue;}

    //RegistrationWithEmailHeaderView accessibility
    default String getRegistrationEmailNextButton () {return defaultValue;}

    //RegistrationNameFragment accessibility
    default String getRegistrationFirstNameInputField () {return defaultValue;}
    /**
     * First and last name each have an input, a bottom label and a clear button; the two fields do
     * not share getters, so text for one does not carry over to the other.
     */
    default String getRegistrationFirstNameBottomLabel () {return defaultValue;}
    default String getRegistrationFirstNameClearButton () {return defaultValue;}
    default String getRegistrationLastNameInputField () {return defaultValue;}
    default String getRegistrationLastNameBottomLabel () {return defaultValue;}
    default String getRegistrationLastNameClearButton () {return defaultValue;}

    //RegistrationPasswordFragment accessibility
    default String getRegistrationNameNextButton () {return defaultValue;}
    /**
     * The name-step next button and the password input, bottom label, show/hide button and confirm
     * button sit together in this block, each returning defaultValue unless overridden.
     */
    default String getRegistrationPasswordInputField () {return defaultValue;}
    default String getRegistrationPasswordBottomLabel () {return defaultValue;}
    default String getRegistrationPasswordShowHideButton () {return defaultValue;}
    default String getRegistrationPasswordConfirmButton () {return defaultValue;}

    //AdditionalDataForSocialAuthFragment accessibility
    default String getAdditionalDataForSocialAuthHeadingCellTitle () {return defaultValue;}
    /**
     * The social-auth extra-data screen has a heading title and save button plus a phone group and
     * an email group, each group with input, top label, bottom label and clear button getters.
     */
    default String getAdditionalDataForSocialAuthSaveButton () {return defaultValue;}
    default String getAdditionalDataForSocialAuthPhoneNumberInputField () {return defaultValue;}
    default String getAdditionalDataForSocialAuthPhoneNumberTopLabel () {return defaultValue;}
    default String getAdditionalDataForSocialAuthPhoneNumberBottomLabel () {return defaultValue;}
    default String getAdditionalDataForSocialAuthPhoneNumberClearButton () {return defaultValue;}
    default String getAdditionalDataForSocialAuthEmailInputField () {return defaultValue;}
    default String getAdditionalDataForSocialAuthEmailInputTopLabel () {return defaultValue;}
    default String getAdditionalDataForSocialAuthEmailInputBottomLabel () {return defaultValue;}
    default String getAdditionalDataForSocialAuthEmailInputClearButton () {return defaultValue;}

    //LoginFragment accessibility
    default String getLoginPasswordInputField () {return defaultValue;}
    /**
     * Login's password field, show/hide toggle, confirm button and forgot-password button are
     * distinct getters from the registration password ones above.
     */
    default String getLoginPasswordShowHideButton () {return defaultValue;}
    default String getLoginPasswordConfirmButton () {return defaultValue;}
    default String getLoginForgotPasswordButton () {return defaultValue;}

    //SettingsFragment accessibility
    default String getSettingsLocationPermission () {return defaultValue;}
    /**
     * The location and notification permission rows and the delete-account cell on the settings
     * screen each have their own getter.
     */
    default String getSettingsNotificationPermission () {return defaultValue;}
    default String getSettingsDeleteAccountCell () {return defaultValue;}

    //DeleteAccountFragment accessibility
    default String getDeleteAccountHeaderTitleLabel () {return defaultValue;}
    /**
     * The delete-account screen separates bullet and paragraph cells from their text, so a cell
     * and its text can be given different strings; each pair is overridden on its own.
     */
    default String getDeleteAccountHeaderDescriptionLabel () {return defaultValue;}
    default String getDeleteAccountInfoBulletCell () {return defaultValue;}
    default String getDeleteAccountInfoBulletCellText () {return defaultValue;}
    default String getDeleteAccountInfoParagraphCell () {return defaultValue;}
    default String getDeleteAccountInfoParagraph () {return defaultValue;}
    default String getDeleteAccountButton () {return defaultValue;}

    //PaymentMethodsListFragment accessibility
    default String getPaymentMethodListCell () {return defaultValue;}
    /**
     * Listing payment methods and the add-method cell are two getters; overriding the list cell
     * does not label the add cell.
     */
    default String getAddPaymentMethodCell () {return defaultValue;}

    //SelectPaymentMethodFragment accessibility
    default String getSelectPaymentMethodCell () {return defaultValue;}
    /**
     * Select-payment cells, its add-method cell and its save button are separate from the
     * list-screen getters just above, even where the wording overlaps.
     */
    default String getSelectPaymentAddPaymentMethodCell () {return defaultValue;}
    default String getSelectPaymentMethodSaveButton () {return defaultValue;}

    //BasePaymentMethodsInfoView accessibility
    default String getPaymentMethodType () {return defaultValue;}
    /**
     * The payment info view's type, description, last-4-digits, country and delete-button getters
     * take no arguments, so any card-specific wording has to come from state the implementation
     * holds, not from a parameter.
     */
    default String getPaymentMethodDescription () {return defaultValue;}
    default String getPaymentMethodLast4Digits () {return defaultValue;}
    default String getPaymentMethodCountryParagraphView () {return defaultValue;}
    default String getPaymentMethodDeleteButton () {return defaultValue;}

    //PaymentMethodsListFragment payments accessibility
    default String getCreditCardPaymentMethodCell () {return defaultValue;}
    /**
     * One cell getter per payment method kind. A screen that shows several methods asks for each
     * by its own name, and each unimplemented kind falls back to defaultValue independently.
     */
    default String getSwissLunchCheckPaymentMethodCell () {return defaultValue;}
    default String getPayPalPaymentMethodCell () {return defaultValue;}
    default String getMercadoPagoPaymentMethodCell () {return defaultValue;}
    default String getIdealPaymentMethodCell () {return defaultValue;}
    default String getCashPaymentMethodCell() { return defaultValue;}
    default String getPayMayaPaymentMethodCell() { return defaultValue;}
    default String getGcashPaymentMethodCell() { return defaultValue;}
    default String getPaystackBankPaymentMethodCell() { return defaultValue;}
    default String getPaystackTransferPaymentMethodCell() { return defaultValue;}
    default String getPaystackUssdPaymentMethodCell() { return defaultValue;}
    default String getPaystackVisaQrPaymentMethodCell() { return defaultValue;}
    default String getGooglePayPaymentMethodCell() { return defaultValue;}
    default String getGiftCardPaymentMethodCell() { return defaultValue;}
    default String getMobilePaymentP2CMethodCell() { return defaultValue;}
    default String getMobilePaymentC2PMethodCell() { return defaultValue;}
    default String getZelleMethodCell() { return defaultValue;}
    default String getImmediateCreditMethodCell() { return defaultValue;}
    default String getBanPlusMethodCell() { return defaultValue;}
    default String getDepositMethodCell() { return defaultValue;}

    //CreditCardFragment accessibility
    default String getCardInputField () {return defaultValue;}
    /**
     * Card number, expiry date and security code each have input and bottom-label getters, and
     * expiry and security code also have clear buttons; scan and add-card buttons follow.
     */
    default String getCardBottomLabel () {return defaultValue;}
    default String getExpiryDateInputField () {return defaultValue;}
    default String getExpiryDateBottomLabel () {return defaultValue;}
    default String getExpiryDateClearButton () {return defaultValue;}
    default String getSecurityCodeInputField () {return defaultValue;}
    default String getSecurityCodeBottomLabel () {return defaultValue;}
    default String getSecurityCodeClearButton () {return defaultValue;}
    default String getScanCardButton () {return defaultValue;}
    default String getAddCardButton () {return defaultValue;}

    //BaseZipCodeFragment accessibility
    default String getPaymentMethodCountry () {return defaultValue;}
    /**
     * Country, zip code with its bottom label and clear button, and the clear-card button are
     * grouped here and are separate from the card-entry getters above.
     */
    default String getPaymentMethodZipCode () {return defaultValue;}
    default String getZipCodeBottomLabel () {return defaultValue;}
    default String getZipCodeClearButton () {return defaultValue;}
    default String getClearCardButton () {return defaultValue;}

    //BasePaymentMethods accessibility
    default String getDisclaimerText () {return defaultValue;}
    /**
     * The enable-button getters parallel the payment-method cell getters above but are distinct
     * methods, so a method kind can have cell text and button text set separately, or only one of
     * them.
     */
    default String getEnablePayPalButton () {return defaultValue;}
    default String getEnableMercadoPagoButton () {return defaultValue;}
    default String getEnableIdealButton () {return defaultValue;}
    default String getEnablePayMayaButton() { return defaultValue;}
    default String getEnableGcashButton() { return defaultValue;}
    default String getEnablePayStackButton() { return defaultValue;}
    default String getEnableGooglePayButton() { return defaultValue;}
    default String getEnableGiftCardButton() { return defaultValue;}
    default String getEnableMobilePaymentP2CButton() { return defaultValue;}
    default String getEnableMobilePaymentC2PButton() { return defaultValue;}
    default String getEnableZelleButton() { return defaultValue;}
    default String getEnableImmediateCreditButton() { return defaultValue;}
    default String getEnableBanPlusButton() { return defaultValue;}
    default String getEnableDepositButton() { return defaultValue;}

    //ReceiptsListFragment accessibility
    default String getReceiptListCell () {return defaultValue;}
    /**
     * A receipt list row has a cell getter and separate venue, order-type-and-time, date-and-time
     * and refunded-label getters.
     */
    default String getReceiptVenueName () {return defaultValue;}
    default String getReceiptOrderTypeAndTime () {return defaultValue;}
    default String getReceiptDateAndTime () {return defaultValue;}
    default String getReceiptRefundedLabel () {return defaultValue;}

    //ReceiptInfoFragment accessibility
    default String getReceiptItemName () {return defaultValue;}
    /**
     * Name, quantity and price of a receipt item are three getters with no parameters, so the same
     * text comes back for every item unless the implementation varies it by its own state.
     */
    default String getReceiptItemQuantity () {return defaultValue;}
    default String getReceiptItemPrice () {return defaultValue;}

    //ReceiptInfoItemView accessibility
    default String getReceiptInfoItemPriceLevel () {return defaultValue;}
    /**
     * Price level, modifier and comment for a receipt item line have their own getters, distinct
     * from the summary-screen getters of similar names further down.
     */
    default String getReceiptInfoItemModifier () {return defaultValue;}
    default String getReceiptInfoItemComment () {return defaultValue;}

    //BaseReceiptInfoTableFragment accessibility
    default String getReceiptInfoCardInfo () {return defaultValue;}
    /**
     * Card info, tax number, cancel-order cell, status card, address title/paragraph/cell,
     * subtotal and total cells, delivery address header and footer view, and the discount-card
     * trio are all independent getters.
     */
    default String getReceiptInfoTaxNumber () {return defaultValue;}
    default String getReceiptInfoCancelOrderCell () {return defaultValue;}
    default String getReceiptOrderStatusCard () {return defaultValue;}
    default String getReceiptInfoAddressTitleLabel () {return defaultValue;}
    default String getReceiptInfoAddressParagraphLabel () {return defaultValue;}
    default String getReceiptInfoAddressCell () {return defaultValue;}
    default String getReceiptInfoSubtotalCell () {return defaultValue;}
    default String getReceiptInfoTotalCell () {return defaultValue;}
    default String getReceiptInfoDeliveryAddressHeaderCell () {return defaultValue;}
    default String getReceiptInfoDeliveryAddressHeaderTextLabel () {return defaultValue;}
    default String getReceiptInfoTableFooterView () {return defaultValue;}
    default String getReceiptInfoDiscountCardCell() { return defaultValue; }
    default String getReceiptInfoDiscountCardType() { return defaultValue;}
    default String getReceiptInfoDiscountCardValue() { return defaultValue;}

    // ReceiptSummaryFragment accessibility
    default String getSubtotal() { return defaultValue; }
    default String getSubtotalValue() { return defaultValue; }
    default String getTax() { return defaultValue; }
    default String getTaxValue() { return defaultValue; }
    default String getTaxExemption() { return defaultValue; }
    default String getTaxExemptionValue() { return defaultValue; }
    default String getDiscount() { return defaultValue; }
    default String getDiscountValue() { return defaultValue; }
    default String getRefund() { return defaultValue; }
    default String getRefundValue() { return defaultValue; }
    default String getTotal() { return defaultValue; }
    default String getTotalValue() { return defaultValue; }

    // ItemReceiptSummaryFragment accessibility
    default String getDeliveryFee() { return defaultValue; }
    /**
     * Delivery fee and surcharge each come as a label/value pair, so a screen showing "fee" and
     * its amount requests two strings and can get two different answers.
     */
    default String getDeliveryFeeValue() { return defaultValue; }
    default String getSurcharge() { return defaultValue; }
    default String getSurchargeValue() { return defaultValue; }

    // AccountFragment accessibility
    default String getAccountFirstNameInputField() {return defaultValue;}
    /**
     * The account first-name field has input, top label, bottom label and clear button getters,
     * separate from the registration first-name getters.
     */
    default String getAccountFirstNameTopLabel() {return defaultValue;}
    default String getAccountFirstNameBottomLabel() {return defaultValue;}
    default String getAccountFirstNameClearButton() {return defaultValue;}

    // AccountFragment accessibility
    default String getAccountLastNameInputField() {return defaultValue;}
    /**
     * Last-name getters on the account screen mirror the first-name set but are overridden
     * independently.
     */
    default String getAccountLastNameTopLabel() {return defaultValue;}
    default String getAccountLastNameBottomLabel() {return defaultValue;}
    default String getAccountLastNameClearButton() {return defaultValue;}

    // AccountFragment accessibility
    default String getAccountEmailInputField() {return defaultValue;}
    /**
     * The account email group has input, top label and clear button getters; there is no
     * bottom-label getter for it here, so nothing in this interface supplies one.
     */
    default String getAccountEmailTopLabel() {return defaultValue;}
    default String getAccountEmailClearButton() {return defaultValue;}

    // AccountFragment accessibility
    default String getAccountPhoneInputField() {return defaultValue;}
    /**
     * The account phone group has input, top label, bottom label and clear button getters of its
     * own.
     */
    default String getAccountPhoneTopLabel() {return defaultValue;}
    default String getAccountPhoneBottomLabel() {return defaultValue;}
    default String getAccountPhoneClearButton() {return defaultValue;}

    // AccountFragment accessibility
    default String getAccountChangePasswordButton() {return defaultValue;}
    /**
     * Change-password, sign-out and save buttons are three getters; overriding save does not label
     * sign-out.
     */
    default String getAccountSignOutButton() {return defaultValue;}
    default String getAccountSaveButton() {return defaultValue;}

    // ChangePasswordFragment accessibility
    default String getCurrentPasswordInputField() {return defaultValue;}
    /**
     * Current, new and repeated new password each have input, top label, bottom label and
     * show/hide getters, plus one save button for the screen.
     */
    default String getCurrentPasswordTopLabel() {return defaultValue;}
    default String getCurrentPasswordBottomLabel() {return defaultValue;}
    default String getCurrentPasswordShowHideButton() {return defaultValue;}
    default String getNewPasswordInputField() {return defaultValue;}
    default String getNewPasswordTopLabel() {return defaultValue;}
    default String getNewPasswordBottomLabel() {return defaultValue;}
    default String getNewPasswordShowHideButton() {return defaultValue;}
    default String getRepeatNewPasswordInputField() {return defaultValue;}
    default String getRepeatNewPasswordTopLabel() {return defaultValue;}
    default String getRepeatNewPasswordBottomLabel() {return defaultValue;}
    default String getRepeatNewPasswordShowHideButton() {return defaultValue;}
    default String getChangePasswordSaveButton() {return defaultValue;}

    //DirectoryFragment accessibility
    default String getDirectoryVenueCell() {return defaultValue;}
    /**
     * A directory venue row has cell, name, description and map-button getters, each without a
     * venue parameter.
     */
    default String getDirectoryVenueName() { return defaultValue;}
    default String getDirectoryVenueDescription() { return defaultValue;}
    default String getDirectoryVenueMapButton() {return defaultValue;}

    //MapFragment accessibility
    default String getMapCloseButton() { return defaultValue;}
    /**
     * The map screen separates the close button, center button, order-type label, venue card with
     * its title, description and refund text, and the two marker kinds.
     */
    default String getMapCenterButton() { return defaultValue;}
    default String getMapOrderTypeLabel() { return defaultValue;}
    default String getMapVenueCardView() { return defaultValue;}
    default String getMapVenueCardViewTitle() { return defaultValue;}
    default String getMapVenueCardViewDescription() { return defaultValue;}
    default String getMapViewCardViewRefund() { return defaultValue;}
    default String getMapCurrentUserMarker() { return defaultValue;}
    default String getMapVenueMarker() { return defaultValue;}

    //CommentFragment accessibility
    default String getCommentTextView() { return defaultValue;}
    /**
     * The comment screen has a text view, its bottom label and a save button.
     */
    default String getCommentBottomLabel() { return defaultValue;}
    default String getCommentSaveButton() { return defaultValue;}

    //MenuWebViewFragment accessibility
    default String getMenuVenueName() { return defaultValue; }
    /**
     * Menu venue header getters cover name, description, delivery fee and translation; order-type,
     * category, subcategory and view-cart getters follow, all independent.
     */
    default String getMenuVenueDescription() { return defaultValue; }
    default String getMenuVenueDeliveryFee() { return defaultValue; }
    default String getMenuVenueTranslation() { return defaultValue; }
    default String getMenuOrderTypeCell() { return defaultValue; }
    default String getMenuOrderTypeName() { return defaultValue; }
    default String getMenuOrderTypeInfoLabel() { return defaultValue; }
    default String getMenuCategoryNameLabel() { return defaultValue; }
    default String getMenuSubcategoryCell() { return defaultValue; }
    default String getMenuSubcategoryNameLabel() { return defaultValue; }
    default String getMenuSubcategoryServingTimeLabel() { return defaultValue; }
    default String getMenuViewCartButton() { return defaultValue; }

    //MenuDiscountView accessibility
    default String getMenuDiscountCell() { return defaultValue;}
    /**
     * These menu discount getters share their suffixes with the summary discount getters further
     * down but are separate methods, so the same discount shown on both screens needs both sets
     * overridden to carry text on both.
     */
    default String getMenuDiscountTitle() { return defaultValue;}
    default String getMenuDiscountDescription() { return defaultValue;}
    default String getMenuDiscountAdd() { return defaultValue;}
    default String getMenuDiscountRemove() { return defaultValue;}
    default String getMenuDiscountInfo() { return defaultValue;}

    //VenueInfoFragment accessibility
    default String getVenueInfoVenueName() { return defaultValue;}
    /**
     * Venue info getters cover the header, map, address and phone cells, the opening-hours header
     * with day and time labels, and the imprint header and paragraph.
     */
    default String getVenueInfoVenueDescription() { return defaultValue;}
    default String getVenueInfoMapCell() { return defaultValue;}
    default String getVenueInfoAddressCell() { return defaultValue;}
    default String getVenueInfoPhoneCell() { return defaultValue;}
    default String getVenueInfoOpeningHoursHeader() { return defaultValue;}
    default String getVenueInfoDayLabel() { return defaultValue;}
    default String getVenueInfoTimeLabel() { return defaultValue;}
    default String getVenueInfoImprintHeader() { return defaultValue;}
    default String getVenueInfoImprintParagraphCell() { return defaultValue;}
    default String getVenueInfoImprintParagraphText() { return defaultValue;}

    //OrderTypeFragment accessibility
    default String getOrderTypeDineInCell() {return defaultValue;}
    /**
     * The order-type cells for dine-in, quick-service dine-in, takeout, in-venue takeout and
     * curbside takeout are separate, followed by ASAP, advance-ordering and pickup-time getters
     * and the number input group.
     */
    default String getOrderTypeDineInQuickServiceCell() {return defaultValue;}
    default String getOrderTypeTakeoutCell() {return defaultValue;}
    default String getOrderTypeInVenueTakeoutCell() {return defaultValue;}
    default String getOrderTypeCurbsideTakeoutCell() {return defaultValue;}
    /**
     * Like the other String-taking getters, this one returns defaultValue for any typeName, null
     * included, because its default body never reads the parameter.
     */
    default String getOrderTypeAsapCell(String typeName) {return defaultValue;}
    default String getOrderTypeAsapLabel() {return defaultValue;}
    default String getOrderingInAdvanceLabel(String typeName) {return defaultValue;}
    /**
     * getOrderingInAdvanceLabel and this pickup-time cell take typeName, while the ASAP label and
     * pickup-time label beside them take nothing, so only the cell-level text can vary by type
     * without extra state.
     */
    default String getOrderTypePickupTimeCell(String typeName) {return defaultValue;}
    default String getOrderTypePickupTimeLabel() {return defaultValue;}
    default String getOrderTypeNumberInput() {return defaultValue;}
    default String getOrderTypeNumberInputTopLabel() {return defaultValue;}
    default String getOrderTypeNumberInputBottomLabel() {return defaultValue;}
    default String getOrderTypeNumberInputClearButton() {return defaultValue;}
    default String getOrderTypeOKButton() {return defaultValue;}

    //BaseSubcategoryFragment accessibility
    default String getSubcategoryName() {return defaultValue;}
    /**
     * Subcategory header text (name, introduction, serving time) is separate from per-item text
     * (cell, name, price, description, quantity, unavailable) and the view-cart button; this
     * view-cart getter is distinct from the menu one.
     */
    default String getSubcategoryIntroduction() {return defaultValue;}
    default String getSubcategoryServingTimeLabel() {return defaultValue;}
    default String getSubcategoryItemCell() {return defaultValue;}
    default String getSubcategoryItemNameLabel() {return defaultValue;}
    default String getSubcategoryItemPriceLabel() {return defaultValue;}
    default String getSubcategoryItemDescriptionLabel() {return defaultValue;}
    default String getSubcategoryItemQuantityLabel() {return defaultValue;}
    default String getSubcategoryItemUnavailableLabel() {return defaultValue;}
    default String getSubcategoryViewCartButton() {return defaultValue;}

    //BaseItemDetailFragment accessibility
    default String getItemName() {return defaultValue;}
    /**
     * Item detail getters cover name, price and description, then price-level and modifier rows
     * with name, price and checkbox image each, the quantity controls, the comment cell and the
     * add-to-cart button.
     */
    default String getItemPrice() {return defaultValue;}
    default String getItemDescription() {return defaultValue;}
    default String getItemPriceLevelCell() {return defaultValue;}
    default String getItemPriceLevelName() {return defaultValue;}
    default String getItemPriceLevelPrice() {return defaultValue;}
    default String getItemPriceLevelCheckboxImage() {return defaultValue;}
    default String getItemModifierGroupName() {return defaultValue;}
    default String getItemModifierGroupInstructions() {return defaultValue;}
    default String getItemModifierCell() {return defaultValue;}
    default String getItemModifierName() {return defaultValue;}
    default String getItemModifierPrice() {return defaultValue;}
    default String getItemModifierCheckboxImage() {return defaultValue;}
    default String getItemQuantityLabel() {return defaultValue;}
    default String getItemQuantityPlusButton() {return defaultValue;}
    default String getItemQuantityMinusButton() {return defaultValue;}
    default String getItemCommentCell() {return defaultValue;}
    default String getItemCommentTitleLabel() {return defaultValue;}
    default String getItemCommentMessageLabel() {return defaultValue;}
    default String getItemAddToCartButton() {return defaultValue;}

    //ItemDetailWebViewFragment accessibility
    default String getItemAllergens() {return defaultValue;}
    /**
     * Allergens, the paragraph cell and its text for the web-view item detail screen are three
     * getters.
     */
    default String getItemParagraphCell() {return defaultValue;}
    default String getItemParagraphText() {return defaultValue;}

    //BaseProductSummaryFragment accessibility
    default String getSummaryOrderTypeCell() {return defaultValue;}
    /**
     * The product summary block covers order type, removed and current items with their parts,
     * payment method, slider, suggestions, accrual, discounts, cutlery and vehicle cells.
     */
    default String getSummaryOrderTypeName() {return defaultValue;}
    default String getSummaryOrderTypeInfoLabel() {return defaultValue;}
    default String getSummaryItemRemovedLabel() {return defaultValue;}
    default String getSummaryItemRemovedCell() {return defaultValue;}
    default String getSummaryItemCell() {return defaultValue;}
    default String getSummaryItemName() {return defaultValue;}
    default String getSummaryItemQuantity() {return defaultValue;}
    default String getSummaryItemPrice() {return defaultValue;}
    default String getSummaryItemPriceLevel() {return defaultValue;}
    default String getSummaryItemModifier() {return defaultValue;}
    default String getSummaryItemComment() {return defaultValue;}
    default String getSummaryUnavailableLevel() {return defaultValue;}
    default String getSummaryPaymentMethodCell() {return defaultValue;}
    default String getSummaryPaymentMethodNameLabel() {return defaultValue;}
    default String getSummarySliderCell() {return defaultValue;}
    default String getSummarySliderLabel() {return defaultValue;}
    default String getSummarySlider() {return defaultValue;}
    default String getSummarySuggestionSectionTitle() {return defaultValue;}
    default String getSummarySuggestionCell() {return defaultValue;}
    default String getSummarySuggestionNameLabel() {return defaultValue;}
    default String getSummarySuggestionPriceLabel() {return defaultValue;}
    default String getSummaryAccrualCell() {return defaultValue;}
    default String getSummaryAccrualLabel() {return defaultValue;}
    default String getSummaryDiscountCell() {return defaultValue;}
    /**
     * The summary discount getters run parallel to the menu discount getters above but are
     * distinct methods.
     */
    default String getSummaryDiscountTitle() { return defaultValue; }
    default String getSummaryDiscountDescription() { return defaultValue; }
    default String getSummaryDiscountAdd() { return defaultValue; }
    default String getSummaryDiscountRemove() { return defaultValue; }
    default String getSummaryDiscountInfo() { return defaultValue; }
    default String getCutlerySectionCell() {return defaultValue;}
    default String getCutlerySectionCellTitle() {return defaultValue;}
    default String getCutlerySectionCellDescription() {return defaultValue;}
    default String getSummaryVehicleCell() {return defaultValue;}
    default String getSummaryVehicleTitle() {return defaultValue;}
    default String getSummaryVehicleDescription() {return defaultValue;}
    default String getSummaryVehicleInfo() {return defaultValue;}


    //CheckoutFragment accessibility
    default String getSummaryVenueName() { return defaultValue; }
    /**
     * Checkout getters for venue name, smart-orders cell and switch, travel mode, cash amount,
     * place-order button, loyalty subtotal, table number, area, phone and notification box are all
     * independent.
     */
    default String getSummarySmartOrdersCell() { return defaultValue; }
    default String getSummarySmartOrdersSwitch() { return defaultValue; }
    default String getSummaryTravelModeCell() { return defaultValue; }
    default String getSummaryCashAmountCell() { return defaultValue; }
    default String getSummaryPlaceOrderButton() { return defaultValue; }
    default String getSummaryLoyaltySubtotalCell() { return defaultValue; }
    default String getSummaryTableNumberInput() { return defaultValue; }
    default String getSummaryTableNumberButton() { return defaultValue; }
    default String getSummaryAreaInput() { return defaultValue; }
    default String getSummaryPhoneNumberInput() { return defaultValue; }
    default String getSummaryNotificationBoxText() { return defaultValue; }
    default String getSummaryNotificationBoxButton() { return defaultValue; }

    //CheckoutFragment demographic accessibility
    default String getSummaryDemographicIdNumberCell() {return defaultValue;}
    /**
     * Each demographic value on checkout has a cell getter, a caption getter and a value getter,
     * and the overlay has input and button getters, giving a cell, its caption and its value three
     * separate strings.
     */
    default String getSummaryDemographicIdNumber() {return defaultValue;}
    default String getSummaryDemographicIdNumberValue() {return defaultValue;}
    default String getSummaryDemographicCompanyNameCell() {return defaultValue;}
    default String getSummaryDemographicCompanyName() {return defaultValue;}
    default String getSummaryDemographicCompanyNameValue() {return defaultValue;}
    default String getSummaryDemographicOverlayInputField() {return defaultValue;}
    default String getSummaryDemographicOverlayInputButton() {return defaultValue;}

    //CheckoutFragment discount cards accessibility
    default String getSummaryDiscountCardsHeaderCell() { return defaultValue; }
    /**
     * The discount cards header has cell, title, button and description getters.
     */
    default String getSummaryDiscountCardsHeaderTitle() { return defaultValue; }
    default String getSummaryDiscountCardsHeaderButton() { return defaultValue; }
    default String getSummaryDiscountCardsHeaderDescription() { return defaultValue; }

    //CheckoutFragment loyalty accessibility
    default String getCheckoutLoyaltySubtotalCell () {return defaultValue;}
    /**
     * These checkout loyalty getters are separate from getSummaryLoyaltySubtotalCell in the
     * checkout block above; overriding one leaves the other on defaultValue.
     */
    default String getCheckoutLoyaltySubtotalTitleLabel () {return defaultValue;}
    default String getCheckoutLoyaltySubtotalPointsLabel () {return defaultValue;}
    default String getCheckoutLoyaltySubtotalMaxPointsReachedLabel () {return defaultValue;}

    //BaseOrderStatusFragment accessibility
    default String getStatusHeaderTitleLabel() {return defaultValue;}
    /**
     * Order status getters cover the header and subheading labels, the venue cell and its name,
     * order type with price, date and time, address, receipt, phone, directions, map, cancel,
     * tracking, POS code and self-serving item rows.
     */
    default String getStatusHeaderDescriptionLabel() {return defaultValue;}
    default String getStatusSubheadingTitleLabel() {return defaultValue;}
    default String getStatusSubheadingDescriptionLabel() {return defaultValue;}
    default String getStatusVenueCell() {return defaultValue;}
    default String getStatusVenueNameLabel() {return defaultValue;}
    default String getStatusVenueOrderTypeWithPriceLabel() {return defaultValue;}
    default String getStatusVenueDateAndTimeLabel() {return defaultValue;}
    default String getStatusVenueAddressCell() {return defaultValue;}
    default String getStatusVenueAddressLabel() {return defaultValue;}
    default String getStatusReceiptCell() {return defaultValue;}
    default String getStatusPhoneCell() {return defaultValue;}
    default String getStatusDirectionsCell() {return defaultValue;}
    default String getStatusItemHeadingTextLabel() {return defaultValue;}
    default String getStatusHereButton() {return defaultValue;}
    default String getStatusMapCell() {return defaultValue;}
    default String getStatusCancelOrderCell() {return defaultValue;}
    default String getStatusTrackOrderCell() {return defaultValue;}
    default String getStatusPOSCodeCell() {return defaultValue;}
    default String getStatusAddressTitleLabel() {return defaultValue;}
    default String getStatusAddressParagraphLabel() {return defaultValue;}
    default String getStatusAddressCell() {return defaultValue;}
    default String getStatusSelfServingItemCell() {return defaultValue;}
    default String getStatusSelfServingItemName() {return defaultValue;}
    default String getStatusSelfServingItemQuantity() {return defaultValue;}

    //ComboDetailFragment accessibility
    default String getComboName() {return defaultValue;}
    /**
     * Combo detail has name, price, description, group name and instructions, quantity label with
     * plus and minus buttons, and add-to-cart.
     */
    default String getComboPrice() {return defaultValue;}
    default String getComboDescription() {return defaultValue;}
    default String getComboGroupName() {return defaultValue;}
    default String getComboGroupInstructions() {return defaultValue;}
    default String getComboQuantityLabel() {return defaultValue;}
    default String getComboQuantityPlusButton() {return defaultValue;}
    default String getComboQuantityMinusButton() {return defaultValue;}
    default String getComboAddToCartButton() {return defaultValue;}

    //ComboSelectionFragment accessibility
    default String getComboItemCell() {return defaultValue;}
    /**
     * Combo selection rows have cell, name, price, customize button and checkbox image getters,
     * separate from the item-detail checkbox getters.
     */
    default String getComboItemNameLabel() {return defaultValue;}
    default String getComboItemPriceLabel() {return defaultValue;}
    default String getComboItemCustomizeButton() {return defaultValue;}
    default String getComboItemCheckboxImage() {return defaultValue;}

    //ComboOverlayFragment accessibility
    default String getComboOverlayCell() {return defaultValue;}
    /**
     * The combo overlay's cell, name and price getters are distinct from the selection-row getters
     * above.
     */
    default String getComboOverlayNameLabel() {return defaultValue;}
    default String getComboOverlayPriceLabel() {return defaultValue;}

    //CouponsListFragment accessibility
    default String getCouponListCell() {return defaultValue;}
    /**
     * Coupon list cell and name label are two getters.
     */
    default String getCouponListNameLabel() {return defaultValue;}

    //CouponWidgetFragment accessibility
    default String getCouponListHeaderTitle() {return defaultValue;}
    /**
     * Coupon widget getters cover the list header, name, uses left, description, disclaimer and
     * four card-button kinds, each returning defaultValue until overridden.
     */
    default String getCouponNameLabel() {return defaultValue;}
    default String getCouponUsesLeftLabel() {return defaultValue;}
    default String getCouponDescriptionLabel() {return defaultValue;}
    default String getCouponPosCardButton() {return defaultValue;}
    default String getCouponMobileCardButton() {return defaultValue;}
    default String getCouponDisclaimerLabel() {return defaultValue;}
    default String getCouponKioskCardButton() {return defaultValue;}
    default String getCouponPosIntegratedCardButton() {return defaultValue;}

    //CheckoutDiscountsFragment accessibility
    default String getDiscountScreenOrderTypeDineIn () {return defaultValue;}
    /**
     * Discount-screen order types have getters distinct from the orders-screen order type getters
     * earlier.
     */
    default String getDiscountScreenOrderTypeTakeout () {return defaultValue;}
    default String getDiscountScreenOrderTypeDelivery () {return defaultValue;}

    //CouponItemAddToButtonView accessibility
    default String getCouponAddToButton() {return defaultValue;}

    //CouponItemOverlayView accessibility
    default String getCouponItemCell() {return defaultValue;}
    /**
     * Coupon item overlay rows have cell, name, customize button and checkbox image getters.
     */
    default String getCouponItemNameLabel() {return defaultValue;}
    default String getCouponItemCustomizeButton() {return defaultValue;}
    default String getCouponItemCheckboxImage() {return defaultValue;}

    //CouponCodeFragment accessibility
    default String getCouponCodeNameLabel() {return defaultValue;}
    /**
     * The coupon code screen separates name, time, time description, code and code description.
     */
    default String getCouponCodeTimeLabel() {return defaultValue;}
    default String getCouponCodeTimeDescriptionLabel() {return defaultValue;}
    default String getCouponCodeLabel() {return defaultValue;}
    default String getCouponCodeDescriptionLabel() {return defaultValue;}

    //CouponVenueListFragment accessibility
    default String getCouponVenueListTitleLabel() {return defaultValue;}
    /**
     * Coupon venue list getters cover the title, the venue cell and its name, distance, two
     * description labels and the order-in-advance tag.
     */
    default String getCouponVenueListVenueCell() {return defaultValue;}
    default String getCouponVenueListVenueNameLabel() {return defaultValue;}
    default String getCouponVenueListVenueDistanceLabel() {return defaultValue;}
    default String getCouponVenueListVenueDescriptionLabel() {return defaultValue;}
    default String getCouponVenueListVenueSecondDescriptionLabel() {return defaultValue;}
    default String getCouponVenueListVenueOrderInAdvancedTag() {return defaultValue;}

    //NewsHistoryFragment accessibility
    default String getNewsTitleLabel() {return defaultValue;}
    /**
     * News history has a title label, an article cell and an article title label.
     */
    default String getNewsArticleCell() {return defaultValue;}
    default String getNewsArticleTitleLabel() {return defaultValue;}

    //ArticleFragment accessibility
    default String getArticleNameLabel() {return defaultValue;}
    /**
     * Article name, description and coupon title are three getters.
     */
    default String getArticleDescriptionLabel() {return defaultValue;}
    default String getArticleCouponTitleLabel() {return defaultValue;}

    //BaseVenueWidgetFragment accessibility
    default String getDineInTitleLabel() {return defaultValue;}
    /**
     * Venue widget titles for dine-in, takeout and nearest are separate from the venue cell, title
     * and description getters that follow.
     */
    default String getTakeoutTitleLabel() {return defaultValue;}
    default String getNearestTitleLabel() {return defaultValue;}
    default String getVenueCell() {return defaultValue;}
    default String getVenueTitleLabel() {return defaultValue;}
    default String getVenueDescriptionLabel() {return defaultValue;}

    //ActivateLocationFragment accessibility
    default String getChangeLocationButton() {return defaultValue;}

    //ScanInstructionsFragment accessibility
    default String getScanInstructionsTitleLabel() {return defaultValue;}
    /**
     * Scan instructions carry a title and a description label.
     */
    default String getScanInstructionsDescriptionLabel() {return defaultValue;}

    //BaseDeliveryConfigurationFragment accessibility
    default String getDeliveryConfigurationAddressCell(String type) {return defaultValue;}
    /**
     * The address cell takes a type, the time cell a time and the ASAP time a date; none of these
     * defaults reads its parameter, so the result is defaultValue regardless of the argument.
     */
    default String getDeliveryConfigurationAddressTitle() {return defaultValue;}
    default String getDeliveryConfigurationAddressDescription() {return defaultValue;}
    default String getDeliveryConfigurationAddressTimeCell(String time) {return defaultValue;}
    default String getDeliveryConfigurationAddressAsapTime(String date) {return defaultValue;}
    default String getDeliveryConfigurationAddressTime() {return defaultValue;}
    default String getDeliveryConfigurationNoDeliveryAddressMessage() {return defaultValue;}

    //BaseSelectAddressFragment accessibility
    default String getDeliveryChooseManuallyOnMap() { return defaultValue; }
    /**
     * Select-address getters cover choosing on the map, the map cell, refining location, choosing
     * a location, the info paragraph cell and label, and adding a new address.
     */
    default String getDeliveryMapCell() { return defaultValue; }
    default String getDeliveryRefineLocationButton() { return defaultValue; }
    default String getDeliveryChooseLocationCell() { return defaultValue; }
    default String getDeliveryParagraphInfoCell() { return defaultValue; }
    default String getDeliveryParagraphInfoLabel() { return defaultValue; }
    default String getDeliveryAddNewAddressCell() { return defaultValue; }

    //SelectDeliveryAddressFragment accessibility
    default String getDeliveryConfigurationEditButton() { return defaultValue; }

    //DeliveryAddressFormFragment accessibility
    default String getDeliveryConfigurationSaveButton() { return defaultValue; }
    /**
     * The address form has save and delete buttons and input, top label and clear button getters
     * for address, street (with a bottom label too), building, apartment/floor and instructions.
     */
    default String getDeliveryDeleteAddressButton() { return defaultValue; }
    default String getDeliveryAddressInput() { return defaultValue; }
    default String getDeliveryAddressTopLabel() { return defaultValue; }
    default String getDeliveryAddressClearButton() { return defaultValue; }
    default String getDeliveryStreetInput() { return defaultValue; }
    default String getDeliveryStreetTopLabel() { return defaultValue; }
    default String getDeliveryStreetBottomLabel() { return defaultValue; }
    default String getDeliveryStreetClearButton() { return defaultValue; }
    default String getDeliveryBuildingInput() { return defaultValue; }
    default String getDeliveryBuildingTopLabel() { return defaultValue; }
    default String getDeliveryBuildingClearButton() { return defaultValue; }
    default String getDeliveryApartmentFloorInput() { return defaultValue; }
    default String getDeliveryApartmentTopLabel() { return defaultValue; }
    default String getDeliveryApartmentClearButton() { return defaultValue; }
    default String getDeliveryInstructionsInput() { return defaultValue; }
    default String getDeliveryInstructionsTopLabel() { return defaultValue; }
    default String getDeliveryInstructionsClearButton() { return defaultValue; }

    //DeliveryCityFormFragment accessibility
    default String getDeliveryCityInput() { return defaultValue; }
    /**
     * City input, top label and clear button are three getters.
     */
    default String getDeliveryCityTopLabel() { return defaultValue; }
    default String getDeliveryCityClearButton() { return defaultValue; }

    //DeliveryProvinceFormCountry accessibility
    default String getDeliveryProvinceInput() { return defaultValue; }
    /**
     * Province input, top label and clear button are followed by a save button distinct from the
     * address form's save getter.
     */
    default String getDeliveryProvinceTopLabel() { return defaultValue; }
    default String getDeliveryProvinceClearButton() { return defaultValue; }
    default String getDeliverySaveButton() { return defaultValue; }

    //DeliveryAddDetailsHeadingCell accessibility
    default String getDeliveryDeliverToHeadingLabel() { return defaultValue; }
    /**
     * Deliver-to heading and add-details heading are separate labels.
     */
    default String getDeliveryAddDetailsHeadingLabel() { return defaultValue; }

    //LocationTypeFragment accessibility
    default String getSelectLocationHeadingCell() { return defaultValue; }
    /**
     * The location-type screen has a heading cell and title, and current and manual location cells
     * each with a title label.
     */
    default String getSelectLocationHeadingTitle() { return defaultValue; }
    default String getSelectLocationCurrentLocationCell() { return defaultValue; }
    default String getSelectLocationCurrentLocationTitleLabel() { return defaultValue; }
    default String getSelectLocationManualLocationCell() { return defaultValue; }
    default String getSelectLocationManualLocationTitleLabel() { return defaultValue; }

    //PromotionsFragment accessibility
    default String getPromotionsHeadingCell() { return defaultValue; }
    /**
     * Promotions getters cover the heading cell and title, the enter-code cell and title, a
     * paragraph, and per-promotion cell, name and expiration.
     */
    default String getPromotionsHeadingTitle() { return defaultValue; }
    default String getPromotionsEnterPromoCodeCell() { return defaultValue; }
    default String getPromotionsEnterPromoCodeTitle() { return defaultValue; }
    default String getPromotionsParagraphText() { return defaultValue; }
    default String getPromotionCell() { return defaultValue; }
    default String getPromotionName() { return defaultValue; }
    default String getPromotionExpiration() { return defaultValue; }

    //GeneralFeedbackFragment accessibility
    default String getGeneralFeedbackTextView() { return defaultValue; }
    /**
     * Feedback text view, bottom label and send button come before the heading view, text and
     * description.
     */
    default String getGeneralFeedbackBottomLabel() { return defaultValue; }
    default String getGeneralFeedbackSendButton() { return defaultValue; }
    default String getGeneralFeedbackHeadingView() { return defaultValue;}
    default String getGeneralFeedbackHeadingText() { return defaultValue; }
    default String getGeneralFeedbackHeadingDescription() { return defaultValue; }

    // InfoSecure3DFragment accessibility
    default String getSecure3DInfoHeadingTitle() { return defaultValue; }
    /**
     * The 3-D Secure info screen has a heading title and description, an image cell, a bullet cell
     * and its text, and a button.
     */
    default String getSecure3DInfoHeadingDescription() { return defaultValue; }
    default String getSecure3DInfoImageCell() { return defaultValue; }
    default String getSecure3DBulletCell() { return defaultValue; }
    default String getSecure3DBulletCellText() { return defaultValue; }
    default String getSecure3DInfoButton() { return defaultValue; }

    // DiscountSelectOverlayFragment accessibility
    default String getDiscountOverlayTitle() { return defaultValue; }
    /**
     * The discount overlay has a title and separate coupon and reward options.
     */
    default String getDiscountOverlayCoupon() { return defaultValue; }
    default String getDiscountOverlayReward() { return defaultValue; }

    // BaseDemographicFragment accessibility
    default String getDemographicImageCell() { return defaultValue; }
    /**
     * Demographic form getters cover the image and heading cells, then birthday, identification
     * number and company name groups, each with an input cell, input, top and bottom labels and
     * clear button, and the continue button with its cell.
     */
    default String getDemographicHeadingCell() { return defaultValue; }
    default String getDemographicHeadingTitle() { return defaultValue; }
    default String getDemographicHeadingDescription() { return defaultValue; }
    default String getDemographicBirthdayInputCell() { return defaultValue; }
    default String getDemographicBirthdayInput() { return defaultValue; }
    default String getDemographicBirthdayTopLabel() { return defaultValue; }
    default String getDemographicBirthdayBottomLabel() { return defaultValue; }
    default String getDemographicBirthdayClearButton() { return defaultValue; }
    default String getDemographicIdentificationNumberInputCell() { return defaultValue; }
    default String getDemographicIdentificationNumberInput() { return defaultValue; }
    default String getDemographicIdentificationNumberTopLabel() { return defaultValue; }
    default String getDemographicIdentificationNumberBottomLabel() { return defaultValue; }
    default String getDemographicIdentificationNumberClearButton() { return defaultValue; }
    default String getDemographicCompanyNameInputCell() { return defaultValue; }
    default String getDemographicCompanyNameInput() { return defaultValue; }
    default String getDemographicCompanyNameTopLabel() { return defaultValue; }
    default String getDemographicCompanyNameBottomLabel() { return defaultValue; }
    default String getDemographicCompanyNameClearButton() { return defaultValue; }
    default String getDemographicContinueButtonCell() { return defaultValue; }
    default String getDemographicContinueButton() { return defaultValue; }

    // TakeoutOverlayFragment accessibility
    default String getTakeoutOverlayInRestaurant() { return defaultValue; }
    /**
     * The takeout overlay's in-restaurant and curbside options are two getters.
     */
    default String getTakeoutOverlayCurbside() { return defaultValue; }

    // InfoVehicleFragment accessibility
    default String getVehicleInfoHeadingTitle() { return defaultValue; }
    /**
     * The vehicle info screen mirrors the 3-D Secure info layout with its own heading, image,
     * bullet and button getters.
     */
    default String getVehicleInfoHeadingDescription() { return defaultValue; }
    default String getVehicleInfoImageCell() { return defaultValue; }
    default String getVehicleBulletCell() { return defaultValue; }
    default String getVehicleBulletCellText() { return defaultValue; }
    default String getVehicleInfoButton() { return defaultValue; }

    // BaseVehicleFragment accessibility
    default String getVehicleImageCell() { return defaultValue; }
    /**
     * The vehicle form has image and heading getters, then brand and model, color and licence
     * plate groups with input, top label, bottom label and clear button each, and a save button.
     */
    default String getVehicleHeadingCell() { return defaultValue; }
    default String getVehicleHeadingTitle() { return defaultValue; }
    default String getVehicleHeadingDescription() { return defaultValue; }
    default String getVehicleBrandAndModelInput() { return defaultValue; }
    default String getVehicleBrandAndModelTopLabel() { return defaultValue; }
    default String getVehicleBrandAndModelBottomLabel() { return defaultValue; }
    default String getVehicleBrandAndModelClearButton() { return defaultValue; }
    default String getVehicleColorInput() { return defaultValue; }
    default String getVehicleColorTopLabel() { return defaultValue; }
    default String getVehicleColorBottomLabel() { return defaultValue; }
    default String getVehicleColorClearButton() { return defaultValue; }
    default String getVehicleLicencePlateInput() { return defaultValue; }
    default String getVehicleLicencePlateTopLabel() { return defaultValue; }
    default String getVehicleLicencePlateBottomLabel() { return defaultValue; }
    default String getVehicleLicencePlateClearButton() { return defaultValue; }
    default String getVehicleSaveButton() { return defaultValue; }

    // SmartOrdersPermissionFragment accessibility
    default String getSmartOrdersPermissionTitleLabel() { return defaultValue; }
    /**
     * Smart-orders permission has title and description labels and a settings button.
     */
    default String getSmartOrdersPermissionDescriptionLabel() { return defaultValue; }
    default String getSmartOrdersSettingsButton() { return defaultValue; }

    // InfoSmartOrdersFragment accessibility
    default String getSmartOrdersInfoHeadingTitle() { return defaultValue; }
    /**
     * Smart-orders info follows the same heading, image, bullet and button layout as the other
     * info screens, under its own names.
     */
    default String getSmartOrdersInfoHeadingDescription() { return defaultValue; }
    default String getSmartOrdersInfoImageCell() { return defaultValue; }
    default String getSmartOrdersBulletCell() { return defaultValue; }
    default String getSmartOrdersBulletCellText() { return defaultValue; }
    default String getSmartOrdersInfoButton() { return defaultValue; }

    // BaseTravelMode accessibility
    default String getSmartOrderDrivingType() { return defaultValue; }
    /**
     * Driving, cycling and walking travel modes each have a getter.
     */
    default String getSmartOrderCyclingType() { return defaultValue; }
    default String getSmartOrderWalkingType() { return defaultValue; }

    // Sort overlay accessibility
    default String getSortOverlayCell() { return defaultValue; }
    /**
     * getSortOverlayNameLabel takes a value and, in its default, returns defaultValue whatever
     * value is passed; the cell, apply button and heading getters around it take nothing.
     */
    default String getSortOverlayNameLabel(String value) { return defaultValue; }
    default String getSortApplyButton() { return defaultValue; }
    default String getSortHeadingCell() { return defaultValue; }
    default String getSortHeadingLabel() { return defaultValue; }

    // FilterOverlayFragment accessibility
    default String getFilterOverlayClearAllLink() { return defaultValue; }
    /**
     * getFilterOverlayTag takes a value that its default ignores; the clear-all link, close button
     * and tag groups have plain getters.
     */
    default String getFilterOverlayCloseButton() { return defaultValue; }
    default String getFilterOverlayTagGroups() { return defaultValue; }
    default String getFilterOverlayTag(String value) { return defaultValue; }

    // FoodspotWidgetFragment accessibility
    default String getFoodspotHeadingCell() { return defaultValue; }
    /**
     * The foodspot widget covers its heading cell, title and description, an input with top and
     * bottom labels and clear button, the confirm button, a section header and a marketing cell
     * with title, description and link labels.
     */
    default String getFoodspotHeadingTitle() { return defaultValue; }
    default String getFoodspotHeadingDescription() { return defaultValue; }
    default String getFoodspotInputField() { return defaultValue; }
    default String getFoodspotInputTopLabel() { return defaultValue; }
    default String getFoodspotInputBottomLabel() { return defaultValue; }
    default String getFoodspotInputClearButton() { return defaultValue; }
    default String getFoodspotConfirmButton() { return defaultValue; }
    default String getFoodspotSectionHeaderLabel() { return defaultValue; }
    default String getFoodspotMarketingCell() { return defaultValue; }
    default String getFoodspotMarketingTitleLabel() { return defaultValue; }
    default String getFoodspotMarketingDescriptionLabel() { return defaultValue; }
    default String getFoodspotMarketingLinkLabel() { return defaultValue; }

    // LoyaltyOffersFragment accessibility
    default String getOffersItemCell() { return defaultValue; }
    /**
     * Loyalty offer items have cell, name, info and description getters, plus filter and sort
     * buttons and a register-to-use label.
     */
    default String getOffersItemNameLabel() { return defaultValue; }
    default String getOffersItemInfoLabel() { return defaultValue; }
    default String getOffersItemDescriptionLabel() { return defaultValue; }
    default String getOffersItemFilterButton() { return defaultValue; }
    default String getOffersItemSortByButton() { return defaultValue; }
    default String getOffersItemRegisterToUseLabel() { return defaultValue; }

    // BaseRewardsFragment accessibility
    default String getRewardsItemCell() { return defaultValue; }
    /**
     * Reward items have cell, name and description getters, distinct from the offer item ones
     * above.
     */
    default String getRewardsItemNameLabel() { return defaultValue; }
    default String getRewardsItemDescriptionLabel() { return defaultValue; }

    // LargeLoyaltyCardView accessibility
    default String getLargeLoyaltyCardCell() { return defaultValue; }
    /**
     * The large loyalty card has a cell, title and points label.
     */
    default String getLargeLoyaltyCardTitleLabel() { return defaultValue; }
    default String getLargeLoyaltyCardPointsLabel() { return defaultValue; }

    // LoyaltyHistoryFragment accessibility
    default String getLoyaltyCongratulationsPointsCell() { return defaultValue; }
    /**
     * Loyalty history separates the congratulations cell, title and message, the use-points cell,
     * the expiration title and the use-points button.
     */
    default String getLoyaltyCongratulationsTitleLabel() { return defaultValue; }
    default String getLoyaltyCongratulationsMessageLabel() { return defaultValue; }
    default String getLoyaltyUsePointsCell() { return defaultValue; }
    default String getLoyaltyExpirationPointsTitleLabel() { return defaultValue; }
    default String getLoyaltyUsePointsButton() { return defaultValue; }

    // LoyaltyMembersFragment accessibility
    default String getLoyaltyLinkCell() { return defaultValue; }
    /**
     * The loyalty link cell and its title label are two getters.
     */
    default String getLoyaltyLinkTitleLabel() { return defaultValue; }

    // LoyaltyProgramFragment accessibility
    default String getLoyaltyProgramHeaderCell() { return defaultValue; }
    /**
     * The loyalty program screen has header and about cells with title and message labels, a login
     * cell and the floating header title and points labels.
     */
    default String getLoyaltyProgramHeaderTitleLabel() { return defaultValue; }
    default String getLoyaltyProgramHeaderMessageLabel() { return defaultValue; }
    default String getAboutLoyaltyProgramCell() { return defaultValue; }
    default String getAboutLoyaltyProgramTitleLabel() { return defaultValue; }
    default String getAboutLoyaltyProgramMessageLabel() { return defaultValue; }
    default String getLoyaltyLoginCell() { return defaultValue; }
    default String getLoyaltyFloatingHeaderTitleLabel() { return defaultValue; }
    default String getLoyaltyFloatingHeaderPointsLabel() { return defaultValue; }

    // LoyaltyTabSwitcherView accessibility
    default String getTabSwitcherViewFirstButton() { return defaultValue; }
    /**
     * The tab switcher's first and second buttons are separate getters, so each tab can carry its
     * own text.
     */
    default String getTabSwitcherViewSecondButton() { return defaultValue; }

    // EmptyLoyaltyOffersView accessibility
    default String getEmptyFilteredOffersCell() { return defaultValue; }
    /**
     * The empty filtered-offers view has a cell, title and button.
     */
    default String getEmptyFilteredOffersTitleLabel() { return defaultValue; }
    default String getEmptyFilteredOffersButton() { return defaultValue; }

    // CircularProgressBarView accessibility
    default String getCircularProgressBarViewCell() { return defaultValue; }
    /**
     * The circular progress bar has a cell, a title label and a paragraph label.
     */
    default String getCircularProgressBarViewTitleLabel() { return defaultValue; }
    default String getCircularProgressBarViewParagraphLabel() { return defaultValue; }

    // CheckoutFragment loyalty points accessibility
    default String getCheckoutHeaderPointsLabel() { return defaultValue; }
    /**
     * Checkout header points and used-points labels are separate from the loyalty subtotal points
     * getter earlier.
     */
    default String getCheckoutHeaderUsedPointsLabel() { return defaultValue; }

    // LoyaltyCompactCardView accessibility
    default String getCompactLoyaltyCardPointsLabel() { return defaultValue; }
    /**
     * The compact loyalty card has a points label and a use button, separate from the home-screen
     * compact card cell getter.
     */
    default String getCompactLoyaltyCardUseButton() { return defaultValue; }

    // LoyaltyCardOverlayLabelsView accessibility
    default String getLoyaltyCardOverlayTitleCell() { return defaultValue; }
    /**
     * Overlay title, instruction and link each come as a cell and label pair, giving six
     * independent getters.
     */
    default String getLoyaltyCardOverlayTitleLabel() { return defaultValue; }
    default String getLoyaltyCardOverlayInstructionCell() { return defaultValue; }
    default String getLoyaltyCardOverlayInstructionLabel() { return defaultValue; }
    default String getLoyaltyCardOverlayLinkCell() { return defaultValue; }
    default String getLoyaltyCardOverlayLinkLabel() { return defaultValue; }

    // LoyaltyCardFragment accessibility
    default String getLoyaltyCardCell() { return defaultValue; }
    /**
     * The loyalty card screen has cell, QR code image, barcode image, logo image, customer name
     * and loyalty code getters.
     */
    default String getLoyaltyCardQRCodeImage() { return defaultValue; }
    default String getLoyaltyCardBarCodeImage() { return defaultValue; }
    default String getLoyaltyCardLogoImage() { return defaultValue; }
    default String getLoyaltyCardCustomerFullName() { return defaultValue; }
    default String getLoyaltyCardLoyaltyCode() { return defaultValue; }

    // DefaultAlertDialog accessibility
    default String getAlertOkAction() { return defaultValue; }
    /**
     * Alert OK, proceed and cancel actions each have a getter, so a dialog with two buttons asks
     * for two of them.
     */
    default String getAlertProceedAction() { return defaultValue; }
    default String getAlertCancelAction() { return defaultValue; }

    // CountryListFragment accessibility
    default String getCountryListSaveButton() { return defaultValue; }
    /**
     * Country list has a save button, a country cell and a country label.
     */
    default String getCountryListCountryCell() { return defaultValue; }
    default String getCountryListCountryLabel() { return defaultValue; }

    // EnterPromoLoyaltyDialog accessibility
    default String getRewardsEnterPromoCodeButton() { return defaultValue; }
    /**
     * The enter-promo button on the rewards screen, the promo input and the confirm button are
     * separate.
     */
    default String getEnterPromoCodeInput() { return defaultValue; }
    default String getEnterPromoCodeConfirmButton() { return defaultValue; }

    // EnterReferralCodeLoyaltyDialog accessibility
    default String getEnterReferralCodeInput() { return defaultValue; }
    /**
     * Referral code input and confirm button are two getters, distinct from the promo code ones.
     */
    default String getEnterReferralCodeConfirmButton() { return defaultValue; }

    // AnnouncementFragment accessibility
    default String getAnnouncementCloseButton() { return defaultValue; }

    // UpdatedTermsFragment accessibility
    default String getAcceptUpdatedTerms() { return defaultValue; }
    /**
     * Updated-terms getters cover the accept action, title, paragraph, terms-of-service and
     * privacy buttons, and the delete-account entry.
     */
    default String getTermsUpdateTitle() { return defaultValue; }
    default String getTermsUpdateParagraph() { return defaultValue; }
    default String getTermsUpdateTermsOfServiceButton() { return defaultValue; }
    default String getTermsUpdatePrivacyButton() { return defaultValue; }
    default String getTermsUpdatePrivacyDeleteAccount() { return defaultValue; }

    // EmailUpdateFragment accessibility
    default String getEmailUpdateHeadingCell() { return defaultValue; }
    /**
     * Email update has a heading cell and title, input with top and bottom labels and clear
     * button, and a save button.
     */
    default String getEmailUpdateHeadingTitle() { return defaultValue; }
    default String getEmailUpdateInputField() { return defaultValue; }
    default String getEmailUpdateTopLabel() { return defaultValue; }
    default String getEmailUpdateBottomLabel() { return defaultValue; }
    default String getEmailUpdateClearButton() { return defaultValue; }
    default String getEmailUpdateSaveButton() { return defaultValue; }

    // VerifyEmailFragment accessibility
    default String getVerifyEmailHeadingCell() { return defaultValue; }
    /**
     * Email verification has a heading cell, title and description, a code input cell and input, a
     * paragraph and a confirm button.
     */
    default String getVerifyEmailHeadingTitle() { return defaultValue; }
    default String getVerifyEmailHeadingDescription() { return defaultValue; }
    default String getVerifyEmailCodeInputCell() { return defaultValue; }
    default String getVerifyEmailCodeInput() { return defaultValue; }
    default String getVerifyEmailParagraphText() { return defaultValue; }
    default String getVerifyEmailConfirmButton() { return defaultValue; }

    // PhoneUpdateFragment accessibility
    default String getPhoneUpdateHeadingCell() { return defaultValue; }
    /**
     * Phone update mirrors the email update getters under phone names; overriding one set does not
     * fill the other.
     */
    default String getPhoneUpdateHeadingTitle() { return defaultValue; }
    default String getPhoneUpdateInputField() { return defaultValue; }
    default String getPhoneUpdateTopLabel() { return defaultValue; }
    default String getPhoneUpdateBottomLabel() { return defaultValue; }
    default String getPhoneUpdateClearButton() { return defaultValue; }
    default String getPhoneUpdateSaveButton() { return defaultValue; }

    // VerifyPhoneFragment accessibility
    default String getVerifyPhoneHeadingCell() { return defaultValue; }
    /**
     * Phone verification has heading, code input and confirm getters plus a logout button cell not
     * present for email verification.
     */
    default String getVerifyPhoneHeadingTitle() { return defaultValue; }
    default String getVerifyPhoneHeadingDescription() { return defaultValue; }
    default String getVerifyPhoneCodeInputCell() { return defaultValue; }
    default String getVerifyPhoneCodeInput() { return defaultValue; }
    default String getVerifyPhoneConfirmButton() { return defaultValue; }
    default String getVerifyPhoneLogoutButtonCell() { return defaultValue; }

    // DiscountCardTypeCell accessibility
    default String getDiscountCardTypeCell() { return defaultValue; }
    /**
     * Discount card type rows have a cell, title, description and paragraph text getter.
     */
    default String getDiscountCardTypesTitleLabel() { return defaultValue; }
    default String getDiscountCardTypesDescriptionLabel() { return defaultValue; }
    default String getDiscountCardTypesParagraphText() { return defaultValue; }

    // CardHeadingCell accessibility
    default String getDiscountCardHeadingCell() { return defaultValue; }
    /**
     * The discount card form has heading cell, title and description, an input with top and bottom
     * labels and clear button, and save and delete buttons.
     */
    default String getDiscountCardHeadingCellTitle() { return defaultValue; }
    default String getDiscountCardHeadingCellDescription() { return defaultValue; }
    default String getDiscountCardInput() { return defaultValue; }
    default String getDiscountCardInputTopLabel() { return defaultValue; }
    default String getDiscountCardInputBottomLabel() { return defaultValue; }
    default String getDiscountCardInputClearButton() { return defaultValue; }
    default String getDiscountCardSaveButton() { return defaultValue; }
    default String getDiscountCardDeleteButton() { return defaultValue; }

    // DiscountCardsListFragment accessibility
    default String getDiscountCardsListCardCell() { return defaultValue; }
    /**
     * The discount cards list has card cell, title and description getters, an add-card button and
     * a paragraph cell with its text.
     */
    default String getDiscountCardsListCardTitle() { return defaultValue; }
    default String getDiscountCardsListCardDescription() { return defaultValue; }
    default String getDiscountCardsListAddCardButton() { return defaultValue; }
    default String getDiscountCardsListParagraphCell() { return defaultValue; }
    default String getDiscountCardsListParagraphText() { return defaultValue; }

    //util accessibility
    default String getDialogRoleDescription() {return defaultValue;}
    /**
     * getSelectedStateDescription is overloaded: a call with no argument binds to this version and
     * a call with one String binds to the next, null included, since it is the only one-argument
     * overload. Overriding one does not override the other.
     */
    default String getSelectedStateDescription() { return defaultValue;}
    default String getSelectedStateDescription(String value) { return defaultValue;}
    /**
     * getBaseTitleValue takes a String, so a caller holding a number must turn it into a String
     * first; the default ignores it either way.
     */
    default String getBaseTitleValue(String intValue) { return defaultValue;}
    /**
     * The foodspot address and selected-time labels take venueName and selectedTime, which their
     * defaults do not read.
     */
    default String getFoodspotAddressLabel(String venueName) { return defaultValue;}
    default String getFoodspotSelectedTimeLabel(String selectedTime) { return defaultValue;}
    /**
     * Previous and next calendar arrows are separate getters.
     */
    default String getCalendarArrowPrevious() { return defaultValue;}
    default String getCalendarArrowNext() { return defaultValue;}
    /**
     * One getter per weekday, Monday through Sunday; there is no day-index parameter, so a caller
     * picks the method by day.
     */
    default String getCalendarMonday() { return defaultValue;}
    default String getCalendarTuesday() { return defaultValue;}
    default String getCalendarWednesday() { return defaultValue;}
    default String getCalendarThursday() { return defaultValue;}
    default String getCalendarFriday() { return defaultValue;}
    default String getCalendarSaturday() { return defaultValue;}
    default String getCalendarSunday() { return defaultValue;}
    /**
     * Catering event details and price per person each take a value that the defaults ignore.
     */
    default String getDeliveryCateringEventDetails(String value) { return defaultValue; }
    default String getDeliveryCateringPricePerPerson(String value) { return defaultValue; }

    // ReceiptSummaryFragment accessibility
    default String getReceiptErrorText() {return defaultValue;}

    // Tip accessibility
    default String getTip() { return defaultValue; }
    /**
     * The tip label and its value are a pair like the other summary label/value getters.
     */
    default String getTipValue() { return defaultValue; }

    // TipsFragment accessibility
    default String getTipsTitle() { return defaultValue; }
    /**
     * The tips screen has a title and description, three percentage options and a custom option,
     * an amount input and an apply button, each overridden independently.
     */
    default String getTipsDescription() { return defaultValue; }
    default String getFirstPercentageOption() { return defaultValue; }
    default String getSecondPercentageOption() { return defaultValue; }
    default String getThirdPercentageOption() { return defaultValue; }
    default String getTipCustomOption() { return defaultValue; }
    default String getTipsAmountInput() { return defaultValue; }
    default String getTipsApplyButton() { return defaultValue; }
}
