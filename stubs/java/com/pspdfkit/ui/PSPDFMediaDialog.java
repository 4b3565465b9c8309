package com.pspdfkit.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.pspdfkit.media.MediaUri;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public class PSPDFMediaDialog extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaUri mediaUri = getIntent().getParcelableExtra("PSPDFKit.MediaURI");
        WebView webView = new WebView(this);
        setContentView(webView);
        if (mediaUri != null) webView.loadUrl(mediaUri.getUri());
    }
}
