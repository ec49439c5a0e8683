/*
 * Shows a web page inside a WebView below a toolbar with a close button and the title from the
 * intent. initViews inflates the page layout into the base frame and sets up the WebView. On a
 * fresh start it loads the address from the intent; after recreation it restores the saved page
 * state instead. onSaveInstanceState and onBackPressed both work on the webView field, so that
 * field must be set by initViews first.
 */
package com.dorrifen.menuwhite.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.views.Animation;

/**
 * Shows the page at the intent's web address, with the given title in the action bar. Links
 * inside the page open in the same view; back goes back in the page history first.
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(Animation.ACTIVITY_SLIDE.getAnimationEnter(), Animation.ACTIVITY_SLIDE.getAnimationExit());
        super.onCreate(savedInstanceState);
        initViews(savedInstanceState);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setActionbarClose();
        setToolbarDividerVisibility(View.VISIBLE);
        String title = getIntent().getStringExtra(EXTRA_WEB_TITLE);
        setToolbarTitle(title != null ? title : "");

        View content = LayoutInflater.from(this).inflate(R.layout.activity_web_view, frameLayout, false);
        frameLayout.addView(content);
        webView = content.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Without a WebViewClient, following a link would hand the page to an outside browser app.
        webView.setWebViewClient(new WebViewClient());

        // Loading the intent's address again would throw away the history restored from the
        // bundle.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            String url = getIntent().getStringExtra(EXTRA_WEB_ADDRESS);
            // A null or empty address leaves the view blank.
            if (url != null && !url.isEmpty()) {
                webView.loadUrl(url);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the page history so that restoreState in initViews can bring it back after
        // recreation.
        webView.saveState(outState);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(Animation.ACTIVITY_SLIDE.getAnimationEnter(), Animation.ACTIVITY_SLIDE.getAnimationExit());
    }
}
