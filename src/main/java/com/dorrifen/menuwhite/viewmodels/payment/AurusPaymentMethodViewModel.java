/*
 * Fetches generated payment tokens, keeps the Aurus processor token, and publishes that
 * processor's redirect URL so the view can load it. Once the view passes back a URL that carries a
 * one-time token, it stores a credit card built from both tokens for the current user.
 * getUrlAndToken has to finish before initiateStoreAurusPaymentMethod runs, because the store step
 * reads the token field that the fetch sets. Errors from the two requests go to separate LiveData
 * so the view can tell a token failure from a storing failure.
 */
package com.dorrifen.menuwhite.viewmodels.payment;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.VolleyError;
import com.google.android.gms.common.util.CollectionUtils;
import com.dorrifen.menuwhite.common.SingleLiveEvent;
import com.dorrifen.sdk.models.Action;
import com.dorrifen.sdk.models.CreditCard;
import com.dorrifen.sdk.models.payment_processors.PaymentProcessorType;
import com.dorrifen.sdk.models.payment_processors.PaymentToken;
import com.dorrifen.sdk.modules.MenuCoreModule;
import com.dorrifen.sdk.modules.modulescallbacks.PaymentProcessorsCallback;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.auth.GetGenerateTokensResponse;
import com.dorrifen.sdk.utils.Preferences;

public class AurusPaymentMethodViewModel extends AndroidViewModel {

    private final MutableLiveData<VolleyError> _showResponseErrorMessage = new MutableLiveData<>();
    private final MutableLiveData<VolleyError> _showPaymentMethodStoringErrorMessage = new MutableLiveData<>();
    private final MutableLiveData<String> _getUrl = new MutableLiveData<>();
    /**
     * One-shot event with no value, raised through call() when the card is stored.
     */
    private final SingleLiveEvent _storePaymentMethodSuccess = new SingleLiveEvent();

    public final LiveData<VolleyError> showResponseErrorMessage = _showResponseErrorMessage;
    public final LiveData<VolleyError> showPaymentMethodStoringErrorMessage = _showPaymentMethodStoringErrorMessage;
    public final LiveData<String> getUrl = _getUrl;
    public final LiveData storePaymentMethodSuccess = _storePaymentMethodSuccess;

    /**
     * url and token are written only by the success callback of getUrlAndToken. Until that
     * callback runs, token is null.
     */
    private String url;
    private String token;
    private String oneTimeToken;

    private MenuCoreModule coreModule;

    public AurusPaymentMethodViewModel(Application application, MenuCoreModule coreModule) {
        super(application);
        this.coreModule = coreModule;
    }

    public void getUrlAndToken() {
        // The callbacks post rather than set values, so they work whichever thread the core module
        // uses to deliver the response.
        coreModule.generateToken(response -> {
            token = extractToken(response);
            url = getUrlFromResponse(response);
            // The URL is empty when no Aurus token carries a REDIRECT action. Then nothing is
            // posted and the view gets no URL, although token may still have been filled.
            if (!TextUtils.isEmpty(url)) {
                _getUrl.postValue(url);
            }
        }, error -> {
            _showResponseErrorMessage.postValue(error);
        }, false);
    }

    public void initiateStoreAurusPaymentMethod(String url) {
        // The one-time token comes from the URL the view returns, not from the earlier response.
        oneTimeToken = extractOneTimeTokenFromUrl(url);
        CreditCard creditCard = new CreditCard();
        creditCard.setCardToken(token);
        creditCard.setOneTimeToken(oneTimeToken);

        // The user id is read from Preferences at the moment of the call.
        coreModule.addPaymentMethod(getApplication().getApplicationContext(), Preferences.getUserId(getApplication().getApplicationContext()),
                creditCard, new PaymentProcessorsCallback() {
                    @Override
                    public void onSuccess() {
                        _storePaymentMethodSuccess.call();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        _showPaymentMethodStoringErrorMessage.postValue(error);
                    }
                });
    }

    private String extractOneTimeTokenFromUrl(String url) {
        // Takes everything after the last '='. For example, a URL ending in "tok=abc9" yields
        // "abc9". With no '=', lastIndexOf gives -1, so the start index is 0 and the whole URL
        // comes back.
        return url.substring(url.lastIndexOf("=") + 1);
    }

    /**
     * Scans every Aurus token in order and returns the URL of the first REDIRECT action found. A
     * later Aurus token is checked only if an earlier one has none. Returns "" for null or empty
     * tokens, or when nothing matches.
     */
    protected String getUrlFromResponse(GetGenerateTokensResponse response) {
        if (!CollectionUtils.isEmpty(response.getTokens())) {
            for (PaymentToken token : response.getTokens()) {
                if (token.getPaymentProcessorType() == PaymentProcessorType.AURUS) {
                    for (Action action : token.getActions()) {
                        if (action.getType() == Action.Type.REDIRECT) {
                            return action.getUrl();
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Returns the value of the first Aurus token, or "" if there is none. If several Aurus tokens
     * exist, this may differ from the token whose redirect URL was chosen.
     */
    protected String extractToken(GetGenerateTokensResponse generateTokensResponse) {
        if (!CollectionUtils.isEmpty(generateTokensResponse.getTokens())) {
            for (PaymentToken token : generateTokensResponse.getTokens()) {
                if (token.getPaymentProcessorType() == PaymentProcessorType.AURUS) {
                    return token.getToken();
                }
            }
        }
        return "";
    }

    /**
     * True only for an HTTP 400 or 401 response. A null error, or one without a network response
     * (no HTTP reply), gives false.
     */
    public boolean shouldOnClickListenerBeEnabled(VolleyError error) {
        return error != null && error.networkResponse != null && (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 400);
    }
}
