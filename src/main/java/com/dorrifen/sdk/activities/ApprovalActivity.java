/*
 * Shows a payment approval page in a WebView and reports its outcome to the app as a broadcast
 * limited to this package. The URL or HTML comes in the launching intent, and a WebViewClient
 * checks every redirect and finished page. The first URL containing "success" or "fail" sends the
 * result and closes the activity. Backing out is reported the same way as a failed, terminated
 * payment.
 */
package com.dorrifen.sdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ApprovalActivity extends Activity {

    public static final String APPROVAL_BROADCAST = "approval_broadcast";
    public static final String SUCCESS = "success";
    public static final String FAIL = "fail";
    public static final String COMPUTOP_FLAG = "computop";
    public static final String INTENT_TERMINATED_PAYMENT = "terminated_payment";

    private boolean shouldUseHTML;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent mIntent = getIntent();
        String url = mIntent.getStringExtra("approval_url");
        // When true, the "approval_url" extra holds HTML markup rather than an address; it
        // defaults to false if the extra is absent.
        shouldUseHTML = mIntent.getBooleanExtra("should_use_html", false);
        initData(url);
    }

    private void initData(String url) {
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(url);

        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);

        if (url != null) {
            // Content containing "computop", or flagged as HTML, is rendered inline with no base
            // URL; anything else is navigated to as an address.
            if (url.contains("computop") || shouldUseHTML) {
                webView.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
            } else {
                webView.loadUrl(url);
            }
        }

        webView.setWebViewClient(new Client());

    }

    private void notifyPaymentProcessor(String url) {
        // Told once: a redirect is loaded again, and its finished page comes here as well.
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent(APPROVAL_BROADCAST).setPackage(getPackageName());
        // This is a plain substring test on the whole URL, and success is checked first, so a URL
        // holding both words counts as success.
        if (url.contains(SUCCESS)) {
            intent.putExtra("intent_isSuccess", true);
            getApplicationContext().sendBroadcast(intent);
            finish();
        } else if (url.contains(FAIL)) {
            intent.putExtra("intent_isSuccess", false);
            intent.putExtra(INTENT_TERMINATED_PAYMENT, true);
            getApplicationContext().sendBroadcast(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(APPROVAL_BROADCAST).setPackage(getPackageName());
        intent.putExtra("intent_isSuccess", false);
        intent.putExtra(INTENT_TERMINATED_PAYMENT, true);
        getApplicationContext().sendBroadcast(intent);
        finish();
    }

    private class Client extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells WebView not to navigate itself, since the URL is loaded here
            // explicitly.
            view.loadUrl(url);
            notifyPaymentProcessor(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Checking finished pages too means a result page reached without an override still
            // ends the flow.
            notifyPaymentProcessor(url);
        }
    }

}
