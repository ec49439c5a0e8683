/*
 * Prepares the data for the share-your-referral-code screen. It fetches the account's referral
 * code and chooses heading and body strings: the points wording applies only under the loyalty
 * program when the referrer benefit type is "LoyaltyPoints", and the offer wording applies
 * otherwise. It then appends a "terms apply" phrase that is bold, colored and clickable, and a tap
 * raises openTermsLink. setupData starts everything; updateBodyText rebuilds only the body. Copy
 * and share analytics events go through the Application, which must implement AnalyticsCallback.
 */
package com.dorrifen.menuwhite.viewmodels.referrals;

import android.app.Application;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.VolleyError;
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback;
import com.dorrifen.menuwhite.common.SingleLiveEvent;
import com.dorrifen.menuwhite.models.analytics.EventData;
import com.dorrifen.menuwhite.models.analytics.LinkLocations;
import com.dorrifen.menuwhite.models.analytics.attributes.Attributes;
import com.dorrifen.menuwhite.models.analytics.type.ReferralType;
import com.dorrifen.sdk.models.ReferralsCode;
import com.dorrifen.sdk.modules.MenuCoreModule;
import com.dorrifen.sdk.resources.StringResourceManager;
import com.dorrifen.sdk.resources.StringResourceParameter;

public class ReferralCodeViewModel extends AndroidViewModel {
    protected final StringResourceManager resources = StringResourceManager.get();

    private final SingleLiveEvent _hideProgressBar = new SingleLiveEvent();
    private final SingleLiveEvent _openTermsLink = new SingleLiveEvent();
    private final MutableLiveData<VolleyError> _showResponseErrorMessage = new MutableLiveData<>();
    private final MutableLiveData<ReferralsCode> _referralCode = new MutableLiveData<>();
    private final MutableLiveData<String> _headingText = new MutableLiveData<>();
    private final MutableLiveData<SpannableString> _bodyText = new MutableLiveData<>();
    private final MutableLiveData<Boolean> _showInviteHistoryButton = new MutableLiveData<>();

    public final LiveData hideProgressBar = _hideProgressBar;
    public final LiveData openTermsLink = _openTermsLink;
    public final MutableLiveData<VolleyError> showResponseErrorMessage = _showResponseErrorMessage;
    public final MutableLiveData<ReferralsCode> referralCode = _referralCode;
    public final MutableLiveData<String> headingText = _headingText;
    public final MutableLiveData<SpannableString> bodyText = _bodyText;
    public final MutableLiveData<Boolean> showInviteHistoryButton = _showInviteHistoryButton;

    private MenuCoreModule coreModule;
    private final AnalyticsCallback analyticsCallback;
    /**
     * Built once in the constructor and reused on each body rebuild, so every version of the text
     * raises the same event.
     */
    private final ClickableSpan clickableSpan;
    private final int fontDefaultColor;

    public ReferralCodeViewModel(Application application, MenuCoreModule coreModule, int fontColor) {
        super(application);
        // Throws ClassCastException if the Application does not implement AnalyticsCallback.
        analyticsCallback = (AnalyticsCallback) application;
        this.coreModule = coreModule;
        // Safe to call here because field initializers, including _openTermsLink, run before the
        // constructor body.
        clickableSpan = getPrivacyPolicySpan();
        fontDefaultColor = fontColor;
    }

    /**
     * Only the code fetch is asynchronous. The heading, body and invite-history flag are posted
     * right away, while the progress bar stays up until the code request answers.
     */
    public void setupData() {
        getReferralsCode();
        getHeadingStrings();
        prepareBodyTextSpan(clickableSpan, fontDefaultColor);
        _showInviteHistoryButton.postValue(coreModule.isMenuLoyaltyProgram());
    }

