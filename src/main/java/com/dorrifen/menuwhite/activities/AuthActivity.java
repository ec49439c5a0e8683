/*
 * Runs the sign-in, registration, account and payment-method screens of the app as fragments
 * inside one activity, picking the first fragment from the AuthFlow carried by the launching
 * intent. Registration steps move forward through LiveData events on an activity-scoped
 * AuthViewModel, while fragments call the AuthCoordinator methods here to reach the next screen or
 * to finish with a result. After login or registration, phone-number and demographic screens open
 * through result launchers, and an OK result re-runs the same completion method so the remaining
 * checks apply in turn. Passwordless deep links are processed on every resume by authorizing the
 * code and then continuing login or registration. Adding a payment method opens a
 * processor-specific web fragment or a generic form, chosen from the available processors and the
 * allowed method types.
 */
package com.dorrifen.menuwhite.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrifen.menuwhite.ErrorHelper;
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback;
import com.dorrifen.menuwhite.callbacks.ApplicationInfoCallback;
import com.dorrifen.menuwhite.callbacks.OptInCallback;
import com.dorrifen.menuwhite.callbacks.ThreeDRedirectCallback;
import com.dorrifen.menuwhite.callbacks.UpdateViewCallback;
import com.dorrifen.menuwhite.common.IHandleLoyalityAndPaymentsResponse;
import com.dorrifen.menuwhite.common.UpdateAccountHandler;
import com.dorrifen.menuwhite.coordinators.AuthCoordinator;
import com.dorrifen.menuwhite.flows.PopupFlow;
import com.dorrifen.menuwhite.fragments.BaseFragment;
import com.dorrifen.menuwhite.fragments.accountfragments.AccountFragment;
import com.dorrifen.menuwhite.fragments.accountfragments.ChangePasswordFragment;
import com.dorrifen.menuwhite.fragments.accountfragments.VerifyPhoneCodeFragment;
import com.dorrifen.menuwhite.fragments.accountfragments.VerifyPhoneNumberFragment;
import com.dorrifen.menuwhite.fragments.authfragments.LoginFragment;
import com.dorrifen.menuwhite.fragments.authfragments.RegistrationDataFragment;
import com.dorrifen.menuwhite.fragments.authfragments.RegistrationEmailFragment;
import com.dorrifen.menuwhite.fragments.authfragments.RegistrationMagicLinkFragment;
import com.dorrifen.menuwhite.fragments.authfragments.RegistrationPasswordFragment;
import com.dorrifen.menuwhite.fragments.authfragments.RegistrationPasswordlessCodeFragment;
import com.dorrifen.menuwhite.fragments.authfragments.RegistrationReferralsFragment;
import com.dorrifen.menuwhite.fragments.authfragments.RegistrationReferralsSuccessFragment;
import com.dorrifen.menuwhite.fragments.authfragments.RegistrationSocialDataFragment;
import com.dorrifen.menuwhite.fragments.paymentmethod.PaymentMethodAddFragment;
import com.dorrifen.menuwhite.fragments.paymentmethod.PaymentMethodEnablingFragment;
import com.dorrifen.menuwhite.fragments.paymentmethod.PaymentMethodFragment;
import com.dorrifen.menuwhite.fragments.paymentmethod.PaymentMethodSelectTypeFragment;
import com.dorrifen.menuwhite.fragments.paymentmethod.PaymentMethodsFragment;
import com.dorrifen.menuwhite.fragments.paymentmethod.WebPaymentMethodAurusFragment;
import com.dorrifen.menuwhite.fragments.paymentmethod.WebPaymentMethodCCVFragment;
import com.dorrifen.menuwhite.fragments.paymentmethod.WebPaymentMethodCybersourceFragment;
import com.dorrifen.menuwhite.fragments.paymentmethod.WebPaymentMethodMenuPayFragment;
import com.dorrifen.menuwhite.fragments.paymentmethod.WebPaymentMethodPowerTranzFragment;
import com.dorrifen.menuwhite.fragments.paymentmethod.WebPaymentMethodSaferpayFragment;
import com.dorrifen.menuwhite.fragments.paymentmethod.WebPaymentMethodToastFragment;
import com.dorrifen.menuwhite.fragments.paymentmethod.WebPaymentMethodTransbankFragment;
import com.dorrifen.menuwhite.models.analytics.AnalyticsCustomAttributes;
import com.dorrifen.menuwhite.models.analytics.EventData;
import com.dorrifen.menuwhite.models.analytics.LinkLocations;
import com.dorrifen.menuwhite.models.analytics.attributes.Attributes;
import com.dorrifen.menuwhite.models.analytics.type.ProfileType;
import com.dorrifen.menuwhite.utils.AlertDialogUtils;
import com.dorrifen.menuwhite.utils.DeepLinkUtils;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.utils.Utils;
import com.dorrifen.menuwhite.viewmodels.auth.AuthViewModel;
import com.dorrifen.menuwhite.viewmodels.auth.AuthViewModelFactory;
import com.dorrifen.menuwhite.views.Animation;
import com.dorrifen.menuwhite.views.custom.MenuToast;
import com.dorrifen.sdk.models.AllowedPaymentMethod;
import com.dorrifen.sdk.models.AuthType;
import com.dorrifen.sdk.models.FBResponse;
import com.dorrifen.sdk.models.PaymentMethod;
import com.dorrifen.sdk.models.payment_processors.PaymentProcessorType;
import com.dorrifen.sdk.modules.modulescallbacks.CrashlyticsLogCallback;
import com.dorrifen.sdk.modules.modulescallbacks.customercallbacks.LogoutCallback;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth.LoginRequest;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth.PasswordlessRequest;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth.RegisterRequest;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.ErrorResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetCustomerAccountLoyaltyResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetPaymentMethodResponse;
import com.dorrifen.sdk.modules.volley.comrequests.GsonRequest;
import com.dorrifen.sdk.resources.StringResourceParameter;
import com.dorrifen.sdk.utils.Preferences;

import java.util.List;
import java.util.Locale;

/**
 * Fragments report through the AuthCoordinator methods, coreModule reports a forced logout through
 * LogoutCallback, and back-stack changes update the action bar.
 */
