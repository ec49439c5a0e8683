/*
 * Turns a Facebook login into an app session. A login asking for the email permission is started,
 * and the result comes back through a callback registered with the activity's callback manager. On
 * success the Graph "me" profile is fetched and its Facebook id is checked against the backend: a
 * known account is signed in, while a 401 leads either to a direct sign-up or to handing the
 * profile back to the caller for more data. Every outcome reaches the caller through
 * FacebookResultCallback, and each call to it is skipped when the callback is null.
 */
package com.dorrifen.menuwhite.utils;

import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.gson.Gson;
import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.activities.BaseActivity;
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback;
import com.dorrifen.menuwhite.callbacks.FacebookResultCallback;
import com.dorrifen.menuwhite.models.analytics.AnalyticsCustomAttributes;
import com.dorrifen.menuwhite.models.analytics.EventData;
import com.dorrifen.menuwhite.models.analytics.LinkLocations;
import com.dorrifen.menuwhite.models.analytics.attributes.Attributes;
import com.dorrifen.menuwhite.models.analytics.type.ProfileType;
import com.dorrifen.sdk.models.DeviceInfo;
import com.dorrifen.sdk.models.FBResponse;
import com.dorrifen.sdk.models.Provider;
import com.dorrifen.sdk.modules.MenuCoreModule;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth.RegisterSocialRequest;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth.SocialCheckRequest;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.auth.PostSocialSignUpResponse;
import com.dorrifen.sdk.utils.Preferences;

import java.util.Arrays;

/**
 * Stateless holder of static helpers; all state lives in the activity, the Facebook SDK
 * singletons, MenuCoreModule and Preferences.
 */
public class SocialAuthUtil {
  /**
   * Starts the login, then wires its result to the caller's callback. The callback only fires once
   * the activity's callback manager receives the login result.
   */
  public static void startFacebookAuth(BaseActivity activity, FacebookResultCallback callback) {
    // The button is never added to a layout. It only carries the read permission and registers the
    // callback with the activity's callback manager.
    LoginButton loginButton = new LoginButton(activity);
    loginButton.setReadPermissions("email");
    LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email"));
    // Runs after the login request has been launched, so any token still present from an earlier
    // session is cleared at that point.
    if (AccessToken.getCurrentAccessToken() != null) {
      LoginManager.getInstance().logOut();
    }
    // Callback registration
    loginButton.registerCallback(
        activity.getCallbackManager(),
        new FacebookCallback<LoginResult>() {
          @Override
          public void onSuccess(LoginResult loginResult) {
            if (callback != null) {
              // The caller gets the raw login result before the profile fetch and backend check,
              // so onUserLoggedIn or another outcome may follow later for the same login.
              callback.onSuccess(loginResult);
            }
            // The fresh token from this result is the one used for the Graph request, not
            // AccessToken.getCurrentAccessToken().
            callGraphObject(activity, loginResult.getAccessToken(), callback);
          }

          @Override
          public void onCancel() {
            if (callback != null) {
              callback.onCancel();
            }
          }

          @Override
          public void onError(FacebookException exception) {
            if (callback != null) {
              callback.onError(exception);
            }
          }
        });
  }