    private void getReferralsCode() {
        // The account id is read when the request starts. The progress bar is hidden on both
        // success and failure.
        coreModule.getReferralCode(coreModule.getAccount().getId(), response -> {
            _referralCode.postValue(response.getReferralCode());
            _hideProgressBar.call();
        }, error -> {
            handleErrorMessage(error);
            _hideProgressBar.call();
        });
    }

    private void handleErrorMessage(VolleyError volleyError) {
        _showResponseErrorMessage.postValue(volleyError);
    }

    public void logCopyCodeEvent() {
        EventData analyticsData = new EventData.Builder(ReferralType.COPY_REFERRAL_CODE)
                .build();
        // Fires the copy event with no custom attributes, unlike the share event.
        analyticsCallback.logEventData(analyticsData);
    }

    public void logShareCodeEvent() {
        EventData analyticsData = new EventData.Builder(ReferralType.SHARE_REFERRAL)
                .addCustomAttribute(Attributes.LINK_LOCATION.value(getApplication()), LinkLocations.ENTER_REFERRAL_CODE.value(getApplication()))
                .build();
        analyticsCallback.logEventData(analyticsData);
    }

    private void getHeadingStrings() {
        if (coreModule.isMenuLoyaltyProgram()) {
            // The comparison ignores case, so "loyaltypoints" also selects the points heading.
            if (coreModule.getReferralBenefitProgramTypeForReferer().equalsIgnoreCase("LoyaltyPoints")) {
                // Fills the "points" placeholder with the plural word for points from the same
                // resources.
                _headingText.postValue(resources.getString("share_code_points_heading", new StringResourceParameter("points", resources.getString("points_plural"))));
            } else {
                _headingText.postValue(resources.getString("share_code_offer_heading"));
            }
        } else {
            _headingText.postValue(resources.getString("share_code_offer_heading"));
        }
    }

    private void prepareBodyTextSpan(ClickableSpan clickableSpan, int fontColor) {
        String bodyText;

        if (coreModule.isMenuLoyaltyProgram()) {
            if (coreModule.getReferralBenefitProgramTypeForReferer().equalsIgnoreCase("LoyaltyPoints")) {
                // The benefit amount is passed as a string, so an amount string of "50" fills the
                // "number" placeholder as is.
                bodyText = resources.getString("share_code_points_paragraph",
                        new StringResourceParameter("number", coreModule.getReferralBenefitAmountString()),
                        new StringResourceParameter("points", resources.getString("points_plural")));
            } else {
                bodyText = resources.getString("share_code_offer_paragraph");
            }
        } else {
            bodyText = resources.getString("share_code_offer_paragraph");
        }

        // The terms phrase is appended to whichever body string was chosen above.
        String termsApply = resources.getString("terms_apply");

        SpannableString spanTxt = new SpannableString(bodyText + " " + termsApply);
        // Example: body "Earn rewards." with terms "Terms apply" gives "Earn rewards. Terms
        // apply". startIndex is 14, so the styled range is 14 to 25.
        int startIndex = (bodyText + " " + termsApply).indexOf(termsApply);
        // All three spans cover the same range. EXCLUSIVE_EXCLUSIVE keeps text inserted at either
        // edge out of the styling.
        spanTxt.setSpan(clickableSpan, startIndex, startIndex + termsApply.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTxt.setSpan(new ForegroundColorSpan(fontColor), startIndex, startIndex + termsApply.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTxt.setSpan(new StyleSpan(Typeface.BOLD),  startIndex, startIndex + termsApply.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        _bodyText.postValue(spanTxt);
    }

    private ClickableSpan getPrivacyPolicySpan() {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                _openTermsLink.call();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Turns off the underline a ClickableSpan draws by default, keeping the bold and
                // color set in prepareBodyTextSpan.
                ds.setUnderlineText(false);
            }
        };
    }

    /**
     * Re-reads the strings and posts a new body, using the stored span and the color given at
     * construction.
     */
    public void updateBodyText() {
        prepareBodyTextSpan(clickableSpan, fontDefaultColor);
    }
}
