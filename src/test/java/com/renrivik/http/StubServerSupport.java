package com.renrivik.http;

import com.renrivik.TerriblyInsecureTrustManager;

import java.nio.file.Paths;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import stubserver.StubServer;

/**
 * The stand-in server for the REST tests, and what a person does in its sign-in page.
 */
public final class StubServerSupport {
    private StubServerSupport() {
    }

    /** On an ephemeral port of this machine; the app's host setting is then 127.0.0.1:port. */
    public static StubServer start() throws Exception {
        return StubServer.start("127.0.0.1", 0, Paths.get("stubs/server/seed.json"));
    }

    public static String host(StubServer server) {
        return "127.0.0.1:" + server.port();
    }

    /** Signs in on the web page and returns the code that its redirect hands the app. */
    public static String signInCode(StubServer server, String email, String password) throws Exception {
        OkHttpClient browser = TerriblyInsecureTrustManager.createInsecureOkhttpClient().newBuilder().followRedirects(false).build();
        Request post = new Request.Builder().url("https://" + host(server) + "/users/authorize")
                .post(new FormBody.Builder().add("email", email).add("password", password).build()).build();
        try (Response response = browser.newCall(post).execute()) {
            return HttpUrl.parse(response.header("Location").replace("renrivik://", "https://")).queryParameter("code");
        }
    }
}
