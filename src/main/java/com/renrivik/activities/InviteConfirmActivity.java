/*
 * Lists the invitees passed in the intent with names and avatars, prefills an editable message,
 * and on send invites each one to the room over HTTP. For every invitee the room is looked up by
 * its bare jid in the room repository, its id is taken from the first emission, and the invite is
 * sent with the invitee's user id and the message. RESULT_OK is returned once every invite has
 * succeeded; back returns RESULT_CANCELED with the typed message under the same extra key that
 * createIntent reads.
 */
package com.renrivik.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.beta.R;
import com.renrivik.http.model.RoomInviteReason;
import com.renrivik.model.Room;
import com.renrivik.search.UserSearchItem;
import com.renrivik.util.AvatarProvider;
import com.renrivik.util.JIDUtils;
import com.renrivik.xmpp.RenriVikXmppService;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Shows who is about to be invited to a room, takes an optional message and sends the invites.
 */
public class InviteConfirmActivity extends BaseSignedInActivity {
    private static final String TAG = InviteConfirmActivity.class.getSimpleName();
    private static final String EXTRA_ROOM_NAME = "roomName";
    private static final String EXTRA_ROOM_JID = "roomJid";
    private static final String EXTRA_INVITES = "invites";
    /**
     * The same key carries the message both into this screen and back out on cancel.
     */
    private static final String EXTRA_SAVED_MESSAGE = "SAVED_INVITE_MESSAGE";

    @Inject RenriVikXmppService api;
    @Inject AvatarProvider avatarProvider;

    private EditText message;

    public static Intent createIntent(Context context, String roomName, String roomJid, ArrayList<UserSearchItem> invites, String savedMessage) {
        return new Intent(context, InviteConfirmActivity.class)
                .putExtra(EXTRA_ROOM_NAME, roomName)
                .putExtra(EXTRA_ROOM_JID, roomJid)
                .putParcelableArrayListExtra(EXTRA_INVITES, invites)
                .putExtra(EXTRA_SAVED_MESSAGE, savedMessage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RenriVikApplication.getComponent(this).inject(this);
        setContentView(R.layout.invite_confirm_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.invite_to_room, getIntent().getStringExtra(EXTRA_ROOM_NAME)));
        setSupportActionBar(toolbar);

        message = (EditText) findViewById(R.id.invite_message);
        message.setText(getIntent().getStringExtra(EXTRA_SAVED_MESSAGE));
        // The list is read once here and handed to sendInvites, so the rows shown are the invites
        // sent.
        final List<UserSearchItem> invites = getIntent().getParcelableArrayListExtra(EXTRA_INVITES);
        ViewGroup list = (ViewGroup) findViewById(R.id.invitees);
        for (UserSearchItem invite : invites) {
            View row = getLayoutInflater().inflate(R.layout.invite_confirm_item, list, false);
            ((TextView) row.findViewById(R.id.invitee_name)).setText(invite.title);
            avatarProvider.setAvatarOnImageView(invite.jid, (ImageView) row.findViewById(R.id.invitee_avatar));
            list.addView(row);
        }
        findViewById(R.id.send_invites).setOnClickListener(v -> sendInvites(invites));
    }

    private void sendInvites(List<UserSearchItem> invites) {
        final String roomJid = getIntent().getStringExtra(EXTRA_ROOM_JID);
        final RoomInviteReason reason = new RoomInviteReason(message.getText().toString());
        // Disabled while sending so a second tap cannot send the invites twice; the error path
        // enables it again.
        findViewById(R.id.send_invites).setEnabled(false);
        // The room lookup runs once per invitee; first() takes a single Room and then completes,
        // letting each inner stream end. Invites finish in no fixed order, and toList emits once,
        // after all have completed.
        Observable.from(invites)
                .flatMap(invite -> app.roomRepository.get(JIDUtils.bare(roomJid))
                        .first()
                        .flatMap((Room room) -> app.httpApi.rooms().inviteByUserId(room.id, JIDUtils.getJidUserId(invite.jid), reason)))
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sent -> {
                    setResult(Activity.RESULT_OK);
                    finish();
                }, throwable -> {
                    Sawyer.e(TAG, throwable, "Sending invites failed");
                    Toast.makeText(this, R.string.invites_failed, Toast.LENGTH_LONG).show();
                    findViewById(R.id.send_invites).setEnabled(true);
                });
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED, new Intent().putExtra(EXTRA_SAVED_MESSAGE, message.getText().toString()));
        super.onBackPressed();
    }
}
