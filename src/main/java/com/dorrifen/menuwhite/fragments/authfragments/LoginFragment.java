/*
 * Second step of the email sign-in flow: it shows the email passed in the fragment arguments,
 * takes a password and signs the customer in through the core module. A login tap dims the form
 * and calls login. On success it records analytics and opt-in states, then has
 * UpdateAccountHandler refresh the account. Its callback either waits for loyalty data, when
 * rewards are on, or finishes straight away. finishLogin hands control back to the auth
 * coordinator, either to plain completion or to a payment-method step. The forgotten-password link
 * confirms in a dialog and then requests a reset for the same email.
 */
package com.dorrifen.menuwhite.fragments.authfragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.util.CollectionUtils;
import com.dorrifen.menuwhite.ErrorHelper;
import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler;
import com.dorrifen.menuwhite.activities.BaseActivity;
import com.dorrifen.menuwhite.common.IHandleLoyalityAndPaymentsResponse;
import com.dorrifen.menuwhite.common.UpdateAccountHandler;
import com.dorrifen.menuwhite.fragments.BaseFragment;
import com.dorrifen.menuwhite.models.analytics.AnalyticsCustomAttributes;
import com.dorrifen.menuwhite.models.analytics.EventData;
import com.dorrifen.menuwhite.models.analytics.LinkLocations;
import com.dorrifen.menuwhite.models.analytics.attributes.Attributes;
import com.dorrifen.menuwhite.models.analytics.type.ProfileType;
import com.dorrifen.menuwhite.utils.AlertDialogUtils;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.utils.Utils;
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton;
import com.dorrifen.menuwhite.views.molecules.headingviews.DefaultHeadingView;
import com.dorrifen.menuwhite.views.molecules.input.DefaultInputPasswordView;
import com.dorrifen.menuwhite.views.molecules.link.LinkView;
import com.dorrifen.sdk.models.DeliveryAddress;
import com.dorrifen.sdk.models.PaymentMethod;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth.ResetPasswordRequest;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.deliver.StoreCustomerDeliveryAddressRequest;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetCustomerAccountLoyaltyResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetPaymentMethodResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.auth.PostResetPasswordResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.delivery.PostStoreCustomerDeliveryAddressResponse;
import com.dorrifen.sdk.resources.StringResourceParameter;
import com.dorrifen.sdk.utils.LastDeliveryAddressUtil;
import com.dorrifen.sdk.utils.Preferences;

import java.util.List;

public class LoginFragment extends BaseFragment {

    private MenuButton buttonLogin;
    private LinkView buttonForgottPassword;
    private LinearLayout layoutWrapper;

    private DefaultHeadingView emailView;
    private DefaultInputPasswordView passwordView;

    /**
     * Filled from the "bundle_email" argument in initData and stays null when there are no
     * arguments; both the login call and the reset request use it.
     */
    private String email;
    /**
     * Set only by saveData before the reset dialog opens, and written back into the password field
     * by initData on every resume.
     */
    private String password;

    /**
     * When true, finishLogin routes to the payment-method step and passes it the payment-method
     * list it received.
     */
    boolean addPaymentMethod;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        return initViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();

