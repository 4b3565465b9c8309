package com.renrivik.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.renrivik.RenriVikApplication;
import com.renrivik.TerriblyInsecureTrustManager;
import com.renrivik.activities.ChatActivity;
import com.renrivik.activities.HomeActivity;
import com.renrivik.view.SignedInSupport;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import stubhost.Host;

/**
 * Opens a chat by its jid, and lets the other people of the stub server use its REST API while the
 * app runs.
 */
public final class ChatScreensSupport {
    private static final OkHttpClient CLIENT = TerriblyInsecureTrustManager.createInsecureOkhttpClient();

    private ChatScreensSupport() {
    }

    /** Signs alice in and opens a chat on a screen of its own. */
    public static ChatActivity openChat(String host, String jid) {
        HomeActivity home = SignedInSupport.signIn(host, "alice@stub.test", "alice-pass");
        ((RenriVikApplication) home.getApplication()).joinChat(jid);
        return Host.launch(ChatActivity.class, ChatActivity.buildIntent(home, jid));
    }

    /** The row of a list that holds the given view. */
    public static View row(View inRow) {
        View row = inRow;
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Picks an entry of a sheet or dialog list, as a tap on it would. */
    public static void choose(Dialog sheet, int position) {
        AdapterView<?> list = findList(sheet.getWindow().getDecorView());
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static AdapterView<?> findList(View view) {
        if (view instanceof AdapterView) {
            return (AdapterView<?>) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AdapterView<?> found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Puts an app on the device that takes such intents, as a browser or a notes app would. */
    public static void installHandler(Context context, Intent intent) {
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "org.example.handler";
        handler.activityInfo.name = "Handler";
        Shadows.shadowOf(context.getPackageManager()).addResolveInfoForIntent(intent, handler);
    }

    /** Signs in over REST and returns the access token. */
    public static String token(String host, String email, String password) throws Exception {
        JSONObject body = new JSONObject().put("grant_type", "password").put("username", email).put("password", password);
        return new JSONObject(call(host, null, "POST", "/v2/oauth/token", body.toString())).getString("access_token");
    }

    /** A REST call with a JSON body (or none); returns the response body. */
    public static String call(String host, String token, String method, String path, String json) throws IOException {
        Request.Builder request = new Request.Builder().url("https://" + host + path)
                .method(method, json == null ? null : RequestBody.create(MediaType.parse("application/json"), json));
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

    /** Posts a message to a room or, with "user", to a person. */
    public static void say(String host, String token, String kind, int id, String text) throws Exception {
        call(host, token, "POST", "/v2/" + kind + "/" + id + "/message", new JSONObject().put("message", text).toString());
    }

    /** Creates a public room as this person and returns the created room (id, xmpp_jid, ...). */
    public static JSONObject createRoom(String host, String token, String name) throws Exception {
        String created = call(host, token, "POST", "/v2/room?expand=entity",
                new JSONObject().put("name", name).put("topic", "").put("privacy", "public").toString());
        return new JSONObject(created).getJSONObject("entity");
    }
}
