/*
 * Backs the email screen. The constructor injects the schedulers, prefs and perf monitor. init()
 * then restores the saved email and builds a SamlClient from a fresh AuthClient for the saved API
 * host, so init() must run before any check. checkForSAMLSupport saves the typed email and
 * schedules the loading dialog after a delay. It fetches the SAML setting on ioScheduler and
 * handles the result on mainScheduler, sending ENFORCED or OPTIONAL to SAML login and everything
 * else to normal login. samlSub holds at most one request in flight.
 */
package com.renrivik.login;

import android.os.Handler;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.AppComponent;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.client.SamlClient;
import com.renrivik.http.AuthClient;
import com.renrivik.http.model.auth.AuthMechanism;
import com.renrivik.http.util.logging.LogLevel;
import com.renrivik.pref.RenriVikPrefs;

import okhttp3.OkHttpClient;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action1;

public class EmailSAMLPresenter {
    private static final String TAG = EmailSAMLPresenter.class.getSimpleName();
    /**
     * Delay in milliseconds before the loading dialog appears. A reply faster than this shows no
     * dialog.
     */
    public static final int SAML_PROGRESS_DIALOG_DELAY = 500;

    private EmailSAMLView view;
    private Subscription samlSub;

    Scheduler ioScheduler;
    Scheduler mainScheduler;
    RenriVikPrefs prefs;
    SamlClient samlClient;
    PerfAnalyticsMonitor perfMonitor;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the presenter
     * must be built on a thread that has one, such as the main thread in onCreate.
     */
    private Handler handler = new Handler();

    private Runnable showDialogRunnable = new Runnable() {
        @Override
        public void run() {
            view.showLoading();
        }
    };

    public EmailSAMLPresenter(EmailSAMLView view, AppComponent component) {
        this.view = view;
        component.inject(this);
    }

    public void init() {
        perfMonitor.setColdStart(false);
        view.setEmail(prefs.email().get());
        AuthClient authClient = AuthClient.with(prefs.apiHost().get())
                .logLevel(LogLevel.NONE)
                .client(new OkHttpClient()).build();
        samlClient = new SamlClient(authClient.authMechanismsService());
    }

    public void checkForSAMLSupport() {
        // Cancels any earlier request and any pending dialog first, so repeated taps leave only
        // one request and one scheduled dialog.
        unsubscribeFromSAMLSubscription();
        removeHandlerCallbacks();
        handler.postDelayed(showDialogRunnable, SAML_PROGRESS_DIALOG_DELAY);
        // The email is saved before the request, so it is restored next time even if the request
        // fails.
        prefs.email().set(view.getEmail());
        samlSub = samlClient.getSamlGroupSetting(view.getEmail())
                .subscribeOn(ioScheduler)
                .observeOn(mainScheduler)
                .subscribe(new Action1<AuthMechanism.Value>() {
                    @Override
                    public void call(AuthMechanism.Value samlEnabled) {
                        Sawyer.d(TAG, "Saml enabled: %s", samlEnabled);
                        switch (samlEnabled) {
                            case DISABLED:
                                view.navigateSAMLDisabled();
                                break;
                            case ENFORCED:
                            case OPTIONAL:
                                view.navigateSAMLSupported();
                                break;
                            // Any other value is treated like DISABLED and goes to normal login.
                            default:
                                view.navigateSAMLDisabled();
                                break;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable t) {
                        Sawyer.e(TAG, t, "Error occurred");
                        // On failure the pending dialog is cancelled and any visible one dismissed
                        // before the error is shown.
                        view.hideLoading();
                        view.showConnectionError();
                    }
                });
    }

    public void removeHandlerCallbacks() {
        handler.removeCallbacks(showDialogRunnable);
    }

    public void unsubscribeFromSAMLSubscription() {
        if (samlSub != null) {
            samlSub.unsubscribe();
            // The field is cleared after unsubscribing, so later calls do nothing.
            samlSub = null;
        }
    }
}
