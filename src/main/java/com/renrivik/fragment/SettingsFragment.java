/*
 * Builds the lobby settings screen from an XML preference resource bound to the same shared
 * preferences file that RenriVikPrefs uses, then adjusts it to the current state. The account
 * category is filled in when there is a session and an email and removed otherwise. The
 * save-password switch is disabled when no password is stored, and the app category shows the
 * package version. Three push switches are seeded from a server fetch, but modifiedPushPrefs stops
 * that late result from overwriting any switch the user has already changed. Clicking the
 * alert-sound preference opens the system ringtone picker and writes the chosen URI to
 * prefs.alertUri().
 */
package com.renrivik.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.TwoStatePreference;

import com.atlassian.android.core.analytics.utils.StringUtils;
import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.event.RenriVikAnalyticsEvent;
import com.renrivik.api.HttpApi;
import com.renrivik.api.LegacyPreferences;
import com.renrivik.beta.R;
import com.renrivik.model.RenriVikSession;
import com.renrivik.model.RenriVikUser;
import com.renrivik.pref.RenriVikPrefs;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * A lobby settings fragment.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Used for the notification ringtone picker, which is the only picker this class opens; only
     * results with this code are handled in onActivityResult.
     */
    private static final int REQUEST_CODE_ALERT_RINGTONE = 12;
    /**
     * Chosen for any other ringtone type; results with this code are passed to the superclass
     * unhandled.
     */
    private static final int REQUEST_CODE_CALL_RINGTONE = 13;

    /**
     * Derived from the class name, so renaming RenriVikPrefs changes which shared preferences file
     * this screen binds to.
     */
    private static final String PREFS_FILE_NAME = RenriVikPrefs.class.getSimpleName();
    private static final String TAG = SettingsFragment.class.getSimpleName();

    /**
     * The three injected fields stay null until onCreatePreferences calls inject, so nothing may
     * use them before that call.
     */
    @Inject
    RenriVikApplication app;

    @Inject
    RenriVikPrefs prefs;

    @Inject
    HttpApi api;

    /**
     * Read from a string resource in onCreatePreferences and compared against clicked keys in
     * onPreferenceTreeClick.
     */
    private String alertPrefKey;

    /**
     * Maps each push switch key to whether the user changed it while this fragment existed; only
     * entries still false take the server's value.
     */
    private Map<String, Boolean> modifiedPushPrefs = new HashMap<>(4);

    /**
     * Seeds exactly the three keys that get listeners and server updates;
     * updateNotificationPreferencesFromServer iterates these entries, so a new push switch needs a
     * key here too.
     */
    public SettingsFragment() {
        modifiedPushPrefs.put("pushOtoMessages", false);
        modifiedPushPrefs.put("pushRoomMentions", false);
        modifiedPushPrefs.put("pushRoomInvites", false);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        // Injection comes first because app and prefs are read further down in this method.
        RenriVikApplication.getComponent(getContext()).inject(this);
        // Load the preferences from an XML resource
        // need to set the prefs name to be the same thing that RenriVikPrefs uses
        getPreferenceManager().setSharedPreferencesName(PREFS_FILE_NAME);
        // Loaded after the file name is set, so the preferences read and write the RenriVikPrefs
        // file rather than the default one.
        addPreferencesFromResource(R.xml.preferences);
        RenriVikSession session = app.getCurrentSession();

        alertPrefKey = getString(R.string.pref_alert_sound_uri_key);

        String email = app.getEmail();

        PreferenceScreen screen = (PreferenceScreen) getPreferenceManager().findPreference(
                "pref_screen");

        // Only show the Account settings when there is a session and an email
        if (session != null && email != null) {
            RenriVikUser user = session.user;
            // Re-adds the account category only when the screen does not already hold it, so it is
            // never added twice.
            if (screen.findPreference("pref_category_account") == null) {
                screen.addPreference(getPreferenceManager().findPreference("pref_category_account"));
            }

            Preference namePref = getPreferenceManager().findPreference("settings_name");
            // Relies on the session carrying a user whenever a session exists.
            namePref.setSummary(user.name);

            Preference emailPref = getPreferenceManager().findPreference("settings_email");
            emailPref.setSummary(email);

            Preference maxIdleMinutesPref = getPreferenceManager().findPreference("stayConnected");
            // The stored minute count is substituted into the summary text; for example, with 15
            // stored, a summary template of "after %d minutes" becomes "after 15 minutes".
            int idleTimeBeforeDisconnect = (prefs.maxIdleMinutes().get() * 1);
            maxIdleMinutesPref.setSummary(String.format(maxIdleMinutesPref.getSummary().toString(),
                    idleTimeBeforeDisconnect));
        } else {
            PreferenceCategory prefCategory = (PreferenceCategory) getPreferenceManager()
                    .findPreference("pref_category_account");

            // Without a session or an email, the whole account category is removed from the
            // screen.
            screen.removePreference(prefCategory);
        }

        setupSavePasswordPref();

        Preference versionPref = getPreferenceManager().findPreference("settings_version");
        PreferenceCategory appCategory = (PreferenceCategory) getPreferenceManager().findPreference(
                "pref_category_app"
        );

        try {
            // Looks up this app's own package; if that lookup throws, the app category is dropped
            // instead of showing an empty version.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionPref.setSummary(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // Remove the app category so it doesn't pollute preferences
            screen.removePreference(appCategory);
        }

        // The listeners are attached before the fetch starts, so a switch changed while the
        // request is still in flight is marked and then kept.
        registerNotificationPreferencesListener();
        // The request runs on the io scheduler and is delivered on the main thread, because the
        // callback changes preference views.
        api.getV1Preferences()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LegacyPreferences>() {
                    @Override
                    public void call(LegacyPreferences preferences) {
                        updateNotificationPreferencesFromServer(preferences);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the error is only logged, and the switches keep their locally
                        // stored values.
                        Sawyer.e(TAG, throwable, "Error setting v1 Preferences");
                    }
                });
    }

    private void setupSavePasswordPref() {
        // Disable the password preference if we don't have a password.
        String pw = prefs.pw().get();
        // The switch is only ever disabled here; nothing in this class enables it again.
        if (StringUtils.isEmpty(pw)) {
            Preference setPassPref = getPreferenceManager().findPreference("savePassword");
            setPassPref.setEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the ringtone picker, so the event can be
        // posted more than once per visit.
        new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.LOBBY_SETTINGS_CLICKED).post();
    }

    private void registerNotificationPreferencesListener() {
        // Each lookup is cast to TwoStatePreference, so these keys must name switch-style
        // preferences in the XML.
        final TwoStatePreference pushOtoMessages = getSwitchPreference("pushOtoMessages");
        final TwoStatePreference pushRoomMentions = getSwitchPreference("pushRoomMentions");
        final TwoStatePreference pushRoomInvites = getSwitchPreference("pushRoomInvites");

        Preference.OnPreferenceChangeListener listener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String key = preference.getKey();
                // Any change the user makes marks the key, even one that ends on the server's
                // value, and a mark is never reset to false. Returning true lets the new value be
                // saved.
                modifiedPushPrefs.put(key, true);
                return true;
            }
        };

        pushOtoMessages.setOnPreferenceChangeListener(listener);
        pushRoomMentions.setOnPreferenceChangeListener(listener);
        pushRoomInvites.setOnPreferenceChangeListener(listener);
    }

    private void updateNotificationPreferencesFromServer(LegacyPreferences preferences) {
        // The response may arrive after the fragment has been detached, and the INVALID sentinel
        // carries no usable notification data, so both cases are skipped.
        if (isAdded() && preferences != LegacyPreferences.INVALID) {
            LegacyPreferences.Notifications notifications = preferences.notifications;
            for (Map.Entry<String, Boolean> e : modifiedPushPrefs.entrySet()) {
                TwoStatePreference pref = getSwitchPreference(e.getKey());
                // Only set the checked state if the user hasn't attempted to update it ever
                if (!e.getValue()) {
                    // Maps the local preference key to the key the server response uses.
                    String serverKey = LegacyPreferences.getServerKeyForSharedPrefKey(e.getKey());
                    // Setting the checked state from code does not invoke the change listener, so
                    // a server update does not mark the switch as modified.
                    pref.setChecked(notifications.isEnabled(serverKey));
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the fragment, including when the ringtone picker opens, asks the application to
        // save push preferences and then persistent preferences.
        app.savePushPrefs();
        app.savePersistentPrefs();
    }

    /**
     * This gets called when a preference is clicked in a tree of preferences.
     */
    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        boolean retVal = false;

        // Only the alert-sound key is handled here; every other click goes to the superclass.
        if (preference.getKey().equals(alertPrefKey)) {
            showNotificationRingtonePicker();
            retVal = true;
        } else {
            retVal = super.onPreferenceTreeClick(preference);
        }

        return retVal;
    }

    private void showNotificationRingtonePicker() {
        // Opens the picker with a default entry and without a silent entry, marking the stored
        // alert URI as the current choice.
        showRingtonePicker(RingtoneManager.TYPE_NOTIFICATION, true, false, prefs.alertUri().get());
    }

    /**
     * Displays the Android ringtone picker.
     */
    private void showRingtonePicker(int ringtoneType, boolean showDefault, boolean showSilent,
            String existingValue) {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, ringtoneType);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, showDefault);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, showSilent);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI,
                Settings.System.DEFAULT_NOTIFICATION_URI);

        // A null stored value marks the system default notification sound. An empty string marks
        // that no sound was picked and is passed as a null existing URI. Any other value is parsed
        // as a URI.
        if (existingValue != null) {
            if (existingValue.length() == 0) {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
            } else {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                        Uri.parse(existingValue));
            }
        } else {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                    Settings.System.DEFAULT_NOTIFICATION_URI);
        }
        // The request code is chosen from the ringtone type so that onActivityResult can tell the
        // results apart.
        if (ringtoneType == RingtoneManager.TYPE_NOTIFICATION) {
            startActivityForResult(intent, REQUEST_CODE_ALERT_RINGTONE);
        } else {
            startActivityForResult(intent, REQUEST_CODE_CALL_RINGTONE);
        }
    }

    /**
     * Routes the request through the parent fragment when there is one.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // When this fragment is nested, the parent starts the activity, so the result comes back
        // through the parent's onActivityResult.
        if (getParentFragment() != null) {
            getParentFragment().startActivityForResult(intent, requestCode);
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with no data intent is passed to the superclass and leaves the stored URI
        // unchanged.
        if ((requestCode == REQUEST_CODE_ALERT_RINGTONE) && (data != null)) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // A null picked URI is stored as an empty string. The next time the picker opens,
            // showRingtonePicker turns that back into a null existing URI.
            prefs.alertUri().set((uri == null) ? "" : uri.toString());
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private TwoStatePreference getSwitchPreference(String key) {
        // Returns null if no preference has this key, and the cast fails if the preference is not
        // a two-state one.
        return (TwoStatePreference) getPreferenceManager().findPreference(key);
    }

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }
}
