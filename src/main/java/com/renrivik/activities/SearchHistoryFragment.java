/*
 * Shows a chat's web history search in a WebView. Each search copies the session's auth, uid and
 * display cookies into the WebView cookie store for the web host. It then looks up the room or
 * user for the fragment's jid and loads an https search URL with the query, plus that host's id
 * when the lookup finds one.
 */
package com.renrivik.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renrivik.RenriVikApplication;
import com.renrivik.beta.R;
import com.renrivik.model.ChatHost;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.util.JIDUtils;

import javax.inject.Inject;

/**
 * Shows the web history search of one chat, signed in with the session's web cookies.
 */
public class SearchHistoryFragment extends Fragment {
    private static final String ARG_JID = "jid";

    @Inject RenriVikApplication app;
    @Inject RoomRepository roomRepository;
    @Inject UserRepository userRepository;
    @Inject AuthenticationManager authManager;

    private WebView webView;

    public static SearchHistoryFragment newInstance(String jid) {
        SearchHistoryFragment fragment = new SearchHistoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_JID, jid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection happens in onCreate, before any search can run, because search reads app, the
        // two repositories and authManager.
        RenriVikApplication.getComponent(getContext()).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = (WebView) inflater.inflate(R.layout.search_history_fragment, container, false);
        // Because the WebView has its own WebViewClient, links in the results load inside this
        // WebView instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        return webView;
    }

    /**
     * Loads the results for the query, limited to this fragment's chat.
     */
    public void search(String query) {
        // Must run after onCreateView, since the results load into webView, which is null before
        // then.
        String webHost = app.prefs.webHost().get();
        CookieManager cookies = CookieManager.getInstance();
        for (String cookie : new String[] {authManager.getAuthCookie(), authManager.getUidCookie(), authManager.getDisplayCookie()}) {
            // A null cookie is skipped, so it is never written to the cookie store.
            if (cookie != null) {
                cookies.setCookie(webHost, cookie);
            }
        }
        String jid = getArguments().getString(ARG_JID);
        // The lookup blocks the calling thread until the first value or completion. A room jid is
        // reduced to its bare form first, and an empty result gives null.
        ChatHost chatHost = JIDUtils.isRoomJid(jid)
                ? roomRepository.get(JIDUtils.bare(jid)).toBlocking().firstOrDefault(null)
                : userRepository.getUserInfo(jid).toBlocking().firstOrDefault(null);
        Uri.Builder url = new Uri.Builder().scheme("https").authority(webHost).path("search")
                .appendQueryParameter("q", query);
        if (chatHost != null) {
            url.appendQueryParameter(JIDUtils.isRoomJid(jid) ? "room" : "user", String.valueOf(chatHost.id));
        }
        webView.loadUrl(url.build().toString());
    }
}
