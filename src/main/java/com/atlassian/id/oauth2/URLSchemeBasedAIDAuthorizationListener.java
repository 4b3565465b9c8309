package com.atlassian.id.oauth2;

import android.net.Uri;

import com.atlassian.id.android.util.AssertionUtils;

public class URLSchemeBasedAIDAuthorizationListener implements AIDAuthorizationListener {
    private final String urlScheme;
    private final AIDAuthorizationCallback aidAuthorizationCallback;
    private AIDAuthorizationListener activityListener;

    /**
     * @param urlScheme  This must be registered on your applications manifest.xml file.
     *                   e.g. for urlScheme=com.example.myapp, this is what you would register in your manifest.xml
     *                   <pre>
     *                   {@code
     *                      <intent-filter>
     *                       <action android:name="android.intent.action.VIEW" />
     *                       <category android:name="android.intent.category.DEFAULT" />
     *                       <category android:name="android.intent.category.BROWSABLE" />
     *                       <data android:scheme="com.example.myapp" />
     *                   }
     *                   </pre>
     *
     * @param aidAuthorizationCallback Invoked when the authorization token is received. The consumer of this lib will
     *                                 be notified back with the authorization token.
     * @param activityListener  This listener support identity events that will be triggered during page
     *                          loading or OAuth2 authorization acquiring.
     */
    public URLSchemeBasedAIDAuthorizationListener(final String urlScheme, AIDAuthorizationCallback aidAuthorizationCallback, AIDAuthorizationListener activityListener) {
        // Both are rejected if null, and urlScheme also if empty.
        this.urlScheme = AssertionUtils.checkArgument(urlScheme, "urlScheme is required");
        this.aidAuthorizationCallback = AssertionUtils.checkArgument(aidAuthorizationCallback, "aidAuthorizationCallback is required");
        // Not checked for null; the page-event methods call it directly, so it must be set
        // whenever those events can fire.
        this.activityListener = activityListener;
    }

    @Override
    public boolean shouldHandleUrl(String url) {
        return Uri.parse(url).getScheme().equalsIgnoreCase(urlScheme);
    }

    @Override
    public void onAIDTokenReceived(String authorizationUrl) {
        // The received url is passed to the callback unchanged as the success value.
        aidAuthorizationCallback.onAIDOAuth2Success(authorizationUrl);
    }

    @Override
    public void onAIDConnectionError(String aidDiscoverableUrlStr, String failingUrlStr, int errorCode) {
        // Connection errors go neither to the callback nor to activityListener.
        return;
    }

    @Override
    public void onPageLoading() {
        this.activityListener.onPageLoading();
    }

    @Override
    public void onPageLoaded() {
        this.activityListener.onPageLoaded();
    }

    @Override
    public void onPageLoadingProgressChange(int progress) {
        this.activityListener.onPageLoadingProgressChange(progress);
    }
}
