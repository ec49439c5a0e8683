/*
 * Declares the callbacks of a Facebook login flow, from SDK outcomes such as success, cancel and
 * error to server errors and the cases that need social data or a referral code.
 */
package com.dorrifen.menuwhite.callbacks;

import com.android.volley.VolleyError;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.dorrifen.sdk.models.FBResponse;

interface BaseFacebookResultCallback {
    void onUserLoggedIn();

    void onSuccess(LoginResult loginResult);

    void onSocialDataNeeded(FBResponse fbResponse);

    void onCancel();

    void onError(FacebookException exception);

    void onServerError(VolleyError error);

    void onReferralCodeNeeded(FBResponse fbResponse);
}
