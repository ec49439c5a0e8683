/*
 * Lists the events that login, registration, password and payment-method screens report during the
 * auth flow, in addition to everything in BaseCoordinator. Each method is an event a screen
 * reports, and the implementing class decides how to respond. The comments group the methods by
 * the screens that call them.
 */
package com.dorrifen.menuwhite.coordinators;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;

import com.android.volley.VolleyError;
import com.dorrifen.sdk.models.PaymentMethod;

import java.util.List;
import java.util.Locale;

public interface AuthCoordinator extends BaseCoordinator {
    /**
     * Declared again from BaseCoordinator, which keeps it next to the auth events; the contract
     * does not change.
     */
    @Override
    void onBackPress();

    // Login fragment calls:
    void onLogin();

    /**
     * Carries the payment methods to offer when login leads straight to adding one.
     */
    void onLoginProceedToPMAdd(List<PaymentMethod> availablePaymentMethods);

    void onGoToChangePassword();

    void startRegistrationFromBeginning();

    void showPasswordlessErrorWithTryAgain(VolleyError volleyError);

    // Registration fragments calls
    void onRegistrationComplete();

    void onRegisterWithFacebookCompleted();

    void onPaymentMethodTypeSelected(Bundle payload);

    void onPayPalMethodTypeSelcted();

    void onPaymentMethodAdded();
    // <- Registration fragments calls

    // Payment flow fragment calls:
    void onGoToPaymentMethodAdd(Bundle payload);

    void onGoToPaymentMethodUpdate(Bundle payload);

    void onWebPaymentCanceled();

    void onCancelTokenization();

    void onFailedTokenization();
    // <- Payment flow fragment calls

    void onGoToCountrySelection(ActivityResultLauncher<Intent> countryLauncher, Locale currentSelectedLocale);

    // Payment method list fragment calls:
    void onPaymentMethodSelected();

    void onLogout();

    void onPaymentMethodEnabling(PaymentMethod.Type methodType);

    void onPaymentMethodDeleted();

    void onPaymentMethodUpdated();

    /**
     * The argument order is new password, reset token, then user id. All three are strings, so the
     * compiler cannot catch swapped arguments.
     */
    void onPasswordReset(String newPassword, String resetAuthToken, String userId);

    void onPasswordChanged();

    void onEnterCvvNumber(String cvvNumber);

    void onSaveAccount();
}
