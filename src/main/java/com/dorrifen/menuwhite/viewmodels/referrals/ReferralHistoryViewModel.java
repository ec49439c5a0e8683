/*
 * Requests the referral history on each onResume and keeps only entries whose status is "success",
 * ignoring case. It posts that list along with a flag saying whether it is empty. On failure it
 * hides the progress bar and shows the empty message, but does not post a list.
 */
package com.dorrifen.menuwhite.viewmodels.referrals;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.VolleyError;
import com.dorrifen.menuwhite.common.SingleLiveEvent;
import com.dorrifen.sdk.models.Referral;
import com.dorrifen.sdk.modules.MenuCoreModule;

import java.util.List;
import java.util.stream.Collectors;

public class ReferralHistoryViewModel extends AndroidViewModel {
    public static final String SUCCESS = "success";

    private final SingleLiveEvent _hideProgressBar = new SingleLiveEvent();
    private final MutableLiveData<VolleyError> _showResponseErrorMessage = new MutableLiveData<>();
    private final MutableLiveData<List<Referral>> _referrals = new MutableLiveData<>();
    private final MutableLiveData<Boolean> _showEmptyMessage = new MutableLiveData<>();

    public final LiveData hideProgressBar = _hideProgressBar;
    public final LiveData<VolleyError> showResponseErrorMessage = _showResponseErrorMessage;
    public final LiveData<List<Referral>> referrals = _referrals;
    public final LiveData<Boolean> showEmptyMessage = _showEmptyMessage;

    private MenuCoreModule coreModule;

    public ReferralHistoryViewModel(Application application, MenuCoreModule coreModule) {
        super(application);
        this.coreModule = coreModule;
    }

    private void getReferralsHistory() {
        // The progress bar is hidden first, in both the success and the failure callback.
        coreModule.getReferralsHistory(referralsHistoryResponse -> {
            _hideProgressBar.call();
            List<Referral> res = filterReferralHistoryItems(referralsHistoryResponse.getReferrals());
            _referrals.postValue(res);
            // The flag is based on the filtered list. A history holding only non-success entries
            // therefore shows the empty message.
            _showEmptyMessage.postValue(res.isEmpty());
        }, e -> {
            _hideProgressBar.call();
            // The previously posted list is left in place; only the empty flag changes.
            _showEmptyMessage.postValue(true);
        });
    }

    /**
     * Every resume issues a new request, so the list refreshes each time the screen returns.
     */
    public void onResume() {
        getReferralsHistory();
    }

    private List<Referral> filterReferralHistoryItems(List<Referral> list) {
        return list.stream()
                .filter(referral -> referral.getStatus().equalsIgnoreCase(SUCCESS))
                .collect(Collectors.toList());
    }
}
