/*
 * Shows a dialog whose WebView loads an about page bundled in the app's assets. JavaScript is
 * enabled so that, once each page finishes loading, the fragment can call a page function with the
 * version values. Links inside the assets stay in the WebView, while any other URL opens in an
 * external viewer. Back presses step through the WebView history before falling back to the
 * dialog's own handling.
 */
package com.renrivik.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renrivik.beta.R;

public class AboutFragment extends BaseDialogFragment {
    protected final static String TAG = "AboutActivity";

    /**
     * Assigned in onViewCreated. onActivityCreated and onBackPressed both rely on it being set.
     */
    WebView webview;

    public AboutFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.about, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webview = (WebView)view.findViewById(R.id.webview);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        webview.getSettings().setJavaScriptEnabled(true);

        webview.setWebChromeClient(new WebChromeClient() {
            @Override public void onProgressChanged(WebView view, int progress) {
                // The activity can be null after the fragment detaches while the page is still
                // loading.
                if (getActivity() != null) {
                    getActivity().setProgress(progress * 1000);
                }
            }
        });

        webview.setWebViewClient(new WebViewClient() {
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true means the WebView never loads a URL on its own. Asset URLs are
                // loaded in place, and anything else goes to an ACTION_VIEW intent.
                if (url.startsWith("file:///android_asset/")) {
                    view.loadUrl(url);
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
                return true;
            }

            // Insert the version numbers into the page
            @Override
            public void onPageFinished(WebView webView, String url) {
                // This runs after every finished page load, so asset pages reached through links
                // receive the same call.
                webView.loadUrl("javascript:plugInVersionNumbers('3.20.001', '3020001', '509d353e8');");
            }
        });

        // The encoding is set before the first load so that it applies to the bundled page.
        webview.getSettings().setDefaultTextEncodingName("UTF-8");
        webview.loadUrl("file:///android_asset/about.html");
    }

    @Override
    public boolean onBackPressed() {
        boolean backPressed = false;
        // It returns true while there is WebView history to go back through. Otherwise the base
        // dialog decides whether the press is consumed.
        if (webview.canGoBack()) {
            webview.goBack();
            backPressed = true;
        } else {
            backPressed = super.onBackPressed();
        }

        return backPressed;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.app_name);
    }
}
