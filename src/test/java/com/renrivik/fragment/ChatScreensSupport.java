package com.renrivik.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.renrivik.TerriblyInsecureTrustManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * What another person of the stub server does while the app runs: talks through the REST API.
 */
public final class ChatScreensSupport {
    private static final MediaType JSON = MediaType.parse("application/json");
    private static final OkHttpClient CLIENT = TerriblyInsecureTrustManager.createInsecureOkhttpClient();

    private ChatScreensSupport() {
    }

    /** The row of a list that holds the given view. */
    public static View row(View inRow) {
        View row = inRow;
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Taps the row of a list that holds the given view, as a finger on that row would. */
    public static void tapRow(View inRow) {
        View row = row(inRow);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Signs in over REST and returns the access token. */
    public static String token(String host, String email, String password) throws Exception {
        JSONObject body = new JSONObject().put("grant_type", "password").put("username", email).put("password", password);
        return new JSONObject(call(host, null, "POST", "/v2/oauth/token", body.toString())).getString("access_token");
    }

    /** A REST call with a JSON body (or none); returns the response body. */
    public static String call(String host, String token, String method, String path, String json) throws IOException {
        Request.Builder request = new Request.Builder().url("https://" + host + path)
                .method(method, json == null ? null : RequestBody.create(JSON, json));
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        try (Response response = CLIENT.newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException(method + " " + path + ": " + response.code());
            }
            return response.body().string();
        }
    }

    /** Comes online over XMPP (BOSH) as that person, as another device would; the session idles out later. */
    public static void online(String host, String email, String password) throws IOException {
        String open = bosh(host, "<body rid='1' to='chat.stub.test' wait='1' hold='1' ver='1.6' xmpp:version='1.0' "
                + "xmlns:xmpp='urn:xmpp:xbosh' xmlns='http://jabber.org/protocol/httpbind'/>");
        String session = "sid='" + open.replaceAll("(?s).*sid=['\"]([^'\"]+)['\"].*", "$1") + "' xmlns='http://jabber.org/protocol/httpbind'";
        String credentials = Base64.getEncoder().encodeToString(("\0" + email + "\0" + password + "\0other")
                .getBytes(StandardCharsets.UTF_8));
        bosh(host, "<body rid='2' " + session + "><auth xmlns='http://renrivik.com'>" + credentials + "</auth></body>");
        bosh(host, "<body rid='3' " + session + " xmpp:restart='true' xmlns:xmpp='urn:xmpp:xbosh'/>");
        bosh(host, "<body rid='4' " + session + "><presence/></body>");
    }

    private static String bosh(String host, String body) throws IOException {
        Request request = new Request.Builder().url("https://" + host + "/http-bind")
                .post(RequestBody.create(MediaType.parse("text/xml"), body)).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** Posts a message to a room or, with "user", to a person. */
    public static void say(String host, String token, String kind, int id, String text) throws Exception {
        call(host, token, "POST", "/v2/" + kind + "/" + id + "/message", new JSONObject().put("message", text).toString());
    }
}
