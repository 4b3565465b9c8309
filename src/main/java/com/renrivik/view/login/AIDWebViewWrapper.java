/*
 * Login view that hosts an AID web view for an OAuth2/OpenID sign-in, with a progress bar and a
 * tappable error panel layered on top. init builds the authorization URL with a fresh state value
 * and two extra headers. From then on the web view calls back into this class: loading callbacks
 * drive the progress bar and the error panel, shouldHandleUrl picks out redirects using the app
 * scheme, and onAIDTokenReceived either sends a SAML identity-provider step to an external Custom
 * Tab or extracts a token and hands it to the RenriVikAIDListener. The constructors inflate and
 * inject, so scopes and prefs are set before init runs.
 */
package com.renrivik.view.login;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.atlassian.id.android.ui.AIDWebView;
import com.atlassian.id.oauth2.AIDAuthorizationListener;
import com.atlassian.id.oauth2.util.AIDAuthUtils;
import com.renrivik.RenriVikApplication;
import com.renrivik.aid.RenriVikAIDAuthToken;
import com.renrivik.aid.RenriVikAIDAuthTokenExtractor;
import com.renrivik.aid.RenriVikAIDOauth2RequestGenerator;
import com.renrivik.beta.R;
import com.renrivik.http.model.auth.Scopes;
import com.renrivik.login.LoginWebViewActivity;
import com.renrivik.pref.RenriVikPrefs;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AIDWebViewWrapper extends FrameLayout implements AIDAuthorizationListener {

    /**
     * Scheme that marks the redirect URLs this view treats as authorization results.
     */
    private static final String RENRIVIK_AUTHORIZATION_URL_SCHEME = "renrivik";
    private static final String SAML_HEADER_KEY = "RENRIVIK-AUTH-FLOW";
    private static final String SAML_HEADER_VALUE = "support-saml";
    private static final String OPENID_REDIRECT_COOKIE = "oid=1";
    private static final String HTTP_RENRIVIK_AUTH_IDP = "RENRIVIK-AUTH-IDP";
    private static final String HTTP_RENRIVIK_AUTH_IDP_VALUE = "external-browser";
    /**
     * Query parameter names read from the authorization redirect; both must be present to take the
     * external browser path.
     */
    public static final String SAML_IDP_URL_TO_LAUNCH = "url_to_launch";
    public static final String SAML_IDP_PRIVATE_KEY = "private_key";
    private static final String RENRIVIK_NATIVE_EXTRA_USER_AGENT_INFO = "RenriVik";


    /**
     * Bound by ButterKnife in initialize and null before that.
     */
    @BindView(R.id.progressBar) ProgressBar progressBar;
    @BindView(R.id.webView) AIDWebView webView;
    @BindView(R.id.webview_error) RelativeLayout webviewError;
    @BindView(R.id.aid_webview_error_text) TextView webviewErrorText;

    /**
     * Set when the error panel is shown and cleared only once a later load is confirmed by
     * actualWebPageLoaded.
     */
    private boolean webviewErrorDetected;
    /**
     * Set when progress passes through the 16 to 84 range while an error is showing; onPageLoaded
     * uses it to tell a real page apart from a failed reload.
     */
    private boolean actualWebPageLoaded;
    /**
     * Generated in initWebView and used both in the request URL and by the token extractor; reinit
     * does not regenerate it.
     */
    private String oauth2OpenIDState;
    private RenriVikAIDListener listener;

    /**
     * Built once and wrapped unmodifiable; both entries are sent with the web view's requests
     * through withHeaders.
     */
    private static final Map<String, String> HEADERS;
    static {
        Map<String, String> tempHeaders = new HashMap<>();
        tempHeaders.put(SAML_HEADER_KEY, SAML_HEADER_VALUE);
        tempHeaders.put(HTTP_RENRIVIK_AUTH_IDP, HTTP_RENRIVIK_AUTH_IDP_VALUE);
        HEADERS = Collections.unmodifiableMap(tempHeaders);
    }

    /**
     * Set by injection in initialize; scopes feeds the OAuth2 URL, and prefs stores the SAML
     * private key.
     */
    Scopes scopes;
    RenriVikPrefs prefs;

    public AIDWebViewWrapper(Context context) {
        super(context);
        initialize();
    }

    public AIDWebViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public AIDWebViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @TargetApi(21)
    public AIDWebViewWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    private void initialize() {
        // Inflating with this view as the root attaches the layout, so the bound fields exist
        // before injection and before any public method runs.
        View v = inflate(getContext(), R.layout.login_aid, this);
        ButterKnife.bind(this, v);
        RenriVikApplication.getComponent(getContext()).inject(this);
    }

    /**
     * The web view's listener is this object; the listener passed in here receives only the final
     * token.
     */
    public void init(String baseUrl, LoginWebViewActivity activity, RenriVikAIDListener listener, boolean requireCertValidation, String email) {
        initWebView(baseUrl, activity, requireCertValidation, email);
        this.listener = listener;
        webviewError.setOnClickListener(reloadWebView);
    }

    public void reinit() {
        webView.initializer().initialize(true);
    }

    public void restoreState(Bundle savedInstanceState) {
        webView.restoreState(savedInstanceState);
    }

    public void reset() {
        if (webView != null) {
            webView.reset(AIDWebView.NO_OP_CALLBACK);
        }
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void reload() {
        webView.reload();
    }

    /**
     * Also reached from onAIDConnectionError; the flag makes the next successful load hide the
     * panel again.
     */
    public void showAIDWebViewConnectionError() {
        webviewError.setVisibility(VISIBLE);
        webviewErrorText.setText(R.string.failed_to_load_aid_error_message);
        webviewErrorDetected = true;
    }

    private View.OnClickListener reloadWebView = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            webView.reload();
        }
    };

    private void initWebView(String baseUrl, LoginWebViewActivity activity, boolean requireCertValidation, String email) {
        oauth2OpenIDState = AIDAuthUtils.generateOAuth2OpenIDState();
        webView
                .initializer()
                .withListener(this)
                .withDebugMode(false)
                .ignoreSsl(!requireCertValidation)
                .withUrl(new RenriVikAIDOauth2RequestGenerator(scopes, email).getOauth2Url(baseUrl,
                        oauth2OpenIDState))
                .withExtraUserAgentInfo(activity, RENRIVIK_NATIVE_EXTRA_USER_AGENT_INFO)
                .withHeaders(HEADERS)
                .initialize(true);
    }

    @Override
    public void onAIDConnectionError(String url, String description, int errorCode) {
        showAIDWebViewConnectionError();
    }

    @Override
    public void onPageLoading() {
        // If the error panel is still visible, its text changes to the loading message until
        // onPageLoaded decides whether to hide it.
        webviewErrorText.setText(R.string.loading);
        progressBar.setVisibility(VISIBLE);
    }

    @Override
    public void onPageLoaded() {
        progressBar.setVisibility(INVISIBLE);

        // Example: after an error, a reload reports progress 40, which sets actualWebPageLoaded;
        // onPageLoaded then hides the panel and clears both flags. If progress jumps from 0 to 100
        // without landing between 16 and 84, the panel stays.
        if (actualWebPageLoaded) {
            webviewError.setVisibility(GONE);
            webviewErrorDetected = false;
            actualWebPageLoaded = false;
        }
    }

    @Override
    public void onPageLoadingProgressChange(int progress) {
        progressBar.setProgress(progress);

        // Both bounds are exclusive, so 15 and 85 do not count.
        if (webviewErrorDetected && progress > 15 && progress < 85) {
            actualWebPageLoaded = true;
        }
    }

    @Override
    public boolean shouldHandleUrl(String url) {
        // Only URLs with the app scheme are treated as authorization redirects.
        return AIDAuthUtils.isAuthorizationUrl(url, RENRIVIK_AUTHORIZATION_URL_SCHEME);
    }

    @Override
    public void onAIDTokenReceived(String authUrl) {
        Uri uriObject = Uri.parse(authUrl);
        // The SAML path stores the private key in prefs and continues sign-in in an external
        // Custom Tab; no token reaches the listener from this call.
        if (shouldLaunchExternalForIDPVerification(uriObject)) {
            prefs.samlPrivateKey().set(uriObject.getQueryParameter(SAML_IDP_PRIVATE_KEY));
            launchToExternalBrowser(Uri.parse(uriObject.getQueryParameter(SAML_IDP_URL_TO_LAUNCH)));
        } else {
            // The extractor gets the same state value that was placed in the request URL.
            RenriVikAIDAuthToken aidAuthToken = new RenriVikAIDAuthTokenExtractor(authUrl, oauth2OpenIDState).extract();
            listener.onAIDTokenReceived(aidAuthToken);
        }
    }

    public void launchToExternalBrowser(Uri url) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .setStartAnimations(getContext(), R.anim.activity_slide_in_left, R.anim.activity_slide_out_left)
                .setExitAnimations(getContext(), R.anim.activity_slide_in_left, R.anim.activity_slide_out_left)
                .setCloseButtonIcon(BitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.ic_arrow_back_white));
        CustomTabsIntent customTabsIntent = builder.build();
        try {
            customTabsIntent.launchUrl(getContext(), url);
        } catch (ActivityNotFoundException ex) {
            // With no activity able to open the URL, a toast is shown instead of letting the
            // exception escape.
            Toast.makeText(getContext(), R.string.no_browser, Toast.LENGTH_LONG).show();
        }
    }

    public boolean shouldLaunchExternalForIDPVerification(Uri uriObject) {
        // True only when both the private key and the URL to launch are present in the query.
        return uriObject.getQueryParameter(SAML_IDP_PRIVATE_KEY) != null && uriObject.getQueryParameter(SAML_IDP_URL_TO_LAUNCH) != null;
    }

    /**
     * Receives the extracted token; set through init.
     */
    public interface RenriVikAIDListener {
        void onAIDTokenReceived(RenriVikAIDAuthToken token);
    }
}
