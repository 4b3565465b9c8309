/*
 * Hosts one ChatFragment for the intent's jid and records that jid in AppStateManager as the
 * latest chat until back clears it. Opening another chat replaces this screen, closing this chat
 * finishes it, and picker results are passed on to the chat fragment.
 */
package com.renrivik.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.renrivik.RenriVikApplication;
import com.renrivik.beta.R;
import com.renrivik.fragment.ChatFragment;
import com.renrivik.services.AppStateManager;

import org.apache.commons.lang3.StringUtils;

import javax.inject.Inject;

/**
 * Shows one chat on a phone, or on a tablet outside dual pane.
 */
public class ChatActivity extends MediaPickableChatActivity {
    private static final String EXTRA_JID = "jid";

    @Inject AppStateManager appState;

    private String jid;

    public static Intent buildIntent(Context context, String jid) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(EXTRA_JID, jid);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RenriVikApplication.getComponent(this).inject(this);
        setContentView(R.layout.single_fragment_activity);
        jid = getIntent().getStringExtra(EXTRA_JID);
        // On recreation the fragment manager restores the chat fragment itself, so adding it again
        // would put two chats in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, ChatFragment.newInstance(jid))
                    .commit();
        }
        appState.setLatestJid(jid);
    }

    /**
     * The chat's pickers are started from this activity, so their results are passed on to the chat.
     * Results of requests a fragment started (upper bits set) reach that fragment through super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment chat = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // A request code of 1 gives 1 & 0xffff0000 = 0 and is passed on; 0x10001 has upper bits
        // set and is not.
        if (chat != null && (requestCode & 0xffff0000) == 0) {
            chat.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public String getJid() {
        return jid;
    }

    @Override
    public void showChat(String jid, boolean addToBackstack) {
        // Asking for the chat already shown does nothing; another jid starts a new ChatActivity
        // and, unless a back stack entry is wanted, finishes this one.
        if (!StringUtils.equals(this.jid, jid)) {
            super.showChat(jid, addToBackstack);
            if (!addToBackstack) {
                finish();
            }
        }
    }

    @Override
    public void closeChat(String jid, String reason) {
        if (StringUtils.equals(this.jid, jid)) {
            // With a reason the home screen opens with it as an error; either way this screen
            // closes, while calls for other jids are ignored.
            if (reason != null) {
                startActivity(HomeActivity.createErrorIntent(this, reason));
            }
            finish();
        }
    }

    public void onUpButtonPressed() {
        // When this chat is the task's only activity, the home screen is started so going up does
        // not leave the app.
        if (isTaskRoot()) {
            startActivity(HomeActivity.createIntent(this));
        }
        finish();
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_slide_out_left);
    }

    @Override
    public void onBackPressed() {
        // While arePickersNotBeingShown returns false, back does nothing here.
        if (arePickersNotBeingShown()) {
            appState.clearLatestJid();
            onUpButtonPressed();
        }
    }
}