        authCoordinator.setActionbarColor(ResourceManager.getBackgroundDefault(getContext()));
        // Re-read on every resume; missing arguments or a missing key give false.
        addPaymentMethod = getArguments() != null && getArguments().getBoolean("bundle_auth_pm_add");
        initData();
    }

    @Override
    public void onUpdateView() {
        super.onUpdateView();
    }

    private View initViews(View rootView) {
        layoutWrapper = rootView.findViewById(R.id.layout_wrapper);

        emailView = rootView.findViewById(R.id.view_email);
        passwordView = rootView.findViewById(R.id.view_password);

        buttonLogin = rootView.findViewById(R.id.button_login);
        buttonForgottPassword = rootView.findViewById(R.id.button_forgott_password);

        // The greeting's customer_name parameter is filled with an empty string; the email is
        // shown separately as the heading's description in initData.
        emailView.setTitle(getString("hello", new StringResourceParameter[]{new StringResourceParameter("customer_name", "")}));
        emailView.setDividerStyle(2);

        buttonLogin.setTitle(getString("sign_in", new StringResourceParameter[0]));
        buttonLogin.setButtonContentDescription(AccessibilityHandler.get().getCallback().getLoginPasswordConfirmButton());
        buttonLogin.setOnClickListener(v -> handleOnLoginClicked());

        // Focus goes to the password field at once, and the soft input mode below asks for an
        // always-visible keyboard that resizes the window.
        passwordView.getInputMenu().requestFocus();
        passwordView.setInputContentDescription(AccessibilityHandler.get().getCallback().getLoginPasswordInputField());
        passwordView.setContentDescriptionForEditTextIcon(AccessibilityHandler.get().getCallback().getLoginPasswordShowHideButton());

        buttonForgottPassword.setTitle(getString("forgot_password_question", new StringResourceParameter[0]));
        buttonForgottPassword.setContentDescription(AccessibilityHandler.get().getCallback().getLoginForgotPasswordButton());
        buttonForgottPassword.setOnClickListener(v -> handleOnForgottPasswordClicked());

        if(getActivity() != null)
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Runs 300 ms later on the main looper, so it uses whatever getContext() returns at that
        // moment.
        new Handler(Looper.getMainLooper()).postDelayed(() -> Utils.showKeyboard(getContext(), passwordView.getInputMenu()), 300);

        rootView.findViewById(R.id.login_layout).setBackgroundColor(ResourceManager.getBackgroundDefault(getContext()));
        setBackground();

        return rootView;
    }

    /**
     * Gives both input rows the theme's default background colour, and the forgot-password link a
     * separate drawable from ResourceManager.
     */
    private void setBackground() {
        emailView.setBackgroundColor(ResourceManager.getBackgroundDefault(getContext()));
        passwordView.setBackgroundColor(ResourceManager.getBackgroundDefault(getContext()));

        buttonForgottPassword.setBackground(ResourceManager.getBackgroundPoopDrawable(getContext()));
    }

    /**
     * Runs on each resume, so the email, the password text and both listeners are set again every
     * time the fragment comes back to the front.
     */
    private void initData() {
        Bundle args = getArguments();

        if(args != null)
            email = args.getString("bundle_email");

        emailView.setDescription(email);

        passwordView.setInputText(password);
        // The password counts as valid exactly when it is non-empty; isValidate in
        // handleOnLoginClicked depends on this callback.
        passwordView.setCustomValidationCallback(() -> !passwordView.getInputText().isEmpty());
        // The keyboard's Done action goes down the same path as tapping the login button; other
        // actions return false so the default handling still applies.
        passwordView.getInputMenu().setOnEditorActionListener((v, actionId, event) -> {
            if(actionId == EditorInfo.IME_ACTION_DONE) {
                buttonLogin.callOnClick();
                return true;
            }

            return false;
        });
    }

    /**
     * Does nothing when the password is empty or no coordinator is attached. Otherwise it hides
     * the keyboard and dims the form until finishLogin or the error branch restores it.
     */
    private void handleOnLoginClicked() {
        if(!passwordView.isValidate() || authCoordinator == null)
            return;

        Utils.hideKeyboard(getActivity());
        setProcessingBackground(true);

        // Sends the email from the arguments with the field's current text, not the saved
        // password.
        coreModule.login(email, passwordView.getInputText(), customerAccountResponse -> {

            analyticsCallback.login(customerAccountResponse.getCustomerAccount());
            analyticsCallback.logEventData(new EventData.Builder(ProfileType.COMPLETE_SIGN_IN)
                    .addCustomAttribute(getString(AnalyticsCustomAttributes.SOURCE_PAGE), getString(getScreenName()))
                    .addCustomAttribute(Attributes.LINK_LOCATION.value(getApplicationContext()), LinkLocations.SIGN_IN_BUTTON.value(getApplicationContext()))
                    .addCustomAttribute(getString(AnalyticsCustomAttributes.SIGN_IN_METHOD), getString(AnalyticsCustomAttributes.SIGN_IN_METHOD_EMAIL))
                    .build());
            // Passes the account's email and push opt-in states on to the opt-in callback before
            // the account refresh starts.
            optInCallback.onEmailOptIn(customerAccountResponse.getCustomerAccount().getOptinStatusEmail());
            optInCallback.onPushNotificationOptIn(customerAccountResponse.getCustomerAccount().getOptinStatusPushNotifications());
            // Of the three callbacks, the first passes the stored payment methods on to the
            // rewards check. onError finishes login with a null list, so a payment-method step
            // would receive null in that case.
            UpdateAccountHandler.Companion.callUpdateAccount(getApplicationContext(),
                    coreModule, new IHandleLoyalityAndPaymentsResponse() {
                        @Override
                        public void loyaltyAndPaymentMethodsResponse(GetPaymentMethodResponse paymentMethodResponse) {
                            if (paymentMethodResponse != null) {
                                handleLoyaltyAndPaymentMethodsResponse(paymentMethodResponse.getStoredPaymentMethod());
                            }
                        }

                        @Override
                        public void paymentMethodsAfterPasswordlessLogin(GetPaymentMethodResponse paymentMethodResponse) {
                            if (paymentMethodResponse != null) {
                                paymentMethodResponse.getStoredPaymentMethod();
                            }
                        }

                        @Override
                        public void onError() {
                            finishLogin(null);
                        }
                    });
        }, loginError -> {
            // Restores the button and full opacity before showing the error, so the user can try
            // again.
            setProcessingBackground(false);
            ErrorHelper.handleError(getContext(), loginError);
        });
    }

    //Add last delivery address to registered account

    private void addLastAddressToAccount(List<DeliveryAddress> addressList) {

        // Returns early when the account has no addresses or nothing was saved locally. For
        // example, an empty list means the local address is never uploaded.
        if (CollectionUtils.isEmpty(addressList)) {
            return;
        }

        DeliveryAddress addressFromStorage = LastDeliveryAddressUtil.getLastAddressFromInternalStorage(getApplicationContext());
        if (addressFromStorage == null) {
            return;
        }

        // Matching relies on DeliveryAddress.equals, and the first equal entry is enough to stop
        // the upload.
        DeliveryAddress existingAddress = addressList.stream()
                .filter(deliveryAddress -> deliveryAddress.equals(addressFromStorage))
                .findFirst()
                .orElse(null);

        if (existingAddress != null) {
            return;
        }

        // Posts the local address under the saved user id and makes the returned address current.
        // It then reloads the address list with no success listener. Failures at either step go to
        // ErrorHelper.
        coreModule.postStoreCustomerDeliveryAddress(Preferences.getUserId(getApplicationContext()), StoreCustomerDeliveryAddressRequest.getAddressRequestBody(addressFromStorage), new Response.Listener<PostStoreCustomerDeliveryAddressResponse>() {
            @Override
            public void onResponse(PostStoreCustomerDeliveryAddressResponse response) {
                coreModule.setCustomerDeliveryAddress(response.getDeliveryAddress());
                coreModule.getCustomerDeliveryAddressesAsync(Preferences.getUserId(getApplicationContext()), null, error -> ErrorHelper.handleError(getContext(), error));
            }
        }, error -> ErrorHelper.handleError(getContext(), error));
    }

    /**
     * Without rewards the list goes straight to finishLogin; with rewards, the loyalty request has
     * to come back first.
     */
    private void handleLoyaltyAndPaymentMethodsResponse(List<PaymentMethod> paymentMethodList) {
        if(!coreModule.hasRewards()) {
            finishLogin(paymentMethodList);
            return;
        }

        callCustomerAccountLoyalty();
    }

    /**
     * Success and failure both finish with the core module's cached payment methods, so a loyalty
     * error does not stop sign-in. The loyalty response itself is never read here.
     */
    private void callCustomerAccountLoyalty() {
        coreModule.getCustomerAccountLoyalty(Preferences.getUserId(getApplicationContext()), new Response.Listener<GetCustomerAccountLoyaltyResponse>() {
            @Override
            public void onResponse(GetCustomerAccountLoyaltyResponse response) {
                finishLogin(coreModule.getPaymentMethods());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                finishLogin(coreModule.getPaymentMethods());
            }
        });
    }

    /**
     * Clears the processing state before navigating. addPaymentMethod chooses between the
     * payment-method add step, which gets the list, and plain completion.
     */
    private void finishLogin(List<PaymentMethod> paymentMethodList) {
        setProcessingBackground(false);

        if(addPaymentMethod)
            authCoordinator.onLoginProceedToPMAdd(paymentMethodList);
        else
            authCoordinator.onLogin();
    }

    /**
     * true starts the button's spinner and fades the wrapper to 0.4 alpha; false stops the spinner
     * and restores an alpha of 1.
     */
    private void setProcessingBackground(boolean transparent) {
        if(transparent)
            buttonLogin.startProcessing();
        else
            buttonLogin.stopProcessing();

        layoutWrapper.setAlpha(transparent ? 0.4f : 1);
    }

    /**
     * Saves the typed password first so initData can put it back on the next resume. Only the
     * dialog's reset button sends the request, using the email from the arguments.
     */
    private void handleOnForgottPasswordClicked() {
        saveData();

        AlertDialogUtils.TWO_BUTTONS.showAlertDialogTwo(getContext(),
                getString("dialog_reset_password_title", new StringResourceParameter[0]),
                getString("dialog_reset_password_body", new StringResourceParameter[]{new StringResourceParameter("email", email)}),
                getString("reset", new StringResourceParameter[0]), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setProcessingBackground(true);
                        coreModule.resetPassword(new ResetPasswordRequest(email), new Response.Listener<PostResetPasswordResponse>() {
                            @Override
                            public void onResponse(PostResetPasswordResponse response) {
                                setProcessingBackground(false);

                                // Adds the stored user id to crash reports as a custom key.
                                crashlyticsLogCallback.logCrashlyticsAdditionalData("userId", coreModule.getUserIdFromPreferences());
                                // Checks for a missing coordinator before forwarding the
                                // response's info-message title and body together with the email.
                                if(authCoordinator != null)
                                    authCoordinator.onPasswordReset(response.getInfoMessage().getTitle(), response.getInfoMessage().getBody(), email);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                setProcessingBackground(false);
                                // Unlike the other error paths in this class, this one casts the
                                // host activity to BaseActivity and passes that to the error
                                // helper.
                                ErrorHelper.handleError((BaseActivity) getActivity(), error);
                            }
                        });
                    }
                });
    }

    private void saveData() {
        password = passwordView.getInputText();
    }

    /**
     * Runs after the base handling: it empties the password field and moves focus to the email
     * heading.
     */
    @Override
    public void onPasswordReset(String message) {
        super.onPasswordReset(message);

        passwordView.setInputText("");
        emailView.requestFocus();
    }


}
