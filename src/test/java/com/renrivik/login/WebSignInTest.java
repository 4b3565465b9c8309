/*
 * Starts its own stub server from a copy of the seed with web sign-in turned on, then takes the
 * self-hosted path to the web view screen and acts as the browser with OkHttp. Posting the sign-in
 * form returns a 302; its Location is handed to the web view client, which the app must intercept.
 * The app then goes through SigningInActivity to HomeActivity.
 */
package com.renrivik.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import com.renrivik.TerriblyInsecureTrustManager;
import com.renrivik.activities.HomeActivity;
import com.renrivik.beta.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import stubhost.Host;
import stubserver.StubServer;

/**
 * A self-hosted server that signs in on its web page: the app's web view shows the page, the
 * page's redirect carries the code, and the app trades it for tokens and signs in.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSignInTest {
    /**
     * A separate address from SignInTest's, used by this class's own server.
     */
    private static final String HOST = "127.0.0.24";
    /**
     * Shared by all tests in the class: started once before them and stopped after them.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The path is resolved against the working directory of the test run.
        String seed = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
        File webSeed = File.createTempFile("seed", ".json");
        webSeed.deleteOnExit();
        // Plain text replacement, which needs this exact spacing in the seed. Without a match the
        // seed stays unchanged, chooseServer reaches LoginActivity, and the class assertion below
        // fails.
        Files.write(webSeed.toPath(), seed.replace("\"webSignIn\": false", "\"webSignIn\": true").getBytes(StandardCharsets.UTF_8));
        server = StubServer.start(HOST, 443, webSeed.toPath());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void theServersWebPageSignsInThroughItsRedirect() throws Exception {
        Activity screen = SignInTest.chooseServer(HOST);
        assertEquals(LoginWebViewActivity.class, screen.getClass());

        // The browser engine's part: load the page the web view was given, post its form, and hand
        // the redirect back to the web view.
        WebView webView = (WebView) screen.findViewById(R.id.webView);
        ShadowWebView web = Shadows.shadowOf(webView);
        String page = web.getLastLoadedUrl();
        // The web view's last loaded page must be the server's authorize page.
        assertTrue(page, page.startsWith("https://" + HOST + "/users/authorize"));
        Request post = new Request.Builder().url(page)
                .post(new FormBody.Builder().add("email", "bob@stub.test").add("password", "bob-pass").build()).build();
        String redirect;
        // Redirects are not followed, so the 302 itself comes back and its Location can be passed
        // on, not fetched.
        try (Response response = TerriblyInsecureTrustManager.createInsecureOkhttpClient().newBuilder()
                .followRedirects(false).build().newCall(post).execute()) {
            assertEquals(302, response.code());
            redirect = response.header("Location");
        }
        // true means the app's client handled the redirect itself instead of letting the web view
        // load it.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, redirect));

        screen = SignInTest.follow(screen);
        assertEquals(SigningInActivity.class, screen.getClass());
        Activity home = SignInTest.follow(screen);
        assertEquals(HomeActivity.class, home.getClass());
        assertTrue(Host.texts(home).toString(), Host.runUntil(() -> Host.texts(home).contains("General"), 20000));
    }
}