public class AuthActivity extends BaseActivity implements AuthCoordinator, LogoutCallback,
        FragmentManager.OnBackStackChangedListener {

    /**
     * Created in onCreate with this activity as owner, so it keeps the register request, email and
     * passwordless code across configuration changes and shares them with the hosted fragments.
     */
    private AuthViewModel authViewModel;
    /**
     * The same enter and exit transition is applied on open in onCreate and again in finish. POP
     * also makes the action bar show a close button while at most one back-stack entry exists.
     */
    private Animation animation;
    /**
     * Read once in initViews. It chooses the first fragment and decides what the payment-method
     * callbacks and onRegistrationComplete do, for example whether they finish the activity or pop
     * back to the list.
     */
    private AuthFlow authFlow;
    /**
     * True only when the intent carries bundle_is_from_create_order set to true; it is passed on
     * to PaymentMethodSelectTypeFragment.
     */
    private boolean isOrderFlow;

    /**
     * Stays null until a fragment calls setThreeDRedirectCallback; onNewIntent uses it to forward
     * Adyen redirect intents.
     */
    private ThreeDRedirectCallback threeDRedirectCallback;

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED. Any result other than RESULT_OK leaves the user on the current
     * screen without completing registration.
     */
    ActivityResultLauncher<Intent> demographicRegisterLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    onRegistrationComplete();
                }
            }
    );

    /**
     * Continuation for the demographic screen opened after a Facebook sign-up; OK goes back
     * through onRegisterWithFacebookCompleted so the remaining checks run again.
     */
    ActivityResultLauncher<Intent> facebookDemographicRegisterLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    onRegisterWithFacebookCompleted();
                }
            }
    );

    /**
     * OK from the phone screen re-enters onRegistrationComplete, which can then open the
     * demographic screen or the payment-method add screen before finishing.
     */
    ActivityResultLauncher<Intent> addPhoneNumberAfterRegisterLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    onRegistrationComplete();
                }
            }
    );

    /**
     * Same continuation as the registration phone launcher, but returning into the Facebook
     * completion path.
     */
    ActivityResultLauncher<Intent> addPhoneNumberAfterFacebookRegisterLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    onRegisterWithFacebookCompleted();
                }
            }
    );

    /**
     * Used by both onLogin and onLoginProceedToPMAdd; an OK result always continues through
     * onLogin.
     */
    ActivityResultLauncher<Intent> addPhoneNumberAfterLoginLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    onLogin();
                }
            }
    );

    /**
     * After demographic data is entered during login, onLogin runs again and finishes once no
     * further step is required.
     */
    ActivityResultLauncher<Intent> demographicLoginLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    onLogin();
                }
            }
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The transition comes from an ordinal stored in the intent, with POP as the default when
        // the extra is absent. For example, an extra of 2 selects Animation.values()[2], and a
        // present but non-int extra falls back to ordinal 0.
        animation = getIntent() == null || !getIntent().hasExtra("intent_auth_transition")
                ? Animation.POP
                : Animation.values()[getIntent().getIntExtra("intent_auth_transition", 0)];
        // Applied before super.onCreate so the opening transition uses the chosen animation.
        overridePendingTransition(animation.getAnimationEnter(), animation.getAnimationExit());
        super.onCreate(savedInstanceState);
        authViewModel = new ViewModelProvider(this, new AuthViewModelFactory()).get(AuthViewModel.class);
        // Social sign-up data arrives as a Parcelable FBResponse; without the extra the view model
        // gets null.
        authViewModel.setFbResponse(getIntent() != null && getIntent().hasExtra("intent_auth_social_data") ? (FBResponse) getIntent().getParcelableExtra("intent_auth_social_data") : null);
        isOrderFlow = getIntent() != null && getIntent().hasExtra("bundle_is_from_create_order") && getIntent().getBooleanExtra("bundle_is_from_create_order", false);
        // initViews is called from here, after the view model and order flag exist, because it
        // reads both.
        initViews(savedInstanceState);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // The flow must be read before observeData and the fragment choice, since both depend on
        // it.
        authFlow = AuthFlow.detachFrom(getIntent());
        observeData();
        // On first creation the starting fragment is picked in this order: ACCOUNT, then
        // PAYMENT_METHODS or PAYMENT_METHOD_SELECTION, then CVV_RECOLLECTION, then ADD_GIFTCARD,
        // and any other flow goes to the registration chooser.
        if (savedInstanceState == null) {
            replaceFragment(
                    authFlow == AuthFlow.ACCOUNT
                            ? new AccountFragment()
                            : (authFlow == AuthFlow.PAYMENT_METHODS || authFlow == AuthFlow.PAYMENT_METHOD_SELECTION)
                            ? getPaymentMethodsFragment(authFlow)
                            : (authFlow == AuthFlow.CVV_RECOLLECTION) ? getCvvRecollectionFragment()
                            : (authFlow == AuthFlow.ADD_GIFTCARD)
                            ? getAddGiftCardFragment() : getRegisterFragmentFromFlow(authFlow)
            );
        } else {
            // After recreation the fragment manager restores the fragments itself, so only the
            // action bar and the active fragment's view are refreshed by running the back-stack
            // handler by hand.
            onBackStackChanged();
        }
    }

    private void observeData(){
        // Each observer is bound to this activity's lifecycle, so navigation events are delivered
        // only while it is started and the observers are dropped on destroy.
        authViewModel.getOnGoToRegistrationData().observe(this, aVoid -> {
            goToRegistrationData(new Bundle());
        });

        authViewModel.getOnGoToMagicLink().observe(this, aVoid -> {
            replaceFragment(new RegistrationMagicLinkFragment(), Animation.SLIDE);
        });

        authViewModel.getOnGoToPasswordlessCode().observe(this, aVoid -> {
            replaceFragment(new RegistrationPasswordlessCodeFragment(), Animation.SLIDE);
        });

        authViewModel.getOnGoToPasswordScreen().observe(this, aVoid -> {
            replaceFragment(new RegistrationPasswordFragment(), Animation.SLIDE);
        });

        // The event's value is the email that switchToLogin places in the login fragment's
        // arguments.
        authViewModel.getOnGoToLogin().observe(this, this::switchToLogin);

        authViewModel.getOnGoToReferralCode().observe(this, ignored -> {
            replaceFragment(new RegistrationReferralsFragment(), Animation.SLIDE);
        });

        authViewModel.getOnGoToReferralCodeSuccess().observe(this, ignored -> {
            replaceFragment(new RegistrationReferralsSuccessFragment(), Animation.SLIDE);
        });

        // A social sign-up that reaches the referral step opens the same referral fragment as the
        // regular registration path.
        authViewModel.getOnGoToReferralCodeSocialSignUp().observe(this, ignored -> {
            replaceFragment(new RegistrationReferralsFragment(), Animation.SLIDE);
        });
    }

    @Override
    public void onBackStackChanged() {
        super.onBackStackChanged();
        // With POP and at most one back-stack entry, for example a count of 1, the bar shows
        // close; with two or more entries, or any other animation, the active fragment's type
        // decides.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1 && animation == Animation.POP) {
            setActionbarClose();
        } else {
            updateActionbarBasedOnFragmentType();
        }

        // The bar colour is reset on every change so a fragment that altered it does not leave its
        // colour behind after it is popped.
        setActionbarColor(ResourceManager.getBackgroundDefault(this));
        Fragment activeFragment = getActiveFragment();
        // Lets the newly visible fragment reload its data after a fragment above it was popped.
        if (activeFragment instanceof UpdateViewCallback) {
            ((UpdateViewCallback) activeFragment).onUpdateView();
        }
    }

    /**
     * Updates actionbar close button click listener based on active fragment type
     */
    private void updateActionbarBasedOnFragmentType() {
        Fragment activeFragment = getActiveFragment();

        // The type-selection screen closes the whole activity from the action bar instead of
        // stepping back, and its overlay is reset as well.
        if (activeFragment instanceof PaymentMethodSelectTypeFragment) {
            setActionbarCloseAndFinishActivity();
            setActionbarOverlay(0);
        } else if (activeFragment instanceof RegistrationReferralsSuccessFragment) {
            // The referral success screen runs without an action bar.
            hideActionBar();
        } else {
            setActionbarBack();
        }
    }

    /**
     * Checks run in order, so phone-number authentication takes precedence for REGISTER and
     * REGISTER_WITH_PAYMENT_METHOD_ADD. A pending REGISTER deep link skips the email step and
     * opens the data form directly. getStartClassName repeats most of these checks to find the
     * back-stack name of the fragment returned here.
     */
    private BaseFragment getRegisterFragmentFromFlow(AuthFlow authFlow) {
        if (coreModule.isPhoneNumberAuthentication() && (authFlow == AuthFlow.REGISTER || authFlow == AuthFlow.REGISTER_WITH_PAYMENT_METHOD_ADD)) {
            return VerifyPhoneNumberFragment.newInstance(false);
        } else if (authFlow == AuthFlow.SOCIAL_REGISTER_DATA_ADD) {
            return new RegistrationSocialDataFragment();
        } else if (authFlow == AuthFlow.SOCIAL_REGISTRATION_REFERRAL) {
            return new RegistrationReferralsFragment();
        } else if (DeepLinkUtils.getInstance().getDeepLink() != null && DeepLinkUtils.getInstance().getDeepLink().getType() == DeepLinkUtils.Type.REGISTER) {
            return new RegistrationDataFragment();
        } else {
            return new RegistrationEmailFragment();
        }
    }

    private BaseFragment getPaymentMethodsFragment(AuthFlow authFlow) {
        List<PaymentMethod> paymentMethods = coreModule.getPaymentMethods();
        // Only in selection mode with a null or empty list does the user go straight to the add
        // screen; PAYMENT_METHODS with no methods still shows the empty list.
        if ((paymentMethods == null || paymentMethods.isEmpty()) && (authFlow == AuthFlow.PAYMENT_METHOD_SELECTION)) {
            return getAddPaymentMethodFragment();
        } else {
            PaymentMethodsFragment fragment = new PaymentMethodsFragment();
            Bundle bundle = new Bundle();
            if (authFlow == AuthFlow.PAYMENT_METHOD_SELECTION) {
                // The list becomes selectable only in selection mode, and onPaymentMethodSelected
                // then finishes the activity with RESULT_OK.
                bundle.putBoolean("bundle_is_selectable", true);
            }
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    /**
     * Reads from the view model so the request built by earlier registration fragments survives
     * recreation.
     */
    public RegisterRequest getRegisterRequest() {
        return authViewModel.getRegisterRequest();
    }

    public void setRegisterRequest(RegisterRequest registerRequest) {
        authViewModel.setRegisterRequest(registerRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on every resume so coreModule's logout notification reaches this activity
        // while it is in the foreground.
        coreModule.setLogoutCallback(this);
        // A link arriving while the activity is open is picked up when it resumes. Each completion
        // path clears the link, so it is not processed twice.
        if (DeepLinkUtils.getInstance().getDeepLink() != null) {
            handlePasswordlessDeepLink();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hidden on pause so the soft keyboard does not stay over the next screen.
        Utils.hideKeyboard(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The application object must implement ApplicationInfoCallback, or this cast throws.
        String applicationScheme = ((ApplicationInfoCallback) getApplicationContext()).getApplicationScheme();
        // Only a URI beginning with the app's own scheme, and only when Adyen is an available
        // processor, is treated as a 3DS redirect. setThreeDRedirectCallback must already have
        // been called by then.
        if (intent.getData() != null && intent.getData().toString().startsWith(applicationScheme) &&
                coreModule.isPaymentProcessorAvailable(PaymentProcessorType.ADYEN)
        ) {
            threeDRedirectCallback.notifyRedirectComponent(intent);
        }
    }

    private void handlePasswordlessDeepLink() {
        DeepLinkUtils.DeepLink deepLink = DeepLinkUtils.getInstance().getDeepLink();
        if (deepLink == null) return;

        // Content links (coupon, news, promotions) open their detail screens, and VERIFY_EMAIL
        // confirms an email change. Every type not listed is handled as a passwordless
        // authentication link.
        if (deepLink.getType() == DeepLinkUtils.Type.COUPON) {
            startDeepLinkCouponDetailsScreen();
        } else if (deepLink.getType() == DeepLinkUtils.Type.NEWS) {
            startDeepLinkNewsDetailsScreen();
        } else if (deepLink.getType() == DeepLinkUtils.Type.PROMOTIONS) {
            startDeepLinkPromotionScreen();
        } else if (deepLink.getType() == DeepLinkUtils.Type.PAYMENT) {
        } else if (deepLink.getType() == DeepLinkUtils.Type.VERIFY_EMAIL) {
            startVerifyEmailUpdateDeeplink(DeepLinkUtils.getInstance(), emailResponse -> {
                // Runs once the email verification has completed, to refresh the account screen.
                handleEmailUpdateVerified();
            });
        } else {
            Fragment fragment = null;
            // For a REGISTER link the last fragment in the manager's list is treated as the one on
            // screen.
            if (DeepLinkUtils.getInstance().getDeepLink().getType() == DeepLinkUtils.Type.REGISTER) {
                if (!getSupportFragmentManager().getFragments().isEmpty()) {
                    fragment = getSupportFragmentManager().getFragments().get(getSupportFragmentManager().getFragments().size()-1);
                }
                // When the user is already on the code entry screen, the code from the link is
                // handed to that fragment so it can complete the step itself, and no request is
                // sent from here.
                if (fragment instanceof RegistrationPasswordlessCodeFragment) {
                    ((RegistrationPasswordlessCodeFragment) fragment).onPasswordlessCodeRecognized(
                            deepLink.getEmail(),
                            deepLink.getPasswordlessCode()
                    );
                } else {
                    // The overlay stays up until one of the two callbacks hides it.
                    showProgressOverlay(true);
                    PasswordlessRequest passwordlessRequest = new PasswordlessRequest();
                    passwordlessRequest.setPasswodlessEmail(deepLink.getEmail());
                    passwordlessRequest.setPasswordlessCode(deepLink.getPasswordlessCode());
                    // On success the deep link is read from the singleton again. Its email and
                    // code go into the view model for later registration steps, then LOGIN logs
                    // in, REGISTER continues registration and any other type starts the
                    // passwordless process elsewhere.
                    coreModule.passwordlessAuthorizeCode(
                            passwordlessRequest,
                            combinedResponse -> {
                                showProgressOverlay(false);
                                DeepLinkUtils.DeepLink deepLink1 = DeepLinkUtils.getInstance().getDeepLink();
                                authViewModel.setEmail(deepLink1.getEmail());
                                authViewModel.setPasswordlessCode(deepLink1.getPasswordlessCode());
                                if (deepLink1.getType() == DeepLinkUtils.Type.LOGIN) {
                                    callLoginAPI();
                                } else if (deepLink1.getType() == DeepLinkUtils.Type.REGISTER) {
                                    handleDeepLinkInRegisterFlow();
                                } else {
                                    handleDeepLinkInOtherAuthFlows();
                                }
                            },
                            error -> {
                                showProgressOverlay(false);
                                showPasswordlessErrorWithTryAgain(error);
                            });
                }
            } else {
                // Non-REGISTER links always authorize the code first and then branch on type in
                // the same way as the REGISTER path.
                showProgressOverlay(true);
                PasswordlessRequest passwordlessRequest = new PasswordlessRequest();
                passwordlessRequest.setPasswodlessEmail(deepLink.getEmail());
                passwordlessRequest.setPasswordlessCode(deepLink.getPasswordlessCode());
                coreModule.passwordlessAuthorizeCode(
                        passwordlessRequest,
                        combinedResponse -> {
                            showProgressOverlay(false);
                            DeepLinkUtils.DeepLink deepLink1 = DeepLinkUtils.getInstance().getDeepLink();
                            authViewModel.setEmail(deepLink1.getEmail());
                            authViewModel.setPasswordlessCode(deepLink1.getPasswordlessCode());
                            if (deepLink1.getType() == DeepLinkUtils.Type.LOGIN) {
                                callLoginAPI();
                            } else if (deepLink1.getType() == DeepLinkUtils.Type.REGISTER) {
                                handleDeepLinkInRegisterFlow();
                            } else {
                                handleDeepLinkInOtherAuthFlows();
                            }
                        },
                        error -> {
                            showProgressOverlay(false);
                            showPasswordlessErrorWithTryAgain(error);
                        });
            }
        }
    }

    /**
     * Only the ACCOUNT flow reacts: the active fragment refreshes, if it can, and a success toast
     * is shown. Other flows ignore the verification result.
     */
    private void handleEmailUpdateVerified() {
        if (authFlow == AuthFlow.ACCOUNT) {
            Fragment accountFragment = getActiveFragment();
            if (accountFragment instanceof UpdateViewCallback)
                ((UpdateViewCallback) accountFragment).onUpdateView();

            MenuToast.LENGTH_SHORT.makeText(this,
                    getString("email_changed", new StringResourceParameter[0]),
                    Gravity.BOTTOM,
                    ResourceManager.getSystemSuccess(this));
        }
    }

    /**
     * Logs in with the email and code from the pending deep link, so that link must still be set
     * when this runs. Success records analytics and opt-ins, then refreshes the account,
     * optionally loads loyalty, and finally calls onLogin.
     */
    private void callLoginAPI() {
        String email = DeepLinkUtils.getInstance().getDeepLink().getEmail();
        String passwordlessCode = DeepLinkUtils.getInstance().getDeepLink().getPasswordlessCode();
        LoginRequest request = new LoginRequest()
                .setPasswordlessCode(passwordlessCode)
                .setPasswordlessEmail(email);
        coreModule.login(request, response -> {
            //Log Analytic Event
            int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();

           // The source page comes from the fragment whose tag equals the top back-stack entry's
           // name. If the stack is empty or no fragment has that tag, the attribute is sent as
           // null.
           FragmentManager.BackStackEntry entry = null;
            if (backStackEntryCount > 0)
                entry = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1);
            Fragment currentFragment = null;
            if(entry != null)
                currentFragment = getSupportFragmentManager().findFragmentByTag(entry.getName());

            ((AnalyticsCallback)getApplicationContext()).login(response.getCustomerAccount());
            ((AnalyticsCallback)getApplicationContext()).logEventData(new EventData.Builder(ProfileType.COMPLETE_SIGN_IN)
                    .addCustomAttribute(Attributes.SOURCE_PAGE.value(getApplicationContext()), currentFragment instanceof BaseFragment ? getString(((BaseFragment)currentFragment).getScreenName()) : null)
                    .addCustomAttribute(Attributes.LINK_LOCATION.value(getApplicationContext()), LinkLocations.DEEPLINK.value(getApplicationContext()))
                    .addCustomAttribute(getString(AnalyticsCustomAttributes.SIGN_IN_METHOD), getString(AnalyticsCustomAttributes.SIGN_IN_METHOD_EMAIL))
                    .build()
            );
            ((OptInCallback) getApplicationContext()).onEmailOptIn(response.getCustomerAccount().getOptinStatusEmail());
            ((OptInCallback) getApplicationContext()).onPushNotificationOptIn(response.getCustomerAccount().getOptinStatusPushNotifications());

            // A combined loyalty-and-payments response or an error goes through the rewards check,
            // while the payments-only response goes straight to the final step; every path ends in
            // handlePaymentMethodsAfterPasswordlessLogin.
            UpdateAccountHandler.Companion.callUpdateAccount(getApplicationContext(), coreModule, new IHandleLoyalityAndPaymentsResponse() {

                @Override
                public void loyaltyAndPaymentMethodsResponse(GetPaymentMethodResponse response) {
                    handleLoyaltyAndPaymentMethodsResponse();
                }

                @Override
                public void paymentMethodsAfterPasswordlessLogin(GetPaymentMethodResponse response) {
                    handlePaymentMethodsAfterPasswordlessLogin();
                }

                @Override
                public void onError() {
                    handleLoyaltyAndPaymentMethodsResponse();
                }
            });
        }, error -> {
            // The link is cleared on failure so the next onResume does not retry the same code.
            showProgressOverlay(false);
            DeepLinkUtils.getInstance().clearDeepLink();
            ErrorHelper.handleError(this, error);
        });
    }

    /**
     * Brands without rewards skip the loyalty request and finish login at once.
     */
    private void handleLoyaltyAndPaymentMethodsResponse() {
        if (!coreModule.hasRewards()) {
            handlePaymentMethodsAfterPasswordlessLogin();
        } else {
            callCustomerAccountLoyalty();
        }
    }

    /**
     * The loyalty response is not read here, and success and failure both continue, so a failed
     * loyalty call never blocks the login.
     */
    private void callCustomerAccountLoyalty() {
        coreModule.getCustomerAccountLoyalty(Preferences.getUserId(this), new Response.Listener<GetCustomerAccountLoyaltyResponse>() {
            @Override
            public void onResponse(GetCustomerAccountLoyaltyResponse response) {
                handlePaymentMethodsAfterPasswordlessLogin();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handlePaymentMethodsAfterPasswordlessLogin();
            }
        });
    }

    /**
     * Final step of deep-link login. Clearing the link before onLogin stops a later onResume from
     * starting the same login again.
     */
    void handlePaymentMethodsAfterPasswordlessLogin() {
        showProgressOverlay(false);
        DeepLinkUtils.getInstance().clearDeepLink();
        onLogin();
    }

    /**
     * The registration data form opens only when the last fragment is still the email or
     * magic-link screen; if the user has already moved past those, nothing changes.
     */
    private void handleDeepLinkInRegisterFlow() {
        Fragment fragment = null;
        if (!getSupportFragmentManager().getFragments().isEmpty()) {
            fragment = getSupportFragmentManager().getFragments().get(getSupportFragmentManager().getFragments().size() - 1);
        }
        if (fragment instanceof RegistrationEmailFragment || fragment instanceof RegistrationMagicLinkFragment)
            goToRegistrationData(new Bundle());
    }

    private void handleDeepLinkInOtherAuthFlows() {
        // Other flows hand the passwordless process on with null, then close this activity.
        startPasswordlessAuthProcess(null);
        finish();
    }

    @Override
    public void replaceFragment(BaseFragment fragment, Animation transition) {
        super.replaceFragment(fragment, transition);
    }

    /**
     * The keyboard is hidden first, and the login fragment is added 300 ms later on the main
     * thread. Adding rather than replacing keeps the current screen under it on back.
     */
    public void switchToLogin(String email) {
        Utils.hideKeyboard(this);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString("bundle_email", email);
                LoginFragment fragment = new LoginFragment();
                fragment.setArguments(bundle);
                addFragment(fragment, Animation.SLIDE_FASTER);
            }
        }, 300);
    }

    /**
     * Steps are checked on every call in order: phone number, then demographic data, then finish.
     * For example, a user who needs both first adds a phone, the launcher calls this method again,
     * the demographic screen opens, and its OK result calls it a third time to finish with
     * RESULT_OK.
     */
    @Override
    public void onLogin() {
        if (coreModule.shouldAddPhoneNumber()) {
            startAddPhoneNumberScreen(addPhoneNumberAfterLoginLauncher);
        } else if (coreModule.shouldStartDemographic()) {
            startDemographicDataLogin();
        } else {
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }
    }

    /**
     * Same order as onLogin, with one extra step: if no payment methods are passed in, the add
     * screen opens instead of finishing.
     */
    @Override
    public void onLoginProceedToPMAdd(List<PaymentMethod> paymentMethods) {
        if (coreModule.shouldAddPhoneNumber()) {
            startAddPhoneNumberScreen(addPhoneNumberAfterLoginLauncher);
        } else if (coreModule.shouldStartDemographic()) {
            startDemographicDataLogin();
        } else if (paymentMethods == null || paymentMethods.isEmpty()) {
            onGoToPaymentMethodAdd(new Bundle());
        } else {
            onLogin();
        }
    }

    /**
     * The caller's bundle becomes the form's arguments, and the form replaces the current
     * fragment.
     */
    public void goToRegistrationData(Bundle bundle) {
        BaseFragment fragment = new RegistrationDataFragment();
        fragment.setArguments(bundle);
        replaceFragment(fragment, Animation.SLIDE);
    }

    /**
     * Mirrors onLogin for a Facebook sign-up, using the Facebook launchers so each returning
     * screen re-enters this method. It finishes with RESULT_OK but without a data intent.
     */
    @Override
    public void onRegisterWithFacebookCompleted() {
        if (coreModule.shouldAddPhoneNumber()) {
            startAddPhoneNumberScreen(addPhoneNumberAfterFacebookRegisterLauncher);
        } else if (coreModule.shouldStartDemographic()) {
            startDemographicDataRegisterFacebook();
        } else {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onRegistrationComplete() {
        // Read up front, because a registration that started in REGISTER_WITH_PAYMENT_METHOD_ADD
        // and has no saved methods, null or empty, continues to the add screen instead of
        // finishing.
        List<PaymentMethod> paymentMethods = coreModule.getPaymentMethods();
        if (coreModule.shouldAddPhoneNumber()) {
            startAddPhoneNumberScreen(addPhoneNumberAfterRegisterLauncher);
        } else if (coreModule.shouldStartDemographic()) {
            startDemographicDataRegister();
        } else if (authFlow == AuthFlow.REGISTER_WITH_PAYMENT_METHOD_ADD && (paymentMethods == null || paymentMethods.isEmpty())) {
            onGoToPaymentMethodAdd(new Bundle());
        } else {
            Utils.hideKeyboard(this);
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * The launcher passed in decides which completion method runs after an OK from the phone
     * screen.
     */
    private void startAddPhoneNumberScreen(ActivityResultLauncher launcher) {
        Intent intent = new Intent(this, VerifyCustomerDataActivity.class);
        VerificationFlow.PHONE.attachTo(intent);
        launcher.launch(intent);
    }

    /**
     * The three demographic starters open the same popup flow and differ only in the launcher, so
     * only the method that runs after an OK result changes.
     */
    private void startDemographicDataRegister() {
        Intent intent = new Intent(this, PopupActivity.class);
        PopupFlow.DEMOGRAPHIC_DATA.attachTo(intent);
        demographicRegisterLauncher.launch(intent);
    }

    private void startDemographicDataRegisterFacebook() {
        Intent intent = new Intent(this, PopupActivity.class);
        PopupFlow.DEMOGRAPHIC_DATA.attachTo(intent);
        facebookDemographicRegisterLauncher.launch(intent);
    }

    private void startDemographicDataLogin() {
        Intent intent = new Intent(this, PopupActivity.class);
        PopupFlow.DEMOGRAPHIC_DATA.attachTo(intent);
        demographicLoginLauncher.launch(intent);
    }

    /**
     * Shows the title and message in a one-button dialog whose button handler runs no code of its
     * own, so the current screen stays in place.
     */
    @Override
    public void onPasswordReset(String title, String message, String email) {
        AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(
                this,
                title,
                message,
                view -> {
                });
    }

    /**
     * Outcome depends on the flow: a gift card shows a toast and finishes OK, PAYMENT_METHODS
     * returns to the list, register-with-payment and selection finish OK, and every other flow
     * does nothing.
     */
    @Override
    public void onPaymentMethodAdded() {
        if (authFlow == AuthFlow.ADD_GIFTCARD) {
            MenuToast.LENGTH_SHORT.makeText(this,
                    getString("gift_card_added_snackbar", new StringResourceParameter[0]),
                    Gravity.BOTTOM,
                    ResourceManager.getSystemSuccess(this));
            setResult(Activity.RESULT_OK);
            finish();
        } else if (authFlow == AuthFlow.PAYMENT_METHODS) {
            // Flag 0 pops only the entries above the one named after PaymentMethodsFragment,
            // leaving the list visible; this needs that entry to have been added under its class
            // name.
            getSupportFragmentManager().popBackStack(PaymentMethodsFragment.class.getName(), 0);
        } else if (authFlow == AuthFlow.REGISTER_WITH_PAYMENT_METHOD_ADD || authFlow == AuthFlow.PAYMENT_METHOD_SELECTION) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onPaymentMethodDeleted() {
        // Deleting or updating returns to the list only in the PAYMENT_METHODS flow and does
        // nothing in other flows.
        if (authFlow == AuthFlow.PAYMENT_METHODS) {
            getSupportFragmentManager().popBackStack(PaymentMethodsFragment.class.getName(), 0);
        }
    }

    @Override
    public void onPaymentMethodUpdated() {
        if (authFlow == AuthFlow.PAYMENT_METHODS) {
            getSupportFragmentManager().popBackStack(PaymentMethodsFragment.class.getName(), 0);
        }
    }

    @Override
    public void onPaymentMethodSelected() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onGoToPaymentMethodAdd(Bundle bundle) {
        // In the register-with-payment flow every fragment's back-stack entry is popped
        // inclusively and at once, so the registration screens are gone and back from the add
        // screen leaves the activity.
        if (authFlow == AuthFlow.REGISTER_WITH_PAYMENT_METHOD_ADD) {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                getSupportFragmentManager().popBackStackImmediate(f.getClass().getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
        // Which add screen opens is decided by getAddPaymentMethodFragment.
        addFragment(getAddPaymentMethodFragment(), Animation.SLIDE_FASTER);
    }

    /**
     * No result is set here, so the caller gets RESULT_CANCELED unless a result was set earlier.
     */
    @Override
    public void onCancelTokenization() {
        finish();
    }

    @Override
    public void onFailedTokenization() {
        // Failure is reported as RESULT_OK with a tokenization_failed flag, so callers must check
        // the extra and not only the result code.
        Intent intent = new Intent();
        intent.putExtra("tokenization_failed", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onWebPaymentCanceled() {
        // A cancelled web payment is also reported as RESULT_OK, with the paypal_canceled flag.
        Intent intent = new Intent();
        intent.putExtra("paypal_canceled", true);
        setResult(Activity.RESULT_OK, intent);
        finish();

    }

    private BaseFragment openTransBankWebView() {
        return new WebPaymentMethodTransbankFragment();
    }

    private BaseFragment getPowerTranzWebView() {
        return new WebPaymentMethodPowerTranzFragment();
    }

    private BaseFragment getCCVWebView() {
        return new WebPaymentMethodCCVFragment();
    }

    private BaseFragment getAurusWebView() {return new WebPaymentMethodAurusFragment(); }

    private BaseFragment getMenuPayWebView() {return new WebPaymentMethodMenuPayFragment(); }

    private BaseFragment getSaferpayWebView() {return new WebPaymentMethodSaferpayFragment(); }

    private BaseFragment getCybersourceWebview() {return new WebPaymentMethodCybersourceFragment(); }

    private BaseFragment getToastWebview() {return new WebPaymentMethodToastFragment(); }

    private boolean isTransBank() {
        return coreModule.isPaymentProcessorAvailable(PaymentProcessorType.TRANSBANK);
    }

    private boolean isPowertranz() {
        return coreModule.isPaymentProcessorAvailable(PaymentProcessorType.POWERTRANZ);
    }

    private boolean isCCV() {
        return coreModule.isPaymentProcessorAvailable(PaymentProcessorType.CCV);
    }

    private boolean isAurus() {
        return coreModule.isPaymentProcessorAvailable(PaymentProcessorType.AURUS);
    }

    private boolean isSaferpay() {
        return coreModule.isPaymentProcessorAvailable(PaymentProcessorType.SAFERPAY);
    }

    private boolean isCybersource() {
        return coreModule.isPaymentProcessorAvailable(PaymentProcessorType.CYBERSOURCE);
    }

    private boolean isToast() {
        return coreModule.isPaymentProcessorAvailable(PaymentProcessorType.TOAST);
    }

    private boolean isMenuPay() {
        return coreModule.isPaymentProcessorAvailable(PaymentProcessorType.MENUPAY);
    }

    /**
     * Returns true once any allowed method has a type from the case list, so a single GIFT_CARD
     * entry already gives true. A null or empty array gives false, as does a list whose types are
     * all outside the cases.
     */
    private boolean isMoreThenOnePaymentMethodAllowed() {
        AllowedPaymentMethod[] allowedPaymentMethods = coreModule.getAllAllowedPaymentMethods();
        if (allowedPaymentMethods == null || allowedPaymentMethods.length == 0) {
            return false;
        }
        boolean moreThenOnePaymentMethodAllowed = false;
        for (AllowedPaymentMethod paymentMethod : allowedPaymentMethods) {
            // Entries without a type are skipped, because switching on a null enum would throw.
            if (paymentMethod.getPaymentMethodType() != null) {
                switch (paymentMethod.getPaymentMethodType()) {
                    case LUNCH_CHECK:
                    case PAY_PAL:
                    case MERCADO_PAGO:
                    case IDEAL:
                    case CASH_PAYMENT:
                    case BANK:
                    case TRANSFER:
                    case USSD:
                    case VISAQR:
                    case PAYMAYA:
                    case GCASH:
                    case GOOGLE_PAY:
                    case UNTOKENIZED_CREDIT_CARD:
                    case GIFT_CARD:
                    case MOBILE_PAYMENT_C2P:
                    case MOBILE_PAYMENT_P2C:
                    case ZELLE:
                    case IMMEDIATE_CREDIT:
                    case BANPLUS_PAY:
                    case DEPOSIT:
                        moreThenOnePaymentMethodAllowed = true;
                        break;
                }
            }

        }
        return moreThenOnePaymentMethodAllowed;
    }

    /**
     * When no listed method type is allowed, the first available processor wins in this order:
     * Transbank, PowerTranz, CCV, Aurus, MenuPay, Saferpay, Cybersource, Toast. For example, with
     * Transbank and CCV both available, Transbank's web fragment is shown. If a listed type is
     * allowed, the type-selection screen opens instead, and with no processor match and no listed
     * type, the generic form opens.
     */
    private BaseFragment getAddPaymentMethodFragment() {
        if (isTransBank() && !isMoreThenOnePaymentMethodAllowed()) {
            return openTransBankWebView();
        } else if (isPowertranz() && !isMoreThenOnePaymentMethodAllowed()) {
            return getPowerTranzWebView();
        } else if (isCCV() && !isMoreThenOnePaymentMethodAllowed()) {
            return getCCVWebView();
        } else if (isAurus() && !isMoreThenOnePaymentMethodAllowed()) {
            return getAurusWebView();
        } else if (isMenuPay() && !isMoreThenOnePaymentMethodAllowed()) {
            return getMenuPayWebView();
        } else if (isSaferpay() && !isMoreThenOnePaymentMethodAllowed()) {
            return getSaferpayWebView();
        } else if (isCybersource() && !isMoreThenOnePaymentMethodAllowed()) {
            return getCybersourceWebview();
        } else if (isToast() && !isMoreThenOnePaymentMethodAllowed()) {
            return getToastWebview();
        } else if (isMoreThenOnePaymentMethodAllowed()){
            Bundle bundle = new Bundle();
            // The selection screen receives the order-flow flag read in onCreate.
            bundle.putBoolean("bundle_is_from_create_order", isOrderFlow);
            BaseFragment fragment = new PaymentMethodSelectTypeFragment();
            fragment.setArguments(bundle);
            return fragment;
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("bundle_payment_type", true);
            BaseFragment fragment = new PaymentMethodAddFragment();
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    /**
     * Opens the generic form in CVV recollection mode; the entered value comes back through
     * onEnterCvvNumber.
     */
    private BaseFragment getCvvRecollectionFragment() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bundle_payment_type", true);
        bundle.putBoolean("bundle_cvv_recollection", true);
        BaseFragment fragment = new PaymentMethodAddFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onGoToPaymentMethodUpdate(Bundle bundle) {
        BaseFragment fragment = new PaymentMethodFragment();
        fragment.setArguments(bundle);
        addFragment(fragment, Animation.SLIDE_FASTER);
    }

    @Override
    public void onPayPalMethodTypeSelcted() {

    }

    /**
     * Runs after a type was picked on the selection screen. The processor order is the same as in
     * getAddPaymentMethodFragment, but allowed types are no longer checked. Aurus is skipped when
     * the bundle marks a gift card; for example, Aurus alone with bundle_gift_card true falls
     * through to the generic form.
     */
    @Override
    public void onPaymentMethodTypeSelected(Bundle bundle) {
        if (isTransBank()) {
            BaseFragment openTransBankWebView = openTransBankWebView();
            openTransBankWebView.setArguments(bundle);
            addFragment(openTransBankWebView, Animation.SLIDE_FASTER);
        } else if (isPowertranz()) {
            BaseFragment fragment = getPowerTranzWebView();
            fragment.setArguments(bundle);
            addFragment(fragment, Animation.SLIDE_FASTER);
        }
        else if (isCCV()) {
            BaseFragment fragment = getCCVWebView();
            fragment.setArguments(bundle);
            addFragment(fragment, Animation.SLIDE_FASTER);
        } else if (isAurus() && !bundle.getBoolean("bundle_gift_card")) {
            BaseFragment fragment = getAurusWebView();
            fragment.setArguments(bundle);
            addFragment(fragment, Animation.SLIDE_FASTER);
        } else if (isMenuPay()) {
            BaseFragment fragment = getMenuPayWebView();
            fragment.setArguments(bundle);
            addFragment(fragment, Animation.SLIDE_FASTER);
        } else if (isSaferpay()) {
            BaseFragment fragment = getSaferpayWebView();
            fragment.setArguments(bundle);
            addFragment(fragment, Animation.SLIDE_FASTER);
        } else if (isCybersource()) {
            BaseFragment fragment = getCybersourceWebview();
            fragment.setArguments(bundle);
            addFragment(fragment, Animation.SLIDE_FASTER);
        } else if (isToast()) {
            BaseFragment fragment = getToastWebview();
            fragment.setArguments(bundle);
            addFragment(fragment, Animation.SLIDE_FASTER);
        } else {
            BaseFragment fragment = new PaymentMethodAddFragment();
            fragment.setArguments(bundle);
            addFragment(fragment, Animation.SLIDE_FASTER);
        }
    }

    /**
     * The generic form opened in gift-card mode for the ADD_GIFTCARD flow.
     */
    private BaseFragment getAddGiftCardFragment() {
        BaseFragment fragment = new PaymentMethodAddFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("bundle_gift_card", true);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onGoToChangePassword() {
        addFragment(new ChangePasswordFragment(), Animation.SLIDE_FASTER);
    }

    @Override
    public void onLogout() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onSaveAccount() {
        // Saving the account closes the screen through finishActivity and sets no result here.
        finishActivity();
    }

    @Override
    public void onPasswordChanged() {
        // Returns to the screen that opened the change-password fragment.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void showPasswordlessErrorWithTryAgain(VolleyError error) {
        // The server error body is parsed only when a network response with data exists; otherwise
        // the generic texts are used.
        ErrorResponse errorResponse = (error != null && error.networkResponse != null && error.networkResponse.data != null) ?
                GsonRequest.buildErrorResponse(error.networkResponse) :
                null;

        String title = getString("generic_error_title", new StringResourceParameter[0]);
        String message = getString("generic_error_message", new StringResourceParameter[0]);
        String errorCode = errorResponse != null ? String.valueOf(errorResponse.getCode()) : "null";

        // Server title and body replace the generic texts only when they are present and
        // non-empty.
        title = (errorResponse != null && errorResponse.getInfoMessage() != null && errorResponse.getInfoMessage().getTitle() != null && !errorResponse.getInfoMessage().getTitle().isEmpty()) ? errorResponse.getInfoMessage().getTitle() : title;
        message = (errorResponse != null && errorResponse.getInfoMessage() != null && errorResponse.getInfoMessage().getBody() != null && !errorResponse.getInfoMessage().getBody().isEmpty()) ? errorResponse.getInfoMessage().getBody() : message;

        AlertDialogUtils.TWO_BUTTONS.showAlertDialogTwo(
                this,
                title,
                message,
                getString("cancel", new StringResourceParameter[0]),
                getString("try_again", new StringResourceParameter[0]),
                view -> {
                    // Cancel clears the link and pops all but the first entry. For example, with 4
                    // entries the loop runs for i = 1, 2, 3, queuing 3 pops and leaving one entry.
                    DeepLinkUtils.getInstance().clearDeepLink();
                    int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
                    for (int i = 1; i < backStackEntryCount; i++) {
                        getSupportFragmentManager().popBackStack();
                    }
                    Utils.hideKeyboard(this);
                },
                view -> {
                    // Try again just reopens the keyboard on the code field when the code entry
                    // screen is active.
                    Fragment fragment = getActiveFragment();
                    if (fragment instanceof RegistrationPasswordlessCodeFragment)
                        ((RegistrationPasswordlessCodeFragment) fragment).showKeyborardOnCodeView();
                });
    }

    @Override
    public void onBackPressed() {
        Utils.hideKeyboard(this);

        // The fragment under the top back-stack entry's name gets the first chance to handle back.
        FragmentManager.BackStackEntry entry = null;
        int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
        if (backStackEntryCount > 0)
            entry = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1);
        Fragment currentFragment = null;
        if (entry != null)
            currentFragment = getSupportFragmentManager().findFragmentByTag(entry.getName());

        // The activity handles back when no fragment is found or when the fragment's onBackPressed
        // returns true. A found fragment that is not a BaseFragment makes the cast throw.
        if (currentFragment == null || ((BaseFragment) currentFragment).onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackPress() {
        // Fragments call this to do the activity's default back action without going through their
        // own check again.
        super.onBackPressed();
    }

    @Override
    public void onGoToCountrySelection(ActivityResultLauncher<Intent> launcher, Locale country) {
        Intent intent = new Intent(this, PopupActivity.class);
        PopupFlow.COUNTRY_SELECTION.attachTo(intent);
        // The current locale is passed inside a nested bundle under intent_country_selection; the
        // caller's launcher receives the chosen country.
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundle_country_locale", country);
        intent.putExtra("intent_country_selection", bundle);
        launcher.launch(intent);
    }

    /**
     * Called by coreModule when the session is logged out. Once the dialog is confirmed, the
     * screen closes and the userId entry in crash logs is reset to null.
     */
    @Override
    public void logout() {
        AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(
                this,
                getString("logged_out_title", new StringResourceParameter[0]),
                getString("logged_out_message", new StringResourceParameter[0]),
                view -> {
                    finishActivity();
                    ((CrashlyticsLogCallback)getApplicationContext()).logCrashlyticsAdditionalData("userId", null);
                });
    }

    @Override
    public void onPaymentMethodEnabling(PaymentMethod.Type type) {
        PaymentMethodEnablingFragment fragment = new PaymentMethodEnablingFragment();
        Bundle bundle = new Bundle();
        // The type travels as its enum ordinal, so the receiving fragment must read it back
        // against the same enum order.
        bundle.putInt("bundle_payment_type", type.ordinal());
        fragment.setArguments(bundle);
        addFragment(fragment, Animation.SLIDE_FASTER);
    }

    @Override
    public void finish() {
        // The keyboard is hidden before finishing. The transition is overridden after super.finish
        // so the closing animation matches the one used on open.
        Utils.hideKeyboard(this);
        super.finish();
        overridePendingTransition(animation.getAnimationEnter(), animation.getAnimationExit());
    }

    @Override
    public void onEnterCvvNumber(String cvv) {
        Intent intent = new Intent();
        // The CVV value is returned under the same key that marked recollection mode in the
        // fragment's arguments.
        intent.putExtra("bundle_cvv_recollection", cvv);
        setResult(Activity.RESULT_OK,intent);
        finish();
    }

    @Override
    public void goToVerifyPhoneEnterCode(String phoneNumber) {
        // Replaces the phone-number screen with the code screen for that number.
        replaceFragment(VerifyPhoneCodeFragment.newInstance(phoneNumber), Animation.SLIDE_FASTER);
    }

    public void setThreeDRedirectCallback(ThreeDRedirectCallback threeDRedirectCallback) {
        this.threeDRedirectCallback = threeDRedirectCallback;
    }

    @Override
    public void startRegistrationFromBeginning() {
        // Only passwordless and phone-number brands jump back; other auth types leave the stack
        // unchanged.
        boolean isPasswordlessOrPhoneNumberAuth = coreModule.getBrand().getAuthType() == AuthType.PASSWORDLESS || coreModule.getBrand().getAuthType() == AuthType.PHONE_NUMBER;
        if (isPasswordlessOrPhoneNumberAuth)
            popBackStackFragment(getStartClassName());
    }

    /**
     * Repeats the checks of getRegisterFragmentFromFlow, without its referral branch, to name the
     * first registration fragment. The empty starting value is replaced in every branch.
     */
    private String getStartClassName() {
        String className = "";

        if (coreModule.isPhoneNumberAuthentication() && (authFlow == AuthFlow.REGISTER || authFlow == AuthFlow.REGISTER_WITH_PAYMENT_METHOD_ADD)) {
            className = VerifyPhoneNumberFragment.class.getName();
        } else if (authFlow == AuthFlow.SOCIAL_REGISTER_DATA_ADD) {
            className = RegistrationSocialDataFragment.class.getName();
        } else if (DeepLinkUtils.getInstance().getDeepLink() != null && DeepLinkUtils.getInstance().getDeepLink().getType() == DeepLinkUtils.Type.REGISTER) {
            className = RegistrationDataFragment.class.getName();
        } else {
            className = RegistrationEmailFragment.class.getName();
        }

        return className;
    }
}
