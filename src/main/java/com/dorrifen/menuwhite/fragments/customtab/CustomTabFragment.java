/*
 * Shows a configured web page inside a navigation tab. onAttach resolves the toolbar title and a
 * language-specific URL. onCreateView fits the WebView between the status bar and the bottom tabs.
 * onViewCreated then enables scripts and DOM storage, loads the URL and sets the title. A
 * WebViewClient sends links with the market scheme out of the WebView to whichever installed app
 * handles them, while other links keep loading in place.
 */
package com.dorrifen.menuwhite.fragments.customtab;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.fragments.BaseFragment;
import com.dorrifen.menuwhite.utils.ConfigUtils;
import com.dorrifen.menuwhite.views.MenuProgressBar;
import com.dorrifen.sdk.resources.StringResourceParameter;

import java.util.Locale;

public class CustomTabFragment extends BaseFragment {

    private WebView webView;
    private MenuProgressBar progressBar;
    private String title;
    private String url;

    @Override
    public void onAttach(Context context) {
        // The title is the delivery_tab string with its delivery placeholder filled by the
        // delivery string.
        title = getString("delivery_tab", new StringResourceParameter("delivery", getString("delivery")));
        // The URL is picked by the device's language code, such as "en"; a null result leaves the
        // WebView empty, because initData loads only a non-null URL.
        url = ConfigUtils.getCustomTab(Locale.getDefault().getLanguage());
        super.onAttach(context);
    }

    @Override
    public int getScreenName() {
        return R.string.analytics_custom_tab;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        return initViews(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    private View initViews(View view) {
        webView = view.findViewById(R.id.webview);
        progressBar = view.findViewById(R.id.progress_bar);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Margins keep the page clear of the status bar at the top and the navigation tabs at the
        // bottom.
        params.topMargin = statusBarSize;
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.navigation_tab_height);
        webView.setLayoutParams(params);

        // Nothing in this class shows the progress bar again, so pages load without it.
        progressBar.setVisibility(View.GONE);

        return view;
    }

    private void initData() {
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        if(url != null) {
            webView.loadUrl(url);
        }

        if (title != null) {
            tabNavigationCoordinator.setToolbarTitle(title);
        }

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true stops the WebView from loading the link; returning false lets it
                // load as usual.
                Uri uri = Uri.parse(request.getUrl().toString());
                String scheme = uri.getScheme();

                // A link with no scheme is left to the WebView.
                if (TextUtils.isEmpty(scheme)) {
                    return false;
                }

                // Store links are handed to the Play Store app instead of the web view
                switch (scheme) {
                    case "market":
                        openPlayStore(uri);
                        return true;
                }

                // Any other scheme, such as https, keeps loading inside the WebView.
                return false;
            }

        });
    }

    private void openPlayStore(Uri uri) {
        // ACTION_VIEW with the link as data lets the system choose the app for the market link.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        // If no installed app handles the link, nothing is opened.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app handles the link; stay on the current page.
        }
    }



}
