/*
 * Gives the Facebook login callbacks default handling, so a subclass overrides only what its
 * screen needs. Cancel and SDK errors show the same one-button failure dialog, and server errors
 * go to ErrorHelper. The remaining callbacks do nothing.
 */
package com.dorrifen.menuwhite.callbacks;

import com.android.volley.VolleyError;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.dorrifen.menuwhite.ErrorHelper;
import com.dorrifen.menuwhite.activities.BaseActivity;
import com.dorrifen.menuwhite.utils.AlertDialogUtils;
import com.dorrifen.sdk.models.FBResponse;
import com.dorrifen.sdk.resources.StringResourceManager;

public abstract class FacebookResultCallback implements BaseFacebookResultCallback {

    private BaseActivity context;
    /**
     * Obtained once per callback object and used to look up the dialog title and message keys.
     */
    private StringResourceManager resources = StringResourceManager.get();

    public FacebookResultCallback(BaseActivity context) {
        this.context = context;
    }

    @Override
    public void onUserLoggedIn() {}

    @Override
    public void onSuccess(LoginResult loginResult) {}

    @Override
    public void onSocialDataNeeded(FBResponse fbResponse) {}

    @Override
    public void onCancel() {
        // Uses the same title and message keys as onError, so a cancel and an SDK error look alike
        // to the user.
        AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(context, resources.getString("facebook_failed_dialog_title"),
                resources.getString("facebook_failed_dialog_message"));
    }

    @Override
    public void onError(FacebookException exception) {
        AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(context, resources.getString("facebook_failed_dialog_title"),
                resources.getString("facebook_failed_dialog_message"));
    }

    @Override
    public void onServerError(VolleyError error) {
        // The activity passed to the constructor is the context that ErrorHelper uses.
        ErrorHelper.handleError(context, error);
    }

    @Override
    public void onReferralCodeNeeded(FBResponse fbResponse) {}
}