  /**
   * Fetches the profile asynchronously, then checks the account with the backend and branches on
   * the check's outcome. It reports the result through the callback and the application's
   * AnalyticsCallback, so the application object must implement that interface or the casts fail.
   */
  private static void callGraphObject(
      BaseActivity activity, AccessToken accessToken, FacebookResultCallback callback) {
    GraphRequest request =
        GraphRequest.newMeRequest(
            accessToken,
            (jsonObject, response) -> {
              // The JSON holds only the fields requested in the parameters set below, so
              // FBResponse gets at most id, names and email. Email is absent when the user
              // declined that permission.
              FBResponse fbResponse = new Gson().fromJson(jsonObject.toString(), FBResponse.class);
              Provider provider = new Provider();
              provider.setSocialId(fbResponse.getId());
              provider.setType("facebook");
              // The backend identifies the user by the Facebook id with provider type "facebook",
              // plus the saved Firebase token as device info.
              MenuCoreModule.get()
                  .socialCheck(
                      new SocialCheckRequest(
                          provider,
                          new DeviceInfo(
                              Preferences.getSavedFirebaseToken(
                                  activity.getApplicationContext()))),
                      postSocialCheckResponse -> {
                        ((AnalyticsCallback) activity.getApplicationContext())
                            .login(postSocialCheckResponse.getCustomerAccount());
                        ((AnalyticsCallback) activity.getApplicationContext())
                            .logEventData(
                                new EventData.Builder(ProfileType.COMPLETE_SIGN_IN)
                                    .addCustomAttribute(
                                        activity.getString(AnalyticsCustomAttributes.SOURCE_PAGE),
                                        activity.getString(R.string.analytics_auth_overlay))
                                    .addCustomAttribute(
                                        Attributes.LINK_LOCATION.value(activity),
                                        LinkLocations.SIGN_IN_BUTTON.value(activity))
                                    .addCustomAttribute(
                                        activity.getString(
                                            AnalyticsCustomAttributes.SIGN_IN_METHOD),
                                        activity.getString(
                                            AnalyticsCustomAttributes.SIGN_IN_METHOD_FACEBOOK))
                                    .build());
                        // Same signal as after a successful sign-up, so the caller cannot tell an
                        // existing account from a new one here.
                        if (callback != null) {
                          callback.onUserLoggedIn();
                        }
                      },
                      volleyError -> {
                        // 401 means the social account is not registered yet
                        if (volleyError.networkResponse != null
                            && volleyError.networkResponse.statusCode == 401) {
                          // The branches run in this order. With an empty email,
                          // onSocialDataNeeded wins even if referrals are on. With an email
                          // present, phone authentication off, phone not required and all three
                          // referral flags true, onReferralCodeNeeded is called. Only when neither
                          // check is true does sign-up happen directly.
                          if (isSocialDataMissed(fbResponse.getEmail())) {
                            if (callback != null) {
                              callback.onSocialDataNeeded(fbResponse);
                            }
                          } else {
                            if (isReferralCodeNeeded()) {
                              if (callback != null) {
                                callback.onReferralCodeNeeded(fbResponse);
                              }
                            } else {
                              // Registers a new account from the Facebook profile. The opt-in
                              // choices come from Preferences rather than from the user at this
                              // moment.
                              MenuCoreModule.get()
                                  .socialSignUp(
                                      (RegisterSocialRequest) new RegisterSocialRequest.Builder()
                                          .setProvider(provider)
                                          .setEmail(fbResponse.getEmail())
                                          .setFirstName(fbResponse.getFirstName())
                                          .setOptinStatusEmail(
                                              Preferences.getEmailOptInStatus(activity))
                                          .setOptinStatusPushNotifications(
                                              Preferences.getPushNotificationOptInStatus(activity))
                                          .setLastName(fbResponse.getLastName())
                                          .setDeviceInfo(
                                              new DeviceInfo(
                                                  Preferences.getSavedFirebaseToken(
                                                      activity.getApplicationContext())))
                                          .build(),
                                      (PostSocialSignUpResponse signUpResponse) -> {
                                        // The Facebook id is stored only after a successful
                                        // sign-up; the existing-account path above never saves it.
                                        Preferences.saveUserFacebookId(
                                            activity, fbResponse.getId());
                                        ((AnalyticsCallback) activity.getApplicationContext())
                                            .login(signUpResponse.getCustomerAccount());
                                        ((AnalyticsCallback) activity.getApplicationContext())
                                            .logEventData(
                                                new EventData.Builder(
                                                        ProfileType.COMPLETE_ACCOUNT_CREATION)
                                                    .addCustomAttribute(
                                                        activity.getString(
                                                            AnalyticsCustomAttributes.SOURCE_PAGE),
                                                        activity.getString(
                                                            R.string.analytics_auth_overlay))
                                                    .addCustomAttribute(
                                                        Attributes.LINK_LOCATION.value(activity),
                                                        LinkLocations.CREATE_ACCOUNT_BUTTON.value(
                                                            activity))
                                                    .addCustomAttribute(
                                                        activity.getString(
                                                            AnalyticsCustomAttributes
                                                                .SIGN_UP_METHOD),
                                                        activity.getString(
                                                            AnalyticsCustomAttributes
                                                                .SIGN_IN_METHOD_FACEBOOK))
                                                    .build());
                                        if (callback != null) {
                                          callback.onUserLoggedIn();
                                        }
                                      },
                                      error -> {
                                        // A failed sign-up is reported as a server error, the same
                                        // as a failed check.
                                        if (callback != null) {
                                          callback.onServerError(error);
                                        }
                                      });
                            }
                          }
                        } else if (callback != null) {
                          // Any other status, or an error with no network response at all, is
                          // passed on unchanged as a server error.
                          callback.onServerError(volleyError);
                        }
                      });
            });
    Bundle parameters = new Bundle();
    // Limits the Graph response to the fields FBResponse needs; email is among them, which is why
    // the email permission is requested.
    parameters.putString("fields", "id,first_name,last_name,email");
    request.setParameters(parameters);
    // Parameters are set before this call because the request is only sent here. The lambda above
    // runs later, when the response arrives.
    request.executeAsync();
  }

  /**
   * True when sign-up cannot go ahead with Facebook data alone: the email is null or empty, or the
   * app's configuration demands phone-based authentication or a phone number.
   */
  private static boolean isSocialDataMissed(String email) {
    MenuCoreModule coreModule = MenuCoreModule.get();
    return TextUtils.isEmpty(email)
        || coreModule.isPhoneNumberAuthentication()
        || coreModule.isPhoneNumberRequired();
  }

  /**
   * All three flags must be true. For example, referrals that exist and are enabled, but are not
   * sent on registration, give false, and sign-up goes ahead without a code.
   */
  private static boolean isReferralCodeNeeded() {
    MenuCoreModule menuCoreModule = MenuCoreModule.get();
    return menuCoreModule.isReferralsExists()
        && menuCoreModule.isReferralsEnabled()
        && menuCoreModule.sendReferralCodeOnRegistration();
  }
}
