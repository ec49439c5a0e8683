/*
 * Shows either a short legal list (terms, privacy, app version) or one legal page in a WebView,
 * inside the base activity's frameLayout. initViews picks the start: a recognised
 * "settings_legal_pages" value opens that page at once, and any other value, including none, shows
 * the list. Tapping a list entry clears the frame and loads the page in its place. The webView
 * field is set only once a page is shown, and onBackPressed reads it to walk the page's history
 * before closing. Opening and closing both use the slide transition.
 */
package com.dorrifen.menuwhite.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.views.Animation;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;

/**
 * The legal pages: terms of service and privacy policy, with the app version. The intent's
 * "settings_legal_pages" extra ("settings_terms" or "settings_privacy") opens that page directly.
 * A page's address is the brand string "terms_of_service_url" or "privacy_policy_url".
 */
public class SettingsActivity extends BaseActivity {

    public static final String EXTRA_LEGAL_PAGE = "settings_legal_pages";
    public static final String LEGAL_PAGE_TERMS = "settings_terms";
    public static final String LEGAL_PAGE_PRIVACY = "settings_privacy";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that the slide applies to this activity's entrance.
        overridePendingTransition(Animation.ACTIVITY_SLIDE.getAnimationEnter(), Animation.ACTIVITY_SLIDE.getAnimationExit());
        super.onCreate(savedInstanceState);
        initViews(savedInstanceState);
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setToolbarDividerVisibility(View.VISIBLE);

        String legalPage = getIntent().getStringExtra(EXTRA_LEGAL_PAGE);
        // The constants sit on the left of equals, so a missing extra (null) does not throw; it
        // falls through to the list.
        if (LEGAL_PAGE_TERMS.equals(legalPage) || LEGAL_PAGE_PRIVACY.equals(legalPage)) {
            showLegalPage(legalPage);
        } else {
            showLegalList();
        }
    }

    private void showLegalList() {
        setToolbarTitle(getString("legal"));
        View content = LayoutInflater.from(this).inflate(R.layout.fragment_settings, frameLayout, false);
        frameLayout.addView(content);

        MenuTextView title = content.findViewById(R.id.heading_settings_title);
        // The numbers passed to setTextViewStyle pick the text styles; the same scale is used by
        // the tab bar.
        title.setTextViewStyle(1);
        title.setText(getString("legal"));

        MenuTextView terms = content.findViewById(R.id.view_terms_of_service);
        terms.setTextViewStyle(3);
        terms.setText(getString("terms_of_service"));
        terms.setOnClickListener(view -> showLegalPage(LEGAL_PAGE_TERMS));

        MenuTextView privacy = content.findViewById(R.id.view_privacy_policy);
        privacy.setTextViewStyle(3);
        privacy.setText(getString("privacy_policy"));
        privacy.setOnClickListener(view -> showLegalPage(LEGAL_PAGE_PRIVACY));

        MenuTextView version = content.findViewById(R.id.settings_application_version);
        version.setTextViewStyle(11);
        version.setTextColor(ResourceManager.getFontDefaultColor60(this));
        // Falls back to an empty text when the package info gives no version name.
        version.setText(getVersionName());
    }

    private void showLegalPage(String legalPage) {
        boolean terms = LEGAL_PAGE_TERMS.equals(legalPage);
        setToolbarTitle(getString(terms ? "terms_of_service" : "privacy_policy"));
        // Clears the list, or an earlier page, first; without this the page would be added beside
        // what the frame already holds.
        frameLayout.removeAllViews();
        View content = LayoutInflater.from(this).inflate(R.layout.activity_web_view, frameLayout, false);
        frameLayout.addView(content);
        webView = content.findViewById(R.id.web_view);
        // A plain WebViewClient keeps links followed inside the WebView instead of passing them to
        // an outside browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getString(terms ? "terms_of_service_url" : "privacy_policy_url");
        // With no address for the page, the WebView stays blank rather than loading an empty URL.
        if (url != null && !url.isEmpty()) {
            webView.loadUrl(url);
        }
    }

    private String getVersionName() {
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            return versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Override
    public void onBackPressed() {
        // webView is still null while the list is shown, so back then just closes.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that the slide applies to the closing animation.
        overridePendingTransition(Animation.ACTIVITY_SLIDE.getAnimationEnter(), Animation.ACTIVITY_SLIDE.getAnimationExit());
    }
}
