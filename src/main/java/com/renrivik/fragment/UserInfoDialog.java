/*
 * Dialog fragment showing one user's avatar, presence, name, title and timezone, identified by a
 * jid that the caller sets before the dialog is created and that survives recreation through the
 * saved state. Presence and avatar are set once while the dialog is built. Name, title and
 * timezone are filled in asynchronously from both the local repository and the XMPP service. The
 * chat button opens a chat with the user, the mention button posts a MessageSenderTappedEvent, and
 * both then dismiss the dialog. Start and stop are reported to ApplicationStateMonitor.
 */
package com.renrivik.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrivik.RenriVikApplication;
import com.renrivik.beta.R;
import com.renrivik.events.MessageSenderTappedEvent;
import com.renrivik.model.User;
import com.renrivik.model.UserStatus;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.PresenceTracker;
import com.renrivik.util.AvatarProvider;
import com.renrivik.util.DrawableUtils;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.LogErrorAction;
import com.renrivik.xmpp.RenriVikXmppService;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The annotation together with TraceFieldInterface marks this class for the tracing library it
 * imports.
 */
@Instrumented
public class UserInfoDialog extends DialogFragment implements TraceFieldInterface {

    private static final String TAG = UserInfoDialog.class.getSimpleName();
    /**
     * The bundle key under which the jid is saved and restored.
     */
    private static final String JID = "jid";

    private TextView name;
    private TextView title;
    private TextView timezone;

    @Inject
    AvatarProvider avatarProvider;

    private ImageView avatar;
    private ImageView presenceIcon;

    @Inject
    PresenceTracker presenceTracker;

    @Inject
    UserRepository userRepository;

    @Inject
    RenriVikXmppService api;

    @Inject
    AppStateManager appStateManager;

    /**
     * Must be set with setJid before onCreateDialog. It is kept in the saved state, so a recreated
     * dialog shows the same user.
     */
    private String jid;

    /**
     * Setting the style in the constructor applies it before any dialog is created.
     */
    public UserInfoDialog() {
        super();
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the jid lets a dialog recreated by the system show the same user.
        outState.putString(JID, jid);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The jid is restored before injection and before any view setup, because everything below
        // reads it.
        if (savedInstanceState != null) {
            jid = savedInstanceState.getString(JID);
        }

        // Injection must come before avatarProvider, presenceTracker, the repository and the
        // service are used a few lines down.
        RenriVikApplication.getComponent(getActivity()).inject(this);

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Inflated with no parent because the AlertDialog supplies the container through setView.
        View v = inflater.inflate(R.layout.user_info_dialog, null);

        name = (TextView) v.findViewById(R.id.name);
        title = (TextView) v.findViewById(R.id.title);
        timezone = (TextView) v.findViewById(R.id.timeZone);
        avatar = (ImageView) v.findViewById(R.id.icon);
        presenceIcon = (ImageView) v.findViewById(R.id.presence_icon);

        avatarProvider.setAvatarOnImageView(jid, avatar);

        // Presence is read once here and is not refreshed while the dialog stays open.
        int userId = JIDUtils.getJidUserId(jid);
        UserStatus status = presenceTracker.getUserStatus(userId);
        presenceIcon.setImageDrawable(DrawableUtils.getPresenceIcon(getActivity(), status));

        // A single callback serves both the repository result and the service result.
        Action1<User> updateUser = new Action1<User>() {

            @Override
            public void call(User user) {
                updateView(user);
            }

        };

        // Load off the main thread, update the views on it
        userRepository.getUserInfo(jid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(updateUser, new LogErrorAction(TAG, "Failed to update user profile from db") {

                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);
                    }
                });

        api.getUserProfile(jid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(updateUser, new LogErrorAction(TAG, "Failed to update user profile from api") {

                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);
                    }
                });


        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("")
                .setView(v)
                .setCancelable(true)
                .setPositiveButton(R.string.user_info_dialog_chat_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens a chat with the shown user and then closes the dialog.
                        appStateManager.showChat(getContext(), jid);
                        dismiss();
                    }

                })
                .setNegativeButton(R.string.user_info_dialog_mention_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Posts the user's jid so that a listener elsewhere can handle the
                        // mention, then closes the dialog.
                        new MessageSenderTappedEvent(jid).post();
                        dismiss();
                    }

                }).create();

        return dialog;
    }

    /**
     * Runs on the main thread because both subscriptions observe on it. It needs the views
     * assigned in onCreateDialog.
     */
    private void updateView(User user) {
        title.setText(user.title);
        timezone.setText(user.timezone);
        name.setText(user.normalizedDisplayName);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStopped in onStop, so each start of the dialog is matched by one
        // stop report.
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
