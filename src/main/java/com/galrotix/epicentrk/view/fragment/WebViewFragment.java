/*
 * Shows a web page in a WebView with JavaScript and third-party cookies enabled. Its address is
 * built from two stored preference values, encoded as Base64 JSON. Links to partner.example or its
 * subdomains stay in the WebView, and any other link goes to an external activity through
 * ACTION_VIEW. reloadWeb reloads only when the computed address changes. goBack tells the caller
 * whether the back press was consumed. Both use mWebView, so they need onCreateView to have run
 * first.
 */
package com.galrotix.epicentrk.view.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;

public class WebViewFragment extends Fragment {

    /**
     * The last address loaded into the current WebView, or null if none has been loaded yet.
     */
    private String url = null;

    private WebView mWebView;

    public WebViewFragment() {
    }

    public static WebViewFragment newInstance() {
        return new WebViewFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        mWebView = view.findViewById(R.id.main_veb_view);
        // The new WebView has loaded nothing yet, whatever the last one loaded.
        url = null;
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Uri page = Uri.parse(url); // this is web page address
                // Returning the default lets the WebView load the link itself, while returning
                // true after starting the intent keeps it from loading here.
                if (isPartnerHost(page)) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, page);
                    startActivity(intent);
                    return true;
                }
            }
        });
        CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        reloadWeb();
        return view;
    }

    private static boolean isPartnerHost(Uri page) {
        String host = page.getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(java.util.Locale.ROOT);
        return host.equals("partner.example") || host.endsWith(".partner.example");
    }

    public void reloadWeb() {
        String bcrypt = SharedPreferencesHelper.getInstance().getStringValue("BCRYPT_KEY");
        // The lg parameter is a JSON object holding the stored phone number and token, turned into
        // bytes with getBytes and Base64-encoded with the DEFAULT flags.
        String newUrl = "https://web.partner.example/departments.php?lg=" + Base64.encodeToString(("{\"userID\":\"" + SharedPreferencesHelper.getInstance().getStringValue("Phone_Number") + "\",\"token\":\"" + bcrypt + "\"}").getBytes(), Base64.DEFAULT);
        // If the preferences are unchanged, repeated calls keep the current page and its history
        // instead of reloading.
        if (url == null || !url.equals(newUrl)) {
            url = newUrl;
            mWebView.loadUrl(newUrl);
        }
    }

    public boolean goBack() {
        if (mWebView.canGoBack()) {
            // Returns false when the current URL equals the URL originally requested for this
            // page, even if history exists. False tells the caller to handle the back press
            // itself.
            if (mWebView.getUrl().equals(mWebView.getOriginalUrl())) {
                return false;
            } else {
                mWebView.goBack();
                return true;
            }
        } else
            return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the WebView created in onCreateView once the fragment is destroyed.
        mWebView.destroy();
    }
}
