/*
 * Asks the core module whether updated terms must be accepted and reports the answer through
 * one-shot events. A successful check, or any error other than the terms-update code, counts as
 * not required. Only the terms-update error code fires termsUpdateRequired. acceptTermsUpdate
 * fires termsAccepted only when the request succeeds.
 */
package com.dorrifen.menuwhite.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.android.volley.VolleyError;
import com.dorrifen.menuwhite.ErrorHelper;
import com.dorrifen.menuwhite.common.SingleLiveEvent;
import com.dorrifen.sdk.modules.MenuCoreModule;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.BaseResponse;

public class TermsUpdateViewModel extends AndroidViewModel {

    private MenuCoreModule coreModule;

    /**
     * Each private event and its public field refer to the same instance, which is assigned in the
     * constructor.
     */
    private SingleLiveEvent _termsUpdateRequired;
    public SingleLiveEvent termsUpdateRequired;

    private SingleLiveEvent _termsUpdateNotRequired;
    public SingleLiveEvent termsUpdateNotRequired;

    private SingleLiveEvent _termsAccepted;
    public SingleLiveEvent termsAccepted;

    public TermsUpdateViewModel(Application application, MenuCoreModule coreModule) {
        super(application);

        _termsUpdateRequired = new SingleLiveEvent();
        _termsUpdateNotRequired = new SingleLiveEvent();
        _termsAccepted = new SingleLiveEvent();

        termsUpdateRequired = _termsUpdateRequired;
        termsUpdateNotRequired = _termsUpdateNotRequired;
        termsAccepted = _termsAccepted;

        this.coreModule = coreModule;
    }

    public void checkTermsUpdate() {

        coreModule.checkTermsUpdate((BaseResponse response) -> {
            _termsUpdateNotRequired.call();
        }, (VolleyError error) -> {
            // 1016: the terms were updated and must be accepted again
            if (ErrorHelper.getCustomErrorCode(error) == ErrorHelper.TERMS_UPDATE_CODE) {
                _termsUpdateRequired.call();
            }
            else {
                // Any other failure is treated as no update required, so the caller's flow
                // continues instead of blocking.
                termsUpdateNotRequired.call();
            }
        });
    }

    public void acceptTermsUpdate() {

        coreModule.acceptTermsUpdate((BaseResponse response) -> {
            // Only success is reported. A failed accept fires no event.
            termsAccepted.call();
        }, null);
    }

}
