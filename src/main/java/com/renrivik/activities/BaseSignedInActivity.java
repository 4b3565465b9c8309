package com.renrivik.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.analytics.RenriVikAnalytics;
import com.renrivik.beta.R;
import com.renrivik.services.RenriVikNotificationManager;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Base of the screens that need a signed-in user. Opens chats in their own screen; subclasses that
 * show chats beside a list override showChat, getJid and closeChat.
 */
public abstract class BaseSignedInActivity extends AppCompatActivity {

    @Inject RenriVikNotificationManager notificationManager;
    @Inject RenriVikApplication app;
    @Inject PerfAnalyticsMonitor perfAnalyticsManager;
    @Inject RenriVikAnalytics analytics;

    private HashMap<String, Object> retainedData;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RenriVikApplication.getComponent(this).inject(this);
        Object retained = getLastCustomNonConfigurationInstance();
        retainedData = retained instanceof HashMap ? (HashMap<String, Object>) retained : new HashMap<String, Object>();
        // A signed-in start without a live connection (the connection service ended, as after an
        // idle timeout) connects again with the kept credentials.
        if (!app.isFullyConnected && app.authManager.isAuthed() && app.authManager.canAutoLogin()) {
            app.connectWithToken();
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return retainedData;
    }

    /**
     * Keeps a value across configuration changes of this screen.
     */
    public void retainData(String key, Object value) {
        retainedData.put(key, value);
    }

    public Object getRetainedData(String key) {
        return retainedData.get(key);
    }

    public void clearRetainedData(String key) {
        retainedData.remove(key);
    }

    /**
     * The chat this screen shows, or null.
     */
    public String getJid() {
        return null;
    }

    public void showChat(String jid) {
        showChat(jid, false);
    }

    public void showChat(String jid, boolean addToBackstack) {
        startActivity(ChatActivity.buildIntent(this, jid));
    }

    /**
     * Called when a chat was closed elsewhere (left, deleted, kicked); reason may be null.
     */
    public void closeChat(String jid, String reason) {
    }

    public boolean isDualPane() {
        return getResources().getBoolean(R.bool.is_dual_pane);
    }

    public boolean isTablet() {
        return getResources().getBoolean(R.bool.is_tablet);
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
