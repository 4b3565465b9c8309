/*
 * Login step where the user enters a server domain and chooses whether certificates must be
 * validated; the navigator's right button triggers onClick. A valid domain has its derived hosts
 * and the checkbox value saved to prefs and the API host switched, then the server's features are
 * fetched off the main thread. The listener receives onSamlServerDomain when the features report
 * webClientReconnectHeader and onLegacyServerDomain otherwise, including a null response. A
 * progress dialog appears only if the check takes longer than half a second, and dismissing it
 * cancels the request.
 */
package com.renrivik.view.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renrivik.RenriVikApplication;
import com.renrivik.api.HttpApi;
import com.renrivik.beta.R;
import com.renrivik.client.FeaturesClient;
import com.renrivik.http.model.ServerFeatures;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.util.ServerHostConfig;
import com.renrivik.view.LoginNavigatorView;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ServerDomainView extends ScrollView implements View.OnClickListener {

    /**
     * Wait in milliseconds before the progress dialog appears; a reply that arrives sooner cancels
     * it in hideLoading, so the dialog never flashes.
     */
    private static final long PROGRESS_DIALOG_DELAY = 500l;
    @BindView(R.id.server_domain) EditText domainEditText;
    @BindView(R.id.requireCertValidation) CheckBox requireCertValidation;
    @BindView(R.id.require_cert_validation_text) TextView certValidationText;
    private DomainEntryListener listener;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * view.
     */
    private Handler handler = new Handler();
    private ProgressDialog progressDialog;

    RenriVikPrefs prefs;
    FeaturesClient serverFeaturesService;
    HttpApi httpApi;
    /**
     * Current features request; the dismiss listener from showLoading unsubscribes it.
     */
    private Subscription subscription;

    /**
     * Set through setNavigatorView; its right button acts as the submit action.
     */
    LoginNavigatorView navigatorView;

    public ServerDomainView(Context context) {
        super(context);
        init();
    }

    public ServerDomainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ServerDomainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public interface DomainEntryListener {
        void onSamlServerDomain(String domain, String url);

        void onLegacyServerDomain(String domain);
    }

    public void init() {
        // Injection comes first because the lines below read prefs.
        RenriVikApplication.getComponent(getContext()).inject(this);

        inflate(getContext(), R.layout.server_domain_view, this);
        ButterKnife.bind(this);

        requireCertValidation.setChecked(prefs.requireCertValidation().get());
        // Tapping the label flips the check box, the same as tapping the box itself.
        certValidationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = requireCertValidation.isChecked();
                requireCertValidation.setChecked(!checked);
            }
        });
    }

    public void setListener(DomainEntryListener listener) {
        this.listener = listener;
    }

    public void setNavigatorView(LoginNavigatorView loginNavigatorView) {
        this.navigatorView = loginNavigatorView;
        if (this.navigatorView != null) {
            this.navigatorView.setRightButtonListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The domain is trimmed, and ServerHostConfig derives every host from it together with the
        // currently stored chat host. An invalid domain shows a modal alert and saves nothing.
        final String domainName = domainEditText.getText().toString().trim();
        ServerHostConfig hosts = new ServerHostConfig(domainName, prefs.chatHost().get());

        if (!hosts.isValidDomain) {
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.server_validation_error_message)
                    .setCancelable(false)
                    .setTitle(R.string.server_validation_error_title)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        } else {
            // Prefs are written before the features request, so they keep the new hosts even if
            // the check fails or is cancelled.
            prefs.boshHost().set(hosts.boshHost);
            prefs.chatHost().set(hosts.chatHost);
            prefs.apiHost().set(hosts.apiHost);
            prefs.connectHost().set(hosts.connectHost);
            prefs.requireCertValidation().set(requireCertValidation.isChecked());
            httpApi.setApiHost(hosts.apiHost);
            handler.postDelayed(showDialogRunnable, PROGRESS_DIALOG_DELAY);

            // The request runs on the io scheduler and its results arrive on the main thread.
            subscription = serverFeaturesService.getFeatures(domainName, requireCertValidation.isChecked())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ServerFeatures>() {
                                   @Override
                                   public void call(ServerFeatures serverFeatures) {
                                       hideLoading();
                                       // A null response, a null features object, or a false flag
                                       // all lead to the legacy path.
                                       if (serverFeatures != null && serverFeatures.features != null && serverFeatures.features.webClientReconnectHeader) {
                                           listener.onSamlServerDomain(domainName, "https://" + domainName);

                                       } else {
                                           listener.onLegacyServerDomain(domainName);
                                       }
                                   }
                               }, new Action1<Throwable>() {
                                   @Override
                                   public void call(Throwable throwable) {
                                       hideLoading();
                                       // The alert is posted to the handler and shown on a later
                                       // pass of its loop.
                                       handler.post(new Runnable() {
                                           @Override
                                           public void run() {
                                               new AlertDialog.Builder(getContext())
                                                       .setMessage(R.string.server_validation_unreachable_message)
                                                       .setCancelable(false)
                                                       .setTitle(R.string.server_validation_unreachable_title)
                                                       .setPositiveButton(R.string.ok, null)
                                                       .show();
                                           }
                                       });
                                   }
                               }

                    );
        }
    }


    private Runnable showDialogRunnable = new Runnable() {
        @Override
        public void run() {
            showLoading();
        }
    };

    public void showLoading() {
        // The final true makes the dialog cancelable, so pressing back dismisses it and triggers
        // the listener below.
        progressDialog = ProgressDialog.show(getContext(), null, getContext().getString(R.string.checking_domain), true, true);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Also runs when hideLoading dismisses the dialog after a result; unsubscribing an
                // already finished subscription has no effect.
                subscription.unsubscribe();
            }
        });
    }

    public void hideLoading() {
        // Removing the pending runnable stops the dialog from appearing after a fast reply;
        // dismiss runs only if a dialog was ever created.
        handler.removeCallbacks(showDialogRunnable);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
